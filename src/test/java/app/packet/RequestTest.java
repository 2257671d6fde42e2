/*
 * Checks name lookups in Request and PaymentRequest: a match gives its position counting from one,
 * and an unknown name gives -1.
 */
package app.packet;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RequestTest {
    @Test
    public void commandsAreFoundByNameCountingFromOne() {
        Request request = new Request();

        assertEquals(1, request.findIndex("INIT"));
        // Spaces around the name are ignored, as with " CREDIT" below.
        assertEquals(37, request.findIndex(" MIFARECARD "));
        assertEquals(-1, request.findIndex("NOSUCHCOMMAND"));
    }

    @Test
    public void transactionsAndCardTypesAreFoundByName() {
        PaymentRequest request = new PaymentRequest();

        // SALE is the second transaction name.
        assertEquals(2, request.findTransactionIndex("SALE"));
        assertEquals(-1, request.findTransactionIndex("NOSUCHTRANSACTION"));
        assertEquals(1, request.findCardTypeIndex(" CREDIT"));
        assertEquals(-1, request.findCardTypeIndex("NOSUCHCARD"));
    }
}
