/*
 * Timer body for requestImmediate: if still running and not paused, calls notifyPending to answer
 * the outstanding request.
 */
package com.baidu.location;

class ImmediateLocateTask implements Runnable {
    final LocationCollector owner;

    ImmediateLocateTask(LocationCollector collector) {
        owner = collector;
    }

    public void run() {
        if (!owner.stopped && !owner.paused) {
            owner.notifyPending();
        }
    }
}
