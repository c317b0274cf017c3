/*
 * Robolectric tests that walk the add-device flow from start to finish. The flow runs from home's
 * add buttons through the add-device rows to the search screen, then a simulated scan and a tap to
 * connect. The tests then check what the DAO session stored, which page the home pager shows, and
 * what was uploaded. Screens are opened and followed through Host, which also advances the main
 * looper by given spans. SimulatedDevices puts devices in range, or drops their links, before the
 * code under test looks for them. setUp sets the agreement flag before any screen opens, and
 * tearDown calls Host.closeAll after each test.
 */
package com.torsavik.cosmetology.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.clj.fastble.BleManager;
import com.clj.fastble.SimulatedDevices;
import com.clj.fastble.data.BleDevice;
import com.torsavik.cosmetology.Host;
import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.base.MyApplication;
import com.torsavik.cosmetology.bean.DaoSession;
import com.torsavik.cosmetology.bean.DevicesBean;
import com.torsavik.cosmetology.bean.IndicateBus;
import com.torsavik.cosmetology.bluetooth.BluetoothManage;
import com.torsavik.cosmetology.fragment.BeautyBraFragment;
import com.torsavik.cosmetology.fragment.ChestStickerFragment;
import com.torsavik.cosmetology.fragment.DigitalTherapyFragment;
import com.torsavik.cosmetology.fragment.EyeMaskFragment;
import com.torsavik.cosmetology.fragment.FootMaskFragment;
import com.torsavik.cosmetology.fragment.HipMaskFragment;
import com.torsavik.cosmetology.fragment.KneeMembraneFragment;
import com.torsavik.cosmetology.fragment.MagicBeltFragment;
import com.torsavik.cosmetology.fragment.MaskFragment;
import com.torsavik.cosmetology.fragment.PeritoneumFragment;
import com.torsavik.cosmetology.fragment.PleuraFragment;
import com.torsavik.cosmetology.fragment.PrivateFilmFragment;
import com.torsavik.cosmetology.fragment.ShapingPantsFragment;
import com.torsavik.cosmetology.fragment.ShoulderNeckFragment;
import com.torsavik.cosmetology.fragment.UnderwearFragment;
import com.torsavik.cosmetology.fragment.WaistFilmFragment;
import com.torsavik.cosmetology.permission.PermissionUtils;
import com.torsavik.cosmetology.utils.SharedPreferencesUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import smartbeauty.SmartBeautyServer;

