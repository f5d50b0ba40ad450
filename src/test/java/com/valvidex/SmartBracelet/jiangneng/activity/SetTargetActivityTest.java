/*
 * Robolectric tests for the step-target screen. Each test sets the seek bar or leaves it at its
 * default, then calls complete. It then checks the toast, the targetStep1 attribute, the stored
 * SetInfo rows and the last bytes sent to the band. The tests rely on AppTest's start,
 * connectBand, lastCommand and shared, and sleep 500 ms before each complete that must be
 * accepted.
 */
package com.valvidex.SmartBracelet.jiangneng.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.valvidex.SmartBracelet.jiangneng.AppTest;
import com.valvidex.SmartBracelet.jiangneng.R;
import com.valvidex.SmartBracelet.jiangneng.db.DBUtil;
import com.valvidex.SmartBracelet.jiangneng.entity.SetInfo;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SetTargetActivityTest extends AppTest {

    @Test
    public void savesTheTargetOnceAndSendsItToTheBand() throws Exception {
        // The arguments alternate key and value.
        start("currentAccount", "lily", "currentAddress", BAND);
        connectBand();
        SetTargetActivity screen = Robolectric.buildActivity(SetTargetActivity.class).setup().get();
        SeekBar seekBar = screen.findViewById(R.id.step_seek_bar);
        seekBar.setProgress(8000);
        Thread.sleep(500);
        assertEquals("8000 steps", ((TextView) screen.findViewById(R.id.stepTxt)).getText().toString());
        screen.complete(null);
        assertEquals(screen.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        assertEquals(8000, shared.getAttribute("targetStep1"));
        assertEquals(8000, rows().get(0).getStepsTarget());
        // The command is 0x01 followed by the target as four big-endian bytes: 8000 = 0x1F40, so
        // 00 00 1F 40.
        assertArrayEquals(new byte[]{0x01, 0x00, 0x00, 0x1F, 0x40}, lastCommand());

        seekBar.setProgress(9000);
        // This complete comes straight after the last one, so it is dropped and the attribute
        // keeps 8000. After the 500 ms wait, the next complete goes through.
        screen.complete(null);
        assertEquals(8000, shared.getAttribute("targetStep1"));
        Thread.sleep(500);
        screen.complete(null);
        List<SetInfo> rows = rows();
        // Still one row, because the second save updates the existing row rather than adding one.
        assertEquals(1, rows.size());
        assertEquals(9000, rows.get(0).getStepsTarget());

        SetTargetActivity reopened = Robolectric.buildActivity(SetTargetActivity.class).setup().get();
        assertEquals(9000, ((SeekBar) reopened.findViewById(R.id.step_seek_bar)).getProgress());
        assertEquals("9000 steps", ((TextView) reopened.findViewById(R.id.stepTxt)).getText().toString());
    }

    @Test
    public void withoutBandAddressNoRowIsStored() throws Exception {
        // Without currentAddress, the save is refused with connect_failed and nothing reaches the
        // database.
        start("currentAccount", "lily");
        SetTargetActivity screen = Robolectric.buildActivity(SetTargetActivity.class).setup().get();
        Thread.sleep(500);
        screen.complete(null);
        assertEquals(screen.getString(R.string.connect_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(rows().isEmpty());
    }

    @Test
    public void savesBeforeTheBandServiceIsBound() throws Exception {
        start("currentAccount", "lily", "currentAddress", BAND);
        // create() alone never takes the screen through start or resume. The save still works and
        // stores the default target of 10000.
        SetTargetActivity screen = Robolectric.buildActivity(SetTargetActivity.class).create().get();
        Thread.sleep(500);
        screen.complete(null);
        assertEquals(10000, rows().get(0).getStepsTarget());
    }

    /**
     * Reads every SetInfo row through the shared DBUtil DAO. SettingActivityTest also uses it to
     * check the factory reset.
     */
    static List<SetInfo> rows() throws Exception {
        Dao<SetInfo, ?> dao = DBUtil.getInstance().getDao(SetInfo.class);
        return dao.queryForAll();
    }
}
