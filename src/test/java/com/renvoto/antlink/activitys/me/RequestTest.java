/*
 * Checks the screen that lists pending family requests and lets the user agree to one. Customer
 * 2's request to join family 1 is filed through ZhiFangContractImpl before login, so
 * RequestActivity finds exactly one entry when it loads. Agreeing removes the row, and the family
 * list then includes the member. Leaving through the back icon must finish the activity and
 * broadcast "me_reload". A Backend is started before and stopped after each test, so no data
 * carries from one test to the next.
 */
package com.renvoto.antlink.activitys.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.TestSupport;
import com.renvoto.antlink.model.RequestFamily;
import com.renvoto.antlink.model.SearchModel;
import com.renvoto.antlink.mvc.zhifang.ZhiFangContractImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.Backend;

// The dedicated list of pending family requests (no screen starts it; started here as a caller would).
@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    /**
     * Started fresh in setUp and stopped in tearDown, so every test begins with the backend's seed
     * data only.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void agreeToAFamilyRequest() {
        RequestFamily request = new RequestFamily();
        request.setCustomerId(2);
        request.setFamilyId(1);
        // TestSupport.call hands the contract a listener; the request must exist before
        // RequestActivity loads, or the list would be empty.
        TestSupport.call(l -> ZhiFangContractImpl.getInstance().requestFamily(request, l));
        MeTab.login("13800000001");

        RequestActivity requests = Robolectric.buildActivity(RequestActivity.class).setup().get();
        RecyclerView rv = requests.findViewById(R.id.rv_request);
        // Rows are laid out only after the list arrives, so the test polls for them rather than
        // checking right after setup.
        TestSupport.await(() -> rv.getChildCount() == 1);
        assertEquals("演示英雄", MeTab.text(rv.getChildAt(0), R.id.search_item_name));
        assertEquals("同意", MeTab.text(rv.getChildAt(0), R.id.search_item_btn));
        rv.getChildAt(0).findViewById(R.id.search_item_btn).performClick();
        // The count falling to zero shows the agreed request has left the pending list.
        TestSupport.await(() -> rv.getChildCount() == 0);
        // The agreement is read back from the server side: family 1's list now starts with the
        // member, whatever the screen shows.
        assertEquals("演示英雄", TestSupport.<SearchModel>call(l -> ZhiFangContractImpl.getInstance().getFamilyList(1, l)).getList().get(0).getName());

        requests.findViewById(R.id.left_icon).performClick();
        assertTrue(requests.isFinishing());
        boolean reload = false;
        // Every broadcast sent through the app context is scanned, and one with the "me_reload"
        // action anywhere among them is enough.
        for (Intent sent : shadowOf(App.getInstance()).getBroadcastIntents()) {
            reload |= "me_reload".equals(sent.getAction());
        }
        assertTrue(reload);
    }
}
