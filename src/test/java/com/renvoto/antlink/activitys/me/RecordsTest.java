package com.renvoto.antlink.activitys.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.VideoView;

import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.google.gson.Gson;
import com.renvoto.antlink.TestSupport;
import com.renvoto.antlink.activitys.MainActivity;
import com.renvoto.antlink.model.Alarm;
import com.renvoto.antlink.model.FuWuModel;
import com.renvoto.antlink.model.SaveAlarm;
import com.renvoto.antlink.model.SetAlarmPics;
import com.renvoto.antlink.mvc.me.MeContractImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import net.idik.lib.slimadapter.SlimAdapter;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import stubs.backend.Backend;

// Dispatch history, service records, protection records and their video.
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    private Backend backend;
    /**
     * The alarm id of the last call taken in setUp; the arrival report is filed for it, and
     * serviceRecords builds a record with it.
     */
    private int reported;

    /** User 1 calls for help twice; hero 2 takes both and reports arrival (photo, remark, video) for the second. */
    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        MeTab.login("13800000002");
        // Each round, user 1 raises an alert and hero 2 takes the first alarm in its list. Because
        // the assignment sits inside setAlarmId, reported ends up holding the second round's id.
        for (int i = 0; i < 2; i++) {
            ChuJingTest.submitAlert(1);
            SaveAlarm take = new SaveAlarm();
            take.setCustomerId(2);
            take.setAlarmId(reported = TestSupport.<Alarm>call(l -> MeContractImpl.getInstance().alarmList(2, l)).getList().get(0).getAlarmId());
            TestSupport.call(l -> MeContractImpl.getInstance().saveAlarm(take, l));
        }
        // Writes a real 20 by 20 JPEG to the cache dir, which is uploaded with the report as the
        // scene photo.
        File photo = new File(App.getInstance().getCacheDir(), "scene.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        SetAlarmPics report = new SetAlarmPics();
        report.setAlarmId(reported);
        report.setRemark("现场已处理");
        report.setVideoUrl("uploads/scene.mp4");
        TestSupport.call(l -> MeContractImpl.getInstance().SetAlarmPics(Collections.singletonList(photo.getPath()), report, l));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void dispatchHistoryAndDetail() {
        MainActivity main = MeTab.open("13800000002");
        main.findViewById(R.id.me_fuwujilu).performClick();
        FuWuJiLuActivity none = MeTab.next(main, FuWuJiLuActivity.class);
        // The hero has no service records of its own, so the records screen shows its empty tip.
        TestSupport.await(() -> none.findViewById(R.id.load_tip).getVisibility() == View.VISIBLE);

        main.findViewById(R.id.me_chujingjilu).performClick();
        ChuJingHistoryActivity history = MeTab.next(main, ChuJingHistoryActivity.class);
        RecyclerView rv = history.findViewById(R.id.rv_chujing_history);
        TestSupport.await(() -> rv.getChildCount() == 2);
        assertEquals("求助者电话:13800000001", MeTab.text(rv.getChildAt(0), R.id.history_item_tel));

        rv.getChildAt(0).findViewById(R.id.history_item_root).performClick();
        ChuJingDetailNewActivity detail = MeTab.next(history, ChuJingDetailNewActivity.class);
        View page = detail.getWindow().getDecorView();
        // The detail loads asynchronously; row 0 is the reported call, as its detail carries the
        // remark from setUp.
        TestSupport.await(() -> MeTab.text(page, R.id.new_receive_ren).equals("接警人：演示英雄"));
        assertEquals("求助人：演示用户", MeTab.text(page, R.id.new_qiuzhu_ren));
        assertEquals("现场已处理", MeTab.text(page, R.id.detail_new_remark));
        RecyclerView photos = detail.findViewById(R.id.rv_new_image);
        photos.getChildAt(0).findViewById(R.id.photo_img).performClick();
        assertEquals(ChuJingDetailImageActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        detail.findViewById(R.id.detail_new_right).performClick();
        assertEquals("uploads/scene.mp4", MeTab.next(detail, VideoPlayActivity.class).getIntent().getStringExtra("url"));
        // call first checks that the permission is requested, then dials once CALL_PHONE is
        // granted; the number dialled comes from the detail screen.
        assertEquals("tel:4001234567", MeTab.call(detail, R.id.call_service_phone).getDataString());

        // Row 1 is the call taken without a report. With no video, the detail says so, and the
        // right button only shows a toast.
        rv.getChildAt(1).findViewById(R.id.history_item_root).performClick();
        ChuJingDetailNewActivity taken = MeTab.next(history, ChuJingDetailNewActivity.class);
        TestSupport.await(() -> MeTab.text(taken.getWindow().getDecorView(), R.id.detail_new_author).equals("接警人未上传视频"));
        taken.findViewById(R.id.detail_new_right).performClick();
        assertEquals("接警人未上传视频", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyLoadingDialogCloses() throws Exception {
        MeTab.login("13800000002");
        // While the monitor is held, the list is still loading when the activity is destroyed, and
        // destroying it must close the loading dialog.
        synchronized (backend) {   // the backend answers nothing meanwhile: the screen is left while its list loads
            ActivityController<ChuJingHistoryActivity> left = Robolectric.buildActivity(ChuJingHistoryActivity.class).setup();
            Dialog loading = ShadowDialog.getLatestDialog();
            left.pause().stop().destroy();
            assertFalse(loading.isShowing());
        }
        // With the backend stopped the request fails, and the dialog must close on that failure
        // too; the backend is then started again, so tearDown has one to stop.
        backend.stop();
        Robolectric.buildActivity(ChuJingHistoryActivity.class).setup();
        Dialog unreachable = ShadowDialog.getLatestDialog();
        TestSupport.await(() -> !unreachable.isShowing());
        backend = Backend.start();
    }

    @Test
    public void serviceRecords() {
        MainActivity main = MeTab.open("13800000001");
        main.findViewById(R.id.me_fuwujilu).performClick();
        FuWuJiLuActivity records = MeTab.next(main, FuWuJiLuActivity.class);
        RecyclerView rv = records.findViewById(R.id.rv_fuwu);
        TestSupport.await(() -> rv.getChildCount() == 2);
        assertEquals("演示英雄", MeTab.text(rv.getChildAt(0), R.id.fuwu_name));
        assertEquals("紧急求助", MeTab.text(rv.getChildAt(0), R.id.fuwu_type));
        // a record that comes without its creation time still shows, and opens as any other
        ((SlimAdapter) rv.getAdapter()).updateData(Collections.singletonList(
                new Gson().fromJson("{\"alarmId\":" + reported + ",\"type\":\"紧急求助\"}", FuWuModel.class)));
        TestSupport.await(() -> rv.getChildCount() == 1);
        assertEquals("", MeTab.text(rv.getChildAt(0), R.id.fuwu_time));
        rv.getChildAt(0).findViewById(R.id.fuwu_item_root).performClick();
        ChuJingDetailNewActivity detail = MeTab.next(records, ChuJingDetailNewActivity.class);
        // The record's alarmId is what the detail screen receives as its id extra.
        assertEquals(reported, detail.getIntent().getIntExtra("id", 0));
        TestSupport.await(() -> MeTab.text(detail.getWindow().getDecorView(), R.id.detail_new_remark).equals("现场已处理"));
    }

    @Test
    public void protectionRecordsPlayTheirVideo() {
        MainActivity main = MeTab.open("13800000001");
        main.findViewById(R.id.me_fanghujilu).performClick();
        FangHuJiLuActivity records = MeTab.next(main, FangHuJiLuActivity.class);
        RecyclerView rv = records.findViewById(R.id.rv_fanghu);
        TestSupport.await(() -> rv.getChildCount() == 2);
        rv.getChildAt(0).findViewById(R.id.fanghu_item_root).performClick();
        VideoPlayActivity play = MeTab.next(records, VideoPlayActivity.class);
        VideoView video = play.findViewById(R.id.videoView);
        // The row's relative video path is played with the server's base address in front.
        assertEquals("http://app.server.example/uploads/help.mp4", shadowOf(video).getVideoURIString());
    }
}
