// Stand-in for TSL's ASCII protocol library Constants: the locale used to format command parameters.
package com.uk.tsl.rfid.asciiprotocol;

import java.util.Locale;

public class Constants
{
    public static final Locale COMMAND_LOCALE = Locale.US;
}
