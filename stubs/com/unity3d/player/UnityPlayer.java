// Stand-in for the Unity engine's player (no engine here): a message sent to the game's scripts is
// logged as object, method and value (tag "Unity").
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String object, String method, String value) {
        Log.i("Unity", object + " " + method + " " + value);
    }
}
