/*
 * An Executor that also reports an isSerialized flag.
 */
package app.threading;

import java.util.concurrent.Executor;

public interface TaskRunner extends Executor {
    boolean isSerialized();
}
