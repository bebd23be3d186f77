package com.baidu.browser.explorer.net;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands requests to at most MAX_RUNNERS runners and queues the rest by priority.
 */
public final class NetManager {
    private static final int MAX_RUNNERS = 3;
    private static NetManager instance;

    /**
     * runners holds every runner made since the last onDestroy; idle holds those of them waiting
     * for work.
     */
    private final List runners = new ArrayList();
    private final List idle = new ArrayList();
    /**
     * queue and priorities run in parallel: index i of both belongs to the same request.
     */
    private final List queue = new ArrayList();
    private final List priorities = new ArrayList();
    private boolean destroyed;

    private NetManager() {
    }

    public static synchronized NetManager getInstance() {
        if (instance == null) {
            instance = new NetManager();
        }
        return instance;
    }

    /**
     * Lets requests run again after onDestroy.
     */
    public synchronized void init(final Context context) {
        // onDestroy emptied runners and the queue, so work starts again from nothing.
        destroyed = false;
    }

    /**
     * An idle runner, a new one while fewer than MAX_RUNNERS exist, or null when all are busy or
     * the manager is destroyed.
     */
    public synchronized NetRunner obtainRunner() {
        if (destroyed) {
            return null;
        }
        if (!idle.isEmpty()) {
            return (NetRunner) idle.remove(idle.size() - 1);
        }
        if (runners.size() < MAX_RUNNERS) {
            final NetRunner runner = new NetRunner();
            runners.add(runner);
            return runner;
        }
        return null;
    }

    /**
     * Queues behind every request of the same or a higher priority. A destroyed manager drops
     * the request.
     */
    public synchronized void enqueue(final NetRequest request, final int priority) {
        if (destroyed) {
            request.stop();
            return;
        }
        int i = 0;
        // Ties go after existing entries, so equal priorities run in arrival order. With
        // priorities [5, 3, 3], a new 3 lands at index 3.
        while (i < priorities.size() && (Integer) priorities.get(i) >= priority) {
            i++;
        }
        queue.add(i, request);
        priorities.add(i, priority);
    }

    /**
     * The next queued request for a runner that finished one, or null, after which the runner
     * counts as idle.
     */
    synchronized NetRequest next(final NetRunner runner) {
        if (!destroyed && !queue.isEmpty()) {
            priorities.remove(0);
            final NetRequest request = (NetRequest) queue.remove(0);
            // A runner takes the dispatcher of each request it picks up, so one runner can serve
            // several clients in turn.
            runner.setDispatcher(request.getDispatcher());
            runner.setRequest(request);
            return request;
        }
        runner.setRequest(null);
        // A runner forgotten by onDestroy is not put back as idle.
        if (runners.contains(runner)) {
            idle.add(runner);
        }
        return null;
    }

    /**
     * Stops the running requests, drops the queued ones and forgets the runners.
     */
    public synchronized void onDestroy() {
        destroyed = true;
        for (int i = 0; i < runners.size(); i++) {
            final NetRequest running = ((NetRunner) runners.get(i)).getRequest();
            if (running != null) {
                running.stop();
            }
        }
        for (int i = 0; i < queue.size(); i++) {
            ((NetRequest) queue.get(i)).stop();
        }
        queue.clear();
        priorities.clear();
        // Threads of running runners go on; their next call finds the manager destroyed and they
        // end.
        runners.clear();
        idle.clear();
    }
}
