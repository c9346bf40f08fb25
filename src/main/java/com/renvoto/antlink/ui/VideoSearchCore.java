/*
 * Searches a device's recorded files over a time range through a NewAllStreamParser, then hands
 * back the results one entry at a time. Each search method first tears down any existing parser.
 * It then builds a new one, by device number, cloud login or address, connects it, runs the query
 * and keeps the resulting handle in hQueryList, returning 1 or -1. GetNextRecFile and
 * Camera_GetNextFile read entries from that shared handle, and Release frees the handle and
 * disconnects the camera. Callers must run a search before reading entries and should call Release
 * when done. Because the parser and handle are shared, each new search discards the previous one.
 */
package com.renvoto.antlink.ui;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.Player.Core.Constants;
import com.Player.Core.PlayerClient;
import com.Player.Source.Date_Time;
import com.Player.Source.LogOut;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TVideoFile;
import com.stream.NewAllStreamParser;

public class VideoSearchCore {

    /**
     * Device number of the current search. The number-based searches overwrite it with their
     * argument, while the cloud and address searches leave it as it is.
     */
    public String DeviceNo;
    int MediaStreamType = 1;
    /**
     * Defaults to 0 and is set only by the two-argument constructor.
     */
    public int ServerType = 0;

    public static final int CCHSERVER = 0;
    public static final int OWSPSERVER = 1;

    public String PlayerUrl = "";

    /**
     * Null until the first search, and each search replaces it with a new instance. While it is
     * null, the two getters return null and Release does nothing.
     */
    public NewAllStreamParser Newstreamparser = null;
    public Context mContext;

    public VideoSearchCore(Context context) {
        mContext = context;
    }

    public VideoSearchCore(Context context, int servertype) {
        this.ServerType = servertype;
    }

    /**
     * Stores only the device number. A later number-based search replaces it with its own DeviceNo
     * argument.
     */
    public void InitParam(String devno, ImageView imageView) {
        this.DeviceNo = devno;

    }

    /**
     * Returns the next entry of the current query through Camera_GetNextRecFile, or null when no
     * search has created a parser. A null from the parser is logged as the end of the list, so
     * callers loop until they get null.
     */
    public TVideoFile GetNextRecFile() {
        if (Newstreamparser == null) {
            return null;
        }
        TVideoFile tVideoFile = Newstreamparser.Camera_GetNextRecFile(hQueryList);
        if (tVideoFile != null)
            LogOut.d("GetNextRecFile", "GetNextRecFile:" + tVideoFile.toString());
        else
            LogOut.d("GetNextRecFile", "GetNextRecFile:结束");
        return tVideoFile;
    }

    /**
     * Same pattern as GetNextRecFile, but it reads through Camera_GetNextFile on the same handle,
     * and its log lines reuse the GetNextRecFile tag.
     */
    public TVideoFile Camera_GetNextFile() {
        if (Newstreamparser == null) {
            return null;
        }
        TVideoFile tVideoFile = Newstreamparser.Camera_GetNextFile(hQueryList);
        if (tVideoFile != null)
            LogOut.d("GetNextRecFile", "GetNextRecFile:" + tVideoFile.toString());
        else
            LogOut.d("GetNextRecFile", "GetNextRecFile:结束");
        return tVideoFile;
    }

    public void Release() {
        if (Newstreamparser != null) {
            // A handle of 0 means no query is open, so the search release is skipped. The handle
            // is freed before the camera it came from is stopped and destroyed.
            if (hQueryList != 0)
                Newstreamparser.Camera_SearchRelease(hQueryList);
            Newstreamparser.Camera_Stop();
            Newstreamparser.Camera_Disconnect();
            Newstreamparser.DestroyCamera(PlayerClient.ClientID);
        }
    }

    /**
     * Query handle from the most recent search, with 0 meaning none. Every search method resets it
     * when it destroys the old parser and sets it from a successful query.
     */
    int hQueryList = 0;

