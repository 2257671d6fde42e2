package app.packet;

import device.Uart;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/**
 * A terminal at the other end of the Uart: each write is answered with the next of the answers it
 * was given, and that answer is what the following reads return. With no answers left it is
 * silent.
 */
class ScriptedTerminal implements Uart {
    static final char STX = 0x02, ETX = 0x03, EOT = 0x04, ACK = 0x06, NAK = 0x15;

    int openResult = 0;
    final List<String> written = new ArrayList<>();
    private final Deque<String> answers;
    private final Deque<Byte> incoming = new ArrayDeque<>();

    ScriptedTerminal(String... answers) {
        this.answers = new ArrayDeque<>(Arrays.asList(answers));
    }

    /** STX, the body, ETX and the LRC of all after STX. */
    static String frame(String body) {
        return STX + body + ETX + PackParams.checksumChar(body + ETX);
    }

    @Override
    public int open() {
        return openResult;
    }

    @Override
    public void close() {
    }

    @Override
    public void reset() {
    }

    @Override
    public int write(String data, int timeoutMs) {
        written.add(data);
        if (!answers.isEmpty()) {
            for (byte b : answers.poll().getBytes(StandardCharsets.ISO_8859_1)) {
                incoming.add(b);
            }
        }
        return data.length();
    }

    @Override
    public int read(byte[] buffer, int length, int timeoutMs) {
        int count = 0;
        while (count < length && !incoming.isEmpty()) {
            buffer[count++] = incoming.poll();
        }
        if (count == 0) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return count;
    }
}
