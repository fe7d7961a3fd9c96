// Stand-in for the Unity engine's player (Unity is not served): logs under the tag "UnityPlayer" what the game receives.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "UnityPlayer";

    public UnityPlayer(Context context) {
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i(TAG, gameObject + "." + methodName + " " + message);
    }
}
