/*
 * Declares a pair of callbacks for turning a lock on and off.
 */
package com.baidu;

public interface LockListener {
    public abstract void lockOn();
    public abstract void lockOff();
}
