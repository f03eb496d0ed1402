package com.peltetro.sdkInterface;

/**
 * A callback of the game's script side; the game's Lua bridge hands in the implementations.
 */
public interface CallFunctionInterface {
    /**
     * Receives the result as a single string.
     */
    void callBack(String result);
}