/** The home page's add button, the add-device rows, the search for a type. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {
    /** The add-device rows and the screen each one is for. */
    private static final int[] ROWS = {R.id.ll_mianmo, R.id.ll_xiongmo, R.id.ll_fumo, R.id.ll_xiongtie,
            R.id.ll_yanmo, R.id.ll_simo, R.id.ll_jianjing, R.id.ll_yaomo, R.id.ll_tunmo, R.id.ll_suxingku,
            R.id.ll_meixiongyi, R.id.ll_underwear, R.id.ll_modai, R.id.ll_ximo, R.id.ll_zumo, R.id.ll_shuweiliaofa};
    /**
     * Parallel to ROWS: entry i is the fragment class that the home pager must show for a device
     * added through ROWS[i]. Both arrays must keep the same length and order, because
     * everyRowSearchesForTheTypeOfItsScreen walks them by one index.
     */
    private static final Class<?>[] SCREENS = {MaskFragment.class, PleuraFragment.class, PeritoneumFragment.class,
            ChestStickerFragment.class, EyeMaskFragment.class, PrivateFilmFragment.class, ShoulderNeckFragment.class,
            WaistFilmFragment.class, HipMaskFragment.class, ShapingPantsFragment.class, BeautyBraFragment.class,
            UnderwearFragment.class, MagicBeltFragment.class, KneeMembraneFragment.class, FootMaskFragment.class,
            DigitalTherapyFragment.class};

    /**
     * Application from Host.world; shadowOf(app) reads the intents that clicks start and grants or
     * denies permissions.
     */
    private Application app;
    /**
     * Database session from the application singleton; tests list DevicesBean rows from it to see
     * what a connect stored.
     */
    private DaoSession dao;

    /**
     * Host.world runs first so that MyApplication.getInstance has an application to return;
     * SharedPreferencesUtil gets the application and file name before putData writes the flag as
     * 1.
     */
    @Before
    public void setUp() throws Exception {
        app = Host.world();
        dao = MyApplication.getInstance().getDaoInstant();
        SharedPreferencesUtil.getInstance(app, "agreed");
        SharedPreferencesUtil.putData("agreed", 1);
    }

    /**
     * Closes the screens Host opened so that the next test starts with none of them.
     */
    @After
    public void tearDown() {
        Host.closeAll();
    }

    /** Home's add button, the eye mask row, its search and tap: home shows the eye mask page. */
    @Test
    public void addButtonRowSearchAndTapGiveThatDevicesPage() throws Exception {
        // Put in range before the search opens so that the scan started by btn_search can find it.
        SimulatedDevices.putInRange("ZZYM", "C6:00:00:00:00:01");
        MainActivity main = Host.open(MainActivity.class, null);
        main.findViewById(R.id.iv_add_device).performClick();
        // Host.follow returns the activity started by the last click, here the add-device screen.
        Activity add = Host.follow();
        assertTrue(add instanceof AddDeviceActivity);
        add.findViewById(R.id.ll_yanmo).performClick();
        Activity search = Host.follow();
        // The eye mask row passes type 4 in the extra "type"; a missing extra falls back to -1 and
        // fails the check.
        assertEquals(4, search.getIntent().getIntExtra("type", -1));
        search.findViewById(R.id.btn_search).performClick();
        // Gives the scan 2100 ms of looper time before the device is tapped; the other searches in
        // this class use the same span.
        Host.idle(2100);
        Host.connect(search, "C6:00:00:00:00:01");
        // A connect from the search switches home to the eye mask page and stores exactly one
        // device row.
        assertTrue(Host.page(main) instanceof EyeMaskFragment);
        assertEquals(1, dao.queryBuilder(DevicesBean.class).list().size());
    }

    /** Every row searches under the name it shows for the type whose page is that row's screen. */
    @Test
    public void everyRowSearchesForTheTypeOfItsScreen() throws Exception {
        // Only this home screen is used for the add loop; a second one is opened after the loop to
        // read the stored devices afresh.
        MainActivity main = Host.open(MainActivity.class, null);
        for (int i = 0; i < ROWS.length; i++) {
            // Clicked again on each pass, because each pass follows into a new add-device screen.
            main.findViewById(R.id.btn_add_devices).performClick();
            Activity add = Host.follow();
            View row = add.findViewById(ROWS[i]);
            row.performClick();
            // Reads the intent the row started without following it, so no search screen opens
            // inside the loop.
            Intent search = shadowOf(app).getNextStartedActivity();
            assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
            // The first text inside the row is what the search receives as its "name" extra.
            assertEquals(Host.texts(row).get(0), search.getStringExtra("name"));
            // Stores a device under the type the row's intent carried. The name is "d"+i and the
            // MAC list is "C6:00:00:00:01:"+(10+i)+"@", so i=0 gives "C6:00:00:00:01:10@". After
            // the loop there are 16 rows, one per row tapped, in row order.
            dao.insert(new DevicesBean(null, "d" + i, "d" + i, search.getIntExtra("type", -1),
                    "C6:00:00:00:01:" + (10 + i) + "@", "", "", "", ""));
            // Runs the tasks already queued on the looper, with no time added, before the next
            // pass.
            Host.idle(0);
        }
        // A new home screen built from the 16 stored devices; page i must be SCREENS[i], which
        // shows each row's type maps to that row's screen.
        MainActivity home = Host.open(MainActivity.class, null);
        ViewPager pages = home.findViewById(R.id.devices_viewpager);
        assertEquals(ROWS.length, pages.getAdapter().getCount());
        for (int i = 0; i < ROWS.length; i++) {
            assertEquals(SCREENS[i], ((FragmentStatePagerAdapter) pages.getAdapter()).getItem(i).getClass());
        }
    }

    /**
     * The search lists every device in range, a tap connects, stores the device (type, name,
     * MAC list, device name), tells home, closes, and the upload reaches the server.
     */
    @Test
    public void searchListsConnectsStoresTellsHomeAndUploads() throws Exception {
        // Two devices with different advertised names; the search for type 0 must list both MACs.
        SimulatedDevices.putInRange("ZNMM-F", "C7:00:00:00:00:01");
        SimulatedDevices.putInRange("mini3pro", "C7:00:00:00:00:02");
        MainActivity main = Host.open(MainActivity.class, null);
        // Opens the search for type 0 directly, with no add-device screen in between.
        Activity search = search(main, 0);
        search.findViewById(R.id.btn_search).performClick();
        Host.idle(2100);
        List<String> rows = Host.texts(search.findViewById(R.id.recyclerview));
        // The listed name is the smart_mask string followed by the advertised name.
        String name = search.getString(R.string.smart_mask) + "ZNMM-F";
        // The message prints the listed texts when the check fails.
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList(name, "C7:00:00:00:00:01", "C7:00:00:00:00:02")));
        Host.connect(search, "C7:00:00:00:00:01");
        // For type 0 the search closes after one connect.
        assertTrue(search.isFinishing());
        List<DevicesBean> stored = dao.queryBuilder(DevicesBean.class).list();
        assertEquals(1, stored.size());
        assertEquals(0, stored.get(0).getDeviceType());
        assertEquals(name, stored.get(0).getDeviceName());
        // The MAC list keeps a trailing "@" after each MAC, even when it holds one.
        assertEquals("C7:00:00:00:00:01@", stored.get(0).getDeviceMac());
        // getDName holds the advertised name; getDeviceName holds the prefixed display name.
        assertEquals("ZNMM-F", stored.get(0).getDName());
        assertEquals(name, ((TextView) main.findViewById(R.id.btn_devices)).getText().toString());
        assertTrue(Host.page(main) instanceof MaskFragment);
        // The first upload form found by Host.forms for this MAC carries the type as the string
        // "0".
        assertEquals("0", Host.forms("C7:00:00:00:00:01", 1).get(0).fields.get("type"));
    }

    /**
     * Chest stickers: the stickers tapped in one search join one stored device whose MAC list
     * holds each of them; the search stays open for the next; a stored knee film (type 13) is left
     * as it is; each join is uploaded under the first sticker's MAC.
     */
    @Test
    public void chestStickersJoinOneDeviceAndLeaveOtherTypesAlone() throws Exception {
        // Inserted first so that it is row 0; the chest sticker joins must leave both its type and
        // its MAC list as they are.
        dao.insert(new DevicesBean(null, "knee", "knee", 13, "C8:00:00:00:00:09@", "", "", "", ""));
        // All three stickers advertise the same name, "BRA-C", and differ only by MAC.
        SimulatedDevices.putInRange("BRA-C", "C8:00:00:00:00:01");
        SimulatedDevices.putInRange("BRA-C", "C8:00:00:00:00:02");
        SimulatedDevices.putInRange("BRA-C", "C8:00:00:00:00:03");
        MainActivity main = Host.open(MainActivity.class, null);
        Activity search = search(main, 3);
        search.findViewById(R.id.btn_search).performClick();
        Host.idle(2100);
        Host.connect(search, "C8:00:00:00:00:01");
        // Unlike type 0, the chest sticker search stays open after a connect so that the next
        // sticker can be tapped.
        assertFalse(search.isFinishing());
        Host.connect(search, "C8:00:00:00:00:02");
        Host.connect(search, "C8:00:00:00:00:03");
        List<DevicesBean> stored = dao.queryBuilder(DevicesBean.class).list();
        // The joins add no rows: there is the knee row plus one chest sticker row.
        assertEquals(2, stored.size());
        assertEquals(13, stored.get(0).getDeviceType());
        assertEquals("C8:00:00:00:00:09@", stored.get(0).getDeviceMac());
        assertEquals(3, stored.get(1).getDeviceType());
        // Each tapped MAC is appended in tap order, each followed by "@".
        assertEquals("C8:00:00:00:00:01@C8:00:00:00:00:02@C8:00:00:00:00:03@", stored.get(1).getDeviceMac());
        assertEquals(search.getString(R.string.smart_chest_sticker) + "BRA-C", stored.get(1).getDeviceName());
        assertTrue(Host.page(main) instanceof ChestStickerFragment);
        // The chart icon is hidden while the chest sticker page is current.
        assertEquals(View.GONE, main.findViewById(R.id.iv_chart).getVisibility());
        for (SmartBeautyServer.Form form : Host.forms("C8:00:00:00:00:01", 3)) {
            assertEquals("3", form.fields.get("type"));
        }
    }

    /** Collects "type:state" of each subscription result posted. */
    public static class SubscriptionResults {
        /**
         * "type:state" strings in the order the bus delivered them.
         */
        final List<String> results = new ArrayList<>();

        @Subscribe
        public void onIndicateBus(IndicateBus bus) throws Exception {
            if (bus.getCharacteristicChanged() == null) {
                Field state = IndicateBus.class.getDeclaredField("state");
                state.setAccessible(true);
                results.add(bus.getType() + ":" + state.get(bus));
            }
        }
    }

    /** The eye mask's indicate subscription on start, and notify ones, tell subscribers their result: 0 linked, 1 not. */
    @Test
    public void subscriptionsPostTheirResult() throws Exception {
        SubscriptionResults subscriber = new SubscriptionResults();
        List<String> results = subscriber.results;
        // Registered before the device is added and the session starts, so the first result is
        // caught; it is unregistered at the end so that the default bus drops it.
        EventBus.getDefault().register(subscriber);
        MainActivity main = Host.addDevice(4, "EYE-18", "C0:00:00:00:00:18");
        // Starting the eye mask session subscribes by indicate and posts "4:0" (linked).
        Host.tap(Host.page(main).getView(), R.id.iv_action, 100);
        assertEquals(Arrays.asList("4:0"), results);
        BleDevice eye = BleManager.getInstance().getAllConnectedDevice().get(0);
        // While linked, notify posts 0. After dropLink, both notify and indicate post 1, which
        // gives the four results checked below.
        BluetoothManage.getInstance().notify(eye, "", "", 4);
        Host.idle(10);
        SimulatedDevices.dropLink("C0:00:00:00:00:18");
        BluetoothManage.getInstance().notify(eye, "", "", 4);
        BluetoothManage.getInstance().indicate(eye, "", "", 4);
        Host.idle(10);
        // Only the first four are compared, so later posts cannot fail the test.
        assertEquals(Arrays.asList("4:0", "4:0", "4:1", "4:1"), results.subList(0, 4));
        EventBus.getDefault().unregister(subscriber);
    }

    /**
     * Search checks: GPS off opens the location dialog (its button opens the location settings);
     * missing permissions are asked for and the scan follows their grant; both help links open
     * the help page.
     */
    @Test
    public void searchAsksForGpsAndPermissionsAndOpensHelp() throws Exception {
        // In range so that the scan allowed after the grant has a device to list.
        SimulatedDevices.putInRange("ZNMM-F", "C9:00:00:00:00:01");
        MainActivity main = Host.open(MainActivity.class, null);
        // Cast so that the test can deliver onRequestPermissionsResult itself.
        SearchActivity search = (SearchActivity) search(main, 0);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, the search button shows the location dialog instead of scanning.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        search.findViewById(R.id.btn_search).performClick();
        AlertDialog gps = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(gps.getWindow().getDecorView()).contains(search.getString(R.string.location1)));
        gps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        // The dialog's positive button starts the system location source settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // GPS is back on, but the BLE and location permissions are denied, so the next click must
        // request them.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).denyPermissions(PermissionUtils.BLE_LOCATION_ANDROID12);
        search.findViewById(R.id.btn_search).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(search).getLastRequestedPermission();
        assertNotNull(asked);
        // containsAll allows the request to hold more permissions than these three.
        assertTrue(Arrays.asList(asked.requestedPermissions).containsAll(Arrays.asList(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION)));
        // 2100 ms with the request still open yields no rows, so no scan runs before the grant.
        Host.idle(2100);
        assertEquals(0, ((ViewGroup) search.findViewById(R.id.recyclerview)).getChildCount());
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // requested permission reads as granted.
        search.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        Host.idle(2100);
        assertTrue(Host.texts(search.findViewById(R.id.recyclerview)).contains("C9:00:00:00:00:01"));

        // The help icon and the help text must each open the same help page.
        for (int link : new int[]{R.id.iv_help, R.id.tv_search_help}) {
            search.findViewById(link).performClick();
            Activity help = Host.follow();
            assertTrue(help instanceof HelpActivity);
            // The help WebView loads help-en.html from the assets, and the next line checks that
            // the asset exists.
            assertEquals("file:////android_asset/help-en.html",
                    shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());
            assertNotNull(help.getAssets().open("help-en.html"));
        }
    }

    /**
     * Opens the search through SearchActivity.launch with an empty name and the given type, and
     * returns the screen it started.
     */
    private Activity search(Activity from, int type) throws Exception {
        SearchActivity.launch(from, "", type);
        return Host.follow();
    }

}
