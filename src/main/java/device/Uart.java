package device;

/**
 * The serial link to the terminal. The library's caller hands one to TransactionProcessor.
 * Negative results are errors.
 */
public interface Uart {
    int open();

    void close();

    void reset();

    int write(String data, int timeoutMs);

    /**
     * Reads up to length bytes into buffer, waiting at most timeoutMs; returns the count read.
     */
    int read(byte[] buffer, int length, int timeoutMs);
}
