/*
 * Robolectric tests of the home screen once devices are stored. They cover page order and the
 * remembered current device across a simulated restart, and reconnect by rescan after a dropped
 * link. They also cover the device drop-down, deleting from the devices list, and a home fragment
 * whose view is rebuilt. Devices are added through Host.addDevice, and links are read as the MACs
 * of BleManager's connected devices. restart() rebuilds process state in a fixed order before
 * opening home again. The helpers at the end read pager pages, stored rows, linked MACs and view
 * text.
 */
package com.torsavik.cosmetology.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.clj.fastble.BleManager;
import com.clj.fastble.SimulatedDevices;
import com.clj.fastble.data.BleDevice;
import com.torsavik.cosmetology.Host;
import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.TestTz;
import com.torsavik.cosmetology.base.MyApplication;
import com.torsavik.cosmetology.bean.DevicesBean;
import com.torsavik.cosmetology.bluetooth.BluetoothManage;
import com.torsavik.cosmetology.fragment.DevicesFragment;
import com.torsavik.cosmetology.fragment.DigitalTherapyFragment;
import com.torsavik.cosmetology.fragment.MaskFragment;
import com.torsavik.cosmetology.utils.SPUtils;
import com.torsavik.cosmetology.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The home page's device pages, and deleting a device from the device list. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * MAC of the face mask device, added as type 0 in these tests.
     */
    private static final String MASK = "CA:00:00:00:00:01";
    /**
     * MAC of the therapy device, added as type 15 with the name "mini3pro".
     */
    private static final String THERAPY = "CA:00:00:00:00:02";

    private Application app;

    /**
     * Sets the agreement flag to 1 before any screen opens.
     */
    @Before
    public void setUp() throws Exception {
        app = Host.world();
        SharedPreferencesUtil.getInstance(app, "agreed");
        SharedPreferencesUtil.putData("agreed", 1);
    }

    /**
     * Also clears the notice text set through TestTz, so a later test does not see it.
     */
    @After
    public void tearDown() {
        Host.closeAll();
        TestTz.setNot_scr("");
    }

    /**
     * Pages in stored order under the notice text; after a restart the remembered device
     * is current and connected again; a dropped link is found by a rescan and connected again.
     */
    @Test
    public void homeKeepsOrderRemembersReconnectsAndRescans() throws Exception {
        // Set before home opens; tv_roll_text must show it.
        TestTz.setNot_scr("Notice of the day");
        MainActivity main = Host.open(MainActivity.class, null);
        Host.addDevice(main, 0, "ZNMM-F", MASK);
        Host.addDevice(main, 15, "mini3pro", THERAPY);
        assertEquals("Notice of the day", text(main, R.id.tv_roll_text));

        // After the restart the last device added, the therapy device at index 1, is current, and
        // it is the only link.
        main = restart();
        assertEquals(Arrays.asList(MaskFragment.class, DigitalTherapyFragment.class), pages(main));
        assertEquals(1, ((ViewPager) main.findViewById(R.id.devices_viewpager)).getCurrentItem());
        assertEquals(stored(1).getDeviceName(), text(main, R.id.btn_devices));
        assertEquals(Collections.singletonList(THERAPY), linked());

        // Once the link drops, 500 ms of looper time is enough for the rescan to find it and link
        // it again.
        SimulatedDevices.dropLink(THERAPY);
        Host.idle(500);
        assertEquals(Collections.singletonList(THERAPY), linked());
    }

    /**
     * The rescan looks for the current type's device names only: a device that now answers to
     * another type's name stays unlinked; Bluetooth coming back on scans again.
     */
    @Test
    public void rescanLooksForTheTypesNamesAndRunsWhenBluetoothComesOn() throws Exception {
        MainActivity main = Host.open(MainActivity.class, null);
        Host.addDevice(main, 15, "mini3pro", THERAPY);
        // The therapy MAC now advertises a type 0 name, so the type 15 rescan passes it over and
        // nothing is linked.
        SimulatedDevices.putInRange("ZNMM-F", THERAPY);
        SimulatedDevices.dropLink(THERAPY);
        Host.idle(500);
        assertEquals(Collections.emptyList(), linked());

        // Its own name again; the Bluetooth STATE_ON broadcast alone must start the scan that
        // links it.
        SimulatedDevices.putInRange("mini3pro", THERAPY);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        Host.idle(500);
        assertEquals(Collections.singletonList(THERAPY), linked());
    }

    /** The drop-down shows with two devices; it lists them, and a pick switches page, title and link. */
    @Test
    public void dropDownSwitchesDevices() throws Exception {
        MainActivity main = Host.open(MainActivity.class, null);
        Host.addDevice(main, 0, "ZNMM-F", MASK);
        // The drop-down arrow is hidden with one device and shown once a second device is stored.
        assertEquals(View.GONE, main.findViewById(R.id.iv_xiala).getVisibility());
        Host.addDevice(main, 15, "mini3pro", THERAPY);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_xiala).getVisibility());

        main.findViewById(R.id.iv_xiala).performClick();
        // The latest popup the shadow application recorded, which the arrow click opened.
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        ListView list = pop.getContentView().findViewById(R.id.listView1);
        List<String> names = new ArrayList<>();
        // Each row's view is built through getView and its texts are collected, so names follow
        // the adapter's order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.addAll(Host.texts(list.getAdapter().getView(i, null, list)));
        }
        assertEquals(Arrays.asList(stored(0).getDeviceName(), stored(1).getDeviceName()), names);
        // Picking position 0, the mask, moves the pager, the title and the link to the mask, and
        // saves its MAC under KEY_DEVICE_MAC.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Host.idle(500);
        assertFalse(pop.isShowing());
        assertEquals(0, ((ViewPager) main.findViewById(R.id.devices_viewpager)).getCurrentItem());
        assertEquals(stored(0).getDeviceName(), text(main, R.id.btn_devices));
        assertEquals(Collections.singletonList(MASK), linked());
        assertEquals(MASK, SPUtils.get(app, "KEY_DEVICE_MAC", ""));
    }

    /**
     * Edit mode shows the delete buttons; a delete removes the device from the database,
     * drops its link, and home drops its page and makes the other device current.
     */
    @Test
    public void devicesListDeletesADevice() throws Exception {
        MainActivity main = Host.open(MainActivity.class, null);
        Host.addDevice(main, 0, "ZNMM-F", MASK);
        Host.addDevice(main, 15, "mini3pro", THERAPY);
        // The device title area opens the devices list screen.
        main.findViewById(R.id.ll_devices).performClick();
        Activity devices = Host.follow();
        ViewGroup rows = devices.findViewById(R.id.rv_devices);
        assertEquals(2, rows.getChildCount());
        // The delete buttons stay hidden until iv_edit switches the list to edit mode.
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.btn_del).getVisibility());
        devices.findViewById(R.id.iv_edit).performClick();
        Host.idle(100);
        assertEquals(View.VISIBLE, devices.findViewById(R.id.iv_ok).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.btn_del).getVisibility());

        // Deletes row 1, the therapy device, which is current at this point.
        rows.getChildAt(1).findViewById(R.id.btn_del).performClick();
        Host.idle(500);
        assertEquals(1, rows.getChildCount());
        List<DevicesBean> left = MyApplication.getInstance().getDaoInstant().queryBuilder(DevicesBean.class).list();
        assertEquals(1, left.size());
        assertEquals(0, left.get(0).getDeviceType());
        // The mask is now current and linked, it is the only page, and KEY_DEVICE_TYPE holds its
        // type 0.
        assertEquals(Collections.singletonList(MASK), linked());
        assertEquals(Collections.singletonList(MaskFragment.class), pages(main));
        assertEquals(left.get(0).getDeviceName(), text(main, R.id.btn_devices));
        assertEquals(0, SPUtils.get(app, "KEY_DEVICE_TYPE", -1));
    }

    /**
     * A device deleted while a connect tap was still trying it links once back in range, so
     * its MAC is the one remembered; the next start makes the device left current.
     */
    @Test
    public void startAfterADeletedDeviceLinkedShowsTheDeviceLeft() throws Exception {
        MainActivity main = Host.open(MainActivity.class, null);
        Host.addDevice(main, 0, "ZNMM-F", MASK);
        Host.addDevice(main, 15, "mini3pro", THERAPY);
        // With the therapy device out of range, the connect tap starts an attempt that cannot
        // finish yet.
        SimulatedDevices.outOfRange(THERAPY);
        Host.idle(100);
        Host.tap(Host.page(main).getView(), R.id.tv_ble_connect, 0);
        main.findViewById(R.id.ll_devices).performClick();
        Activity devices = Host.follow();
        // Deleted while that attempt is still pending.
        devices.findViewById(R.id.iv_edit).performClick();
        ((ViewGroup) devices.findViewById(R.id.rv_devices)).getChildAt(1).findViewById(R.id.btn_del).performClick();
        // Back in range, the pending attempt links the deleted device and leaves its MAC as the
        // remembered one.
        SimulatedDevices.putInRange("mini3pro", THERAPY);
        Host.idle(1500);
        assertEquals(THERAPY, SPUtils.get(app, "KEY_DEVICE_MAC", ""));

        // Even so, the next start shows only the mask and makes it current.
        main = restart();
        assertEquals(Collections.singletonList(MaskFragment.class), pages(main));
        assertEquals(stored(0).getDeviceName(), text(main, R.id.btn_devices));
    }

    /** The home page's view made again while the page lives on (as back from the back stack) still works. */
    @Test
    public void homeViewMadeAgainKeepsWorking() throws Exception {
        MainActivity main = Host.open(MainActivity.class, null);
        Host.addDevice(main, 0, "ZNMM-F", MASK);
        FragmentManager fm = main.getSupportFragmentManager();
        // Assumes the first fragment is home. Detach and attach with commitNow tear down and
        // rebuild its view while the same fragment instance lives on.
        Fragment home = fm.getFragments().get(0);
        fm.beginTransaction().detach(home).commitNow();
        fm.beginTransaction().attach(home).commitNow();
        // A device added after the rebuild must still reach the pager.
        Host.addDevice(main, 15, "mini3pro", THERAPY);
        assertEquals(Arrays.asList(MaskFragment.class, DigitalTherapyFragment.class), pages(main));
    }

    /** The app starts again: every screen closed, the links gone, the process state fresh. */
    private MainActivity restart() throws Exception {
        // Closes screens before disconnecting. The idle lets the disconnect settle, and the static
        // DevicesFragment fields are reset because they outlive activities within one test run.
        Host.closeAll();
        BluetoothManage.getInstance().disConnect();
        Host.idle(100);
        Host.freshEventBus();
        DevicesFragment.devicesBean = null;
        DevicesFragment.isConnect = false;
        DevicesFragment.isConnecting = false;
        DevicesFragment.isScan = false;
        DevicesFragment.isRun = false;
        // A new home reads the stored devices, and the 500 ms idle gives its reconnect time to
        // finish.
        MainActivity main = Host.open(MainActivity.class, null);
        Host.idle(500);
        return main;
    }

    /**
     * Indexes the DAO list, which follows insertion order in these tests.
     */
    private static DevicesBean stored(int index) {
        return MyApplication.getInstance().getDaoInstant().queryBuilder(DevicesBean.class).list().get(index);
    }

    /**
     * Compares page classes only, through the adapter's getItem.
     */
    private static List<Class<?>> pages(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.devices_viewpager);
        List<Class<?>> out = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            out.add(((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i).getClass());
        }
        return out;
    }

    /**
     * Linked MACs, in the order BleManager reports its connected devices.
     */
    private static List<String> linked() {
        List<String> macs = new ArrayList<>();
        for (BleDevice device : BleManager.getInstance().getAllConnectedDevice()) {
            macs.add(device.getMac());
        }
        return macs;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
