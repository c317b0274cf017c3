package com.torsavik.cosmetology.fragment;

import static com.torsavik.cosmetology.Host.assertWritten;
import static com.torsavik.cosmetology.Host.battery;
import static com.torsavik.cosmetology.Host.form;
import static com.torsavik.cosmetology.Host.in;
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

/** Job 21: the MagicBelt screen (type 12) with a named "ZNYF" device. */
@RunWith(RobolectricTestRunner.class)
public class MagicBeltFragmentTest {
    private static final String MAC = "C0:12:00:00:00:01";
    private View page;

    @Before
    public void setUp() throws Exception {
        Application app = Host.world();
        SharedPreferencesUtil.getInstance(app, "province");
        SharedPreferencesUtil.putData("province", "Hubei");
        SharedPreferencesUtil.putData("city", "Wuhan");
        MainActivity main = Host.addDevice(12, "ZNYF", MAC);
        page = ((MagicBeltFragment) Host.page(main)).getView();
    }

    @Test
    public void sessionRunsFromStartToResult() throws Exception {
        assertEquals("Connected", text(page, R.id.tv_ble_connect));
        click(R.id.iv_action);
        assertWritten(MAC, 1, CustomConstants.ZNMD_MODEL[0], CustomConstants.ZNMD_BYTES[0][0]);
        assertTrue(VoicePlayer.getVoicePlayer(page.getContext()).isPlaying());
        click(R.id.rl_rounie);
        assertWritten(MAC, 1, CustomConstants.ZNMD_MODEL[2], CustomConstants.ZNMD_BYTES[2][0]);
        click(R.id.iv_jia);
        assertWritten(MAC, 1, CustomConstants.ZNMD_MODEL[2], CustomConstants.ZNMD_BYTES[2][1]);
        assertEquals("Gear 2", text(page, R.id.tv_dangwei));

        send(12, 0, 41);
        assertEquals("120", text(page, R.id.tv_dingshi));
        assertEquals("99", text(page, R.id.tv_dianlang));
        send(11, 30, 37);
        assertEquals("1130", text(page, R.id.tv_dingshi));
        assertEquals("50", text(page, R.id.tv_dianlang));
        send(0, 1, 37);

        DeviceDataBean stored = rows().get(0);
        assertEquals(12, stored.getType());
        assertTrue(in(CustomConstants.before_soft10, stored.getBefore_soft()));
        Activity result = Host.follow();
        assertTrue(result instanceof SuccessActivity);
        assertEquals(DevicesFragment.devicesBean.getDeviceMac(), ((DeviceDataBean) result.getIntent().getParcelableExtra("deviceDataBean")).getMac());
        assertFalse(VoicePlayer.getVoicePlayer(page.getContext()).isPlaying());

        SmartBeautyServer.Form device = form(MAC, SmartBeautyServer.DEVICE_PATH);
        assertEquals("12", device.fields.get("type"));
        assertEquals("Hubei", device.fields.get("province"));
        assertEquals("Wuhan", device.fields.get("city"));
        assertEquals("12", form(MAC, SmartBeautyServer.MEMBRANE_PATH).fields.get("type"));
    }

    @Test
    public void gearStopsAtOneAndSixteenAndStopWritesOff() {
        click(R.id.iv_action);
        click(R.id.iv_jian);
        assertEquals("Gear 1", text(page, R.id.tv_dangwei));
        for (int i = 0; i < 20; i++) {
            click(R.id.iv_jia);
        }
        assertEquals("Gear 16", text(page, R.id.tv_dangwei));
        assertWritten(MAC, 1, CustomConstants.ZNMD_MODEL[0], CustomConstants.ZNMD_BYTES[0][15]);
        assertEquals(1 + 15, SimulatedDevices.written(MAC).size());
        click(R.id.iv_action);
        assertWritten(MAC, 0, CustomConstants.ZNMD_MODEL[0], CustomConstants.ZNMD_BYTES[0][15]);
        assertEquals("Start", text(page, R.id.tv_action));
    }

    @Test
    public void batteryVoltageSelectsOneOfFourLevels() {
        int[][] levels = {{41, R.mipmap.home_but_y252_def}, {38, R.mipmap.home_but_y212_def},
                {36, R.mipmap.home_but_y232_def}, {34, R.mipmap.home_but_y22_def}, {50, R.mipmap.home_but_y252_def}};
        battery(page, 1, levels, v -> send(5, 0, v));
        assertEquals("99", text(page, R.id.tv_dianlang));
    }

    @Test
    public void secondSessionOnTheSameDayUpdatesTheDayRow() {
        send(0, 1, 41);
        DeviceDataBean first = rows().get(0);
        int firstSoft = first.getBefore_soft();
        send(0, 1, 41);
        List<DeviceDataBean> rows = rows();
        assertEquals(1, rows.size());
        assertEquals(first.getId(), rows.get(0).getId());
        assertTrue(in(CustomConstants.before_soft10, rows.get(0).getBefore_soft() - firstSoft / 2));
    }

    private void click(int id) {
        Host.tap(page, id, 10);
    }

    private void send(int minute, int second, int volts) {
        Host.sendTime(MAC, minute, second, volts, 10);
    }
}
