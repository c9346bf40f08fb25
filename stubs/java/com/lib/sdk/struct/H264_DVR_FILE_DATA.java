// Stand-in for the XM camera SDK's recorded-file struct (only used as a callback parameter type).
package com.lib.sdk.struct;

public class H264_DVR_FILE_DATA {
}
