/*
 * Declares static logging calls whose bodies are all empty, so every logDebug, logInfo,
 * logWarning, logVerbose and logError call across the app does nothing.
 */
package app.util;

/**
 * @noinspection ALL
 */
abstract public class Logger {

    public static void logDebug(String TAG, String messageTypeNumber, String message) {
    }

    public static void logError(String TAG, String messageTypeNumber, Exception exception) {
    }

    public static void logInfo(String TAG, String messageTypeNumber, String message) {
    }

    public static void logWarning(String TAG, String messageTypeNumber, String message) {
    }

    public static void logVerbose(String TAG, String messageTypeNumber, String message) {
    }
}
