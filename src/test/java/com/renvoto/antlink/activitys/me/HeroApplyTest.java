/*
 * Tests the application to become a hero against a stub backend. The full path goes from the me
 * tab through the intro screen to the form. It picks a service area by tapping the map and fills
 * three ID photo slots through the photo dialog and the gallery. It then submits: the form
 * finishes with RESULT_OK, the intro screen closes in turn, and a fresh login reports isReqhero.
 * The second test checks each required-field toast in order and submits as customer 2, whom the
 * server refuses. It then reopens the form for a user with a pending application and expects a tip
 * in place of the form.
 */
package com.renvoto.antlink.activitys.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.amap.api.maps2d.model.LatLng;
import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.TestSupport;
import com.renvoto.antlink.activitys.MainActivity;
import com.renvoto.antlink.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.backend.Backend;

// Apply to become a hero (responder) with a service area and ID photos.
@RunWith(RobolectricTestRunner.class)
public class HeroApplyTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Picks a picture in the photo dialog that the slot opens; the dialog hands it on to the upload. */
    private static void photo(AsHeroActivity hero, int slot) throws Exception {
        // The slot opens a dialog fragment tagged 选择图片. Idling the main looper attaches it before
        // the lookup.
        hero.findViewById(slot).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) hero.getFragmentManager().findFragmentByTag("选择图片");
        dialog.getView().findViewById(R.id.dialog_photo_gallery).performClick();
        Intent pick = shadowOf(hero).getNextStartedActivity();
        // The file is named after the slot's id, so the three slots write three different files.
        File file = new File(App.getInstance().getCacheDir(), "id" + slot + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery result carries a file URI to the written PNG as its data.
        shadowOf(hero).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The dialog is hidden once the pick is handed on, so this wait keeps the next slot from
        // starting too early.
        TestSupport.await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Presses save and returns the latest toast, as the form's checks report through toasts.
     */
    private static String save(AsHeroActivity hero) {
        hero.findViewById(R.id.as_hero_btn).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void applyWithServiceAreaAndIdPhotos() throws Exception {
        MainActivity main = MeTab.open("13800000001");
        main.findViewById(R.id.me_as_hero).performClick();
        AsHoreBeforeActivity before = MeTab.next(main, AsHoreBeforeActivity.class);
        before.findViewById(R.id.shenqing_btn).performClick();
        AsHeroActivity hero = MeTab.next(before, AsHeroActivity.class);

        hero.findViewById(R.id.as_hero_service).performClick();
        SelectServiceAreaActivity area = MeTab.next(hero, SelectServiceAreaActivity.class);
        View map = area.findViewById(R.id.map);
        // A tap: down and up at the same point (100, 120), 50 ms apart.
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 120, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 120, 0));
        // Advancing the looper 600 ms lets work delayed after the tap run before the area is
        // confirmed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        area.findViewById(R.id.map_enter).performClick();
        assertTrue(area.isFinishing());
        // The area screen returns the chosen point in the "latlng" extra.
        assertTrue(shadowOf(area).getResultIntent().hasExtra("latlng"));
        MeTab.back(hero, area);

        for (int slot : new int[]{R.id.as_hero_idcode1, R.id.as_hero_idcode2, R.id.as_hero_idcode3}) {
            photo(hero, slot);
        }
        type(hero, R.id.as_hero_name, "李四");
        type(hero, R.id.as_hero_zhiye, "保安");
        type(hero, R.id.as_hero_idcode, "110101199001011234");
        hero.findViewById(R.id.as_hero_btn).performClick();
        TestSupport.await(hero::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(hero).getResultCode());
        MeTab.back(before, hero);
        assertTrue(before.isFinishing());
        // Logging in again fetches the user from the backend, which now reports the application as
        // pending.
        assertTrue(MeTab.login("13800000001").isReqhero());
    }

    @Test
    public void formChecksAndPendingApplication() throws Exception {
        User user = new User();
        user.setCustomerId(2);   // already a hero: the server refuses the application
        App.getInstance().setUser(user);
        // The form is built directly, using the user set on App above.
        AsHeroActivity hero = Robolectric.buildActivity(AsHeroActivity.class).setup().get();
        assertEquals("姓名不能为空！", save(hero));
        type(hero, R.id.as_hero_name, "李四");
        assertEquals("职业不能为空！", save(hero));
        type(hero, R.id.as_hero_zhiye, "保安");
        assertEquals("身份证不能为空！", save(hero));
        type(hero, R.id.as_hero_idcode, "110101199001011234");
        assertEquals("请上传身份证照片！", save(hero));
        for (int slot : new int[]{R.id.as_hero_idcode1, R.id.as_hero_idcode2, R.id.as_hero_idcode3}) {
            photo(hero, slot);
        }
        // Photos are checked before the service area.
        assertEquals("请选择服务区域！", save(hero));
        hero.findViewById(R.id.as_hero_service).performClick();
        // Skips the map and returns the result directly, with the "latlng" and "address" extras
        // that get past the area check.
        shadowOf(hero).receiveResult(shadowOf(hero).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("latlng", new LatLng(39.9, 116.4)).putExtra("address", "示例市示例路1号"));
        save(hero);
        TestSupport.toast("您已经是英雄");
        assertTrue(!hero.isFinishing());
        // After the refusal, the user's isReqhero is left false.
        assertFalse(user.isReqhero());

        // The flag is set on the same user object held by App, so the next form sees a pending
        // application.
        user.setReqhero(true);
        hero = Robolectric.buildActivity(AsHeroActivity.class).setup().get();
        // For a pending application, the tip layout is shown with the as_hero_ing text and the
        // form's scroll view is gone.
        assertEquals(View.VISIBLE, hero.findViewById(R.id.as_hero_tip_rl).getVisibility());
        assertEquals(View.GONE, hero.findViewById(R.id.scrollView).getVisibility());
        assertEquals(hero.getString(R.string.as_hero_ing), MeTab.text(hero.getWindow().getDecorView(), R.id.as_hero_tip));
    }
}
