// Stand-in for TSL's ASCII protocol library IAsciiCommand: a command line plus the responder that parses its reply.
package com.uk.tsl.rfid.asciiprotocol.commands;

import com.uk.tsl.rfid.asciiprotocol.responders.IAsciiCommandResponder;

public interface IAsciiCommand
{
    String getCommandLine();

    IAsciiCommandResponder getSynchronousCommandResponder();
}
