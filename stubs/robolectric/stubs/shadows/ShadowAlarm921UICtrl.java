// Robolectric shadow standing in for the native alarm-center engine (Alarm921UICtrl, AlarmChannelCtl-jni).
package stubs.shadows;

import com.google.gson.Gson;
import com.prinera.alarm921_2.jni.Alarm921UICtrl;
import com.prinera.alarm921_2.jni.Alarm921UICtrlOutput;
import com.prinera.alarm921_2.media.AudioInput;
import com.prinera.alarm921_2.media.AudioOutput;
import com.prinera.alarm921_2.media.VideoOutput;
import com.prinera.alarm921_2.service.BackgroundService;
import com.prinera.alarm921_2.ui.login.SystemParam;
import com.prinera.alarm921_2.ui.sykj.AlarmLogInfo;
import com.prinera.alarm921_2.ui.sykj.DevListItemContent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

// The center (host:port), its account and device list come from stubs/alarm-center.json. Login reaches
// the center only when SetSysParam named it (else timeout 4). Requests are settled on the next OnTime,
// which then calls BackgroundService.OnNotify. Native calls not written here answer 0/null.
@Implements(value = Alarm921UICtrl.class, isInAndroidSdk = false)
public class ShadowAlarm921UICtrl {
	private static final Gson GSON = new Gson();

	static class Center {
		String center, user, pwd;
		List<DevListItemContent> devices;
	}

	static Alarm921UICtrlOutput output = new Alarm921UICtrlOutput();
	static SystemParam sysParam;
	static String date = "", loginUser, loginPwd;
	static boolean loginPending, refreshPending, changed;
	static Center center;
	static DevListItemContent selected;
	static final List<AlarmLogInfo> log = new ArrayList<>();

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
	protected static int GetCurWorkmode() {
		return sysParam == null ? 0 : sysParam.ModeCode;
	}

	@Implementation
	protected static void SetDate(String d) {
		date = d;
	}

	@Implementation
	protected static int Login(String strUser, String strPWD, boolean IsSimLogin) {
		loginUser = strUser;
		loginPwd = strPWD;
		loginPending = true;
		output.LoginStat = 1;
		return 0;
	}

	@Implementation
	protected static int Logout() {
		loginPending = refreshPending = false;
		center = null;
		selected = null;
		output.LoginStat = 0;
		output.RefreshDevListStat = 0;
		changed = true;
		return 0;
	}

	@Implementation
	protected static void OnTime(int iCurMilliSeconds) {
		if (loginPending) {
			loginPending = false;
			Center c = load();
			if (sysParam == null || !c.center.equals(sysParam.AMDomain + ":" + sysParam.AMPort)) {
				output.LoginStat = 4;
			} else if (c.user.equals(loginUser) && c.pwd.equals(loginPwd)) {
				center = c;
				output.LoginStat = 2;
			} else {
				output.LoginStat = 3;
			}
			changed = true;
		}
		if (refreshPending) {
			refreshPending = false;
			output.RefreshDevListStat = 2;
			output.DevListChangedCnt++;
			changed = true;
		}
		if (changed) {
			changed = false;
			BackgroundService.OnNotify();
		}
	}

	@Implementation
	protected static int RefreshDevList() {
		if (output.LoginStat != 2) return -1;
		refreshPending = true;
		return 0;
	}

	@Implementation
	protected static int GetDevList(ArrayList<DevListItemContent> outList) {
		if (output.RefreshDevListStat != 2) return -1;
		for (DevListItemContent d : center.devices) outList.add(GSON.fromJson(GSON.toJsonTree(d), DevListItemContent.class));
		return outList.size();
	}

	@Implementation
	protected static int OnDevListItemClick(String arg_id) {
		selected = null;
		if (output.RefreshDevListStat == 2) {
			for (DevListItemContent d : center.devices) if (d.Num.equals(arg_id)) selected = d;
		}
		return selected == null ? -1 : 0;
	}

	@Implementation
	protected static String GetCurUsingID() {
		return selected == null ? null : selected.ID;
	}

	// opMode 1 arms and 2 disarms the selected host; the change is logged as a remote CID event (3401/1401).
	@Implementation
	protected static int AlarmCtrl(int opMode) {
		if (output.LoginStat != 2 || selected == null || (opMode != 1 && opMode != 2)) return -1;
		selected.OnDefStat = opMode == 1 ? 1 : 0;
		AlarmLogInfo e = new AlarmLogInfo();
		e.Date = date;
		e.DevID = selected.Num;
		e.Name = selected.Name;
		e.CIDCode = opMode == 1 ? "3401" : "1401";
		e.ModuleNo = 4;
		log.add(0, e);
		output.DevListChangedCnt++;
		output.AlarmLogChangedCnt++;
		changed = true;
		return 0;
	}

	// Newest first, 20 a page; page_index starts at 1.
	@Implementation
	protected static int GetAlarmLog(ArrayList<AlarmLogInfo> arg_Output, int page_index) {
		int from = (page_index - 1) * 20;
		for (int i = Math.max(from, 0); i < log.size() && i < from + 20; i++) arg_Output.add(log.get(i));
		return arg_Output.size();
	}

	@Implementation
	protected static int GetOutput(Alarm921UICtrlOutput out) {
		out.LoginStat = output.LoginStat;
		out.RefreshDevListStat = output.RefreshDevListStat;
		out.DevListChangedCnt = output.DevListChangedCnt;
		out.AlarmLogChangedCnt = output.AlarmLogChangedCnt;
		return 0;
	}

	private static Center load() {
		try (InputStreamReader r = new InputStreamReader(ShadowAlarm921UICtrl.class.getClassLoader()
				.getResourceAsStream("stubs/alarm-center.json"), StandardCharsets.UTF_8)) {
			return GSON.fromJson(r, Center.class);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// Each App start initialises a fresh engine.
	@Implementation
	protected static void Init(int iCurMilliSeconds, AudioInput pAudio, AudioOutput pAudioPlay, VideoOutput pVideoPlay,
			String strCenterNo, String pAppPath, int arg_Flag) {
		output = new Alarm921UICtrlOutput();
		sysParam = null;
		date = "";
		loginUser = loginPwd = null;
		loginPending = refreshPending = changed = false;
		center = null;
		selected = null;
		log.clear();
	}
}
