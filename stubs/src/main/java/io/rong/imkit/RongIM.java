/*
 * Stand-in for the Rong IM SDK (its kit), written for this project. Starting a private chat
 * opens the chat screen the way the kit does, with an ACTION_VIEW Intent on
 * rong://<app package>/conversation/private?targetId=<id>&title=<title>.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.rong.imlib.RongIMClient;

public class RongIM {

    private static final RongIM INSTANCE = new RongIM();

    private RongIM() {
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the one-to-one chat with targetId under the given title. No chat screen of this
     * stand-in reports back, so the listener is never called.
     */
    public void startPrivateChat(Context context, String targetId, String title, OnConversationStartedListener listener) {
        Uri uri = new Uri.Builder().scheme("rong").authority(context.getPackageName())
                .appendPath("conversation").appendPath("private")
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title)
                .build();
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /** Told about what happens in a chat screen started by startPrivateChat. */
    public interface OnConversationStartedListener {

        void onClickUserPortrait(RongIMClient.UserInfo userInfo);

        void onClickMessage(RongIMClient.Message message);

        void onCreated(RongIMClient.ConversationType conversationType, String targetId);

        void onDestroyed();
    }
}
