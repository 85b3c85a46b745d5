/*
 * Stand-in for the Cocos2d-x bridge from Java to the game's Lua functions. No Lua VM runs here,
 * so each call is printed: the function's id and what it is given.
 */
package org.cocos2dx.lib;

public class Cocos2dxLuaJavaBridge {

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        System.out.println("Lua function " + luaFunctionId + " called with: " + value);
        return 0;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        System.out.println("Lua function " + luaFunctionId + " released");
        return 0;
    }
}
