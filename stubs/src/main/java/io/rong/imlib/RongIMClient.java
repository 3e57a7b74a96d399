/*
 * Stand-in for the Rong IM SDK (its client library), written for this project. The app only names these
 * nested types, in the listener it hands to RongIM, so they carry nothing.
 */
package io.rong.imlib;

public class RongIMClient {

    private RongIMClient() {
    }

    public static class UserInfo {
    }

    public static class Message {
    }

    /**
     * Declares no constants, unlike the SDK's ConversationType, which lists kinds such as PRIVATE
     * and GROUP.
     */
    public enum ConversationType {
    }
}
