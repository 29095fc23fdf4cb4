/*
 * Shows the settings screen built from an XML resource, keeps the status-bar notification in step
 * with two preferences, and places a banner ad under the preference list. The fragment listens for
 * preference changes only between onResume and onPause, and a change to either watched key
 * re-sends or cancels the notification through NotificationHelper. Each onResume also copies the
 * stored status-bar value back into its ListPreference. The ad view is created in onViewCreated
 * and destroyed in onDestroyView, so it never outlives the fragment's view.
 */
package app.settings;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.tordaro.smartmetaldetector.R;

import java.util.Map;
import java.util.Objects;

import app.util.Logger;
import app.util.NotificationHelper;

public class AppSettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    private AdView adView;

    /**
     * Default shared preferences of the app, set in onCreatePreferences and read in onResume; the
     * fragment lifecycle runs onCreatePreferences first, so the field is set by the time onResume
     * uses it.
     */
    SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // keep the content inside the system bars
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // setDecorFitsSystemWindows exists only from API 30 (R), hence the version check; the
            // flag on the next line is applied on every version.
            requireActivity().getWindow().setDecorFitsSystemWindows(true);
        }
        requireActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        this.addPreferencesFromResource(R.xml.app_settings_preferences);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
    }

    @Override
    public void onDestroy() {
        Logger.logDebug("AppSettingsFragment", "metaldetector", "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // adView is assigned only in onViewCreated, so it stays null if the view was never built.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        Logger.logDebug("AppSettingsFragment", "metaldetector","onPause()");
        // Pairs with the registration in onResume; requireNonNull throws a NullPointerException
        // instead of silently skipping if the screen has no shared preferences.
        Objects.requireNonNull(this.getPreferenceScreen().getSharedPreferences())
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.logDebug("AppSettingsFragment", "metaldetector", "onResume()");
        super.onResume();
        // Registered after super.onResume, so only changes made while the fragment is resumed
        // reach onSharedPreferenceChanged.
        Objects.requireNonNull(this.getPreferenceScreen().getSharedPreferences())
                .registerOnSharedPreferenceChangeListener(this);

        try {
            // getAll returns every stored key, but only the status-bar key is acted on; all other
            // entries are just logged.
            Map<String, ?> preferenceList = this.preferences.getAll();

            for (Map.Entry<String, ?> preferenceEntry : preferenceList.entrySet()) {
                Logger.logDebug("AppSettingsFragment", "metaldetector", "onResume() - preferenceEntry.getKey() : " + preferenceEntry.getKey());
                Logger.logDebug("AppSettingsFragment", "metaldetector", "onResume() - preferenceEntry.getValue() : " + preferenceEntry.getValue());

                switch (preferenceEntry.getKey()) {
                    // findPreference looks the key up in the XML screen. Any exception here, such
                    // as a failed cast, is caught below, so onResume never throws from this loop.
                    case "PREFERENCE_STATUSBAR_INTEGRATION":
                        ((ListPreference) this.findPreference("PREFERENCE_STATUSBAR_INTEGRATION")).setValue(preferenceEntry.getValue().toString());
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            Logger.logError("AppSettingsFragment", "metaldetector", e);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Log.d(this.getClass().getSimpleName(), "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, @Nullable String key) {
        Logger.logDebug("AppSettingsFragment", "metaldetector","onSharedPreferenceChanged() - key : " + key);

        // Both keys lead to the same refresh; the notification status itself is always read from
        // the status-bar key, whichever key changed.
        if ("PREFERENCE_STATUSBAR_INTEGRATION".equals(key) || "PREFERENCE_INVERSE_VIEW_COLOR".equals(key)) {
            this.updateStatusbarShortcut(sharedPreferences);
        }
    }

    @Override
    public void onStart() {
        Logger.logDebug("AppSettingsFragment", "metaldetector","onStart()");

        super.onStart();
    }

    @Override
    public void onStop() {
        Logger.logDebug("AppSettingsFragment", "metaldetector","onStop()");
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setFitsSystemWindows(true);
        // Ads
        var layout = new FrameLayout(requireContext());
        // The container id lets the banner's layout be found by id; it is added as the last child
        // of the fragment's root view.
        layout.setId(R.id.container);

        ((ViewGroup) view).addView(layout);
        // A new AdView is made each time the view is created, and onDestroyView destroys it with
        // that view.
        adView = new AdView(requireContext());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        layout.addView(adView);

        // Create an ad request.
        var adRequest = new AdRequest.Builder().build();
        // Start loading the ad for the view.
        adView.loadAd(adRequest);
    }

    private void updateStatusbarShortcut(SharedPreferences sharedPreferences) {
        // Informed of an event related to the notification status shortcuts on the statusbar
        Logger.logDebug("AppSettingsFragment", "metaldetector","updateStatusbarShortcut() BITNA0930");
        // Send notification with new status
        int status = Integer.parseInt(sharedPreferences.getString("PREFERENCE_STATUSBAR_INTEGRATION", "0"));
        // ListPreference stores its value as a string, hence the parse; a missing key gives "0",
        // which makes sendNotification cancel the notification rather than post it.
        NotificationHelper.sendNotification(this.requireContext(), status);
    }
}
