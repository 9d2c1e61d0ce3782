// Stand-in for the voice-chat service's player callback, which cannot be had here: it reports playback start, pause, resume, stop, completion and errors.
package com.galbevel.sdk.gcloud.voice.listener;

public interface IPlayerListener {
    void onError(String file, int code);

    void onStart();

    void onPause();

    void onResume();

    void onStop();

    void onCompleted();
}
