/*
 * Drives the DigitalTherapy screen against one simulated mini3pro device linked in setUp, building
 * its time frames by hand in send and checking written frames through assertFrame. A session
 * starts with the start button, counts down from 18:00 and ends at 0:01, after which the test
 * checks the stored row, the result screen, the posted forms and a fresh start. Other tests cover
 * gear limits, battery levels, a second session on the same day and a link drop after the screens
 * close.
 */
package com.torsavik.cosmetology.fragment;

import static com.torsavik.cosmetology.Host.battery;
import static com.torsavik.cosmetology.Host.form;
import static com.torsavik.cosmetology.Host.in;
import static com.torsavik.cosmetology.Host.last;
import static com.torsavik.cosmetology.Host.rows;
import static com.torsavik.cosmetology.Host.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.clj.fastble.SimulatedDevices;
import com.torsavik.cosmetology.Host;
import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.activity.MainActivity;
import com.torsavik.cosmetology.activity.SuccessActivity;
import com.torsavik.cosmetology.base.CustomConstants;
import com.torsavik.cosmetology.bean.DeviceDataBean;
import com.torsavik.cosmetology.utils.SharedPreferencesUtil;
import com.torsavik.cosmetology.utils.VoicePlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import smartbeauty.SmartBeautyServer;

/** The DigitalTherapy screen (type 15) with a "mini3pro" device, whose frames carry
 * the minutes left at 8, seconds at 9 and the voltage at 16; a session runs 18 minutes. */
@RunWith(RobolectricTestRunner.class)
public class DigitalTherapyFragmentTest {
    private static final String MAC = "C0:15:00:00:00:01";
    private View page;

    @Before
    public void setUp() throws Exception {
        Application app = Host.world();
        SharedPreferencesUtil.getInstance(app, "province");
        SharedPreferencesUtil.putData("province", "Hubei");
        SharedPreferencesUtil.putData("city", "Wuhan");
        // The province and city set above must appear in the device form checked at the end of the
        // session.
        MainActivity main = Host.addDevice(15, "mini3pro", MAC);
        page = ((DigitalTherapyFragment) Host.page(main)).getView();
    }

    @Test
    public void sessionRunsFromStartToResult() throws Exception {
        assertEquals("Connected", text(page, R.id.tv_ble_connect));
        click(R.id.iv_action);
        // Start writes on = 1 with SWLF mode 0 at gear 1.
        assertFrame(1, CustomConstants.SWLF_MODEL[0], CustomConstants.SWLF_BYTES[0][0]);
        assertTrue(VoicePlayer.getVoicePlayer(page.getContext()).isPlaying());
        // The rl_maichong row selects mode 2 at gear 1; plus then moves it to gear 2.
        click(R.id.rl_maichong);
        assertFrame(1, CustomConstants.SWLF_MODEL[2], CustomConstants.SWLF_BYTES[2][0]);
        click(R.id.iv_jia);
        assertFrame(1, CustomConstants.SWLF_MODEL[2], CustomConstants.SWLF_BYTES[2][1]);
        assertEquals("Gear 2", text(page, R.id.tv_dangwei));

        // 18:00 at 4.1 V shows 1800 and 99, 17:30 at 3.7 V shows 1730 and 50, and 0:01 ends the
        // session.
        send(18, 0, 41);
        assertEquals("1800", text(page, R.id.tv_dingshi));
        assertEquals("99", text(page, R.id.tv_dianlang));
        send(17, 30, 37);
        assertEquals("1730", text(page, R.id.tv_dingshi));
        assertEquals("50", text(page, R.id.tv_dianlang));
        send(0, 1, 37);

        // The stored row holds the pain, Barthel and swelling tables' values in soft, tight and
        // melanin.
        DeviceDataBean stored = rows().get(0);
        assertEquals(15, stored.getType());
        assertTrue(in(CustomConstants.before_pain10, stored.getBefore_soft()));
        assertTrue(in(CustomConstants.before_barthel10, stored.getBefore_tight()));
        assertTrue(in(CustomConstants.before_swelling10, stored.getBefore_melanin()));
        Activity result = Host.follow();
        assertTrue(result instanceof SuccessActivity);
        assertEquals(DevicesFragment.devicesBean.getDeviceMac(), ((DeviceDataBean) result.getIntent().getParcelableExtra("deviceDataBean")).getMac());
        assertFalse(VoicePlayer.getVoicePlayer(page.getContext()).isPlaying());

        SmartBeautyServer.Form device = form(MAC, SmartBeautyServer.DEVICE_PATH);
        assertEquals("15", device.fields.get("type"));
        assertEquals("Hubei", device.fields.get("province"));
        assertEquals("Wuhan", device.fields.get("city"));
        assertEquals("15", form(MAC, SmartBeautyServer.MEMBRANE_PATH).fields.get("type"));
        click(R.id.iv_action);
        assertEquals("a finished session starts anew", 1, last(MAC)[5]);
        assertTrue("and its music plays again", VoicePlayer.getVoicePlayer(page.getContext()).isPlaying());
    }

