/*
 * Stand-in for the Casio VR7000 vendor serial driver, which is a device and ships with the
 * register. Like the VR100 stand-in, whose loopback port it uses, what is written can be read
 * back; this driver reports connectCom as an int. Only the members that app.serial.casio calls.
 */
package jp.co.casio.vx.framework.device;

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

    private final jp.co.casio.caios.framework.device.SerialCom port = new jp.co.casio.caios.framework.device.SerialCom();

    public int open(int type, int mode, String host) {
        return port.open(type, mode, host);
    }

    public int connectCom(int baudRate, int bitLength, int parity, int stopBits, int flow) {
        return port.connectCom(baudRate, bitLength, parity, stopBits, flow) ? 0 : -1;
    }

    public int readData(byte[] buffer) {
        return port.readData(buffer);
    }

    public int writeData(byte[] data, int length) {
        return port.writeData(data, length);
    }

    public int getEndStatus() {
        return port.getEndStatus();
    }

    public void disconnectCom() {
        port.disconnectCom();
    }

    public void close() {
        port.close();
    }
}
