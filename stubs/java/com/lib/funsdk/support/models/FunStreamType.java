// Stand-in for the XM camera SDK's stream types (no type set means the main stream).
package com.lib.funsdk.support.models;

public enum FunStreamType {
	STREAM_SECONDARY
}
