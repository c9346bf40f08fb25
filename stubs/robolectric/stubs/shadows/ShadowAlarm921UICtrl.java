// Robolectric shadow standing in for the native alarm-center engine (Alarm921UICtrl).
package stubs.shadows;

import com.prinera.alarm921_2.jni.Alarm921UICtrl;
import com.prinera.alarm921_2.jni.Alarm921UICtrlOutput;
import com.prinera.alarm921_2.ui.login.SystemParam;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;

// An idle engine: three preset system parameter sets, the set in use and an output that GetOutput
// copies out. Native calls not written here answer 0/null and leave lists empty.
@Implements(value = Alarm921UICtrl.class, isInAndroidSdk = false)
public class ShadowAlarm921UICtrl {
	static Alarm921UICtrlOutput output = new Alarm921UICtrlOutput();
	static SystemParam sysParam;

	@Implementation
	protected static void GetSysParamSet(ArrayList<SystemParam> outSysParamSet) {
		outSysParamSet.add(new SystemParam(SystemParam.WORKMODE_SYKJ));
		outSysParamSet.add(new SystemParam(SystemParam.WORKMODE_SYJJA));
		outSysParamSet.add(new SystemParam(SystemParam.WORKMODE_SYBJ));
	}

	@Implementation
	protected static void SetSysParam(SystemParam param) {
		sysParam = param;
	}

	@Implementation
	protected static int GetOutput(Alarm921UICtrlOutput out) {
		out.LoginStat = output.LoginStat;
		out.RefreshDevListStat = output.RefreshDevListStat;
		out.DevListChangedCnt = output.DevListChangedCnt;
		out.AlarmLogChangedCnt = output.AlarmLogChangedCnt;
		return 0;
	}

	@Resetter
	public static void reset() {
		output = new Alarm921UICtrlOutput();
		sysParam = null;
	}
}
