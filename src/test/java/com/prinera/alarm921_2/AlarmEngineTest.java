package com.prinera.alarm921_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prinera.alarm921_2.jni.Alarm921UICtrl;
import com.prinera.alarm921_2.jni.Alarm921UICtrlOutput;
import com.prinera.alarm921_2.ui.login.SystemParam;
import com.prinera.alarm921_2.ui.sykj.AlarmLogInfo;
import com.prinera.alarm921_2.utils.Installation;
import com.prinera.alarm921_2.utils.QueueByteBufManager;
import com.prinera.alarm921_2.utils.Tools;
import com.prinera.repeaterserverdll.RepeaterServerDll;
import com.renvoto.antlink.App;
import com.renvoto.antlink.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.UUID;

// The alarm-center engine as App starts it (J73), the calls only a library caller makes (J78),
// the relay ports (J88) and the helper classes (J89).
@RunWith(RobolectricTestRunner.class)
public class AlarmEngineTest {

    private static int loginStat() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Alarm921UICtrlOutput out = new Alarm921UICtrlOutput();
        Alarm921UICtrl.GetOutput(out);
        return out.LoginStat;
    }

    @Test
    public void appStartInitsAndPumpsEngine() {
        // CID texts come from R.raw.cid_tranlate; a login settles on App's 20 ms OnTime pump and reaches
        // the center only through the SystemParam App set
        AlarmLogInfo event = new AlarmLogInfo();
        event.Name = "主机";
        event.CIDCode = "1130";
        assertEquals("<主机> 盗警(事件发生)", event.toString());
        Alarm921UICtrl.Login("demo01", "demo01pwd", true);
        assertEquals(2, loginStat());
    }

    @Test
    public void callerOnlyFunctionsAnswer() {
        Alarm921UICtrl.Login("demo01", "demo01pwd", true);
        loginStat();
        assertEquals(SystemParam.WORKMODE_SYBJ, Alarm921UICtrl.GetCurWorkmode());
        assertEquals(0, Alarm921UICtrl.RefreshDevList());
        loginStat();
        assertEquals(0, Alarm921UICtrl.OnDevListItemClick("10000002"));
        assertEquals("XM0A1B2C3D4E5F60", Alarm921UICtrl.GetCurUsingID());
        assertEquals(0, Alarm921UICtrl.Logout());
        assertEquals(0, loginStat());
        assertEquals(-1, Alarm921UICtrl.RefreshDevList());
    }

    @Test
    public void relayPortsForPlayback() {
        long relay = Constants.tempPlayHandler; // created by App start
        assertNotEquals(0, relay);
        int port = RepeaterServerDll.RepeaterLocal_CreatPort1(relay, "10000001", 6000, 6000, 8);
        assertTrue(port > 0);
        assertEquals(0, RepeaterServerDll.RepeaterLocal_RelesePort(relay, port));
    }

    @Test
    public void helperClasses() {
        AlarmLogInfo e = new AlarmLogInfo();
        e.CIDCode = "3401";
        assertEquals(AlarmLogInfo.ALARM_TYPE_DEFENCE_ON, e.getAlarmType());
        e.CIDCode = "1407";
        assertEquals(AlarmLogInfo.ALARM_TYPE_DEFENCE_OFF, e.getAlarmType());
        e.CIDCode = "1110";
        assertEquals(AlarmLogInfo.ALARM_TYPE_SOS_ALARM, e.getAlarmType());
        e.CIDCode = "1600";
        assertEquals(AlarmLogInfo.ALARM_TYPE_NORMAL_INFO, e.getAlarmType());
        e.CIDCode = "1130";
        assertEquals(AlarmLogInfo.ALARM_TYPE_UNKNOW, e.getAlarmType());
        e.InfoType = 2;
        e.StrInfo = "0123456789012345678901234567,A0001,B,请求,x";
        e.CIDCode = "4";
        assertEquals(AlarmLogInfo.ALARM_TYPE_SOS_ALARM, e.getAlarmType());

        assertEquals("你好", Tools.GetBase64String("5L2g5aW9", "UTF-8"));
        String id = Installation.GetUUID(App.getInstance());
        assertEquals(id, UUID.fromString(id).toString());

        QueueByteBufManager q = new QueueByteBufManager(1, 4);
        byte[] buf = q.GetOnFreeBuf();
        assertNull(q.GetOnFreeBuf());
        q.GetBackOnUseBuf(buf);
        q.CleanOnUseBuf();
        assertNull(q.GetOnUseBuf());
        assertSame(buf, q.GetOnFreeBuf());
    }
}
