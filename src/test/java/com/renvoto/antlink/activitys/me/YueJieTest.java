/*
 * Covers how a fence exit is recorded and read. setUp links customers 1 and 2 as family, marks
 * member 2 for fencing, gives member 2 a square fence and reports a position outside it with the
 * out flag set. The test then opens the list from the Me tab and expects one unread record.
 * Opening the record shows a map with the exit marker and the fence corners. After the user goes
 * back, the list shows its empty image, and the yes_read_rl tab shows the record again with status
 * 已读. Each step uses the screen opened in the step before it, so the order of the steps matters.
 */
package com.renvoto.antlink.activitys.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.renvoto.antlink.R;
import com.renvoto.antlink.TestSupport;
import com.renvoto.antlink.activitys.MainActivity;
import com.renvoto.antlink.model.CreateRail;
import com.renvoto.antlink.model.RequestFamily;
import com.renvoto.antlink.model.UpdateLocGetFamily;
import com.renvoto.antlink.mvc.me.MeContractImpl;
import com.renvoto.antlink.mvc.zhifang.ZhiFangContractImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.Backend;

// A family member with a fence reports a position outside it; the watcher reads the record.
@RunWith(RobolectricTestRunner.class)
public class YueJieTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Each call below needs the one before it: the family link must exist before it is agreed,
        // and the fence must exist before an outside position can be reported against it.
        backend = Backend.start();
        RequestFamily family = new RequestFamily();
        family.setCustomerId(1);
        family.setFamilyId(2);
        TestSupport.call(l -> ZhiFangContractImpl.getInstance().requestFamily(family, l));
        TestSupport.call(l -> MeContractImpl.getInstance().AgreeFamily(family, l));
        // Called with 2, true and 1 for member 2 and watcher 1; without this step the member would
        // have no fence to leave.
        TestSupport.call(l -> ZhiFangContractImpl.getInstance().setFailyIsRail(2, true, 1, l));
        CreateRail rail = new CreateRail();
        rail.setCustomerId(2);
        // Four "lng lat" corners, each followed by a comma: the box runs from 120.10 to 120.20 in
        // longitude and from 30.20 to 30.30 in latitude.
        rail.setPolygon("120.10 30.20,120.20 30.20,120.20 30.30,120.10 30.30,");
        TestSupport.call(l -> ZhiFangContractImpl.getInstance().createRail(rail, l));
        UpdateLocGetFamily out = new UpdateLocGetFamily();
        out.setCustomerId(2);
        // The point 30.40, 120.40 is beyond the box on both axes: 0.10 north of its top edge and
        // 0.20 east of its right edge.
        out.setLat(30.40);
        out.setLng(120.40);
        out.setRailout(true);
        // The explicit type on the call gives the result type that TestSupport.call returns here.
        TestSupport.<String>call(l -> ZhiFangContractImpl.getInstance().updateLocGetFamily(out, l));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void readAFenceExitRecord() {
        MainActivity main = MeTab.open("13800000001");
        main.findViewById(R.id.me_yuejie).performClick();
        YueJieActivity list = MeTab.next(main, YueJieActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv_yuejie);
        // The record appears only once the list request returns, so the test polls for one row.
        TestSupport.await(() -> rv.getChildCount() == 1);
        assertEquals("演示英雄", MeTab.text(rv.getChildAt(0), R.id.yuejie_name));
        assertEquals("未读", MeTab.text(rv.getChildAt(0), R.id.yuejie_status));

        rv.getChildAt(0).findViewById(R.id.yuejie_item_root).performClick();
        YueJieDetailActivity detail = MeTab.next(list, YueJieDetailActivity.class);
        MapView map = detail.findViewById(R.id.yuejie_detail_map);
        // the user pans to the exit point: its marker and the member's four fence corners are drawn
        map.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30.35, 120.25), 10));
        // Markers are added as they come into view, so the test waits for the count instead of
        // asserting at once.
        TestSupport.await(() -> map.getMap().getMapScreenMarkers().size() == 5);
        detail.findViewById(R.id.left_icon).performClick();
        assertTrue(detail.isFinishing());

        // After the detail closes, the list shows yuejie_space_image; the test waits for it before
        // it switches tabs.
        TestSupport.await(() -> list.findViewById(R.id.yuejie_space_image).getVisibility() == View.VISIBLE);
        list.findViewById(R.id.yes_read_rl).performClick();
        // The test waits until the list is visible again and holds the record, now marked as read.
        TestSupport.await(() -> rv.getVisibility() == View.VISIBLE && rv.getChildCount() == 1);
        assertEquals("已读", MeTab.text(rv.getChildAt(0), R.id.yuejie_status));
    }
}
