/*
 * Checks the eye mask screen on the home page against a simulated ZNYM device, with a new MAC for
 * each test from a static counter. tap drives the page and frame feeds time frames through
 * Host.sendMaskTime. The tests follow a session from the first device form to the stored day row
 * and result screen. They also cover the mode rows with their mixed timeline and gear limits,
 * battery levels, a second same-day session, and the page's view being made again.
 */
package com.torsavik.cosmetology.fragment;

import static com.torsavik.cosmetology.Host.battery;
import static com.torsavik.cosmetology.Host.form;
import static com.torsavik.cosmetology.Host.in;
import static com.torsavik.cosmetology.Host.last;
import static com.torsavik.cosmetology.Host.rows;
import static com.torsavik.cosmetology.Host.text;
import static com.torsavik.cosmetology.base.CustomConstants.YANMO_BYTES;
import static com.torsavik.cosmetology.base.CustomConstants.YANMO_MODEL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.FragmentManager;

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

/** Job: the eye mask screen (type 4) with a named device, as the home page shows it. */
@RunWith(RobolectricTestRunner.class)
public class EyeMaskFragmentTest {
    /**
     * Static so that it outlives each test instance; each setUp adds one, so tests use
     * E4:00:00:00:00:01, then 02 and so on.
     */
    private static int next;
    private String mac;
    private MainActivity main;
    private View screen;

    @Before
    public void setUp() throws Exception {
        Host.world();
        // The device form read first in the session test must carry this province and longitude.
        SharedPreferencesUtil.putData("province", "Zhejiang");
        SharedPreferencesUtil.putData("city", "Hangzhou");
        SharedPreferencesUtil.putData("longitude", "120.2");
        mac = "E4:00:00:00:00:0" + (++next);
        main = Host.addDevice(4, "ZNYM", mac);
        screen = Host.page(main).getView();
    }

    @Test
    public void sessionRunsFromStartToStoredResult() throws Exception {
        assertEquals(main.getString(R.string.connect), text(screen, R.id.tv_ble_connect));
        // The device form is already posted once the device is linked, before any session starts.
        SmartBeautyServer.Form device = form(mac, SmartBeautyServer.DEVICE_PATH);
        assertEquals("4", device.fields.get("type"));
        assertEquals("Zhejiang", device.fields.get("province"));
        assertEquals("120.2", device.fields.get("longitude"));

        tap(R.id.iv_action);
        // The start frame has 0xDE first, the mode at 2, the gear at 3, on = 1 at 7 and 0xED at 8.
        byte[] start = last(mac);
        assertEquals((byte) 0xDE, start[0]);
        assertEquals(YANMO_MODEL[0], start[2]);
        assertEquals(YANMO_BYTES[0][0], start[3]);
        assertEquals(1, start[7]);
        assertEquals((byte) 0xED, start[8]);
        assertTrue(VoicePlayer.getVoicePlayer(main).isPlaying());

        // 4.0 V with 12:00 left shows 87 and 1200; the membrane form is checked after the 11:30
        // frame.
        frame(40, 12, 0);
        assertEquals("87", text(screen, R.id.tv_dianlang));
        assertEquals("1200", text(screen, R.id.tv_dingshi));
        frame(40, 11, 30);
        SmartBeautyServer.Form membrane = form(mac, SmartBeautyServer.MEMBRANE_PATH);
        assertEquals("4", membrane.fields.get("type"));

        // 0:01 left ends the session and stores one row dated today, with elasticity and fatigue
        // taken from their tables.
        frame(40, 0, 1);
        DeviceDataBean row = rows(mac, 4).get(0);
        assertEquals(1, rows(mac, 4).size());
        assertEquals(DateUtil.getDate(), row.getDate());
        assertTrue(in(CustomConstants.before_mianmo_elasticity10, row.getBefore_elasticity()));
        assertTrue(in(CustomConstants.before_fatigue10, row.getBefore_fatigue()));
        assertTrue(Host.follow() instanceof SuccessActivity);
        assertFalse(VoicePlayer.getVoicePlayer(main).isPlaying());
        tap(R.id.iv_action);
        assertEquals("a finished session starts anew", 1, last(mac)[7]);
        assertTrue("and its music plays again", VoicePlayer.getVoicePlayer(main).isPlaying());
    }