    //根据时间段查找录像列表
    public int SearchRecFile(String DeviceNo, Date_Time start_time, Date_Time end_time) {
        // Returns 1 on success and -1 when the camera cannot be created or connected or the search
        // yields no handle. The file type passed to the search is -1.
        this.DeviceNo = DeviceNo;
        // Tears down the previous session first. Zeroing hQueryList here means that if the search
        // below fails, the getters receive 0 rather than a handle from the old camera.
        if (Newstreamparser != null) {
            Newstreamparser.Camera_Stop();
            Newstreamparser.Camera_Disconnect();
            Newstreamparser.DestroyCamera(PlayerClient.ClientID);
            hQueryList = 0;
        }
        Newstreamparser = new NewAllStreamParser();
        // A nonzero result from Create_Camera counts as success, while Camera_Connect must return
        // a positive value. A connect failure returns -1 without logging and keeps the new parser
        // for Release.
        if (Newstreamparser.Create_Camera(this.DeviceNo) != 0) {
            Log.e("CreateCamera", "CreateCamera success....");
            if (Newstreamparser.Camera_Connect() > 0) {
                Log.e("Camera_Connect", "Camera_Connect success....");
                hQueryList = Newstreamparser.Camera_SearchRecFile(start_time, end_time, -1);
                if (hQueryList == 0) {
                    Log.e("Camera_SearchRecFile", "Camera_SearchRecFile failed...." + hQueryList);
                    return -1;
                } else {
                    Log.e("Camera_SearchRecFile", "Camera_SearchRecFile success....");
                }
                // Called on each successful handle before returning 1. Its result is ignored here,
                // unlike in the four-argument SearchRecFileEx and the six-argument SearchRecFile,
                // which log it.
                Newstreamparser.Camera_SearchMoveFirst(hQueryList);
            } else {
                return -1;
            }
        } else {
            Log.e("CreateCamera", "CreateCamera fail....");
            return -1;
        }
        return 1;
    }


    public static int NPC_D_MON_FILE_TYPE_ALL = 0;        //=0 全部类型录像
    public static int NPC_D_MON_FILE_TYPE_RECORD = 1;    //=1 定时及报警录像
    public static int NPC_D_MON_FILE_TYPE_PICTRUE = 2;    //=2 拍照文件


    /**
     * Recording subtypes are single bits in the low byte, so they can be combined. For example,
     * GENERAL | ALARM = 0x01 | 0x02 = 0x03, and ALL (0xFF) sets every bit of that byte.
     */
    public static int NPC_D_MON_REC_FILE_TYPE_ALL = 0xFF;    //  全部录像
    public static int NPC_D_MON_REC_FILE_TYPE_GENERAL = 0x01;//  定时录像
    public static int NPC_D_MON_REC_FILE_TYPE_ALARM = 0x02;    //  报警录像
    public static int NPC_D_MON_REC_FILE_TYPE_MALUAL = 0x04;    //  手动录像
    public static int NPC_D_MON_REC_FILE_TYPE_PROBE = 0x08;    //  探头录像

    /**
     * Picture subtypes repeat the same bit pattern shifted into the second byte, as in 0x01 << 8 =
     * 0x0100 for PIC_GENERAL. PIC_ALL = 0xFF00 covers that whole byte without overlapping the
     * recording bits.
     */
    public static int NPC_D_MON_REC_FILE_TYPE_PIC_ALL = 0xFF00;    //  多图片文件
    public static int NPC_D_MON_REC_FILE_TYPE_PIC_GENERAL = 0x0100;//  定时拍照
    public static int NPC_D_MON_REC_FILE_TYPE_PIC_ALARM = 0x0200;  //  报警拍照
    public static int NPC_D_MON_REC_FILE_TYPE_PIC_MALUAL = 0x0400; //  手动拍照
    public static int NPC_D_MON_REC_FILE_TYPE_PIC_PROBE = 0x0800;  //  探头拍照

    //=0 全部录像风格
    //=1 报警录像
    //=2 手动录像
    //=3 定时录像
    public static int NPC_D_MON_FILE_CREATE_MODE_ALL = 0;
    public static int NPC_D_MON_FILE_CREATE_MODE_ALARM = 1;
    public static int NPC_D_MON_FILE_CREATE_MODE_MANUAL = 2;
    public static int NPC_D_MON_FILE_CREATE_MODE_TIMER = 3;


