// Stand-in for TSL's ASCII protocol library TriState: an on/off command option that may be left out.
package com.uk.tsl.rfid.asciiprotocol.enumerations;

public enum TriState
{
    NOT_SPECIFIED, YES, NO
}
