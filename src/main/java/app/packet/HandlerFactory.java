/*
 * Builds the Transaction handler for a connection type name. "UART" wraps a SerialConnection in a
 * TransactionProcessor. The network types parse the configured port, then pair a TCP or SSL
 * connection with LrcFrameTransaction, or an HTTP or HTTPS connection with HttpTransaction.
 */
package app.packet;

import java.util.Objects;

import net.HttpConnection;
import net.HttpsConnection;
import net.SslConnection;
import net.TcpConnection;
import serial.SerialConnection;
import util.Numbers;

public class HandlerFactory {

    /**
     * Matching is exact and case-sensitive, and a name other than the five listed returns null. A
     * null type throws NullPointerException from equals, and a null config throws
     * NullPointerException through requireNonNull in both branches.
     */
    public Transaction createHandler(String type, CommSetting config) {

        Transaction handler = null;

        if (type.equals("UART")) {
            Objects.requireNonNull(config);
            SerialConnection h = new SerialConnection("","");
            handler = new TransactionProcessor(h);
        } else {

            Objects.requireNonNull(config);
            String portRaw = config.getPort();

            // The port is read from config only for the network types; the serial branch never
            // calls getPort.
            int port = Numbers.toInt(portRaw);

            if (type.equals("TCP")) {
                TcpConnection h = new TcpConnection("", port, 15000);
                handler = new LrcFrameTransaction(h);
            } else if (type.equals("SSL")) {
                SslConnection h = new SslConnection("", port, 5000);
                handler = new LrcFrameTransaction(h);
            } else if (type.equals("HTTP")) {
                HttpConnection h = new HttpConnection("", port, 15000);
                handler = new HttpTransaction(h);
            } else if (type.equals("HTTPS")) {
                HttpsConnection h = new HttpsConnection("", port, 5000);
                handler = new HttpTransaction(h);
            }
        }

        return handler;
    }
}
