/*
 * Drives the mask screen as a user would, against simulated devices and a local test service. Each
 * test opens the screen for one device address, clears what was written so far, then taps views
 * and feeds time frames. After each tap it reads the last command written to that address. The
 * session test goes from the start tap through gear and mode changes and the stored result row to
 * the uploaded forms. Other tests cover the 1 to 16 gear range, the battery icon, which frames end
 * a session, a recreated view, connecting two stored addresses, and the blank-name command layout.
 */
package com.torsavik.cosmetology.fragment;

import static com.torsavik.cosmetology.Host.battery;
import static com.torsavik.cosmetology.Host.in;
import static com.torsavik.cosmetology.Host.last;
import static com.torsavik.cosmetology.Host.rows;
import static com.torsavik.cosmetology.Host.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.clj.fastble.BleManager;
import com.clj.fastble.SimulatedDevices;
import com.torsavik.cosmetology.Host;
import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.activity.MainActivity;
import com.torsavik.cosmetology.activity.SuccessActivity;
import com.torsavik.cosmetology.base.CustomConstants;
import com.torsavik.cosmetology.base.MyApplication;
import com.torsavik.cosmetology.bean.DeviceDataBean;
import com.torsavik.cosmetology.bean.DevicesBean;
import com.torsavik.cosmetology.utils.SharedPreferencesUtil;
import com.torsavik.cosmetology.utils.VoicePlayer;
import com.torsavik.cosmetology.widget.LoadingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import smartbeauty.SmartBeautyServer;

/** The mask screen (type 0). A named device reads frames as [4] volts*10, [5] minute, [6] second. */
@RunWith(RobolectricTestRunner.class)
public class MaskFragmentTest {
    /**
     * Every helper below sends and reads frames for this one address, so a test that adds a second
     * device must name it itself.
     */
    private static final String MAC = "AA:00:00:00:00:01";
    /**
     * Set by open and replaced in the recreated-view test, because a detach and attach gives the
     * screen a new view.
     */
    private View page;

    @Before
    public void setUp() throws Exception {
        // Runs before each test; HelpersTest also uses it to get the Application.
        Host.world();
    }

    /**
     * Clearing after the page opens means that last(MAC) and the written count see only what the
     * test's own taps and frames cause.
     */
    private void open(String name) throws Exception {
        page = ((MaskFragment) Host.page(Host.addDevice(0, name, MAC))).getView();
        SimulatedDevices.clearWritten(MAC);
    }

    /**
     * Returns the last frame written to the address, not necessarily one this click caused. With
     * nothing new written it is the previous command, or null after a clear.
     */
    private byte[] tap(int id) {
        page.findViewById(id).performClick();
        return last(MAC);
    }

    /**
     * The trailing 50 is passed through to Host.sendMaskTime with the three frame values.
     */
    private void frame(int volts, int minute, int second) {
        Host.sendMaskTime(MAC, volts, minute, second, 50);
    }

    @Test
    public void namedMaskRunsASessionToItsResult() throws Exception {
        // Province and city are seeded here so the uploaded device form can be checked for them
        // after the session.
        SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication(), "province");
        SharedPreferencesUtil.putData("province", "North");
        SharedPreferencesUtil.putData("city", "Harbour");
        open("ZNMM-F");
        assertEquals(page.getContext().getString(R.string.connect), text(page, R.id.tv_ble_connect));

        // Only the first nine bytes are compared. Byte [7] is the run flag that the last lines of
        // this test check again.
        assertArrayEquals(new byte[]{(byte) 0xDE, 9, CustomConstants.MIANMO_MODEL[0], CustomConstants.MIANMO_BYTES[0][0], 0, 0, 0, 1, (byte) 0xED},
                Arrays.copyOf(tap(R.id.iv_action), 9));
        assertEquals("Stop", text(page, R.id.tv_action));
        assertTrue(VoicePlayer.getVoicePlayer(page.getContext()).isPlaying());
        assertEquals(CustomConstants.MIANMO_MODEL[1], tap(R.id.rl_daoru)[2]);
        assertEquals(CustomConstants.MIANMO_BYTES[1][1], tap(R.id.iv_jia)[3]);
        assertEquals("Gear 2", text(page, R.id.tv_dangwei));

