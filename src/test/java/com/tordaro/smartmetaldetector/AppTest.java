/*
 * Base class for the Robolectric tests. prepareDevice runs before each test and sets up the
 * device, and the helpers start MainActivity, feed magnetometer readings and read text views.
 * Subclasses use app, preferences and sensorManager to change settings and send events.
 */
package com.tordaro.smartmetaldetector;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

import app.util.ConsentManager;

/**
 * The device that the tests run the app on: a magnetometer, the beep registered with the media
 * player, mounted storage, and a consent manager that starts anew in each test.
 */
public abstract class AppTest {

    protected Application app;
    protected SharedPreferences preferences;
    protected SensorManager sensorManager;

    @Before
    public void prepareDevice() throws Exception {
        // ConsentManager keeps its instance in a static field that outlives a single test. Setting
        // it to null by reflection makes each test begin with no existing instance.
        Field instance = ConsentManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        app = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        // Registers the beep resource's URI with a 100 ms duration and no preparation delay, so a
        // media player for it can prepare instead of failing on an unknown source.
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.beep),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    protected MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Sends one magnetometer reading and lets the main screen handle it. */
    protected void sendReading(float x, float y, float z) {
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD))
                .setValues(new float[] {x, y, z})
                .build());
        // Advances the main looper clock by 100 ms, so posted and delayed work due within that
        // time runs before the test checks the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected static String text(android.app.Activity activity, int id) {
        // Works for any view that is a TextView, DigitSpeedView included; any other type fails
        // with a ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
