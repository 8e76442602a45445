package com.belvitro.rfid;

import androidx.annotation.MainThread;

/** Holds the set of properties that can be used to get and set states on driver instances. */
public final class Property {
  /** Type specifies the explicit property's name bound to a specific type. */
  public enum Type {
    /**
     * These constants key getState, setState and the support queries of RfidController. Nothing
     * here ties a constant to its value type, so the caller's T passes unchecked. The callbacks
     * below are declared for the main thread, and RfidService wraps them through a main-looper
     * handler before use.
     */
    ANTENNA_POWER,
    BATTERY_LEVEL,
    BEEP_ON_READ,
    BUZZ_ON_READ,
    AUDIO_OUTPUT
  }

  /** Thrown when a property is in an invalid state. */
  public static class PropertyStateException extends Exception {}

  /** Thrown when a property is readonly. */
  public static class ReadOnlyPropertyException extends Exception {}

  /** Thrown when a property is unsupported by the device. */
  public static class UnsupportedPropertyException extends Exception {}

  /** Completion callback that notifies if a property state had been changed successfully. */
  public interface Completed {
    /** Callback notified on the main thread when finalizing a property state. */
    @MainThread
    void onSuccess();
  }

  /** Error callback notifies on a receiving error while processing a transaction. */
  public interface Error {
    /**
     * Callback associated with error notifications, delivered on the main thread.
     *
     * @param e the reason for the failure
     */
    @MainThread
    void onError(Throwable e);
  }

  /** Result notifies the property observed when retrieving its state. */
  public interface Result<T> {
    /** Notifies a result for a successful invocation. */
    @MainThread
    void onResult(T result);
  }

  /** Supported notifies if a property was explicitly supported. */
  public interface Supported {
    /** Notifies if a property is supported. */
    @MainThread
    void onSupported(boolean supported);
  }
}
