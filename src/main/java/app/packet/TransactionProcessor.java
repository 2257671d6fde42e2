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
            ((Log.LogWriter) Log.instance()).write("Process Trans time out");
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
        int open_return;
        updateDeadline();

        open_return = uart.open();
        if (open_return < 0) {//表示開啟UART失敗
            if (open_return == -9) {
                this.response.message = "Loaded Multiple External UART Jar";
            } else if (open_return == -10) {
                this.response.message = "Machine not support UART";
            } else {
                this.response.message = "CONNECT ERROR";
            }
            ((Log.LogWriter) Log.instance()).write("Connect Error");
            this.response.status = 3;
            return this.response;
        }

        ((Log.LogWriter) Log.instance()).write("USB Open success");
        for (int message_id = 0; message_id < pendingMessages.size(); ++message_id) {
            boolean ignoreResponse = false;
            int code = 0;

            lastError = "";
            setTickCount(0);
            if ("1".equals((pendingMessages.get(message_id)).substring(1, 2))) {
                ignoreResponse = true;
            }
            if (isTimedOut()) {
                return this.response;
            }

            String sentMessage = pendingMessages.get(message_id);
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
                                ((Log.LogWriter) Log.instance()).write(
                                        this.response.message);
                                code = -1;
                                break sendBlock;
                            }
                            if (uart.write(sendString, 5000) < 0) {
                                this.response.message = "SEND DATA ERROR";
                                this.response.status = 3;
                                ((Log.LogWriter) Log.instance()).write(
                                        this.response.message);
                                code = -2;
                                break sendBlock;
                            }
                            offset += 255;
                        }
                        ((Log.LogWriter) Log.instance()).write(
                                Helpers.formatLog(sentMessage, 0));

                        // wait up to 4 seconds for the ACK (0x06)
                        byte[] ack = new byte[2];
                        long begin = System.currentTimeMillis();
                        do {
                            if (isExpired()) {
                                ((Log.LogWriter) Log.instance()).write(
                                        this.response.message);
                                code = -1;
                                break sendBlock;
                            }
                        } while (uart.read(ack, 1, 1000) != 1
                                && (System.currentTimeMillis() - begin) <= 4000);
                        ((Log.LogWriter) Log.instance()).write(
                                Helpers.formatBytesLog(ack, 0, 1, 1));
                        if (ack[0] == 0x06) {
                            break sendBlock;
                        }
                    }
                    if (retry == 3) {
                        this.response.message = "SEND DATA ERROR";
                        this.response.status = 3;
                        ((Log.LogWriter) Log.instance()).write(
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
                                ((Log.LogWriter) Log.instance()).write(
                                        this.response.message);
                                code = ret;
                                break;
                            }

                            ((Log.LogWriter) Log.instance()).write(
                                    Helpers.formatLog(sentMessage, 0));
                            // 接收
                            boolean ack_read = true;
                            byte[] receiving = new byte[5120];
                            long begin = System.currentTimeMillis();

                            while (!isExpired()) {
                                boolean acked = false;
                                if (uart.read(buffer, 1, 800) == 1) {
                                    if ((ack_read == true) && (buffer[0] == 0x06)) {
                                        acked = true;
                                    } else {
                                        if (count < receiving.length) {
                                            receiving[count++] = (byte) (0xFF & buffer[0]);
                                        }
                                        ack_read = false;
                                    }
                                }

                                if (acked || (8000) < (System.currentTimeMillis() - begin)) {
                                    String log = "";
                                    if (ack_read == false) {
                                        log = new String(receiving, 0, count, "iso-8859-1");
                                    }
                                    if (acked) {
                                        log = new String(buffer, 0, 1, "iso-8859-1");
                                    }
                                    ((Log.LogWriter) Log.instance()).write(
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
                        ((Log.LogWriter) Log.instance()).write(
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
                ((Log.LogWriter) Log.instance()).write("Process Trans Send Error");
                return this.response;
            }

            if (!ignoreResponse) {
                int code2 = 0;
                if (isTimedOut()) {
                    return this.response;
                }
                StringBuilder responseFrames = new StringBuilder();
                receiveLoop:
                for (int censecutiveNakCount = 0; censecutiveNakCount < 6; ++censecutiveNakCount) {
                    if (isExpired()) {
                        code2 = -4;
                        this.response.message = "RECV EOT ERROR";
                        ((Log.LogWriter) Log.instance()).write(
                                this.response.message);
                        break;
                    } else if (censecutiveNakCount == 5) {
                        this.parser.logMessage(0,
                                Helpers.getTag(),
                                Helpers.getMethod(),
                                Helpers.getLine(), "TIME OUT");
                        this.response.status = 3;
                        code2 = -1;
                        break;
                    } else {
                        while (!isExpired()) {
                            List responseBuffer = new ArrayList(4096);
                            int read_size = 1;

                            boolean receive_done = false;

                            do {
                                if (isExpired()) {
                                    this.parser.logMessage(0,
                                            Helpers.getTag(),
                                            Helpers.getMethod(),
                                            Helpers.getLine(), "TIME OUT");
                                    code2 = -1;
                                    break receiveLoop;
                                }

                                if ((counter == 1) && (0 == responseBuffer.size())) {
                                    StringBuffer cancelCommand = new StringBuffer();
                                    appendCheckChar(cancelCommand);

                                    uart.reset();
                                    if (uart.write(cancelCommand.toString(), 5000) < 0) {
                                        this.response.message = "SEND CANCEL CMD ERROR";
                                        ((Log.LogWriter) Log.instance()).write(
                                                this.response.message);
                                        code2 = -1;
                                        break receiveLoop;
                                    }
                                    counter = 2;
                                    ((Log.LogWriter) Log.instance()).write(
                                            Helpers.formatLog(cancelCommand.toString(), 0));
                                }

                                byte[] buffer = new byte[read_size];
                                int timeout = 50;
                                double d = ((133 - read_size) / 33);
                                timeout /= ((int) d);
                                int count = uart.read(buffer, read_size, timeout);
                                if (count > 0) {
                                    ByteLists.appendBytes(responseBuffer, buffer, 0, count);
                                    read_size *= 2;
                                    read_size = Math.min(read_size, 100);
                                }
                                receive_done = false;
                                try {
                                    if (0 != responseBuffer.size()) {
                                        // a lone EOT (0x04), or STX (0x02) ... ETX (0x03) followed by the LRC byte
                                        if (responseBuffer.contains((byte) 0x04)
                                                && 1 == responseBuffer.size()) {
                                            receive_done = true;
                                        } else {
                                            List subList = responseBuffer.subList(0,
                                                    responseBuffer.size() - 1);
                                            if (subList.contains((byte) 0x02)
                                                    && subList.lastIndexOf((byte) 0x03) == subList.size() - 1) {
                                                receive_done = true;
                                            }
                                        }
                                    }
                                } catch (Exception localException) {
                                    localException.printStackTrace();
                                }
                            }
                            while (!receive_done);

                            if (0 != responseBuffer.size()) {
                                if (((Byte) responseBuffer.get(0)).byteValue() == 0x04) {
                                    ((Log.LogWriter) Log.instance()).write(
                                            Helpers.formatBytesLog(ByteLists.toByteArray(responseBuffer), 0, 1, 1));
                                    code2 = 0;
                                    break receiveLoop;
                                }
                                String tmpStr = new String(ByteLists.toByteArray(responseBuffer),
                                        "iso-8859-1");
                                ((Log.LogWriter) Log.instance()).write(
                                        Helpers.formatLog(tmpStr, 1));

                                if (PackParams.isValidLrcFrame(responseBuffer)) {
                                    if (tmpStr.length() > 5 && (tmpStr.substring(3, 6)
                                                    .contentEquals("A35"))) {
                                        String[] tmpA35 = tmpStr.substring(3,
                                                tmpStr.length() - 2).split("\u001c");
                                        if (tmpA35.length > 4 && tmpA35[4].isEmpty() == false) {
                                            try {
                                                Integer.parseInt(tmpA35[4]);
                                                censecutiveNakCount--;
                                                continue;
                                            } catch (NumberFormatException e) {
                                                Helpers.logException(e);
                                            }
                                        }
                                    }
                                    tmpStr.substring(1, 2);
                                    if (tmpStr.startsWith("\u0002")) {
                                        tmpStr = tmpStr.substring(3);
                                        if (tmpStr.charAt(tmpStr.length() - 2) == '\u0003') {
                                            tmpStr = TextUtil.trimField(tmpStr, 2,
                                                    0);
                                        }
                                    }
                                    responseFrames.append(tmpStr);
                                    uart.reset();// Clear previous USB BUFFER
                                    // ACK
                                    uart.write(String.valueOf('\u0006'), 5000);
                                    continue;
                                }
                                this.response.message = "LRC VERIFY ERROR";
                                ((Log.LogWriter) Log.instance()).write(
                                        this.response.message);
                            }
                            uart.reset();
                            // NAK
                            uart.write(String.valueOf('\u0015'), 5000);
                            break;
                        }
                    }
                }

                lastError = responseFrames.toString();
                log.add(lastError);
                if (code2 < 0) {
                    if (code2 == -2) {
                        this.response.message = "SESSION END";
                    } else if (code2 == -4) {
                        this.response.message = "RECV EOT ERROR";
                    } else {
                        this.response.message = "RECV DATA ERROR";
                    }
                    this.parser.logMessage(0, Helpers.getTag(),
                            Helpers.getMethod(),
                            Helpers.getLine(), this.response.message + code2);
                    return this.response;
                }

                if (lastError.length() < 15) {
                    this.response.message = "RECV DATA ERROR";
                    this.response.status = 3;
                    ((Log.LogWriter) Log.instance()).write(
                            this.response.message);
                    return this.response;
                }
            }
            counter = 0;
        }

        this.response.status = 1;
        this.response.message = "SUCC";

        return this.response;
    }
}
