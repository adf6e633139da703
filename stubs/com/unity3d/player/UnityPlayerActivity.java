// Stand-in for the game engine's activity (com.unity3d.player.UnityPlayerActivity), which no
// registry serves: a plain Activity with nothing of the engine, so that BitesizeActivity can run.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
