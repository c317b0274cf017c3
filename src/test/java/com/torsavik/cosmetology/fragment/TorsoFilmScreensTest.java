/*
 * Runs one set of screen tests for the pleura (type 1) and peritoneum (type 2) screens. Each
 * screen is one parameter row giving its device names, mode and gear tables, and stored sample.
 * The runner builds one instance per row, so every test runs once per screen against that screen's
 * address. The helpers open the screen, clear the writes, tap views and send raw 16-byte frames.
 * The tests check the written bytes, the labels, the stored result rows and the uploaded forms.
 */
package com.torsavik.cosmetology.fragment;

import static com.torsavik.cosmetology.Host.battery;
import static com.torsavik.cosmetology.Host.in;
import static com.torsavik.cosmetology.Host.last;
import static com.torsavik.cosmetology.Host.rows;
import static com.torsavik.cosmetology.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.clj.fastble.SimulatedDevices;
import com.torsavik.cosmetology.Host;
import com.torsavik.cosmetology.R;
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
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collection;
import java.util.function.ToIntFunction;

import smartbeauty.SmartBeautyServer;

/**
 * The pleura (type 1) and peritoneum (type 2) screens; one parameter row a screen.
 * A named device reads frames as [8] minute, [9] second, [15] volts*10.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class TorsoFilmScreensTest {
    /**
     * Also fixes the device address, so type 1 uses "AA:00:00:00:01:01" and type 2 uses
     * "AA:00:00:00:02:01".
     */
    private final int type;
    private final Class<? extends Fragment> fragment;
    private final String name;
    private final byte[] model;
    private final byte[][] bytes;
    /**
     * The index into model and bytes that the anmo row sends: 2 for pleura, 3 for peritoneum.
     */
    private final int anmoMode;
    /**
     * Reads the stored row's value that must fall in sampleTable: soft for pleura, calories for
     * peritoneum.
     */
    private final ToIntFunction<DeviceDataBean> sample;
    private final int[] sampleTable;
    private final String gearName;
    private final byte[][] gearBytes;
    /**
     * Only when true does the gear test feed the 7:59 and 3:59 frames and expect the two mode
     * changes.
     */
    private final boolean mixed;
    private final String mac;
    private View page;

    /**
     * name, type, fragment, the session's device name, mode and gear tables, the anmo row's mode, the stored
     * sample and its table, the gear test's device name and gear table, whether that device runs mixed mode.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        // Pleura tests gear with "ZZFM" on its own gear table. Peritoneum tests with "Fmix" on
        // FUMO_BYTES21 and without mixed mode.
        return Arrays.asList(
                new Object[]{"Pleura", 1, PleuraFragment.class, "DMK28", CustomConstants.XIONGMO_MODEL, CustomConstants.XIONGMO_BYTES, 2,
                        (ToIntFunction<DeviceDataBean>) DeviceDataBean::getBefore_soft, CustomConstants.before_soft10,
                        "ZZFM", CustomConstants.XIONGMO_BYTES, true},
                new Object[]{"Peritoneum", 2, PeritoneumFragment.class, "ZZFM", CustomConstants.FUMO_MODEL, CustomConstants.FUMO_BYTES, 3,
                        (ToIntFunction<DeviceDataBean>) DeviceDataBean::getBefore_calories, CustomConstants.before_calories10,
                        "Fmix", CustomConstants.FUMO_BYTES21, false});
    }

    /**
     * The first argument only names the run through "{0}" and is not kept.
     */
    public TorsoFilmScreensTest(String screen, int type, Class<? extends Fragment> fragment, String name, byte[] model,
                                byte[][] bytes, int anmoMode, ToIntFunction<DeviceDataBean> sample, int[] sampleTable,
                                String gearName, byte[][] gearBytes, boolean mixed) {
        this.type = type;
        this.fragment = fragment;
        this.name = name;
        this.model = model;
        this.bytes = bytes;
        this.anmoMode = anmoMode;
        this.sample = sample;
        this.sampleTable = sampleTable;
        this.gearName = gearName;
        this.gearBytes = gearBytes;
        this.mixed = mixed;
        mac = "AA:00:00:00:0" + type + ":01";
    }

    @Before
    public void setUp() throws Exception {
        Host.world();
    }

    private void open(String name) throws Exception {
        page = fragment.cast(Host.page(Host.addDevice(type, name, mac))).getView();
        SimulatedDevices.clearWritten(mac);
    }

    private byte[] tap(int id) {
        page.findViewById(id).performClick();
        return last(mac);
    }

    /**
     * Bytes other than minute, second and volts stay zero. The 50 ms idle lets the screen handle
     * the frame before the next step.
     */
    private void frame(int volts, int minute, int second) {
        byte[] frame = new byte[16];
        frame[8] = (byte) minute;
        frame[9] = (byte) second;
        frame[15] = (byte) volts;
        SimulatedDevices.send(mac, frame);
        Host.idle(50);
    }

    @Test
    public void namedScreenRunsASessionToItsResult() throws Exception {
        SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication(), "province");
        SharedPreferencesUtil.putData("province", "North");
        open(name);
        assertEquals(page.getContext().getString(R.string.connect), text(page, R.id.tv_ble_connect));

        // For these screens the run flag is at [5], the gear at [8] and the mode at [9].
        byte[] start = tap(R.id.iv_action);
        assertEquals(1, start[5]);
        assertEquals(model[0], start[9]);
        assertEquals(bytes[0][0], start[8]);
        assertEquals("Stop", text(page, R.id.tv_action));
        assertTrue(VoicePlayer.getVoicePlayer(page.getContext()).isPlaying());
        assertEquals(model[anmoMode], tap(R.id.rl_anmo)[9]);
        // One increase after the anmo row sends index [1] of that mode's gear table, which is gear
        // 2.
        assertEquals(bytes[anmoMode][1], tap(R.id.iv_jia)[8]);
        assertEquals("Gear 2", text(page, R.id.tv_dangwei));

        frame(41, 12, 0);
        // 11 minutes and 30 seconds show as "1130".
        frame(41, 11, 30);
        assertEquals("1130", text(page, R.id.tv_dingshi));
        assertEquals("99", text(page, R.id.tv_dianlang));
        frame(41, 0, 1);
        DeviceDataBean stored = rows().get(0);
        assertEquals(type, stored.getType());
        assertTrue(stored.getMac().startsWith(mac));
        // Only membership in the table is checked, not one exact value.
        assertTrue(in(sampleTable, sample.applyAsInt(stored)));
        assertTrue(Host.follow() instanceof SuccessActivity);
        assertFalse(VoicePlayer.getVoicePlayer(page.getContext()).isPlaying());

        // The wait lets the uploads reach the test service. The last form for each path is used,
        // and a missing one fails the test on the null.
        Host.idle(1500);
        SmartBeautyServer.Form device = null, membrane = null;
        for (SmartBeautyServer.Form form : Host.server.forms()) {
            if (form.path.equals(SmartBeautyServer.DEVICE_PATH)) device = form;
            if (form.path.equals(SmartBeautyServer.MEMBRANE_PATH)) membrane = form;
        }
        assertEquals(mac, device.fields.get("mac"));
        assertEquals(String.valueOf(type), device.fields.get("type"));
        assertEquals("North", device.fields.get("province"));
        assertEquals(mac, membrane.fields.get("mac"));
        assertEquals(String.valueOf(type), membrane.fields.get("type"));
        assertEquals("a finished session starts anew", 1, tap(R.id.iv_action)[5]);
        assertTrue("and its music plays again", VoicePlayer.getVoicePlayer(page.getContext()).isPlaying());
    }

    @Test
    public void gearStaysWithin1To16MixedModeStepsAndStopPausesTheTimer() throws Exception {
        open(gearName);
        assertEquals(1, tap(R.id.iv_action)[5]);
        SimulatedDevices.clearWritten(mac);
        assertNull("no gear below 1", tap(R.id.iv_jian));
        for (int i = 0; i < 20; i++) {
            tap(R.id.iv_jia);
        }
        assertEquals("Gear 16", text(page, R.id.tv_dangwei));
        // Twenty increases from gear 1 give 15 writes, for gears 2 to 16. gearBytes[0][15] is gear
        // 16 of the first mode.
        assertEquals(15, SimulatedDevices.written(mac).size());
        assertEquals(gearBytes[0][15], last(mac)[8]);

        if (mixed) {
            frame(41, 7, 59);
            assertEquals(model[1], last(mac)[9]);
            frame(41, 3, 59);
            assertEquals(model[2], last(mac)[9]);
            // 15 gear commands plus two mode changes.
            assertEquals(17, SimulatedDevices.written(mac).size());
        }
        // A second start tap sends a run flag of 0 and brings the label back to "Start".
        assertEquals(0, tap(R.id.iv_action)[5]);
        assertEquals("Start", text(page, R.id.tv_action));
    }

    @Test
    public void batteryIconFollowsTheVoltageAndASecondRunTheSameDayUpdates() throws Exception {
        // Both screens use "ZZFM" here, with no start tap before the frames.
        open("ZZFM");
        int[][] cases = {{33, R.mipmap.icon_dian_1}, {36, R.mipmap.icon_dian_2}, {38, R.mipmap.icon_dian_3}, {50, R.mipmap.icon_dian_4}};
        battery(page, 0, cases, v -> frame(v, 5, 0));
        assertEquals("99", text(page, R.id.tv_dianlang));

        // After the battery frames at 5:00, a single 0:01 frame is expected to end a session.
        frame(41, 0, 1);
        assertTrue(Host.follow() instanceof SuccessActivity);
        long id = rows().get(0).getId();
        // A second 0:01 frame right away is expected to end another session, which updates the
        // same row.
        frame(41, 0, 1);
        assertTrue(Host.follow() instanceof SuccessActivity);
        assertEquals(1, rows().size());
        assertEquals(id, (long) rows().get(0).getId());
    }

    /** The link drops and the home screen goes before the page's one-second disconnect message runs: no crash. */
    @Test
    public void disconnectMessageAfterTheScreenHasGoneDoesNotCrash() throws Exception {
        open(name);
        SimulatedDevices.dropLink(mac);
        // The short idle lets the screen see the dropped link before everything closes.
        Host.idle(100);
        Host.closeAll();
        // The idle runs past the one-second message. The test passes if nothing throws.
        Host.idle(1000);
    }
}
