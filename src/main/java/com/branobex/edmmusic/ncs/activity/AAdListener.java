/*
 * Abstract callback with one hook, onAAdClosed, left to subclasses to implement.
 */
package com.branobex.edmmusic.ncs.activity;

public abstract class AAdListener {
    public abstract void onAAdClosed();
}
