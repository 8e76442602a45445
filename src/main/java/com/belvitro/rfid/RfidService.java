/*
 * Runs the RFID controller as a bound Android service. Clients bind and receive ControllerImpl,
 * whose request methods only post a What-coded message carrying their arguments to one background
 * HandlerThread; the handler callback there unpacks the arguments and calls the DriverManager.
 * Query methods instead answer at once from the DeviceStateTracker registry, which receives driver
 * events through AsyncDeviceEvents. Property callbacks are wrapped by a CallbackFactory bound to
 * the main looper. Foreground and background events save, close and later reopen the open drivers
 * through shared preferences.
 */
package com.belvitro.rfid;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Pair;
import android.view.KeyEvent;

import androidx.annotation.AnyThread;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.belvitro.logging.Logger;
import com.belvitro.rfid.callback.AppForegroundMonitor;
import com.belvitro.rfid.callback.CallbackFactory;
import com.belvitro.rfid.callback.DriverManager;
import com.belvitro.rfid.callback.SettingsStore;
import com.belvitro.rfid.events.AsyncDeviceEvents;
import com.belvitro.rfid.events.DeviceEventListener;
import com.belvitro.rfid.events.DeviceStateTracker;
import com.belvitro.util.Quadruple;
import com.belvitro.util.Quintuple;
import com.belvitro.util.Triple;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Bound service. Controller requests are posted to a {@link HandlerThread}, where the
 * {@link DriverManager} processes them off the main thread. Drivers that are open when the app goes
 * to the background are closed and reopened when it returns to the foreground.
 */
public class RfidService extends Service implements AppForegroundMonitor.ForegroundListener {
  /**
   * Message codes for the worker handler. Each value must be unique and have a matching case in
   * handleMessage; a code without a case falls to the default branch, where it is logged and
   * dropped.
   */
  private interface What {
    int OPEN = 0;
    int OPEN_ALL = 1;
    int CLOSE = 2;
    int CLOSE_ALL = 3;
    int START_SCAN = 4;
    int START_SCAN_LOCATE = 5;
    int WRITE_EPC = 6;
    int STOP_SCAN = 7;
    int KEY_DOWN = 8;
    int KEY_UP = 9;
    int GET_PROP = 10;
    int SET_PROP = 11;
    int PROPERTY_SUPPORTED = 12;
    int START_SEARCH = 13;
    int STOP_SEARCH = 14;
    int CONNECT = 15;
    int DISCONNECT = 16;
  }

  /**
   * Preference key holding the URI strings of the drivers that were open when the app went to the
   * background, kept until the next foreground event.
   */
  private static final String OPEN_DRIVERS_PREF_KEY = "openDrivers";
  private static final String WORKER_THREAD_NAME = "RfidService-Worker";

  private final Logger logger = new Logger();

  /** Controller proxy for wrapping threaded calls. */
  private ControllerImpl controller;
  /**
   * Set in onCreate and cleared in onDestroy, so null marks a destroyed service; both the handler
   * callback and getDescription check for this.
   */
  private DriverManager driverManager;
  private CallbackFactory callbackFactory;
  private SettingsStore settingsStore;
  private AppForegroundMonitor lifecycleMonitor;

  /**
   * Bound to workerThread's looper, so every controller request runs on that one thread, one at a
   * time, in the order it was posted.
   */
  private Handler workerHandler;
  private HandlerThread workerThread;

  @Override
  public void onAppBackground() {
    // remember the drivers that are currently open, then close them
    logger.info("App background");
    if (controller != null) {
      // make a collection of uri strings
      Collection<Uri> openDrivers = controller.getOpenDrivers();
      // Preferences store only string sets, so each Uri is converted to its string form; for
      // example, two open drivers are saved as a set of two strings.
      Set<String> driversToStore = new HashSet<>(openDrivers.size());
      for (Uri driverId : openDrivers) {
        driversToStore.add(driverId.toString());
      }
      settingsStore.getPreferences().edit().putStringSet(OPEN_DRIVERS_PREF_KEY, driversToStore).apply();
      // The list is read before CLOSE_ALL is posted, while the registry still reports these
      // drivers as open.
      controller.closeAll();
    }
  }

