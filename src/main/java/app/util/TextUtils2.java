/*
 * Gathers small text helpers that each fall back to a default instead of throwing.
 * getTextSizeDimens maps a size string to two dimensions, getLanguageCode reads the primary
 * locale's language, and capitalize upper-cases the first letter and lower-cases the rest.
 */
package app.util;

import android.content.Context;

import com.tordaro.smartmetaldetector.R;

import java.util.Locale;

/**
 * @noinspection unused
 */
public abstract class TextUtils2 {

    public static Float[] getTextSizeDimens(final Context context, String textSize) {

        // Index 0 is the text size and index 1 its "_num" variant; getDimension returns pixels
        // scaled by display metrics. These defaults survive only if a lookup throws.
        Float[] dimensions = {14F, 10F};

        try {
            // A null textSize makes the switch throw a NullPointerException, which is caught, so
            // the defaults 14 and 10 are returned.
            switch (textSize) {
                case "12":
                    dimensions[0] = context.getResources().getDimension(R.dimen.dimen_font_12sp);
                    dimensions[1] = context.getResources().getDimension(R.dimen.dimen_font_12sp_num);
                    break;
                case "14":
                    dimensions[0] = context.getResources().getDimension(R.dimen.dimen_font_14sp);
                    dimensions[1] = context.getResources().getDimension(R.dimen.dimen_font_14sp_num);
                    break;
                case "10":
                    dimensions[0] = context.getResources().getDimension(R.dimen.dimen_font_10sp);
                    dimensions[1] = context.getResources().getDimension(R.dimen.dimen_font_10sp_num);
                    break;
                case "16":
                    dimensions[0] = context.getResources().getDimension(R.dimen.dimen_font_16sp);
                    dimensions[1] = context.getResources().getDimension(R.dimen.dimen_font_16sp_num);
                    break;
                case "18":
                    dimensions[0] = context.getResources().getDimension(R.dimen.dimen_font_18sp);
                    dimensions[1] = context.getResources().getDimension(R.dimen.dimen_font_18sp_num);
                    break;
                // Any unmatched string, for example "20", falls back to the 14sp resources.
                default:
                    dimensions[0] = context.getResources().getDimension(R.dimen.dimen_font_14sp);
                    dimensions[1] = context.getResources().getDimension(R.dimen.dimen_font_14sp_num);
            }
        } catch (Exception e) {
            Logger.logError("CommonUtils", "metaldetector", e);
        }

        return dimensions;
    }

    /**
     * Returns the lower-case language code of the primary locale.
     */
    public static String getLanguageCode(final Context context) {
        try {
            // Locale.US keeps the lower-casing free of locale-specific rules; any exception
            // returns "en" instead.
            return context.getResources().getConfiguration().getLocales().get(0).getLanguage().toLowerCase(Locale.US);
        } catch (Exception e) {
            Logger.logError("CommonUtils", "metaldetector", e);
            return "en";
        }
    }

    public static String capitalize(String text){

        String firstLetter = text;

        try {
            // Example: "hELLO" gives "h", then "H", then "H" plus "ello", which is "Hello". An
            // empty string makes substring throw, so it comes back unchanged, and null makes
            // toLowerCase throw, so null is returned.
            firstLetter = text.toLowerCase().substring(0, 1);
            firstLetter = firstLetter.toUpperCase();
            firstLetter += text.toLowerCase().substring(1);

        } catch (Exception e) {
            Logger.logError("CommonUtils", "metaldetector", e);
        }

        return firstLetter;
    }
}
