/*
 * Robolectric tests of the car-tracker SDK's Rx API. Each test starts from a new login made in
 * @Before. get and fail subscribe with a TestObserver, drain the main looper where results are
 * delivered, and return the first value or the first error. The tests cover account and device
 * queries, device commands and the fence switch, logout followed by a login sent directly as a
 * JsonCmd, failures after dispose, and a device message reaching several readers.
 */
package com.prinera.sabsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prinera.sabsdk.api.client.API;
import com.prinera.sabsdk.api.client.PublicBean.DevBean;
import com.prinera.sabsdk.api.client.PublicBean.ListOfDevBean;
import com.prinera.sabsdk.api.client.QuestBean.GetDevEventListByTime;
import com.prinera.sabsdk.api.client.QuestBean.GetDevInfo;
import com.prinera.sabsdk.api.client.QuestBean.RequestDevList;
import com.prinera.sabsdk.api.client.QuestBean.SetElectricBarrierEnable;
import com.prinera.sabsdk.api.client.RtQuestBean.RtRequestDevList;
import com.prinera.sabsdk.api.client.Throwable.QuestFail;
import com.prinera.sabsdk.api.core.JsonCmd;
import com.prinera.sabsdk.api.core.MsgFilter;
import com.prinera.sabsdk.api.core.MsgReader;
import com.prinera.sabsdk.api.core.MsgReaderCallBack;
import com.prinera.sabsdk.api.manager.ConnectManager;
import com.prinera.sabsdk.utils.ACtools;
import com.prinera.sabsdk.utils.LxTools;

import io.reactivex.Single;
import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Car-tracker SDK calls the app does not make, against the Lua engine stand-in (stubs/cars.json). */
@RunWith(RobolectricTestRunner.class)
public class CarSdkTest {
    /**
     * CAR answers messages; OFFLINE_CAR is reported offline, and messages to it fail.
     */
    static final String CAR = "000886012345", OFFLINE_CAR = "000886054321";

    /**
     * Fails the test on any error; if nothing was emitted, get(0) throws
     * IndexOutOfBoundsException.
     */
    static <T> T get(Single<T> s) {
        TestObserver<T> t = s.test();
        shadowOf(Looper.getMainLooper()).idle();
        t.assertNoErrors();
        return t.values().get(0);
    }

    /**
     * Expects the first error to be a QuestFail; any other type throws ClassCastException, and no
     * error throws IndexOutOfBoundsException.
     */
    static QuestFail fail(Single<?> s) {
        TestObserver<?> t = s.test();
        shadowOf(Looper.getMainLooper()).idle();
        return (QuestFail) t.errors().get(0);
    }

    @Before
    public void login() throws Exception {
        // Listeners are cleared and the connection dropped first, so each test logs in afresh
        // whatever the test before left behind, such as a logout.
        ConnectManager cm = ConnectManager.getInstance();
        cm.setOnConnectListener(null);
        cm.setOnLoginListener(null);
        cm.disconnect();
        cm.startLogin("13800000001", "sab123456", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cm.isLogin());
    }

    @Test
    public void accountAndDeviceQuests() throws Exception {
        // GetUserInfo gives an Observable, so firstOrError turns it into the Single that get
        // needs.
        assertEquals("演示用户", get(API.GetUserInfo("13800000001").firstOrError()).getJSONObject("AccountInfo").getString("NickName"));
        assertEquals(1, get(API.GetSupportDeviceList()).getInt("ListCount"));
        assertEquals(4, get(API.GetDevFun(23)).getJSONArray("FunList").length());
        // Type 23 lists 4 functions, while unknown type 99 fails with TYPE_DATAFAIL.
        assertEquals(QuestFail.TYPE_DATAFAIL, fail(API.GetDevFun(99)).TYPE);

        // The JSON reply is converted to the bean through its string form and the shared GSON.
        RtRequestDevList page = ACtools.GSON.fromJson(get(API.RxQuest4Bean(new RequestDevList(1, 1))).toString(), RtRequestDevList.class);
        assertEquals(1, page.ListCount);
        // flatMap chains the detail lookup into a status refresh of the same DevBean.
        DevBean car = get(API.GetDevInfo(page.ListOfDev.get(0)).flatMap(API::RefreshDevLastStatus));
        assertEquals("家用车", car.DevName);
        assertFalse(car.GetIsOnline());
        assertTrue(car.Bit0() && car.isXA800());
        // The listed device is the offline car; its raw ID here is the last eight characters,
        // "000886054321" giving "86054321".
        assertEquals("86054321", DevBean.lxDevID2RawDevID(car.DevID));

        // a page of 2 of the car's 4 events of 20 May
        assertEquals(2, get(API.RxQuest4Bean(new GetDevEventListByTime(23, CAR, "2024-05-20 00:00:00", "2024-05-20 23:59:59", 0, 2, 1, 0))).getInt("ListCount"));
        // Asked for CAR directly, the SDK returns a different name from the listed car, confirming
        // that the two IDs are separate devices.
        assertEquals("我的汽车", get(API.RxQuest4Bean2SDK(new GetDevInfo(CAR))).getJSONObject("DevInfo").getString("DevName"));
        // A null quest fails with TYPE_CODEFAIL rather than TYPE_DATAFAIL.
        assertEquals(QuestFail.TYPE_CODEFAIL, fail(API.RxQuest4Json(null)).TYPE);
        assertTrue(get(API.GoNext()).getBoolean("GetEnd"));
    }

