/*
 * Drives the FootMask screen against a simulated DFSF device linked in setUp, writing frames by
 * hand in send and checking written frames through Host.assertWritten. Its frames carry a battery
 * level and elapsed seconds rather than time left. The session test ends at 11:59, then checks the
 * stored row, the result screen, the posted forms and a new start. Other tests cover gear limits,
 * the battery icon for each level and a second session on the same day.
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

/** The FootMask screen (type 14) with a named "DFSF" device, whose frames carry
 * a battery level (0-9) at 4 and the elapsed seconds at 5-6. */
@RunWith(RobolectricTestRunner.class)
public class FootMaskFragmentTest {
    private static final String MAC = "C0:14:00:00:00:01";
    private View page;

    @Before
    public void setUp() throws Exception {
        Application app = Host.world();
        SharedPreferencesUtil.getInstance(app, "province");
        SharedPreferencesUtil.putData("province", "Hubei");
        SharedPreferencesUtil.putData("city", "Wuhan");
        // The province and city set above must show in the device form at the end of the session.
        MainActivity main = Host.addDevice(14, "DFSF", MAC);
        page = ((FootMaskFragment) Host.page(main)).getView();
    }

    @Test
    public void sessionRunsFromStartToResult() throws Exception {
        assertEquals("Connected", text(page, R.id.tv_ble_connect));
        click(R.id.iv_action);
        // Start writes on = 1 with JIANJING mode 0 at gear 1.
        assertWritten(MAC, 1, CustomConstants.JIANJING_MODEL[0], CustomConstants.JIANJING_BYTES[0][0]);
        assertTrue(VoicePlayer.getVoicePlayer(page.getContext()).isPlaying());
        click(R.id.rl_maichong);
        assertWritten(MAC, 1, CustomConstants.JIANJING_MODEL[2], CustomConstants.JIANJING_BYTES[2][0]);
        click(R.id.iv_jia);
        assertWritten(MAC, 1, CustomConstants.JIANJING_MODEL[2], CustomConstants.JIANJING_BYTES[2][1]);
        assertEquals("Gear 2", text(page, R.id.tv_dangwei));

        // Elapsed time shows as four digits and the level as sent: 0:01 with level 9 shows 0001
        // and 9, and 0:30 with level 4 shows 0030 and 4.
        send(0, 1, 9);
        assertEquals("0001", text(page, R.id.tv_dingshi));
        assertEquals("9", text(page, R.id.tv_dianlang));
        send(0, 30, 4);
        assertEquals("0030", text(page, R.id.tv_dingshi));
        assertEquals("4", text(page, R.id.tv_dianlang));
        // 11:59 elapsed ends the session and stores the row read below.
        send(11, 59, 4);
        assertEquals("1159", text(page, R.id.tv_dingshi));

        DeviceDataBean stored = rows().get(0);
        assertEquals(14, stored.getType());
        assertTrue(in(CustomConstants.before_pain10, stored.getBefore_soft()));
        assertTrue(in(CustomConstants.before_barthel10, stored.getBefore_tight()));
        assertTrue(in(CustomConstants.before_swelling10, stored.getBefore_melanin()));
        Activity result = Host.follow();
        assertTrue(result instanceof SuccessActivity);
        assertEquals(DevicesFragment.devicesBean.getDeviceMac(), ((DeviceDataBean) result.getIntent().getParcelableExtra("deviceDataBean")).getMac());
        assertFalse(VoicePlayer.getVoicePlayer(page.getContext()).isPlaying());

        SmartBeautyServer.Form device = form(MAC, SmartBeautyServer.DEVICE_PATH);
        assertEquals("14", device.fields.get("type"));
        assertEquals("Hubei", device.fields.get("province"));
        assertEquals("Wuhan", device.fields.get("city"));
        assertEquals("14", form(MAC, SmartBeautyServer.MEMBRANE_PATH).fields.get("type"));
        click(R.id.iv_action);
        assertEquals("a finished session starts anew", 1, last(MAC)[5]);
        assertTrue("and its music plays again", VoicePlayer.getVoicePlayer(page.getContext()).isPlaying());
    }

    @Test
    public void gearStopsAtOneAndSixteenAndStopWritesOff() {
        click(R.id.iv_action);
        // Minus at gear 1 writes nothing; of the 20 plus taps only 15 write, for gears 2 to 16, so
        // 16 frames in all with the start.
        click(R.id.iv_jian);
        assertEquals("Gear 1", text(page, R.id.tv_dangwei));
        for (int i = 0; i < 20; i++) {
            click(R.id.iv_jia);
        }
        assertEquals("Gear 16", text(page, R.id.tv_dangwei));
        assertWritten(MAC, 1, CustomConstants.JIANJING_MODEL[0], CustomConstants.JIANJING_BYTES[0][15]);
        assertEquals(1 + 15, SimulatedDevices.written(MAC).size());
        click(R.id.iv_action);
        assertWritten(MAC, 0, CustomConstants.JIANJING_MODEL[0], CustomConstants.JIANJING_BYTES[0][15]);
        assertEquals("Start", text(page, R.id.tv_action));
    }

    @Test
    public void batteryVoltageSelectsOneOfFourLevels() {
        // Level to icon: 9 gives icon 4, 8 and 6 give icon 3, 5 and 3 give icon 2, and 2 and 0
        // give icon 1; after the last frame the percent shows 0.
        int[][] levels = {{9, R.mipmap.icon_dian_4}, {8, R.mipmap.icon_dian_3}, {6, R.mipmap.icon_dian_3},
                {5, R.mipmap.icon_dian_2}, {3, R.mipmap.icon_dian_2}, {2, R.mipmap.icon_dian_1}, {0, R.mipmap.icon_dian_1}};
        battery(page, 0, levels, v -> send(5, 0, v));
        assertEquals("0", text(page, R.id.tv_dianlang));
    }

    @Test
    public void secondSessionOnTheSameDayUpdatesTheDayRow() {
        // A frame at 11:59 elapsed ends a session with no start tap. The second session must
        // update the same row, so its tight value minus half the first value, rounded down, is a
        // Barthel table entry.
        send(11, 59, 9);
        DeviceDataBean first = rows().get(0);
        int firstTight = first.getBefore_tight();
        send(11, 59, 9);
        List<DeviceDataBean> rows = rows();
        assertEquals(1, rows.size());
        assertEquals(first.getId(), rows.get(0).getId());
        assertTrue(in(CustomConstants.before_barthel10, rows.get(0).getBefore_tight() - firstTight / 2));
    }

    private void click(int id) {
        Host.tap(page, id, 10);
    }

    /**
     * Elapsed seconds go big-endian into bytes 5 and 6: 11:59 is 719 seconds, so 719 / 256 = 2 and
     * 719 % 256 = 207. The level sits at byte 4, and the rest of the 20 bytes stay zero.
     */
    private void send(int minute, int second, int level) {
        byte[] frame = new byte[20];
        frame[4] = (byte) level;
        frame[5] = (byte) ((minute * 60 + second) / 256);
        frame[6] = (byte) ((minute * 60 + second) % 256);
        SimulatedDevices.send(MAC, frame);
        Host.idle(10);
    }
}
