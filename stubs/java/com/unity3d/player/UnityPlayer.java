// Stand-in for the Unity engine's player, which is not rebuilt here: the host sets the activity the
// game runs in, as the engine would.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