    public static int NPC_D_MON_ALARM_EVENT_ALL = 0; //0-ALL无报警类型
    public static int NPC_D_MON_ALARM_EVENT_FAULT =1;
    public static int NPC_D_MON_ALARM_EVENT_MOTION =2;
    public static int NPC_D_MON_ALARM_EVENT_VIDEO_BLIND =3;
    public static int NPC_D_MON_ALARM_EVENT_VIDEO_LOSS =4;
    public static int NPC_D_MON_ALARM_EVENT_PROBE =5;
    public static int NPC_D_MON_ALARM_EVENT_PIR =6;
    public static int NPC_D_MON_ALARM_EVENT_DOORBELL =7;
    public static int NPC_D_MON_ALARM_EVENT_HDD_ERROR =8;
    public static int NPC_D_MON_ALARM_EVENT_HDD_FULL =9;
    public static int NPC_D_MON_ALARM_EVENT_SMART_IPC_CROSS_LINE =10;
    public static int NPC_D_MON_ALARM_EVENT_SMART_IPC_AREA_INTRUSION =11;
    public static int NPC_D_MON_ALARM_EVENT_SMART_IPC_AREA_IN =12;
    public static int NPC_D_MON_ALARM_EVENT_SMART_IPC_AREA_OUT =13;
    public static int NPC_D_MON_ALARM_EVENT_SMART_IPC_OBJECT_FORGET = 14;
    public static int NPC_D_MON_ALARM_EVENT_SMART_IPC_OBJECT_PICKUP = 15;


    //根据时间段和类型查找录像列表
    public int SearchRecFileEx(String DeviceNo, Date_Time start_time, Date_Time end_time, int FileType) {
        // Same sequence as the three-argument SearchRecFile, except that the caller's FileType
        // reaches Camera_SearchRecFile instead of -1.
        this.DeviceNo = DeviceNo;
        if (Newstreamparser != null) {
            Newstreamparser.Camera_Stop();
            Newstreamparser.Camera_Disconnect();
            Newstreamparser.DestroyCamera(PlayerClient.ClientID);
            hQueryList = 0;
        }
        Newstreamparser = new NewAllStreamParser();
        if (Newstreamparser.Create_Camera(this.DeviceNo) != 0) {
            Log.e("CreateCamera", "CreateCamera success....");
            if (Newstreamparser.Camera_Connect() > 0) {
                Log.e("Camera_Connect", "Camera_Connect success....");
                hQueryList = Newstreamparser.Camera_SearchRecFile(start_time, end_time, FileType);
                if (hQueryList == 0) {
                    Log.e("Camera_SearchRecFile", "Camera_SearchRecFile failed...." + hQueryList);
                    return -1;
                } else {
                    int nret = Newstreamparser.Camera_SearchMoveFirst(hQueryList);
                    Log.e("Camera_SearchRecFile", "Camera_SearchRecFile success...." + hQueryList + ",Camera_SearchMoveFirst:" + nret);
                }
            } else {
                return -1;
            }

        } else {
            Log.e("CreateCamera", "CreateCamera fail....");
            return -1;
        }
        return 1;
    }


    //nFileType    查询文件类型    0x01：查询录像文件；0x02：查询拍照文件
    //  nRecType    查询录像文件类型 0x01：定时录像；0x02：报警录像；0x04：手动录像
    //  nTMR_AlarmID表示录像文件类型
    //根据录像文件查找录像列表
    public int SearchRecFile(String DeviceNo, Date_Time start_time, Date_Time end_time, int FileType, int FilerType, int nTMR_AlarmID) {
        // After connecting, this search looks up channel info and queries by channel. It therefore
        // also returns -1 when CameraQueryChInfo yields null.
        this.DeviceNo = DeviceNo;
        if (Newstreamparser != null) {
            Newstreamparser.Camera_Stop();
            Newstreamparser.Camera_Disconnect();
            Newstreamparser.DestroyCamera(PlayerClient.ClientID);
            hQueryList = 0;
        }
        Newstreamparser = new NewAllStreamParser();
        if (Newstreamparser.Create_Camera(this.DeviceNo) != 0) {
            Log.e("CreateCamera", "CreateCamera success....");
            if (Newstreamparser.Camera_Connect() > 0) {
                Log.e("Camera_Connect", "Camera_Connect success....");
                TDevNodeInfor result = Newstreamparser.CameraQueryChInfo();
                if (result != null) {
                    // Queries the channel number from that lookup, with -1 as the fourth argument,
                    // and passes FileType, FilerType and nTMR_AlarmID through unchanged.
                    hQueryList = Newstreamparser.CameraQueryFileTimeRange(start_time, end_time, result.iChNo, -1,
                            FileType, FilerType, nTMR_AlarmID);
                    if (hQueryList == 0) {
                        Log.e("Camera_SearchRecFile", "Camera_SearchRecFile failed...." + hQueryList);
                        return -1;
                    } else {
                        int nret = Newstreamparser.Camera_SearchMoveFirst(hQueryList);
                        Log.e("Camera_SearchRecFile", "Camera_SearchRecFile success...." + hQueryList + ",Camera_SearchMoveFirst:" + nret);
                    }
                } else {
                    Log.e("CameraQueryChInfo", "CameraQueryChInfo failed....");
                    return -1;
                }

            } else {
                return -1;
            }
        } else {
            Log.e("CreateCamera", "CreateCamera fail....");
            return -1;
        }
        return 1;
    }

