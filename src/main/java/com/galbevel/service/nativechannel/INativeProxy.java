package com.galbevel.service.nativechannel;

/**
 * A native object the Unity side creates; it gets the managed proxy that its results go back to.
 */
public interface INativeProxy {
    /**
     * Results can only go back after connect has handed in the proxy.
     */
    void connect(IManagedProxy proxy);
}
