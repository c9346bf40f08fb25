// Stand-in for the Player SDK's recorded-file struct.
package com.Player.Source;

public class TVideoFile {
	public int Channel;
	public int nFileSize;
	public int nFileType;
	public int nParam1;
	public int nParam2;
	public String FileName;
	public short syear, smonth, eyear, emonth;
	public byte sday, shour, sminute, ssecond, eday, ehour, eminute, esecond;

	public TVideoFile() {
	}
}
