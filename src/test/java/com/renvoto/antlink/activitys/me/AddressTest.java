/*
 * Exercises the address book screens under Robolectric, against a stub backend that is started
 * before each test and stopped after it. The first test goes from the main screen through settings
 * to the address list. It checks the three required-field toasts of the add form, saves an
 * address, edits it with the row's edit button, and deletes it once the prompt is confirmed. The
 * second test logs in directly and saves an address. It then opens the list in pick mode and
 * checks that tapping a row hands the address back as a result and closes the screen. Each fill
 * call is one save attempt, since it types all three fields and presses save.
 */
package com.renvoto.antlink.activitys.me;

import static com.renvoto.antlink.activitys.me.MeFragmentTest.me;
import static com.renvoto.antlink.activitys.me.MeFragmentTest.open;
import static com.renvoto.antlink.activitys.me.MeFragmentTest.row;
import static com.renvoto.antlink.activitys.me.MeFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvoto.antlink.R;
import com.renvoto.antlink.TestSupport;
import com.renvoto.antlink.activitys.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    /**
     * Created in start() and stopped in stop(), so each test runs against its own backend
     * instance.
     */
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = Backend.start();
    }

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Empty strings are passed as they are, so each validation case can be triggered in turn. The
     * caller then reads the toast or waits for the screen to finish.
     */
    private static void fill(Activity a, String name, String phone, String addr) {
        ((EditText) a.findViewById(R.id.et_address_name)).setText(name);
        ((EditText) a.findViewById(R.id.et_address_phone)).setText(phone);
        ((EditText) a.findViewById(R.id.et_address_addr)).setText(addr);
        a.findViewById(R.id.save_addr).performClick();
    }

    @Test
    public void addEditDeleteAddress() {
        MainActivity main = me("13800000001");
        SystemSettingsActivity s = open(main, R.id.me_setting, SystemSettingsActivity.class);
        AddressActivity list = open(s, R.id.system_address, AddressActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv_address);

        AddAddressActivity add = open(list, R.id.save_address, AddAddressActivity.class);
        // The first three attempts each leave one field empty: name, then phone, then address. The
        // form stays open and names the missing field in a toast, so the same form is reused for
        // the valid save.
        fill(add, "", "13900000000", "示例路9号");
        assertEquals("收货人必须填写！", ShadowToast.getTextOfLatestToast());
        fill(add, "王五", "", "示例路9号");
        assertEquals("收货人电话必须填写！", ShadowToast.getTextOfLatestToast());
        fill(add, "王五", "13900000000", "");
        assertEquals("收货地址必须填写！", ShadowToast.getTextOfLatestToast());
        fill(add, "王五", "13900000000", "示例路9号");
        // The save finishes asynchronously. The test waits until the form is finishing and the
        // list holds exactly one row before it reads the success toast.
        TestSupport.await(() -> add.isFinishing() && rv.getAdapter().getItemCount() == 1);
        assertEquals("保存收货地址成功！", ShadowToast.getTextOfLatestToast());
        // The row puts a label before the stored address, so 示例路9号 is shown as 收货地址：示例路9号.
        assertEquals("收货地址：示例路9号", ((TextView) row(rv, 0, R.id.address_addr)).getText().toString());

        row(rv, 0, R.id.address_mod).performClick();
        // Robolectric records the started intent but does not launch it, so the edit form is built
        // from that intent here.
        Intent edit = shadowOf(list).getNextStartedActivity();
        AddAddressActivity mod = Robolectric.buildActivity(AddAddressActivity.class, edit).setup().get();
        // The edit form fills itself from the saved address. Waiting for the name to show makes
        // sure the new address, 示例路10号, is typed into a loaded form.
        TestSupport.await(() -> text(mod, R.id.et_address_name).equals("王五"));
        fill(mod, "王五", "13900000000", "示例路10号");
        TestSupport.await(() -> mod.isFinishing()
                && ((TextView) row(rv, 0, R.id.address_addr)).getText().toString().equals("收货地址：示例路10号"));

        // Delete asks first: the tips view becomes visible. Only the yes button removes the row,
        // and the tips view is then hidden again.
        row(rv, 0, R.id.address_del).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.del_tips).getVisibility());
        list.findViewById(R.id.address_del_yes).performClick();
        TestSupport.await(() -> rv.getAdapter().getItemCount() == 0);
        assertEquals(View.GONE, list.findViewById(R.id.del_tips).getVisibility());
    }

    @Test
    public void pickAddress() {
        // Logs in without the screen path, since this test only needs one saved address before the
        // list opens.
        TestSupport.login("13800000001", "123456");
        AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
        fill(add, "王五", "13900000000", "示例路9号");
        TestSupport.await(add::isFinishing);

        // pick mode, as the order screen opens it
        AddressActivity pick = Robolectric.buildActivity(AddressActivity.class, new Intent().putExtra("type", 1)).setup().get();
        RecyclerView rv = pick.findViewById(R.id.rv_address);
        TestSupport.await(() -> rv.getAdapter().getItemCount() == 1);
        // In pick mode, tapping the row root sets RESULT_OK, puts the address model in the "model"
        // extra and finishes the screen.
        row(rv, 0, R.id.address_item_root).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        com.renvoto.antlink.model.AddressModel model = shadowOf(pick).getResultIntent().getParcelableExtra("model");
        assertEquals("示例路9号", model.getAddress1());
        assertTrue(pick.isFinishing());
    }
}