  @Override
  public void onAppForeground() {
    logger.info("App foreground");
    // The check guards against foreground or background events that arrive before onCreate has
    // built the controller.
    if (controller != null) {
      // retrieve any driver(s)
      Set<String> storedDrivers =
          settingsStore.getPreferences()
              .getStringSet(OPEN_DRIVERS_PREF_KEY, Collections.<String>emptySet());
      // The default empty set means nothing was saved, so nothing is reopened and the preference
      // is left untouched.
      if (!storedDrivers.isEmpty()) {
        for (String driver : storedDrivers) {
          // Each open call only posts an OPEN message, so the drivers are reopened on the worker
          // thread after this method returns.
          controller.open(Uri.parse(driver));
        }
        // resets/clears the open drivers
        settingsStore.getPreferences().edit().putStringSet(OPEN_DRIVERS_PREF_KEY,
            Collections.<String>emptySet()).apply();
      }
    }
  }

  /**
   * Every binding client receives the same ControllerImpl, so all clients share one registry and
   * one worker queue.
   */
  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    return controller;
  }

  /**
   * The order of steps matters: the controller must exist before the DriverManager, which takes
   * the controller's registry, and the foreground listener is added last, once workerHandler
   * exists to receive the messages it posts.
   */
  @Override
  public void onCreate() {
    super.onCreate();

    logger.info("onCreate");

    controller = new ControllerImpl();
    settingsStore = new SettingsStore(this);
    lifecycleMonitor = new AppForegroundMonitor(getApplication());

    workerThread = new HandlerThread(WORKER_THREAD_NAME, Process.THREAD_PRIORITY_BACKGROUND);
    // The thread is started before getLooper is called, because HandlerThread.getLooper returns
    // null for a thread that has not been started.
    workerThread.start();
    // the driver manager runs on the worker looper; its events are delivered on the main looper
    driverManager = new DriverManager(this,
            createDeviceRegistry(controller.getRegistry()),
            workerThread.getLooper());

    // Callbacks made by this factory are bound to a main-looper Handler, in line with the
    // @MainThread contracts of the Property callback interfaces.
    callbackFactory = new CallbackFactory(new Handler(Looper.getMainLooper()));

    // handler that processes controller requests on the worker thread
    workerHandler =
        new Handler(
            workerThread.getLooper(),
            new Handler.Callback() {
              // Each msg.obj cast is unchecked, so it must match exactly what the matching
              // ControllerImpl method posted. A mismatched cast throws ClassCastException, which
              // the catch block below reports as an error.
              @SuppressWarnings("unchecked")
              @Override
              public boolean handleMessage(Message msg) {
                // After onDestroy clears driverManager, any message still queued is declined here
                // rather than processed.
                if (driverManager == null) {
                  return false;
                }
                // A local copy lets the catch block report through the same manager, even if the
                // field is cleared during the call.
                DriverManager manager = driverManager;
                // Any exception thrown by a driver call, including a bad cast, is passed to
                // clients through the manager's transport instead of ending the worker thread; the
                // message is then reported as not handled.
                try {
                  switch (msg.what) {
                    case What.OPEN:
                      manager.startDriver((Uri) msg.obj);
                      break;
                    case What.OPEN_ALL:
                      manager.startAll();
                      break;
                    case What.CLOSE:
                      manager.stopDriver((Uri) msg.obj);
                      break;
                    case What.CLOSE_ALL:
                      manager.stopAll();
                      break;
                    case What.START_SCAN:
                      {
                        // This pair is posted by startScanning as (deviceId, dwellTimeScale), with
                        // the float boxed to a Float.
                        Pair<Uri, Float> pair = (Pair<Uri, Float>) msg.obj;
                        manager.setAntennaPower(pair.first, pair.second);
                        break;
                      }
                    case What.START_SCAN_LOCATE:
                      // Declared without braces, so this name stays in scope for the later cases.
                      // That is why they use other names.
                      Pair<Uri, EPC> pair = (Pair<Uri, EPC>) msg.obj;
                      manager.selectEpc(pair.first, pair.second);
                      break;
                    case What.WRITE_EPC:
                      {
                        Pair<Uri, EPC> writeArgs = (Pair<Uri, EPC>) msg.obj;
                        manager.writeEpc(writeArgs.first, writeArgs.second);
                        break;
                      }
                    case What.STOP_SCAN:
                      manager.stopScan((Uri) msg.obj);
                      break;
                    case What.KEY_DOWN:
                      {
                        Pair<Integer, KeyEvent> keyDownArgs = (Pair<Integer, KeyEvent>) msg.obj;
                        manager.onKeyDown(keyDownArgs.first, keyDownArgs.second);
                        break;
                      }
                    case What.KEY_UP:
                      {
                        Pair<Integer, KeyEvent> keyUpArgs = (Pair<Integer, KeyEvent>) msg.obj;
                        manager.onKeyUp(keyUpArgs.first, keyUpArgs.second);
                        break;
                      }
                    case What.GET_PROP:
                      {
                        Quadruple<Uri, Property.Type, Property.Result, Property.Error> params =
                            (Quadruple<Uri, Property.Type, Property.Result, Property.Error>) msg.obj;
                        // Tuple order first to fourth matches the getState arguments: id, type,
                        // callback, handler.
                        manager.getProperty(
                            params.first(),
                            params.second(),
                            callbackFactory.newResultCallback(params.third(), params.fourth()));
                        break;
                      }
                    case What.SET_PROP:
                      {
                        Quintuple<
                                Uri,
                                Property.Type,
                                Object,
                                Property.Completed,
                                Property.Error>
                            params =
                                (Quintuple<
                                        Uri,
                                        Property.Type,
                                        Object,
                                        Property.Completed,
                                        Property.Error>)
                                    msg.obj;
                        // The value travels as Object because setState's type parameter T is
                        // erased once it is stored in the tuple.
                        manager.setProperty(
                            params.first(),
                            params.second(),
                            params.third(),
                            callbackFactory.newCompletedCallback(params.fourth(), params.fifth()));
                        break;
                      }
                    case What.PROPERTY_SUPPORTED:
                      {
                        Triple<Uri, Property.Type, Property.Supported> params =
                            (Triple<Uri, Property.Type, Property.Supported>) msg.obj;
                        // Both isPropertySupportedByDevice and isPropertySupportedByDriver post
                        // this code, each with the same (id, type, callback) layout.
                        manager.hasProperty(
                            params.first(),
                            params.second(),
                            callbackFactory.newSupportedCallback(params.third()));
                        break;
                      }
                    case What.START_SEARCH:
                      // The listener may be null, because startSearching accepts a @Nullable
                      // callback.
                      manager.startSearch((RfidController.SearchCompletedListener) msg.obj);
                      break;
                    case What.STOP_SEARCH:
                      manager.releaseReaders();
                      break;
                    case What.CONNECT:
                      manager.connect((Uri) msg.obj);
                      break;
                    case What.DISCONNECT:
                      manager.disconnect((Uri) msg.obj);
                      break;
                    default:
                      logger.warn("Unhandled message: %s", msg);
                      return false;
                  }
                } catch (Exception e) {
                  // report the error to the clients
                  manager.getTransport().notifyError(e);
                  return false;
                }

                // Returning true tells the Handler that this message was handled.
                return true;
              }
            });
    // listen for app foreground/background changes
    lifecycleMonitor.addListener(this);
  }

  /**
   * The monitor is disposed first, so no foreground event can post to a thread that is quitting.
   * stopAll runs directly on the calling thread rather than through a posted message, because the
   * worker thread is about to quit.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    logger.info("onDestroy()");
    
    lifecycleMonitor.dispose();
    
    driverManager.stopAll();
    driverManager.notifyListeners();
    // HandlerThread.quit discards any messages that have not yet been processed, so requests still
    // queued at this point never run.
    workerThread.quit();
    
    driverManager = null;
  }

  /**
   * Used only in onCreate to give the DriverManager its event sink; the delegate is the
   * controller's DeviceStateTracker, which also answers the controller's query methods.
   */
  @NonNull
  private DeviceEventListener createDeviceRegistry(@NonNull DeviceEventListener delegate) {
    return new AsyncDeviceEvents(Looper.getMainLooper(), delegate);
  }

  /**
   * obtainMessage takes a message from the pool and sets what and obj; sendMessage appends it to
   * the queue and returns at once, so every controller request is asynchronous and runs in FIFO
   * order. obj is null for codes that take no arguments.
   */
  private void postMessage(int what, Object obj) {
    workerHandler.sendMessage(workerHandler.obtainMessage(what, obj));
  }

  /** Binder handed to clients; requests are posted to the worker thread. */
  private class ControllerImpl extends Binder implements RfidController {
    /**
     * Tracks clients together with driver and device state. It is built with this controller so
     * that client notifications can pass it as their RfidController argument.
     */
    @NonNull
    private final DeviceStateTracker registry;

    ControllerImpl() {
      registry = new DeviceStateTracker(this);
    }

    @Override
    @MainThread
    public void addClient(@NonNull RfidClient client) {
      registry.addClient(client);
    }

    @Override
    @WorkerThread
    public void close(@NonNull Uri deviceId) {
      logger.debug("close: %s", deviceId);
      postMessage(What.CLOSE, deviceId);
    }

    @Override
    @WorkerThread
    public void closeAll() {
      logger.debug("closeAll");
      postMessage(What.CLOSE_ALL, null);
    }

    @Override
    public void connect(@NonNull Uri deviceId) {
      logger.debug("connect: %s", deviceId);
      postMessage(What.CONNECT, deviceId);
    }

    @Override
    public void disconnect(@NonNull Uri deviceId) {
      logger.debug("disconnect: %s", deviceId);
      postMessage(What.DISCONNECT, deviceId);
    }

    /**
     * Reads the registry on the caller's thread without posting a message, so the result reflects
     * only the events delivered so far; a device whose connect request is still queued is not yet
     * listed.
     */
    @AnyThread
    @NonNull
    @Override
    public Collection<Uri> getConnectedDevices() {
      return registry.getConnectedDevices();
    }

    @Nullable
    @AnyThread
    @Override
    public String getDescription(@NonNull Uri driverId) {
      // Returns null once the service is destroyed and driverManager has been cleared.
      return (driverManager == null ? null : driverManager.getDriverDescription(driverId));
    }

    @NonNull
    @AnyThread
    @Override
    public Collection<Uri> getOpenDrivers() {
      return registry.getOpenedDrivers();
    }

    @NonNull
    @AnyThread
    @Override
    public Collection<Uri> getScanningDevices() {
      return registry.getScanningDevices();
    }

    @Override
    public <T> void getState(
        @NonNull Uri id,
        @NonNull Property.Type type,
        @NonNull Property.Result<T> callback,
        @NonNull Property.Error handler) {
      // The tuple order must match the unpacking in the GET_PROP case: id, type, callback,
      // handler.
      postMessage(What.GET_PROP, new Quadruple<>(id, type, callback, handler));
    }

    @AnyThread
    @Override
    public int getStatus(@NonNull Uri driverId) {
      // Answered directly from the registry, like the other query methods, without passing through
      // the worker queue.
      return registry.getFlags(driverId);
    }

    @AnyThread
    @NonNull
    @Override
    public Collection<Uri> getSupportedDrivers() {
      // A static lookup that uses only the service context, so it does not depend on driverManager
      // being set.
      return DriverManager.getSupportedDriverIds(RfidService.this);
    }

    @Override
    public void isPropertySupportedByDevice(
        @NonNull Uri id, @NonNull Property.Type type, @NonNull Property.Supported callback) {
      postMessage(What.PROPERTY_SUPPORTED, new Triple<>(id, type, callback));
    }

    @Override
    public void isPropertySupportedByDriver(
        @NonNull Uri id, @NonNull Property.Type type, @NonNull Property.Supported callback) {
      postMessage(What.PROPERTY_SUPPORTED, new Triple<>(id, type, callback));
    }

    @Override
    public void onKeyDown(int keyCode, @Nullable KeyEvent event) {
      // keyCode is boxed to an Integer for the Pair; the KEY_DOWN case unpacks it as Pair<Integer,
      // KeyEvent>, and the event may be null.
      postMessage(What.KEY_DOWN, new Pair<>(keyCode, event));
    }

    @Override
    public void onKeyUp(int keyCode, @Nullable KeyEvent event) {
      postMessage(What.KEY_UP, new Pair<>(keyCode, event));
    }

    @WorkerThread
    @Override
    public void open(@NonNull Uri driverId) {
      logger.debug("open: %s", driverId);
      postMessage(RfidService.What.OPEN, driverId);
    }

    @WorkerThread
    @Override
    public void openAll() {
      logger.debug("openAll");
      postMessage(RfidService.What.OPEN_ALL, null);
    }

    @MainThread
    @Override
    public void removeClient(@NonNull RfidClient client) {
      registry.removeClient(client);
    }

    @Override
    public <T> void setState(
        @NonNull Uri id,
        @NonNull Property.Type type,
        @NonNull T value,
        @NonNull Property.Completed callback,
        @NonNull Property.Error handler) {
      // The tuple order must match the SET_PROP case: id, type, value, completion callback, error
      // handler.
      postMessage(What.SET_PROP, new Quintuple<>(id, type, value, callback, handler));
    }

    @WorkerThread
    @Override
    public void startScanning(@NonNull Uri deviceId, float dwellTimeScale) {
      logger.debug("startScanning: %s @ %f", deviceId, dwellTimeScale);
      postMessage(What.START_SCAN, new Pair<>(deviceId, dwellTimeScale));
    }

    @Override
    public void startScanningToLocateEPC(@NonNull Uri deviceId, @NonNull EPC epc) {
      logger.debug("startScanningToLocateEPC: %s %s", deviceId, epc);
      postMessage(What.START_SCAN_LOCATE, new Pair<>(deviceId, epc));
    }

    @Override
    public void startSearching(final RfidController.SearchCompletedListener callback) {
      logger.debug("startSearching");
      // The callback may be null; it is passed on unchanged to DriverManager.startSearch.
      postMessage(What.START_SEARCH, callback);
    }

    @WorkerThread
    @Override
    public void stopScanning(@NonNull Uri deviceId) {
      logger.debug("stopScanning: %s", deviceId);
      postMessage(What.STOP_SCAN, deviceId);
    }

    @Override
    public void stopSearching() {
      logger.debug("stopSearching");
      postMessage(What.STOP_SEARCH, null);
    }

    @Override
    public void writeEPC(@NonNull Uri deviceId, @NonNull EPC epc) {
      logger.debug("writeEPC: %s, %s", deviceId, epc);
      postMessage(What.WRITE_EPC, new Pair<>(deviceId, epc));
    }

    /**
     * Called in onCreate to wire the registry into DriverManager as the target of driver events.
     */
    @NonNull
    private DeviceEventListener getRegistry() {
      return registry;
    }
  
  }
}
