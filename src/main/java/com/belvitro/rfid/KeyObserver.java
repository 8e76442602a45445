package com.belvitro.rfid;

import android.view.KeyEvent;

import androidx.annotation.Nullable;

/** Handler interface for processing keystrokes. */
public interface KeyObserver {
  /**
   * Callback for the key down event.
   *
   * @param keyCode the key code
   * @param event the key event, if any
   * @see #onKeyUp(int, KeyEvent)
   */
  void onKeyDown(int keyCode, @Nullable KeyEvent event);

  /**
   * Callback for the key up event.
   *
   * @param keyCode the key code
   * @param event the key event, if any
   * @see #onKeyDown(int, KeyEvent)
   */
  void onKeyUp(int keyCode, @Nullable KeyEvent event);
}
