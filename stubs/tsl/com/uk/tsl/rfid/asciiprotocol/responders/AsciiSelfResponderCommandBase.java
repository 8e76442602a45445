// Stand-in for TSL's ASCII protocol library AsciiSelfResponderCommandBase: a command that builds its line and parses its own reply (hook names as the callers use them).
package com.uk.tsl.rfid.asciiprotocol.responders;

import com.uk.tsl.rfid.asciiprotocol.commands.IAsciiCommand;

import java.util.ArrayList;
import java.util.List;

public abstract class AsciiSelfResponderCommandBase implements IAsciiCommand, IAsciiCommandResponder
{
    private final String commandName;
    private IAsciiCommandResponder synchronousCommandResponder;
    private final List<String> response = new ArrayList<>();
    private boolean responseStarted;
    private boolean responseFinished;
    private boolean successful;
    private String errorCode = "";

    protected AsciiSelfResponderCommandBase(String commandName)
    {
        this.commandName = commandName;
    }

    @Override
    public String getCommandLine()
    {
        StringBuilder line = new StringBuilder();
        a(line);
        return line.toString();
    }

    @Override
    public IAsciiCommandResponder getSynchronousCommandResponder()
    {
        return synchronousCommandResponder;
    }

    public final void setSynchronousCommandResponder(IAsciiCommandResponder responder)
    {
        synchronousCommandResponder = responder;
    }

    public boolean isSuccessful()
    {
        return successful;
    }

    public final String getErrorCode()
    {
        return errorCode;
    }

    public List<String> getResponse()
    {
        return response;
    }

    @Override
    public boolean isResponseFinished()
    {
        return responseFinished;
    }

    @Override
    public void clearLastResponse()
    {
        response.clear();
        responseStarted = false;
        responseFinished = false;
        successful = false;
        errorCode = "";
    }

    // Splits "XX: value" into header and value
    @Override
    public boolean processReceivedLine(String fullLine, boolean moreLinesAvailable) throws Exception
    {
        String line = fullLine.trim();
        if (line.length() < 3 || line.charAt(2) != ':')
        {
            return false;
        }
        return a(fullLine, line.substring(0, 2), line.substring(3).trim(), moreLinesAvailable);
    }

    // Builds the command line: the base writes the command name
    protected void a(StringBuilder line)
    {
        line.append(commandName);
    }

    // Handles one reply line; false when the header is not one this command knows
    protected boolean a(String fullLine, String header, String value, boolean moreAvailable) throws Exception
    {
        if (header.equals("CS"))
        {
            if (!value.startsWith(commandName))
            {
                return false;
            }
            clearLastResponse();
            responseStarted = true;
        }
        else if (!responseStarted)
        {
            return false;
        }
        else if (header.equals("OK"))
        {
            successful = true;
            responseStarted = false;
            responseFinished = true;
        }
        else if (header.equals("ER"))
        {
            errorCode = value;
            responseStarted = false;
            responseFinished = true;
        }
        else if (header.equals("PR"))
        {
            for (String parameter : value.split("-"))
            {
                if (!parameter.trim().isEmpty())
                {
                    m(parameter.trim());
                }
            }
        }
        else if (!header.equals("ME"))
        {
            return false;
        }
        k(fullLine);
        return true;
    }

    // Takes one parameter of a "PR:" line (without its "-"); false when not recognised
    protected boolean m(String parameter)
    {
        return false;
    }

    // Adds a line to the collected response
    protected void k(String fullLine)
    {
        response.add(fullLine);
    }
}
