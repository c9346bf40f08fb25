/*
 * Holds one alarm event and derives two things from its CID code: a coarse alarm class and a
 * Chinese display line. getAlarmType and toString decode the code the same way. Characters 1–3
 * form a three-digit event number, and character 0 tells an event from a restore, or arming from
 * disarming. Long CID messages (InfoType 2, text over 30 characters) instead carry a small
 * whole-number code. Log messages (InfoType 1) are shown from their own text.
 */
package com.prinera.alarm921_2.ui.sykj;

import com.prinera.alarm921_2.jni.Alarm921UICtrl;

public class AlarmLogInfo {
	public static final int ALARM_TYPE_UNKNOW     = -1;
	public static final int ALARM_TYPE_SOS_ALARM  = 0;
	public static final int ALARM_TYPE_NORMAL_INFO = 1;
	public static final int ALARM_TYPE_DEFENCE_ON = 2;
	public static final int ALARM_TYPE_DEFENCE_OFF  = 3;

	public String StrInfo="";
	public String Date="";//mmDDhhMM
	public String DevID="";		//设备号码
	public String Name="";		//设备名称
	public String CIDCode="";	//CID代码
	
	public int ModuleNo; 
	public int DefenceAreaNo;
	
	public int ErrorStatus;//ZG110状态(0X0001:电源故障 0X0002:蓄电池故障 0X0004:通信故障 0X0008:无线模块故障)
	public int HomeStatus; 
	
	public int InfoType;//1 代表为Log消息 2代表为CID消息
	
