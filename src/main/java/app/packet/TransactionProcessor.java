package app.packet;

import common.Messages;
import common.TextUtil;
import device.Uart;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import util.ByteLists;
import util.Log;

public class TransactionProcessor extends Transaction {

    private Uart uart;

    public TransactionProcessor(Uart uart) {
        this.uart = uart;
    }

    private boolean isTimedOut() {
        if (isExpired()) {
            Log.instance().write("Process Trans time out");
            return true;
        }
        return false;
    }

    @Override
    public void execute() {
        if (uart != null) {
            uart.close();
        }
    }

    @Override
    public Result receive() throws UnsupportedEncodingException {
        int openResult;
        updateDeadline();

        openResult = uart.open();
        if (openResult < 0) {//表示開啟UART失敗
            if (openResult == -9) {
                this.response.message = "Loaded Multiple External UART Jar";
            } else if (openResult == -10) {
                this.response.message = "Machine not support UART";
            } else {
                this.response.message = "CONNECT ERROR";
            }
            Log.instance().write("Connect Error");
            this.response.status = 3;
            return this.response;
        }

        Log.instance().write("USB Open success");
        for (int messageIndex = 0; messageIndex < pendingMessages.size(); ++messageIndex) {
            boolean ignoreResponse = false;
            int code = 0;

            lastResponse = "";
            setTickCount(0);
            if ("1".equals((pendingMessages.get(messageIndex)).substring(1, 2))) {
                ignoreResponse = true;
            }
            if (isTimedOut()) {
                return this.response;
            }

            String sentMessage = pendingMessages.get(messageIndex);
            if (sentMessage.length() > 255) {
                uart.reset();
                int total = sentMessage.length() / 255;
                if (sentMessage.length() % 255 != 0) {
                    total++;
                }
                sendBlock:
                {
                    int retry;
                    for (retry = 0; retry < 3; ++retry) {
                        int offset = 0;
                        for (int j = 0; j < total; ++j) {
                            String sendString;
                            if (j == total - 1) {
                                sendString = sentMessage.substring(offset);
                            } else {
                                sendString = sentMessage.substring(offset, offset
                                        + 255);
                            }
                            if (isExpired()) {
                                Log.instance().write(
                                        this.response.message);
                                code = -1;
                                break sendBlock;
                            }
                            if (uart.write(sendString, 5000) < 0) {
                                this.response.message = "SEND DATA ERROR";
                                this.response.status = 3;
                                Log.instance().write(
                                        this.response.message);
                                code = -2;
                                break sendBlock;
                            }
                            offset += 255;
                        }
                        Log.instance().write(
                                Helpers.formatLog(sentMessage, 0));

                        // wait up to 4 seconds for the ACK (0x06)
                        byte[] ack = new byte[2];
                        long begin = System.currentTimeMillis();
                        do {
                            if (isExpired()) {
                                Log.instance().write(
                                        this.response.message);
                                code = -1;
                                break sendBlock;
                            }
                        } while (uart.read(ack, 1, 1000) != 1
                                && (System.currentTimeMillis() - begin) <= 4000);
                        Log.instance().write(
                                Helpers.formatBytesLog(ack, 0, 1, 1));
                        if (ack[0] == 0x06) {
                            break sendBlock;
                        }
                    }
                    if (retry == 3) {
                        this.response.message = "SEND DATA ERROR";
                        this.response.status = 3;
                        Log.instance().write(
                                this.response.message);
                        code = -3;
                    } else {
                        code = 0;
                    }
                }
            } else {
                byte[] buffer = new byte[2];
                int count = 0;
                sendLoop:
                while (true) {
                    if (code < 3) {
                        buffer[0] = 0;
                        if (!isExpired()) {
                            uart.reset();

                            // 傳送
                            int ret = uart.write(sentMessage, 5000);
                            if (ret < 0) {
                                this.response.message = Messages.format("SEND DATA ERROR, RET = ", ret);
                                this.response.status = 3;
                                Log.instance().write(
                                        this.response.message);
                                code = ret;
                                break;
                            }

                            Log.instance().write(
                                    Helpers.formatLog(sentMessage, 0));
                            // 接收
                            boolean awaitingAck = true;
                            byte[] receiving = new byte[5120];
                            long begin = System.currentTimeMillis();

                            while (!isExpired()) {
                                boolean acked = false;
                                if (uart.read(buffer, 1, 800) == 1) {
                                    if (awaitingAck && (buffer[0] == 0x06)) {
                                        acked = true;
                                    } else {
                                        if (count < receiving.length) {
                                            receiving[count++] = buffer[0];
                                        }
                                        awaitingAck = false;
                                    }
                                }

                                if (acked || 8000 < (System.currentTimeMillis() - begin)) {
                                    String log = "";
                                    if (!awaitingAck) {
                                        log = new String(receiving, 0, count, "iso-8859-1");
                                    }
                                    if (acked) {
                                        log = new String(buffer, 0, 1, "iso-8859-1");
                                    }
                                    Log.instance().write(
                                            Helpers.formatLog(log, 1));
                                    if (acked) {
                                        code = 0;
                                        break sendLoop;
                                    }
                                    code++;
                                    count = 0;
                                    continue sendLoop;
                                }
                            }
                        }
                        Log.instance().write(
                                this.response.message);
                    } else {
                        this.response.message = "RECV ACK ERROR";
                        this.response.status = 3;
                    }
                    code = -1;
                    break;
                }
                if (code >= 0) {
                    code = 0;
                }
            }

            if (code < 0) {
                Log.instance().write("Process Trans Send Error");
                return this.response;
            }

            if (!ignoreResponse) {
                int receiveCode = 0;
                if (isTimedOut()) {
                    return this.response;
                }
                StringBuilder responseFrames = new StringBuilder();
                receiveLoop:
                for (int consecutiveNakCount = 0; consecutiveNakCount < 6; ++consecutiveNakCount) {
                    if (isExpired()) {
                        receiveCode = -4;
                        this.response.message = "RECV EOT ERROR";
                        Log.instance().write(
                                this.response.message);
                        break;
                    } else if (consecutiveNakCount == 5) {
                        this.logger.logMessage(0,
                                Helpers.getTag(),
                                Helpers.getMethod(),
                                Helpers.getLine(), "TIME OUT");
                        this.response.status = 3;
                        receiveCode = -1;
                        break;
                    } else {
                        while (!isExpired()) {
                            List responseBuffer = new ArrayList(4096);
                            int readSize = 1;

                            boolean receiveDone = false;

                            do {
                                if (isExpired()) {
                                    this.logger.logMessage(0,
                                            Helpers.getTag(),
                                            Helpers.getMethod(),
                                            Helpers.getLine(), "TIME OUT");
                                    receiveCode = -1;
                                    break receiveLoop;
                                }

                                if ((cancelState == 1) && (0 == responseBuffer.size())) {
                                    StringBuffer cancelCommand = new StringBuffer();
                                    appendCheckChar(cancelCommand);

                                    uart.reset();
                                    if (uart.write(cancelCommand.toString(), 5000) < 0) {
                                        this.response.message = "SEND CANCEL CMD ERROR";
                                        Log.instance().write(
                                                this.response.message);
                                        receiveCode = -1;
                                        break receiveLoop;
                                    }
                                    cancelState = 2;
                                    Log.instance().write(
                                            Helpers.formatLog(cancelCommand.toString(), 0));
                                }

                                byte[] buffer = new byte[readSize];
                                int timeout = 50;
                                timeout /= (133 - readSize) / 33;
                                int count = uart.read(buffer, readSize, timeout);
                                if (count > 0) {
                                    ByteLists.appendBytes(responseBuffer, buffer, 0, count);
                                    readSize *= 2;
                                    readSize = Math.min(readSize, 100);
                                }
                                receiveDone = false;
                                try {
                                    if (0 != responseBuffer.size()) {
                                        // a lone EOT (0x04), or STX (0x02) ... ETX (0x03) followed by the LRC byte
                                        if (responseBuffer.contains((byte) 0x04)
                                                && 1 == responseBuffer.size()) {
                                            receiveDone = true;
                                        } else {
                                            List subList = responseBuffer.subList(0,
                                                    responseBuffer.size() - 1);
                                            if (subList.contains((byte) 0x02)
                                                    && subList.lastIndexOf((byte) 0x03) == subList.size() - 1) {
                                                receiveDone = true;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            while (!receiveDone);

                            if (0 != responseBuffer.size()) {
                                if (((Byte) responseBuffer.get(0)).byteValue() == 0x04) {
                                    Log.instance().write(
                                            Helpers.formatBytesLog(ByteLists.toByteArray(responseBuffer), 0, 1, 1));
                                    receiveCode = 0;
                                    break receiveLoop;
                                }
                                String frame = new String(ByteLists.toByteArray(responseBuffer),
                                        "iso-8859-1");
                                Log.instance().write(
                                        Helpers.formatLog(frame, 1));

                                if (PackParams.isValidLrcFrame(responseBuffer)) {
                                    if (frame.length() > 5 && (frame.substring(3, 6)
                                                    .contentEquals("A35"))) {
                                        String[] a35Fields = frame.substring(3,
                                                frame.length() - 2).split("\u001c");
                                        if (a35Fields.length > 4 && !a35Fields[4].isEmpty()) {
                                            try {
                                                Integer.parseInt(a35Fields[4]);
                                                consecutiveNakCount--;
                                                continue;
                                            } catch (NumberFormatException e) {
                                                Helpers.logException(e);
                                            }
                                        }
                                    }
                                    if (frame.startsWith("\u0002")) {
                                        frame = frame.substring(3);
                                        if (frame.charAt(frame.length() - 2) == '\u0003') {
                                            frame = TextUtil.trimField(frame, 2,
                                                    0);
                                        }
                                    }
                                    responseFrames.append(frame);
                                    uart.reset();// Clear previous USB BUFFER
                                    // ACK
                                    uart.write(String.valueOf('\u0006'), 5000);
                                    continue;
                                }
                                this.response.message = "LRC VERIFY ERROR";
                                Log.instance().write(
                                        this.response.message);
                            }
                            uart.reset();
                            // NAK
                            uart.write(String.valueOf('\u0015'), 5000);
                            break;
                        }
                    }
                }

                lastResponse = responseFrames.toString();
                log.add(lastResponse);
                if (receiveCode < 0) {
                    if (receiveCode == -2) {
                        this.response.message = "SESSION END";
                    } else if (receiveCode == -4) {
                        this.response.message = "RECV EOT ERROR";
                    } else {
                        this.response.message = "RECV DATA ERROR";
                    }
                    this.logger.logMessage(0, Helpers.getTag(),
                            Helpers.getMethod(),
                            Helpers.getLine(), this.response.message + receiveCode);
                    return this.response;
                }

                if (lastResponse.length() < 15) {
                    this.response.message = "RECV DATA ERROR";
                    this.response.status = 3;
                    Log.instance().write(
                            this.response.message);
                    return this.response;
                }
            }
            cancelState = 0;
        }

        this.response.status = 1;
        this.response.message = "SUCC";

        return this.response;
    }
}
