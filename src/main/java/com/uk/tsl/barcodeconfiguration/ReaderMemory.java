package com.uk.tsl.barcodeconfiguration;

/**
 * Where a setting is written: Volatile is lost when the reader restarts, Permanent is kept.
 */
public enum ReaderMemory
{
    Volatile,
    Permanent
}
