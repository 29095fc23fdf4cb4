/*
 * Shows a tips screen with a custom action bar title and a bottom banner ad that is loaded only
 * when the consent manager says ads may be requested. onCreate sets the layout, gets the consent
 * manager and builds the action bar. onStart initializes Mobile Ads, applies the test-device
 * configuration, finds the banner container and posts the consent check, so that the check runs
 * after layout, when computeAdSize can read the container's width. loadBanner replaces any earlier
 * AdView, and onPause, onResume and onDestroy forward those lifecycle events to the current one.
 * The options menu offers sharing and, when the consent manager requires it, a privacy options
 * entry.
 */
package com.tordaro.smartmetaldetector.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.UserMessagingPlatform;
import com.tordaro.smartmetaldetector.R;
import com.tordaro.smartmetaldetector.util.FontFitTextView;

import java.util.Objects;

import app.util.ConsentManager;
import app.util.Logger;
import app.util.SmartAppsUtils;
import app.util.StorageUtils;
import app.util.TextUtils2;

public class TipsActivity extends AppCompatActivity implements View.OnClickListener {

	SharedPreferences preferences;

	View customActionBarView;

	LinearLayout contentLayout;
	
	LayoutInflater inflater;
	
	private AdView adView;
	private FrameLayout adContainer;

	Context appContext;
	
	private ConsentManager consentInfo;
	
