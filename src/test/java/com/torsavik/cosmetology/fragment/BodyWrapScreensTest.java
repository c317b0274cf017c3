/*
 * Runs one set of Robolectric tests over two body-wrap screens, one screen for each row that
 * screens() returns. Each row's constructor arguments set the device type and name, the fragment
 * class, the frame tables, the mode-2 row, the stored-sample checks and the battery icons. setUp
 * links a simulated device under a MAC built from the type and takes that fragment's view, which
 * every test then drives through click and send. The tests check written frames, shown text,
 * stored day rows, the result screen and the posted forms, plus two cases where the link drops or
 * the stored MAC holds two addresses.
 */
package com.torsavik.cosmetology.fragment;

import static com.torsavik.cosmetology.Host.assertWritten;
import static com.torsavik.cosmetology.Host.battery;
import static com.torsavik.cosmetology.Host.form;
import static com.torsavik.cosmetology.Host.in;
import static com.torsavik.cosmetology.Host.last;
import static com.torsavik.cosmetology.Host.rows;
import static com.torsavik.cosmetology.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;

import com.clj.fastble.SimulatedDevices;
import com.torsavik.cosmetology.Host;
import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.activity.MainActivity;
import com.torsavik.cosmetology.activity.SuccessActivity;
import com.torsavik.cosmetology.base.CustomConstants;
import com.torsavik.cosmetology.base.MyApplication;
import com.torsavik.cosmetology.bean.DaoSession;
import com.torsavik.cosmetology.bean.DeviceDataBean;
import com.torsavik.cosmetology.bean.DevicesBean;
import com.torsavik.cosmetology.utils.SharedPreferencesUtil;
import com.torsavik.cosmetology.utils.VoicePlayer;
import com.torsavik.cosmetology.widget.LoadingDialog;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.ToIntFunction;

import smartbeauty.SmartBeautyServer;

