/*
 * Fans each device event out to every registered RfidClient and passes the controller given at
 * construction to each client callback. Each notify method wraps the matching client method in a
 * ClientNotification and hands it to dispatch. Dispatch walks a snapshot of the client set and
 * delivers synchronously on the caller's thread. The clients are held in a HashSet, so registering
 * the same client twice keeps one entry and delivery order is not fixed. Subclasses can override
 * the notify methods to filter or add events, and call super to broadcast.
 */
package com.belvitro.rfid.events;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.belvitro.rfid.EPC;
import com.belvitro.rfid.RfidClient;
import com.belvitro.rfid.RfidController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class ClientBroadcaster implements DeviceEventListener {
  /**
   * A HashSet, so membership follows the clients' equals and hashCode and duplicates collapse to
   * one entry.
   */
  private final Collection<RfidClient> clients = new HashSet<>();
  private final RfidController controller;

  public ClientBroadcaster(@NonNull RfidController controller) {
    super();
    this.controller = controller;
  }

  /**
   * Removing a client that was never added leaves the set unchanged.
   */
  public void removeClient(@NonNull RfidClient client) {
    clients.remove(client);
  }

  public void addClient(@NonNull RfidClient client) {
    clients.add(client);
  }

  @Override
  public void notifyDeviceConnected(@NonNull final Uri device) {
    // The device parameter is final so the anonymous notification can capture it.
    dispatch(new ClientBroadcaster.ClientNotification() {
      @Override
      public void deliver(@NonNull RfidController controller, @NonNull RfidClient client) {
        client.onDeviceConnected(controller, device);
      }
    });
  }

  /**
   * Drops every client; later events are delivered to no one until clients are added again.
   */
  public void clearClients() {
    clients.clear();
  }

  @Override
  public void notifyDeviceDisconnected(@NonNull final Uri device) {
    dispatch(new ClientBroadcaster.ClientNotification() {
      @Override
      public void deliver(@NonNull RfidController controller, @NonNull RfidClient client) {
        client.onDeviceDisconnected(controller, device);
      }
    });
  }

  @Override
  public void notifyDeviceStartScanning(@NonNull final Uri device) {
    dispatch(new ClientBroadcaster.ClientNotification() {
      @Override
      public void deliver(@NonNull RfidController controller, @NonNull RfidClient client) {
        client.onDeviceStartScanning(controller, device);
      }
    });
  }

  @Override
  public void notifyDriverOpened(@NonNull final Uri driver) {
    dispatch(new ClientBroadcaster.ClientNotification() {
      @Override
      public void deliver(@NonNull RfidController controller, @NonNull RfidClient client) {
        client.onDriverOpened(controller, driver);
      }
    });
  }

  @Override
  public void notifyDriverClosed(@NonNull final Uri driver) {
    dispatch(new ClientBroadcaster.ClientNotification() {
      @Override
      public void deliver(@NonNull RfidController controller, @NonNull RfidClient client) {
        client.onDriverClosed(controller, driver);
      }
    });
  }

  @Override
  public void notifyDeviceStopScanning(@NonNull final Uri device) {
    dispatch(new ClientBroadcaster.ClientNotification() {
      @Override
      public void deliver(@NonNull RfidController controller, @NonNull RfidClient client) {
        client.onDeviceStopScanning(controller, device);
      }
    });
  }

  @Override
  public void notifyDeviceReadUPC(@NonNull final Uri device, @NonNull final String upc) {
    // Both the device and the UPC string are captured and passed through unchanged.
    dispatch(new ClientBroadcaster.ClientNotification() {
      @Override
      public void deliver(@NonNull RfidController controller, @NonNull RfidClient client) {
        client.onDeviceReadUPC(controller, device, upc);
      }
    });
  }

  @Override
  public void notifyDeviceWroteEPC(@NonNull final Uri device, @NonNull final EPC epc) {
    dispatch(new ClientBroadcaster.ClientNotification() {
      @Override
      public void deliver(@NonNull RfidController controller, @NonNull RfidClient client) {
        client.onDeviceWroteEPC(controller, device, epc);
      }
    });
  }

  @Override
  public void notifyDeviceReadEPC(@NonNull final Uri device, @NonNull final EPC epc) {
    dispatch(new ClientBroadcaster.ClientNotification() {
      @Override
      public void deliver(@NonNull RfidController controller, @NonNull RfidClient client) {
        client.onDeviceReadEPC(controller, device, epc);
      }
    });
  }

  @Override
  public void notifyError(@NonNull final Exception error) {
    dispatch(new ClientBroadcaster.ClientNotification() {
      @Override
      public void deliver(@NonNull RfidController controller, @NonNull RfidClient client) {
        client.onError(controller, error);
      }
    });
  }

  @Override
  public void notifyDeviceFound(@NonNull final Uri driver, @NonNull final Uri device) {
    dispatch(new ClientBroadcaster.ClientNotification() {
      @Override
      public void deliver(@NonNull RfidController controller, @NonNull RfidClient client) {
        client.onDeviceFound(controller, driver, device);
      }
    });
  }

  /**
   * Iterates over a copy, so a client may add or remove clients, itself included, from inside its
   * callback without a ConcurrentModificationException. A client removed during a dispatch still
   * receives that event, and one added during it does not.
   */
  protected void dispatch(@NonNull ClientNotification notification) {
    for (RfidClient client : new ArrayList<>(clients))
      notification.deliver(controller, client);
  }

  /**
   * One delivery step per event type, run once for each client in the snapshot.
   */
  protected interface ClientNotification {
    void deliver(@NonNull RfidController controller, @NonNull RfidClient client);
  }
}