	/**
	 * Converts the container's pixel width to density-independent units and asks for an anchored
	 * adaptive banner of that width. For example, 1080 px at a density of 2.625 gives 411 dp.
	 */
	private AdSize computeAdSize() {
		// Determine the width to use for the ad.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float density = outMetrics.density;

		// A view reports a width of 0 until it has been laid out. This is why onStart defers the
		// ad load with post instead of calling it directly.
		float adWidthPixels = adContainer.getWidth();

		// If the ad hasn't been laid out, default to the full screen width.
		if (adWidthPixels == 0) {
			adWidthPixels = outMetrics.widthPixels;
		}
		// The cast truncates the result, so a fractional dp width is rounded down.
		int adWidth = (int) (adWidthPixels / density);

		// Get adaptive ad size and return for setting on the ad view.
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
				/* context= */ getApplicationContext(), adWidth);
	}	
	
	/**
	 * The container is made visible before consent is checked, so it stays visible even when
	 * canRequestAds is false and no banner is added. Any exception from the consent manager is
	 * logged and the banner is skipped.
	 */
	private void checkConsentAndLoadAds() {
		adContainer.setVisibility(View.VISIBLE);
		try {
			Logger.logVerbose("TipsActivity", "metaldetector", "run() UMP SDK:isGDPR()->"+consentInfo.isGdprApplicable(getApplicationContext()));
			Logger.logVerbose("TipsActivity", "metaldetector", "run() UMP SDK:canRequestAds()->"+consentInfo.canRequestAds());
			Logger.logVerbose("TipsActivity", "metaldetector", "run() UMP SDK:isPrivacyOptionsRequired()->"+consentInfo.isPrivacyOptionsRequired());
			if(consentInfo.canRequestAds()) {
				loadBanner();
			}
		} catch (Exception e) {
			Logger.logError("TipsActivity", "metaldetector", e);			
		}		
	}
	
	private void loadBanner() {
		try {
			Logger.logDebug("TipsActivity", "metaldetector", "loadBanner() - ads started");
			// The banner of an earlier onStart is released before it is replaced.
			if (adView != null) {
				adView.destroy();
			}
		    // A new AdView is created on each call, and the one from an earlier call has already
		    // been destroyed above.
		    adView = new AdView(this.getApplicationContext());
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			// Clearing the container leaves only the new banner in it, so banners from repeated
			// onStart calls do not stack up.
			adContainer.removeAllViews();
			adContainer.addView(adView);
			// The size is computed after the view is added and must be set before loadAd is
			// called.
			AdSize adSize = computeAdSize();
			adView.setAdSize(adSize);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} catch (Exception e){
			Logger.logError("TipsActivity", "metaldetector", e);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.logDebug("TipsActivity", "metaldetector", "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tips);

		// consentInfo must be set here, because onCreateOptionsMenu reads it without a null check.
		consentInfo = ConsentManager.getInstance(getApplicationContext());
		Logger.logVerbose("TipsActivity", "metaldetector", "onCreate() UMP SDK:isGDPR()->"+consentInfo.isGdprApplicable(getApplicationContext()));
		Logger.logVerbose("TipsActivity", "metaldetector", "onCreate() UMP SDK:canRequestAds()->"+consentInfo.canRequestAds());
		Logger.logVerbose("TipsActivity", "metaldetector", "onCreate() UMP SDK:isPrivacyOptionsRequired()->"+consentInfo.isPrivacyOptionsRequired());
		
		// This throws if the theme supplies no action bar. The later getSupportActionBar calls
		// rely on this check having passed.
		Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		getSupportActionBar().setDisplayShowTitleEnabled(false);
		inflater = LayoutInflater.from(this);
		customActionBarView = inflater.inflate(
			R.layout.activity_tips_actionbar,
		  null);
		FontFitTextView tvName = customActionBarView
		.findViewById(R.id.profile_name);
		tvName.setText(R.string.tips_of_getting_most);				
		getSupportActionBar().setCustomView(customActionBarView);		

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		contentLayout = findViewById(R.id.tips_content);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		appContext = this.getApplicationContext();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		Logger.logDebug("TipsActivity", "metaldetector", "onCreateOptionsMenu()");
        super.onCreateOptionsMenu(menu);
        // Menu ids 1008 and 1119 must match the cases in onOptionsItemSelected.
        menu.add(Menu.NONE, 1008, Menu.NONE, TextUtils2.capitalize(this.getString(R.string.lang_menu_share_item)));
		// Whether the privacy entry appears is decided when the menu is created, not each time it
		// is shown.
		if(consentInfo.isPrivacyOptionsRequired()) {
			menu.add(Menu.NONE, 1119, Menu.NONE, TextUtils2.capitalize(this.getString(R.string.lang_menu_privacy_policy_item)));
		}
        return true;
    }	
	
    @Override
    protected void onDestroy() {
		Logger.logDebug("TipsActivity", "metaldetector", "onDestroy()");

		try {
			if(adView!=null){
				adView.destroy();
			}			
		} catch (Exception e) {
		}
		
    	super.onDestroy();
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Share and Home consume the event and return true. The privacy case breaks out of the
		// switch and returns the superclass result. Errors passed to the form callback are
		// ignored.
		switch (item.getItemId()) {
			case 1119:
				try {
					UserMessagingPlatform.showPrivacyOptionsForm(this, formError -> {
					});
				} catch (Exception e) {
					Logger.logError("TipsActivity", "metaldetector",e);
				}
				break;
			case 1008:
				SmartAppsUtils.shareApp(this);
				return true;

		// Respond to the action bar's Up/Home button
		case android.R.id.home:
            this.finish();
            return true;
		}
		return super.onOptionsItemSelected(item);
	}
    
    @Override
    protected void onPause() {
		Logger.logDebug("TipsActivity", "metaldetector", "onPause()");
		try {
			if(adView!=null){
				adView.pause();
			}
		} catch (Exception e) {
		}
    	super.onPause();
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		Logger.logDebug("TipsActivity", "metaldetector", "onPrepareOptionsMenu()");
    	return super.onPrepareOptionsMenu(menu);
    }
    
	@Override
	protected void onResume() {
		Logger.logDebug("TipsActivity", "metaldetector", "onResume()");
        super.onResume();
        try {
			if(adView!=null){
				adView.resume();
			}  
        } catch (Exception e) {
        }
	}

	@Override
	protected void onStart() {
		Logger.logDebug("TipsActivity", "metaldetector", "onStart()");
		super.onStart();
		// The completion callback is empty. Loading the banner does not wait for it and is
		// triggered instead by the runnable posted below.
		MobileAds.initialize(this.getApplicationContext(), new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
		// Set your test devices.
		MobileAds.setRequestConfiguration(
				new RequestConfiguration.Builder().setTestDeviceIds(StorageUtils.testDeviceIds).build());
		  // The container is looked up again on each start, before the posted check uses it.
		  adContainer = findViewById(R.id.bottom_banner_container6);
	       // Posting queues the consent check on the view's message queue, so it runs after
	       // onStart returns, once the container has normally been laid out.
	       adContainer.post(
	           new Runnable() {
	             @Override
	             public void run() {
	            	 checkConsentAndLoadAds();
	             }
	           });
	}

	@Override
	protected void onStop() {
		Logger.logDebug("TipsActivity", "metaldetector", "onStop()");
        super.onStop();
	}	
}
