// Stand-in for the Paper server API: one main thread, an async pool, and ticks of 50 ms.
package org.bukkit.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    private final ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor(task -> thread(task, "Server thread"));
    private final ExecutorService async = Executors.newCachedThreadPool(task -> thread(task, "Async task"));
    private final List<Future<?>> timers = new CopyOnWriteArrayList<>();
    private final AtomicInteger pending = new AtomicInteger();

    public void runTask(JavaPlugin plugin, Runnable task) { main.execute(counted(task)); }

    public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) { async.execute(counted(task)); }

    public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        timers.add(main.scheduleAtFixedRate(task, delay * 50, period * 50, TimeUnit.MILLISECONDS));
    }

    public void cancelTasks(JavaPlugin plugin) { timers.forEach(timer -> timer.cancel(false)); }

    /** For the host: returns once no task is queued or running; timers are not counted. */
    public void waitForTasks() throws InterruptedException {
        while (pending.get() > 0) Thread.sleep(5);
    }

    /** A task's exception is printed, as the server logs it, and the thread goes on. */
    private Runnable counted(Runnable task) {
        pending.incrementAndGet();
        return () -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                pending.decrementAndGet();
            }
        };
    }

    private static Thread thread(Runnable task, String name) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        return thread;
    }
}
