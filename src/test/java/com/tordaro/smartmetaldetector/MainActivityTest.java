/*
 * Drives MainActivity through Robolectric and checks what it visibly does. The tests cover how
 * magnetometer readings become status, meter, figures, chart, vibration, sound and the screen-on
 * flag. They also cover the sensitivity controls, the once-asked alarm dialog, the permission
 * request, location and address, and the date, capture, refresh and status bar notification.
 * Settings are written to preferences before startMain, so the activity reads them while starting.
 * The private helpers read the meter drawable, answer the alarm dialog, read the vibrator and
 * place the device at a last known location.
 */
package com.tordaro.smartmetaldetector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.google.android.material.slider.Slider;
import com.tordaro.smartmetaldetector.toggleswitch.ToggleSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import app.helper.AlarmSettings;
import app.permission.PermissionActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    private int meterOf(MainActivity activity) {
        ProgressBar progressBar = activity.findViewById(R.id.progressBar);
        // The progress drawable records the resource id it was created from, which identifies the
        // meter image the activity chose.
        return shadowOf(progressBar.getProgressDrawable()).getCreatedFromResId();
    }

    private void answerAlarmDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Idles the main looper so the button's click handler has run before the caller checks
        // stored answers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long vibration() {
        // Length in milliseconds of the last vibration, or 0 when none has happened.
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    @Test
    public void startCreatesTheChannelAndShowsTheMainScreen() {
        MainActivity activity = startMain();

        // Robolectric builds the application class named in the manifest, which is why app is a
        // MyApplication and its onCreate has already created the channel.
        assertTrue(app instanceof MyApplication);
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("strChannelMsgACCID01"));
        // DigitSpeedView shows 0 before any reading.
        assertEquals("0", text(activity, R.id.speedDigitView));
    }

    @Test
    public void readingBelowTheThresholdIsSafe() {
        MainActivity activity = startMain();

        // The magnitude is sqrt(30² + 20² + 40²) = sqrt(2900) ≈ 53.85, below the default threshold
        // of 80.
        sendReading(30, -20, 40);

        assertEquals(app.getString(R.string.safe), text(activity, R.id.statusText));
        // 53.85 / 80 ≈ 0.67 gives progress 67. The digit views show the whole part, 53, while the
        // chart keeps 53.85.
        assertEquals(67, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
        assertEquals(R.drawable.meter5, meterOf(activity));
        assertEquals("30", text(activity, R.id.xAccelTextView));
        assertEquals("-20", text(activity, R.id.yAccelTextView));
        assertEquals("40", text(activity, R.id.zAccelTextView));
        assertEquals("53", text(activity, R.id.aAccelTextView));
        assertEquals("53", text(activity, R.id.speedDigitView));
        lecho.lib.hellocharts.view.LineChartView chart = activity.findViewById(R.id.chart);
        assertEquals(53.85f, chart.getLineChartData().getLines().get(0).getValues().get(0).getY(), 0.001f);
    }

    @Test
    public void readingAtTheThresholdDetectsBeepsVibratesAndKeepsTheScreenOn() {
        // Written before start so the activity picks it up while starting.
        preferences.edit().putBoolean("keep_wake", true).commit();
        MainActivity activity = startMain();
        // Allows vibration in the dialog shown at start.
        answerAlarmDialog(DialogInterface.BUTTON_POSITIVE);

        // A magnitude of exactly 80 equals the threshold and counts as detected, with the meter
        // full at 100.
        sendReading(0, 0, 80);

        assertEquals(app.getString(R.string.detected), text(activity, R.id.statusText));
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
        assertEquals(R.drawable.meter8, meterOf(activity));
        // 500 ms is the length AlarmSettings.triggerAlarm asks for.
        assertEquals(500, vibration());
        assertTrue(activity.mp.isPlaying());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void detectionStartsAtTheAlarmLimitPlusTheOffset() {
        MainActivity activity = startMain();
        // An empty alarm limit means 80.
        sendReading(79.99f, 0, 0);
        assertEquals(app.getString(R.string.safe), text(activity, R.id.statusText));
        sendReading(80, 0, 0);
        assertEquals(app.getString(R.string.detected), text(activity, R.id.statusText));

        // The threshold becomes alarm limit plus sensitivity, 50 + (-10) = 40, so 39.99 is safe
        // and 40 is detected. The new values take effect on the next reading, without a restart.
        preferences.edit().putString("alarm_limit", "50").putString("PREFERENCE_SENSITIVITY_VALUE", "-10").commit();
        sendReading(39.99f, 0, 0);
        assertEquals(app.getString(R.string.safe), text(activity, R.id.statusText));
        sendReading(40, 0, 0);
        assertEquals(app.getString(R.string.detected), text(activity, R.id.statusText));
    }

    @Test
    public void theMeterHasSevenBandsBelowTheThreshold() {
        preferences.edit().putString("alarm_limit", "70").commit();
        MainActivity activity = startMain();
        int[] meters = {R.drawable.meter1, R.drawable.meter2, R.drawable.meter3, R.drawable.meter4,
                R.drawable.meter5, R.drawable.meter6, R.drawable.meter7};

        for (int band = 0; band < meters.length; band++) {
            // With a threshold of 70 each band is 10 wide. Readings 5, 15, ..., 65 sit in the
            // middle of bands one to seven, away from the edges.
            sendReading(band * 10 + 5, 0, 0);
            assertEquals("band " + band, meters[band], meterOf(activity));
        }
    }

    @Test
    public void sensitivityStepsDragsResetsAndIsRestored() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Slider slider = activity.findViewById(R.id.sensitivitySlider);

        // Two steps up and one down from 0 leave 1, stored as a string.
        activity.findViewById(R.id.sensitivityUpText).performClick();
        activity.findViewById(R.id.sensitivityUpText).performClick();
        activity.findViewById(R.id.sensitivityDownText).performClick();
        assertEquals("1", preferences.getString("PREFERENCE_SENSITIVITY_VALUE", null));
        assertEquals(1f, slider.getValue(), 0f);

        slider.setValue(12);
        // Robolectric has no real drag, so the callback a finished drag would fire is called by
        // hand to store the slider value.
        activity.sensitivitySliderTouchListener.onStopTrackingTouch(slider);
        assertEquals("12", preferences.getString("PREFERENCE_SENSITIVITY_VALUE", null));
        assertEquals("12", text(activity, R.id.sensitivityValueText));

        activity.findViewById(R.id.resetButton).performClick();
        assertEquals("0", preferences.getString("PREFERENCE_SENSITIVITY_VALUE", null));
        assertEquals(0f, slider.getValue(), 0f);
        // Reset brings the sensitivity back to 0 and shows the new value in a toast.
        assertEquals(app.getString(R.string.sensitivity_reset, "0"), ShadowToast.getTextOfLatestToast());

        preferences.edit().putString("PREFERENCE_SENSITIVITY_VALUE", "7").commit();
        // Pause and resume reread the stored sensitivity, so a value changed elsewhere shows on
        // the slider and its label.
        controller.pause().resume();
        assertEquals(7f, slider.getValue(), 0f);
        assertEquals("7", text(activity, R.id.sensitivityValueText));
    }

    @Test
    public void sensitivityStaysWithinThirty() {
        MainActivity activity = startMain();

        // At either end a further step leaves the value unchanged, so it stays within -30..30.
        preferences.edit().putString("PREFERENCE_SENSITIVITY_VALUE", "30").commit();
        activity.findViewById(R.id.sensitivityUpText).performClick();
        assertEquals("30", preferences.getString("PREFERENCE_SENSITIVITY_VALUE", null));

        preferences.edit().putString("PREFERENCE_SENSITIVITY_VALUE", "-30").commit();
        activity.findViewById(R.id.sensitivityDownText).performClick();
        assertEquals("-30", preferences.getString("PREFERENCE_SENSITIVITY_VALUE", null));
    }

    @Test
    public void switchedOffVibrationAndSoundAreStoredAndRestored() {
        MainActivity activity = startMain();
        answerAlarmDialog(DialogInterface.BUTTON_POSITIVE);

        ((ToggleSwitch) activity.findViewById(R.id.vibrateSwitch)).getChildAt(1).performClick();
        ((ToggleSwitch) activity.findViewById(R.id.soundSwitch)).getChildAt(1).performClick();
        // The clicks on item 1 of each switch store false. The default true in these reads makes a
        // missing key fail the check.
        assertFalse(preferences.getBoolean("PREFERENCE_DETECT_VIBRATE", true));
        assertFalse(preferences.getBoolean("PREFERENCE_DETECT_SOUND", true));

        // A new activity restores both switches to item 1 from the stored values.
        MainActivity restarted = startMain();
        assertEquals(1, ((ToggleSwitch) restarted.findViewById(R.id.vibrateSwitch)).getCheckedTogglePosition());
        assertEquals(1, ((ToggleSwitch) restarted.findViewById(R.id.soundSwitch)).getCheckedTogglePosition());

        // 90 is above the threshold, so detection still shows while neither vibration nor sound
        // happens.
        sendReading(0, 0, 90);
        assertEquals(app.getString(R.string.detected), text(restarted, R.id.statusText));
        assertEquals(0, vibration());
        assertFalse(restarted.mp.isPlaying());
    }

    @Test
    public void alarmDialogIsShownOnceAndItsAnswerIsKept() {
        startMain();
        answerAlarmDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(new AlarmSettings().isAlarmAllowed());
        assertTrue(new AlarmSettings().hasDialogBeenShown());

        // Forgets earlier dialogs, so a null latest dialog means the second start showed none.
        ShadowAlertDialog.reset();
        startMain();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void deniedPermissionsGiveTheDeniedMessageAndTheirList() {
        startMain();
        // Nothing is granted by default, so starting the main screen records an intent for
        // PermissionActivity rather than running it.
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), request.getComponent().getClassName());

        // The recorded intent builds the activity, which then asks for the permissions named in
        // it.
        PermissionActivity permissionActivity = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        String[] asked = shadowOf(permissionActivity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, asked);

        // 10 is the request code PermissionActivity uses. Only the first permission is refused.
        permissionActivity.onRequestPermissionsResult(10, asked, new int[] {PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // The toast pairs the denied text with the denied list in List.toString form. The dialog
        // shows the denied message the requester was given, here app_permission_info.
        assertEquals(app.getString(R.string.toast_permission_denied) + "\n[" + Manifest.permission.POST_NOTIFICATIONS + "]",
                ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.app_permission_info),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void grantedPermissionsAreNotAskedFor() {
        // With all three granted, check() answers at once and starts no activity.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        startMain();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void placeDeviceAt(double latitude, double longitude) {
        // Grants location, enables the network provider and gives it a last known location. The
        // geocoder answers are reset because they are static and would otherwise carry over from
        // an earlier test.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        GeocoderAnswers.addresses = Collections.emptyList();
        GeocoderAnswers.error = null;
    }

    @Test
    @Config(shadows = GeocoderAnswers.class)
    public void lastKnownLocationGivesCoordinatesAndAddress() {
        placeDeviceAt(37.5665, 126.978);
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, "1 Main Street");
        GeocoderAnswers.addresses = Collections.singletonList(address);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        // Coordinates are shown with six decimals in the default locale.
        assertEquals(String.format("%.6f", 37.5665), text(activity, R.id.latitudeText));
        assertEquals(String.format("%.6f", 126.978), text(activity, R.id.longitudeText));
        // The single address line comes back followed by a newline.
        assertEquals("1 Main Street\n", text(activity, R.id.addressText));

        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        // Location updates requested while running have been removed by the time the activity is
        // destroyed.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void approximateLocationAloneGivesCoordinates() {
        placeDeviceAt(37.5665, 126.978);
        // With fine location refused, coarse location alone still gives the coordinates.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        assertEquals(String.format("%.6f", 37.5665), text(startMain(), R.id.latitudeText));
    }

    @Test
    @Config(shadows = GeocoderAnswers.class)
    public void missingAddressAndGeocoderErrorsAreShown() {
        placeDeviceAt(37.5665, 126.978);
        // An empty geocoder answer shows the no-address text.
        assertEquals(app.getString(R.string.found_no_address), text(startMain(), R.id.addressText));

        GeocoderAnswers.error = new IOException("offline");
        // A geocoder I/O error shows its message both in the address field and as a toast.
        assertEquals(app.getString(R.string.io_exception), text(startMain(), R.id.addressText));
        assertEquals(app.getString(R.string.io_exception), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invalidCoordinatesAreShown() {
        // A latitude of 91 is outside -90..90, so the method returns the invalid-coordinates text
        // instead of an address.
        assertEquals(app.getString(R.string.invalid_lat_long), startMain().getAddressFromLocation(91, 0));
    }

    @Test
    public void todayIsShownInTheFullStyle() {
        // Formatted in the default locale's full date style, for the day the test runs.
        assertEquals(DateFormat.getDateInstance(DateFormat.FULL).format(new Date()), text(startMain(), R.id.dateText));
    }

    @Test
    public void captureSavesTheScreenAsJpeg() {
        startMain().findViewById(R.id.buttonCapture).performClick();

        // Captures end up as .jpg files in the app's internal files directory.
        File[] captures = app.getFilesDir().listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, captures.length);
        assertTrue(captures[0].length() > 0);
        assertEquals("Image saved!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshRestartsTheMainScreen() {
        MainActivity activity = startMain();
        activity.findViewById(R.id.refreshButton).performClick();

        // Refresh finishes this activity and starts a new MainActivity.
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void statusBarSettingPostsOrCancelsTheNotification() {
        NotificationManager notificationManager = app.getSystemService(NotificationManager.class);
        // 1 turns the status bar integration on, which posts ongoing notification 1 that opens
        // MainActivity. 0 on a later start cancels it.
        preferences.edit().putString("PREFERENCE_STATUSBAR_INTEGRATION", "1").commit();
        startMain();

        Notification notification = shadowOf(notificationManager).getNotification(1);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        preferences.edit().putString("PREFERENCE_STATUSBAR_INTEGRATION", "0").commit();
        startMain();
        assertNull(shadowOf(notificationManager).getNotification(1));
    }
}
