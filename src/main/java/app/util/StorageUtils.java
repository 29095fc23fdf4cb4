/*
 * Holds two lists of device id strings and picks the directory where captures are stored, based on
 * the API level.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class StorageUtils {

    /**
     * Raw, mutable lists; defaultTestDeviceIds holds only the first id of this list.
     */
    public static final List testDeviceIds = new ArrayList(Arrays.asList("B3EEABB8EE11C2BE770B684D95219ECB"
            ,"B587D920075D167446766C93F442BC8F","B25A719789CD14D493BBE81B5D5BD475","8B1C14BDA096E2F3AD10673695D1D1CB"
            ,"3F72D6964F6CD803917BD1AA4A137D65","36392143561188F69AAF78C524B1B541","2394569FE0CA74820527FCDCF066AAE1"
            ,"DDFC4D3F0C4B4277CFAC56F8B5BD1E5C","DDA879BF280CC750C6A4DCCB4EF2A683"));

    public static final List defaultTestDeviceIds = new ArrayList(Collections.singletonList("B3EEABB8EE11C2BE770B684D95219ECB"));

    public static String getCapturesDirectory(Context context) {

        // Below API 29 (Q) the path is a folder under the external storage root; from Q on it is
        // the app's private files directory.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return Environment.getExternalStorageDirectory().toString() + "/SmartMetalDetector/captures";
        }

        return context.getFilesDir().toString();
    }



}
