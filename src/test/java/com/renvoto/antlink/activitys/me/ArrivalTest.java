/*
 * Tests how a hero reports arrival at an alarm, against a stub backend. setUp creates a help alarm
 * for customer 1 and logs in as hero 2. It reads the alarm id from hero 2's list and saves a take
 * for it. It then grants camera and storage permissions and reports external storage as mounted,
 * so the photo and video steps can write files. The helpers play the camera (shoot) and the
 * recorder (record), press a submit button and return the toast (post), read a photo slot's model
 * (slot), and reload the alarm from the backend (alarm). The first two tests drive the newer and
 * the older report screens to a successful submit and check what the server stored. The third
 * submits for a second alarm that nobody has taken and expects a refusal.
 */
package com.renvoto.antlink.activitys.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.TestSupport;
import com.renvoto.antlink.activitys.call.RecordActivity;
import com.renvoto.antlink.model.Alarm;
import com.renvoto.antlink.model.ChuJingArrivalPicModel;
import com.renvoto.antlink.model.SaveAlarm;
import com.renvoto.antlink.mvc.me.MeContractImpl;

import net.idik.lib.slimadapter.SlimAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import stubs.backend.Backend;

// The hero reports arrival with a recording and photos, or through the older arrival report.
@RunWith(RobolectricTestRunner.class)
public class ArrivalTest {
    private Backend backend;
    /**
     * Id of the alarm taken in setUp. The first two tests report on it; reportRefused uses a
     * second alarm instead.
     */
    private int aid;

