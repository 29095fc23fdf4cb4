/*
 * Runs a magnetometer screen. onResume registers for magnetic-field events, and onSensorChanged
 * hands each one 100 ms later to handleSensorEvent. That method computes the field magnitude,
 * feeds the chart and digit views, and compares the value with an alarm limit shifted by a user
 * sensitivity offset; the result picks a meter drawable and may trigger vibration and a beep. The
 * sensitivity, vibrate and sound choices live in default SharedPreferences: onResume loads them
 * into the widgets and the widget handlers write them back. onCreate wires the views, permissions,
 * date, location and address, while onStart sets up the Mobile Ads SDK and posts a banner load
 * that runs only when the consent manager allows ad requests.
 */
package com.tordaro.smartmetaldetector;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.material.slider.Slider;
import com.google.android.ump.FormError;
import com.tordaro.smartmetaldetector.activity.AppSettingsActivity;
import com.tordaro.smartmetaldetector.activity.ProgramInfoActivity;
import com.tordaro.smartmetaldetector.activity.RepositoryActivity;
import com.tordaro.smartmetaldetector.activity.TipsActivity;
import com.tordaro.smartmetaldetector.digitspeedview.DigitSpeedView;
import com.tordaro.smartmetaldetector.toggleswitch.ToggleSwitch;

import app.helper.AlarmSettings;
import app.helper.ChartHelper;
import app.listener.PermissionListener;
import app.location.LocationService;
import app.permission.PermissionRequester;
import app.util.ConsentManager;
import app.util.Logger;
import app.util.NotificationHelper;
import app.util.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.view.LineChartView;

/**
 * Serves as its own click listener for the refresh and capture buttons and as its own sensor
 * listener; the other buttons use lambdas that call the private open methods, and the sensitivity
 * controls use lambdas to the three sensitivity methods.
 */
public class MainActivity extends Activity implements View.OnClickListener, SensorEventListener {

    private ConsentManager mConsentManager;
    private AdView mAdView;
    private LocationService locationService;
    boolean restarting = false;
    LinearLayout topLayout;
    LinearLayout captureLayout;
    private LineChartView chart;
    /**
     * Created with the activity; setupChart in onCreate prepares the chart before onResume
     * registers the sensor, so every updateChart call meets a chart that is already set up.
     */
    private final ChartHelper chartHelper = new ChartHelper();
    private SensorManager sensorManager;
    ProgressBar progressBar;
    DigitSpeedView xAccelTextView;
    DigitSpeedView yAccelTextView;
    DigitSpeedView zAccelTextView;
    DigitSpeedView aAccelTextView;
    TextView statusText;
    TextView latitudeText;
    TextView longitudeText;
    DigitSpeedView speedDigitView;
    ToggleSwitch vibrateSwitch;
    ToggleSwitch soundSwitch;
    /**
     * These stay null until onResume reads them from preferences. handleSensorEvent unboxes both,
     * which works because the sensor listener is registered only in onResume, after they are
     * assigned.
     */
    Boolean vibrateEnabled;
    Boolean soundEnabled;
    ImageButton refreshButton;
    ImageButton captureButton;
    ImageButton tipsButton;
    ImageButton repositoryButton;
    ImageButton programInfoButton;
    ImageButton settingsButton;
    TextView addressText;
    TextView dateText;
    AlphaAnimation clickAnimation;
    private FrameLayout adContainerView;
    private ImageButton resetButton;
    private Slider sensitivitySlider;
    private TextView sensitivityValueText;
    private TextView sensitivityDownText;
    private TextView sensitivityUpText;
    /**
     * Holds the last string read from PREFERENCE_SENSITIVITY_VALUE. Each method reloads it from
     * preferences before use, so the stored preference, not this field, is the value that counts.
     */
    String sensitivityValue;
    SharedPreferences preferences;

    /**
     * Recomputed from the alarm_limit setting on every magnetic event, falling back to 80 when the
     * setting is empty.
     */
    double alarmValue;
    /**
     * Created in onCreate, then released and set to null in onDestroy.
     */
    MediaPlayer mp;

