/*
 * Drives a serial port through driver classes that are looked up at run time and used only by
 * reflection. The constructor loads the SerialCom and DeviceCommon classes. open creates one
 * SerialCom instance, turns a port name and a decimal baud rate into the driver's constants, opens
 * the port and then connects it as 8 data bits, no parity, one stop bit and no flow control. read,
 * write and drain then call readData, writeData and getEndStatus on that instance, and disconnect
 * undoes open. Bytes that did not fit a caller's buffer stay in pendingBuffer and pendingCount
 * across read calls.
 */
package app.serial.casio;

import app.packet.DriverLoader;
import app.packet.Helpers;
import app.packet.SerialDevice;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Uses the serialClass, commonClass, device, pendingBuffer and pendingCount fields it inherits;
 * device is non-null only after open returns 0 and before disconnect succeeds.
 */
public class CasioVr100Device extends SerialDevice {

    public CasioVr100Device() {
        try {
            // A load failure is only logged and leaves the class fields unset, so a later open
            // fails inside its try block instead of here.
            ClassLoader drivers = DriverLoader.load(DriverLoader.Driver.UART_CASIO_VR100);
            serialClass = drivers.loadClass("jp.co.casio.caios.framework.device.SerialCom");
            commonClass = drivers.loadClass("jp.co.casio.caios.framework.device.DeviceCommon");
        }
        catch (Exception e) {
            Helpers.logException(e);
        }
    }

    @Override
    public void disconnect() {
        // Does nothing when no port is open; disconnectCom runs before close, the reverse of
        // open's order, and if either call throws, device stays set.
        try {
            if (device != null) {
                Method disconnect = serialClass.getDeclaredMethod("disconnectCom");
                disconnect.invoke(device);
                Method close = serialClass.getDeclaredMethod("close");
                close.invoke(device);
                device = null;
                pendingBuffer = null;
            }
        }
        catch (Exception e) {
            Helpers.logException(e);
        }
    }

    /**
     * Returns 0 on success, -1 for an unknown port name, -2 if the driver's open fails or anything
     * throws, and -3 if connecting fails; every failure clears device and pendingBuffer.
     */
    @Override
    public int open(String name, String mode) {
        Field portField = null;

        try {
            int baudrate = 0, portType = 0;
            serialClass.getField("SERIAL_BOUDRATE_9600").getInt(serialClass);

            // A fresh driver instance for each open; the 1024-byte pendingBuffer matches the chunk
            // size read uses.
            device = serialClass.newInstance();
            pendingBuffer = new byte[1024];

            // Only all-capital or all-lowercase names COM1 to COM6 match, so "Com1" or "COM7"
            // returns -1.
            if (name.compareTo("COM1") == 0 || name.compareTo("com1") == 0)
                portField = serialClass.getField("SERIAL_TYPE_COM1");
            else if (name.compareTo("COM2") == 0 || name.compareTo("com2") == 0)
                portField = serialClass.getField("SERIAL_TYPE_COM2");
            else if (name.compareTo("COM3") == 0 || name.compareTo("com3") == 0)
                portField = serialClass.getField("SERIAL_TYPE_COM3");
            else if (name.compareTo("COM4") == 0 || name.compareTo("com4") == 0)
                portField = serialClass.getField("SERIAL_TYPE_COM4");
            else if (name.compareTo("COM5") == 0 || name.compareTo("com5") == 0)
                portField = serialClass.getField("SERIAL_TYPE_COM5");
            else if (name.compareTo("COM6") == 0 || name.compareTo("com6") == 0)
                portField = serialClass.getField("SERIAL_TYPE_COM6");
            else {
                device = null;
                pendingBuffer = null;
                return -1;
            }

            portType = portField.getInt(serialClass);

            // For example "19200" selects SERIAL_BOUDRATE_19200, "57600" falls to the default
            // 9600, and "fast" throws NumberFormatException, which the catch turns into -2.
            switch (Integer.parseInt(mode)) {
            case 1200:
                baudrate = serialClass.getField("SERIAL_BOUDRATE_1200").getInt(serialClass);
                break;
            case 2400:
                baudrate = serialClass.getField("SERIAL_BOUDRATE_2400").getInt(serialClass);
                break;
            case 4800:
                baudrate = serialClass.getField("SERIAL_BOUDRATE_4800").getInt(serialClass);
                break;
            case 9600:
                baudrate = serialClass.getField("SERIAL_BOUDRATE_9600").getInt(serialClass);
                break;
            case 14400:
                baudrate = serialClass.getField("SERIAL_BOUDRATE_14400").getInt(serialClass);
                break;
            case 19200:
                baudrate = serialClass.getField("SERIAL_BOUDRATE_19200").getInt(serialClass);
                break;
            case 38400:
                baudrate = serialClass.getField("SERIAL_BOUDRATE_38400").getInt(serialClass);
                break;
            case 115200:
                baudrate = serialClass.getField("SERIAL_BOUDRATE_115000").getInt(serialClass);
                break;
            default:
                baudrate = serialClass.getField("SERIAL_BOUDRATE_9600").getInt(serialClass);
                break;
            }

            Method serialOpen = serialClass.getDeclaredMethod("open", new Class[]{int.class, int.class, String.class});
            Field deviceMode = commonClass.getField("DEVICE_MODE_COMMON");
            Field deviceHost = commonClass.getField("DEVICE_HOST_LOCALHOST");

            int ret = ((Integer) serialOpen.invoke(device, portType, deviceMode.getInt(commonClass), (String) deviceHost.get(commonClass))).intValue();
            // The port never opened here, so there is nothing to close before dropping the
            // instance.
            if (ret < 0) {
                device = null;
                pendingBuffer = null;
                return -2;
            }

            Method connectCom = serialClass.getDeclaredMethod("connectCom", new Class[]{int.class, int.class, int.class, int.class, int.class});

            // Here connectCom reports its result as a Boolean.
            Boolean connected = (Boolean) connectCom.invoke(device, new Object[]{baudrate, serialClass.getField("SERIAL_BITLEN_8").getInt(serialClass), serialClass.getField("SERIAL_PARITY_NON").getInt(serialClass), serialClass.getField("SERIAL_STOP_1").getInt(serialClass), serialClass.getField("SERIAL_FLOW_NON").getInt(serialClass)});

            if (!connected) {
                // The port is already open, so it is closed before the instance is dropped.
                serialClass.getDeclaredMethod("close").invoke(device);
                device = null;
                pendingBuffer = null;
                return -3;
            }
        }
        catch (Exception e) {
            // No usable port: a mode that is not a number, or driver classes that failed to load
            Helpers.logException(e);
            device = null;
            pendingBuffer = null;
            return -2;
        }

        return 0;
    }

