// Stand-in for the Cocos2d-x Lua bridge (an engine that can't run here): there is no Lua; each
// call on a Lua function handle logs the handle and value under the tag "Cocos2dx".
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {

    public static int retainLuaFunction(int luaFunctionId) {
        Log.i("Cocos2dx", "retainLuaFunction " + luaFunctionId);
        return 0;
    }

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i("Cocos2dx", "callLuaFunctionWithString " + luaFunctionId + " " + value);
        return 0;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        Log.i("Cocos2dx", "releaseLuaFunction " + luaFunctionId);
        return 0;
    }
}
