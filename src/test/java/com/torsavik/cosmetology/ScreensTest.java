/*
 * Checks the first screens under Robolectric: the splash's terms dialog and its timed hand-over to
 * the guide or the main screen, the guide's last page, the main screen's tabs and terms prompt,
 * its permission request, and the My page rows. Host.follow starts each activity the app asks for,
 * or returns null when it asked for none. Agreement is read from SharedPreferencesUtil under
 * "agreed", and the guide flag from SPUtils under "isFirst".
 */
package com.torsavik.cosmetology;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.torsavik.cosmetology.activity.DevicesListActivity;
import com.torsavik.cosmetology.activity.HelpActivity;
import com.torsavik.cosmetology.activity.InitialActivity;
import com.torsavik.cosmetology.activity.InitialActivity_copy;
import com.torsavik.cosmetology.activity.MainActivity;
import com.torsavik.cosmetology.activity.WelcomeActivity;
import com.torsavik.cosmetology.permission.PermissionUtils;
import com.torsavik.cosmetology.utils.SPUtils;
import com.torsavik.cosmetology.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The splash screens, the guide, the main screen and the My page. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from a granted, GPS-on world with a fresh event bus and cleared device
        // state.
        Host.world();
    }

    @Test
    public void splashAsksForTermsAndOpensGuideOnFirstRunAndMainAfter() throws Exception {
        Robolectric.buildActivity(InitialActivity.class).setup();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        ((CheckBox) terms.findViewById(R.id.checkBox)).setChecked(true);
        ((CheckBox) terms.findViewById(R.id.checkBox2)).setChecked(true);
        terms.findViewById(R.id.clause_submit).performClick();
        // getData takes no name; it reads the file the app last opened through getInstance, and
        // the Integer default makes it read an int.
        assertEquals(1, SharedPreferencesUtil.getData("agreed", 0));
        Host.idle(1900);
        // Nothing is started at 1900 ms after the tap but something is by 2000, so the splash
        // delay falls between the two.
        assertEquals(null, Host.follow());
        Host.idle(100);
        assertTrue(Host.follow() instanceof WelcomeActivity);

        // Host.world returns the application, so one call resets the world and marks the guide as
        // seen.
        SPUtils.put(Host.world(), "isFirst", false);
        // Clears the recorded dialogs, so the null check below concerns only this second splash.
        ShadowDialog.reset();
        Activity splash = Robolectric.buildActivity(InitialActivity.class).setup().get();
        assertEquals(null, ShadowDialog.getLatestDialog());
        Host.idle(2000);
        assertTrue(Host.follow() instanceof MainActivity);
        // The splash finishes itself once it hands over to the main screen.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void secondSplashOpensMainOnceGuideWasSeen() throws Exception {
        SPUtils.put(Host.world(), "isFirst", false);
        // Nothing is agreed in this test, yet the copy splash must show no dialog and go straight
        // to main.
        Robolectric.buildActivity(InitialActivity_copy.class).setup();
        assertEquals(null, ShadowDialog.getLatestDialog());
        Host.idle(2000);
        assertTrue(Host.follow() instanceof MainActivity);
    }

    @Test
    public void guideLastPageOpensMainAndIsNotShownAgain() throws Exception {
        WelcomeActivity guide = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.guide_ViewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // Jumps without animation to index 2, the last of the three pages.
        pager.setCurrentItem(2, false);
        Host.idle(100);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // A full down, move, up gesture is sent to the last page's view; the next check makes
            // sure it starts main only once.
            pager.getChildAt(pager.getChildCount() - 1).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        }
        assertTrue(Host.follow() instanceof MainActivity);
        assertEquals("one tap, one main screen", null, Host.follow());
        // The default true comes back only if the guide never wrote the flag.
        assertFalse((Boolean) SPUtils.get(guide, "isFirst", true));

        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // With isFirst now false, a new guide forwards straight to main.
        assertTrue(Host.follow() instanceof MainActivity);
        // A null key event is enough for the back branch, which must show the exit toast.
        again.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(again.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mainSwitchesPagesAndAsksForTermsUntilAgreed() throws Exception {
        // With no agreement stored, the main screen asks for the terms itself.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle(100);
        ViewPager pager = main.findViewById(R.id.viewpager);
        main.findViewById(R.id.navigation_dashboard).performClick();
        // The dashboard tab maps to pager item 1 and the home tab to item 0.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.navigation_dashboard).isSelected());
        main.findViewById(R.id.navigation_home).performClick();
        assertEquals(0, pager.getCurrentItem());

        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        ((CheckBox) terms.findViewById(R.id.checkBox)).setChecked(true);
        terms.findViewById(R.id.clause_submit).performClick();
        // The dialog needs both boxes; one box leaves it open and stores nothing.
        assertTrue("one box is not enough", terms.isShowing());
        ((CheckBox) terms.findViewById(R.id.checkBox2)).setChecked(true);
        terms.findViewById(R.id.clause_submit).performClick();
        assertFalse(terms.isShowing());
        assertEquals(1, SharedPreferencesUtil.getData("agreed", 0));

        ShadowDialog.reset();
        // The stored agreement of 1 keeps a new main screen from asking again.
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.idle(100);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void screensAskForTheBluetoothAndLocationPermissionsTheyLack() throws Exception {
        shadowOf(Host.world()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.checkMorePermissions();
        // assertArrayEquals needs the requested permissions in the same order as
        // BLE_LOCATION_ANDROID12.
        assertArrayEquals(PermissionUtils.BLE_LOCATION_ANDROID12, shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void myPageShowsVersionAndOpensDevicesAndHelpPages() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle(100);
        assertEquals("1.0", ((TextView) main.findViewById(R.id.tv_version)).getText().toString());
        main.findViewById(R.id.ll_devices).performClick();
        assertTrue(Host.follow() instanceof DevicesListActivity);
        // Each row opens HelpActivity with a WebView page from the app's assets.
        int[] rows = {R.id.ll_jiaocheng, R.id.ll_privacy_policy, R.id.ll_user_agreement};
        for (int row : rows) {
            main.findViewById(row).performClick();
            Activity help = Host.follow();
            assertTrue(help instanceof HelpActivity);
            String url = shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl();
            String asset = url.substring(url.indexOf("android_asset/") + "android_asset/".length());
            // AssetManager.open throws when the asset is missing, so reaching this check means the
            // page exists.
            assertNotNull(help.getAssets().open(asset));
            // The back icon finishes the help screen, and the loop then taps the next row on the
            // same main screen.
            help.findViewById(R.id.iv_back).performClick();
            assertTrue(help.isFinishing());
        }
    }
}
