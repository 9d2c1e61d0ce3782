// Example host: stands in for the Unity game that loads this SDK, which cannot run here. It does the
// game's part: sets the engine's current activity, creates the SDK from the shipped config, starts
// it with a listener that prints every result, and forwards its lifecycle to the SDK.
package com.quadania.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.IZTListener;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class ExampleHostActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        IZTLibBase.newInstance(this);
        IZTLibBase.getInstance().initQuadaNia("5001", "示例游戏", true, new IZTListener() {
            @Override
            public void onFinished(int what, int errcode, JSONObject json) {
                System.out.println("[game] onFinished what=" + what + " errcode=" + errcode + " json=" + json);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        IZTLibBase.getInstance().onResumeQuadaNia();
    }

    @Override
    protected void onPause() {
        IZTLibBase.getInstance().onPauseQuadaNia();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        IZTLibBase.getInstance().destroyQuadaNia();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IZTLibBase.getInstance().onActivityResultQuadaNia(requestCode, resultCode, data);
    }
}
