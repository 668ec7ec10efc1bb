/*
 * Runs walker tasks one at a time in enqueue order: a task starts only when none is current, and
 * each finished task starts the next.
 */
package com.iab.omid.library.madvertise.walking.async;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskQueue implements WalkerTask.TaskListener {

    private final BlockingQueue<Runnable> taskQueue;
    private final ThreadPoolExecutor executor;

    private final ArrayDeque<WalkerTask> pendingTasks = new ArrayDeque<>();
    private WalkerTask currentTask = null;

    public TaskQueue() {
        this.taskQueue = new LinkedBlockingQueue<>();
        // With one core thread and at most one thread the executor is serial; the one-second
        // keep-alive applies only to idle threads above the core count.
        this.executor = new ThreadPoolExecutor(1,1,1, TimeUnit.SECONDS, taskQueue);
    }

    private void runNext() {
        currentTask = pendingTasks.poll();

        if (currentTask != null) {
            currentTask.executeOn(executor);
        }
    }

    public void enqueue(WalkerTask task) {
        task.setListener(this);
        pendingTasks.add(task);

        if (currentTask == null) {
            runNext();
        }
    }

    @Override
    public void onTaskFinished(WalkerTask task) {
        currentTask = null;
        runNext();
    }

}
