package com.torsavik.cosmetology.fragment;

import static com.torsavik.cosmetology.Host.battery;
import static com.torsavik.cosmetology.Host.form;
import static com.torsavik.cosmetology.Host.in;
import static com.torsavik.cosmetology.Host.last;
import static com.torsavik.cosmetology.Host.rows;
import static com.torsavik.cosmetology.Host.text;
import static com.torsavik.cosmetology.base.CustomConstants.SIMO_BYTES;
import static com.torsavik.cosmetology.base.CustomConstants.SIMO_BYTES21;
import static com.torsavik.cosmetology.base.CustomConstants.SIMO_MODEL;
import static com.torsavik.cosmetology.base.CustomConstants.SIMO_MODEL21;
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
import org.robolectric.RobolectricTestRunner;

import smartbeauty.SmartBeautyServer;

/** Job: the private film screen (type 5) with a named device, as the home page shows it. */
@RunWith(RobolectricTestRunner.class)
public class PrivateFilmFragmentTest {
    private static int next;
    private String mac;
    private MainActivity main;
    private View screen;

    @Before
    public void setUp() throws Exception {
        Host.world();
        SharedPreferencesUtil.putData("province", "Zhejiang");
        SharedPreferencesUtil.putData("longitude", "120.2");
        mac = "E5:00:00:00:00:0" + (++next);
    }

    @Test
    public void sessionRunsFromStartToStoredResult() throws Exception {
        open("ZZSM");
        assertEquals(main.getString(R.string.connect), text(screen, R.id.tv_ble_connect));
        SmartBeautyServer.Form device = form(mac, SmartBeautyServer.DEVICE_PATH);
        assertEquals("5", device.fields.get("type"));
        assertEquals("Zhejiang", device.fields.get("province"));
        assertEquals("120.2", device.fields.get("longitude"));

        tap(R.id.iv_action);
        assertEquals(1, last(mac)[5]);
        assertEquals(SIMO_BYTES[1][0], last(mac)[8]);
        assertEquals(SIMO_MODEL[1], last(mac)[9]);
        assertTrue(VoicePlayer.getVoicePlayer(main).isPlaying());

        frame(40, 12, 0);
        assertEquals("87", text(screen, R.id.tv_dianlang));
        assertEquals("120", text(screen, R.id.tv_dingshi));
        frame(40, 11, 30);
        assertEquals("5", form(mac, SmartBeautyServer.MEMBRANE_PATH).fields.get("type"));

        frame(40, 0, 1);
        DeviceDataBean row = rows(mac, 5).get(0);
        assertEquals(1, rows(mac, 5).size());
        assertEquals(DateUtil.getDate(), row.getDate());
        assertTrue(in(CustomConstants.before_soft10, row.getBefore_soft()));
        assertTrue(in(CustomConstants.before_melanin10, row.getBefore_melanin()));
        assertTrue(Host.follow() instanceof SuccessActivity);
        assertFalse(VoicePlayer.getVoicePlayer(main).isPlaying());
    }

    @Test
    public void modeRowsMixedTimelineAndGearLimits() throws Exception {
        open("ZZSM");
        tap(R.id.iv_jia);
        assertEquals("gear changes do not write while stopped", 0, SimulatedDevices.written(mac).size());
        tap(R.id.iv_action);
        assertEquals("start puts the gear back to 1", SIMO_BYTES[1][0], last(mac)[8]);
        tap(R.id.iv_jian);
        assertEquals("gear 0 is the floor", 1, SimulatedDevices.written(mac).size());
        for (int i = 0; i < 16; i++) {
            tap(R.id.iv_jia);
        }
        assertEquals("15 is the ceiling", 16, SimulatedDevices.written(mac).size());
        assertEquals(SIMO_BYTES[1][15], last(mac)[8]);

        int[][] rows = {{R.id.rl_rufang, 1}, {R.id.rl_shutong, 2}, {R.id.rl_maichong, 0}};
        for (int[] row : rows) {
            tap(row[0]);
            assertEquals(SIMO_MODEL[row[1]], last(mac)[9]);
            assertEquals(SIMO_BYTES[row[1]][0], last(mac)[8]);
        }
        frame(40, 9, 0);
        tap(R.id.rl_anmo);
        assertEquals("mixed starts in mode 1", SIMO_MODEL[1], last(mac)[9]);
        frame(40, 3, 59);
        assertEquals("and turns to mode 0 at 3:59", SIMO_MODEL[0], last(mac)[9]);

        tap(R.id.iv_action);
        assertEquals("stop", 0, last(mac)[5]);
    }

    @Test
    public void fmixRowsUseTheirOwnModes() throws Exception {
        open("Fmix");
        tap(R.id.iv_action);
        assertEquals(1, last(mac)[5]);
        assertEquals(SIMO_MODEL21[0], last(mac)[9]);
        int[] rows = {R.id.rl_rufang, R.id.rl_shutong, R.id.rl_maichong, R.id.rl_anmo};
        for (int mode = 0; mode < rows.length; mode++) {
            tap(rows[mode]);
            assertEquals(SIMO_MODEL21[mode], last(mac)[9]);
            tap(R.id.iv_jia);
            assertEquals(SIMO_BYTES21[mode][1], last(mac)[8]);
        }
    }

    @Test
    public void batteryLevels() throws Exception {
        open("ZZSM");
        tap(R.id.iv_action);
        int[][] levels = {{30, R.mipmap.icon_dian_1}, {36, R.mipmap.icon_dian_2}, {38, R.mipmap.icon_dian_3}, {41, R.mipmap.icon_dian_4}};
        battery(screen, 0, levels, v -> frame(v, 10, 0));
        String full = text(screen, R.id.tv_dianlang);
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
        long id = rows(mac, 5).get(0).getId();
        int soft = rows(mac, 5).get(0).getBefore_soft();

        frame(40, 12, 0);
        frame(40, 0, 1);
        assertTrue(Host.follow() instanceof SuccessActivity);
        assertEquals(1, rows(mac, 5).size());
        assertEquals(id, (long) rows(mac, 5).get(0).getId());
        assertTrue(in(CustomConstants.before_soft10, rows(mac, 5).get(0).getBefore_soft() - soft / 2));
    }

    private void open(String name) throws Exception {
        main = Host.addDevice(5, name, mac);
        screen = Host.page(main).getView();
    }

    private void tap(int id) {
        Host.tap(screen, id, 50);
    }

    private void frame(int voltage, int minute, int second) {
        assertEquals(1, Host.sendTime(mac, minute, second, voltage, 50));
    }
}
