// Stand-in for the voice-chat service's speech-to-text callback, which cannot be had here: it reports the recognized words for a voice file, or an error.
package com.galbevel.sdk.gcloud.voice.listener;

public interface IConverterListener {
    void onError(String file, int code, String msg);

    void onSuccess(String file, String words);
}