/** The MagicBelt (type 12, "ZNYF") and KneeMembrane (type 13, "DFSF") screens; one parameter row a screen. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class BodyWrapScreensTest {
    /**
     * Device type; it also forms the middle of mac, so MagicBelt runs on C0:12:00:00:00:01 and
     * KneeMembrane on C0:13:00:00:00:01.
     */
    private final int type;
    private final String name;
    private final Class<? extends Fragment> fragment;
    /**
     * Mode bytes indexed by mode: index 0 is the mode that start writes, and index 2 is the one
     * that tapping modeTwoRow writes.
     */
    private final byte[] model;
    /**
     * Gear bytes indexed [mode][gear - 1]; [0][15] is gear 16 of mode 0, the ceiling that the gear
     * test reaches.
     */
    private final byte[][] bytes;
    private final int modeTwoRow;
    /**
     * Pairs of {field getter, table}; after a finished session, each getter's value on the stored
     * row must be one of its own table's entries.
     */
    private final Object[][] stored;
    /**
     * Passed to Host.battery with batteryIcons: 1 for MagicBelt, 0 for KneeMembrane.
     */
    private final int batterySide;
    private final int[] batteryIcons;
    /**
     * The field that a second session on the same day rewrites in the day row; sameDayTable holds
     * its allowed added values.
     */
    private final ToIntFunction<DeviceDataBean> sameDay;
    private final int[] sameDayTable;
    private final String mac;
    /**
     * View of this row's fragment, set in setUp and set again in the two-address test after
     * MainActivity is opened a second time.
     */
    private View page;

    /**
     * name, type, device name, fragment, mode and gear tables, the row of mode 2, {field, table} of the stored
     * samples, the battery icon side and its icons for 4.1, 3.8, 3.6, 3.4 and 5.0 V, the field a second session
     * redraws and its table.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        // The getters are kept as functions so that each row can name which stored field a table
        // checks; KneeMembrane reads its pain, Barthel and swelling tables through soft, tight and
        // melanin.
        ToIntFunction<DeviceDataBean> soft = DeviceDataBean::getBefore_soft;
        ToIntFunction<DeviceDataBean> tight = DeviceDataBean::getBefore_tight;
        ToIntFunction<DeviceDataBean> melanin = DeviceDataBean::getBefore_melanin;
        return Arrays.asList(
                new Object[]{"MagicBelt", 12, "ZNYF", MagicBeltFragment.class, CustomConstants.ZNMD_MODEL, CustomConstants.ZNMD_BYTES,
                        R.id.rl_rounie, new Object[][]{{soft, CustomConstants.before_soft10}},
                        1, new int[]{R.mipmap.home_but_y252_def, R.mipmap.home_but_y212_def, R.mipmap.home_but_y232_def,
                        R.mipmap.home_but_y22_def, R.mipmap.home_but_y252_def}, soft, CustomConstants.before_soft10},
                new Object[]{"KneeMembrane", 13, "DFSF", KneeMembraneFragment.class, CustomConstants.JIANJING_MODEL, CustomConstants.JIANJING_BYTES,
                        R.id.rl_maichong, new Object[][]{{soft, CustomConstants.before_pain10},
                        {tight, CustomConstants.before_barthel10}, {melanin, CustomConstants.before_swelling10}},
                        0, new int[]{R.mipmap.icon_dian_4, R.mipmap.icon_dian_3, R.mipmap.icon_dian_2,
                        R.mipmap.icon_dian_1, R.mipmap.icon_dian_4}, tight, CustomConstants.before_barthel10});
    }

    /**
     * The screen argument only names each run through the {0} pattern and is not stored.
     */
    public BodyWrapScreensTest(String screen, int type, String name, Class<? extends Fragment> fragment, byte[] model,
                               byte[][] bytes, int modeTwoRow, Object[][] stored, int batterySide, int[] batteryIcons,
                               ToIntFunction<DeviceDataBean> sameDay, int[] sameDayTable) {
        this.type = type;
        this.name = name;
        this.fragment = fragment;
        this.model = model;
        this.bytes = bytes;
        this.modeTwoRow = modeTwoRow;
        this.stored = stored;
        this.batterySide = batterySide;
        this.batteryIcons = batteryIcons;
        this.sameDay = sameDay;
        this.sameDayTable = sameDayTable;
        mac = "C0:" + type + ":00:00:00:01";
    }

    @Before
    public void setUp() throws Exception {
        // Province and city go into preferences before the device is added, because the device
        // form checked at the end of a session must carry Hubei and Wuhan.
        Application app = Host.world();
        SharedPreferencesUtil.getInstance(app, "province");
        SharedPreferencesUtil.putData("province", "Hubei");
        SharedPreferencesUtil.putData("city", "Wuhan");
        MainActivity main = Host.addDevice(type, name, mac);
        // fragment.cast fails the test at once if the home page shows a fragment other than this
        // row's screen.
        page = fragment.cast(Host.page(main)).getView();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sessionRunsFromStartToResult() throws Exception {
        assertEquals("Connected", text(page, R.id.tv_ble_connect));
        // Start writes on = 1 with mode 0 at gear 1 and starts the music.
        click(R.id.iv_action);
        assertWritten(mac, 1, model[0], bytes[0][0]);
        assertTrue(VoicePlayer.getVoicePlayer(page.getContext()).isPlaying());
        // Tapping the mode-2 row writes mode 2 at gear 1; plus then writes gear 2 and the page
        // shows Gear 2.
        click(modeTwoRow);
        assertWritten(mac, 1, model[2], bytes[2][0]);
        click(R.id.iv_jia);
        assertWritten(mac, 1, model[2], bytes[2][1]);
        assertEquals("Gear 2", text(page, R.id.tv_dangwei));

        // Each time frame gives minutes and seconds left and tenths of a volt: 12:00 at 4.1 V
        // shows 1200 and 99, and 11:30 at 3.7 V shows 1130 and 50.
        send(12, 0, 41);
        assertEquals("1200", text(page, R.id.tv_dingshi));
        assertEquals("99", text(page, R.id.tv_dianlang));
        send(11, 30, 37);
        assertEquals("1130", text(page, R.id.tv_dingshi));
        assertEquals("50", text(page, R.id.tv_dianlang));
        // One second left ends the session, which stores the day row read below.
        send(0, 1, 37);

        DeviceDataBean row = rows().get(0);
        assertEquals(type, row.getType());
        // The row must carry the screen's type, and each listed field must hold a value from its
        // own table.
        for (Object[] sample : stored) {
            assertTrue(in((int[]) sample[1], ((ToIntFunction<DeviceDataBean>) sample[0]).applyAsInt(row)));
        }
        // The result screen must receive a sample for the device now selected on the devices page,
        // and the music must have stopped.
        Activity result = Host.follow();
        assertTrue(result instanceof SuccessActivity);
        assertEquals(DevicesFragment.devicesBean.getDeviceMac(), ((DeviceDataBean) result.getIntent().getParcelableExtra("deviceDataBean")).getMac());
        assertFalse(VoicePlayer.getVoicePlayer(page.getContext()).isPlaying());

        // Both forms posted for this MAC carry the screen's type; the device form also carries the
        // province and city set in setUp.
        SmartBeautyServer.Form device = form(mac, SmartBeautyServer.DEVICE_PATH);
        assertEquals(String.valueOf(type), device.fields.get("type"));
        assertEquals("Hubei", device.fields.get("province"));
        assertEquals("Wuhan", device.fields.get("city"));
        assertEquals(String.valueOf(type), form(mac, SmartBeautyServer.MEMBRANE_PATH).fields.get("type"));
        // Tapping start after the result writes on = 1 at byte 5 again.
        click(R.id.iv_action);
        assertEquals("a finished session starts anew", 1, last(mac)[5]);
        assertTrue("and its music plays again", VoicePlayer.getVoicePlayer(page.getContext()).isPlaying());
    }

    @Test
    public void gearStopsAtOneAndSixteenAndStopWritesOff() {
        // After start, minus at gear 1 writes nothing. Of the 20 plus taps only 15 write, for
        // gears 2 to 16, so with the start frame there are 16 writes in all.
        click(R.id.iv_action);
        click(R.id.iv_jian);
        assertEquals("Gear 1", text(page, R.id.tv_dangwei));
        for (int i = 0; i < 20; i++) {
            click(R.id.iv_jia);
        }
        assertEquals("Gear 16", text(page, R.id.tv_dangwei));
        assertWritten(mac, 1, model[0], bytes[0][15]);
        assertEquals(1 + 15, SimulatedDevices.written(mac).size());
        // Stop writes on = 0 with the last mode and gear, and puts Start back on the button.
        click(R.id.iv_action);
        assertWritten(mac, 0, model[0], bytes[0][15]);
        assertEquals("Start", text(page, R.id.tv_action));
    }

    @Test
    public void batteryVoltageSelectsOneOfFourLevels() {
        // Tenths of a volt, paired by index with batteryIcons: 4.1, 3.8, 3.6 and 3.4 V pick the
        // four levels, and 5.0 V gives the same icon as 4.1 V.
        int[] volts = {41, 38, 36, 34, 50};
        int[][] levels = new int[volts.length][];
        for (int i = 0; i < volts.length; i++) {
            levels[i] = new int[]{volts[i], batteryIcons[i]};
        }
        battery(page, batterySide, levels, v -> send(5, 0, v));
        // After the 5.0 V frame the percent shows 99, the same as at 4.1 V.
        assertEquals("99", text(page, R.id.tv_dianlang));
    }

    @Test
    public void secondSessionOnTheSameDayUpdatesTheDayRow() {
        // Two finished sessions on one day must leave a single row with the first row's id. The
        // check accepts a new value equal to half the first value, rounded down, plus a table
        // entry: a first value of 7 gives 3, so the new value minus 3 must be in sameDayTable.
        send(0, 1, 41);
        DeviceDataBean first = rows().get(0);
        int firstValue = sameDay.applyAsInt(first);
        send(0, 1, 41);
        List<DeviceDataBean> rows = rows();
        assertEquals(1, rows.size());
        assertEquals(first.getId(), rows.get(0).getId());
        assertTrue(in(sameDayTable, sameDay.applyAsInt(rows.get(0)) - firstValue / 2));
    }

    /** The link drops and the home screen goes before the page's one-second disconnect message runs: no crash. */
    @Test
    public void disconnectMessageAfterTheScreenHasGoneDoesNotCrash() {
        // Idling 100 ms lets the drop reach the page, then all screens close, and 1000 ms more
        // lets the one-second message run; the test passes when nothing throws.
        SimulatedDevices.dropLink(mac);
        Host.idle(100);
        Host.closeAll();
        Host.idle(1000);
    }

    /** A stored MAC of two "@"-joined addresses: tapping connect while unlinked leaves one loading dialog showing. */
    @Test
    public void connectingTwoStoredAddressesShowsOneDialog() throws Exception {
        // The device goes out of range so the page is unlinked, then the stored device's MAC gains
        // a second address ending in @ before the home screen is opened again.
        SimulatedDevices.outOfRange(mac);
        Host.idle(100);
        DaoSession dao = MyApplication.getInstance().getDaoInstant();
        DevicesBean stored = dao.loadAll(DevicesBean.class).get(0);
        stored.setDeviceMac(stored.getDeviceMac() + "C0:" + type + ":00:00:00:02@");
        dao.update(stored);
        page = fragment.cast(Host.page(Host.open(MainActivity.class, null))).getView();
        page.findViewById(R.id.tv_ble_connect).performClick();
        // Counts the LoadingDialogs still showing among all dialogs shown so far; exactly one must
        // remain.
        int showing = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            showing += dialog instanceof LoadingDialog && dialog.isShowing() ? 1 : 0;
        }
        assertEquals(1, showing);
    }

    /**
     * Every tap in these tests goes through Host.tap on the current page with the same last
     * argument, 10.
     */
    private void click(int id) {
        Host.tap(page, id, 10);
    }

    /**
     * Sends this row's MAC a time frame with minutes and seconds left and tenths of a volt.
     */
    private void send(int minute, int second, int volts) {
        Host.sendTime(mac, minute, second, volts, 10);
    }
}
