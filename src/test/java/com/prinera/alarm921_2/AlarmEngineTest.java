package com.prinera.alarm921_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prinera.alarm921_2.jni.Alarm921UICtrl;
import com.prinera.alarm921_2.jni.Alarm921UICtrlOutput;
import com.prinera.alarm921_2.ui.sykj.AlarmLogInfo;
import com.prinera.alarm921_2.utils.Installation;
import com.prinera.alarm921_2.utils.QueueByteBufManager;
import com.prinera.alarm921_2.utils.Tools;
import com.renvoto.antlink.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.UUID;

// The alarm-center engine as App starts it (J73) and the helper classes (J89).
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
        assertTrue(Tools.CheckIsApkInstall(App.getInstance().getPackageName(), App.getInstance()));
        assertFalse(Tools.CheckIsApkInstall("com.example.absent", App.getInstance()));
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