    //  登陆云录像获取录像文件
    public int SearchRecFileEx(String DeviceNo, String user, String password,
                               Date_Time start_time, Date_Time end_time, int FileType, int port) {
        // Logs in to the device through the cloud instead of creating the camera from the device
        // number alone. This overload does not store DeviceNo in the field.
        if (Newstreamparser != null) {
            Newstreamparser.Camera_Stop();
            Newstreamparser.Camera_Disconnect();
            Newstreamparser.DestroyCamera(PlayerClient.ClientID);
            hQueryList = 0;
        }
        Newstreamparser = new NewAllStreamParser();
        // The check runs after the old parser is destroyed and a new one is built. A number of two
        // characters or fewer therefore returns -1 with that fresh, unconnected parser in place,
        // since the prefix below needs two characters.
        if (DeviceNo.length() <= 2)
            return -1;

        String strFlag = DeviceNo.substring(0, 2);
        int vendor;
        // The vendor comes from the first two characters, matched against xm in any letter case.
        // For example, "Xm0012" gives NPC_D_MON_VENDOR_ID_HZXM, while "AB0012" falls through to
        // NPC_D_MON_VENDOR_ID_UMSP.
        if (strFlag.contains("xm") || strFlag.contains("XM")
                || strFlag.contains("Xm") || strFlag.contains("xM")) {
            vendor = Constants.NPC_D_MON_VENDOR_ID_HZXM;
        } else
            vendor = Constants.NPC_D_MON_VENDOR_ID_UMSP;
        // Creates the camera with the chosen vendor, the user, password and port, and a fixed 1 as
        // the last argument. A zero result means failure.
        if (Newstreamparser.RTS_CreateCameraOfCloud(vendor, DeviceNo, user, password, port, 1) != 0) {
            Log.e("CreateCamera", "CreateCamera success....");
            if (Newstreamparser.Camera_Connect() > 0) {
                Log.e("Camera_Connect", "Camera_Connect success....");
                hQueryList = Newstreamparser.Camera_SearchRecFile(start_time, end_time, FileType);
                if (hQueryList == 0) {
                    Log.e("Camera_SearchRecFile", "Camera_SearchRecFile failed...." + hQueryList);
                    return -1;
                } else {
                    Log.e("Camera_SearchRecFile", "Camera_SearchRecFile success....");
                    Newstreamparser.Camera_SearchMoveFirst(hQueryList);
                }
            } else {
                return -1;
            }

        } else {
            Log.e("CreateCamera", "CreateCamera fail....");
            return -1;
        }
        return 1;
    }

    /**
     * Builds the camera from an address, port and login, with the vendor, connection type and
     * media type given by the caller, then searches like the other variants. DeviceNo is neither
     * read nor stored.
     */
    public int SearchRecFileEx(int vendor, String strAddr, int nPort, String strUser, String strPwd, int nConnectType, int nMediaType, Date_Time start_time, Date_Time end_time, int FileType) {
        if (Newstreamparser != null) {
            Newstreamparser.Camera_Stop();
            Newstreamparser.Camera_Disconnect();
            Newstreamparser.DestroyCamera(PlayerClient.ClientID);
            hQueryList = 0;
        }
        Newstreamparser = new NewAllStreamParser();
        if (Newstreamparser.RTS_CreateCameraOfAddr(vendor, strAddr, nPort, strUser, strPwd,
                nConnectType, nMediaType) != 0) {
            Log.e("CreateCamera", "CreateCamera success....");
            if (Newstreamparser.Camera_Connect() > 0) {
                Log.e("Camera_Connect", "Camera_Connect success....");
                hQueryList = Newstreamparser.Camera_SearchRecFile(start_time, end_time, FileType);
                if (hQueryList == 0) {
                    Log.e("Camera_SearchRecFile", "Camera_SearchRecFile failed...." + hQueryList);
                    return -1;
                } else {
                    Log.e("Camera_SearchRecFile", "Camera_SearchRecFile success....");
                    Newstreamparser.Camera_SearchMoveFirst(hQueryList);
                }
            } else {
                return -1;
            }

        } else {
            Log.e("CreateCamera", "CreateCamera fail....");
            return -1;
        }
        return 1;
    }

}