    /**
     * Fills in with up to length bytes and returns the count, or -1 on a driver failure. Example:
     * readData returns 25 with length 10, so 10 go out and 15 are kept; the next call with length
     * 10 returns 10 of them without reading the port, leaving 5 at the front of pendingBuffer.
     */
    @Override
    public int read(byte[] in, int length) {
        int ret = 0, count = 0;
        byte[] buffer = new byte[1024];

        // Serve bytes left over from the previous read first
        if (pendingCount > 0) {
            int cnt = (pendingCount > length) ? length : pendingCount;
            System.arraycopy(pendingBuffer, 0, in, 0, cnt);
            count += cnt;
            // Moves the unsent tail to the front of pendingBuffer through the scratch buffer, so
            // the next call again starts at index 0.
            System.arraycopy(pendingBuffer, cnt, buffer, 0, pendingCount - cnt);
            Arrays.fill(pendingBuffer, 0, pendingBuffer.length, (byte) 0);
            System.arraycopy(buffer, 0, pendingBuffer, 0, pendingCount);
            pendingCount -= cnt;
        }

        // Returning here keeps old bytes ahead of new ones; length 0 with nothing pending also
        // returns 0 without touching the port.
        if (count == length)
            return count;

        Arrays.fill(buffer, 0, buffer.length, (byte) 0);

        try {
            Method readData = serialClass.getDeclaredMethod("readData", new Class[]{byte[].class});
            ret = ((Integer) readData.invoke(device, new Object[]{buffer})).intValue();
        }
        catch (Exception e) {
            ret = -1;
            Helpers.logException(e);
        }

        // Pending bytes already copied into in are gone from pendingBuffer even though the caller
        // gets -1.
        if (ret < 0)
            return -1;

        if (ret + count <= length) {
            System.arraycopy(buffer, 0, in, count, ret);
            count += ret;
        }
        else {
            // Only the room left in the request is copied; the rest of this chunk becomes the new
            // pending data.
            int cnt = length - count;
            System.arraycopy(buffer, 0, in, count, cnt);
            pendingCount = ret - cnt;

            Arrays.fill(pendingBuffer, 0, pendingBuffer.length, (byte) 0);
            System.arraycopy(buffer, cnt, pendingBuffer, 0, pendingCount);
            count += cnt;
        }

        return count;
    }

    @Override
    public void drain() {
        // Does a single readData whose bytes and result are thrown away, then asks for the end
        // status and ignores it; pendingCount is left as it is.
        byte[] buffer = new byte[5 * 1024];

        try {
            Method readData = serialClass.getDeclaredMethod("readData", new Class[]{byte[].class});
            readData.invoke(device, new Object[]{buffer});
            Method endStatus = serialClass.getDeclaredMethod("getEndStatus");
            endStatus.invoke(device);
        }
        catch (Exception e) {
            Helpers.logException(e);
        }
    }

    @Override
    public int write(String data) {
        int ret = -1;
        // getBytes uses the platform default charset, so the length passed is the byte count,
        // which can exceed the character count.
        int length = data.getBytes().length;
        byte[] buf = data.getBytes();

        try {
            Method writeData = serialClass.getDeclaredMethod("writeData", new Class[]{byte[].class, int.class});
            writeData.invoke(device, new Object[]{buf, length});
            Method endStatus = serialClass.getDeclaredMethod("getEndStatus");
            // The readData-style result of writeData is not checked; success depends only on
            // getEndStatus returning 0.
            ret = ((Integer) endStatus.invoke(device)).intValue();
        }
        catch (Exception e) {
            Helpers.logException(e);
            ret = -1;
        }

        return (ret == 0) ? 0 : -1;
    }
}
