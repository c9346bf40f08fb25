// Stand-in helper (no SDK class): the cameras and recorded files of stubs/cameras.json.
package com.Player.Source;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

public class CameraData {
	// The online camera with this serial number, or null. A null user skips the credential check.
	public static JSONObject connect(String sn, String user, String pwd) {
		InputStream in = CameraData.class.getClassLoader().getResourceAsStream("stubs/cameras.json");
		if (in == null) return null;
		try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			JSONArray cams = new JSONObject(s.next()).getJSONArray("cameras");
			for (int i = 0; i < cams.length(); i++) {
				JSONObject c = cams.getJSONObject(i);
				if (c.getString("sn").equals(sn) && c.optBoolean("online")
						&& (user == null || user.equals(c.optString("user", "admin")) && c.optString("pwd").equals(pwd == null ? "" : pwd))) {
					return c;
				}
			}
			return null;
		} catch (Exception e) {
			throw new IllegalStateException("stubs/cameras.json", e);
		}
	}

	// Records of the channel (ch < 0: all) overlapping start..end; a record without "date" is made
	// every day. fileType 0 or less means every type, else a record's type must share a bit with it.
	public static List<TVideoFile> search(JSONObject cam, int ch, Date_Time start, Date_Time end, int fileType) {
		List<TVideoFile> out = new ArrayList<TVideoFile>();
		String from = text(start), to = text(end);
		JSONArray recs = cam.optJSONArray("records");
		for (int i = 0; recs != null && i < recs.length(); i++) {
			JSONObject r = recs.optJSONObject(i);
			if (ch >= 0 && r.optInt("ch") != ch || fileType > 0 && (r.optInt("type", 1) & fileType) == 0) continue;
			for (String day = r.optString("date", from.substring(0, 10)); day.compareTo(to) <= 0; day = nextDay(day)) {
				String s = day + " " + r.optString("start"), e = day + " " + r.optString("end");
				if (s.compareTo(to) <= 0 && e.compareTo(from) >= 0) out.add(file(r, s, e));
				if (r.has("date")) break;
			}
		}
		return out;
	}

	private static String text(Date_Time t) {
		return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", t.year, t.month, t.day, t.hour, t.minute, t.second);
	}

	private static String nextDay(String day) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(f.parse(day));
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException(day, e);
		}
		c.add(Calendar.DATE, 1);
		return f.format(c.getTime());
	}

	private static TVideoFile file(JSONObject r, String s, String e) {
		TVideoFile f = new TVideoFile();
		f.Channel = r.optInt("ch");
		f.FileName = r.optString("file");
		f.nFileSize = r.optInt("size");
		f.nFileType = r.optInt("type", 1);
		f.syear = Short.parseShort(s.substring(0, 4));
		f.smonth = Short.parseShort(s.substring(5, 7));
		f.sday = Byte.parseByte(s.substring(8, 10));
		f.shour = Byte.parseByte(s.substring(11, 13));
		f.sminute = Byte.parseByte(s.substring(14, 16));
		f.ssecond = Byte.parseByte(s.substring(17, 19));
		f.eyear = Short.parseShort(e.substring(0, 4));
		f.emonth = Short.parseShort(e.substring(5, 7));
		f.eday = Byte.parseByte(e.substring(8, 10));
		f.ehour = Byte.parseByte(e.substring(11, 13));
		f.eminute = Byte.parseByte(e.substring(14, 16));
		f.esecond = Byte.parseByte(e.substring(17, 19));
		return f;
	}
}
