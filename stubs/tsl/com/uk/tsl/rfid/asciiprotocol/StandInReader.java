// Stand-in for a TSL handheld reader (the device at the other end of the Bluetooth link): answers ASCII command lines from its own state; tests register it under a Bluetooth address and pull its trigger.
package com.uk.tsl.rfid.asciiprotocol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInReader
{
    private static final Map<String, StandInReader> readers = new HashMap<>();

    private final String name;
    private final List<String> commandLines = new ArrayList<>();
    private final Map<Integer, Integer> barcodeRegisters = new HashMap<>();
    // what a restart brings back: written with "-wp" only
    private final Map<Integer, Integer> permanentBarcodeRegisters = new HashMap<>();
    private List<String> tags = new ArrayList<>();
    private int outputPower = DeviceProperties.DEVICE_DEFAULTS.getMaximumCarrierPower();
    private boolean fastId = false;
    private boolean barcodeSupported = true;
    private String fault;
    AsciiCommander commander;

    public StandInReader(String name)
    {
        this.name = name;
    }

    // AsciiCommander.connect(device) attaches to the reader registered under device.getAddress()
    public static void register(String bluetoothAddress, StandInReader reader)
    {
        readers.put(bluetoothAddress, reader);
    }

    public static void unregisterAll()
    {
        readers.clear();
    }

    static StandInReader find(String bluetoothAddress)
    {
        return readers.get(bluetoothAddress);
    }

    public String getName()
    {
        return name;
    }

    // The EPCs (hex text) the next trigger pull reports
    public void setTags(String... epcs)
    {
        tags = new ArrayList<>(Arrays.asList(epcs));
    }

    // Reports the held tags as a reader-initiated inventory; nothing happens while no commander is connected
    public void pullTrigger()
    {
        if (commander != null)
        {
            List<String> lines = new ArrayList<>();
            lines.add("CS: .iv");
            addInventory(lines);
            lines.add("OK:");
            commander.linesReceived(lines);
        }
    }

    // Every command line received, without its CR LF
    public List<String> getCommandLines()
    {
        return commandLines;
    }

    public int getOutputPower()
    {
        return outputPower;
    }

    public boolean isFastIdEnabled()
    {
        return fastId;
    }

    public int getBarcodeRegister(int register)
    {
        Integer value = barcodeRegisters.get(register);
        return value != null ? value : 0;
    }

    // The value the reader holds, also after a restart
    public void setBarcodeRegister(int register, int value)
    {
        barcodeRegisters.put(register, value);
        permanentBarcodeRegisters.put(register, value);
    }

    // Switched off and on: temporary barcode settings are lost
    public void restart()
    {
        barcodeRegisters.clear();
        barcodeRegisters.putAll(permanentBarcodeRegisters);
    }

    // A reader in fault (e.g. a flat battery) answers every command "ER: <code>"; null clears it
    public void setFault(String errorCode)
    {
        fault = errorCode;
    }

    // false: ".xb" is answered "ER: 001" like any unknown command
    public void setBarcodeSupported(boolean supported)
    {
        barcodeSupported = supported;
    }

    void send(String commandLine)
    {
        String line = commandLine.trim();
        commandLines.add(line);
        String[] parts = line.split(" +");
        List<String> reply = new ArrayList<>();
        reply.add("CS: " + line);
        boolean known = true;
        if (fault != null)
        {
            reply.add("ER: " + fault);
            commander.linesReceived(reply);
            return;
        }
        if (parts[0].equals(".fd"))
        {
            outputPower = DeviceProperties.DEVICE_DEFAULTS.getMaximumCarrierPower();
            fastId = false;
        }
        else if (parts[0].equals(".iv"))
        {
            boolean takeNoAction = false;
            for (String part : parts)
            {
                if (part.equals("-n"))
                {
                    takeNoAction = true;
                }
                else if (part.startsWith("-o"))
                {
                    outputPower = Integer.parseInt(part.substring(2));
                }
                else if (part.startsWith("-fi"))
                {
                    fastId = part.equals("-fion");
                }
            }
            if (!takeNoAction)
            {
                addInventory(reply);
            }
        }
        else if (parts[0].equals(".xb") && barcodeSupported)
        {
            for (String part : parts)
            {
                if (part.startsWith("-r"))
                {
                    reply.add(String.format(Constants.COMMAND_LOCALE, "XB: %02x", getBarcodeRegister(Integer.parseInt(part.substring(2), 16))));
                }
                else if (part.startsWith("-wp") || part.startsWith("-wt"))
                {
                    // register (2 or 4 hex digits) then a 2-digit value, e.g. "-wp0801"
                    String hex = part.substring(3);
                    int register = Integer.parseInt(hex.substring(0, hex.length() - 2), 16);
                    int value = Integer.parseInt(hex.substring(hex.length() - 2), 16);
                    barcodeRegisters.put(register, value);
                    if (part.startsWith("-wp"))
                    {
                        permanentBarcodeRegisters.put(register, value);
                    }
                }
            }
        }
        else
        {
            known = false;
        }
        reply.add(known ? "OK:" : "ER: 001");
        commander.linesReceived(reply);
    }

    private void addInventory(List<String> lines)
    {
        for (String epc : tags)
        {
            lines.add("EP: " + epc);
        }
    }
}
