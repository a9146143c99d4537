/* Stand-in for the QiYu customer-service SDK (not served by any registry here): only the members the app calls. */
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.qiyukf.nimlib.sdk.RequestCallback;
import com.qiyukf.unicorn.ServiceActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the configuration, the user info the app set, the conversation and the unread count; the
 * chat itself is {@link ServiceActivity}, whose messages get an automatic acknowledgement.
 */
public class Unicorn {
    public static Context context;
    public static YSFOptions options;
    public static YSFUserInfo userInfo;
    public static boolean initialized;
    /** The conversation shown by the chat, one line a message. */
    public static final List<String> messages = new ArrayList<>();
    private static final List<UnreadCountChangeListener> listeners = new ArrayList<>();
    private static int unreadCount;

    /**
     * appKey and loader are ignored in this stub; the SDK uses both.
     */
    public static boolean config(Context ctx, String appKey, YSFOptions ysfOptions, UnicornImageLoader loader) {
        context = ctx.getApplicationContext();
        options = ysfOptions;
        return true;
    }

    public static void initSdk() {
        initialized = true;
    }

    public static boolean setUserInfo(YSFUserInfo info) {
        userInfo = info;
        return true;
    }

    /**
     * This stub calls onSuccess at once and never onFailed. The SDK answers only after its request
     * completes.
     */
    public static void setUserInfo(YSFUserInfo info, RequestCallback<Void> callback) {
        userInfo = info;
        if (callback != null) callback.onSuccess(null);
    }

    public static void addUnreadCountChangeListener(UnreadCountChangeListener listener, boolean add) {
        if (add) {
            if (!listeners.contains(listener)) listeners.add(listener);
        } else {
            listeners.remove(listener);
        }
    }

    public static void openServiceActivity(Context ctx, String title, ConsultSource source) {
        Intent intent = new Intent(ctx, ServiceActivity.class)
                .putExtra(ServiceActivity.EXTRA_TITLE, title)
                .putExtra(ServiceActivity.EXTRA_SOURCE, source == null ? "" : source.title);
        ctx.startActivity(intent);
    }

    public static void logout() {
        userInfo = null;
        messages.clear();
        setUnreadCount(0);
    }

    public static int getUnreadCount() {
        return unreadCount;
    }

    /** A message from the service side: read at once while the chat is open, unread otherwise. */
    public static void receive(String message, boolean chatOpen) {
        messages.add(message);
        if (!chatOpen) setUnreadCount(unreadCount + 1);
    }

    public static void setUnreadCount(int count) {
        if (unreadCount == count) return;
        unreadCount = count;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (UnreadCountChangeListener l : new ArrayList<>(listeners)) l.onUnreadCountChange(unreadCount);
        });
    }
}
