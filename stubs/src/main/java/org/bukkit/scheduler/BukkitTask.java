// Stand-in for the Bukkit API (not served by any registry here): a task on the stand-in scheduler.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitTask {

    final Plugin owner;
    final Runnable task;
    final long period;
    long nextRunTick;
    private boolean cancelled;

    BukkitTask(Plugin owner, Runnable task, long nextRunTick, long period) {
        this.owner = owner;
        this.task = task;
        this.nextRunTick = nextRunTick;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
