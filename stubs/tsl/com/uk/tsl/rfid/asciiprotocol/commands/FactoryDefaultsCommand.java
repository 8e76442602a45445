// Stand-in for TSL's ASCII protocol library FactoryDefaultsCommand: ".fd", resets the reader to its defaults.
package com.uk.tsl.rfid.asciiprotocol.commands;

import com.uk.tsl.rfid.asciiprotocol.responders.AsciiSelfResponderCommandBase;

public class FactoryDefaultsCommand extends AsciiSelfResponderCommandBase
{
    public FactoryDefaultsCommand()
    {
        super(".fd");
    }

    public static FactoryDefaultsCommand synchronousCommand()
    {
        FactoryDefaultsCommand command = new FactoryDefaultsCommand();
        command.setSynchronousCommandResponder(command);
        return command;
    }
}
