package com.uk.tsl.barcodeconfiguration;

/**
 * One barcode symbology setting held in a reader register.
 */
public interface ISymbologySetting
{
    /**
     * Forgets the cached value, so the next read queries the reader.
     */
    void clearCache();

    /**
     * @return true if the setting was written to volatile memory only
     */
    boolean getSaveRequired();

    /**
     * Stores a setting written to volatile memory permanently.
     */
    void makePermanent();

    /**
     * Writes the factory default permanently.
     */
    void setFactoryDefault();
}
