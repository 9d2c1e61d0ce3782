// Stand-in for the voice-chat service, microphone and speaker, which cannot be had here: it really records voice messages,
// stores them in a cloud, downloads and plays them, and turns speech into text.
// This one works on local files under <filesDir>/gvoice/ (record/, download/, and cloud/ as the "cloud"), plays no audio,
// has no recognizer, and logs every call with its values under the tag "GVoice".
package com.galbevel.sdk.gcloud.voice;

import android.app.Activity;
import android.util.Log;

import com.galbevel.sdk.gcloud.listener.IDownloaderListener;
import com.galbevel.sdk.gcloud.listener.IUploaderListener;
import com.galbevel.sdk.gcloud.voice.listener.IConverterListener;
import com.galbevel.sdk.gcloud.voice.listener.IPlayerListener;
import com.galbevel.sdk.gcloud.voice.listener.IRecorderListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

public class GVoice {
    private static final String TAG = "GVoice";

    private static final int ERR_NOT_RECORDING = 1;
    private static final int ERR_ALREADY_RECORDING = 2;
    private static final int ERR_FILE_NOT_FOUND = 3;
    private static final int ERR_IO = 4;
    private static final int ERR_NO_RECOGNIZER = 5;

    private static final long OLD_FILE_AGE_MS = 24L * 60 * 60 * 1000;

    private File baseDir;

    private float recordMaxTime;
    private float recordMinTime;
    private float playVolume;
    private boolean recordSolo;
    private String voiceLanguage;
    private String voiceToWordAppId;

    private IRecorderListener recorder;
    private IPlayerListener player;
    private IConverterListener converter;
    private IUploaderListener uploader;
    private IDownloaderListener downloader;

    private boolean recording;
    private long recordStartMillis;
    private File recordFile;
    private boolean playing;

    public GVoice() {
    }

    public void initialize(Activity activity, int gid, int zid, int uid, String clientName, String clientVer) {
        Log.i(TAG, "initialize " + gid + " " + zid + " " + uid + " " + clientName + " " + clientVer);
        baseDir = activity == null ? null : new File(activity.getFilesDir(), "gvoice");
    }

    public void enableVoiceToWord(String appId) {
        Log.i(TAG, "enableVoiceToWord " + appId);
        voiceToWordAppId = appId;
    }

    public void setRecordMaxTime(float seconds) {
        Log.i(TAG, "setRecordMaxTime " + seconds);
        recordMaxTime = seconds;
    }

    public void setRecordMinTime(float seconds) {
        Log.i(TAG, "setRecordMinTime " + seconds);
        recordMinTime = seconds;
    }

    public void setPlayVolume(float volume) {
        Log.i(TAG, "setPlayVolume " + volume);
        playVolume = volume;
    }

    public void setRecordSolo(boolean solo) {
        Log.i(TAG, "setRecordSolo " + solo);
        recordSolo = solo;
    }

    public void setVoiceLanguage(String language) {
        Log.i(TAG, "setVoiceLanguage " + language);
        voiceLanguage = language;
    }

    public void setRecorderListener(IRecorderListener listener) {
        Log.i(TAG, "setRecorderListener " + name(listener));
        recorder = listener;
    }

    public void setPlayerListener(IPlayerListener listener) {
        Log.i(TAG, "setPlayerListener " + name(listener));
        player = listener;
    }

    public void setConverterListener(IConverterListener listener) {
        Log.i(TAG, "setConverterListener " + name(listener));
        converter = listener;
    }

    public void setUploaderListener(IUploaderListener listener) {
        Log.i(TAG, "setUploaderListener " + name(listener));
        uploader = listener;
    }

    public void setDownloaderListener(IDownloaderListener listener) {
        Log.i(TAG, "setDownloaderListener " + name(listener));
        downloader = listener;
    }

    public void startRecord() {
        Log.i(TAG, "startRecord");
        if (recording) {
            if (recorder != null) {
                recorder.onError(ERR_ALREADY_RECORDING, "already recording");
            }
            return;
        }
        long now = System.currentTimeMillis();
        File file = new File(dir("record"), "rec_" + now + ".amr");
        try {
            byte[] header = "#!AMR\n".getBytes(StandardCharsets.US_ASCII);
            byte[] data = new byte[header.length + 32];
            System.arraycopy(header, 0, data, 0, header.length);
            Files.write(file.toPath(), data);
        } catch (IOException e) {
            if (recorder != null) {
                recorder.onError(ERR_IO, String.valueOf(e.getMessage()));
            }
            return;
        }
        recording = true;
        recordStartMillis = now;
        recordFile = file;
        if (recorder != null) {
            recorder.onStart();
        }
    }

    public void stopRecord() {
        Log.i(TAG, "stopRecord");
        if (!recording) {
            if (recorder != null) {
                recorder.onError(ERR_NOT_RECORDING, "not recording");
            }
            return;
        }
        float seconds = (System.currentTimeMillis() - recordStartMillis) / 1000f;
        String path = recordFile.getAbsolutePath();
        recording = false;
        recordFile = null;
        if (recorder != null) {
            recorder.onStop(seconds, path);
        }
    }

