package com.uk.tsl.barcodeconfiguration;

import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;

/**
 *  Determines which Barcode Configuration classes are supported by the specified device.
 */
public class BarcodeConfiguration
{
    private BarcodeConfiguration() {}

    /**
     *  Determines if the specified commander supports Barcode Configuration.
     * @param commander the  commander used to communicate with the attached reader.
     * @return true if Barcode Configuration commands are supported
     */
    public static boolean isSupported(AsciiCommander commander)
    {
        if (commander == null)
        {
            return false;
        }

        if(!commander.isConnected())
        {
            return false;
        }

        try
        {
            // Use the reported error code to determine if this is supported
            BarcodeConfigCommand command = BarcodeConfigCommand.create();
            // Register 0x08 is queried only to test whether the command is understood
            command.setRegister(0x08);
            // Only the reply's error code is used; any exception, including a null error code
            // reaching contentEquals, falls through to false.
            commander.executeCommand(command);

            // Error codes 001 and 004 mean the command is not supported
            String errorCode = command.getErrorCode();
            // Example: error code "001" or "004" gives false; any other code, including an empty
            // one, gives true.
            return ((errorCode.contentEquals("001") == false) && (errorCode.contentEquals("004") == false));
        } catch (Exception e)
        {
        }
        return false;
    }
}
