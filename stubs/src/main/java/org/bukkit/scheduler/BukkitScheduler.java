// Stand-in for the Bukkit API (not served by any registry here): runs tasks on the stand-in Server's ticks, in the
// order they were scheduled. A delay of 0 means the next tick.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, 0L);
    }

    /** A period of 0 or less runs the task once. */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(plugin, task, currentTick + Math.max(1L, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    public long getCurrentTick() {
        return currentTick;
    }

    /** Advances one tick and runs every task due on it. */
    public void tick() {
        currentTick++;
        for (BukkitTask scheduled : List.copyOf(tasks)) {
            if (scheduled.isCancelled() || scheduled.nextRunTick > currentTick) {
                continue;
            }
            if (scheduled.period <= 0) {
                scheduled.cancel();
            } else {
                scheduled.nextRunTick = currentTick + scheduled.period;
            }
            try {
                scheduled.task.run();
            } catch (RuntimeException e) {
                scheduled.owner.getLogger().log(Level.WARNING, "A task of " + scheduled.owner.getName() + " failed", e);
            }
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
