// Stand-in for the voice-chat service's recorder callback, which cannot be had here: it reports recording start, stop, errors, time left and input volume.
package com.galbevel.sdk.gcloud.voice.listener;

public interface IRecorderListener {
    void onStart();

    void onStop(float seconds, String path);

    void onError(int code, String msg);

    void onTimeRemain(float seconds);

    void onTimeUp();

    void onVolume(double volume);
}
