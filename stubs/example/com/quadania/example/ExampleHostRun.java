// Example run: starts the stand-in server and the example host under Robolectric (the Android host
// here), asks for login as the game would, plays a first login as a guest through the SDK's screens
// and prints what the game gets; then records a voice message through the Unity voice proxy.
// Start it with the README's command; it is not part of the test suite.
package com.quadania.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.galbevel.gamesdk.common.GiantConsts;
import com.galbevel.gamesdk.ui.MainGiantActivity;
import com.galbevel.giantvoice.GiantVoiceWrapper;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExampleHostRun {

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start(18780);
        GiantConsts.WebViewUrl.URL_LICENSE = "http://127.0.0.1:18780/license.html";
        try {
            ExampleHostActivity game = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
            idle(0);

            IZTLibBase.getInstance().loginQuadaNia("1", "一区", false);
            Intent opened = shadowOf(game).getNextStartedActivity();
            System.out.println("[example] login opened " + opened.getComponent().getClassName());

            // The player accepts the storage permission and starts as a guest.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            MainGiantActivity login = Robolectric.buildActivity(MainGiantActivity.class, opened).setup().get();
            login.findViewById(ResourceUtil.getId(login, "main_guest_login_tv")).performClick();
            idle(1100); // a person's second tap comes later; the SDK drops taps within a second
            ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getId(login, "tv_start")).performClick();
            idle(3000);

            GiantVoiceWrapper voice = new GiantVoiceWrapper();
            voice.connect(new PrintingManagedProxy());
            voice.Initialize(1, 1, 1, "example", "1.0");
            voice.StartRecord();
            voice.StopRecord();
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper while the server answers in the background. */
    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }
}
