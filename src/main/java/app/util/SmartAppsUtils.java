/*
 * Opens app sharing and store pages through intents, catching and logging any failure to start
 * them. shareApp builds a plain-text message from the app name, a URL prefix string followed by
 * the package name, and an explanation string, then sends it through the system chooser.
 * openStorePage builds a market URI and passes it to startActivityOrMarket, which starts the
 * activity and only logs an exception, such as when no installed app handles the intent.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tordaro.smartmetaldetector.R;

/**
 * @noinspection ALL
 */
public abstract class SmartAppsUtils {

    /**
     * Shares a link to the app through the system chooser.
     * @param context
     */
    public static void shareApp(final Context context) {
        Logger.logInfo("SmartAppsUtils", "metaldetector"
                , "linkAppShare() - Common.STORE_CODE:G");

        try {
            // For example, with app name "Detector" the text begins "[ Detector ]", then a blank
            // line, then the URL prefix with the package name appended directly to it.
            String message = "[ " + context.getString(R.string.app_name) + " ]" + "\n\n"
                    + context.getString(R.string.txt_msg_url)
                    + context.getPackageName() + "\n\n"
                    + context.getString(R.string.msg_share_exp);

            // Create intent, show chooser
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(Intent.EXTRA_TEXT, message);
            intent.setType("text/plain");
            // Unlike openStorePage, no FLAG_ACTIVITY_NEW_TASK is added here, so this call works
            // only from a context that can start activities directly, such as an Activity; other
            // failures land in the catch.
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.msg_share_header)));

        } catch (Exception e) {
            Logger.logError("SmartAppsUtils", "metaldetector", e);
        }
    }

    public static void openStorePage(final Context context) {
        Logger.logInfo("SmartAppsUtils", "metaldetector"
                , "linkCheckForUpdates() - Common.STORE_CODE:G");

        Uri uri = Uri.parse("market://details?id=com.example.detector");

        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets this intent start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityOrMarket(context, intent);
    }

    public static void startActivityOrMarket(final Context context, final Intent intent) {
        // Try to start an activity with the intent; a failure is only logged.
        Logger.logInfo("SmartAppsUtils", "metaldetector"
                , "CommonUtils > startActivityOrMarket()");
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.logError("SmartAppsUtils", "metaldetector", e);
        }
    }
}
