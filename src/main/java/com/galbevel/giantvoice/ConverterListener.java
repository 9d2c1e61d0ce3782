/*
 * Forwards speech-to-text conversion results from the voice SDK to the managed side by calling
 * named methods on the proxy given at construction.
 */
package com.galbevel.giantvoice;

import com.galbevel.sdk.gcloud.voice.listener.IConverterListener;
import com.galbevel.service.nativechannel.IManagedProxy;

public class ConverterListener implements IConverterListener{

    private IManagedProxy managedProxy;

    public ConverterListener(IManagedProxy managedProxy) {
        this.managedProxy = managedProxy;
    }

    @Override
    public void onError(String s, int i, String s1) {
        // The integer error code is dropped; only the two strings reach "onConvertError".
        managedProxy.call("onConvertError",s,s1);
    }

    @Override
    public void onSuccess(String s, String s1) {
        managedProxy.call("onConvertSuccess",s,s1);
    }
}
