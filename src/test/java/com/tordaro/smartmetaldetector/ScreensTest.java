/*
 * Drives the app's settings, captures-repository, tips and program-info screens under Robolectric
 * and checks what each one shows and how it answers clicks. A screen is started either directly or
 * through a button on the main screen. In the second case the intent that the button fires is
 * checked first and then used to build the screen, so a button wired to the wrong screen fails the
 * test. Capture files are written into the app's files directory, with chosen modification times,
 * before the repository screen is built. Started activities, dialogs and toasts are read through
 * Robolectric shadows, and idle runs queued main-looper work before outcomes are checked.
 */
package com.tordaro.smartmetaldetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.ListPreference;

import com.google.android.gms.ads.AdView;
import com.tordaro.smartmetaldetector.activity.AppSettingsActivity;
import com.tordaro.smartmetaldetector.activity.ProgramInfoActivity;
import com.tordaro.smartmetaldetector.activity.RepositoryActivity;
import com.tordaro.smartmetaldetector.activity.TipsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.settings.AppSettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTest {

    /**
     * Writes a capture under the given name in the app's files directory and returns it, with its
     * modification time set to the given milliseconds.
     */
    private File capture(String name, long modified) throws IOException {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 8x8 JPEG rather than an empty file, so the thumbnail and preview checks work
            // on a decodable image.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // Set only after the stream is closed, because writing changes the modification time. The
        // value then decides list order: 1_700_000_100_000 sorts ahead of 1_700_000_000_000.
        file.setLastModified(modified);
        return file;
    }

    /**
     * Robolectric records the intent instead of launching the activity, so this returns that
     * intent. It is null if the click started nothing, and then the callers fail on getComponent.
     */
    private Intent opened(Activity from, int button) {
        from.findViewById(button).performClick();
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * The screen is built from the very intent that the button fired, so any extras reach it.
     * setup() takes it through create, start and resume, so its views can be queried at once.
     */
    private <T extends Activity> T open(Class<T> screen, int button) {
        Intent intent = opened(startMain(), button);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Asks the adapter for a fresh row with no recycled view, so no layout pass is needed. Each
     * call makes a new view for that position.
     */
    private static View row(RepositoryActivity activity, int position) {
        ListView list = activity.findViewById(android.R.id.list);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Runs everything posted to the main looper, so work queued by a dialog button has run before
     * the assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsScreenResendsTheNotificationAndAddsItsBanner() {
        AppSettingsActivity activity = open(AppSettingsActivity.class, R.id.settingsButton);
        AppSettingsFragment fragment = (AppSettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        NotificationManager notificationManager = app.getSystemService(NotificationManager.class);
        ListPreference statusbar = fragment.findPreference("PREFERENCE_STATUSBAR_INTEGRATION");

        // Value "1" must post notification 1 and "0" must remove it again, so both directions of
        // the switch are checked in one run.
        statusbar.setValue("1");
        assertNotNull(shadowOf(notificationManager).getNotification(1));
        statusbar.setValue("0");
        assertNull(shadowOf(notificationManager).getNotification(1));

        // With the stub AdView the container holds only an empty view, so this proves that a
        // banner was added, not that an ad loaded.
        ViewGroup banner = fragment.getView().findViewById(R.id.container);
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }

    @Test
    public void capturesAreListedNewestFirstWithTheirDetails() throws IOException {
        File older = capture("20260101120000.jpg", 1_700_000_000_000L);
        File newer = capture("20260102120000.jpg", 1_700_000_100_000L);
        // A non-image file that must be left out of the list, which is why the expected count is 2
        // and not 3.
        new File(app.getFilesDir(), "notes.txt").createNewFile();
        // commit rather than apply, so the font size is stored before the screen is built. Value
        // "18" must map to dimen_font_18sp, as checked below.
        preferences.edit().putString("PREFERENCE_FONTSIZE_OUTPUT", "18").commit();

        RepositoryActivity activity = open(RepositoryActivity.class, R.id.repositoryButton);

        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // newer was stamped 100000 ms later than older, so newest-first ordering puts it at
        // position 0.
        View first = row(activity, 0);
        assertEquals(newer.getName(), ((TextView) first.findViewById(R.id.listItemTitle)).getText().toString());
        assertEquals(older.getName(), ((TextView) row(activity, 1).findViewById(R.id.listItemTitle)).getText().toString());
        assertEquals(Formatter.formatFileSize(activity, newer.length()), ((TextView) first.findViewById(R.id.listItemSize)).getText().toString());
        // Formats with the default locale and time zone, which the row's date text must match
        // exactly.
        assertEquals(new SimpleDateFormat("E MMM dd yyyy a h:mm:ss").format(new Date(newer.lastModified())),
                ((TextView) first.findViewById(R.id.listItemDate)).getText().toString());
        assertEquals("-rw", ((TextView) first.findViewById(R.id.listItemPermissions)).getText().toString());
        assertNotNull(((ImageView) first.findViewById(R.id.imgListItem)).getDrawable());
        // getDimension gives pixels as a float, hence the 0.01 tolerance.
        assertEquals(activity.getResources().getDimension(R.dimen.dimen_font_18sp),
                ((TextView) first.findViewById(R.id.listItemTitle)).getTextSize(), 0.01f);
        assertEquals(app.getFilesDir().toString(), ((TextView) activity.findViewById(R.id.pdfRepositoryTextViewDirectory)).getText().toString());
    }

    @Test
    public void emptyCapturesFolderShowsTheNoItemsRow() {
        // Built directly and with no captures written, so the adapter must return a single
        // placeholder row.
        RepositoryActivity activity = Robolectric.buildActivity(RepositoryActivity.class).setup().get();

        View only = row(activity, 0);
        assertEquals(app.getString(R.string.no_items), ((TextView) only.findViewById(R.id.listItemTitle)).getText().toString());
        // The placeholder has no visible checkbox, so it cannot be selected.
        assertEquals(View.GONE, only.findViewById(R.id.item_chkbox).getVisibility());
    }

    @Test
    public void selectedCapturesAreDeletedAfterConfirmation() throws IOException {
        File older = capture("1.jpg", 1_700_000_000_000L);
        File newer = capture("2.jpg", 1_700_000_100_000L);
        RepositoryActivity activity = Robolectric.buildActivity(RepositoryActivity.class).setup().get();
        View panel = activity.findViewById(R.id.buttonPanelPdfRepositorySelect);

        ((CheckBox) row(activity, 0).findViewById(R.id.item_chkbox)).setChecked(true);
        // Checking any row must reveal the selection panel.
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The button named pdfShareSelectionBtn asks for confirmation first. Nothing is deleted
        // until the positive button is clicked.
        activity.findViewById(R.id.pdfShareSelectionBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Row 0 is the newer file, so only it is removed.
        assertTrue(older.exists());
        assertFalse(newer.exists());
        assertEquals(app.getString(R.string.write_to_file_success), ShadowToast.getTextOfLatestToast());
        // After the delete the list shows the one remaining file and the selection is cleared,
        // which hides the panel again.
        assertEquals(1, ((ListView) activity.findViewById(android.R.id.list)).getAdapter().getCount());
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void cancelClearsTheSelectionAndDeleteNeedsOne() throws IOException {
        capture("1.jpg", 1_700_000_000_000L);
        RepositoryActivity activity = Robolectric.buildActivity(RepositoryActivity.class).setup().get();

        ((CheckBox) row(activity, 0).findViewById(R.id.item_chkbox)).setChecked(true);
        // Cancel must clear the checked row as well as hide the panel, which is why the next press
        // finds no selection.
        activity.findViewById(R.id.pdfShareCancelBtn).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.buttonPanelPdfRepositorySelect).getVisibility());

        activity.findViewById(R.id.pdfShareSelectionBtn).performClick();
        assertEquals(app.getString(R.string.pdf_share_dialog_no_selection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedDeleteIsReported() throws IOException {
        File capture = capture("1.jpg", 1_700_000_000_000L);
        RepositoryActivity activity = Robolectric.buildActivity(RepositoryActivity.class).setup().get();

        ((CheckBox) row(activity, 0).findViewById(R.id.item_chkbox)).setChecked(true);
        // Deleting the file outside the app makes the confirmed delete fail while the row is still
        // selected, which must produce the error toast.
        capture.delete();
        activity.findViewById(R.id.pdfShareSelectionBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(app.getString(R.string.write_to_file_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingACaptureShowsItsPreview() throws IOException {
        capture("1.jpg", 1_700_000_000_000L);
        RepositoryActivity activity = Robolectric.buildActivity(RepositoryActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);

        // Position 0 with id 0 is the only capture.
        list.performItemClick(row(activity, 0), 0, 0);

        AlertDialog preview = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(preview.isShowing());
        // The preview image is read from the dialog's custom view through its shadow.
        assertNotNull(((ImageView) shadowOf(preview).getView().findViewById(R.id.previewImageView)).getDrawable());
    }

    @Test
    public void shareOffersTheShareMessageFromCapturesAndTips() {
        // Both screens must build the same share message, so one loop checks each of them.
        for (Class<? extends Activity> screen : new Class[] {RepositoryActivity.class, TipsActivity.class}) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // 1008 is the menu item id that both screens must handle as share.
            shadowOf(activity).clickMenuItem(1008);

            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            String message = share.getStringExtra(Intent.EXTRA_TEXT);
            // The message must open with the bracketed app name and must contain the store link
            // text followed by the package name.
            assertTrue(message.startsWith("[ " + app.getString(R.string.app_name) + " ]"));
            assertTrue(message.contains(app.getString(R.string.txt_msg_url) + app.getPackageName()));
        }
    }

    @Test
    public void tipsScreenShowsItsTitleAndTipsAndUpClosesIt() {
        TipsActivity activity = open(TipsActivity.class, R.id.tipsButton);

        TextView title = activity.getSupportActionBar().getCustomView().findViewById(R.id.profile_name);
        assertEquals(app.getString(R.string.tips_of_getting_most), title.getText().toString());
        // The tips container must hold exactly five children.
        assertEquals(5, ((LinearLayout) activity.findViewById(R.id.tips_content)).getChildCount());

        // Up must finish the screen, not just navigate.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void programInfoShowsNameAndVersionAndChecksForUpdates() {
        ProgramInfoActivity activity = open(ProgramInfoActivity.class, R.id.programInfoButton);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Views are read by child position (name, version, then the update button), so reordering
        // the layout breaks these checks.
        LinearLayout layout = (LinearLayout) content.getChildAt(0);

        assertEquals(app.getString(R.string.app_name), ((TextView) layout.getChildAt(0)).getText().toString());
        assertEquals(app.getString(R.string.version, "1.0"), ((TextView) layout.getChildAt(1)).getText().toString());

        ((Button) layout.getChildAt(2)).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.detector"), store.getData());
    }
}
