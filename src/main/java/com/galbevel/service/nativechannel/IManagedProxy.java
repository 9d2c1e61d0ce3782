package com.galbevel.service.nativechannel;

/**
 * The managed (Unity) side, handed in by the host: calls the method of that name with the values.
 */
public interface IManagedProxy {
    /**
     * args go through unchanged; their types must match what the managed side expects.
     */
    void call(String name, Object... args);
}
