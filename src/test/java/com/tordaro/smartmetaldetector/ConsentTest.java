/*
 * Checks that ad banners and the options item 1119 appear on the tips and captures screens only
 * after the main screen has gathered consent. Each screen is fully started, and the main looper
 * drained, before its views are checked. The screens are built again after consent and checked a
 * second time.
 */
package com.tordaro.smartmetaldetector;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.tordaro.smartmetaldetector.activity.RepositoryActivity;
import com.tordaro.smartmetaldetector.activity.TipsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest extends AppTest {

    private <T extends Activity> T show(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        // Drains work posted during start, so views added afterwards are in place when checked.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static boolean hasBanner(Activity activity, int container) {
        ViewGroup view = activity.findViewById(container);
        // A banner counts only when the container holds exactly one child and that child is an
        // AdView.
        return view.getChildCount() == 1 && view.getChildAt(0) instanceof AdView;
    }

    @Test
    public void bannersAndPrivacyOptionsWaitForConsent() {
        TipsActivity tips = show(TipsActivity.class);
        RepositoryActivity captures = show(RepositoryActivity.class);
        assertFalse(hasBanner(tips, R.id.bottom_banner_container6));
        assertFalse(hasBanner(captures, R.id.adContainerView));
        assertNull(shadowOf(tips).getOptionsMenu().findItem(1119));
        assertNull(shadowOf(captures).getOptionsMenu().findItem(1119));

        // The main screen requests consent at start, and the user agrees.
        MainActivity main = show(MainActivity.class);
        assertTrue(hasBanner(main, R.id.ad_view_container));

        tips = show(TipsActivity.class);
        captures = show(RepositoryActivity.class);
        assertTrue(hasBanner(tips, R.id.bottom_banner_container6));
        assertTrue(hasBanner(captures, R.id.adContainerView));
        assertNotNull(shadowOf(tips).getOptionsMenu().findItem(1119));

        shadowOf(captures).clickMenuItem(1119);
        // Choosing the item on the captures screen must leave a dialog showing.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
