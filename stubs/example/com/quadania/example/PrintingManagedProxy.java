// Example host: stands in for the Unity side of the native proxies; prints what they send back.
package com.quadania.example;

import com.galbevel.service.nativechannel.IManagedProxy;

import java.util.Arrays;

public class PrintingManagedProxy implements IManagedProxy {

    @Override
    public void call(String name, Object... args) {
        System.out.println("[unity] " + name + " " + Arrays.toString(args));
    }
}
