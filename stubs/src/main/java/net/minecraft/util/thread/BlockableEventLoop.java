// Stand-in for Minecraft's BlockableEventLoop: the server thread's task queue; managedBlock runs
// queued tasks (or parks briefly) until the condition holds, as the host's main thread does while
// it waits for a chunk.
package net.minecraft.util.thread;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

public class BlockableEventLoop implements Executor {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile Thread runningThread;

    public void setRunningThread(Thread thread) {
        this.runningThread = thread;
    }

    public boolean isSameThread() {
        return runningThread == null || Thread.currentThread() == runningThread;
    }

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public boolean pollTask() {
        Runnable task = tasks.poll();
        if (task == null) return false;
        task.run();
        return true;
    }

    public void runAllTasks() {
        while (pollTask()) {
            // keep running
        }
    }

    public void managedBlock(BooleanSupplier done) {
        while (!done.getAsBoolean()) {
            if (!pollTask()) LockSupport.parkNanos(100_000L);
        }
    }
}
