/*
 * One-method callback through which Java code calls a script function by name, with JSON text as
 * its argument.
 */
package com.LanyueCallBack;

/**
 * Handed in by the game's scripts through SDKInit: calls the script function by name with its JSON
 * argument.
 */
public interface SDKCallbackListener {
    void CallLuaFunc(String name, String json);
}
