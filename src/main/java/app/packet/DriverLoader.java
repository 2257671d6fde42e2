package app.packet;

/**
 * Finds the class loader that holds a vendor's serial driver.
 */
public class DriverLoader {
    public enum Driver {
        UART_CASIO_VR100,
        UART_CASIO_VR7000
    }

    /**
     * The drivers are installed with the application, so its own class loader holds them.
     */
    public static ClassLoader load(Driver driver){
        return DriverLoader.class.getClassLoader();
    }
}
