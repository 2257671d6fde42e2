/*
 * Wraps a serial port whose driver classes are loaded at run time and reached only through
 * reflection. The constructor resolves the SerialCom and DeviceCommon classes; open builds one
 * SerialCom instance, maps the port name and baud rate to driver constants, opens the port and
 * connects it as 8 data bits, no parity, one stop bit and no flow control. read, write and drain
 * then go through readData, writeData and getEndStatus on that instance until disconnect. read
 * saves bytes that overflow the caller's request in pendingBuffer and pendingCount, which carry
 * over between calls.
 */
package app.serial.casio;

import app.packet.DriverLoader;
import app.packet.Helpers;
import app.packet.SerialDevice;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Relies on inherited fields: the two driver classes, the device instance, and the pending byte
 * store; device is set only between a successful open and disconnect.
 */
public class CasioVr7000Device extends SerialDevice {

    public CasioVr7000Device() {
        try {
            // If loading throws, the error is logged and the fields stay unset, so open cannot
            // succeed afterwards.
            ClassLoader drivers = DriverLoader.load(DriverLoader.Driver.UART_CASIO_VR7000);
            serialClass = drivers.loadClass("jp.co.casio.vx.framework.device.SerialCom");
            commonClass = drivers.loadClass("jp.co.casio.vx.framework.device.DeviceCommon");
        }
        catch (Exception e) {
            Helpers.logException(e);
        }
    }

    @Override
    public void disconnect() {
        // Calling it with no open port is a no-op; an exception from either driver call is logged
        // and leaves device in place.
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

    @Override
    public int open(String name, String mode) {
        Field portField = null;

        try {
            int baudrate = 0, portType = 0;
            serialClass.getField("SERIAL_BOUDRATE_9600").getInt(serialClass);

            // Each open makes a new instance and a 1024-byte pending store, the same size as one
            // read chunk.
            device = serialClass.newInstance();
            pendingBuffer = new byte[1024];

            // Matching is exact, so mixed case such as "cOM2" is treated as unknown.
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

            // The mode is the baud rate as decimal text. A non-number throws and gives -2 below.
            // Unlisted rates use 9600, and 115200 maps to the constant named 115000.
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

            // Opens the port as a common-mode device on the local host; a negative result means
            // nothing is open yet.
            int ret = ((Integer) serialOpen.invoke(device, portType, deviceMode.getInt(commonClass), (String) deviceHost.get(commonClass))).intValue();
            if (ret < 0) {
                device = null;
                pendingBuffer = null;
                return -2;
            }

            Method connectCom = serialClass.getDeclaredMethod("connectCom", new Class[]{int.class, int.class, int.class, int.class, int.class});

            // connectCom returns an int here, and a negative value marks failure.
            ret = ((Integer) connectCom.invoke(device, new Object[]{baudrate, serialClass.getField("SERIAL_BITLEN_8").getInt(serialClass), serialClass.getField("SERIAL_PARITY_NON").getInt(serialClass), serialClass.getField("SERIAL_STOP_1").getInt(serialClass), serialClass.getField("SERIAL_FLOW_NON").getInt(serialClass)})).intValue();
            if (ret < 0) {
                // The port did open, so it is closed before the instance is released.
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

    @Override
    public int read(byte[] in, int length) {
        int ret = 0, count = 0;
        byte[] buffer = new byte[1024];

        // Serve bytes left over from the previous read first
        if (pendingCount > 0) {
            int cnt = (pendingCount > length) ? length : pendingCount;
            System.arraycopy(pendingBuffer, 0, in, 0, cnt);
            count += cnt;
            // The remaining pending bytes are shifted to index 0 through the scratch buffer, so
            // pendingBuffer always holds its data from the start.
            System.arraycopy(pendingBuffer, cnt, buffer, 0, pendingCount - cnt);
            Arrays.fill(pendingBuffer, 0, pendingBuffer.length, (byte) 0);
            System.arraycopy(buffer, 0, pendingBuffer, 0, pendingCount);
            pendingCount -= cnt;
        }

        // Enough pending data skips the port read entirely, keeping earlier bytes before later
        // ones.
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

        // Any pending bytes already handed over in this call are not restored when -1 is returned.
        if (ret < 0)
            return -1;

        // The whole chunk fits after the pending bytes, so nothing is left over.
        if (ret + count <= length) {
            System.arraycopy(buffer, 0, in, count, ret);
            count += ret;
        }
        else {
            int cnt = length - count;
            // Never copy more than the caller's buffer holds
            if (cnt > in.length) cnt = in.length;
            System.arraycopy(buffer, 0, in, count, cnt);
            pendingCount = ret - cnt;

            Arrays.fill(pendingBuffer, 0, pendingBuffer.length, (byte) 0);
            System.arraycopy(buffer, cnt, pendingBuffer, 0, pendingCount);
            // Reports the request as completely filled.
            count = length;
        }

        return count;
    }

    @Override
    public void drain() {
        // Reads once into a 5 KB scratch buffer and discards it, then fetches the end status
        // without checking it; pending read data is not cleared.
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
        // Encoded with the platform default charset, so a multibyte character counts more than
        // once toward length.
        int length = data.getBytes().length;
        byte[] buf = data.getBytes();

        try {
            Method writeData = serialClass.getDeclaredMethod("writeData", new Class[]{byte[].class, int.class});
            writeData.invoke(device, new Object[]{buf, length});
            Method endStatus = serialClass.getDeclaredMethod("getEndStatus");
            // Success is judged only by getEndStatus being 0; any other status or an exception
            // gives -1.
            ret = ((Integer) endStatus.invoke(device)).intValue();
        }
        catch (Exception e) {
            Helpers.logException(e);
            ret = -1;
        }

        return (ret == 0) ? 0 : -1;
    }
}
