package app.threading;

import java.util.concurrent.Executor;

import dispatch.DispatcherFactory;
import dispatch.TaskDispatcher;

public interface ExecutorProvider {

    /**
     * Returns the standard Executor that runs tasks on the main thread.
     *
     * @return a standard Executor
     */
    Executor getMainExecutor();

    /**
     *
     * @return a dispatcher that runs tasks on the task runner.
     */
    default TaskDispatcher getDispatcher() {
        // Builds a new dispatcher on every call; implementations may override this to return one
        // shared instance.
        return DispatcherFactory.fromExecutor(getTaskRunner());
    }

    /**
     * Executes the given block on the task runner
     *
     * @param command a block of code to execute on the task runner
     */
    default void executeSerial(Runnable command) {
        // Same as getTaskRunner().execute(command), so task ordering is whatever that runner
        // guarantees.
        getTaskRunner().execute(command);
    }

    /**
     *
     * @return the TaskRunner that executes submitted tasks.
     */
    TaskRunner getTaskRunner();
}
