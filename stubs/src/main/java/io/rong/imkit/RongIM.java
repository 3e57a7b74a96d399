/*
 * Stand-in for the Rong IM SDK (its kit), written for this project. No chat service can be had
 * here: starting a private chat only shows a short message (a Toast) naming whom the chat is
 * with, by title and target id.
 */
package io.rong.imkit;

import android.content.Context;
import android.widget.Toast;

import io.rong.imlib.RongIMClient;

public class RongIM {

    private static final RongIM INSTANCE = new RongIM();

    private RongIM() {
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    /** Shows "Chat with <title> (<targetId>)"; no chat starts, so the listener is never called. */
    public void startPrivateChat(Context context, String targetId, String title, OnConversationStartedListener listener) {
        Toast.makeText(context, "Chat with " + title + " (" + targetId + ")", Toast.LENGTH_SHORT).show();
    }

    /** Told about what happens in a chat screen started by startPrivateChat. */
    public interface OnConversationStartedListener {

        void onClickUserPortrait(RongIMClient.UserInfo userInfo);

        void onClickMessage(RongIMClient.Message message);

        void onCreated(RongIMClient.ConversationType conversationType, String targetId);

        void onDestroyed();
    }
}
