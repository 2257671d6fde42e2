package app.packet;

/**
 * A register's serial port reached through a vendor driver that is loaded at runtime. device holds
 * the driver's open port, and pendingBuffer/pendingCount the bytes read from it but not yet handed
 * to a caller.
 */
public abstract class SerialDevice {
    protected Class<?> serialClass;
    protected Class<?> commonClass;
    protected Object device;
    protected byte[] pendingBuffer;
    protected int pendingCount;

    /**
     * Opens the named port at the baud rate given as decimal text; 0 on success.
     */
    public abstract int open(String port, String baud);

    public abstract int read(byte[] in, int length);

    public abstract int write(String data);

    public abstract void drain();

    public abstract void disconnect();
}