    @Test
    public void deviceMessagesAndFenceSwitch() throws Exception {
        JSONObject reply = get(API.CmdData2Dev("A140", 23, CAR, "2024052012000000", false));
        // A132Data2Str turns the reply's MsgData back into the same string that was sent.
        assertEquals("2024052012000000", LxTools.A132Data2Str(CAR, reply.getString("MsgData")));
        get(API.RxQuest4Bean(new SetElectricBarrierEnable(CAR, 0)));
        // After the barrier is switched off with 0, the last status reports both defence Status
        // and barrier IsOn as 0.
        JSONObject status = get(API.RefreshDevLastStatus(CAR)).getJSONObject("DevLastStatus");
        assertEquals(0, status.getJSONObject("DefenceStatus").getInt("Status"));
        assertEquals(0, status.getJSONObject("ElectricBarrier").getInt("IsOn"));
        // The QuestFail carries the reply JSON, and its Status names the reason.
        assertEquals("device offline", fail(API.Msg2Dev(23, OFFLINE_CAR, LxTools.com2A200(OFFLINE_CAR, ""))).json.getString("Status"));
    }

    @Test
    public void logoutThenLuaLogin() throws Exception {
        ConnectManager cm = ConnectManager.getInstance();
        cm.startLogout();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cm.isLogin());
        // Once logged out, quests fail with a status instead of being sent.
        assertEquals("not logged in", fail(API.GetSupportDeviceList()).json.getString("Status"));

        // A Login command sent straight to the adapter also sets ConnectManager's login state,
        // without startLogin.
        JsonCmd.Login("13800000001", "sab123456", "robolectric").SendToLuaAdpater();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cm.isLogin());
        get(API.GetSupportDeviceList());
    }

    @Test
    public void failureAfterDisposeIsDropped() {
        List<Throwable> undelivered = new ArrayList<>();
        // RxJava sends errors that can no longer be delivered, as after dispose, to this global
        // handler. The list gathers them, and reset in finally restores the default for other
        // tests.
        RxJavaPlugins.setErrorHandler(undelivered::add);
        try {
            ListOfDevBean absent = new ListOfDevBean();
            absent.DevID = "000886099999";
            // Both quests would fail, an unknown type and an absent device, but they are disposed
            // before the looper runs.
            API.GetDevFun(99).test().dispose();
            API.GetDevInfo(absent).test().dispose();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Collections.emptyList(), undelivered);
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void deviceMessageReachesEveryReader() throws Exception {
        final List<String> got = new ArrayList<>();
        // Lets through only messages whose DevID is CAR.
        MsgFilter mine = new MsgFilter() {
            @Override
            public boolean isForMe(JSONObject msg) {
                return CAR.equals(msg.optString("DevID"));
            }
        };
        // Only Rev records anything, once per message read.
        MsgReaderCallBack rev = new MsgReaderCallBack() {
            @Override
            public void Start() {
            }

            @Override
            public void Rev(JSONObject json) {
                got.add("read");
            }

            @Override
            public void TimeOut() {
            }

            @Override
            public void End() {
            }
        };
        // two readers that take one message each, and two that a screen keeps from onCreate to onDestroy
        new MsgReader().setFilter(mine).Read(rev);
        new MsgReader().setFilter(mine).Read(rev);
        // Readers that are not disposable keep their listener between onCreate and onDestroy,
        // unlike the two above that take one message.
        MsgReader kept = new MsgReader().setFilter(mine).setDisposable(false).setRevListener(json -> got.add("kept"));
        MsgReader keptToo = new MsgReader().setFilter(mine).setDisposable(false).setRevListener(json -> got.add("kept"));
        kept.onCreate();
        keptToo.onCreate();
        get(API.Msg2Dev(23, CAR, LxTools.com2A200(CAR, "")));
        kept.onDestroy();
        keptToo.onDestroy();
        // The order in which readers are called is not fixed, so the list is sorted; two of each
        // show that the one message reached all four readers.
        Collections.sort(got);
        assertEquals(Arrays.asList("kept", "kept", "read", "read"), got);
    }
}