        // The first frame at 12:00 starts the countdown, and the next shows 11:45 as minute and
        // second side by side, giving "1145".
        frame(41, 12, 0);
        frame(41, 11, 45);
        assertEquals("1145", text(page, R.id.tv_dingshi));
        // A volts value of 41 shows as "99", and the battery test also expects "99" after its last
        // frame at 50.
        assertEquals("99", text(page, R.id.tv_dianlang));
        // A frame at 0:01 on a running session ends it. This stores the row, opens SuccessActivity
        // and stops the music.
        frame(41, 0, 1);
        DeviceDataBean stored = rows().get(0);
        assertEquals(0, stored.getType());
        assertTrue(stored.getMac().startsWith(MAC));
        assertTrue(in(CustomConstants.before_mianmo_elasticity10, stored.getBefore_elasticity()));
        assertTrue(Host.follow() instanceof SuccessActivity);
        assertFalse(VoicePlayer.getVoicePlayer(page.getContext()).isPlaying());

        // The wait lets the uploads reach the test service before its forms are read.
        Host.idle(1500);
        // If a path is posted more than once, the last form for it wins. A missing path leaves
        // null, and the test then fails on the field reads below.
        SmartBeautyServer.Form device = null, membrane = null;
        for (SmartBeautyServer.Form form : Host.server.forms()) {
            if (form.path.equals(SmartBeautyServer.DEVICE_PATH)) device = form;
            if (form.path.equals(SmartBeautyServer.MEMBRANE_PATH)) membrane = form;
        }
        assertEquals(MAC, device.fields.get("mac"));
        assertEquals("0", device.fields.get("type"));
        assertEquals("North", device.fields.get("province"));
        assertEquals("Harbour", device.fields.get("city"));
        assertEquals(MAC, membrane.fields.get("mac"));
        assertEquals("0", membrane.fields.get("type"));
        // After the result, the same start button sends a run flag of 1 again instead of a stop.
        assertEquals("a finished session starts anew", 1, tap(R.id.iv_action)[7]);
        assertTrue("and its music plays again", VoicePlayer.getVoicePlayer(page.getContext()).isPlaying());
    }

    @Test
    public void gearStaysWithin1To16AndMixedModeStepsThroughTheModes() throws Exception {
        open("ZNMM");
        tap(R.id.iv_action);
        SimulatedDevices.clearWritten(MAC);
        // The written list was just cleared, so null means a decrease at gear 1 sent nothing.
        assertNull("no gear below 1", tap(R.id.iv_jian));
        for (int i = 0; i < 20; i++) {
            tap(R.id.iv_jia);
        }
        assertEquals("Gear 16", text(page, R.id.tv_dangwei));
        // Twenty increases from gear 1 write only 15 commands, for gears 2 to 16. The five taps
        // past the cap send nothing.
        assertEquals(15, SimulatedDevices.written(MAC).size());
        // At the cap this tap writes nothing, so tap returns the gear-16 command, which is index
        // 15 of the gear table.
        assertEquals(CustomConstants.MIANMO_BYTES[0][15], tap(R.id.iv_jia)[3]);

        // Mixed mode steps by the remaining time: at 7:59 it sends mode [1] and at 3:59 mode [2].
        frame(41, 7, 59);
        assertEquals(CustomConstants.MIANMO_MODEL[1], last(MAC)[2]);
        frame(41, 3, 59);
        assertEquals(CustomConstants.MIANMO_MODEL[2], last(MAC)[2]);
        // That is 15 gear commands plus the two mode changes.
        assertEquals(17, SimulatedDevices.written(MAC).size());
    }

    @Test
    public void batteryIconFollowsTheVoltage() throws Exception {
        open("ZNMM");
        tap(R.id.iv_action);
        int[][] cases = {{33, R.mipmap.icon_dian_1}, {36, R.mipmap.icon_dian_2}, {38, R.mipmap.icon_dian_3}, {50, R.mipmap.icon_dian_4}};
        // Each case pairs a volts*10 value with the icon expected after a frame carrying it; the
        // frames all sit at 5:00.
        battery(page, 0, cases, v -> frame(v, 5, 0));
        assertEquals("99", text(page, R.id.tv_dianlang));
    }

    @Test
    public void sessionEndNeedsARunAndASecondRunTheSameDayUpdates() throws Exception {
        open("ZNMM");
        // The second tap stops the session started by the first, so the 0:01 frame below finds
        // nothing running.
        tap(R.id.iv_action);
        tap(R.id.iv_action);
        frame(41, 0, 1);
        assertTrue("not running: nothing stored", rows().isEmpty());
        assertNull(Host.follow());

        // A 12:00 frame followed by 0:01 is expected to complete a session even after the stop
        // tap.
        frame(41, 12, 0);
        frame(41, 0, 1);
        assertTrue(Host.follow() instanceof SuccessActivity);
        // The second session on the same day must update this row in place: the count stays 1 and
        // the id is unchanged.
        long id = rows().get(0).getId();
        frame(41, 12, 0);
        frame(41, 0, 1);
        assertTrue(Host.follow() instanceof SuccessActivity);
        assertEquals(1, rows().size());
        assertEquals(id, (long) rows().get(0).getId());
    }

    /** The page's view made again while the page lives on (as back from the back stack) still shows the device's frames. */
    @Test
    public void viewMadeAgainStillShowsTheDevicesFrames() throws Exception {
        // The page is kept so the same fragment instance can be detached and attached through its
        // own manager.
        MaskFragment mask = Host.page(Host.addDevice(0, "ZNMM", MAC));
        FragmentManager fm = mask.getParentFragmentManager();
        // Detaching and attaching with commitNow destroys and rebuilds the view at once, so the
        // old page reference no longer applies.
        fm.beginTransaction().detach(mask).commitNow();
        fm.beginTransaction().attach(mask).commitNow();
        page = mask.getView();
        tap(R.id.iv_action);
        frame(41, 11, 45);
        assertEquals("1145", text(page, R.id.tv_dingshi));
        assertEquals("99", text(page, R.id.tv_dianlang));
    }

    /** A mask stored with two addresses, joined as the app joins them; once a connect tap links both, no connecting dialog is left. */
    @Test
    public void connectTapOnTwoAddressesLeavesNoConnectingDialog() throws Exception {
        String second = "AA:00:00:00:00:02";
        DevicesBean stored = new DevicesBean();
        stored.setDeviceType(0);
        stored.setDeviceName("ZNMM");
        stored.setDName("ZNMM");
        // Both addresses are stored in one field, each followed by "@".
        stored.setDeviceMac(MAC + "@" + second + "@");
        MyApplication.getInstance().getDaoInstant().insert(stored);
        SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication(), "agreed");
        // The stored "agreed" value of 1 is set before MainActivity opens, since the activity is
        // created after it.
        SharedPreferencesUtil.putData("agreed", 1);
        MainActivity main = Host.open(MainActivity.class, null);
        // The idle runs before the devices come into range, so the connect tap below is the step
        // that links them.
        Host.idle(3100);
        SimulatedDevices.putInRange("ZNMM", MAC);
        SimulatedDevices.putInRange("ZNMM", second);
        // Host.tap clicks the home page's connect view and then idles for 500 ms.
        Host.tap(Host.page(main).getView(), R.id.tv_ble_connect, 500);
        assertEquals(2, BleManager.getInstance().getAllConnectedDevice().size());
        // A LoadingDialog may have been shown along the way; the test only requires that none is
        // still showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof LoadingDialog && dialog.isShowing());
        }
    }

    /** A blank name takes the branches of the screen's blank name literals: [5] run, [8] gear, [9] mode. */
    @Test
    public void blankNamedMaskInfuseRowWritesTheInfuseMode() throws Exception {
        // With a blank name the run flag is at [5] and the mode at [9], not at [7] and [2] as for
        // a named mask.
        open("");
        assertEquals(1, tap(R.id.iv_action)[5]);
        // The jinghua and daoru rows send modes [1] and [2] of the ZNMM_F table.
        assertEquals(CustomConstants.ZNMM_F_MIANMO_MODEL[1], tap(R.id.rl_jinghua)[9]);
        assertEquals(CustomConstants.ZNMM_F_MIANMO_MODEL[2], tap(R.id.rl_daoru)[9]);
    }
}
