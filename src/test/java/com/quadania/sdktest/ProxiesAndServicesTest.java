/*
 * Drives the SDK's native proxy wrappers and its base services from outside and checks what each
 * side sees. The voice and crash-report tests connect a lambda that appends every callback name
 * and its argument array to calls, and call() finds the latest one. logs() reads the text the
 * wrappers wrote under a log tag. The other tests use the sdk instance built by SdkTestSupport:
 * they set config keys in the shared user info first, then check callbacks, started activities and
 * services, toasts, and the answers of the local log HTTP service.
 */
package com.quadania.sdktest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import com.galbevel.bugly.BuglyWrapper;
import com.galbevel.gamesdk.ui.MainGiantActivity;
import com.galbevel.giantvoice.GiantVoiceWrapper;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils.ZTLog;
import com.quadania.mobileappsdk.sdk.logserver.LogHTTPService;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Unity side's native proxies (voice, crash reports) and the framework's base services.
 */
public class ProxiesAndServicesTest extends SdkTestSupport {
    /**
     * Each entry is a pair in arrival order: the callback name, then the Object[] of arguments the
     * proxy passed with it.
     */
    private final List<Object[]> calls = new ArrayList<>();

    /**
     * Scans from the end, so a name seen several times yields its latest arguments. For example,
     * after two PlayVoice calls, onDownloadSuccess returns the second. A name that never arrived
     * fails the test and lists the names that did, so each lookup also checks that the callback
     * fired.
     */
    private Object[] call(String name) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i)[0].equals(name)) {
                return (Object[]) calls.get(i)[1];
            }
        }
        throw new AssertionError("no call " + name + " in " + calls.stream().map(c -> (String) c[0]).collect(Collectors.toList()));
    }

    /**
     * Keeps only the message text of each line logged under the tag, in the order ShadowLog
     * recorded them.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void voiceRecordsUploadsDownloadsAndPlays() {
        GiantVoiceWrapper voice = new GiantVoiceWrapper();
        voice.connect((name, args) -> calls.add(new Object[]{name, args}));
        voice.Initialize(1, 2, 3, "demo", "1.0");
        voice.StartRecord();
        call("onRecordStart");
        voice.StopRecord();
        // onRecordStop carries the recorded file's path at index 1 of its arguments.
        String path = (String) call("onRecordStop")[1];
        assertTrue(new File(path).exists());

        voice.UploadFile(path);
        assertEquals(path, call("onUploadSuccess")[0]);
        // The upload's second argument is the id used below to fetch and play the file.
        String fileId = (String) call("onUploadSuccess")[1];
        // The first play of a fresh id must download it, so onDownloadSuccess is checked with the
        // id as its first argument.
        voice.PlayVoice(fileId);
        assertEquals(fileId, call("onDownloadSuccess")[0]);
        voice.PlayVoice(fileId);
        // call() searches the whole history, so these lookups only check that each play callback
        // arrived at some point.
        call("onPlayStart");
        call("onPlayCompleted");
        voice.PauseVoice();
        voice.ResumeVoice();
        voice.StopVoice();
        call("onPlayPause");
        call("onPlayResume");
        call("onPlayStop");
        // Converting to words is expected to fail here, reporting the path as the first argument
        // of onConvertError.
        voice.ConvertVoiceToWords(path);
        assertEquals(path, call("onConvertError")[0]);
        // A path with .missing appended names no file, so the upload reports failure with that
        // same path.
        voice.UploadFile(path + ".missing");
        assertEquals(path + ".missing", call("onUploadFailed")[0]);

        // The downloaded copy's path is taken before clearing, because the check below needs it to
        // prove ClearAllAudioFile removes that file too.
        File downloaded = new File((String) call("onDownloadSuccess")[1]);
        voice.ClearAllAudioFile();
        assertFalse(new File(path).exists());
        assertFalse(downloaded.exists());
        // Once the remote files are deleted, the same id can no longer be fetched, so playing it
        // reports onDownloadFailed.
        voice.DeleteAllGCloudFile();
        voice.PlayVoice(fileId);
        assertEquals(fileId, call("onDownloadFailed")[0]);

        // Both an int and a double are accepted. The log shows each as float text, so 60 appears
        // as 60.0.
        voice.SetRecordMaxTime(60);
        voice.SetRecordMaxTime(30.5);
        assertTrue(logs("GVoice").containsAll(List.of("setRecordMaxTime 60.0", "setRecordMaxTime 30.5")));
    }

    @Test
    public void crashReportCallsReachTheService() {
        BuglyWrapper bugly = new BuglyWrapper();
        bugly.connect((name, args) -> calls.add(new Object[]{name, args}));
        bugly.init("app42");
        bugly.setGameType(2);
        bugly.setSdkPackageName("com.game.demo");
        bugly.setUnityVersion("2019.4");
        bugly.setLogEnable(true);
        bugly.postException(4, "NullReference", "boom", "at Main()", false);
        // The expected list fixes both the order and the exact text of each call logged under
        // GameAgent. Note that init logs debug=false.
        assertEquals(List.of("initCrashReport appId=app42 debug=false", "setGameType 2", "setSdkPackageName com.game.demo",
                "setSdkConfig UnityVersion=2019.4", "setLogEnable true",
                "postException category=4 name=NullReference reason=boom stack=at Main() quit=false"), logs("GameAgent"));
    }

    @Test
    public void zoneIdIsKeptPerUserAndGame() {
        List<String> zones = new ArrayList<>();
        // The zone is stored only for user 10001 in game 5001. Another user or another game gets
        // an empty string, giving 12, then two blanks.
        sdk.saveZoneId("10001", "5001", "12");
        sdk.getZoneIdforServices("10001", "5001", data -> zones.add(data.getString("zoneId")));
        sdk.getZoneIdforServices("10002", "5001", data -> zones.add(data.getString("zoneId")));
        sdk.getZoneIdforServices("10001", "5002", data -> zones.add(data.getString("zoneId")));
        assertEquals(List.of("12", "", ""), zones);
    }

    @Test
    public void qqGroupJoinLinkAndAnswer() {
        List<Bundle> answers = new ArrayList<>();
        // Answers come back as Bundles through the callback in call order, so index 0 and index 1
        // match the two isHasJoinQQGroup calls.
        sdk.setmICallBack(answers::add);
        IZTLibBase.getUserInfo().set("config.qq_group_key", "k42");
        // With no app able to handle the join link, the SDK shows a toast. idle() runs the main
        // looper so the toast exists before it is read.
        sdk.joinQQGroup();
        idle();
        assertEquals("未安装手机QQ或版本不支持", ShadowToast.getTextOfLatestToast());
        sdk.isHasJoinQQGroup();
        assertFalse(answers.get(0).getBoolean("isJoin"));

        // Registers an activity under the messaging app's package that accepts VIEW links with the
        // mqqopensdkapi scheme. The package manager can then resolve the join link, so the SDK
        // starts it instead of showing the toast.
        ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.JumpActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mqqopensdkapi");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(qq);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(qq, filter);
        sdk.joinQQGroup();
        // The started link must carry the group key set in config.qq_group_key.
        assertTrue(shadowOf(host).getNextStartedActivity().getData().toString().contains("k42"));
        sdk.isHasJoinQQGroup();
        assertTrue(answers.get(1).getBoolean("isJoin"));
    }

    @Test
    public void logCollectionKeepsTheSdkLinesAndServesThem() throws Exception {
        // Logged before config.log is set, so no service starts, and this line must not show up
        // later in what the service serves.
        ZTLog.i("logTest", "before the log was on");
        assertNull(shadowOf(host).getNextStartedService());

        // Setting config.log to 1 and initialising again makes the SDK start the log service. The
        // Intent it started is used to build and start that service under Robolectric.
        IZTLibBase.getUserInfo().set("config.log", "1");
        sdk.initQuadaNia("5001", "demo", true, (what, errcode, json) -> { });
        Intent started = shadowOf(host).getNextStartedService();
        ServiceController<LogHTTPService> service = Robolectric.buildService(LogHTTPService.class, started).create().startCommand(0, 1);
        // Deleting the log file makes the first request find nothing, so it answers 404.
        new File(app().getFilesDir(), LogHTTPService.LOG_FILE).delete();
        assertEquals(404, ((HttpURLConnection) new URL("http://127.0.0.1:18790/").openConnection()).getResponseCode());
        // Lines from both ZTLog overloads, with and without a tag, end up in the served log.
        ZTLog.i("logTest", "first line");
        ZTLog.d("second line");
        HttpURLConnection get = (HttpURLConnection) new URL("http://127.0.0.1:18790/").openConnection();
        assertEquals(200, get.getResponseCode());
        assertEquals("text/plain; charset=utf-8", get.getContentType());
        String served = new String(get.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(served, served.contains("first line") && served.contains("second line"));
        assertFalse(served.contains("before the log was on"));

        service.destroy();
        // the closed port is let go once the accept thread wakes
        waitFor("the log port to refuse", () -> {
            try {
                new Socket("127.0.0.1", 18790).close();
                return false;
            } catch (IOException e) {
                return e instanceof ConnectException;
            }
        });
    }

    @Test
    public void forumLinkCarriesTheGameChannelAndLoggedInUser() throws Exception {
        // Without config.bbs_url set, no page opens at all.
        sdk.openBBSZTGame("5001", "1");
        assertNull(shadowOf(host).getNextStartedActivity());

        IZTLibBase.getUserInfo().set("config.bbs_url", "http://127.0.0.1:18780/bbs");
        sdk.openBBSZTGame("5001", "1");
        Uri page = shadowOf(host).getNextStartedActivity().getData();
        // The two arguments become the game_id and channel_id query parameters, in that order.
        assertEquals("http://127.0.0.1:18780/bbs?game_id=5001&channel_id=1", page.toString());

        // After a guest login, the same link also carries the accid from the login answer as a
        // third parameter.
        String accid = guestLogin(login(false, MainGiantActivity.class)).getString("accid");
        sdk.openBBSZTGame("5001", "1");
        page = shadowOf(host).getNextStartedActivity().getData();
        assertEquals("http://127.0.0.1:18780/bbs?game_id=5001&channel_id=1&accid=" + accid, page.toString());
    }

    @Test
    public void cheatCheckAnswersTheInstalledListedPackages() {
        List<Bundle> answers = new ArrayList<>();
        sdk.setmICallBack(answers::add);
        // The list has a space after its comma. The install check below still expects
        // com.cheat.two to match, so entries are compared without that space.
        IZTLibBase.getUserInfo().set("config.waigua_packages", "com.cheat.one, com.cheat.two");
        // With none of the listed packages installed, the answer is false with an empty packages
        // string.
        sdk.isHasWaiGua("5001", 1);
        assertFalse(answers.get(0).getBoolean("hasWaiGua"));
        assertEquals("", answers.get(0).getString("packages"));

        PackageInfo cheat = new PackageInfo();
        cheat.packageName = "com.cheat.two";
        // Installing one listed package makes the next check true, and only that package is named.
        shadowOf(app().getPackageManager()).installPackage(cheat);
        sdk.isHasWaiGua("5001", 1);
        assertTrue(answers.get(1).getBoolean("hasWaiGua"));
        assertEquals("com.cheat.two", answers.get(1).getString("packages"));
    }
}
