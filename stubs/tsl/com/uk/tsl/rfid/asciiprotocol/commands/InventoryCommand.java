// Stand-in for TSL's ASCII protocol library InventoryCommand: ".iv" with power (-o), fast id (-fi) and take-no-action (-n); reports each "EP:" tag line to its delegate.
package com.uk.tsl.rfid.asciiprotocol.commands;

import com.uk.tsl.rfid.asciiprotocol.DeviceProperties;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;
import com.uk.tsl.rfid.asciiprotocol.responders.AsciiSelfResponderCommandBase;
import com.uk.tsl.rfid.asciiprotocol.responders.ITransponderReceivedDelegate;
import com.uk.tsl.rfid.asciiprotocol.responders.TransponderData;

/**
 * Writes only the -n, -o and -fi options and takes only "EP:" reply lines. The TSL library's
 * InventoryCommand also offers options such as checksum and RSSI and parses the reply lines that
 * go with them.
 */
public class InventoryCommand extends AsciiSelfResponderCommandBase
{
    private TriState takeNoAction = TriState.NOT_SPECIFIED;
    private TriState usefastId = TriState.NOT_SPECIFIED;
    private int outputPower = DeviceProperties.DEVICE_DEFAULTS.getMaximumCarrierPower();
    private ITransponderReceivedDelegate transponderReceivedDelegate;

    public InventoryCommand()
    {
        super(".iv");
    }

    public void setTakeNoAction(TriState value)
    {
        takeNoAction = value;
    }

    public void setOutputPower(int value)
    {
        outputPower = value;
    }

    public void setUsefastId(TriState value)
    {
        usefastId = value;
    }

    public void setTransponderReceivedDelegate(ITransponderReceivedDelegate delegate)
    {
        transponderReceivedDelegate = delegate;
    }

    @Override
    protected void a(StringBuilder line)
    {
        super.a(line);
        if (takeNoAction == TriState.YES)
        {
            line.append(" -n");
        }
        line.append(" -o").append(outputPower);
        if (usefastId != TriState.NOT_SPECIFIED)
        {
            line.append(usefastId == TriState.YES ? " -fion" : " -fioff");
        }
    }

    @Override
    protected boolean a(String fullLine, String header, String value, boolean moreAvailable) throws Exception
    {
        if (super.a(fullLine, header, value, moreAvailable))
        {
            return true;
        }
        if (!header.equals("EP"))
        {
            return false;
        }
        if (transponderReceivedDelegate != null)
        {
            transponderReceivedDelegate.transponderReceived(new TransponderData(value), moreAvailable);
        }
        k(fullLine);
        return true;
    }
}
