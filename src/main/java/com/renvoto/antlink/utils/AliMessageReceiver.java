/*
 * Receives callbacks from the Alibaba push SDK and turns them into broadcasts within this package
 * or into activity launches. Notifications carry a numeric "type" in their extra map, and custom
 * messages carry it in a JSON body. Either way it selects a broadcast action, and both paths then
 * also send "zhifang.initUnRead". Tapping a notification parses its JSON extras and opens
 * MessageActivity, FuWuJiLuActivity or ChuJingActivity depending on the type. The remaining three
 * callbacks only log.
 */
package com.renvoto.antlink.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.renvoto.antlink.activitys.me.ChuJingActivity;
import com.renvoto.antlink.activitys.me.FuWuJiLuActivity;
import com.renvoto.antlink.activitys.zhifang.MessageActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 自定义接收器
 * 
 * onNotificationOpened 点击通知回调
 */
public class AliMessageReceiver extends MessageReceiver {

	@Override
	public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
		// Only acts when the extras carry a non-empty type. The title, summary and map are logged
		// in every case.
		if (extraMap.containsKey("type")) {
			String type = extraMap.get("type");
			Logger.d("onNotification,type--------" + type);
			if (!TextUtils.isEmpty(type)){
				// Only this app's own receivers (ZhiFangFragment) get these broadcasts.
				Intent intent =new Intent().setPackage(context.getPackageName());

				// The type must be an integer string. Values 1 to 4 choose a broadcast action,
				// while any other number sends nothing from the switch but still reaches the
				// unread broadcast below.
				switch (Integer.parseInt(type)){
					// 聊天信息
					case 1:
						// chat_data joins three extras with '|'. For example, url a, chatId 7 and
						// familyId 3 give "a|7|3", and a missing key appears as the text null.
						intent.putExtra("chat_data",extraMap.get("url") + "|" +extraMap.get("chatId") + "|" +extraMap.get("familyId"));
						intent.setAction("zhifang.newchat");
						context.sendBroadcast(intent);
						break;
					case 2:
                        intent.setAction("showTips");
                        context.sendBroadcast(intent);
						break;
					case 3:
						intent.setAction("zhifang.newrail");
						context.sendBroadcast(intent);
						break;
					case 4:
						intent.setAction("chujingTips");
						context.sendBroadcast(intent);
						break;
					default:
						break;
				}

                // The same intent is reused, so this broadcast also carries any extra set in the
                // switch, such as chat_data for type 1.
                intent.setAction("zhifang.initUnRead");
                context.sendBroadcast(intent);
			}
		}

	    Logger.d("Receive notification, title: " + title + ", summary: " + summary + ", extraMap: " + extraMap);
	}
	
	/**
	 * 接收自定义通知
	 */
	@Override
	public void onMessage(Context context, CPushMessage cPushMessage) {
		Logger.e("onMessage, messageId: " + cPushMessage.getMessageId() + ", title: " + cPushMessage.getTitle() + ", content:"
				+ cPushMessage.getContent() + ", traceInfo:" + cPushMessage.getTraceInfo());
		String content = cPushMessage.getContent();
		// The code reads type as a String, so the JSON should carry it quoted, as in "type":"2".
		// Empty content makes fromJson return null, which the check below catches.
		HashMap<String, String> map = new Gson().fromJson(content,HashMap.class);
		if(map == null || map.isEmpty()) {
			return;
		}
		if(!map.containsKey("type"))return;
		String type = map.get("type");
		if(TextUtils.isEmpty(type))return;
		Intent intent = new Intent().setPackage(context.getPackageName());
		// Type 100 appears only for messages and forwards familyId, while type 3 is handled only
		// for notifications.
		switch (Integer.parseInt(type)){
			case 100:
				intent.putExtra("familyId",map.get("familyId"));
				intent.setAction("zhifang.familyOnline");
				context.sendBroadcast(intent);

				break;
			// 聊天信息
			case 1:
				intent.putExtra("chat_data",map.get("url") + "|" +map.get("chatId") + "|" +map.get("familyId"));
				intent.setAction("zhifang.newchat");
				context.sendBroadcast(intent);
				break;
			case 2:
				intent.setAction("showTips");
				context.sendBroadcast(intent);
				break;
			case 4:
				intent.setAction("chujingTips");
                context.sendBroadcast(intent);
				break;
			default:
				break;
		}

		intent.setAction("zhifang.initUnRead");
		context.sendBroadcast(intent);
	}
	
	/**
	 * 点击通知将打开
	 */
	@Override
	public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
	    Logger.d("onNotificationOpened, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
		if(TextUtils.isEmpty(extraMap))return;
		HashMap<String, String> map = new Gson().fromJson(extraMap, HashMap.class);
		if(map == null || map.isEmpty())return;
		if(map.containsKey("type")){
			String type = map.get("type");
			Logger.d("onNotificationOpened,type--------" + type);
			if (!TextUtils.isEmpty(type)){
				// Types 0 and 10 both open MessageActivity with choose 1, and type 1 opens it with
				// choose 2. Any other value opens nothing. FLAG_ACTIVITY_NEW_TASK is required
				// because a receiver's context is not an Activity.
				switch (Integer.parseInt(type)){
					// 跳转到聊天页面
					case 0:
						context.startActivity(new Intent(context, MessageActivity.class).
								addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("choose", 1));
						break;
                    case 1:
                        context.startActivity(new Intent(context, MessageActivity.class).
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("choose", 2));

						break;
					// 跳转到服务记录
					case 6:
						context.startActivity(new Intent(context,FuWuJiLuActivity.class).
								addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						break;
					// 跳转到外出记录
					case 5:
						context.startActivity(new Intent(context,ChuJingActivity.class).
								addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						break;
					case 10:
						context.startActivity(new Intent(context, MessageActivity.class).
								addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("choose", 1));
						break;
				}
			}
		}
	}
	
	/**
	 * 无动作
	 */
	@Override
	protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
	    Logger.d("onNotificationClickedWithNoAction, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
	}
	
	@Override
	protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
	    Logger.d("onNotificationReceivedInApp, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap + ", openType:"
	            + openType + ", openActivity:" + openActivity + ", openUrl:" + openUrl);
	}
	
	@Override
	protected void onNotificationRemoved(Context context, String messageId) {
	    Logger.d("onNotificationRemoved");
	}
}