    /** A family member calls for help and hero 2 takes the alarm, so it waits for the arrival report. */
    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        ChuJingTest.submitAlert(1);
        MeTab.login("13800000002");
        // get(0) expects the list to hold at least one entry. The alarm just submitted for
        // customer 1 is expected at position 0.
        aid = TestSupport.<Alarm>call(l -> MeContractImpl.getInstance().alarmList(2, l)).getList().get(0).getAlarmId();
        SaveAlarm take = new SaveAlarm();
        take.setCustomerId(2);
        take.setAlarmId(aid);
        // The take is saved through the contract directly, so the alarm is already taken by hero 2
        // before any screen opens.
        TestSupport.call(l -> MeContractImpl.getInstance().saveAlarm(take, l));
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // record writes its video into getExternalCacheDir, which needs storage to be reported as
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Plays the camera app: writes a picture where the screen asked for it and returns OK. */
    private static void shoot(Activity a, Intent camera) throws Exception {
        // The screen names the file it wants in EXTRA_OUTPUT. The picture bytes go there rather
        // than into the result, which is why the result intent is null.
        Uri target = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = a.getContentResolver().openOutputStream(target)) {
            // A blank 64 by 48 bitmap, JPEG at quality 90, gives the screen a real image file to
            // process and upload.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /**
     * Returns the latest toast overall. If the click shows none, that can be a toast left from an
     * earlier step.
     */
    private static String post(Activity a, int button) {
        a.findViewById(button).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The recorder hands back a video file, which is uploaded. */
    private static void record(ChuJingArrivalNewActivity report) throws Exception {
        // The left button starts RecordActivity with a "time" extra of 20, which the next lines
        // check.
        report.findViewById(R.id.arr_new_left).performClick();
        Intent record = shadowOf(report).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals(20, record.getIntExtra("time", 0));
        File video = new File(App.getInstance().getExternalCacheDir(), "video_1.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // 50000 zero bytes stand in for the video. The screen only learns the file through the
            // "path" extra of the result.
            out.write(new byte[50000]);
        }
        shadowOf(report).receiveResult(record, Activity.RESULT_OK, new Intent().putExtra("path", video.getPath()));
        NumberProgressBar bar = report.findViewById(R.id.number_progress_bar);
        // The upload reports its progress on this bar, and a value of 100 is taken as the upload
        // being done.
        TestSupport.await(() -> bar.getProgress() == 100);
    }

    private static ChuJingArrivalPicModel slot(RecyclerView slots, int position) {
        // Reads the model behind an adapter position. Its isUpload flag turns true once that
        // slot's photo has been uploaded.
        return (ChuJingArrivalPicModel) ((SlimAdapter) slots.getAdapter()).getItem(position);
    }

    /**
     * Reloads the alarm by aid from the backend, so the assertions check what the server stored
     * rather than what a screen shows.
     */
    private Alarm alarm() {
        return TestSupport.<Alarm>call(l -> MeContractImpl.getInstance().alarmSingle(aid, l)).getData();
    }

    @Test
    public void reportArrivalWithRecordingAndPhoto() throws Exception {
        ChuJingActivity list = Robolectric.buildActivity(ChuJingActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv_chujing);
        // One row, because setUp submitted one alarm and hero 2 took it.
        TestSupport.await(() -> rv.getChildCount() == 1);
        rv.getChildAt(0).findViewById(R.id.cj_item_root).performClick();
        ChuJingArrivalNewActivity report = MeTab.next(list, ChuJingArrivalNewActivity.class);
        // The report loads the alarm's details asynchronously. The type label reading 紧急求助 shows
        // that the load has finished.
        TestSupport.await(() -> MeTab.text(report.getWindow().getDecorView(), R.id.arr_new_type).equals("紧急求助"));
        // The phone button dials the caller, customer 1, as a tel: URI.
        assertEquals("tel:13800000001", MeTab.call(report, R.id.arr_new_phone).getDataString());
        // Submit checks in order: remark, then recording, then photo. Each step below supplies one
        // missing piece and expects the next complaint.
        assertEquals("请填写情况说明！", post(report, R.id.arr_new_post));
        ((EditText) report.findViewById(R.id.arr_new_remark)).setText("已到达，现场安全");
        assertEquals("请上传执法记录！", post(report, R.id.arr_new_post));

        record(report);
        // post is called inside await, so submit is clicked repeatedly until the recording check
        // passes and the photo is the only thing reported missing.
        TestSupport.await(() -> "请上传现场照片！".equals(post(report, R.id.arr_new_post)));

        RecyclerView slots = report.findViewById(R.id.rv_img);
        // the camera comes back without a picture: nothing to compress, the slot stays empty
        slots.getChildAt(0).performClick();
        // The camera returns OK without writing a file.
        shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivity(), Activity.RESULT_OK, null);
        // Thirty rounds of a 10 ms sleep and a main-looper idle let any background compress work
        // run and post back. This way the isUpload check below cannot pass merely because nothing
        // has run yet.
        for (int k = 0; k < 30; k++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(slot(slots, 0).isUpload());
        // Tapping the same slot again starts a new capture intent.
        slots.getChildAt(0).performClick();
        Intent camera = shadowOf(report).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shoot(report, camera);
        TestSupport.await(() -> slot(slots, 0).isUpload());
        report.findViewById(R.id.arr_new_post).performClick();
        TestSupport.await(report::isFinishing);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        // After the report finishes, the list shows a dialog fragment tagged 拨打报警电话！. The test
        // only checks that it appears.
        TestSupport.await(() -> list.getFragmentManager().findFragmentByTag("拨打报警电话！") != null);
        Alarm done = alarm();
        // Both report tests expect state 2 on the stored alarm after a successful submit.
        assertEquals(2, done.getState());
        assertEquals("已到达，现场安全", done.getRemark());
        assertTrue(done.getVideoUrl().endsWith(".mp4"));
        assertEquals(1, done.getPics().size());
    }

    @Test
    public void olderArrivalReport() throws Exception {
        // The older screen receives the alarm id as the "id" extra instead of being opened from
        // the list.
        ChuJingArrivalActivity report = Robolectric.buildActivity(ChuJingArrivalActivity.class,
                new Intent().putExtra("id", aid)).setup().get();
        TestSupport.await(() -> MeTab.text(report.getWindow().getDecorView(), R.id.chujing_arrival_type).equals("紧急求助"));
        // The older screen checks for a photo before the remark, the reverse of the newer screen.
        assertEquals("请先上传图片！", post(report, R.id.arrival_detail_enter));

        report.findViewById(R.id.arrival_detail_take).performClick();
        Intent camera = shadowOf(report).getNextStartedActivity();
        shoot(report, camera);
        RecyclerView photos = report.findViewById(R.id.rv_photos);
        TestSupport.await(() -> photos.getAdapter().getItemCount() == 1);
        assertEquals("请填写情况说明！", post(report, R.id.arrival_detail_enter));

        ((TextInputLayout) report.findViewById(R.id.chujing_arrival_remark)).getEditText().setText("现场已处理");
        report.findViewById(R.id.arrival_detail_enter).performClick();
        TestSupport.await(report::isFinishing);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        Alarm done = alarm();
        assertEquals(2, done.getState());
        assertEquals("现场已处理", done.getRemark());
        assertEquals(1, done.getPics().size());
    }

    /** An alarm nobody has taken yet: the server refuses its arrival report, and both screens stay open. */
    @Test
    public void reportRefused() throws Exception {
        ChuJingTest.submitAlert(1);
        // get(0) is expected to be the newly submitted alarm, which no one has taken.
        int open = TestSupport.<Alarm>call(l -> MeContractImpl.getInstance().alarmList(2, l)).getList().get(0).getAlarmId();
        ChuJingArrivalActivity old = Robolectric.buildActivity(ChuJingArrivalActivity.class, new Intent().putExtra("id", open)).setup().get();
        old.findViewById(R.id.arrival_detail_take).performClick();
        shoot(old, shadowOf(old).getNextStartedActivity());
        RecyclerView photos = old.findViewById(R.id.rv_photos);
        TestSupport.await(() -> photos.getAdapter().getItemCount() == 1);
        ((TextInputLayout) old.findViewById(R.id.chujing_arrival_remark)).getEditText().setText("现场已处理");
        old.findViewById(R.id.arrival_detail_enter).performClick();
        // The server's refusal is expected as this toast, and the screen must stay open.
        TestSupport.toast("该警情不在出警中");
        assertFalse(old.isFinishing());

        ChuJingArrivalNewActivity report = Robolectric.buildActivity(ChuJingArrivalNewActivity.class, new Intent().putExtra("id", open)).setup().get();
        ((EditText) report.findViewById(R.id.arr_new_remark)).setText("已到达，现场安全");
        record(report);
        // the recording's URL comes with the upload's answer, after the progress bar is full
        TestSupport.await(() -> "请上传现场照片！".equals(post(report, R.id.arr_new_post)));
        RecyclerView slots = report.findViewById(R.id.rv_img);
        slots.getChildAt(0).performClick();
        shoot(report, shadowOf(report).getNextStartedActivity());
        TestSupport.await(() -> slot(slots, 0).isUpload());
        // Clearing toasts before the second submit means the refusal checked next must come from
        // this click, not from the older screen's identical toast.
        ShadowToast.reset();
        report.findViewById(R.id.arr_new_post).performClick();
        TestSupport.toast("该警情不在出警中");
        assertFalse(report.isFinishing());
    }
}
