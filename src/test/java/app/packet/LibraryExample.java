package app.packet;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import util.ByteLists;

/**
 * The library as a caller uses it: frame a request and check its LRC, then run one transaction
 * with a terminal at the other end of the Uart.
 */
public class LibraryExample {
    public static void main(String[] args) throws Exception {
        // the library logs each frame it sends and receives; one line a message
        System.setProperty("java.util.logging.SimpleFormatter.format", "%5$s%n");
        String request = ScriptedTerminal.frame("00T00" + '\u001c' + "SALE" + '\u001c' + "1250");
        List frame = new ArrayList();
        ByteLists.appendBytes(frame, request.getBytes(StandardCharsets.ISO_8859_1), 0, request.length());
        System.out.println("request: " + Helpers.formatLog(request, 0));
        System.out.println("LRC valid: " + PackParams.isValidLrcFrame(frame));

        // the terminal ACKs the request, answers with one frame, and ends with EOT once it is ACKed
        ScriptedTerminal terminal = new ScriptedTerminal(
                ScriptedTerminal.ACK + ScriptedTerminal.frame("00T01" + '\u001c' + "000000" + '\u001c' + "APPROVED"),
                String.valueOf(ScriptedTerminal.EOT));
        TransactionProcessor processor = new TransactionProcessor(terminal);
        processor.pendingMessages.add(request);
        Result result = processor.receive();
        processor.execute();

        System.out.println("response: " + processor.lastResponse.replace('\u001c', '|'));
        System.out.println("status " + result.status + ", message " + result.message);
    }
}
