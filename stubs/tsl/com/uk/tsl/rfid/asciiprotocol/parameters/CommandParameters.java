// Stand-in for TSL's ASCII protocol library CommandParameters: defaults, command-line text and reply parsing of ICommandParameters.
package com.uk.tsl.rfid.asciiprotocol.parameters;

import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;

public class CommandParameters
{
    public static void setDefaultParametersFor(ICommandParameters parameters)
    {
        parameters.setReadParameters(TriState.NOT_SPECIFIED);
        parameters.setResetParameters(TriState.NOT_SPECIFIED);
        parameters.setTakeNoAction(TriState.NOT_SPECIFIED);
    }

    public static void appendToCommandLine(ICommandParameters parameters, StringBuilder line)
    {
        if (parameters.implementsReadParameters() && parameters.getReadParameters() == TriState.YES)
        {
            line.append(" -p");
        }
        if (parameters.implementsResetParameters() && parameters.getResetParameters() == TriState.YES)
        {
            line.append(" -x");
        }
        if (parameters.implementsTakeNoAction() && parameters.getTakeNoAction() == TriState.YES)
        {
            line.append(" -n");
        }
    }

    // Takes one parameter echoed in a "PR:" reply line, e.g. "n"; false when it is not one of these
    public static boolean parseParameterFor(ICommandParameters parameters, String parameter)
    {
        if (parameter.equals("p"))
        {
            parameters.setReadParameters(TriState.YES);
        }
        else if (parameter.equals("x"))
        {
            parameters.setResetParameters(TriState.YES);
        }
        else if (parameter.equals("n"))
        {
            parameters.setTakeNoAction(TriState.YES);
        }
        else
        {
            return false;
        }
        return true;
    }
}
