/*
 * Relays upload results from the voice SDK to the managed side through the proxy. Success and
 * failure become onUploadSuccess and onUploadFailed, while progress, status and cancel callbacks
 * do nothing.
 */
package com.galbevel.giantvoice;

import com.galbevel.sdk.gcloud.listener.IUploaderListener;
import com.galbevel.service.nativechannel.IManagedProxy;

public class UploaderListener implements IUploaderListener {

    private IManagedProxy managedProxy;

    public UploaderListener(IManagedProxy managedProxy) {
        this.managedProxy = managedProxy;
    }

    @Override
    public void onSuccess(String s, String s1) {
        managedProxy.call("onUploadSuccess",s,s1);
    }

    @Override
    public void onFailed(String s, int i, String s1) {
        // The integer code is not forwarded, only the two strings.
        managedProxy.call("onUploadFailed",s,s1);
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
