/*
 * A Runnable carrying a volatile cancel flag that any thread can set and read.
 */
package com.selsaza.core.interfaces;

public abstract class CancelableRunnable implements Runnable, ICancel {

    private volatile boolean isCancel;

    @Override
    public boolean isCancel() {
        return isCancel;
    }

    public void setCancel() {
        this.isCancel = true;
    }
}
