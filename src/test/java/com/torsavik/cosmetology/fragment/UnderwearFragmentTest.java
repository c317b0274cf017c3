package com.torsavik.cosmetology.fragment;

import static com.torsavik.cosmetology.Host.assertWritten;
import static com.torsavik.cosmetology.Host.battery;
import static com.torsavik.cosmetology.Host.form;
import static com.torsavik.cosmetology.Host.in;
import static com.torsavik.cosmetology.Host.last;
import static com.torsavik.cosmetology.Host.onlyRow;
import static com.torsavik.cosmetology.Host.text;
import static com.torsavik.cosmetology.base.CustomConstants.ZNNK_BYTES;
import static com.torsavik.cosmetology.base.CustomConstants.ZNNK_MODEL;
import static com.torsavik.cosmetology.base.CustomConstants.before_soft10;
import static com.torsavik.cosmetology.base.CustomConstants.ZNYF_BYTES;
import static com.torsavik.cosmetology.base.CustomConstants.before_soft10_after;
import static com.torsavik.cosmetology.base.CustomConstants.before_tight10_after;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.clj.fastble.SimulatedDevices;
import com.torsavik.cosmetology.Host;
import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.activity.MainActivity;
import com.torsavik.cosmetology.activity.SuccessActivity;
import com.torsavik.cosmetology.bean.DeviceDataBean;
import com.torsavik.cosmetology.utils.SharedPreferencesUtil;
import com.torsavik.cosmetology.utils.VoicePlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

import smartbeauty.SmartBeautyServer;

/** Job 20: the Underwear screen (type 11) of a named device, from adding it to the result. */
@RunWith(RobolectricTestRunner.class)
public class UnderwearFragmentTest {
    private static final String MAC = "C0:00:00:00:11:01";
    private MainActivity main;
    private View page;

    @Before
    public void setUp() throws Exception {
        SharedPreferencesUtil.getInstance(Host.world(), "province");
        SharedPreferencesUtil.putData("province", "Zhejiang");
        SharedPreferencesUtil.putData("city", "Hangzhou");
        SharedPreferencesUtil.putData("latitude", "30.28");
        main = Host.addDevice(11, "ZNYF", MAC);
        page = ((UnderwearFragment) Host.page(main)).getView();
        Host.idle(1000);
    }

    @Test
    public void sessionRunsFromStartToResult() throws Exception {
        assertEquals(main.getString(R.string.connect), text(page, R.id.tv_ble_connect));
        click(R.id.iv_action);
        assertWritten(MAC, 1, ZNNK_MODEL[0], ZNNK_BYTES[0][0]);
        assertTrue(VoicePlayer.getVoicePlayer(main).isPlaying());
        click(R.id.iv_jia);
        assertWritten(MAC, 1, ZNNK_MODEL[0], ZNNK_BYTES[0][1]);
        click(R.id.rl_rounie);
        assertWritten(MAC, 1, ZNNK_MODEL[2], ZNNK_BYTES[2][0]);
        click(R.id.rl_shutong);
        assertWritten(MAC, 1, ZNNK_MODEL[1], ZNNK_BYTES[1][0]);
        send(15, 0, 37);
        assertEquals("150", text(page, R.id.tv_dingshi));
        assertEquals("50", text(page, R.id.tv_dianlang));
        send(11, 30, 37);
        send(0, 1, 37);
        assertFalse(VoicePlayer.getVoicePlayer(main).isPlaying());
        DeviceDataBean row = onlyRow();
        assertEquals(11, row.getType());
        assertTrue(in(before_soft10, row.getBefore_soft()));
        // a first session's after figures come from the 1-10 tables (its first four entries)
        assertTrue(in(Arrays.copyOf(before_soft10_after, 4), row.getAfter_soft() - row.getBefore_soft() / 2));
        assertTrue(in(Arrays.copyOf(before_tight10_after, 4), row.getAfter_tight() - row.getBefore_tight() / 2));
        assertTrue(Host.follow() instanceof SuccessActivity);
        Map<String, String> device = form(MAC, SmartBeautyServer.DEVICE_PATH).fields;
        assertEquals("11", device.get("type"));
        assertEquals("Hangzhou", device.get("city"));
        assertEquals("30.28", device.get("latitude"));
        assertEquals("11", form(MAC, SmartBeautyServer.MEMBRANE_PATH).fields.get("type"));
    }

    @Test
    public void gearLimitsBatteryLevelsSameDayUpdateAndDrop() throws Exception {
        click(R.id.iv_action);
        int count = SimulatedDevices.written(MAC).size();
        click(R.id.iv_jian);
        byte[] otherTable = ZNYF_BYTES[0];
        ZNYF_BYTES[0] = new byte[16]; // another device's gear codes, made to differ from this one's
        try {
            for (int i = 0; i < 16; i++) {
                click(R.id.iv_jia);
            }
        } finally {
            ZNYF_BYTES[0] = otherTable;
        }
        assertEquals(count + 15, SimulatedDevices.written(MAC).size());
        assertEquals(ZNNK_BYTES[0][15], last(MAC)[8]);
        assertEquals(main.getString(R.string.dangwei, 16), text(page, R.id.tv_dangwei));
        click(R.id.iv_action);
        assertEquals(0, last(MAC)[5]);
        int[][] levels = {{34, R.mipmap.home_but_y22_def}, {37, R.mipmap.home_but_y232_def},
                {39, R.mipmap.home_but_y212_def}, {45, R.mipmap.home_but_y252_def}};
        battery(page, 1, levels, v -> send(10, 0, v));
        send(0, 1, 37);
        Long id = onlyRow().getId();
        send(0, 1, 37);
        assertEquals(id, onlyRow().getId());
        assertTrue(in(before_soft10_after, onlyRow().getAfter_soft()));
        SimulatedDevices.outOfRange(MAC);
        Host.idle(1100);
        assertEquals(main.getString(R.string.dis_connected), text(page, R.id.tv_ble_connect));
    }

    private void click(int id) {
        Host.tap(page, id, 50);
    }

    private static void send(int minute, int second, int volt) {
        Host.sendTime(MAC, minute, second, volt, 50);
    }
}
