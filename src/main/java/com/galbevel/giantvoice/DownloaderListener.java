/*
 * Relays download outcomes from the voice SDK to the managed side through the proxy passed in.
 * Only success and failure are forwarded; progress, status and cancel events are received and
 * ignored.
 */
package com.galbevel.giantvoice;

import com.galbevel.sdk.gcloud.listener.IDownloaderListener;
import com.galbevel.service.nativechannel.IManagedProxy;

public class DownloaderListener implements IDownloaderListener {

    private IManagedProxy managedProxy;

    public DownloaderListener(IManagedProxy managedProxy) {
        this.managedProxy = managedProxy;
    }

    @Override
    public void onSuccess(String s, String s1) {
        managedProxy.call("onDownloadSuccess",s,s1);
    }

    @Override
    public void onFailed(String s, int i, String s1) {
        // The integer code is not passed on; the managed side gets only the two strings.
        managedProxy.call("onDownloadFailed",s,s1);
    }

    @Override
    public void onProgress(String s, float v) {

    }

    @Override
    public void onStatus(String s, int i) {

    }

    @Override
    public void onCancel(String s) {

    }
}
