// Stand-in for TSL's ASCII protocol library IAsciiCommandResponder: one link of the chain that reply lines pass through.
package com.uk.tsl.rfid.asciiprotocol.responders;

public interface IAsciiCommandResponder
{
    boolean isResponseFinished();

    void clearLastResponse();

    // Returns true when the line was taken, which stops it reaching later responders
    boolean processReceivedLine(String fullLine, boolean moreLinesAvailable) throws Exception;
}
