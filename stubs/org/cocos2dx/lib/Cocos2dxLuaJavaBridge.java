/*
 * Stand-in for the Cocos2d-x bridge from Java to the game's Lua functions. No Lua VM runs here,
 * so each call is printed: the function's id and what it is given.
 */
package org.cocos2dx.lib;

public class Cocos2dxLuaJavaBridge {

    public static void callLuaFunctionWithString(int luaFunctionId, String value) {
        System.out.println("Lua function " + luaFunctionId + " called with: " + value);
    }

    public static void releaseLuaFunction(int luaFunctionId) {
        System.out.println("Lua function " + luaFunctionId + " released");
    }
}
