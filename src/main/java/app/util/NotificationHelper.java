/*
 * Maintains one ongoing status-bar notification, always under id 1, on a single low-importance
 * channel. createChannel registers the channel group and channel on API 26 and above, and must run
 * before sendNotification for posts on those versions to have a channel. sendNotification either
 * cancels notification 1 or posts it; tapping it opens MainActivity in a cleared task. Both
 * methods catch any exception and hand it to Logger, so neither throws to its caller.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.tordaro.smartmetaldetector.MainActivity;
import com.tordaro.smartmetaldetector.R;

public abstract class NotificationHelper {

	/**
	 * sendNotification posts to this channel id, so it must match the id used in createChannel.
	 */
	private static final String CHANNEL_ID = "strChannelMsgACCID01";

    /**
     * The same string serves as the group's id and its visible name, since it is passed twice to
     * createChannelGroup.
     */
    private static final String CHANNEL_GROUP_ID = "Smart Sound SERVICES";

    /**
     * Creates a service channel in Application that was created.
     */
    public static void createChannel(final Context context) {
        Logger.logDebug("TordaRoNotificationManager", "metaldetector", "createChannel()");
        // Create the Channel Group if device running API 26
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            try {
                NotificationChannelGroup notificationChannelGroup =
                        ChannelGroupFactory.createChannelGroup(CHANNEL_GROUP_ID, CHANNEL_GROUP_ID);
                // The group is registered before the channel that names it through setGroup.
                getNotificationManager(context).createNotificationChannelGroup(notificationChannelGroup);

                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name)
                        , NotificationManager.IMPORTANCE_LOW);
                channel.setDescription(context.getString(R.string.channel_description));
                channel.setGroup(CHANNEL_GROUP_ID);
                // set the led color to green
                channel.setLightColor(Color.GREEN);
                // VISIBILITY_PRIVATE hides the notification's content on a secure lock screen.
                channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                channel.setShowBadge(false);

                // register channel with system
                getNotificationManager(context).createNotificationChannel(channel);
            } catch (Exception e) {
                Logger.logError("TordaRoNotificationManager", "metaldetector", e);
            }
        }
    }

    /**
     * Returns the system notification manager.
     */
    private static NotificationManager getNotificationManager(Context context) {
        Logger.logDebug("TordaRoNotificationManager", "metaldetector", "getManager()");
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Shows the ongoing status bar notification, or cancels it when the status is 0.
     */
    public static void sendNotification(final Context context, final int status) {
        Logger.logDebug("TordaRoNotificationManager", "metaldetector", "sendNotificationForNotiLink() - status :" + status);

        try {
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);

                Intent intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The long millisecond time is cast to int, keeping only its low 32 bits, so
                // successive calls almost always get different request codes.
                int requestID = (int) System.currentTimeMillis();
                PendingIntent pendingIntent;

                // From API 31 (S) a PendingIntent must state its mutability, so FLAG_MUTABLE is
                // given there and FLAG_UPDATE_CURRENT on older versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pendingIntent = PendingIntent.getActivity(context, requestID, intent,
                            PendingIntent.FLAG_MUTABLE);
                } else {
                    pendingIntent = PendingIntent.getActivity(context, requestID, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                }

                // setWhen(0) and setOnlyAlertOnce keep a re-post under the same id from alerting
                // again or re-timestamping.
                notificationBuilder.setContentTitle(context.getString(R.string.app_name))
                        .setContentText(context.getString(R.string.channel_description))
                        .setAutoCancel(false)
                        .setSmallIcon(R.drawable.ic_smart_tool)
                        .setOngoing(true)
                        .setWhen(0)
                        .setOnlyAlertOnce(true)
                        .setContentIntent(pendingIntent);

                // Only 0 cancels; any other value, including negatives such as -1, posts the
                // notification. The builder above is built in both cases but used only when
                // posting.
                if (status == 0) {
                    NotificationManager nm = getNotificationManager(context);
                    nm.cancel(1);
                } else {
                    // The ongoing and no-clear bits are notification flags, not default alerts.
                    Notification notification = notificationBuilder.build();
                    // These are set on the built Notification, so the user cannot swipe or clear
                    // it; the same id 1 on the next line replaces any earlier copy.
                    notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
                    getNotificationManager(context).notify(1, notification);
                }
        } catch (Exception e) {
            Logger.logError("TordaRoNotificationManager", "metaldetector", e);
        }

    }
}
