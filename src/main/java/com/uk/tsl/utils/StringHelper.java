package com.uk.tsl.utils;

/**
 * Turns dotted version strings into ints that compare in version order, with one byte per
 * component.
 */
public class StringHelper
{
    // Read a string containing the software version Like 1.0.13 into an int like 0x1000D
    // Using a max range of 256 per component
    public static int comparableVersionValue(String inString)
    {
        if( inString == null )
        {
            return -1;
        }

        int mult = 1 << 16; // First component 1.0.0 = 0x10000 = 2^16
        int version = 0;
        String[] components = inString.split( "\\." );
        for(String value: components)
        {
            try
            {
                // Example: "2.3.4" gives 2*65536 + 3*256 + 4 = 0x20304.
                version += mult * Integer.parseInt( value );
                // The multiplier goes 65536, 256, 1, then 0, so a fourth component adds nothing
                // and a component above 255 spills into the one before it.
                mult = mult >> 8;
            }
            catch( Exception e )
            {
                // Any non-numeric part makes the whole result -1, the same as null input.
                return -1;
            }
        }

        return version;
    }

    /**
     * Determine if the string is null or has zero length
     * @param string The String to be checked
     * @return true if null or an empty String
     */
    public static boolean isNullOrEmpty(String string)
    {
        return (string == null || string.equals( "" ));
    }
}
