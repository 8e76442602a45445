/*
 * Wraps caller-supplied Property listeners so that each notification runs on the thread of one
 * shared Handler rather than on the caller's thread. The factory holds that Handler and passes it
 * to every callback it builds. The callback constructors are private, so instances come only from
 * these factory methods. Each notify method captures its argument in a final parameter and posts a
 * Runnable, so the listener runs later on the Handler's looper, in posting order.
 */
package com.belvitro.rfid.callback;

import android.os.Handler;

import androidx.annotation.NonNull;

import com.belvitro.rfid.Property;

public final class CallbackFactory {
  /**
   * Shared by every callback this factory creates, so all of their listeners run on the same
   * looper thread.
   */
  private final Handler handler;

  public CallbackFactory(@NonNull Handler handler) {
    this.handler = handler;
  }

  public ResultCallback newResultCallback(@NonNull Property.Result result, @NonNull Property.Error error) {
    return new ResultCallback(handler, result, error);
  }

  public CompletedCallback newCompletedCallback(@NonNull Property.Completed completed, @NonNull Property.Error error) {
    return new CompletedCallback(handler, completed, error);
  }

  public SupportedCallback newSupportedCallback(@NonNull Property.Supported supported) {
    return new SupportedCallback(handler, supported);
  }

  /**
   * Carries a single yes/no answer back to a Property.Supported listener and has no error path.
   */
  public static class SupportedCallback {
    private final Handler handler;
    private final Property.Supported supported;

    private SupportedCallback(@NonNull Handler handler, @NonNull Property.Supported supported) {
      this.handler = handler;
      this.supported = supported;
    }

    /**
     * The value is final so the posted Runnable can capture it; the listener sees it only when the
     * Handler's looper runs the Runnable.
     */
    public void notifySupported(final boolean value) {
      this.handler.post(new Runnable() {
        @Override
        public void run() {
          supported.onSupported(value);
        }
      });
    }
  }

  public static class CompletedCallback {
    private final Handler handler;
    private final Property.Completed completed;
    private final Property.Error error;

    private CompletedCallback(@NonNull Handler handler, @NonNull Property.Completed completed, @NonNull Property.Error error) {
      this.handler = handler;
      this.completed = completed;
      this.error = error;
    }

    /**
     * Posts rather than calls directly, so a caller on a worker thread never runs the Completed
     * listener itself.
     */
    public void notifySuccess() {
      handler.post(new Runnable() {
        @Override
        public void run() {
          completed.onSuccess();
        }
      });
    }

    /**
     * The throwable is handed to the Error listener unchanged, on the Handler thread.
     */
    public void notifyError(@NonNull final Throwable throwable) {
      this.handler.post(new Runnable() {
        @Override
        public void run() {
          error.onError(throwable);
        }
      });
    }
  }

  public static class ResultCallback {
    private final Handler handler;
    private final Property.Result result;
    private final Property.Error error;

    private ResultCallback(@NonNull Handler handler, @NonNull Property.Result result, @NonNull Property.Error error) {
      this.handler = handler;
      this.result = result;
      this.error = error;
    }

    /**
     * The value is an untyped Object passed through as is; the Result listener must know what type
     * to expect.
     */
    public void notifyResult(final Object value) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          result.onResult(value);
        }
      });
    }

    public void notifyError(@NonNull final Throwable throwable) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          error.onError(throwable);
        }
      });
    }
  }
}