    @Test
    public void gearStopsAtOneAndSixteenAndStopWritesOff() {
        click(R.id.iv_action);
        // Minus at gear 1 writes nothing, and of the 20 plus taps only 15 write, for gears 2 to
        // 16, so 16 frames are written counting the start.
        click(R.id.iv_jian);
        assertEquals("Gear 1", text(page, R.id.tv_dangwei));
        for (int i = 0; i < 20; i++) {
            click(R.id.iv_jia);
        }
        assertEquals("Gear 16", text(page, R.id.tv_dangwei));
        assertFrame(1, CustomConstants.SWLF_MODEL[0], CustomConstants.SWLF_BYTES[0][15]);
        assertEquals(1 + 15, SimulatedDevices.written(MAC).size());
        click(R.id.iv_action);
        assertFrame(0, CustomConstants.SWLF_MODEL[0], CustomConstants.SWLF_BYTES[0][15]);
        assertEquals("Start", text(page, R.id.tv_action));
    }

    @Test
    public void batteryVoltageSelectsOneOfFourLevels() {
        // Pairs of tenths of a volt and the expected icon; 5.0 V shows the same icon as 4.1 V, and
        // the percent after it is 99.
        int[][] levels = {{41, R.mipmap.icon_dian_4}, {38, R.mipmap.icon_dian_3},
                {36, R.mipmap.icon_dian_2}, {34, R.mipmap.icon_dian_1}, {50, R.mipmap.icon_dian_4}};
        battery(page, 0, levels, v -> send(5, 0, v));
        assertEquals("99", text(page, R.id.tv_dianlang));
    }

    @Test
    public void secondSessionOnTheSameDayUpdatesTheDayRow() {
        // Each 0:01 frame ends a session, even with no start tap. The second session must update
        // the first row and keep its id, so its tight value minus half the first value, rounded
        // down, is a Barthel table entry.
        send(0, 1, 41);
        DeviceDataBean first = rows().get(0);
        int firstTight = first.getBefore_tight();
        send(0, 1, 41);
        List<DeviceDataBean> rows = rows();
        assertEquals(1, rows.size());
        assertEquals(first.getId(), rows.get(0).getId());
        assertTrue(in(CustomConstants.before_barthel10, rows.get(0).getBefore_tight() - firstTight / 2));
    }

    /** The link drops and the home screen goes before the page's one-second disconnect message runs: no crash. */
    @Test
    public void disconnectMessageAfterTheScreenHasGoneDoesNotCrash() {
        // Passes when nothing throws: the drop reaches the page within 100 ms, the screens close,
        // and 1000 ms more lets the one-second message run.
        SimulatedDevices.dropLink(MAC);
        Host.idle(100);
        Host.closeAll();
        Host.idle(1000);
    }

    private void click(int id) {
        Host.tap(page, id, 10);
    }

    /**
     * A 20-byte frame left zero except minutes left at 8, seconds at 9 and tenths of a volt at 16;
     * 17:30 at 3.7 V gives bytes 17, 30 and 37.
     */
    private void send(int minute, int second, int volts) {
        byte[] frame = new byte[20];
        frame[8] = (byte) minute;
        frame[9] = (byte) second;
        frame[16] = (byte) volts;
        SimulatedDevices.send(MAC, frame);
        Host.idle(10);
    }

    /**
     * Compares bytes 5 to 8 of the last written frame with on twice, then the mode and the gear;
     * on is 1 while running and 0 after stop.
     */
    private static void assertFrame(int on, byte mode, byte gear) {
        byte[] last = last(MAC);
        assertArrayEquals(new byte[]{(byte) on, (byte) on, mode, gear}, new byte[]{last[5], last[6], last[7], last[8]});
    }
}
