/*
 * Lists the JPEG captures in the app's captures folder, newest first, showing each file's name,
 * size, modified date, read/write flags and a thumbnail, and lets the user tap a row to preview it
 * or tick rows to delete them. onCreate sets up the action bar, preferences and list; onStart
 * wires the buttons and starts ad loading; onResume rebuilds the list from disk. onResume fills
 * parallel arrays indexed by row position, and deleteSelectedFiles later maps ticked positions
 * through them. The selection list is recreated empty by each new adapter. onResume also runs
 * after a cancel and after a deletion, so either one clears the selection. A banner ad is loaded
 * only when the consent manager allows ad requests.
 */
package com.tordaro.smartmetaldetector.activity;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.UserMessagingPlatform;
import com.tordaro.smartmetaldetector.R;
import com.tordaro.smartmetaldetector.util.FontFitTextView;

import app.util.ConsentManager;
import app.util.Logger;
import app.util.SmartAppsUtils;
import app.util.StorageUtils;
import app.util.TextUtils2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.IllegalFormatConversionException;
import java.util.List;
import java.util.Objects;

/**
 * Acts as the click listener for the two buttons on the selection panel; onClick tells them apart
 * by view id.
 */
public class RepositoryActivity extends AppCompatActivity implements
		View.OnClickListener {

	// Layout
	View rowView;
	/**
	 * Kept from onCreate, where it inflates the custom action bar header.
	 */
	LayoutInflater inflater;
	View headerView;

	/**
	 * Found once in onCreate; onResume replaces its adapter on every run, and onPause reads its
	 * scroll position.
	 */
	ListView listView;

	// lists
	String[] titles;
	/**
	 * These arrays are filled in the same newest-first order as the list rows, so index i always
	 * describes row i of the current adapter.
	 */
	String[] fileNames;
	String[] fileSizes;
	String[] modifiedDates;
	String[] permissionStrings;
	String[] itemTypes;

	// ListView Positions
	int scrollIndex = 0;
	/**
	 * Saved in onPause and reapplied at the end of onResume, so a rebuilt list returns to where
	 * the user left it.
	 */
	int scrollTop = 0;

	// Preferences
	SharedPreferences preferences;
	/**
	 * Raw preference value, read in each onResume and passed to TextUtils2.getTextSizeDimens for
	 * every row the adapter draws.
	 */
	String fontSize;

	// UMP SDK
	private ConsentManager consentHelper;

	// Thumbnails
	Drawable[] thumbnails;

    /**
     * Set as a side effect of listImageFiles to the captures folder it last scanned.
     */
    String cachePath;
    /**
     * Raw list of boxed Integer row positions, with no duplicates. It is null until the first
     * FileListAdapter is built, and each new adapter replaces it with an empty list.
     */
    ArrayList selectedPositions;

    // UMP SDK
    ConsentForm consentForm;

    /**
     * Holds the banner; loadBanner replaces adView, which is then paused, resumed and destroyed
     * with the activity lifecycle.
     */
    private FrameLayout adContainer;
    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logDebug("RepositoryActivity", "metaldetector", "onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.repository_list_view);

        // Shared consent state: canRequestAds decides whether a banner is loaded, and
        // isPrivacyOptionsRequired decides whether the consent menu item is added.
        consentHelper = ConsentManager.getInstance(getApplicationContext());

        // get UMP SDK consent status
        Logger.logVerbose("RepositoryActivity", "metaldetector", "onCreate() UMP SDK:isGDPR()->" + consentHelper.isGdprApplicable(getApplicationContext()));
        Logger.logVerbose("RepositoryActivity", "metaldetector", "onCreate() UMP SDK:canRequestAds()->" + consentHelper.canRequestAds());
        Logger.logVerbose("RepositoryActivity", "metaldetector", "onCreate() UMP SDK:isPrivacyOptionsRequired()->" + consentHelper.isPrivacyOptionsRequired());

        // ActionBar
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // Display custom layout
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        inflater = LayoutInflater.from(this);
        // Inflated with no parent because it is handed straight to the action bar as its custom
        // view.
        headerView = inflater.inflate(R.layout.spinner_actionbar_layout, null);

        // Set title
        FontFitTextView mTitleTextView = headerView.findViewById(R.id.screenTitle);
        mTitleTextView.setText(R.string.pdf_output_btn_label);

        getSupportActionBar().setCustomView(headerView);

        // Preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // ListView
        listView = findViewById(android.R.id.list);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        Logger.logDebug("RepositoryActivity", "metaldetector", "onCreateOptionsMenu()");
        super.onCreateOptionsMenu(menu);

		// Ids 1008 and 1119 here must match the cases in onOptionsItemSelected; the consent item
		// exists only if privacy options were required when the menu was built.
		menu.add(Menu.NONE, 1008, Menu.NONE, TextUtils2.capitalize(getString(R.string.menu_item_share_app)));

		if (consentHelper.isPrivacyOptionsRequired()) {
			menu.add(Menu.NONE, 1119, Menu.NONE, TextUtils2.capitalize(getString(R.string.preferences_ad_consent)));
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        Logger.logDebug("RepositoryActivity", "metaldetector", "onOptionsItemSelected()");
        switch (item.getItemId()) {
			case 1008:
				SmartAppsUtils.shareApp(this);
				return true;
			// Shows the consent options form and ignores any form error. Unlike the other cases,
			// this one breaks instead of returning, so the call also reaches
			// super.onOptionsItemSelected.
			case 1119:
			{
				try {
					// show the privacy options form
					UserMessagingPlatform.showPrivacyOptionsForm(this, formError -> {
					});

				} catch (Exception e) {
					Logger.logError("RepositoryActivity", "metaldetector", e);
				}
			}
				break;
			// The up arrow enabled in onCreate just closes this screen.
			case android.R.id.home:
				// app icon in action bar has been clicked
				finish();
				return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

    @Override
    public void onStart() {
        Logger.logDebug("RepositoryActivity", "metaldetector", "onStart()");

        super.onStart();

        // Buttons
        ImageButton selectionDeleteBtn  = findViewById(R.id.pdfShareSelectionBtn);
        ImageButton selectionCancelBtn  = findViewById(R.id.pdfShareCancelBtn);

        selectionDeleteBtn.setOnClickListener(this);
        selectionCancelBtn.setOnClickListener(this);

        // output folder path
        TextView outputFolder = findViewById(R.id.pdfRepositoryTextViewDirectory);
        // If the captures directory can't be resolved, the error is logged and the label keeps its
        // layout text.
        try {
            outputFolder.setText(StorageUtils.getCapturesDirectory(getApplicationContext()));
        } catch (Exception e){
            Logger.logError("RepositoryActivity", "metaldetector", e);
        }
        // The folder label and the delete label both route here, but onClick has branches only for
        // the two selection panel ids.
        outputFolder.setOnClickListener(this);

        // delete button
        TextView deleteButton = findViewById(R.id.pdfRepositoryTextViewDelete);
        deleteButton.setOnClickListener(this);

        // Ads
        MobileAds.initialize(getApplicationContext(), initializationStatus -> {
        });

        // for the test device
        RequestConfiguration requestConfiguration
                = new RequestConfiguration.Builder()
                .setTestDeviceIds(StorageUtils.testDeviceIds)
                .build();
        MobileAds.setRequestConfiguration(requestConfiguration);

        // load Ads
        adContainer = findViewById(R.id.adContainerView);
        // Posting defers loading until the container has been laid out, so computeAdSize can
        // usually read a real width instead of falling back to the screen width.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                maybeLoadAds();
            }
        });
    }

    /**
     * Turns the container's pixel width into density-independent pixels for an anchored adaptive
     * banner in the current orientation.
     */
    private AdSize computeAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density     = outMetrics.density;

        float adWidth     = adContainer.getWidth();

        // If the ad hasn't been laid out, default to the full screen width
        if (adWidth == 0) {
            adWidth       = widthPixels;
        }

        // Example: a 1080 px container at density 2.75 gives 392.7, which truncates to 392 dp.
        int wd = (int)(adWidth / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getApplicationContext(), wd);
    }

    private void maybeLoadAds() {
        // The container is made visible before the consent check, so it is shown even when no
        // banner is requested.
        adContainer.setVisibility(View.VISIBLE);

        try {
            Logger.logVerbose("RepositoryActivity", "metaldetector", "run() UMP SDK:isGDPR()->" + consentHelper.isGdprApplicable(getApplicationContext()));
            Logger.logVerbose("RepositoryActivity", "metaldetector", "run() UMP SDK:canRequestAds()->" + consentHelper.canRequestAds());
            Logger.logVerbose("RepositoryActivity", "metaldetector", "run() UMP SDK:isPrivacyOptionsRequired()->" + consentHelper.isPrivacyOptionsRequired());

            if (consentHelper.canRequestAds()) {
                loadBanner();
            }
        } catch (Exception e){
            Logger.logError("RepositoryActivity", "metaldetector", e);
        }
    }

    /**
     * Builds a fresh AdView on each call, so repeated onStart calls don't stack banners.
     */
    private void loadBanner() {
        try {
            Logger.logDebug("RepositoryActivity", "metaldetector", "loadBanner() - ads started");

            // The banner of an earlier onStart is released before it is replaced.
            if (adView != null) {
                adView.destroy();
            }
            adView = new AdView(getApplicationContext());
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

            // Clearing first keeps exactly one banner in the container.
            adContainer.removeAllViews();
            adContainer.addView(adView);

            // get adSize
            AdSize adSize = computeAdSize();
            // The size must be set before loadAd; the AdView cannot load a request without one.
            adView.setAdSize(adSize);

            final AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

        } catch (Exception e) {
            Logger.logError("RepositoryActivity", "metaldetector", e);
        }
    }

    // buttonPanelSelect : 1 - normal 2 - selection
    public void updateButtonPanel(int buttonPanelSelect){
        Logger.logDebug("RepositoryActivity", "metaldetector", "buttonPanelSelect(s) : " + buttonPanelSelect);

        // Mode 1 hides the selection panel and mode 2 shows it; any other value does nothing. The
        // visibility checks skip calls that would not change the state, so the slide animation
        // plays only on a real change.
        if(buttonPanelSelect == 1){
            LinearLayout selectionButtonPanel = findViewById(R.id.buttonPanelPdfRepositorySelect);
            if(selectionButtonPanel.getVisibility() != View.GONE){
                selectionButtonPanel.setVisibility(View.GONE);
                selectionButtonPanel.startAnimation(AnimationUtils.loadAnimation(this,R.anim.button_panel_slide_down));
            }
        } else if(buttonPanelSelect == 2){
            LinearLayout selectionButtonPanel = findViewById(R.id.buttonPanelPdfRepositorySelect);
            if(selectionButtonPanel.getVisibility() == View.GONE){
                selectionButtonPanel.setVisibility(View.VISIBLE);
                selectionButtonPanel.startAnimation(AnimationUtils.loadAnimation(this,R.anim.button_panel_slide_up));
            }
        }
    }

    @Override
    public void onResume() {
        // Reloads the whole list from disk on every call. Besides the lifecycle, it is called
        // directly by the cancel button and after a deletion.
        super.onResume();

        Logger.logDebug("RepositoryActivity", "metaldetector", "onResume");

        // font size
        fontSize = preferences.getString("PREFERENCE_FONTSIZE_OUTPUT", "14");

        try {
            ArrayList<RepositoryItem> repositoryItems = new ArrayList<>();

            // listImageFiles gives null when storage is unmounted or the folder can't be read;
            // an empty list then leads to the unmounted or no-items row.
            File[] listedFiles = listImageFiles();
            // A null listing (storage unmounted or folder unreadable) becomes an empty array, so
            // the code below never sees null.
            File[] files = (listedFiles != null) ? listedFiles : new File[0];
            // Sorted oldest first; the reverse below turns this into newest first. Example: files
            // modified at times 10, 30 and 20 end up in the order 30, 20, 10.
            Arrays.sort(files, Comparator.comparingLong(File::lastModified));

            List<File> listFile = Arrays.asList(files);
            // Arrays.asList is backed by the array, so reversing the list reorders files itself.
            // The per-row arrays, the adapter rows and the preview click handler that indexes
            // files all share this newest-first order.
            Collections.reverse(listFile);

            Logger.logDebug("RepositoryActivity", "metaldetector", "files.length : " + files.length);

            // create temp arrays
            String pathName;

            // Every per-row array is sized to the file count; with no files they are all empty and
            // the loop is skipped.
            fileNames  = new String[files.length];

            itemTypes  = new String[files.length];

            modifiedDates = new String[files.length];

            thumbnails    = new Drawable[files.length];

            titles     = new String[files.length];
            fileSizes  = new String[files.length];
            permissionStrings = new String[files.length];

            for (int i = 0; i < files.length; i++) {
                // This path is only logged; the file data below is read from files[i] itself.
                pathName = StorageUtils.getCapturesDirectory(getApplicationContext()) + "/" + files[i];
                Logger.logDebug("RepositoryActivity", "metaldetector", "pathName : " + pathName);

                try {
                    fileNames[i] = files[i].getName();
                    Logger.logDebug("RepositoryActivity", "metaldetector", "arrayJData01[i] : " + fileNames[i]);
                }catch (NullPointerException e){
                    Logger.logError("RepositoryActivity", "metaldetector", e);
                }

                Logger.logDebug("RepositoryActivity", "metaldetector", "data4 : " + thumbnails[i] + ", data5 : " + titles[i] + ", data6 : " + fileSizes[i]);

                try {
                    // Wraps the listed file's path in a new File; size, date and permissions are
                    // all read from this object.
                    File file = new File(files[i].getPath());

                    // get the file size
                    long fileSizeCheck = file.length();
                    Logger.logDebug("RepositoryActivity", "metaldetector", "fileSizeCheck " + fileSizeCheck);

                    // File.length returns 0 for an empty or missing file, and both cases show
                    // "Size : n/a".
                    if(fileSizeCheck > 0L) {
                        // formatSize returns null rather than throwing when Formatter fails, so
                        // that row's size can be null instead of "n/a".
                        try {
                            Logger.logDebug("RepositoryActivity", "metaldetector", "fileSize " + fileSizeCheck);

                            // get the format of the size
                            fileSizes[i] = formatSize(fileSizeCheck);
                        } catch (NumberFormatException | IllegalFormatConversionException e2) {
                            fileSizes[i] = "Size : n/a";
                            Logger.logError("RepositoryActivity", "metaldetector", e2);
                        }
                    } else {
                        fileSizes[i] = "Size : n/a";
                    }


                    Date lastModDate = new Date(file.lastModified());
                    // The language code picks the date pattern; the default-locale formatter
                    // supplies the day and AM/PM names. For example, "en" gives a form like "Mon
                    // Mar 04 2024 PM 3:05:09".
                    String syslocale = TextUtils2.getLanguageCode(this);

                    // date
                    if(syslocale.equals("ko"))
                        modifiedDates[i] = new SimpleDateFormat("yyyy-MM-dd (EEEE) a h:mm:ss").format(lastModDate);
                    else if(syslocale.equals("en"))
                        modifiedDates[i] = new SimpleDateFormat("E MMM dd yyyy a h:mm:ss").format(lastModDate);
                    else
                        modifiedDates[i] = new SimpleDateFormat("E dd.MM.yyyy a h:mm:ss").format(lastModDate);

                    // permissions
                    String per_stat = "-";

                    // Builds a three-character string: a leading dash, then read, then write. A
                    // readable, writable file gives "-rw", and a read-only file gives "-r-".
                    if (file.canRead()) {
                        per_stat += "r";
                    } else {
                        per_stat += "-";
                    }

                    if (file.canWrite()) {
                        per_stat += "w";
                    } else {
                        per_stat += "-";
                    }

                    permissionStrings[i] = per_stat;

                } catch (NullPointerException e){
                    // A null along the way gets "n/a" for size and "---" for permissions. The date
                    // may already be set, or may stay null.
                    Logger.logError("RepositoryActivity", "metaldetector", e);

                    fileSizes[i] = "Size : n/a";
                    permissionStrings[i] = "---";
                }

                // Decodes the full image as the thumbnail; a file that fails to decode yields
                // null, and the row's image is then cleared.
                thumbnails[i] = Drawable.createFromPath(files[i].getPath());

                // File Type
                itemTypes[i] = "2";

                // Each RepositoryItem carries the values just computed for index i, so the row and
                // the arrays agree.
                repositoryItems.add(new RepositoryItem(titles[i], fileNames[i], fileSizes[i], thumbnails[i], modifiedDates[i], permissionStrings[i], itemTypes[i]));
            }


            // check, if the memory card is inserted into your device
            String state = Environment.getExternalStorageState();
            // Checked again here so an unmounted card shows its own message row instead of the
            // empty-folder row.
            if(state.contentEquals(Environment.MEDIA_MOUNTED)) {

                if(!repositoryItems.isEmpty()) {
                    FileListAdapter fileListAdapter = new FileListAdapter(RepositoryActivity.this, R.layout.repository_list_view, repositoryItems);
                    listView.setAdapter(fileListAdapter);
                } else {
                    // The "NULL" file name is a marker that getView replaces with the no-items
                    // text, hiding the thumbnail and checkbox.
                    repositoryItems.add(new RepositoryItem("", "NULL", "", null, "", "", ""));
                    FileListAdapter fileListAdapter = new FileListAdapter(RepositoryActivity.this, R.layout.repository_list_view, repositoryItems);
                    listView.setAdapter(fileListAdapter);
                }
            } else {
                // This text shows as the title as is, since only "NULL" is swapped for a string
                // resource.
                repositoryItems.add(new RepositoryItem("", "SDCARD UNMOUNT!", "", null, "", "", ""));
                FileListAdapter fileListAdapter = new FileListAdapter(RepositoryActivity.this, R.layout.repository_list_view, repositoryItems);
                listView.setAdapter(fileListAdapter);
            }

            // listener for files
            listView.setOnItemClickListener((parent, view, position, id) -> showImagePreview(files, parent, view, position, id));
        } catch (Exception e) {
            Logger.logError("RepositoryActivity", "metaldetector", e);
        }

        try {
            // A freshly built adapter has just reset selectedPositions to empty, so this normally
            // hides the panel. If an exception stopped the adapter from being built, the list can
            // still be null, and that error is logged.
            if(selectedPositions.isEmpty()) {
                // make sure that Selection Button Panel is hidden
                updateButtonPanel(1);
            }
        } catch (Exception e) {
            Logger.logError("RepositoryActivity", "metaldetector", e);
        }

        // scroll the ListView to the last saved position
        try {
            Logger.logDebug("RepositoryActivity", "metaldetector", "onPostExecute() listviewPositionIndex, listviewPositionTop : " + scrollIndex + "," + scrollTop);
            // Index 0 is skipped because a fresh list already starts at the top.
            if (scrollIndex > 0) {
                listView.setSelectionFromTop(scrollIndex, scrollTop);
            }
        } catch (Exception e) {
        }

        try {
            // Pairs with adView.pause in onPause.
            if (adView != null)
                adView.resume();
        } catch (Exception e) {
        }
    }

    /**
     * Draws RepositoryItem rows and keeps the checkbox state in the activity's selectedPositions
     * rather than in the rows.
     */
    private class FileListAdapter extends ArrayAdapter<RepositoryItem> {

		private final ArrayList<RepositoryItem> items;

		public FileListAdapter(Context context, int textviewid, ArrayList<RepositoryItem> list) {
			super(context, textviewid, list);
			items = list;

			// Creating an adapter discards any previous selection.
			selectedPositions = new ArrayList();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is; only a new row is inflated. The result is also
			// stored in the rowView field.
			rowView = convertView;
			if (rowView == null) {
				LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = mInflater.inflate(R.layout.repository_list_item, null);
			}

			RepositoryItem item = items.get(position);

			if (item != null) {

				// TextViews and ImageView
				TextView titleTextView = rowView.findViewById(R.id.listItemTitle);
				TextView sizeTextView = rowView.findViewById(R.id.listItemSize);
				TextView dateTextView = rowView.findViewById(R.id.listItemDate);

				ImageView thumbnailImageView = rowView.findViewById(R.id.imgListItem);

				TextView permissionTextView = rowView.findViewById(R.id.listItemPermissions);

                CheckBox checkBoxItem = rowView.findViewById(R.id.item_chkbox);

                // checkbox
                if(checkBoxItem != null) {
                    // The listener is attached before setChecked, so any callback from restoring
                    // the state is tied to this row's position. That state already matches
                    // selectedPositions, so the callback changes nothing. If the order were
                    // reversed, a recycled row's old listener could add or remove the wrong
                    // position.
                    checkBoxItem.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        onItemCheckedChanged(position, buttonView, isChecked);
                    });

                    // restore the checked status
                    boolean isSelected = false;
                    // Linear scan of the selection list, which stays small because each position
                    // appears at most once.
                    for (int i = 0; i < selectedPositions.size(); i++) {
                        if((int)selectedPositions.get(i) == position) {
                            isSelected = true;
                            break;
                        }
                    }
                    checkBoxItem.setChecked(isSelected);
                }

				// font size
				try {

					// DEFAULT values. USE ONLY where errors to prevent invisible text.
					Float[] textSizeDimens = new Float[] { 15f, 11f };

					// get the dimensions
					try {
						// Index 0 sizes the title and index 1 sizes the three smaller lines, in
						// pixels. If the lookup throws, the 15 and 11 defaults stay.
						textSizeDimens = TextUtils2.getTextSizeDimens(RepositoryActivity.this, fontSize);
					} catch (Exception e){}

					// set the text size
					titleTextView.setTextSize(COMPLEX_UNIT_PX, textSizeDimens[0]);
					sizeTextView.setTextSize(COMPLEX_UNIT_PX, textSizeDimens[1]);
					dateTextView.setTextSize(COMPLEX_UNIT_PX, textSizeDimens[1]);
					permissionTextView.setTextSize(COMPLEX_UNIT_PX, textSizeDimens[1]);
				} catch(Exception e){
				}

				if (titleTextView != null) {
					// Detects the placeholder row added by onResume when the folder is empty.
					if(Objects.equals(item.getFileName(), "NULL")){
						titleTextView.setText(getString(R.string.no_items));
						titleTextView.setSingleLine();
						titleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
						titleTextView.setSelected(true);
						thumbnailImageView.setVisibility(View.GONE);

                        checkBoxItem.setVisibility(View.GONE);
					} else {
						titleTextView.setText(item.getFileName());
					}
				}

				if (sizeTextView != null) {
					sizeTextView.setText(item.getSize());
				}

				if (dateTextView != null) {
					dateTextView.setText(item.getDate());
				}

				if (thumbnailImageView != null) {
					// A null thumbnail clears any image left over from a recycled row.
					thumbnailImageView.setImageDrawable(item.getThumbnail());
				}

				if (permissionTextView != null) {
					permissionTextView.setText(item.getPermissions());
				}
			}

			return rowView;
		}

        /**
         * Keeps selectedPositions a set of positions. Unticking removes the first match. Ticking
         * adds the position only if it is absent, so duplicate callbacks are harmless. The panel
         * then shows when anything is selected and hides when nothing is.
         */
        private void onItemCheckedChanged(final int position, CompoundButton buttonView, boolean isChecked) {
            if(!isChecked){
                for (int i = 0; i < selectedPositions.size(); i++) {
                    if((int)selectedPositions.get(i) == position) {
                        // remove(int) removes by index, which is why the loop finds the index
                        // first rather than passing the position.
                        selectedPositions.remove(i);
                        break;
                    }
                }
            } else {
                for (int i = 0; i < selectedPositions.size(); i++) {
                    if((int)selectedPositions.get(i) == position) {
                        return;
                    }
                }

                // The int is autoboxed to Integer; the (int) casts elsewhere unbox it.
                selectedPositions.add(position);
            }

            // update the Button Panel Select
            Logger.logDebug("RepositoryActivity", "metaldetector", "items.size() : " + selectedPositions.size());

            for (int i = 0; i < selectedPositions.size(); i++) {
                Logger.logWarning("RepositoryActivity", "RepositoryActivity", "i : " + selectedPositions.get(i));
            }

            if(!selectedPositions.isEmpty()) {
                updateButtonPanel(2);
            } else {
                updateButtonPanel(1);
            }
        }

    }
	
	
	/**
	 * Immutable holder for one row's display values; title and itemType are stored but have no
	 * getters.
	 */
	static class RepositoryItem {
        private final String title;
        private final String fileName;
		private final String size;
		private final String date;
		private final Drawable thumbnail;
		private final String permissions;
		private final String itemType;

		/**
		 * Note the parameter order: thumbnail comes before date, unlike the field order, and
		 * callers depend on that order.
		 */
		public RepositoryItem(String title, String fileName, String size, Drawable thumbnail, String date, String permissions, String itemType) {
			this.title = title;
			this.fileName = fileName;
			this.size = size;
			this.date = date;
			this.thumbnail = thumbnail;
			this.permissions = permissions;
			this.itemType = itemType;
		}

		public String getFileName() {
			return fileName;
		}

		public String getSize() {
			return size;
		}

		public String getDate() {
			return date;
		}

		public Drawable getThumbnail() {
			return thumbnail;
		}

		public String getPermissions() {
			return permissions;
		}
	}
	
	
	// Return the list of files
	public File[] listImageFiles() {
		
		String state = Environment.getExternalStorageState();
		
		// check, if the memory card is inserted into your device
		if(state.contentEquals(Environment.MEDIA_MOUNTED)) {
			
			cachePath = StorageUtils.getCapturesDirectory(getApplicationContext());

            File dataDir = new File(cachePath);
	        
	        // The match ignores case, so "a.JPG" and "b.jpg" are both listed. listFiles returns
	        // null if the folder is missing or can't be read.
	        File[] files = dataDir.listFiles((dir, name) -> name.toLowerCase().endsWith(".jpg"));
	        
			return files;
		}
		// Null signals that storage is unmounted; onResume turns it into an empty array.
		return null;
	}

	@Override
	public void onStop() {
        Logger.logDebug("RepositoryActivity", "metaldetector", "onStop()");
		
		super.onStop();
	}

	@Override
	public void onPause() {
        Logger.logDebug("RepositoryActivity", "metaldetector", "onPause()");

		super.onPause();

        // Example: if row 5 is first visible and its top is 30 px above the padding edge, this
        // saves index 5 and top -30, and onResume scrolls back to that spot.
        try {
            // save index and top position
            scrollIndex = listView.getFirstVisiblePosition();
            View v = listView.getChildAt(0);
            scrollTop = (v == null) ? 0 : (v.getTop() - listView.getPaddingTop());

            Logger.logDebug("RepositoryActivity", "metaldetector", "onPause() listviewPositionIndex, listviewPositionTop : " + scrollIndex + ", " + scrollTop);
        } catch (Exception e) {
        }

        try {
            if (adView != null)
                adView.pause();
        } catch (Exception e) {
        }
	}

    @Override
    public void onDestroy() {
        Logger.logDebug("RepositoryActivity", "metaldetector", "onDestroy()");

        // UMP SDK
        try {
            // Only drops the reference to any consent form.
            if (consentForm != null) {
                consentForm = null;
            }
        } catch (Exception e) {
            Logger.logError("RepositoryActivity", "metaldetector", e);
        }

        try {
            // Releases the banner's resources before the activity goes away.
            if(adView != null)
                adView.destroy();
        } catch (Exception e){
        }
        super.onDestroy();
    }
	
	@Override
	public void onSaveInstanceState(Bundle dataBundle) {
        Logger.logDebug("RepositoryActivity", "metaldetector", "onSaveInstanceState()");
		super.onSaveInstanceState(dataBundle);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.pdfShareSelectionBtn) {
			try {
				confirmDelete();
			} catch (Exception e) {
				Logger.logError("RepositoryActivity", "metaldetector", e);
			}
		} else if (id == R.id.pdfShareCancelBtn) {
			// Rebuilding the list creates a new adapter, which clears the selection and hides the
			// panel.
			onResume();
		}
	}
	
	private String formatSize(long size) {
		try {
			// Formats bytes into a short human-readable size using the device locale.
			return Formatter.formatFileSize(this, size);
		} catch (Exception e){
			Logger.logError("RepositoryActivity", "metaldetector", e);
			return null;
		}
	}

	// confirmDelete
	private void confirmDelete() {

        // Asks for confirmation only when something is selected; otherwise a toast explains that
        // nothing was chosen.
        if(selectedPositions != null && !selectedPositions.isEmpty()) {
            // The live selection list is passed along, so it is read when OK is pressed; cancel
            // just closes the dialog.
            DialogInterface.OnClickListener onClickListener = (dialog, id) -> {
                deleteSelectedFiles(selectedPositions, dialog, id);
            };

            new AlertDialog.Builder(this).setTitle(getString(R.string.delete_dialog_title))
                    .setMessage(getString(R.string.delete_dialog_message)).setPositiveButton(android.R.string.ok, onClickListener)
                    .setNegativeButton(android.R.string.cancel, null).create().show();
        } else {
            // if not selected
            Toast toast = Toast.makeText(this, R.string.pdf_share_dialog_no_selection, Toast.LENGTH_SHORT);
            toast.show();
        }
	}

	// delete
	private void deleteSelectedFiles(ArrayList items, DialogInterface dialog, int which) {

        boolean isSuccess = true;

		// Each selected position is mapped through fileNames to a path in the captures folder.
		// Example: a selection of [2, 0] deletes the newest file and the third newest.
		for (int i = 0, itemsCount = items.size(); i < itemsCount; i++) {

            try {
                int itemPosition = (int)selectedPositions.get(i);
                
                Logger.logWarning("RepositoryActivity", "RepositoryActivity", "itemPosition : " + itemPosition);

                String fileName = fileNames[itemPosition];

                Logger.logWarning("RepositoryActivity", "RepositoryActivity", "fileName : " + fileName);

                File imageFile = new File(StorageUtils.getCapturesDirectory(getApplicationContext()) + "/" + fileName);

                // A false return from delete marks the batch as failed, but the loop goes on to
                // the remaining files.
                boolean ok = imageFile.delete();
                if (!ok) {
                    isSuccess = false;
                }
            } catch (Exception e) {
                Logger.logError("RepositoryActivity", "metaldetector", e);
            }
		}

        // Reports one toast for the whole batch, then rebuilds the list through onResume, which
        // clears the selection.
        if(isSuccess) {
            Toast toast = Toast.makeText(this, getString(R.string.write_to_file_success), Toast.LENGTH_SHORT);
            toast.show();
        } else {
            Toast toast = Toast.makeText(this, getString(R.string.write_to_file_error), Toast.LENGTH_SHORT);
            toast.show();
        }

        // refresh with new list
        onResume();
    }

    private void showImagePreview(File[] files, AdapterView<?> parent, View view, int position, long id) {
        try {
            // Indexes the newest-first array captured by onResume, so the position of the tapped
            // row picks its file.
            String filePath = files[position].getPath();
            Logger.logDebug("RepositoryActivity", "metaldetector", "filePath:" + filePath);

            // alert
            AlertDialog.Builder builder = new AlertDialog.Builder(RepositoryActivity.this);
            builder.setPositiveButton(getString(android.R.string.ok), (dialog, which) -> dialog.dismiss());

            LayoutInflater inflater = getLayoutInflater();
            View imageLayout        = inflater.inflate(R.layout.image_preview, null);

            builder.setView(imageLayout);

            ImageView img           = imageLayout.findViewById(R.id.previewImageView);
            // Decodes the image at full resolution for the dialog; if decoding fails the bitmap is
            // null and the image view stays empty.
            img.setImageBitmap(BitmapFactory.decodeFile(filePath));

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception e) {
            Logger.logError("RepositoryActivity", "metaldetector", e);
        }
    }
	
}
