// Stand-in for TSL's ASCII protocol library IAsciiCommandExecuting: something that runs commands on a reader.
package com.uk.tsl.rfid.asciiprotocol.commands;

public interface IAsciiCommandExecuting
{
    void executeCommand(IAsciiCommand command);
}