    @Test
    public void modeRowsMixedTimelineAndGearLimits() throws Exception {
        // Mode rows write only while running, so nothing is written before start.
        tap(R.id.rl_jinghua);
        assertEquals("a row does not write while stopped", 0, SimulatedDevices.written(mac).size());
        tap(R.id.iv_action);
        // After start, minus at the floor writes nothing and 16 plus taps write 15 frames, 16
        // writes in all; the gear byte ends at YANMO_BYTES[0][15] and the page shows gear 16.
        tap(R.id.iv_jian);
        assertEquals("gear 0 is the floor", 1, SimulatedDevices.written(mac).size());
        for (int i = 0; i < 16; i++) {
            tap(R.id.iv_jia);
        }
        assertEquals("15 is the ceiling", 16, SimulatedDevices.written(mac).size());
        assertEquals(YANMO_BYTES[0][15], last(mac)[3]);
        assertEquals(String.format(main.getString(R.string.dangwei), 16), text(screen, R.id.tv_dangwei));

        // Each row writes its own mode at that mode's first gear.
        int[] rows = {R.id.rl_jinghua, R.id.rl_daoru, R.id.rl_shuhuan};
        for (int mode = 0; mode < rows.length; mode++) {
            tap(rows[mode]);
            assertEquals(YANMO_MODEL[mode], last(mac)[2]);
            assertEquals(YANMO_BYTES[mode][0], last(mac)[3]);
        }
        // With 9:00 left the mixed row begins in mode 0; 7:59 moves it to mode 1 and 3:59 moves it
        // to mode 2.
        frame(40, 9, 0);
        tap(R.id.rl_hunhemoshi);
        assertEquals(YANMO_MODEL[0], last(mac)[2]);
        frame(40, 7, 59);
        assertEquals(YANMO_MODEL[1], last(mac)[2]);
        frame(40, 3, 59);
        assertEquals(YANMO_MODEL[2], last(mac)[2]);

        tap(R.id.iv_action);
        assertEquals("stop", 0, last(mac)[7]);
    }

    @Test
    public void batteryLevels() throws Exception {
        tap(R.id.iv_action);
        // Tenths of a volt: 3.0, 3.6, 3.8 and 4.1 V pick icons 1 to 4, and 4.5 V then shows the
        // same percent as 4.1 V.
        int[][] levels = {{30, R.mipmap.icon_dian_1}, {36, R.mipmap.icon_dian_2}, {38, R.mipmap.icon_dian_3}, {41, R.mipmap.icon_dian_4}};
        battery(screen, 0, levels, v -> frame(v, 10, 0));
        String full = text(screen, R.id.tv_dianlang);
        frame(45, 10, 0);
        assertEquals("capped at 4.1 V", full, text(screen, R.id.tv_dianlang));
    }

    @Test
    public void secondSessionOnTheSameDayUpdatesTheRow() throws Exception {
        // Each session runs from 12:00 to 0:01 and must open SuccessActivity before the next frame
        // is sent.
        tap(R.id.iv_action);
        frame(40, 12, 0);
        frame(40, 0, 1);
        assertTrue(Host.follow() instanceof SuccessActivity);
        long id = rows(mac, 4).get(0).getId();
        int elasticity = rows(mac, 4).get(0).getBefore_elasticity();

        frame(40, 12, 0);
        frame(40, 0, 1);
        assertTrue(Host.follow() instanceof SuccessActivity);
        // The second session keeps a single row with the same id. Its elasticity minus half the
        // first value, rounded down, must be a table entry: a first value of 9 means the new value
        // minus 4.
        assertEquals(1, rows(mac, 4).size());
        assertEquals(id, (long) rows(mac, 4).get(0).getId());
        assertTrue(in(CustomConstants.before_mianmo_elasticity10, rows(mac, 4).get(0).getBefore_elasticity() - elasticity / 2));
    }

    /** The page's view made again while the page lives on (as back from the back stack) still shows the device's frames. */
    @Test
    public void viewMadeAgainStillShowsTheDevicesFrames() throws Exception {
        EyeMaskFragment eyeMask = Host.page(main);
        FragmentManager fm = eyeMask.getParentFragmentManager();
        // Detaching and attaching with commitNow drops the fragment's view and makes a new one
        // while the fragment itself stays, so screen must be read again before tapping.
        fm.beginTransaction().detach(eyeMask).commitNow();
        fm.beginTransaction().attach(eyeMask).commitNow();
        screen = eyeMask.getView();
        tap(R.id.iv_action);
        frame(40, 12, 0);
        assertEquals("87", text(screen, R.id.tv_dianlang));
        assertEquals("1200", text(screen, R.id.tv_dingshi));
    }

    /**
     * Taps the current screen view through Host with 50 as the last argument, the same value that
     * frame passes to Host.sendMaskTime.
     */
    private void tap(int id) {
        Host.tap(screen, id, 50);
    }

    /** The named eye mask's frame: voltage in tenths of a volt at 4, minutes and seconds left at 5 and 6. */
    private void frame(int voltage, int minute, int second) {
        // Fails at once unless Host.sendMaskTime returns 1.
        assertEquals(1, Host.sendMaskTime(mac, voltage, minute, second, 50));
    }
}
