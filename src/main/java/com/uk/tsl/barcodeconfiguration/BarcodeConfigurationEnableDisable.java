package com.uk.tsl.barcodeconfiguration;

import com.uk.tsl.rfid.asciiprotocol.commands.IAsciiCommandExecuting;

/**
 *  Provides access to configuration settings that are either enabled or disabled.
 */
public class BarcodeConfigurationEnableDisable extends SymbologySettingBase implements ISymbologySetting
{
    /**
     * Constructs an instance of the symbology configuration object.
     * @param commander The AsciiCommander to use for communication with the reader
     * @param symbologyCode the code for the symbology parameter
     * @param defaultValue the default value
     */
    public BarcodeConfigurationEnableDisable(IAsciiCommandExecuting commander, int symbologyCode, int defaultValue)
    {
        super(commander, symbologyCode, defaultValue);
    }

    /**
     * Disables the symbology in the given memory.
     *
     * When disabled in volatile memory, call makePermanent() to store it permanently.
     *
     * @param memory the memory area to write to
     */
    public void disable(ReaderMemory memory)
    {
        // Disabled is stored as 0 and enabled as 1, so isEnabled and getFactoryDefault treat any
        // non-zero value as enabled.
        storeValue(0, memory);
    }

    /**
     * Enables the symbology in the given memory.
     *
     * When enabled in volatile memory, call makePermanent() to store it permanently.
     *
     * @param memory the memory area to write to
     */
    public void enable(ReaderMemory memory)
    {
        storeValue(1, memory);
    }

    /**
     * @return the factory state
     */
    public boolean getFactoryDefault()
    {
        return (getDefaultValue()) != 0 ? true : false;
    }

    /**
     * @return true if the symbology is enabled, false otherwise
     */
    public boolean isEnabled()
    {
        // A failed read is cached as 0, so it makes the symbology appear disabled until
        // clearCache is called.
        return getValueOr(0) != 0 ? true : false;
    }
}
