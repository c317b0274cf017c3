/*
 * Drives the three body film screens end to end through the Host helpers and the simulated BLE
 * link, once per parameter row. Each test adds a device under a fresh MAC and opens its home page.
 * It then taps views and feeds time frames of minute, second and voltage. The checks read back the
 * bytes last written to the device, the texts shown, the forms posted to SmartBeautyServer and the
 * result rows stored. In a written frame, byte 5 is the run flag, byte 8 is the gear code from
 * bytes[mode][gear] and byte 9 is the mode code from model[mode].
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

import android.view.View;

import com.clj.fastble.SimulatedDevices;
import com.torsavik.cosmetology.Host;
import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.activity.MainActivity;
import com.torsavik.cosmetology.activity.SuccessActivity;
import com.torsavik.cosmetology.base.CustomConstants;
import com.torsavik.cosmetology.bean.DeviceDataBean;
import com.torsavik.cosmetology.utils.DateUtil;
import com.torsavik.cosmetology.utils.SharedPreferencesUtil;
import com.torsavik.cosmetology.utils.VoicePlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.Arrays;
import java.util.Collection;
import java.util.function.ToIntFunction;

import smartbeauty.SmartBeautyServer;

/**
 * Job: the body film screens (private film type 5, shoulder and neck type 6, waist film type 7) with a
 * named device, as the home page shows it; one parameter row a screen.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class BodyFilmScreensTest {
    /**
     * Shared across every row and test in the run, so each setUp gets its own MAC: the first is
     * macTop followed by :00:00:00:00:01, and the next ends in 02.
     */
    private static int next;
    private final int type;
    private final String macTop;
    private final byte[] model;
    private final byte[][] bytes;
    private final int startMode;
    private final int[] softTable;
    private final int[] melaninTable;
    private final ToIntFunction<DeviceDataBean> sameDay;
    private final int[] sameDayTable;
    private final int idleTap;
    /**
     * Pairs of {view id, mode index}; a tap on the view must write that mode at gear 0.
     */
    private final int[][] modeRows;
    private final boolean mixed;
    private String mac;
    private MainActivity main;
    private View screen;

    /**
     * name, type, MAC top byte, mode and gear tables, the mode a fresh start writes, the before_soft and
     * before_melanin tables, the field a second session redraws and its table, a tap made while stopped,
     * {row, mode} of the mode rows, whether the anmo row runs a mixed timeline.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        // The four-row screens map their rows in order to modes 0 to 3.
        int[][] fourRows = {{R.id.rl_rufang, 0}, {R.id.rl_shutong, 1}, {R.id.rl_maichong, 2}, {R.id.rl_anmo, 3}};
        return Arrays.asList(
                new Object[]{"ShoulderNeck", 6, "E6", CustomConstants.JIANJING_MODEL, CustomConstants.JIANJING_BYTES, 0,
                        CustomConstants.before_pain10, CustomConstants.before_swelling10,
                        (ToIntFunction<DeviceDataBean>) DeviceDataBean::getBefore_tight, CustomConstants.before_barthel10,
                        R.id.rl_shutong, fourRows, false},
                new Object[]{"WaistFilm", 7, "E7", CustomConstants.YAOMO_MODEL, CustomConstants.YAOMO_BYTES, 0,
                        CustomConstants.before_pain10, CustomConstants.before_swelling10,
                        (ToIntFunction<DeviceDataBean>) DeviceDataBean::getBefore_tight, CustomConstants.before_barthel10,
                        R.id.rl_shutong, fourRows, false},
                new Object[]{"PrivateFilm", 5, "E5", CustomConstants.SIMO_MODEL, CustomConstants.SIMO_BYTES, 1,
                        CustomConstants.before_soft10, CustomConstants.before_melanin10,
                        (ToIntFunction<DeviceDataBean>) DeviceDataBean::getBefore_soft, CustomConstants.before_soft10,
                        R.id.iv_jia, new int[][]{{R.id.rl_rufang, 1}, {R.id.rl_shutong, 2}, {R.id.rl_maichong, 0}}, true});
    }

    /**
     * name is read only by the runner's "{0}" label.
     */
    public BodyFilmScreensTest(String name, int type, String macTop, byte[] model, byte[][] bytes, int startMode,
                               int[] softTable, int[] melaninTable, ToIntFunction<DeviceDataBean> sameDay,
                               int[] sameDayTable, int idleTap, int[][] modeRows, boolean mixed) {
        this.type = type;
        this.macTop = macTop;
        this.model = model;
        this.bytes = bytes;
        this.startMode = startMode;
        this.softTable = softTable;
        this.melaninTable = melaninTable;
        this.sameDay = sameDay;
        this.sameDayTable = sameDayTable;
        this.idleTap = idleTap;
        this.modeRows = modeRows;
        this.mixed = mixed;
    }

    @Before
    public void setUp() throws Exception {
        Host.world();
        SharedPreferencesUtil.putData("province", "Zhejiang");
        SharedPreferencesUtil.putData("longitude", "120.2");
        mac = String.format("%s:00:00:00:00:%02d", macTop, ++next);
    }

    @Test
    public void sessionRunsFromStartToStoredResult() throws Exception {
        open("ZZSM");
        assertEquals(main.getString(R.string.connect), text(screen, R.id.tv_ble_connect));
        // The device form carries the type and the location saved in setUp.
        SmartBeautyServer.Form device = form(mac, SmartBeautyServer.DEVICE_PATH);
        assertEquals(String.valueOf(type), device.fields.get("type"));
        assertEquals("Zhejiang", device.fields.get("province"));
        assertEquals("120.2", device.fields.get("longitude"));

        tap(R.id.iv_action);
        assertEquals(1, last(mac)[5]);
        assertEquals(bytes[startMode][0], last(mac)[8]);
        assertEquals(model[startMode], last(mac)[9]);
        assertTrue(VoicePlayer.getVoicePlayer(main).isPlaying());

        // A frame of 12:00 shows as "1200", and the voltage 40, meaning 4.0 V, shows as 87.
        frame(40, 12, 0);
        assertEquals("87", text(screen, R.id.tv_dianlang));
        assertEquals("1200", text(screen, R.id.tv_dingshi));
        // By 11:30 the membrane form for this type must already have been posted.
        frame(40, 11, 30);
        assertEquals(String.valueOf(type), form(mac, SmartBeautyServer.MEMBRANE_PATH).fields.get("type"));

        // 0:01 ends the session, leaving one row dated today whose before figures each come from
        // that screen's table.
        frame(40, 0, 1);
        DeviceDataBean row = rows(mac, type).get(0);
        assertEquals(1, rows(mac, type).size());
        assertEquals(DateUtil.getDate(), row.getDate());
        assertTrue(in(softTable, row.getBefore_soft()));
        assertTrue(in(melaninTable, row.getBefore_melanin()));
        assertTrue(Host.follow() instanceof SuccessActivity);
        assertFalse(VoicePlayer.getVoicePlayer(main).isPlaying());
        // A tap after the result page starts a new session rather than stopping.
        tap(R.id.iv_action);
        assertEquals("a finished session starts anew", 1, last(mac)[5]);
        assertTrue("and its music plays again", VoicePlayer.getVoicePlayer(main).isPlaying());
    }

    @Test
    public void modeRowsAndGearLimits() throws Exception {
        open("ZZSM");
        // While stopped this tap writes nothing, yet it decides how the session starts. On the
        // four-row screens rl_shutong quietly picks mode 1. The private film screen already starts
        // in mode 1, and iv_jia leaves the gear at 0. So every row starts with model[1] at gear 0.
        tap(idleTap);
        assertEquals("a tap does not write while stopped", 0, SimulatedDevices.written(mac).size());
        tap(R.id.iv_action);
        assertWritten(mac, 1, model[1], bytes[1][0]);
        // At gear 0 a further step down writes nothing, so the count stays at the one start frame.
        tap(R.id.iv_jian);
        assertEquals("gear 0 is the floor", 1, SimulatedDevices.written(mac).size());
        // Sixteen taps from gear 0 write only fifteen frames, for gears 1 to 15; the last tap hits
        // the ceiling, giving 1 + 15 = 16 writes.
        for (int i = 0; i < 16; i++) {
            tap(R.id.iv_jia);
        }
        assertEquals("15 is the ceiling", 16, SimulatedDevices.written(mac).size());
        assertEquals(bytes[1][15], last(mac)[8]);
        // The label shows the gear plus one, so gear index 15 reads as 16.
        assertEquals(String.format(main.getString(R.string.dangwei), 16), text(screen, R.id.tv_dangwei));

        for (int[] row : modeRows) {
            tap(row[0]);
            assertEquals(model[row[1]], last(mac)[9]);
            assertEquals(bytes[row[1]][0], last(mac)[8]);
        }
        // On the private film screen anmo runs a timeline: started at 9:00 remaining, it writes
        // mode 1, then switches to mode 0 once the clock reaches 3:59.
        if (mixed) {
            frame(40, 9, 0);
            tap(R.id.rl_anmo);
            assertEquals("mixed starts in mode 1", model[1], last(mac)[9]);
            frame(40, 3, 59);
            assertEquals("and turns to mode 0 at 3:59", model[0], last(mac)[9]);
        }
        tap(R.id.iv_action);
        assertEquals("stop", 0, last(mac)[5]);
    }

    @Test
    public void batteryLevels() throws Exception {
        open("ZZSM");
        tap(R.id.iv_action);
        // Voltage in tenths of a volt, each paired with the icon expected at that level.
        int[][] levels = {{30, R.mipmap.icon_dian_1}, {36, R.mipmap.icon_dian_2}, {38, R.mipmap.icon_dian_3}, {41, R.mipmap.icon_dian_4}};
        battery(screen, 0, levels, v -> frame(v, 10, 0));
        String full = text(screen, R.id.tv_dianlang);
        // 4.5 V must show the same text as 4.1 V.
        frame(45, 10, 0);
        assertEquals("capped at 4.1 V", full, text(screen, R.id.tv_dianlang));
    }

    @Test
    public void secondSessionOnTheSameDayUpdatesTheRow() throws Exception {
        open("ZZSM");
        tap(R.id.iv_action);
        frame(40, 12, 0);
        frame(40, 0, 1);
        assertTrue(Host.follow() instanceof SuccessActivity);
        long id = rows(mac, type).get(0).getId();
        int first = sameDay.applyAsInt(rows(mac, type).get(0));

        // No tap is needed here: time frames alone run the second session.
        frame(40, 12, 0);
        frame(40, 0, 1);
        assertTrue(Host.follow() instanceof SuccessActivity);
        assertEquals(1, rows(mac, type).size());
        assertEquals(id, (long) rows(mac, type).get(0).getId());
        // The stored figure is half the first figure, rounded down, plus a fresh draw. If the
        // first was 7 and the new value is 8, the check needs 8 - 3 = 5 in the table.
        assertTrue(in(sameDayTable, sameDay.applyAsInt(rows(mac, type).get(0)) - first / 2));
    }

    private void open(String name) throws Exception {
        main = Host.addDevice(type, name, mac);
        screen = Host.page(main).getView();
    }

    private void tap(int id) {
        Host.tap(screen, id, 50);
    }

    /**
     * Reorders the arguments to Host.sendTime's minute, second, voltage; the call must report 1.
     */
    private void frame(int voltage, int minute, int second) {
        assertEquals(1, Host.sendTime(mac, minute, second, voltage, 50));
    }
}
