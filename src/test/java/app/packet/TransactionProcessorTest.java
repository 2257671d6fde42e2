package app.packet;

import static app.packet.ScriptedTerminal.ACK;
import static app.packet.ScriptedTerminal.EOT;
import static app.packet.ScriptedTerminal.NAK;
import static app.packet.ScriptedTerminal.frame;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class TransactionProcessorTest {
    private static final String REQUEST = frame("00T00\u001cSALE\u001c1250");
    private static final String REPLY = frame("00T01\u001c000000\u001cAPPROVED");

    private static TransactionProcessor processor(ScriptedTerminal terminal, String message) {
        TransactionProcessor processor = new TransactionProcessor(terminal);
        processor.pendingMessages.add(message);
        return processor;
    }

    @Test
    public void aRequestIsAckedAndItsReplyFrameIsCheckedAndAcked() throws Exception {
        ScriptedTerminal terminal = new ScriptedTerminal(ACK + REPLY, "" + EOT);
        TransactionProcessor processor = processor(terminal, REQUEST);

        Result result = processor.receive();

        assertEquals(1, result.status);
        assertEquals("SUCC", result.message);
        assertEquals(Arrays.asList(REQUEST, "" + ACK), terminal.written);
        assertEquals("T01\u001c000000\u001cAPPROVED", processor.lastResponse);
    }

    @Test
    public void openFailuresAreReportedByCode() throws Exception {
        String[][] cases = {{"-9", "Loaded Multiple External UART Jar"},
                {"-10", "Machine not support UART"}, {"-1", "CONNECT ERROR"}};
        for (String[] c : cases) {
            ScriptedTerminal terminal = new ScriptedTerminal();
            terminal.openResult = Integer.parseInt(c[0]);

            Result result = processor(terminal, REQUEST).receive();

            assertEquals(3, result.status);
            assertEquals(c[1], result.message);
            assertEquals(0, terminal.written.size());
        }
    }

    @Test
    public void aMessageOver255CharactersIsSentInChunks() throws Exception {
        char[] body = new char[600];
        Arrays.fill(body, 'A');
        String message = frame("00" + new String(body));
        ScriptedTerminal terminal = new ScriptedTerminal("", "", ACK + REPLY, "" + EOT);

        Result result = processor(terminal, message).receive();

        assertEquals("SUCC", result.message);
        assertEquals(Arrays.asList(message.substring(0, 255), message.substring(255, 510),
                message.substring(510), "" + ACK), terminal.written);
    }

    @Test
    public void aReplyWithABadLrcIsNakedAndTheResentFrameAccepted() throws Exception {
        String bad = REPLY.substring(0, REPLY.length() - 1) + (char) (REPLY.charAt(REPLY.length() - 1) ^ 1);
        ScriptedTerminal terminal = new ScriptedTerminal(ACK + bad, REPLY, "" + EOT);

        Result result = processor(terminal, REQUEST).receive();

        assertEquals("SUCC", result.message);
        assertEquals(Arrays.asList(REQUEST, "" + NAK, "" + ACK), terminal.written);
    }

    @Test
    public void repliesTheTerminalKeepsSendingBadAreGivenUpAfterFiveNaks() throws Exception {
        String bad = REPLY.substring(0, REPLY.length() - 1) + (char) (REPLY.charAt(REPLY.length() - 1) ^ 1);
        ScriptedTerminal terminal = new ScriptedTerminal(ACK + bad, bad, bad, bad, bad);

        Result result = processor(terminal, REQUEST).receive();

        assertEquals("RECV DATA ERROR", result.message);
        assertEquals(3, result.status);
        assertEquals(6, terminal.written.size());
    }

    @Test
    public void aReplyShorterThan15CharactersIsAnError() throws Exception {
        ScriptedTerminal terminal = new ScriptedTerminal(ACK + frame("00T01"), "" + EOT);

        Result result = processor(terminal, REQUEST).receive();

        assertEquals("RECV DATA ERROR", result.message);
        assertEquals(3, result.status);
    }

    @Test
    public void anA35ReplyWhoseTrailingFieldsAreEmptyIsTheReply() throws Exception {
        String reply = "A35\u001c1.44\u001c000000\u001cREADY\u001c";
        ScriptedTerminal terminal = new ScriptedTerminal(ACK + frame("00" + reply), "" + EOT);
        TransactionProcessor processor = processor(terminal, REQUEST);

        assertEquals("SUCC", processor.receive().message);
        assertEquals(reply, processor.lastResponse);
    }

    @Test
    public void theCheckCharacterIsTheLrcOfTheBuffer() {
        StringBuffer buffer = new StringBuffer("T00\u0003");

        new TransactionProcessor(null).appendCheckChar(buffer);

        assertEquals("T00\u0003" + (char) ('T' ^ '0' ^ '0' ^ 0x03), buffer.toString());
    }

    @Test
    public void aMessageFlaggedWithoutResponseEndsAfterItsAck() throws Exception {
        String message = frame("10T00");
        ScriptedTerminal terminal = new ScriptedTerminal("" + ACK);

        Result result = processor(terminal, message).receive();

        assertEquals("SUCC", result.message);
        assertEquals(Arrays.asList(message), terminal.written);
    }

    @Test
    public void aRequestTheTerminalNaksIsSentThreeTimesThenFails() throws Exception {
        ScriptedTerminal terminal = new ScriptedTerminal("" + NAK, "" + NAK, "" + NAK);

        Result result = processor(terminal, REQUEST).receive();

        assertEquals("RECV ACK ERROR", result.message);
        assertEquals(3, result.status);
        assertEquals(Arrays.asList(REQUEST, REQUEST, REQUEST), terminal.written);
    }

    @Test(timeout = 10000)
    public void aSilentTerminalTimesOutOnTheTickerSetLast() throws Exception {
        TickCounter ticker = new TickCounter();
        ScriptedTerminal terminal = new ScriptedTerminal("" + ACK);
        TransactionProcessor processor = processor(terminal, REQUEST);
        processor.init(new TickCounter(), 300);
        processor.setTicker(ticker);

        Result result = processor.receive();
        ticker.timer.cancel();

        assertEquals(2, result.status);
        assertEquals("RECV DATA ERROR", result.message);
    }
}
