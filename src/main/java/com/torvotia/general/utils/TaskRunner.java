package com.torvotia.general.utils;

/**
 * Delivers param to task when run, as a result or an error chosen by mode.
 */
public final class TaskRunner implements Runnable {

  // 0 delivers the value as a result, any other mode delivers it as an error
  public final int mode;
  public final ThreadUtils.Task task;
  public final Object param;

  public TaskRunner(ThreadUtils.Task task, Object param, int mode) {
    this.mode = mode;
    this.task = task;
    this.param = param;
  }

  @Override
  public final void run() {
    switch (mode) {
    case 0:
      ThreadUtils.Task.deliverResult(task, param);
      return;
    default:
      ThreadUtils.Task.deliverError(task, param);
      return;
    }
  }
}
