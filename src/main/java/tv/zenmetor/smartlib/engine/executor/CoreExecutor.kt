/*
 * Runs work on one background thread and makes each caller wait up to 60 seconds for it to finish.
 * Before start(), execute() and executeFirst() only queue runnables in pendingTasks. start()
 * creates the single-thread executor, waits until the worker has recorded itself in workerThread,
 * and then runs the queued runnables in order, one at a time. Calls made from the worker thread
 * run inline, so a task never waits on its own thread. After stop(), execute() drops new work
 * without running it.
 */
package tv.zenmetor.smartlib.engine.executor

import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import tv.zenmetor.smartlib.engine.manager.LoggerManager

class CoreExecutor {
    /**
     * Stays null until start(); it stays non-null after stop().
     */
    var executorService: ExecutorService? = null

    // Thread of the executor; work submitted from it runs inline to avoid blocking on itself
    var workerThread: Thread? = null
    /**
     * Guarded by its own monitor; it is drained and cleared only by start().
     */
    private val pendingTasks = ArrayList<Runnable>()

    fun execute(runnable: Runnable) {
        if (executorService == null) {
            synchronized(pendingTasks) {
                // Checked again under the lock, so a runnable is queued only while the executor
                // does not exist yet.
                if (executorService == null) {
                    pendingTasks.add(runnable)
                    return
                }
            }
        }
        val s: ExecutorService? = executorService
        // Reached after stop(): the runnable is dropped without notice.
        if (s == null || s.isShutdown) {
            return
        }
        if (Thread.currentThread() === workerThread) {
            runnable.run()
            return
        }
        val future: Future<*>? = executorService?.submit(runnable)
        if (future != null) {
            try {
                // Exceptions from the runnable arrive wrapped in ExecutionException and are
                // printed, not rethrown; on timeout the runnable keeps running while the caller
                // returns.
                future.get(60, TimeUnit.SECONDS)
            } catch (e: ExecutionException) {
                e.printStackTrace()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            } catch (e: TimeoutException) {
                e.printStackTrace()
            }
        }
    }

    fun executeFirst(runnable: Runnable) {
        if (executorService == null) {
            synchronized(pendingTasks) {
                // Index 0 puts this runnable ahead of everything queued so far.
                pendingTasks.add(0, runnable)
                return
            }
        }
        // The unlocked null check means a call made after start() only logs and never runs the
        // runnable.
        LoggerManager.instance.printErrorLogs(
            "BpkCoreExecutor",
            "Cannot execute first when the executor is started"
        )
    }

    fun start() {
        val s = Executors.newSingleThreadExecutor()
        executorService = s
        val future: Future<Thread>? =
            s.submit(
                Callable {
                    val currentThread: Thread = Thread.currentThread()
                    workerThread = currentThread
                    currentThread
                }
            )

        if (future != null) {
            try {
                // Waiting here makes sure workerThread is set before any queued runnable runs.
                future.get()
            } catch (e: ExecutionException) {
                e.printStackTrace()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
        // executorService is already set, so execute() calls from other threads may run before
        // these queued runnables.
        synchronized(pendingTasks) {
            for (runnable in pendingTasks) {
                try {
                    val pendingFuture: Future<*>? = executorService?.submit(runnable)
                    if (pendingFuture != null) {
                        pendingFuture.get(60, TimeUnit.SECONDS)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            pendingTasks.clear()
        }
    }

    fun stop() {
        // shutdownNow interrupts the running task and discards queued ones.
        executorService?.shutdownNow()
    }

    companion object
}
