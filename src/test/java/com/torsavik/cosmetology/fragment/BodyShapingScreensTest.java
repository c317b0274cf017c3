/*
 * Runs the hip mask, shaping pants, beauty bra and underwear screens end to end, one parameter row
 * each, through the Host helpers and the simulated BLE link. setUp saves location preferences,
 * adds the device, casts the home page to the expected fragment class and lets the looper run for
 * a second. Taps and time frames then drive a session. The checks read the bytes last written, the
 * texts shown, the single stored row and the forms posted to SmartBeautyServer. The second test
 * also swaps another device's shared gear table for zeros to show that the screen writes only its
 * own codes.
 */
package com.torsavik.cosmetology.fragment;

import static com.torsavik.cosmetology.Host.assertWritten;
import static com.torsavik.cosmetology.Host.battery;
import static com.torsavik.cosmetology.Host.form;
import static com.torsavik.cosmetology.Host.in;
import static com.torsavik.cosmetology.Host.last;
import static com.torsavik.cosmetology.Host.onlyRow;
import static com.torsavik.cosmetology.Host.text;
import static com.torsavik.cosmetology.base.CustomConstants.before_soft10;
import static com.torsavik.cosmetology.base.CustomConstants.before_soft10_after;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import com.clj.fastble.SimulatedDevices;
import com.torsavik.cosmetology.Host;
import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.activity.MainActivity;
import com.torsavik.cosmetology.activity.SuccessActivity;
import com.torsavik.cosmetology.base.CustomConstants;
import com.torsavik.cosmetology.bean.DeviceDataBean;
import com.torsavik.cosmetology.utils.SharedPreferencesUtil;
import com.torsavik.cosmetology.utils.VoicePlayer;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.function.ToIntFunction;

import smartbeauty.SmartBeautyServer;

