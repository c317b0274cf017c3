package com.torsavik.cosmetology.fragment;

import static com.torsavik.cosmetology.Host.battery;
import static com.torsavik.cosmetology.Host.last;
import static com.torsavik.cosmetology.Host.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;

import com.clj.fastble.SimulatedDevices;
import com.torsavik.cosmetology.Host;
import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.activity.MainActivity;
import com.torsavik.cosmetology.utils.SharedPreferencesUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chest sticker screen (type 3). It has no start button or session: each setting is a
 * frame 66 BB 01 len cmd value.. xor, and the device's A0 frame carries battery, mode, gear, heat, light.
 */
@RunWith(RobolectricTestRunner.class)
public class ChestStickerFragmentTest {
    private static final String MAC = "AA:00:00:00:03:01";
    private View page;
    private final List<String> failedSubscribers = new ArrayList<>();

    /**
     * A chest mask (type 1) is linked beside the sticker; its page stays alive next to the sticker's.
     * Handlers that fail from here on, the pages' making included, are kept in failedSubscribers.
     */
    @Before
    public void setUp() throws Exception {
        Host.world();
        EventBus.getDefault().register(this);
        MainActivity main = Host.addDevice(1, "DMK28", "AA:00:00:00:01:01");
        Host.addDevice(main, 3, "BRA-C", MAC);
        page = ((ChestStickerFragment) Host.page(main)).getView();
    }

    @Subscribe
    public void onSubscriberException(SubscriberExceptionEvent event) {
        failedSubscribers.add(event.causingSubscriber.getClass().getSimpleName());
    }

    private byte[] tap(int id) {
        page.findViewById(id).performClick();
        return last(MAC);
    }

    private void state(int battery, int mode, int gear, int heat, int light) {
        SimulatedDevices.send(MAC, new byte[]{0x66, (byte) 0xBB, 1, 9, (byte) 0xA0, (byte) battery, 0, 0,
                (byte) mode, (byte) gear, (byte) heat, 0, 1, (byte) light, 0});
        Host.idle(50);
    }

    private boolean checked(int id) {
        return ((CompoundButton) page.findViewById(id)).isChecked();
    }

    @Test
    public void chestStickerSendsEachSettingAndShowsTheDeviceState() throws Exception {
        assertEquals(page.getContext().getString(R.string.connect), text(page, R.id.tv_ble_connect));
        assertArrayEquals("asks for the state", new byte[]{0x66, (byte) 0xBB, 1, 2, (byte) 0xA0, 0, 126}, SimulatedDevices.written(MAC).get(0));

        assertArrayEquals(new byte[]{0x66, (byte) 0xBB, 1, 2, (byte) 0xA1, 2, 125}, tap(R.id.rb_liliao));
        assertTrue(checked(R.id.rb_liliao));
        assertArrayEquals(new byte[]{0x66, (byte) 0xBB, 1, 2, (byte) 0xA2, 3, 127}, tap(R.id.rb_gao));
        assertArrayEquals(new byte[]{0x66, (byte) 0xBB, 1, 2, (byte) 0xA4, 2, 120}, tap(R.id.rb_erdang));
        assertArrayEquals(new byte[]{0x66, (byte) 0xBB, 1, 3, (byte) 0xA3, 2, 0x58, 38}, tap(R.id.rb_fenzhong10));
        assertEquals(10, SharedPreferencesUtil.getData("sp_xiongtie_time", 15));
        assertArrayEquals(new byte[]{0x66, (byte) 0xBB, 1, 2, (byte) 0xA5, 1, 122}, tap(R.id.switch_guangliao));
        assertArrayEquals(new byte[]{0x66, (byte) 0xBB, 1, 2, (byte) 0xA1, 0, 127}, tap(R.id.tv_close));

        state(55, 4, 3, 2, 0);
        assertEquals("55", text(page, R.id.tv_dianlang));
        assertTrue(checked(R.id.rb_fumo) && checked(R.id.rb_sandnag) && checked(R.id.rb_zhong) && checked(R.id.rb_fenzhong10));
        assertTrue(!checked(R.id.switch_guangliao) && !checked(R.id.rb_liliao) && !checked(R.id.rb_gao));
        // The sticker's frames are its page's alone: the chest mask's page never handled one.
        assertEquals(Collections.emptyList(), failedSubscribers);
    }

    /** The page is made after its link's sticky event was posted; it handles that event with its views bound. */
    @Test
    public void pageMadeAfterItsLinkHandlesTheStickyLinkEvent() {
        assertEquals(Collections.emptyList(), failedSubscribers);
        assertEquals(page.getContext().getString(R.string.connect), text(page, R.id.tv_ble_connect));
    }

    @Test
    public void batteryIconFollowsThePercentAndOtherFramesAreIgnored() {
        int[][] cases = {{20, R.mipmap.icon_dian_1}, {40, R.mipmap.icon_dian_2}, {60, R.mipmap.icon_dian_3}, {100, R.mipmap.icon_dian_4}};
        battery(page, 0, cases, v -> state(v, 1, 1, 0, 0));
        SimulatedDevices.send(MAC, new byte[]{0x66, (byte) 0xBB, 1, 9, (byte) 0xA1, 5, 0, 0, 2, 2, 2, 0, 1, 1, 0});
        Host.idle(50);
        assertEquals("100", text(page, R.id.tv_dianlang));
        assertTrue(checked(R.id.rb_fengxiong) && checked(R.id.rb_guan));
    }
}
