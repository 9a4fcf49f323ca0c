/*
 * STAND-IN for the mediation host that loads the adapters in com.adsmogo.adapters.sdk (no registry
 * serves it). Only what the adapters call, written from their calls; not the host itself.
 */
package com.adsmogo.model.obj;

/** One network's share of the host's traffic: its key (the network's own settings) and type. */
public class Ration {

    public String key;
    public int type;

    public Ration(String key, int type) {
        this.key = key;
        this.type = type;
    }
}
