/*
 * Stand-in for the Casio VR100 vendor serial driver, which is a device and ships with the
 * register. It is a plain loopback port: what is written can be read back. Only the members
 * that app.serial.casio calls.
 */
package jp.co.casio.caios.framework.device;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SerialCom {
    public static final int SERIAL_TYPE_COM1 = 1;
    public static final int SERIAL_TYPE_COM2 = 2;
    public static final int SERIAL_TYPE_COM3 = 3;
    public static final int SERIAL_TYPE_COM4 = 4;
    public static final int SERIAL_TYPE_COM5 = 5;
    public static final int SERIAL_TYPE_COM6 = 6;
    public static final int SERIAL_BOUDRATE_1200 = 1200;
    public static final int SERIAL_BOUDRATE_2400 = 2400;
    public static final int SERIAL_BOUDRATE_4800 = 4800;
    public static final int SERIAL_BOUDRATE_9600 = 9600;
    public static final int SERIAL_BOUDRATE_14400 = 14400;
    public static final int SERIAL_BOUDRATE_19200 = 19200;
    public static final int SERIAL_BOUDRATE_38400 = 38400;
    public static final int SERIAL_BOUDRATE_115000 = 115200;
    public static final int SERIAL_BITLEN_8 = 8;
    public static final int SERIAL_PARITY_NON = 0;
    public static final int SERIAL_STOP_1 = 1;
    public static final int SERIAL_FLOW_NON = 0;

    // a port takes one connection at a time
    private static final Set<Integer> connectedPorts = new HashSet<>();

    private int port = -1;
    private boolean connected;
    private byte[] line = new byte[0];
    private int endStatus;

    public int open(int type, int mode, String host) {
        if (type < SERIAL_TYPE_COM1 || type > SERIAL_TYPE_COM6) {
            return -1;
        }
        port = type;
        return 0;
    }

    public Boolean connectCom(int baudRate, int bitLength, int parity, int stopBits, int flow) {
        synchronized (connectedPorts) {
            connected = port >= 0 && connectedPorts.add(port);
        }
        return connected;
    }

    public int readData(byte[] buffer) {
        if (!connected) {
            endStatus = -1;
            return -1;
        }
        int count = Math.min(buffer.length, line.length);
        System.arraycopy(line, 0, buffer, 0, count);
        line = Arrays.copyOfRange(line, count, line.length);
        endStatus = 0;
        return count;
    }

    public int writeData(byte[] data, int length) {
        if (!connected) {
            endStatus = -1;
            return -1;
        }
        byte[] joined = Arrays.copyOf(line, line.length + length);
        System.arraycopy(data, 0, joined, line.length, length);
        line = joined;
        endStatus = 0;
        return length;
    }

    public int getEndStatus() {
        return endStatus;
    }

    public void disconnectCom() {
        if (connected) {
            synchronized (connectedPorts) {
                connectedPorts.remove(port);
            }
            connected = false;
        }
    }

    public void close() {
        port = -1;
        line = new byte[0];
    }
}
