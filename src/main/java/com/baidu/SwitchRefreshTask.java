/*
 * Runnable that, while holding the popup's lock, refreshes the handwriting switch with true and
 * redisplays the current input mode; without a popup it does nothing.
 */
package com.baidu;

class SwitchRefreshTask implements Runnable {
    final TouchPanel owner;
    SwitchRefreshTask(TouchPanel o) {
        owner = o;
    }
    @Override
    public void run() {
        if (owner.popup != null) {
            synchronized (owner.popup) {
                owner.service.refreshSwitchWithHW(true);
                owner.showMode(owner.inputMode, false);
            }
        }
    }
}
