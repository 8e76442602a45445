package com.uk.tsl.barcodeconfiguration;

import com.uk.tsl.rfid.asciiprotocol.commands.IAsciiCommandExecuting;

/**
 * Provides access to configuration settings that have single integer value range.
 */
public class BarcodeConfigurationValue extends SymbologySettingBase implements ISymbologySetting
{
    private int minimumValue;
    private int maximumValue;

    /**
     * Constructs an instance of the barcode symbology setting object with the specified range.
     *
     * @param commander The AsciiCommander to use for communication with the reader
     * @param symbologyCode the code for the symbology parameter
     * @param minimumValue the smallest valid value
     * @param maximumValue the largest valid value
     * @param defaultValue the default value
     */
    public BarcodeConfigurationValue(IAsciiCommandExecuting commander, int symbologyCode, int minimumValue, int maximumValue, int defaultValue)
    {
        super(commander, symbologyCode, defaultValue);
        // The range is not checked here, so a minimum above the maximum makes setValue reject
        // every value except zero.
        setMinimumValue(minimumValue);
        setMaximumValue(maximumValue);
    }

    /**
     * @return the symbology setting factory default
     */
    public int getFactoryDefault()
    {
        return getDefaultValue();
    }

    /**
     * @return the largest valid value
     */
    public int getMaximumValue()
    {
        return maximumValue;
    }

    /**
     * @return the smallest valid value
     */
    public int getMinimumValue()
    {
        return minimumValue;
    }

    /**
     * @return the symbology setting value (defaults to the minimumValue if the reader cannot be read)
     */
    public int getValue()
    {
        // A failed read is cached as the minimum, so later calls return it until clearCache is
        // called.
        return getValueOr(getMinimumValue());
    }

    /**
     * @param maximumValue the largest valid value
     */
    public void setMaximumValue(int maximumValue)
    {
        this.maximumValue = maximumValue;
    }

    /**
     * @param minimumValue the smallest valid value
     */
    public void setMinimumValue(int minimumValue)
    {
        this.minimumValue = minimumValue;
    }

    /**
     * Sets the value in the specified memory area.
     *
     * If memory is permanent, the setting is saved permanent and no call to makePermanent() is required.
     *
     * If memory is volatile, saveRequired is set to true to indicate a call to makePermanent()
     * is required to save the setting permanently.
     *
     * @param value zero, or a value between minimumValue and maximumValue; other values are ignored
     * @param memory the memory area to write to
     * */
    public void setValue(int value, ReaderMemory memory)
    {
        // Zero is always stored, even outside the range. Example: with minimum 4 and maximum 20,
        // the values 0, 4 and 20 are stored, while 3 and 21 are ignored.
        if ((value != 0) && ((value < getMinimumValue()) || (value > getMaximumValue())))
        {
            return;
        }

        storeValue(value, memory);
    }
}
