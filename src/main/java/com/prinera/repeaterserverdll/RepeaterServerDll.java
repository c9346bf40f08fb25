/*
 * Static bindings into a native library that is loaded once when the class initializes;
 * RepeaterLocal_New returns a long handle that every other method takes as obj.
 */
package com.prinera.repeaterserverdll;

public class RepeaterServerDll {

    static {
        System.loadLibrary("RepeaterServerDll");
    }

    public static native long RepeaterLocal_New(String boardIp, int server_port);

    public static native int RepeaterLocal_Delete(long obj);

    public static native int RepeaterLocal_CreatPort(long obj, String clientIp, int port, int type);

    public static native int RepeaterLocal_CreatPort1(long obj, String clientIp, int port, int type, int shareTwoWayRelay);

    public static native int RepeaterLocal_RelesePort(long obj, int prot);


}
