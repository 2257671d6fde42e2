/*
 * Runs one set of port tests against both Casio serial drivers through the SerialDevice interface.
 * JUnit builds a new test instance per test, so each test gets its own device from the driver's
 * supplier, and disconnect runs after every test to free its port. Tests also call the supplier
 * for a second device when a port must be opened twice.
 */
package app.serial.casio;

import static org.junit.Assert.assertEquals;

import app.packet.SerialDevice;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

@RunWith(Parameterized.class)
public class CasioDeviceTest {
    @Parameterized.Parameters(name = "{0}")
    public static List<Object[]> drivers() {
        Supplier<SerialDevice> vr100 = CasioVr100Device::new;
        Supplier<SerialDevice> vr7000 = CasioVr7000Device::new;
        return Arrays.asList(new Object[]{"VR100", vr100}, new Object[]{"VR7000", vr7000});
    }

    private final Supplier<SerialDevice> driver;
    private final SerialDevice device;

    public CasioDeviceTest(String name, Supplier<SerialDevice> driver) {
        this.driver = driver;
        this.device = driver.get();
    }

    @After
    public void disconnect() {
        device.disconnect();
    }

    /**
     * Returns null when the device reports an error, else the bytes read as ISO-8859-1 text.
     */
    private String read(int length) {
        byte[] in = new byte[length];
        int count = device.read(in, length);
        return count < 0 ? null : new String(in, 0, count, StandardCharsets.ISO_8859_1);
    }

    @Test
    public void opensCom1ToCom6InEitherCaseAndNoOtherName() {
        for (int i = 1; i <= 6; i++) {
            assertEquals(0, device.open("COM" + i, "9600"));
            device.disconnect();
            assertEquals(0, device.open("com" + i, "9600"));
            device.disconnect();
        }
        // Mixed case is refused with -1, as is a port past COM6.
        assertEquals(-1, device.open("Com1", "9600"));
        assertEquals(-1, device.open("COM7", "9600"));
        // After a failed open there is no port, so writing returns -1.
        assertEquals(-1, device.write("lost"));
    }

    @Test
    public void opensAtEachListedBaudRateFallsBackForOthersAndFailsOnANonNumber() {
        for (String baud : new String[]{"1200", "2400", "4800", "9600", "14400", "19200", "38400", "115200", "57600"}) {
            assertEquals(baud, 0, device.open("COM2", baud));
            assertEquals(0, device.write(baud));
            // At every rate, each write comes straight back on the next read.
            assertEquals(baud, read(16));
            device.disconnect();
        }
        // A baud that isn't decimal text fails with -2.
        assertEquals(-2, device.open("COM2", "fast"));
        assertEquals(-1, device.write("lost"));
    }

    @Test
    public void whatIsWrittenIsReadBackAndLeftoversWaitForTheNextRead() {
        device.open("COM1", "9600");

        assertEquals(0, device.write("HELLOWORLD"));
        // Ten bytes arrived but four were asked for, so six stay pending.
        assertEquals("HELL", read(4));
        device.write("XY");
        // met from the leftovers alone: the port is not read, so nothing is lost
        assertEquals("OWO", read(3));
        // The last three leftovers come first, then the XY written since.
        assertEquals("RLDXY", read(100));
        assertEquals("", read(10));
    }

    @Test
    public void drainDiscardsWhatArrived() {
        device.open("COM3", "9600");
        device.write("junk");

        device.drain();
        device.write("OK");

        assertEquals("OK", read(10));
    }

    @Test
    public void disconnectClosesThePortOnceAndFreesIt() {
        device.open("COM4", "9600");

        device.disconnect();
        // A second disconnect must do nothing.
        device.disconnect();

        assertEquals(-1, device.write("late"));
        assertEquals(null, read(4));
        SerialDevice next = driver.get();
        assertEquals(0, next.open("COM4", "9600"));
        next.disconnect();
    }

    @Test
    public void aPortThatAnotherDriverHoldsFailsToConnect() {
        assertEquals(0, device.open("COM5", "9600"));
        SerialDevice second = driver.get();

        // -3 means the port is held by another open device.
        assertEquals(-3, second.open("COM5", "9600"));
        assertEquals(-1, second.write("lost"));
    }
}
