/*
 * Supplies the app's executors. A main-thread executor posts to a Handler on the main looper, a
 * SerialTaskRunner wraps the executor passed in, and a dispatcher is built over that runner. All
 * three are created once in the constructor, and every getter returns those same instances.
 */
package app.threading;

import tasks.SerialTaskRunner;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import dispatch.DispatcherFactory;
import dispatch.TaskDispatcher;

public class DefaultExecutorProvider implements ExecutorProvider {
    private final SerialTaskRunner taskRunner;
    final Handler mainHandler;
    private final Executor mainExecutor;
    private final TaskDispatcher dispatcher;

    public DefaultExecutorProvider(Executor executor) {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.mainExecutor = new Executor() {
            @Override
            public void execute(Runnable command) {
                // post always queues the command, so even a call made on the main thread runs it
                // later, not inline.
                mainHandler.post(command);
            }
        };
        this.taskRunner = new SerialTaskRunner(executor);
        // Built once and cached, unlike the interface default, which builds a new dispatcher on
        // each call.
        this.dispatcher = DispatcherFactory.fromExecutor(taskRunner);
    }

    @Override
    public Executor getMainExecutor() {
        return mainExecutor;
    }

    @Override
    public TaskDispatcher getDispatcher() {
        return dispatcher;
    }

    @Override
    public SerialTaskRunner getTaskRunner() {
        return taskRunner;
    }
}
