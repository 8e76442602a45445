/*
 * Builds and parses the reader's .xb command, which either reads one numbered register or writes a
 * value to it permanently or temporarily. Callers set the register, the value and an access mode,
 * then execute the command; a(StringBuilder) turns those settings into a command line, m decides
 * which returned parts belong to this command, and a(String, String, String, boolean) parses the
 * XB reply back into registerValue. The same object acts as its own synchronous responder, so one
 * instance holds both the request and the last answer.
 */
package com.uk.tsl.barcodeconfiguration;

import com.uk.tsl.rfid.asciiprotocol.Constants;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;
import com.uk.tsl.rfid.asciiprotocol.parameters.CommandParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.ICommandParameters;
import com.uk.tsl.rfid.asciiprotocol.responders.AsciiSelfResponderCommandBase;

// Custom command for .xb
class BarcodeConfigCommand extends AsciiSelfResponderCommandBase implements ICommandParameters
{
    // PUBLIC INTERFACE
    public static BarcodeConfigCommand create()
    {
        BarcodeConfigCommand cmd = new BarcodeConfigCommand();
        // Registering the command as its own responder is what routes reply lines to the
        // overridden parsing methods below.
        cmd.setSynchronousCommandResponder(cmd);
        return cmd;
    }


    public BarcodeConfigCommand()
    {
        super(".xb");
        CommandParameters.setDefaultParametersFor(this);
        // The defaults describe a read of register 0 until the caller sets otherwise.
        setAccessMode(TriState.NOT_SPECIFIED);
        setRegister(0);
        setRegisterValue(0);
    }

    public TriState getAccessMode()
    {
        return accessMode;
    }

    public int getRegister()
    {
        return register;
    }

    public int getRegisterValue()
    {
        return registerValue;
    }

    /**
     * Clears the last stored response - For use when repeating the same command and response type
     */
    @Override
    public void clearLastResponse()
    {
        super.clearLastResponse();
    }
    /*
     * @see ICommandParameters interface
     */
    @Override
    public final TriState getReadParameters()
    {
        return readParameters;
    }

    @Override
    public final TriState getResetParameters()
    {
        return resetParameters;
    }

    @Override
    public final TriState getTakeNoAction()
    {
        return takeNoAction;
    }

    /**
     * @see AsciiSelfResponderCommandBase
     */
    @Override
    protected boolean m(String commandPart)
    {
        // Parts the shared parameter parser accepts are claimed at once; otherwise write flags
        // beginning wp or wt, and every single-letter part, are claimed here, and any other part
        // goes to the base class.
        if (!CommandParameters.parseParameterFor(this, commandPart))
        {
            if (commandPart.length() != 1)
            {
                // Permanent or temporary register write
                if (commandPart.length() >= 2 && (commandPart.startsWith("wp") || commandPart.startsWith("wt")))
                {
                    return true;
                }
                return super.m(commandPart);
            }
            else
            {
                switch (commandPart.charAt(0))
                {
                    case 'd':
                    case 'r':
                    case 'x':
                        return true;
                    default:
                        break;
                }
            }
        }
        return true;
    }

    /*
     *  @see ICommandParameters interface
     */
    @Override
    public final void setReadParameters(TriState value)
    {
        readParameters = value;
    }

    @Override
    public final void setResetParameters(TriState value)
    {
        resetParameters = value;
    }

    @Override
    public final void setTakeNoAction(TriState value)
    {
        takeNoAction = value;
    }

    /**
     * @see ICommandParameters interface
     */
    @Override
    public final boolean implementsReadParameters()
    {
        // Read parameters are declared supported, while reset and take-no-action are not, even
        // though setters exist for all three.
        return true;
    }

    @Override
    public final boolean implementsResetParameters()
    {
        return false;
    }

    @Override
    public final boolean implementsTakeNoAction()
    {
        return false;
    }

    /**
     * @param value the access mode: NOT_SPECIFIED to read, YES to write permanently, NO to write temporarily
     */
    public void setAccessMode(TriState value)
    {
        accessMode = value;
    }

    /**
     * Set the value to write to the register
     *
     * @param value the register value
     */
    public void setRegisterValue(int value)
    {
        registerValue = value;
    }

    /**
     * Set the command register to be queried
     *
     * @param value the register address
     */
    public void setRegister(int value)
    {
        register = value;
    }

    /**
     * @see AsciiSelfResponderCommandBase
     */
    @Override
    protected void a(StringBuilder cmd)
    {
        super.a(cmd);
        CommandParameters.appendToCommandLine(this, cmd);
        // only register number (register value ignored), or register with value
        if (getAccessMode() == TriState.NOT_SPECIFIED)
        {
            // Registers below 256 use two hex digits and the others four: register 8 gives "
            // -r08", register 418 gives " -r01a2".
            String format = (getRegister() < 256) ? " -r%02x" : " -r%04x";
            cmd.append(String.format(Constants.COMMAND_LOCALE, format, getRegister()));
        }
        else if (getAccessMode() == TriState.YES)
        {
            // Register and value are joined without a separator, so register 8 with value 1 gives
            // " -wp0801".
            String format = (getRegister() < 256) ? " -wp%02x%02x" : " -wp%04x%02x"; // permanently write
            cmd.append(String.format(Constants.COMMAND_LOCALE, format, getRegister(), getRegisterValue()));
        }
        else
        {
            // Any access mode other than NOT_SPECIFIED and YES writes temporarily, for example "
            // -wt0801".
            String format = (getRegister() < 256) ? " -wt%02x%02x" : " -wt%04x%02x"; // temporarily write
            cmd.append(String.format(Constants.COMMAND_LOCALE, format, getRegister(), getRegisterValue()));
        }
        cmd.append("\r\n");
    }

    /*
     * @see AsciiSelfResponderCommandBase
     */
    @Override
    protected boolean a(String command, String tag, String value, boolean endOfParameter) throws Exception
    {
        // Tags the base class recognises are consumed there first; only XB is handled here.
        if (super.a(command, tag, value, endOfParameter))
        {
            return true;
        }
        else if ("XB".equals(tag))
        {
            // Remove the 0x prefix - translation fails with it
            if (value.startsWith("0x"))
            {
                // Integer.parseInt rejects the 0x prefix, so "0x1f" becomes "1f" and parses to 31;
                // a non-hex value throws NumberFormatException to the caller.
                value = value.substring(2);
            }
            setRegisterValue(Integer.parseInt(value, 16));

            k(command);
            return true;
        }
        return false;
    }

    private TriState readParameters;
    private TriState resetParameters;
    private TriState takeNoAction;

    private TriState accessMode;

    /**
     * registerValue is both the value written and, after a successful XB reply, the value read
     * back.
     */
    private int register;
    private int registerValue;

}
