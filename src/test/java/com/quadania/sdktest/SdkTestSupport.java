package com.quadania.sdktest;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.galbevel.gamesdk.common.GiantConsts;
import com.galbevel.gamesdk.common.GiantSharedPrefs;
import com.galbevel.gamesdk.common.GiantUtil;
import com.galbevel.gamesdk.mvpBean.AccountBean;
import com.galbevel.gamesdk.sqlDb.DBHelper;
import com.galbevel.gamesdk.ui.MainGiantActivity;
import com.galbevel.gamesdk.view.GiantCaptchaDialog;
import com.google.gson.Gson;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.standin.StandInServer;
import com.sdk.autolayout.AutoLayoutActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the SDK as the game does (newInstance, initQuadaNia on a host activity), with the
 * stand-in server running, and records every message the game's listener gets.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestSupport {
    protected StandInServer server;
    protected Activity host;
    protected IZTLibBase sdk;
    /**
     * Each entry is {what, errcode, json} as the listener received them.
     */
    protected final List<Object[]> messages = new ArrayList<>();

    @Before
    public void startSdk() throws Exception {
        // Started before init so the SDK's first requests find the server.
        server = StandInServer.start(18780);
        // Cleared before newInstance so no state from an earlier test reaches the new SDK.
        resetStatics();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = host;
        IZTLibBase.newInstance(host);
        sdk = IZTLibBase.getInstance();
        sdk.initQuadaNia("5001", "demo", true, (what, errcode, json) -> messages.add(new Object[]{what, errcode, json}));
        // Set after init so the license page comes from the local server.
        GiantConsts.WebViewUrl.URL_LICENSE = "http://127.0.0.1:18780/license.html";
        // Runs what init posted to the main thread before the test starts.
        idle();
    }

    @After
    public void stopSdk() {
        // Destroyed before the server stops.
        sdk.destroyQuadaNia();
        server.stop();
    }

    /** The game asks for login; the SDK opens its screen. */
    protected <T extends Activity> T login(boolean auto, Class<T> screen) {
        // Cleared so waitForMessage only sees answers to this login.
        messages.clear();
        sdk.loginQuadaNia("1", "一区", auto);
        return openNext(host, screen);
    }

    /** First login as a guest on the main login screen, through the tips dialog. */
    protected JSONObject guestLogin(MainGiantActivity main) throws Exception {
        // Storage must be granted before the guest tap. The result is the json of the newest
        // message with what=1.
        grantStorage();
        tap(main, "main_guest_login_tv");
        tap(ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getId(app(), "tv_start")));
        return waitForMessage(1);
    }

    /**
     * Saves an account as an earlier login on this device would have: signs in at the stand-in
     * server and keeps the answer with the SDK's own save.
     */
    protected static AccountBean savedLogin(String account, String password) throws Exception {
        JSONObject answer = signIn(account, password);
        AccountBean bean = new Gson().fromJson(answer.getJSONObject("account").toString(), AccountBean.class);
        // The auth code comes from the Authentication header, not from the body.
        bean.setAuthCode(answer.getString("Authentication"));
        GiantUtil.saveLoginAccountInfo(app(), bean, null);
        return bean;
    }

    /** Signs in at the stand-in server: its answer, with the Authentication header added. */
    protected static JSONObject signIn(String account, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:18780/quadania/auth/login").openConnection();
        // Writing output turns the request into a POST with a form body.
        connection.setDoOutput(true);
        connection.getOutputStream().write(("account=" + account + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        JSONObject answer = new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        return answer.put("Authentication", connection.getHeaderField("Authentication"));
    }

    /** Static state of the SDK lives on between tests of one run: start each test afresh. */
    private static void resetStatics() throws Exception {
        IZTLibBase.delInstance();
        setStatic(GiantSharedPrefs.class, "settings", null);
        setStatic(GiantSharedPrefs.class, "preferenceMap", new HashMap<String, Object>());
        setStatic(DBHelper.class, "mInstance", null);
        setStatic(GiantUtil.class, "lastClickTime", 0L);
        setStatic(Class.forName("com.galbevel.gamesdk.widget.GiantToast"), "toast", null);
        AutoLayoutActivity.db = null;
    }

    /**
     * Sets the value with a null owner, so it only works for static fields.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Runs only tasks already due on the main looper. It does not wait for the server's threads.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (answers come from the server's threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Gives up after 10 s, checking every 20 ms, and idles before each check so posted
        // callbacks land.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Takes the newest message of this kind, including ones from before the call, unless the list
     * was cleared.
     */
    protected JSONObject waitForMessage(int what) {
        waitFor("message " + what, () -> lastMessage(what) != null);
        return (JSONObject) lastMessage(what)[2];
    }

    protected Object[] lastMessage(int what) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            if ((int) messages.get(i)[0] == what) {
                return messages.get(i);
            }
        }
        // null means no message of this kind has arrived.
        return null;
    }

    /** The activity that `from` started last, created as the system would create it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T openNext(Activity from, Class<T> expected) {
        // Takes the next started intent off the queue, so each call consumes one start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from, intent);
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", expected " + expected.getName());
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Hands a finished child's result back to the activity that started it. */
    protected static void returnResult(Activity child, Activity parent) {
        // Uses the child's own intent, result code and result data.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    protected static <V extends View> V view(Activity activity, String name) {
        V view = activity.findViewById(ResourceUtil.getId(activity, name));
        assertNotNull(name, view);
        return view;
    }

    /** A user's tap; taps of a person are more than a second apart, as the SDK expects. */
    protected static void tap(View view) throws Exception {
        // Clearing lastClickTime means the SDK's one-second repeat-click guard never drops the
        // tap.
        setStatic(GiantUtil.class, "lastClickTime", 0L);
        view.performClick();
        idle();
    }

    protected static void tap(Activity activity, String name) throws Exception {
        tap(view(activity, name));
    }

    protected static void type(Activity activity, String name, String text) {
        ((EditText) view(activity, name)).setText(text);
    }

    /** Reads the image captcha the server drew and answers it, as the player would. */
    protected void solveCaptcha() throws Exception {
        waitFor("captcha dialog", () -> ShadowDialog.getLatestDialog() instanceof GiantCaptchaDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Field id = GiantCaptchaDialog.class.getDeclaredField("captcha_id");
        id.setAccessible(true);
        // captcha_id stays empty until the image has arrived. The server then gives the code drawn
        // for that id.
        waitFor("image captcha", () -> !"".equals(getField(id, dialog)));
        ((EditText) dialog.findViewById(ResourceUtil.getId(app(), "et_card"))).setText(server.imageCode((String) getField(id, dialog)));
        tap(dialog.findViewById(ResourceUtil.getId(app(), "btn_finish")));
    }

    private static Object getField(Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