    /**
     * Persists the sensitivity only when the finger lifts, not while dragging, so a drag that is
     * cut short leaves the stored value unchanged.
     */
    final Slider.OnSliderTouchListener sensitivitySliderTouchListener =
        new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {
                Logger.logDebug("MainActivity", "metaldetector", "OnSliderTouchListener onStartTrackingTouch() - slider.getValue():" + slider.getValue());
            }

            @Override
            public void onStopTrackingTouch(Slider slider) {
                Logger.logDebug("MainActivity", "metaldetector", "OnSliderTouchListener onStopTrackingTouch() - slider.getValue():" + slider.getValue());
                try {
                    // The cast truncates toward zero: 12.7 becomes "12" and -4.6 becomes "-4". The
                    // text and the preference get the same integer string.
                    String intSensitivityValue = "" + (int) slider.getValue();
                    sensitivityValueText.setText(intSensitivityValue);

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("PREFERENCE_SENSITIVITY_VALUE", intSensitivityValue);
                    editor.apply();
                } catch (Exception e) {
                    Logger.logError("MainActivity", "metaldetector", e);
                }
            }
        };

    @Override
    public void onClick(View view) {
        // Dispatches on the view id. Ids other than refresh and capture fall through and do
        // nothing.
        int id = view.getId();
        if (id == R.id.refreshButton) {
            restartActivity();
        } else if (id == R.id.buttonCapture) {
            view.startAnimation(clickAnimation);
            Logger.logDebug("MainActivity", "metaldetector", "buttonCapture.setOnClickListener()");
            try {
                // Generate the timestamp for the file
                String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

                // Create the captures directory if it doesn't exist
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // The directory is created here only below Android 10; from Q on, the path
                    // that StorageUtils returns is used as is.
                    File capturesDir = new File(StorageUtils.getCapturesDirectory(getApplicationContext()));
                    if (!capturesDir.exists()) {
                        capturesDir.mkdirs();
                    }
                }

                // buildDrawingCache renders captureLayout into the bitmap that getDrawingCache
                // returns next, so it must come first.
                captureLayout.buildDrawingCache();

                Bitmap captureBitmap = captureLayout.getDrawingCache();
                try {
                    // Generate the file path
                    String filePath = StorageUtils.getCapturesDirectory(getApplicationContext()) + "/" + timestamp + ".jpg";

                    // Save the file using FileOutputStream
                    FileOutputStream fos = new FileOutputStream(filePath);
                    // Quality 100 is the highest JPEG setting. The bitmap is written into the open
                    // stream before close flushes it to the file.
                    captureBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                    // The toast appears only after close returns. FileNotFoundException goes to
                    // the inner catch and any other failure to the outer one; both only log.
                    Toast.makeText(MainActivity.this, "Image saved!", Toast.LENGTH_LONG).show();
                } catch (FileNotFoundException e) {
                    Logger.logError("MainActivity", "metaldetector", e);
                }
            } catch (Exception e) {
                Logger.logError("MainActivity", "metaldetector", e);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            // getDecorView creates the window decor if it is not there yet, and it runs here
            // before super.onCreate; any exception is only logged.
            getWindow().getDecorView();
        } catch (Exception e) {
            Logger.logError("MainActivity", "metaldetector", e);
        }

        Logger.logDebug("MainActivity", "metaldetector", "onCreate()");
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);

        mConsentManager = ConsentManager.getInstance(getApplicationContext());

        Logger.logVerbose("MainActivity", "metaldetector","onCreate() UMP SDK:isGDPR()->" + mConsentManager.isGdprApplicable(getApplicationContext()));
        Logger.logVerbose("MainActivity", "metaldetector","onCreate() UMP SDK:canRequestAds()->" + mConsentManager.canRequestAds());
        Logger.logVerbose("MainActivity", "metaldetector","onCreate() UMP SDK:isPrivacyOptionsRequired()->" + mConsentManager.isPrivacyOptionsRequired());

        // The consent result goes to onConsentGathered, which only logs. Whether a banner loads is
        // decided separately by canRequestAds in loadAdsIfConsented.
        mConsentManager.requestConsent(this, this::onConsentGathered);

        // Integrate in status bar
        int statusbarStatus;

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String strStatusbarIntegration = preferences.getString("PREFERENCE_STATUSBAR_INTEGRATION", "0");
        // The setting is stored as a string, "0" by default, and turned into an int for
        // NotificationHelper.
        statusbarStatus = Integer.parseInt(strStatusbarIntegration);

        try {
            NotificationHelper.sendNotification(getApplicationContext(), statusbarStatus); // Status bar integration
        } catch (Exception e) {
            Logger.logError("MainActivity", "metaldetector", e);
        }

        topLayout = findViewById(R.id.topLayout);
        captureLayout = findViewById(R.id.captureLayout);
        chart = findViewById(R.id.chart);
        chartHelper.setupChart(chart);

        progressBar = findViewById(R.id.progressBar);
        xAccelTextView = findViewById(R.id.xAccelTextView);
        yAccelTextView = findViewById(R.id.yAccelTextView);
        zAccelTextView = findViewById(R.id.zAccelTextView);
        aAccelTextView = findViewById(R.id.aAccelTextView);
        statusText = findViewById(R.id.statusText);
        latitudeText = findViewById(R.id.latitudeText);
        longitudeText = findViewById(R.id.longitudeText);
        speedDigitView = findViewById(R.id.speedDigitView);
        vibrateSwitch = findViewById(R.id.vibrateSwitch);
        soundSwitch = findViewById(R.id.soundSwitch);

        vibrateSwitch.setOnToggleSwitchChangeListener((position, isChecked) -> {
                Logger.logDebug("MainActivity", "metaldetector", "onToggleSwitchChangeListener(vibrateSwitch) - position : " + position);
                Logger.logDebug("MainActivity", "metaldetector", "onToggleSwitchChangeListener(vibrateSwitch) - isChecked : " + isChecked);
                // Position 0 means enabled and any other position means disabled. This matches
                // onResume, which puts a stored true at position 0.
                vibrateEnabled = position == 0;

                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("PREFERENCE_DETECT_VIBRATE", vibrateEnabled);
                editor.apply();
        });

        soundSwitch.setOnToggleSwitchChangeListener((position, isChecked) -> {
                Logger.logDebug("MainActivity", "metaldetector", "onToggleSwitchChangeListener(soundSwitch) - position : " + position);
                Logger.logDebug("MainActivity", "metaldetector", "onToggleSwitchChangeListener(soundSwitch) - isChecked : " + isChecked);
                // Same mapping as the vibrate switch: position 0 turns the beep on, and the choice
                // is saved under PREFERENCE_DETECT_SOUND.
                soundEnabled = position == 0;

                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("PREFERENCE_DETECT_SOUND", soundEnabled);
                editor.apply();
        });

        // Check if the dialog has been shown before
        if (!new AlarmSettings().hasDialogBeenShown()) {
            new AlarmSettings().showPermissionDialog(this);
        }

        // request external storage, location and notification manifest permission
        PermissionListener permissionListenerForNotification = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                Logger.logDebug("MainActivity", "metaldetector", "permissionListenerForNotification onPermissionGranted()");
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                try {
                    Logger.logDebug("MainActivity", "metaldetector", "permissionListenerForNotification onPermissionDenied() - deniedPermissions : " + deniedPermissions);
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_permission_denied) + "\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
                }catch (Exception e) {
                    Logger.logError("MainActivity", "metaldetector", e);
                }
            }
        };

        try {
            //check if external storage and notification permission is denied. If Android version >= 13 then check post_notifications
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // On Android 13 and later, one request for all three permissions goes out only if
                // at least one of them reports PERMISSION_DENIED. Storage permissions are not
                // checked on this branch.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_DENIED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_DENIED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_DENIED) {
                    Logger.logDebug("MainActivity", "metaldetector","permissionListenerForNotification - 퍼미션 허용됨");
                } else {
                    PermissionRequester.create()
                            .setPermissionListener(permissionListenerForNotification)
                            .setDeniedMessage(getString(R.string.app_permission_info))
                            .setPermissions(
                                    Manifest.permission.POST_NOTIFICATIONS,
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION)
                            .check();
                }
            } else {
                // Below Android 13, if any of the four permissions is denied, all four are
                // requested together in one PermissionRequester call.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {

                    // 퍼미션 요청
                    PermissionRequester.create()
                            .setPermissionListener(permissionListenerForNotification)
                            .setDeniedMessage(getString(R.string.app_permission_info))
                            .setPermissions(
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION)
                            .check();
                }
            }
        } catch (Exception e) {
            Logger.logError("MainActivity", "metaldetector", e);
        }

        // Get date and time and show by locale
        dateText = findViewById(R.id.dateText);
        addressText = findViewById(R.id.addressText);
        Calendar calendar = Calendar.getInstance();

        // The FULL style writes the date in the default locale, with weekday and month names
        // spelled out. The text is computed once in onCreate, so it stays the same while the
        // screen remains open.
        DateFormat fullDateFormat = DateFormat.getDateInstance(DateFormat.FULL);
        fullDateFormat.setTimeZone(calendar.getTimeZone());

        String strCurrentDate = fullDateFormat.format(calendar.getTime());
        dateText.setText(strCurrentDate);

        // set animation
        clickAnimation = new AlphaAnimation(1f, 0.3f);

        // set button listener
        refreshButton = findViewById(R.id.refreshButton);
        refreshButton.setOnClickListener(this);
        captureButton = findViewById(R.id.buttonCapture);
        captureButton.setOnClickListener(this);
        tipsButton = findViewById(R.id.tipsButton);
        tipsButton.setOnClickListener((View v) -> openTips(v));
        repositoryButton = findViewById(R.id.repositoryButton);
        repositoryButton.setOnClickListener((View v) -> openRepository(v));
        programInfoButton = findViewById(R.id.programInfoButton);
        programInfoButton.setOnClickListener((View v) -> openProgramInfo(v));
        settingsButton = findViewById(R.id.settingsButton);
        settingsButton.setOnClickListener((View v) -> openSettings(v));

        // Get location and find its address
        try {
            double latitude;
            double longitude;
            String address;

            // The coordinates are read right after construction, and the address lookup uses those
            // values. getAddressFromLocation calls Geocoder synchronously on this thread.
            locationService = new LocationService(MainActivity.this);
            latitude = locationService.getLatitude();
            longitude = locationService.getLongitude();
            address = getAddressFromLocation(latitude, longitude);
            addressText.setText(address);
            try {
                // "%.6f" uses the default locale, so the decimal separator can be a comma. Six
                // decimals print -33.5 as -33.500000.
                latitudeText.setText(String.format("%.6f", latitude));
                longitudeText.setText(String.format("%.6f", longitude));
            } catch (Exception e) {
                Logger.logError("MainActivity", "metaldetector", e);
            }
        } catch (Exception exc) {
            Logger.logError("MainActivity", "metaldetector", exc);
        }

        // MediaPlayer.create returns a prepared player, so handleSensorEvent can call start on it
        // directly.
        mp = MediaPlayer.create(this, R.raw.beep);

        resetButton = findViewById(R.id.resetButton);
        sensitivitySlider = findViewById(R.id.sensitivitySlider);
        sensitivityValueText = findViewById(R.id.sensitivityValueText);

        resetButton.setOnClickListener((View v) -> resetSensitivity(v));
        sensitivityDownText = findViewById(R.id.sensitivityDownText);
        sensitivityDownText.setOnClickListener((View v) -> decreaseSensitivity(v));
        sensitivityUpText = findViewById(R.id.sensitivityUpText);
        sensitivityUpText.setOnClickListener((View v) -> increaseSensitivity(v));

        // The assignment inside the parse saves the raw string in sensitivityValue. The text view
        // shows that string unchanged, while the slider gets its float value, 0 by default.
        float fSensitivityValue = Float.parseFloat(sensitivityValue = preferences.getString("PREFERENCE_SENSITIVITY_VALUE", "0"));
        sensitivitySlider.setValue(fSensitivityValue);
        sensitivityValueText.setText(sensitivityValue);

        sensitivitySlider.addOnSliderTouchListener(sensitivitySliderTouchListener);
    }

    /**
     * Keeps the slider, the text and the preference in step at 0, then shows a toast with "0"
     * filled into the sensitivity_reset string.
     */
    private void resetSensitivity(View v) {
        sensitivitySlider.setValue(0f);
        sensitivityValueText.setText("0");
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("PREFERENCE_SENSITIVITY_VALUE", "0");
        editor.apply();
        Toast.makeText(this, getString(R.string.sensitivity_reset, "0"), Toast.LENGTH_LONG).show();
    }

    /**
     * Starts from the saved preference, not from the slider position. For example, "-29" becomes
     * -30 and is accepted, while "-30" would become -31 and fails the bound check, so nothing
     * changes.
     */
    private void decreaseSensitivity(View v) {
        try {
            SharedPreferences.Editor editor;
            sensitivityValue = preferences.getString("PREFERENCE_SENSITIVITY_VALUE", "0");
            float fSensitivityValue = Float.parseFloat(sensitivityValue);
            fSensitivityValue = fSensitivityValue - 1;
            int intSensitivityValue = (int) fSensitivityValue;
            String strSensitivityValue = String.valueOf(intSensitivityValue);
            Logger.logDebug("MainActivity", "metaldetector", "textSensitivityLeft setOnClickListener() - floatSensitivityValue:" + fSensitivityValue);
            Logger.logDebug("MainActivity", "metaldetector", "textSensitivityLeft setOnClickListener() - intSensitivityValue:" + strSensitivityValue);

            // Do not go below -30
            if (fSensitivityValue >= -30) {
                sensitivitySlider.setValue(fSensitivityValue);
                sensitivityValueText.setText(strSensitivityValue);
                editor = preferences.edit();
                editor.putString("PREFERENCE_SENSITIVITY_VALUE", strSensitivityValue);
                editor.apply();
            }
        } catch (Exception e) {
            Logger.logError("MainActivity", "metaldetector", e);
        }
    }

    /**
     * Mirrors decreaseSensitivity with a +1 step. "29" becomes 30 and is saved, while "30" would
     * become 31 and is rejected without any change.
     */
    private void increaseSensitivity(View v) {
        try {
            SharedPreferences.Editor editor;
            sensitivityValue = preferences.getString("PREFERENCE_SENSITIVITY_VALUE", "0");
            float fSensitivityValue = Float.parseFloat(sensitivityValue);
            fSensitivityValue = fSensitivityValue + 1;
            int intSensitivityValue = (int) fSensitivityValue;
            String strSensitivityValue = String.valueOf(intSensitivityValue);
            Logger.logDebug("MainActivity", "metaldetector", "textSensitivityRight setOnClickListener() - floatSensitivityValue:" + fSensitivityValue);
            Logger.logDebug("MainActivity", "metaldetector", "textSensitivityRight setOnClickListener() - intSensitivityValue:" + strSensitivityValue);

            // Do not go above +30
            if (fSensitivityValue <= 30) {
                sensitivitySlider.setValue(fSensitivityValue);
                sensitivityValueText.setText(strSensitivityValue);
                editor = preferences.edit();
                editor.putString("PREFERENCE_SENSITIVITY_VALUE", strSensitivityValue);
                editor.apply();
            }
        } catch (Exception e) {
            Logger.logError("MainActivity", "metaldetector", e);
        }
    }

    /**
     * Only TYPE_MAGNETIC_FIELD events do anything. Any exception, such as a bad alarm_limit
     * string, is logged, and the rest of that event's updates are skipped.
     */
    private void handleSensorEvent(SensorEvent event) {
        try {
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                AlarmSettings alarmSettings = new AlarmSettings();
                // keep_wake is read on every event, so a change in settings takes effect with the
                // next reading, not only after a restart.
                if (alarmSettings.getBoolean("keep_wake")) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];

                // The Euclidean magnitude of the three axes. For example, x=30, y=40, z=0 gives
                // 50.0; setScale then rounds HALF_UP to two decimals, so 50.456 becomes 50.46.
                double magnitude = Math.sqrt(x * x + y * y + z * z);
                BigDecimal value = new BigDecimal(magnitude).setScale(2, RoundingMode.HALF_UP);
                double fieldStrength = value.doubleValue();

                chartHelper.updateChart(chart, (float) fieldStrength);

                // The axis readings and the field strength are truncated for the digit views, so
                // 50.46 shows as 50 and -12.9 as -12.
                xAccelTextView.updateSpeed((int) x);
                yAccelTextView.updateSpeed((int) y);
                zAccelTextView.updateSpeed((int) z);
                aAccelTextView.updateSpeed((int) fieldStrength);
                speedDigitView.updateSpeed((int) fieldStrength);

                String alarmValueString = alarmSettings.getString("alarm_limit");
                // An empty setting falls back to 80; any non-empty text must parse as a double.
                if (!alarmValueString.isEmpty()) {
                    alarmValue = Double.parseDouble(alarmValueString);
                } else {
                    alarmValue = 80;
                }

                sensitivityValue = preferences.getString("PREFERENCE_SENSITIVITY_VALUE", "0");
                double dSensitivityValue = Double.parseDouble(sensitivityValue);
                // The alarm threshold is the limit plus the sensitivity offset. With a limit of 80
                // and an offset of +10 it is 90; an offset of -30 lowers it to 50.
                double totalAlarmValue = alarmValue + dSensitivityValue;

                // Data not reaching alarm values
                if (fieldStrength < totalAlarmValue) {
                    statusText.setText(MyApplication.getAppContext().getResources().getString(R.string.safe));
                    int progress = (int) (fieldStrength / totalAlarmValue * 100.0);
                    progressBar.setProgress(progress);
                    Logger.logDebug("MainActivity", "metaldetector", "onSensorChanged() - progress : " + progress);
                    Logger.logDebug("MainActivity", "metaldetector", "onSensorChanged() - res : " + fieldStrength);
                    Logger.logDebug("MainActivity", "metaldetector", "onSensorChanged() - (float)(progress*(4/7))*100 : " + totalAlarmValue * (4 / 7f));

                    // The threshold is split into seven equal bands. The float literal 7f makes
                    // 1/7f about 0.143 rather than integer 0. With a threshold of 90 the cut
                    // points are 12.86, 25.71, 38.57, 51.43, so a field of 50.0 falls through to
                    // meter4.
                    if (fieldStrength < totalAlarmValue * (1 / 7f)) {
                        progressBar.setProgressDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meter1));
                    } else if (fieldStrength < totalAlarmValue * (2 / 7f)) {
                        progressBar.setProgressDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meter2));
                    } else if (fieldStrength < totalAlarmValue * (3 / 7f)) {
                        progressBar.setProgressDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meter3));
                    } else if (fieldStrength < totalAlarmValue * (4 / 7f)) {
                        progressBar.setProgressDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meter4));
                    } else if (fieldStrength < totalAlarmValue * (5 / 7f)) {
                        progressBar.setProgressDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meter5));
                    } else if (fieldStrength < totalAlarmValue * (6 / 7f)) {
                        progressBar.setProgressDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meter6));
                    } else {
                        progressBar.setProgressDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meter7));
                    }
                }
                // Data reaching alarm values
                else {

                    // At or above the threshold the status switches to detected, the bar fills to
                    // 100 and meter8 is shown.
                    statusText.setText(MyApplication.getAppContext().getResources().getString(R.string.detected));
                    progressBar.setProgress(100);
                    progressBar.setProgressDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meter8));
                    // Vibration needs both isAlarmAllowed and the vibrate switch in position 0.
                    if (new AlarmSettings().isAlarmAllowed() && vibrateEnabled) {
                        // Start vibrate upon detection
                        new AlarmSettings().triggerAlarm();
                    }

                    // Start beep sound upon detection
                    if (soundEnabled) {
                        // start is called on every detecting event while sound is on. When sound
                        // is off, a beep already playing is paused and rewound to the start.
                        mp.start();
                    } else if (mp.isPlaying()) {
                        // Pause instead of stop/reset so the player can be started again
                        mp.pause();
                        mp.seekTo(0);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError("MainActivity", "metaldetector", e);
        }
    }

    @Override
    public void onSensorChanged(final SensorEvent event) {
        // new Handler binds to the calling thread's looper, and each event is passed to
        // handleSensorEvent 100 ms later with the event object captured in the lambda.
        new Handler().postDelayed(() -> MainActivity.this.handleSensorEvent(event), 100);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This pairs with the registration in onResume. sensorManager is assigned there, and
        // onResume always runs before onPause.
        sensorManager.unregisterListener(this);
        Logger.logDebug("MainActivity", "metaldetector", "onPause()");
        try {
            if (mAdView != null) {
                mAdView.pause();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        Logger.logDebug("MainActivity", "metaldetector", "onDestroy()");
        // Releasing frees the player's resources. The null check lets onDestroy run even if
        // creation returned null.
        if (mp != null) {
            mp.release();
            mp = null;
        }
        // The location updates that onCreate requested end with this screen.
        if (locationService != null) {
            locationService.stopLocationUpdates();
        }

        try {
            if (mAdView != null) {
                mAdView.destroy();
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Finishes this instance and starts a new one from the same intent. Calling
     * overridePendingTransition(0, 0) after both the finish and the start turns off the close and
     * open animations.
     */
    public void restartActivity() {

        restarting = true;
        finish();
        overridePendingTransition(0, 0);
        startActivity(getIntent());
        overridePendingTransition(0, 0);
    }

    /**
     * Each open method plays the shared click fade on the tapped view, then starts its target
     * activity with an explicit intent.
     */
    private void openTips(View view) {
        view.startAnimation(clickAnimation);
        startActivity(new Intent(MainActivity.this, TipsActivity.class));
    }

    private void openRepository(View view) {
        view.startAnimation(clickAnimation);
        startActivity(new Intent(MainActivity.this, RepositoryActivity.class));
    }

    private void openProgramInfo(View view) {
        view.startAnimation(clickAnimation);
        startActivity(new Intent(MainActivity.this, ProgramInfoActivity.class));
    }

    private void openSettings(View view) {
        view.startAnimation(clickAnimation);
        startActivity(new Intent(MainActivity.this, AppSettingsActivity.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the result to super and logs it; nothing here acts on the grant results.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.logDebug("MainActivity", "metaldetector", "onRequestPermissionsResult()");
    }

    /**
     * Runs on every return to the screen, so preferences changed elsewhere, such as the
     * sensitivity or switches, are loaded into the widgets again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.logDebug("MainActivity", "metaldetector", "onResume()");

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Re-registers for the default magnetic-field sensor at SENSOR_DELAY_NORMAL after every
        // pause.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);

        vibrateEnabled = preferences.getBoolean("PREFERENCE_DETECT_VIBRATE", true);
        soundEnabled = preferences.getBoolean("PREFERENCE_DETECT_SOUND", true);

        // A stored true maps to position 0, which is the position the switch listener reads as
        // enabled.
        if (vibrateEnabled) {
            vibrateSwitch.setCheckedTogglePosition(0);
        } else {
            vibrateSwitch.setCheckedTogglePosition(1);
        }

        if (soundEnabled) {
            soundSwitch.setCheckedTogglePosition(0);
        } else {
            soundSwitch.setCheckedTogglePosition(1);
        }

        // Reloads the saved sensitivity the same way onCreate does, keeping the slider and the
        // text in line with the preference.
        float fSensitivityValue = Float.parseFloat(sensitivityValue = preferences.getString("PREFERENCE_SENSITIVITY_VALUE", "0"));
        sensitivitySlider.setValue(fSensitivityValue);
        sensitivityValueText.setText(sensitivityValue);

        try {
            if (mAdView != null) {
                mAdView.resume();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart() {
        Logger.logDebug("MainActivity", "metaldetector", "onStart()");
        super.onStart();

        // The initialization callback is empty. The test device ids from StorageUtils are applied
        // through the request configuration.
        MobileAds.initialize(getApplicationContext(), initializationStatus -> {
        });

        // Set your test devices.
        MobileAds.setRequestConfiguration(
            new RequestConfiguration.Builder()
                .setTestDeviceIds(StorageUtils.defaultTestDeviceIds).build());

        adContainerView = findViewById(R.id.ad_view_container);
        // post runs the load after the container has been laid out, so getAdSize can read a real
        // width. It runs on every onStart.
        adContainerView.post(this::loadAdsIfConsented);
    }

    /**
     * The container is made visible every time, but a banner is built only when canRequestAds is
     * true; exceptions are only logged.
     */
    private void loadAdsIfConsented() {

        adContainerView.setVisibility(View.VISIBLE);
        try {
            Logger.logVerbose("MainActivity", "metaldetector","run() UMP SDK:isGDPR()->" + mConsentManager.isGdprApplicable(getApplicationContext()));
            Logger.logVerbose("MainActivity", "metaldetector","run() UMP SDK:canRequestAds()->" + mConsentManager.canRequestAds());
            Logger.logVerbose("MainActivity", "metaldetector","run() UMP SDK:isPrivacyOptionsRequired()->" + mConsentManager.isPrivacyOptionsRequired());

            if (mConsentManager.canRequestAds()) {
                loadBanner();
            }
        } catch (Exception e) {
            Logger.logError("MainActivity", "metaldetector", e);
        }
    }

    /**
     * Builds a fresh AdView on the application context each time, puts it into the emptied
     * container and starts the ad request.
     */
    private void loadBanner() {
        try {
            Logger.logDebug("MainActivity", "metaldetector", "loadBanner() - ads started");
            // The banner of an earlier onStart is released before it is replaced.
            if (mAdView != null) {
                mAdView.destroy();
            }
            mAdView = new AdView(getApplicationContext());
            mAdView.setAdUnitId("YOUR_AD_UNIT_ID");

            adContainerView.removeAllViews();
            adContainerView.addView(mAdView);

            // The size is computed after the AdView is added, using the container width that the
            // posted call in onStart waited for.
            AdSize adSize = getAdSize();
            // Set the adaptive ad size to the ad view.
            mAdView.setAdSize(adSize);

            // Start loading the ad in the background.
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            // Pads the container's bottom by the system-gesture inset and returns the insets
            // unchanged, so its children still receive them.
            ViewCompat.setOnApplyWindowInsetsListener(adContainerView, (View v, WindowInsetsCompat insets) ->
            {
                Insets gesturesInsets = insets.getInsets(WindowInsetsCompat.Type.systemGestures());
                // Apply the insets as padding to the view. Here we're setting only the bottom
                // padding to avoid applying the top and left/right system bars. This can be any
                // combination you want based on your layout.
                v.setPadding(0, 0, 0, gesturesInsets.bottom);
                // Return CONSUMED if you don't want the window insets to keep being
                // passed down to descendant views.
                return insets;
            });
        } catch (Exception e) {
            Logger.logError("MainActivity", "metaldetector", e);
        }
    }

    /**
     * Computes the anchored adaptive banner size from the container width in dp. For example,
     * 1080 px / 2.625 = 411 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        // The SDK picks the banner height for the current orientation from this width in dp.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getApplicationContext(), adWidth);
    }

    /**
     * Only logs: the form error's code and message when there is one, and a line when ads may be
     * requested. No banner is loaded from here.
     */
    private void onConsentGathered(FormError formError) {
        if (formError != null) {
            Logger.logVerbose("MainActivity", "metaldetector","gatherConsent() UMP SDK:동의 얻지 못함 - "
                            + String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
        }
        if (mConsentManager.canRequestAds()) {
            Logger.logVerbose("MainActivity", "metaldetector","gatherConsent() UMP SDK:동의 얻음->" + mConsentManager.canRequestAds());
        }
    }

    public String getAddressFromLocation(double latitude, double longitude) {
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        List<Address> addresses;
        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 7);
        } catch (IOException e) {
            Toast.makeText(MainActivity.this, getString(R.string.io_exception), Toast.LENGTH_LONG).show();
            return getString(R.string.io_exception);
        } catch (IllegalArgumentException e) {
            Toast.makeText(MainActivity.this, getString(R.string.invalid_lat_long), Toast.LENGTH_LONG).show();
            return getString(R.string.invalid_lat_long);
        }
        if (addresses == null || addresses.isEmpty()) {
            Toast.makeText(MainActivity.this, getString(R.string.found_no_address), Toast.LENGTH_LONG).show();
            return getString(R.string.found_no_address);
        } else {
            Address address = addresses.get(0);
            StringBuilder addressFragments = new StringBuilder();
            addressFragments.append(address.getAddressLine(0)).append("\n");
            return addressFragments.toString();
        }
    }

}
