// Stand-in for TSL's ASCII protocol library TransponderData: one tag seen by an inventory.
package com.uk.tsl.rfid.asciiprotocol.responders;

public class TransponderData
{
    private final String epc;

    public TransponderData(String epc)
    {
        this.epc = epc;
    }

    public String getEpc()
    {
        return epc;
    }
}
