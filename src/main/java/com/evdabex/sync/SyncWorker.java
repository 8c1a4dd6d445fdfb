package com.evdabex.sync;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import logging.Logger2;

import java.io.IOException;

/**
 * Represents a simple worker manager task that we use to do
 * background synchronization.
 */
public class SyncWorker extends Worker {

  //region Worker Manager Lifecycle

  public SyncWorker(Context appContext, WorkerParameters workerParams) {
    super(appContext, workerParams);
  }

  //endregion

  // Thread doSyncWork was called on
  private volatile Thread workThread;

  /**
   * An interruption counts the same as a completed sync. I/O errors get the result logged as a
   * later retry. Anything else, including a null cause, ends as a failure.
   */
  private Result resultForError(Throwable e) {
    Logger2.warn(e, "resultFor: sync did not complete");
    if (e instanceof InterruptedException) {
      Logger2.info("resultFor: Interrupted. Not an error.");
      return Result.success();
    }
    // treat network exceptions as likely recoverable
    else if (e instanceof IOException) {
      Logger2.info("resultFor: I/O error. Will attempt later");
      return Result.retry();
    }
    // some unknown failure from our internal code
    else {
      Logger2.info("resultFor: Unknown Failure");
      return Result.failure();
    }
  }

  //region Worker Overrides


  /**
   * This is the worker manager's hook into syncing all the information
   * on the device. It blocks until the sync completes.
   * @return the result of the sync work
   */
  @Override
  public Result doWork() {
    Logger2.debug("doWork " + this);

    // The thread is recorded so onStopped, which may run on another thread, can interrupt the
    // blocking wait.
    workThread = Thread.currentThread();

    try {

      // do the simple blocking version of this
      Logger2.debug("doWork: Awaiting sync on thread %d", workThread.getId());
      // Blocks this worker thread until the sync completes or fails.
      SyncManager.getInstance().startEverythingSync().blockingAwait();

      Logger2.debug("doWork: sync successful!");
      return Result.success();

    } catch (RuntimeException workerManagerException) {

      // blockingAwait wraps checked exceptions, including an interruption, in a RuntimeException,
      // so the cause is what gets classified. A null cause falls to the failure branch.
      return resultForError(workerManagerException.getCause());

    } catch (Throwable e) {

      return resultForError(e);

    }
  }

  /**
   * Called when our work must be stopped.  Likely to be called on a different thread
   */
  @Override
  public void onStopped() {
    super.onStopped();
    Logger2.debug("onStopped: Interrupting workThread %s", workThread);
    // Null when the work is stopped before it started running.
    if (workThread != null) {
      workThread.interrupt();
    }
  }
  //endregion

}
