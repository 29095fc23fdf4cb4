package app.util;

import android.app.NotificationChannelGroup;

public abstract class ChannelGroupFactory {
    /**
     * NotificationChannelGroup needs API 26. Callers check the version first, as createChannel
     * does.
     */
    public static NotificationChannelGroup createChannelGroup(String id, CharSequence name) {
        return new NotificationChannelGroup(id, name);
    }
}
