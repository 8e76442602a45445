// Stand-in for TSL's ASCII protocol library AsciiCommander: sends command lines to a StandInReader (found by Bluetooth address) and passes its reply lines through the responder chain.
package com.uk.tsl.rfid.asciiprotocol;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.uk.tsl.rfid.asciiprotocol.commands.IAsciiCommand;
import com.uk.tsl.rfid.asciiprotocol.commands.IAsciiCommandExecuting;
import com.uk.tsl.rfid.asciiprotocol.responders.IAsciiCommandResponder;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects not over Bluetooth, as the TSL library does, but by finding the StandInReader
 * registered under the device's address, or under the address saved at the last successful
 * connect. The attach runs in a task posted to the main looper, so the state is CONNECTING until
 * that task runs. Commands go to the reader as text lines, and each reply line is offered to the
 * responders in turn until one returns true. The synchronous responder relays lines to the command
 * that executeCommand is running, so addSynchronousResponder must be called first or that command
 * never sees its reply.
 */
public class AsciiCommander implements IAsciiCommandExecuting
{
    public static final String STATE_CHANGED_NOTIFICATION = "TSLAsciiCommanderStateChangedNotification";
    public static final String REASON_KEY = "reason_key";
    private static final String LAST_READER_ADDRESS = "lastConnectedReaderAddress";

    public enum ConnectionState
    {
        DISCONNECTED, CONNECTING, CONNECTED
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<IAsciiCommandResponder> responders = new ArrayList<>();
    private ConnectionState connectionState = ConnectionState.DISCONNECTED;
    private StandInReader reader;
    private IAsciiCommandResponder synchronousCommand;

    // Hands the reply lines to the running synchronous command until it has finished
    private final IAsciiCommandResponder synchronousResponder = new IAsciiCommandResponder()
    {
        @Override
        public boolean isResponseFinished()
        {
            return synchronousCommand == null || synchronousCommand.isResponseFinished();
        }

        @Override
        public void clearLastResponse()
        {
        }

        @Override
        public boolean processReceivedLine(String fullLine, boolean moreLinesAvailable) throws Exception
        {
            return !isResponseFinished() && synchronousCommand.processReceivedLine(fullLine, moreLinesAvailable);
        }
    };

    public AsciiCommander(Context context)
    {
        this.context = context;
    }

    // null reconnects to the last reader that connected
    public void connect(BluetoothDevice device)
    {
        final SharedPreferences preferences = context.getSharedPreferences("AsciiCommanderPreferences", Context.MODE_PRIVATE);
        final String address = device != null ? device.getAddress() : preferences.getString(LAST_READER_ADDRESS, null);
        if (address == null)
        {
            return;
        }
        if (isConnected())
        {
            disconnect();
        }
        setConnectionState(ConnectionState.CONNECTING, "Reader connecting...");
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                reader = StandInReader.find(address);
                if (reader == null)
                {
                    setConnectionState(ConnectionState.DISCONNECTED, "Reader not connected");
                    return;
                }
                reader.commander = AsciiCommander.this;
                preferences.edit().putString(LAST_READER_ADDRESS, address).apply();
                setConnectionState(ConnectionState.CONNECTED, "Connected to: " + reader.getName());
            }
        });
    }

    public void disconnect()
    {
        if (reader != null)
        {
            reader.commander = null;
            reader = null;
        }
        setConnectionState(ConnectionState.DISCONNECTED, "Disconnected");
    }

    public boolean isConnected()
    {
        return connectionState == ConnectionState.CONNECTED;
    }

    public ConnectionState getConnectionState()
    {
        return connectionState;
    }

    public String getConnectedDeviceName()
    {
        return reader != null ? reader.getName() : null;
    }

    public DeviceProperties getDeviceProperties()
    {
        return DeviceProperties.DEVICE_DEFAULTS;
    }

    public void addResponder(IAsciiCommandResponder responder)
    {
        responders.add(responder);
    }

    public void removeResponder(IAsciiCommandResponder responder)
    {
        responders.remove(responder);
    }

    public void addSynchronousResponder()
    {
        if (!responders.contains(synchronousResponder))
        {
            responders.add(synchronousResponder);
        }
    }

    // The stand-in reader answers inside send, so the reply has been parsed on return
    @Override
    public void executeCommand(IAsciiCommand command)
    {
        if (!isConnected())
        {
            throw new IllegalStateException("Reader not connected");
        }
        synchronousCommand = command.getSynchronousCommandResponder();
        synchronousCommand.clearLastResponse();
        String line = command.getCommandLine();
        try
        {
            reader.send(line.endsWith("\r\n") ? line : line + "\r\n");
        }
        finally
        {
            synchronousCommand = null;
        }
    }

    void linesReceived(List<String> lines)
    {
        for (int i = 0; i < lines.size(); i++)
        {
            for (IAsciiCommandResponder responder : new ArrayList<>(responders))
            {
                try
                {
                    if (responder.processReceivedLine(lines.get(i), i < lines.size() - 1))
                    {
                        break;
                    }
                }
                catch (Exception e)
                {
                    Log.e("AsciiCommander", "Responder failed on " + lines.get(i), e);
                }
            }
        }
    }

    private void setConnectionState(ConnectionState state, String reason)
    {
        connectionState = state;
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(STATE_CHANGED_NOTIFICATION).putExtra(REASON_KEY, reason));
    }
}
