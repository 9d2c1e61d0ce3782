// Stand-in for the voice-chat service's cloud upload callback, which cannot be had here: it reports upload success (local path, cloud file id), failure, progress, status and cancel.
package com.galbevel.sdk.gcloud.listener;

public interface IUploaderListener {
    void onSuccess(String a, String b);

    void onFailed(String file, int code, String msg);

    void onProgress(String file, float progress);

    void onStatus(String file, int status);

    void onCancel(String file);
}
