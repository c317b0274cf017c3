/*
 * Checks that each mode row of the private film screen (type 5) for an "Fmix" device sends its own
 * mode and gear bytes. The start tap sends run flag [5] with the first mode at [9]. Each row then
 * sends its mode at [9], and one increase sends that mode's gear-2 byte at [8].
 */
package com.torsavik.cosmetology.fragment;

import static com.torsavik.cosmetology.Host.last;
import static com.torsavik.cosmetology.base.CustomConstants.SIMO_BYTES21;
import static com.torsavik.cosmetology.base.CustomConstants.SIMO_MODEL21;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.torsavik.cosmetology.Host;
import com.torsavik.cosmetology.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The private film screen's own rows for an "Fmix" device; its shared jobs are in BodyFilmScreensTest. */
@RunWith(RobolectricTestRunner.class)
public class PrivateFilmFragmentTest {
    private static final String MAC = "E5:00:00:00:00:01";
    private View screen;

    @Before
    public void setUp() throws Exception {
        Host.world();
    }

    @Test
    public void fmixRowsUseTheirOwnModes() throws Exception {
        screen = Host.page(Host.addDevice(5, "Fmix", MAC)).getView();
        tap(R.id.iv_action);
        assertEquals(1, last(MAC)[5]);
        assertEquals(SIMO_MODEL21[0], last(MAC)[9]);
        // Row order matches the index into SIMO_MODEL21 and SIMO_BYTES21.
        int[] rows = {R.id.rl_rufang, R.id.rl_shutong, R.id.rl_maichong, R.id.rl_anmo};
        for (int mode = 0; mode < rows.length; mode++) {
            tap(rows[mode]);
            assertEquals(SIMO_MODEL21[mode], last(MAC)[9]);
            tap(R.id.iv_jia);
            // Index [1] is expected after every row, so each row's first increase must land on
            // gear 2.
            assertEquals(SIMO_BYTES21[mode][1], last(MAC)[8]);
        }
    }

    /**
     * Each click is followed by a 50 ms idle, so the resulting write can be read through
     * last(MAC).
     */
    private void tap(int id) {
        Host.tap(screen, id, 50);
    }
}
