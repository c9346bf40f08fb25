/*
 * Turns an event's MsgData JSON into a track point. It reads the nested Position object and passes
 * evt.Time through TimeTools.hcUtc2Local. Speed and altitude are read only when Type is 1. A
 * JSONException is printed, not thrown, so a partly filled point is logged and returned.
 */
package com.prinera.sabsdk.api.client.PublicBean;

import com.prinera.sabsdk.utils.ACtools;
import com.prinera.sabsdk.utils.Logs;
import com.prinera.sabsdk.utils.TimeTools;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackPoint {
	public String time;
	public double lng;
	public double lat;
	public double speed = 0D;
	public double altitude = 0D;
	public boolean isGps = false;
	public int precision = 0;

	public static TrackPoint Event2TP(EventInfoBean evt) {
		TrackPoint tp = new TrackPoint();
		JSONObject pos;
		try {
			pos = new JSONObject(evt.MsgData).getJSONObject("Position");
			tp.time = TimeTools.hcUtc2Local(evt.Time);
			tp.lat = pos.getDouble("Lat");
			tp.lng = pos.getDouble("Lng");
			tp.precision = pos.optInt("Precision", 0);
			tp.isGps = pos.optInt("Type", 0) == 1 ? true : false;
			if (tp.isGps) {
				// The raw Speed is multiplied by 3.6 and 0.04 is added, so a raw 10 gives about
				// 36.04.
				tp.speed = pos.getDouble("Speed") * 3.6 + 0.04F;
				tp.altitude = pos.getDouble("Altitude");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logs.d("TrackPoint:" + ACtools.GSON.toJson(tp));
		return tp;
	}
}