    public void cancelRecord() {
        Log.i(TAG, "cancelRecord");
        if (recordFile != null) {
            recordFile.delete();
        }
        recording = false;
        recordFile = null;
    }

    public boolean isGCloudFileExist(String fileId) {
        Log.i(TAG, "isGCloudFileExist " + fileId);
        return fileId != null && new File(dir("download"), fileId).isFile();
    }

    public void playVoice(String fileIdOrPath) {
        Log.i(TAG, "playVoice " + fileIdOrPath);
        File file = null;
        if (fileIdOrPath != null) {
            file = new File(dir("download"), fileIdOrPath);
            if (!file.isFile()) {
                file = new File(fileIdOrPath);
            }
        }
        if (file == null || !file.isFile()) {
            if (player != null) {
                player.onError(fileIdOrPath, ERR_FILE_NOT_FOUND);
            }
            return;
        }
        playing = true;
        if (player != null) {
            player.onStart();
        }
        // No audio device: playback finishes at once.
        playing = false;
        if (player != null) {
            player.onCompleted();
        }
    }

    public void downloadFile(String fileId) {
        Log.i(TAG, "downloadFile " + fileId);
        File source = fileId == null ? null : new File(dir("cloud"), fileId);
        if (source == null || !source.isFile()) {
            if (downloader != null) {
                downloader.onFailed(fileId, ERR_FILE_NOT_FOUND, "file not found");
            }
            return;
        }
        File target = new File(dir("download"), fileId);
        try {
            copy(source, target);
        } catch (IOException e) {
            if (downloader != null) {
                downloader.onFailed(fileId, ERR_IO, String.valueOf(e.getMessage()));
            }
            return;
        }
        if (downloader != null) {
            downloader.onSuccess(fileId, target.getAbsolutePath());
        }
    }

    public void pauseVoice() {
        Log.i(TAG, "pauseVoice playing=" + playing);
        if (player != null) {
            player.onPause();
        }
    }

    public void resumeVoice() {
        Log.i(TAG, "resumeVoice playing=" + playing);
        if (player != null) {
            player.onResume();
        }
    }

    public void stopVoice() {
        Log.i(TAG, "stopVoice playing=" + playing);
        playing = false;
        if (player != null) {
            player.onStop();
        }
    }

    public void convertVoiceToWords(String file) {
        Log.i(TAG, "convertVoiceToWords " + file);
        if (converter != null) {
            converter.onError(file, ERR_NO_RECOGNIZER, "no speech recognizer");
        }
    }

    public void clearOldAudioFiles() {
        Log.i(TAG, "clearOldAudioFiles");
        long cutoff = System.currentTimeMillis() - OLD_FILE_AGE_MS;
        deleteFilesIn(dir("record"), cutoff);
        deleteFilesIn(dir("download"), cutoff);
    }

    public void clearAllAudioFile() {
        Log.i(TAG, "clearAllAudioFile");
        deleteFilesIn(dir("record"), Long.MAX_VALUE);
        deleteFilesIn(dir("download"), Long.MAX_VALUE);
    }

    public void destroy() {
        Log.i(TAG, "destroy");
        recording = false;
        recordFile = null;
        playing = false;
        recorder = null;
        player = null;
        converter = null;
        uploader = null;
        downloader = null;
    }

    public void uploadFile(String path) {
        Log.i(TAG, "uploadFile " + path);
        File source = path == null ? null : new File(path);
        if (source == null || !source.isFile()) {
            if (uploader != null) {
                uploader.onFailed(path, ERR_FILE_NOT_FOUND, "file not found");
            }
            return;
        }
        String fileId = UUID.randomUUID().toString().replace("-", "");
        try {
            copy(source, new File(dir("cloud"), fileId));
        } catch (IOException e) {
            if (uploader != null) {
                uploader.onFailed(path, ERR_IO, String.valueOf(e.getMessage()));
            }
            return;
        }
        if (uploader != null) {
            uploader.onSuccess(path, fileId);
        }
    }

    public void deleteAllGCloudFile() {
        Log.i(TAG, "deleteAllGCloudFile");
        deleteFilesIn(dir("cloud"), Long.MAX_VALUE);
    }

    /** Returns gvoice/<name> under the activity's files folder, creating it if needed. */
    private File dir(String name) {
        if (baseDir == null) {
            throw new IllegalStateException("GVoice is not initialized with an activity");
        }
        File dir = new File(baseDir, name);
        dir.mkdirs();
        return dir;
    }

    private static void copy(File source, File target) throws IOException {
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Deletes the plain files in dir last modified before the cutoff. */
    private static void deleteFilesIn(File dir, long cutoffMillis) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.lastModified() < cutoffMillis) {
                file.delete();
            }
        }
    }

    private static String name(Object listener) {
        return listener == null ? "null" : listener.getClass().getName();
    }
}
