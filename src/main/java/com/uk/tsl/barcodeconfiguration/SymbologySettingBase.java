package com.uk.tsl.barcodeconfiguration;

import com.uk.tsl.rfid.asciiprotocol.commands.IAsciiCommandExecuting;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;

/**
 * Symbology parameters base class used for processing ISymbologySetting queries and
 * commands.
 */
abstract class SymbologySettingBase implements ISymbologySetting
{
    protected IAsciiCommandExecuting commander = null;
    /**
     * One command object is shared by queries and writes, so queryValue and writeValue set the
     * register and access mode before every use.
     */
    protected BarcodeConfigCommand  command = BarcodeConfigCommand.create();

    private int symbologyCode;
    private int defaultValue;
    private boolean saveRequired;

    private Integer cachedValue = null;


    /**
     * Processes a symbology setting.
     *
     * @param commander the ASCII commander used to execute a query and store the symbology setting.
     * @param symbologyCode the code for the symbology parameter
     * @param defaultValue the default value
     */
    protected SymbologySettingBase(IAsciiCommandExecuting commander, int symbologyCode, int defaultValue)
    {
        this.commander = commander;
        this.symbologyCode = symbologyCode;
        setDefaultValue(defaultValue);
        setSaveRequired(false);
    }

    /**
     * @return the default value of the symbology parameter.
     */
    protected int getDefaultValue()
    {
        return defaultValue;
    }

    /**
     * @param defaultValue the default value of the symbology parameter.
     */
    protected void setDefaultValue(int defaultValue)
    {
        this.defaultValue = defaultValue;
    }

    /**
     * Clears the locally stored symbology value. To ensure the next call to getValue() requests the
     * actual value of the symbology from the reader.
     */
    @Override
    public void clearCache()
    {
        cachedValue = null;
    }

    /*
     * (non-Javadoc)
     * @see com.uk.tsl.barcodeconfiguration.ISymbologySetting#getSaveRequired()
     */
    @Override
    public boolean getSaveRequired()
    {
        return saveRequired;
    }

    /*
     * (non-Javadoc)
     * @see com.uk.tsl.barcodeconfiguration.ISymbologySetting#makePermanent()
     */
    @Override
    public void makePermanent()
    {
        // Re-reads the value from the reader instead of using the cache, then writes it with
        // permanent access, which clears saveRequired once the reader accepts it.
        if (getSaveRequired())
        {
            int currentValue = queryValue();
            if(currentValue < 0){
                return;
            }
            // If saveRequired then store the value again - permanently
            storeValue(currentValue, ReaderMemory.Permanent);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.uk.tsl.barcodeconfiguration.ISymbologySetting#setFactoryDefault()
     */
    @Override
    public void setFactoryDefault()
    {
        // Once the reader accepts it, a Permanent write also updates the cache and clears
        // saveRequired.
        storeValue(getDefaultValue(), ReaderMemory.Permanent);
    }

    /**
     * @param value true if the setting still has to be stored permanently
     */
    public void setSaveRequired(boolean value)
    {
        saveRequired = value;
    }

    /**
     * @param valueIfUnset the value to use should the query fail.
     * @return the cached or queried symbology parameter value, or valueIfUnset if the query failed
     */
    protected int getValueOr(int valueIfUnset)
    {
        if (cachedValue == null)
        {
            // Only the first call queries the reader; the result, or valueIfUnset if the query
            // failed, stays cached until clearCache or storeValue.
            cachedValue = queryValue();
            if( cachedValue < 0){
                //If a failure occurred we return the passed in value as if it were retrieved as the actual value;
                cachedValue = valueIfUnset;
            }
        }
        return cachedValue;
    }

    /**
     * Queries the device for the value of the symbology parameter.
     *
     * @return the value reported by the reader, or -1 if the command fails.
     */
    protected int queryValue()
    {
        command.setRegister(symbologyCode);
        // NOT_SPECIFIED makes the command build a register read (" -r..") rather than a write.
        command.setAccessMode(TriState.NOT_SPECIFIED);
        try
        {
            commander.executeCommand(command);
            // A query the reader answers with an error leaves the previous register value in the
            // command, so only a successful answer counts.
            return command.isSuccessful() ? command.getRegisterValue() : -1;
        }
        catch (Exception e)
        {
        }
        // A failed query yields -1, so getValueOr falls back and makePermanent writes nothing.
        return -1;
    }

    /**
     * Store a symbology parameter.
     *
     * @param value the value to store
     * @param memory the memory area to write to
     */
    protected void storeValue(int value, ReaderMemory memory)
    {
        boolean isPermanent = (memory == ReaderMemory.Permanent);
        // Attempt to write the value; a failed write leaves the cache and the save flag as they
        // were.
        if (!writeValue(value, isPermanent))
        {
            return;
        }
        cachedValue = value;
        // A volatile write leaves saveRequired true until makePermanent or a permanent write
        // clears it.
        setSaveRequired(!isPermanent);
    }

    /**
     * @param value the value to write
     * @param isPermanent true to write permanently, false to write temporarily
     * @return true if the reader accepted the write
     */
    protected boolean writeValue(int value, boolean isPermanent)
    {
        command.setRegister(symbologyCode);
        command.setRegisterValue(value);
        command.setAccessMode(isPermanent ? TriState.YES : TriState.NO);
        try
        {
            commander.executeCommand(command);
            return command.isSuccessful();
        }
        catch (Exception e)
        {
        }
        return false;
    }
}
