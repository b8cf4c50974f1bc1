// Stand-in for com.microsoft.windowsazure.notifications.NotificationsManager (Azure notifications library not served): remembers the push handler.
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

/**
 * Remembers the sender id and handler class the app registers. The push host (a run or test)
 * delivers a push with deliver(context, bundle), or by instantiating getHandlerClass() and calling
 * onReceive itself.
 */
public class NotificationsManager {

    private static volatile String senderId;
    private static volatile Class<? extends NotificationsHandler> handlerClass;

    private NotificationsManager() {
    }

    /**
     * Only remembers; the real call also registers the device for pushes.
     */
    public static void handleNotifications(Context context, String gcmAppId,
            Class<? extends NotificationsHandler> notificationsHandlerClass) {
        senderId = gcmAppId;
        handlerClass = notificationsHandlerClass;
    }

    /** Host getter: the sender id last registered, or null. */
    public static String getSenderId() {
        return senderId;
    }

    /** Host getter: the handler class last registered, or null. */
    public static Class<? extends NotificationsHandler> getHandlerClass() {
        return handlerClass;
    }

    /**
     * Host hook: delivers a push as the library does, to a new instance of the registered handler,
     * on the calling thread (the library calls it on the main thread). Throws IllegalStateException
     * when no handler is registered.
     */
    public static void deliver(Context context, Bundle bundle) {
        Class<? extends NotificationsHandler> handler = handlerClass;
        if (handler == null) {
            throw new IllegalStateException("no NotificationsHandler registered");
        }
        NotificationsHandler instance;
        try {
            instance = handler.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + handler.getName(), e);
        }
        instance.onReceive(context, bundle);
    }
}
