/*
 * Relays recording events from the voice SDK to the managed side, mapping each callback to a named
 * proxy call. Stop passes on the float and string it receives, and the time-remaining and volume
 * callbacks pass their numeric values.
 */
package com.galbevel.giantvoice;

import com.galbevel.sdk.gcloud.voice.listener.IRecorderListener;
import com.galbevel.service.nativechannel.IManagedProxy;

public class RecorderListener implements IRecorderListener {

    private IManagedProxy managedProxy;

    public RecorderListener(IManagedProxy managedProxy) {
        this.managedProxy = managedProxy;
    }

    @Override
    public void onStart() {
        managedProxy.call("onRecordStart");
    }

    @Override
    public void onStop(float v, String s) {
        // Both arguments are forwarded in the order the SDK gives them, float first.
        managedProxy.call("onRecordStop",v,s);
    }

    @Override
    public void onError(int i, String s) {
        // The integer code is dropped; only the message string is sent.
        managedProxy.call("onRecordError",s);
    }

    @Override
    public void onTimeRemain(float v) {
        managedProxy.call("onRecordTimeRemain",v);
    }

    @Override
    public void onTimeUp() {
        managedProxy.call("onRecordTimeUp");
    }

    @Override
    public void onVolume(double v) {
        managedProxy.call("onRecordVolume",v);
    }
}
