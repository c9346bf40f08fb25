/*
 * Tests the house tab of BuCheFangActivity: the order of the list, the arm and disarm toggle, and
 * the three filters, against a stub backend that is fresh for each test. The alarm-center account
 * is cleared at login, so only the two houses stored on the server appear: the first is disarmed
 * and shows add_cf, the second is armed and shows add_bf. The assertions pin down each filter.
 * txt_yibufang keeps only armed houses, txt_yicefang keeps only disarmed ones, and txt_title shows
 * both again. Each step waits on the visible names, because every filter and toggle answer arrives
 * asynchronously.
 */
package com.renvoto.antlink.activitys.zhifang;

import static com.renvoto.antlink.activitys.zhifang.FamilySetup.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvoto.antlink.R;
import com.renvoto.antlink.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** BuCheFangActivity's house tab (choose=3) as user 1: 客厅主机 (type 1, disarmed), 仓库主机 (type 2, armed). */
@RunWith(RobolectricTestRunner.class)
public class HouseTest {
    private stubs.backend.Backend backend;
    private RecyclerView rows;

    @Before
    public void setUp() throws Exception {
        backend = stubs.backend.Backend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Joins the row names, each followed by ';', in screen order, so one string comparison checks
     * both which rows are shown and their order; an empty list gives "".
     */
    private String names() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            b.append(((TextView) rows.getChildAt(i).findViewById(R.id.buchefang_name)).getText()).append(';');
        }
        return b.toString();
    }

    /**
     * The row must currently be on screen, or getChildAt returns null.
     */
    private ImageView toggle(int row) {
        return rows.getChildAt(row).findViewById(R.id.iv_bcf);
    }

    private static int icon(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void armDisarmAndFilterHouses() {
        // without an alarm-center account the houses come from the server alone
        TestSupport.login("13800000001", "123456").setCenterUser("");
        // The choose extra of 3 selects the house tab.
        BuCheFangActivity screen = Robolectric.buildActivity(BuCheFangActivity.class, new Intent().putExtra("choose", 3)).setup().get();
        rows = screen.findViewById(R.id.rv_buchefang);
        until(() -> rows.getChildCount() == 2);
        assertEquals("客厅主机;仓库主机;", names());
        assertEquals(R.drawable.add_cf, icon(toggle(0)));
        assertEquals(R.drawable.add_bf, icon(toggle(1)));
        screen.findViewById(R.id.txt_yibufang).performClick();
        until(() -> "仓库主机;".equals(names()));
        screen.findViewById(R.id.txt_yicefang).performClick();
        until(() -> "客厅主机;".equals(names()));
        // Arming the disarmed living-room host should switch its icon to add_bf; after that the
        // armed filter lists both houses.
        ImageView living = toggle(0);
        living.performClick();
        until(() -> icon(living) == R.drawable.add_bf);
        screen.findViewById(R.id.txt_yibufang).performClick();
        until(() -> "客厅主机;仓库主机;".equals(names()));
        living.performClick();
        // The first row's icon is looked up again through toggle(0), rather than through living,
        // because the list has been refiltered since living was taken.
        until(() -> icon(toggle(0)) == R.drawable.add_cf);
        screen.findViewById(R.id.txt_yicefang).performClick();
        until(() -> "客厅主机;".equals(names()));
        screen.findViewById(R.id.txt_title).performClick();
        // Tapping the title clears the filter, and both houses come back.
        until(() -> rows.getChildCount() == 2);
    }
}