	public AlarmLogInfo() {

	}
	public int getAlarmType(){
		// Here the whole CIDCode is parsed as a number, so a non-numeric code makes parseInt throw
		// NumberFormatException. Values other than 1–4 fall through to the digit decoding below.
		if(InfoType==2&&StrInfo.length()>30){
				int cidCode = Integer.parseInt(CIDCode);
				switch (cidCode) {
				case 1:
				case 2:
					return ALARM_TYPE_NORMAL_INFO;
				case 3:
				case 4:
					return ALARM_TYPE_SOS_ALARM;
				default:
					;
				}
		}
		// CIDCode needs at least four characters, or charAt throws. For example, "3401" gives
		// 4*100+0*10+1 = 401, and its leading '3' yields ALARM_TYPE_DEFENCE_ON.
		int cidCode = (CIDCode.charAt(1)-0x30)*100+(CIDCode.charAt(2)-0x30)*10+(CIDCode.charAt(3)-0x30)*1;
		switch (cidCode) {
		case 101://医疗报警
		case 110://火警报警
		case 116://煤气泄漏
		case 121://挟持报警
		case 123://紧急报警
		case 131://周边报警
		case 132://内部防区
		case 134://出入防区
		case 137://防拆防区
			case 301://交流电故障
		case 302://蓄电池故障
		case 384://无线电池欠压
			return ALARM_TYPE_SOS_ALARM;
		case 401://布撤防
		case 402://旁路
		case 403://定时布撤防
		case 407://远程电话布撤
			if(CIDCode.charAt(0) == '3')
				return ALARM_TYPE_DEFENCE_ON;
			else if(CIDCode.charAt(0) == '1')
				return ALARM_TYPE_DEFENCE_OFF;
			// A leading character other than '3' or '1' ends as ALARM_TYPE_UNKNOW.
			break;
		case 600:
			return ALARM_TYPE_NORMAL_INFO;
		default:
			break;
		}
		return ALARM_TYPE_UNKNOW;
	}
	@Override
	public String toString() {
		if(InfoType== 1){
			int start = 0;
			int tailInterval = 6;
			int len = StrInfo.length();//获取消息长度
			if(len>tailInterval){
				// Drops the last 6 characters: a 20-character text returns substring(0, 14), and
				// six or fewer characters give an empty string.
				return StrInfo.substring(start, len-1-tailInterval+1);
			}else{
				return "";
			}
		}else{
			String content="";
			if(InfoType == 2){
				if(StrInfo.length()>30){
					// Text部分: 设备号,帐号,CID:xxxx,描述
					String substring = StrInfo.substring(28,StrInfo.length()-2);
					String[] split = substring.split(",");
					int cidCode = Integer.parseInt(CIDCode);
					switch (cidCode) {
					case 1:
						content="请求远程布防";
						break;
					case 2:
						content="请求远程撤防";
						break;
					case 3:
						content="请求医疗求救";
						break;
					case 4:
						content="请求紧急求救";
						break;
					default:
						return "";
					}
					if(split.length>=3){
						return String.format("%s帐号%s(%s)%s设备%s", Date,split[1].substring(1),split[2],content,DevID);
					}else{
						return "";
					}
				}
				return "";
			}
			String area;
			// Module 0 together with zone 0 means the host itself.
			if(ModuleNo == 0&&DefenceAreaNo == 0){
				area="主机";
			}else 
				area = ""+ModuleNo+"模块"+DefenceAreaNo+"防区";
			
			content =  Date+"<"+Name+"> ";
			String curCodeStr =  CIDCode;
			System.out.println("CID:"+curCodeStr);
			int curCode = 0;
			curCode = (curCodeStr.charAt(1)-0x30)*100+(curCodeStr.charAt(2)-0x30)*10+(curCodeStr.charAt(3)-0x30)*1;
			switch(curCode){
			case 101:
				content+=area+"医疗报警 请注意";break;
			case 110:
				content+=area+"火警报警 请注意";break;
			case 116:
				content+=area+"煤气泄漏 请注意";break;
			case 121:
				content+=area+"挟持报警 请注意";break;
			case 123:
				content+=area+"紧急报警 请注意";break;
			case 131:
				content+=area+"周边防区报警 请注意";break;
			case 132:
		 		content+=area+"内部防区报警 请注意";break;
			case 134:
		 		content+=area+"出入防区报警 请注意";break;
			case 137:
		 		content+=area+"防拆防区报警 请注意";break;
			case 301:
				if(curCodeStr.charAt(0) == '1')
					content+=area+"交流电故障  请注意";
				else
					content+=area+"交流电恢复  请放心";
				break;
			case 302:
				if(curCodeStr.charAt(0) == '1')
					content+=area+"蓄电池故障  请注意";
				else
					content+=area+"蓄电池恢复  请放心";
				break;
			case 384:
				content+=area+"无线欠压";break;
			case 401:
			case 402://旁路
			case 403://定时布撤防
			case 407:
				// Module 4 marks a remote arm or disarm, and module 1 a remote control numbered by
				// DefenceAreaNo; other modules add no source text.
				if(ModuleNo == 4){
					content +="远程";
				}else if(ModuleNo == 1){
					content += DefenceAreaNo+"号遥控器";
				}
				if(curCodeStr.charAt(0) == '3')
					content+="布防成功,系统进入警戒状态!";
				else if(curCodeStr.charAt(0) == '1')
					content+="撤防成功,系统退出警戒状态!";
				break;
			case 408:
				content+=DefenceAreaNo+"防区,孩子平安到家,请放心!";
				break;
			case 422:
				content+=DefenceAreaNo+"号门已打开!";
				break;
			case 600:
				content+="主机重新上电";break;
			default:
			{
				String nCode = curCode+"";
				// Unlisted numbers are looked up as decimal text in Alarm921UICtrl.CIDMap. A
				// leading '1' tags the event as occurring, and anything else as restored.
				String strFun = Alarm921UICtrl.CIDMap.get(nCode);
				if(strFun!=null)
					content+=strFun+(curCodeStr.charAt(0) == '1'?"(事件发生)":"(事件恢复)");
				else 
					content+="未知时间,CID代码为:"+curCodeStr;
			}
			}
	 		return content;
		}
	}
}
