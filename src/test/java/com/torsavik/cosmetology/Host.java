package com.torsavik.cosmetology;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.clj.fastble.SimulatedDevices;
import com.torsavik.cosmetology.activity.MainActivity;
import com.torsavik.cosmetology.activity.SearchActivity;
import com.torsavik.cosmetology.base.MyApplication;
import com.torsavik.cosmetology.bean.DeviceDataBean;
import com.torsavik.cosmetology.bean.DeviceDataBeanDao;
import com.torsavik.cosmetology.fragment.DevicesFragment;
import com.torsavik.cosmetology.utils.SharedPreferencesUtil;
import com.torsavik.cosmetology.utils.APPUtils;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import smartbeauty.SmartBeautyServer;

/**
 * The host's part for the start program and the tests: the world the app runs in (permissions,
 * GPS, devices in range, the upload service), starting each activity the app asks for, and what
 * a person sees on a screen.
 */
public class Host {
    public static SmartBeautyServer server;
    private static final List<ActivityController<?>> opened = new ArrayList<>();
    private static int since;

    /** Grants the app's permissions, turns GPS on, starts the upload stand-in and points the app at it. */
    public static Application world() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SimulatedDevices.reset();
        opened.clear();
        freshEventBus();
        for (int raw : new int[]{R.raw.music1, R.raw.music2, R.raw.music3}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + raw),
                    new ShadowMediaPlayer.MediaInfo(600000, 0));
        }
        DevicesFragment.devicesBean = null;
        DevicesFragment.isConnect = false;
        DevicesFragment.isConnecting = false;
        DevicesFragment.isScan = false;
        DevicesFragment.isRun = false;
        if (server == null) {
            server = new SmartBeautyServer();
            server.start();
        }
        APPUtils.devUrlStr = server.deviceUrl();
        APPUtils.membraneUrlStr = server.membraneUrl();
        since = server.forms().size();
        return app;
    }

    /**
     * The way a person adds a device: the home screen (terms already agreed), the search for the
     * type, the device's row tapped. Returns the home screen, with that device's page current.
     */
    public static MainActivity addDevice(int type, String name, String mac) throws Exception {
        SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication(), "agreed");
        SharedPreferencesUtil.putData("agreed", 1);
        MainActivity main = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        addDevice(main, type, name, mac);
        return main;
    }

    /** Adds a device from this home screen the way a person does: the search for the type, the device's row tapped. */
    public static void addDevice(MainActivity main, int type, String name, String mac) throws Exception {
        SimulatedDevices.putInRange(name, mac);
        SearchActivity.launch(main, name, type);
        Activity search = follow();
        search.findViewById(R.id.btn_search).performClick();
        idle(2100);
        connect(search, mac);
    }

    /** Taps the connect button of the search row showing this MAC, then lets the link settle. */
    public static void connect(Activity search, String mac) {
        RecyclerView list = search.findViewById(R.id.recyclerview);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(mac)) {
                list.getChildAt(i).findViewById(R.id.btn_connect).performClick();
                break;
            }
        }
        idle(1500);
    }

    /** The device page that the home screen shows now. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T page(MainActivity main) {
        Fragment home = ((FragmentActivity) main).getSupportFragmentManager().getFragments().get(0);
        ViewPager pages = home.getView().findViewById(R.id.devices_viewpager);
        return (T) ((FragmentStatePagerAdapter) pages.getAdapter()).getItem(pages.getCurrentItem());
    }

    /** Screens of earlier tests stay subscribed, and their sticky link events stay posted: a fresh bus. */
    public static void freshEventBus() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Ends every activity started through the host, as when the app's process goes. */
    public static void closeAll() {
        for (ActivityController<?> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        opened.clear();
    }

    /** Runs the main looper, then destroys the activities that finished, as Android would. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        for (ActivityController<?> controller : new ArrayList<>(opened)) {
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    /** Starts an activity, keeping it so it can be ended as Android would. */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        opened.add(controller);
        idle(100);
        return controller.get();
    }

    /** Starts the next activity the app asked for, or returns null when it asked for none. */
    @SuppressWarnings("unchecked")
    public static Activity follow() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        return open((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** The forms the upload service got for this MAC since world(), waiting (real time) until there are at least n. */
    public static List<SmartBeautyServer.Form> forms(String mac, int n) throws InterruptedException {
        List<SmartBeautyServer.Form> found = new ArrayList<>();
        for (int i = 0; i < 400 && found.size() < n; i++) {
            Thread.sleep(25);
            idle(10);
            found.clear();
            List<SmartBeautyServer.Form> all = server.forms();
            for (SmartBeautyServer.Form form : all.subList(since, all.size())) {
                if (mac.equals(form.fields.get("mac"))) {
                    found.add(form);
                }
            }
        }
        assertTrue(found.toString(), found.size() >= n);
        return found;
    }

    /** The first form the upload service got for this MAC at path since world(), waiting for it as forms does. */
    public static SmartBeautyServer.Form form(String mac, String path) throws InterruptedException {
        for (int n = 1; ; n++) {
            List<SmartBeautyServer.Form> found = forms(mac, n);
            for (SmartBeautyServer.Form form : found) {
                if (form.path.equals(path)) {
                    return form;
                }
            }
            n = found.size();
        }
    }

    /** The text of the TextView id on a page. */
    public static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Taps the view id on a page, then runs the main looper for millis. */
    public static void tap(View page, int id, long millis) {
        page.findViewById(id).performClick();
        idle(millis);
    }

    /** The last frame the app wrote to this MAC, or null when it wrote none. */
    public static byte[] last(String mac) {
        List<byte[]> written = SimulatedDevices.written(mac);
        return written.isEmpty() ? null : written.get(written.size() - 1);
    }

    /** Checks the last frame written to this MAC where the named devices read it: run at 5, gear at 8, mode at 9. */
    public static void assertWritten(String mac, int run, byte mode, byte gear) {
        byte[] last = last(mac);
        assertArrayEquals(new byte[]{(byte) run, gear, mode}, new byte[]{last[5], last[8], last[9]});
    }

    /**
     * Sends this MAC's named-device frame (20 bytes: minutes and seconds left at 8 and 9, the voltage in
     * tenths of a volt at 15), then runs the main looper for millis. Returns how many links got it.
     */
    public static int sendTime(String mac, int minute, int second, int volts, long millis) {
        byte[] frame = new byte[20];
        frame[8] = (byte) minute;
        frame[9] = (byte) second;
        frame[15] = (byte) volts;
        int got = SimulatedDevices.send(mac, frame);
        idle(millis);
        return got;
    }

    /**
     * Sends this MAC's named-mask frame (20 bytes: the voltage in tenths of a volt at 4, minutes and seconds left
     * at 5 and 6), then runs the main looper for millis. Returns how many links got it.
     */
    public static int sendMaskTime(String mac, int volts, int minute, int second, long millis) {
        byte[] frame = new byte[20];
        frame[4] = (byte) volts;
        frame[5] = (byte) minute;
        frame[6] = (byte) second;
        int got = SimulatedDevices.send(mac, frame);
        idle(millis);
        return got;
    }

    /** For each {value, icon}: send(value), then the page's battery (tv_dianlang) shows icon on side (0 left, 1 top). */
    public static void battery(View page, int side, int[][] levels, IntConsumer send) {
        for (int[] level : levels) {
            send.accept(level[0]);
            TextView battery = page.findViewById(R.id.tv_dianlang);
            assertEquals(level[1], shadowOf(battery.getCompoundDrawables()[side]).getCreatedFromResId());
        }
    }

    /** Whether table holds value. */
    public static boolean in(int[] table, int value) {
        for (int v : table) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    /** The stored session rows of every device. */
    public static List<DeviceDataBean> rows() {
        return MyApplication.getInstance().getDaoInstant().loadAll(DeviceDataBean.class);
    }

    /** The stored session rows of this MAC and type. */
    public static List<DeviceDataBean> rows(String mac, int type) {
        return MyApplication.getInstance().getDaoInstant().queryBuilder(DeviceDataBean.class)
                .where(DeviceDataBeanDao.Properties.Mac.like(mac + "%"), DeviceDataBeanDao.Properties.Type.eq(type)).list();
    }

    /** The one stored session row, checking there is just one. */
    public static DeviceDataBean onlyRow() {
        List<DeviceDataBean> rows = rows();
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    /** The texts a person can read on the screen, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Prints the screen's class and texts and saves its picture as target/screens/NAME.png. */
    public static void show(Activity activity, String name) throws Exception {
        show(activity.getClass().getName(), activity.getWindow().getDecorView(), name);
    }

    public static void show(Dialog dialog, String name) throws Exception {
        show("dialog", dialog.getWindow().getDecorView(), name);
    }

    private static void show(String title, View root, String name) throws Exception {
        System.out.println("== " + title + ": " + texts(root));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
