// Stand-in for TSL's ASCII protocol library LoggerResponder: logs every received line and takes none.
package com.uk.tsl.rfid.asciiprotocol.responders;

import android.util.Log;

public class LoggerResponder implements IAsciiCommandResponder
{
    @Override
    public boolean isResponseFinished()
    {
        return false;
    }

    @Override
    public void clearLastResponse()
    {
    }

    @Override
    public boolean processReceivedLine(String fullLine, boolean moreLinesAvailable)
    {
        Log.i("LoggerResponder", ">" + fullLine);
        return false;
    }
}
