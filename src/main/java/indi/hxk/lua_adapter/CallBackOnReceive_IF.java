/*
 * Callback contract through which received command data reaches its listeners.
 */
package indi.hxk.lua_adapter;

public interface CallBackOnReceive_IF {
	void CallBackOnReceive(int nCmd, byte[] data);
}