/**
 * The HipMask (type 8), ShapingPants (9), BeautyBra (10) and Underwear (11) screens of a named
 * device, from adding it to the result; one parameter row a screen.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class BodyShapingScreensTest {
    private final int type;
    private final String name;
    private final Class<? extends Fragment> fragment;
    private final byte[] model;
    private final byte[][] bytes;
    private final int[][] modeRows;
    /**
     * Each entry pairs a getter or derived figure with the int[] table its value must fall in
     * after one session.
     */
    private final Object[][] stored;
    /**
     * Passed to Host.battery together with the icons; the HipMask row uses 0 and the other three
     * use 1.
     */
    private final int batterySide;
    private final int[] batteryIcons;
    private final ToIntFunction<DeviceDataBean> sameDay;
    private final byte[][] otherBytes;
    private final String mac;
    private MainActivity main;
    private View page;

    /**
     * name, type, device name, fragment, mode and gear tables, two {row, mode} taps, {field, table} of the stored
     * samples, the battery icon side and its icons for 3.4, 3.7, 3.9 and 4.5 V, the after_soft figure a second
     * session redraws, and another device's gear table the screen must not read.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        ToIntFunction<DeviceDataBean> soft = DeviceDataBean::getBefore_soft;
        ToIntFunction<DeviceDataBean> afterSoft = DeviceDataBean::getAfter_soft;
        // A derived figure: after_soft less half of before_soft, rounded down; a before of 7 and
        // an after of 9 give 9 - 3 = 6.
        ToIntFunction<DeviceDataBean> softGain = r -> r.getAfter_soft() - r.getBefore_soft() / 2;
        ToIntFunction<DeviceDataBean> tightGain = r -> r.getAfter_tight() - r.getBefore_tight() / 2;
        ToIntFunction<DeviceDataBean> melanin = DeviceDataBean::getBefore_melanin;
        // Rows shared by the three ZNYF-named screens: rl_rounie maps to mode 2 and rl_shutong to
        // mode 1.
        int[][] znyfRows = {{R.id.rl_rounie, 2}, {R.id.rl_shutong, 1}};
        int[] topIcons = {R.mipmap.home_but_y22_def, R.mipmap.home_but_y232_def, R.mipmap.home_but_y212_def, R.mipmap.home_but_y252_def};
        return Arrays.asList(
                new Object[]{"HipMask", 8, "DFSF", HipMaskFragment.class, CustomConstants.TUNMO_MODEL, CustomConstants.TUNMO_BYTES,
                        new int[][]{{R.id.rl_maichong, 2}, {R.id.rl_anmo, 3}},
                        new Object[][]{{soft, before_soft10}, {afterSoft, before_soft10_after},
                                {melanin, CustomConstants.before_muscle_comfort10}},
                        0, new int[]{R.mipmap.icon_dian_1, R.mipmap.icon_dian_2, R.mipmap.icon_dian_3, R.mipmap.icon_dian_4},
                        afterSoft, CustomConstants.ZNYF_BYTES},
                new Object[]{"ShapingPants", 9, "ZNYF", ShapingPantsFragment.class, CustomConstants.ZNYF_MODEL, CustomConstants.ZNYF_BYTES,
                        znyfRows, new Object[][]{{soft, before_soft10}, {softGain, before_soft10_after}},
                        1, topIcons, afterSoft, CustomConstants.ZNNK_BYTES},
                new Object[]{"BeautyBra", 10, "ZNYF", BeautyBraFragment.class, CustomConstants.ZNYF_MODEL, CustomConstants.ZNYF_BYTES,
                        znyfRows, new Object[][]{{soft, before_soft10}, {softGain, before_soft10_after}},
                        1, topIcons, softGain, CustomConstants.ZNNK_BYTES},
                // a first session's after figures come from the 1-10 tables (their first four entries)
                new Object[]{"Underwear", 11, "ZNYF", UnderwearFragment.class, CustomConstants.ZNNK_MODEL, CustomConstants.ZNNK_BYTES,
                        znyfRows, new Object[][]{{soft, before_soft10}, {softGain, Arrays.copyOf(before_soft10_after, 4)},
                                {tightGain, Arrays.copyOf(CustomConstants.before_tight10_after, 4)}},
                        1, topIcons, afterSoft, CustomConstants.ZNYF_BYTES});
    }

    /**
     * screen only labels the run and is not stored.
     */
    public BodyShapingScreensTest(String screen, int type, String name, Class<? extends Fragment> fragment, byte[] model,
                                  byte[][] bytes, int[][] modeRows, Object[][] stored, int batterySide, int[] batteryIcons,
                                  ToIntFunction<DeviceDataBean> sameDay, byte[][] otherBytes) {
        this.type = type;
        this.name = name;
        this.fragment = fragment;
        this.model = model;
        this.bytes = bytes;
        this.modeRows = modeRows;
        this.stored = stored;
        this.batterySide = batterySide;
        this.batteryIcons = batteryIcons;
        this.sameDay = sameDay;
        this.otherBytes = otherBytes;
        // Derived from the type, so type 8 gives C0:00:00:00:08:01 and each row talks to its own
        // simulated device.
        mac = String.format("C0:00:00:00:%02d:01", type);
    }

    @Before
    public void setUp() throws Exception {
        // Binds the preference helper to the application from Host.world before the puts below.
        SharedPreferencesUtil.getInstance(Host.world(), "province");
        SharedPreferencesUtil.putData("province", "Zhejiang");
        SharedPreferencesUtil.putData("city", "Hangzhou");
        SharedPreferencesUtil.putData("latitude", "30.28");
        main = Host.addDevice(type, name, mac);
        // cast throws ClassCastException if the home page holds another fragment, so a wrong
        // screen fails here.
        page = fragment.cast(Host.page(main)).getView();
        Host.idle(1000);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sessionRunsFromStartToResult() throws Exception {
        assertEquals(main.getString(R.string.connect), text(page, R.id.tv_ble_connect));
        click(R.id.iv_action);
        // Starting writes mode 0 at gear 0, and iv_jia then rewrites mode 0 at gear 1.
        assertWritten(mac, 1, model[0], bytes[0][0]);
        assertTrue(VoicePlayer.getVoicePlayer(main).isPlaying());
        click(R.id.iv_jia);
        assertWritten(mac, 1, model[0], bytes[0][1]);
        // Each mode row writes its mode at gear 0, so a mode change resets the gear.
        for (int[] row : modeRows) {
            click(row[0]);
            assertWritten(mac, 1, model[row[1]], bytes[row[1]][0]);
        }
        // 15:00 shows as "1500" and 3.7 V as "50".
        send(15, 0, 37);
        assertEquals("1500", text(page, R.id.tv_dingshi));
        assertEquals("50", text(page, R.id.tv_dianlang));
        send(11, 30, 37);
        // 0:01 ends the session, stops the music and leaves exactly one row.
        send(0, 1, 37);
        assertFalse(VoicePlayer.getVoicePlayer(main).isPlaying());
        DeviceDataBean row = onlyRow();
        assertEquals(type, row.getType());
        for (Object[] sample : stored) {
            assertTrue(in((int[]) sample[1], ((ToIntFunction<DeviceDataBean>) sample[0]).applyAsInt(row)));
        }
        assertTrue(Host.follow() instanceof SuccessActivity);
        // The device form includes the city and latitude saved in setUp.
        Map<String, String> device = form(mac, SmartBeautyServer.DEVICE_PATH).fields;
        assertEquals(String.valueOf(type), device.get("type"));
        assertEquals("Hangzhou", device.get("city"));
        assertEquals("30.28", device.get("latitude"));
        assertEquals(String.valueOf(type), form(mac, SmartBeautyServer.MEMBRANE_PATH).fields.get("type"));
        // A tap after the result page starts the session again rather than stopping it.
        click(R.id.iv_action);
        assertEquals("a finished session starts anew", 1, last(mac)[5]);
        assertTrue("and its music plays again", VoicePlayer.getVoicePlayer(main).isPlaying());
    }

    @Test
    public void gearLimitsBatteryLevelsSameDayUpdateAndDrop() throws Exception {
        click(R.id.iv_action);
        // Frames written so far, so the gear count below leaves out the start and any earlier
        // writes.
        int count = SimulatedDevices.written(mac).size();
        click(R.id.iv_jian);
        // otherBytes is the array held in CustomConstants, so zeroing its first row makes any read
        // of the wrong table produce codes unlike bytes[0]. The finally block puts the row back so
        // later tests see the original table.
        byte[] otherTable = otherBytes[0];
        otherBytes[0] = new byte[16]; // another device's gear codes, made to differ from this one's
        try {
            for (int i = 0; i < 16; i++) {
                click(R.id.iv_jia);
            }
        } finally {
            otherBytes[0] = otherTable;
        }
        // The step down at gear 0 wrote nothing, and 16 steps up wrote 15 frames, for gears 1 to
        // 15.
        assertEquals(count + 15, SimulatedDevices.written(mac).size());
        assertEquals(bytes[0][15], last(mac)[8]);
        // The label shows gear index 15 as 16.
        assertEquals(main.getString(R.string.dangwei, 16), text(page, R.id.tv_dangwei));
        click(R.id.iv_action);
        assertEquals(0, last(mac)[5]);
        // Tenths of a volt, 3.4 to 4.5 V, paired in order with the row's four icons.
        int[] volts = {34, 37, 39, 45};
        int[][] levels = new int[volts.length][];
        for (int i = 0; i < volts.length; i++) {
            levels[i] = new int[]{volts[i], batteryIcons[i]};
        }
        battery(page, batterySide, levels, v -> send(10, 0, v));
        // Two finishes on the same day keep the same row id, and the redrawn figure still falls in
        // before_soft10_after.
        send(0, 1, 37);
        Long id = onlyRow().getId();
        send(0, 1, 37);
        assertEquals(id, onlyRow().getId());
        assertTrue(in(before_soft10_after, sameDay.applyAsInt(onlyRow())));
        // After 1100 ms of looper time out of range, the status must read as disconnected.
        SimulatedDevices.outOfRange(mac);
        Host.idle(1100);
        assertEquals(main.getString(R.string.dis_connected), text(page, R.id.tv_ble_connect));
    }

    @Test
    public void linkDropsAndTheHomeScreenClosesBeforeTheScreenShowsIt() {
        click(R.id.iv_action);
        SimulatedDevices.outOfRange(mac);
        Host.idle(100);
        Host.closeAll();
        Host.idle(1100);
        assertFalse("the delayed drop ran to its end", ((CheckBox) page.findViewById(R.id.cb_music)).isChecked());
    }

    private void click(int id) {
        Host.tap(page, id, 50);
    }

    /**
     * Unlike the film test's helper, this one does not check the result of Host.sendTime.
     */
    private void send(int minute, int second, int volt) {
        Host.sendTime(mac, minute, second, volt, 50);
    }
}
