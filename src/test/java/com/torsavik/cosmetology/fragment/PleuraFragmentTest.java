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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smartbeauty.SmartBeautyServer;

/** Job 10: the pleura screen (type 1). A named device reads frames as [8] minute, [9] second, [15] volts*10. */
@RunWith(RobolectricTestRunner.class)
public class PleuraFragmentTest {
    private static final String MAC = "AA:00:00:00:01:01";
    private View page;

    @Before
    public void setUp() throws Exception {
        Host.world();
    }

    private void open(String name) throws Exception {
        page = ((PleuraFragment) Host.page(Host.addDevice(1, name, MAC))).getView();
        SimulatedDevices.clearWritten(MAC);
    }

    private byte[] tap(int id) {
        page.findViewById(id).performClick();
        return last(MAC);
    }

    private void frame(int volts, int minute, int second) {
        byte[] frame = new byte[16];
        frame[8] = (byte) minute;
        frame[9] = (byte) second;
        frame[15] = (byte) volts;
        SimulatedDevices.send(MAC, frame);
        Host.idle(50);
    }

    @Test
    public void namedPleuraRunsASessionToItsResult() throws Exception {
        SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication(), "province");
        SharedPreferencesUtil.putData("province", "North");
        open("DMK28");
        assertEquals(page.getContext().getString(R.string.connect), text(page, R.id.tv_ble_connect));

        byte[] start = tap(R.id.iv_action);
        assertEquals(1, start[5]);
        assertEquals(CustomConstants.XIONGMO_MODEL[0], start[9]);
        assertEquals(CustomConstants.XIONGMO_BYTES[0][0], start[8]);
        assertEquals("Stop", text(page, R.id.tv_action));
        assertTrue(VoicePlayer.getVoicePlayer(page.getContext()).isPlaying());
        assertEquals(CustomConstants.XIONGMO_MODEL[2], tap(R.id.rl_anmo)[9]);
        assertEquals(CustomConstants.XIONGMO_BYTES[2][1], tap(R.id.iv_jia)[8]);
        assertEquals("Gear 2", text(page, R.id.tv_dangwei));

        frame(41, 12, 0);
        frame(41, 11, 30);
        assertEquals("1130", text(page, R.id.tv_dingshi));
        assertEquals("99", text(page, R.id.tv_dianlang));
        frame(41, 0, 1);
        DeviceDataBean stored = rows().get(0);
        assertEquals(1, stored.getType());
        assertTrue(stored.getMac().startsWith(MAC));
        assertTrue(in(CustomConstants.before_soft10, stored.getBefore_soft()));
        assertTrue(Host.follow() instanceof SuccessActivity);
        assertFalse(VoicePlayer.getVoicePlayer(page.getContext()).isPlaying());

        Host.idle(1500);
        SmartBeautyServer.Form device = null, membrane = null;
        for (SmartBeautyServer.Form form : Host.server.forms()) {
            if (form.path.equals(SmartBeautyServer.DEVICE_PATH)) device = form;
            if (form.path.equals(SmartBeautyServer.MEMBRANE_PATH)) membrane = form;
        }
        assertEquals(MAC, device.fields.get("mac"));
        assertEquals("1", device.fields.get("type"));
        assertEquals("North", device.fields.get("province"));
        assertEquals(MAC, membrane.fields.get("mac"));
        assertEquals("1", membrane.fields.get("type"));
    }

    @Test
    public void gearStaysWithin1To16AndMixedModeStepsThroughTheModes() throws Exception {
        open("ZZFM");
        tap(R.id.iv_action);
        SimulatedDevices.clearWritten(MAC);
        assertNull("no gear below 1", tap(R.id.iv_jian));
        for (int i = 0; i < 20; i++) {
            tap(R.id.iv_jia);
        }
        assertEquals("Gear 16", text(page, R.id.tv_dangwei));
        assertEquals(15, SimulatedDevices.written(MAC).size());
        assertEquals(CustomConstants.XIONGMO_BYTES[0][15], last(MAC)[8]);

        frame(41, 7, 59);
        assertEquals(CustomConstants.XIONGMO_MODEL[1], last(MAC)[9]);
        frame(41, 3, 59);
        assertEquals(CustomConstants.XIONGMO_MODEL[2], last(MAC)[9]);
        assertEquals(17, SimulatedDevices.written(MAC).size());
    }

    @Test
    public void batteryIconFollowsTheVoltageAndASecondRunTheSameDayUpdates() throws Exception {
        open("ZZFM");
        int[][] cases = {{33, R.mipmap.icon_dian_1}, {36, R.mipmap.icon_dian_2}, {38, R.mipmap.icon_dian_3}, {50, R.mipmap.icon_dian_4}};
        battery(page, 0, cases, v -> frame(v, 5, 0));
        assertEquals("99", text(page, R.id.tv_dianlang));

        frame(41, 0, 1);
        assertTrue(Host.follow() instanceof SuccessActivity);
        long id = rows().get(0).getId();
        frame(41, 0, 1);
        assertTrue(Host.follow() instanceof SuccessActivity);
        assertEquals(1, rows().size());
        assertEquals(id, (long) rows().get(0).getId());
    }
}
