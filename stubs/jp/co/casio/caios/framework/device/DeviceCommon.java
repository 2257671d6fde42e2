/*
 * Stand-in for the Casio VR100 vendor driver's device constants (see SerialCom).
 */
package jp.co.casio.caios.framework.device;

public class DeviceCommon {
    public static final int DEVICE_MODE_COMMON = 0;
    public static final String DEVICE_HOST_LOCALHOST = "localhost";
}
