/*
 * Drives the barcode configuration classes as a library caller would, through an AsciiCommander
 * connected to a StandInReader registered under a Bluetooth device address. Each test seeds reader
 * registers, calls a configuration object, and then checks the command lines the reader logged and
 * its register values after restart(). The cases cover the support check, enable and disable in
 * volatile and permanent memory, ranged values with their cache, and what refused or failing
 * commands do to the cache and the save flag. connect runs before each test and forget unregisters
 * afterwards, and JUnit builds the class afresh per test, so each test gets a new reader and
 * commander.
 */
package condition.core.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;

import com.uk.tsl.barcodeconfiguration.BarcodeConfiguration;
import com.uk.tsl.barcodeconfiguration.BarcodeConfigurationEnableDisable;
import com.uk.tsl.barcodeconfiguration.BarcodeConfigurationValue;
import com.uk.tsl.barcodeconfiguration.ReaderMemory;
import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;
import com.uk.tsl.rfid.asciiprotocol.StandInReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The barcode configuration library (no app caller) driven as a library caller against the stand-in reader. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeConfigurationTest {
    /**
     * The same string registers the reader and names the remote device to connect to, which ties
     * the commander to this reader.
     */
    private static final String ADDRESS = "00:11:22:AA:BB:CD";
    private final StandInReader reader = new StandInReader("1128 Reader");
    private AsciiCommander commander;

    @Before
    public void connect() {
        StandInReader.register(ADDRESS, reader);
        commander = new AsciiCommander(Host.app());
        commander.addSynchronousResponder();
        commander.connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS));
        // Idling runs the pending main-looper work, so the connection is complete before
        // isConnected is checked.
        Host.idle(0);
        assertTrue(commander.isConnected());
    }

    @After
    public void forget() {
        // Clears every registered reader so the next test's registration of ADDRESS starts from
        // nothing.
        StandInReader.unregisterAll();
    }

    @Test
    public void supportCheck() {
        assertTrue(BarcodeConfiguration.isSupported(commander));
        reader.setBarcodeSupported(false);   // answers "ER: 001"
        assertFalse(BarcodeConfiguration.isSupported(commander));
        reader.setBarcodeSupported(true);
        // After disconnect the check reports false even with support switched back on, so the
        // result depends on the live connection as well as the reader's answer.
        commander.disconnect();
        assertFalse(BarcodeConfiguration.isSupported(commander));
    }

    @Test
    public void enableDisableMakePermanentAndFactoryDefault() {
        // Register 0x08 is seeded with 1, the same value given to the constructor, and
        // setFactoryDefault later writes 1 back.
        reader.setBarcodeRegister(0x08, 1);
        BarcodeConfigurationEnableDisable symbology = new BarcodeConfigurationEnableDisable(commander, 0x08, 1);
        assertTrue(symbology.isEnabled());
        symbology.disable(ReaderMemory.Volatile);
        // The exact line of a volatile disable is the last one the reader logged, and
        // getSaveRequired stays true until makePermanent.
        assertEquals(".xb -wt0800", reader.getCommandLines().get(reader.getCommandLines().size() - 1));
        assertTrue(symbology.getSaveRequired());
        // restart drops the volatile change, and clearCache makes isEnabled ask the reader again
        // instead of returning the cached disabled state.
        reader.restart();   // a volatile setting is lost
        symbology.clearCache();
        assertTrue(symbology.isEnabled());

        symbology.disable(ReaderMemory.Volatile);
        // makePermanent keeps the pending disable across restart and clears getSaveRequired.
        symbology.makePermanent();
        assertFalse(symbology.getSaveRequired());
        reader.restart();
        symbology.clearCache();
        assertFalse(symbology.isEnabled());

        // The factory default survives a restart, so register 0x08 reads 1 again.
        symbology.setFactoryDefault();
        reader.restart();
        assertEquals(1, reader.getBarcodeRegister(0x08));
    }

    @Test
    public void readAndSetAValueInItsRange() {
        reader.setBarcodeRegister(0x12c, 6);
        // The arguments after the register act here as minimum 4, maximum 20 and factory default
        // 10: 21 and 3 are ignored, 12 is taken, and setFactoryDefault writes 10.
        BarcodeConfigurationValue length = new BarcodeConfigurationValue(commander, 0x12c, 4, 20, 10);
        assertEquals(6, length.getValue());
        // The first getValue goes through to the reader with this query line; later calls use the
        // cache.
        assertTrue(reader.getCommandLines().contains(".xb -r012c"));
        length.setValue(21, ReaderMemory.Permanent);   // out of range: ignored
        length.setValue(3, ReaderMemory.Permanent);
        assertEquals(6, reader.getBarcodeRegister(0x12c));
        length.setValue(12, ReaderMemory.Permanent);
        reader.restart();
        assertEquals(12, reader.getBarcodeRegister(0x12c));
        assertFalse(length.getSaveRequired());

        reader.setBarcodeRegister(0x12c, 9);   // changed on the reader: the cache holds until cleared
        assertEquals(12, length.getValue());
        length.clearCache();
        assertEquals(9, length.getValue());
        length.setValue(0, ReaderMemory.Volatile);   // zero is always taken
        assertEquals(0, reader.getBarcodeRegister(0x12c));
        length.setFactoryDefault();
        assertEquals(10, reader.getBarcodeRegister(0x12c));
    }

    @Test
    public void aFailedReadOrWriteIsNotTakenForAValue() {
        reader.setBarcodeRegister(0x12c, 6);
        BarcodeConfigurationValue length = new BarcodeConfigurationValue(commander, 0x12c, 4, 20, 10);
        length.setValue(12, ReaderMemory.Volatile);
        reader.setFault("005");   // the reader answers every command with an error
        length.setValue(15, ReaderMemory.Permanent);
        assertEquals(12, length.getValue());   // the refused write is not cached...
        assertTrue(length.getSaveRequired());  // ...and 12 still waits to be kept
        length.clearCache();
        assertEquals(4, length.getValue());    // a refused read gives the minimum
        reader.setFault(null);
        length.clearCache();
        // With the fault cleared, makePermanent still saves the earlier volatile 12, because the
        // refused write left getSaveRequired set.
        length.makePermanent();
        reader.restart();
        assertEquals(12, reader.getBarcodeRegister(0x12c));

        commander.disconnect();   // a query that throws
        length.clearCache();
        // A query that throws also yields the minimum, 4.
        assertEquals(4, length.getValue());
    }
}
