// Stand-in for TSL's ASCII protocol library ITransponderReceivedDelegate: told of each tag an inventory reports.
package com.uk.tsl.rfid.asciiprotocol.responders;

public interface ITransponderReceivedDelegate
{
    void transponderReceived(TransponderData transponder, boolean moreAvailable);
}
