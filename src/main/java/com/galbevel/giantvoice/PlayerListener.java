/*
 * Relays playback lifecycle events from the voice SDK to the managed side. Start, pause, resume,
 * stop, completion and error each become a call with a fixed method name on the proxy.
 */
package com.galbevel.giantvoice;

import com.galbevel.sdk.gcloud.voice.listener.IPlayerListener;
import com.galbevel.service.nativechannel.IManagedProxy;

public class PlayerListener implements IPlayerListener {

    private IManagedProxy managedProxy;

    public PlayerListener(IManagedProxy managedProxy) {
        this.managedProxy = managedProxy;
    }

    @Override
    public void onError(String s, int i) {
        // The integer error code is dropped; only the string argument is forwarded.
        managedProxy.call("onPlayError",s);
    }

    @Override
    public void onStart() {
        managedProxy.call("onPlayStart");
    }

    @Override
    public void onPause() {
        managedProxy.call("onPlayPause");
    }

    @Override
    public void onResume() {
        managedProxy.call("onPlayResume");
    }

    @Override
    public void onStop() {
        managedProxy.call("onPlayStop");
    }

    @Override
    public void onCompleted() {
        managedProxy.call("onPlayCompleted");
    }
}
