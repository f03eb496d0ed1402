package com.peltetro.sdkInterface;

/**
 * A Lua function handle of the game's script side.
 */
public class LuaFunctionWrap {
}
