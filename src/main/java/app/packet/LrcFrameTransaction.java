package app.packet;

import common.Strings;
import net.Channel;
import support.StringBuilders;
import text.TextUtil;
import util.ByteLists;
import util.Log;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

class LrcFrameTransaction extends Transaction {
    private Channel channel;

    //帧处理
    private int receiveFrame(int timeout) throws IOException {
        boolean sent = false;

        final int RECV_BUFF_SIZE = 4096;
        StringBuilder sb = new StringBuilder();  // 用于存储从通道接收并处理过的字符串

        int attempt = 0;

        while (attempt < 6) {
            // 等待可读

            int start = now();
            while((now() - start) < (timeout / 100)) {
                if (isCancelled()) {
                    if (sent) {
                        return 0;
                    }
                    logger.log(0, Helpers.fileName(), Helpers.lineNumber(), Helpers.methodName(), result.message);
                    return -1;
                }
                if (1 == state) {
                    StringBuffer sb0 = new StringBuffer();
                    fill(sb0);
                    channel.send(sb0.toString());
                    state = 2;
                }
                try {
                    if (!channel.hasData()) {
                        Thread.sleep(200);
                        continue;
                    }
                } catch (Exception e) {
                    Helpers.logError(e);
                    continue;
                }
                break;
            }
            if (attempt == 5) {
                logger.log(0, Helpers.fileName(), Helpers.lineNumber(), Helpers.methodName(), "TIME OUT");
                return -1;
            }

            attempt++;

            sb = new StringBuilder();

            while(true) {
                recv:
                {
                    if (isCancelled()) break recv;

                    List<Byte> bytes = new ArrayList<>(RECV_BUFF_SIZE);
                    byte[] buffer = new byte[RECV_BUFF_SIZE];
                    try {
                        while (true) {
                            if (isCancelled()) {
                                throw new SocketTimeoutException();
                            }

                            int executed = channel.read(buffer, 0, RECV_BUFF_SIZE);
                            if (executed > 0) {
                                ByteLists.append(bytes, buffer, 0, executed);
                            } else if (executed < 0) {
                                break;  // the peer closed the connection
                            }

                            Thread.sleep(20);
                            if (channel.hasData())
                                continue;

                            boolean done = false;
                            try
                            {
                                // Nothing received, or a single byte that is EOT: done
                                if(bytes.isEmpty() || (bytes.contains((byte) 4) && bytes.size() == 1))
                                    done = true;

                                else {
                                    List<Byte> forValidation = bytes.subList(0, bytes.size() - 1);
                                    if (forValidation.contains((byte) 2)
                                            && forValidation.lastIndexOf((byte) 3) == (forValidation.size() - 1))
                                        done = true;
                                }
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                            if (done)
                                break;
                        }

                    } catch (Exception e) {
                        Helpers.logError(e);
                    }

                    if(bytes.size() == 0)
                    {
                        channel.clear();
                        channel.send(String.valueOf('\u0015'));
                        response = "";
                        return -3;
                    }

                    if(bytes.get(0) == 4)
                    {
                        if(sent)
                        {
                            return 0;
                        } else {
                            return -2;
                        }
                    }

                    Byte[] frameBytes = bytes.subList(0, bytes.size() - 1).toArray(new Byte[bytes.size() - 1]);
                    Byte stx = (byte) 2;
                    int stxCount = 0;
                    for(int b = 0; b < frameBytes.length; b++)
                    {
                        if(frameBytes[b].equals(stx))
                        {
                            stxCount++;
                        }
                    }
                    // several frames received together: keep everything before the last STX
                    if(stxCount >= 2)
                        bytes = bytes.subList(0, bytes.lastIndexOf((byte) 2));

                    String msg = new String(ByteLists.toBytes(bytes), "iso-8859-1");
                    ((Log.Writer) Log.instance()).write(Helpers.format(msg, 1));

                    //检查LRC
                    if (!LrcCheck.verify(bytes)) {
                        channel.clear();
                        channel.send(String.valueOf('\u0015'));

                        result.message = "LRC ERROR";
                        logger.log(0, Helpers.fileName(), Helpers.lineNumber(), Helpers.methodName(),
                                StringBuilders.create("ProcessTransResult Msg: ").append(result.message).toString());
                        logger.log(0, Helpers.fileName(), Helpers.lineNumber(), Helpers.methodName(), "check lrc error,socket send NAK");
                        break;
                    }

                    String sequence = msg.substring(1, 2);

                    if (msg.startsWith("\u0002")) {
                        msg = msg.substring(3);   //去掉STX
                        char lastchar = msg.charAt(msg.length() - 2);
                        if (lastchar == '\u0003') {
                            msg = TextUtil.cut(msg, 2, 0);  //去掉ETX
                        }
                    }

                    sb.append(msg);

                    if (msg.length() > 3 && msg.substring(0, 3).contentEquals("A35"))
                    {
                        String[] items = msg.split("\u001c");
                        if (items.length > 4 && !items[4].isEmpty()) {
                            try {
                                Integer.parseInt(items[4]);
                                attempt--;
                                sent = false;
                                break;
                            } catch (NumberFormatException e) {
                                Helpers.logError(e);
                            }
                        }
                    }

                    //报文编号不为0时，回复ACK并接收下一帧报文
                    if (!"0".equals(sequence)) {
                        channel.send(String.valueOf('\u0006'));
                        sent = true;
                        continue;
                    }

                    sendAck();
                    sent = true;
                }

                //更新返回报文
                String text = sb.toString();
                if (!text.startsWith("\u0002")) {
                    if (!text.isEmpty() && text.charAt(text.length() - 2) == '\u0003') {
                        response = response + text.substring(0, text.length() - 2);
                        sendAck();
                        logger.log(1, Helpers.fileName(), Helpers.lineNumber(), Helpers.methodName(), Helpers.format(String.valueOf('\u0006'), 0));
                        return 0;
                    }
                    response = Strings.concat(new StringBuilder(), response, text);
                    return 0;
                }
                String body = text.substring(3);
                response = body;
                if (body.charAt(body.length() - 2) == '\u0003') {
                    response = TextUtil.cut(response, 2, 0);
                    sendAck();
                    return 0;
                }
                break;
            }
        }

        response = "";
        return -3;
    }

    @Override
    public TransResult execute() throws IOException, InterruptedException {

        reset();
        String flag = this.entries.get(0).substring(1, 2);

        boolean isPackAndSend = "1".equals(flag), isSendOnly = "0".equals(flag);
        if(isPackAndSend || isSendOnly) {

            if(!checkConnection()) {
                return result;
            }

            for(int i = 0; i < this.entries.size(); i++) {
                //初始化返回报文
                this.response = "";

                //准备
                prepare(0);

                // only entries flagged "0" wait for a reply
                boolean expectsReply = "0".equals(this.entries.get(i).substring(1, 2));

                if(i > 0)
                    Thread.sleep(300);

                if (isCancelled()) {
                    logger.log(0, Helpers.fileName(), Helpers.lineNumber(), Helpers.methodName(), result.message);
                    return result;
                }

                //交易请求
                int code = sendWithAck(entries.get(i));
                //交易出错则直接返回
                if (code < 0) {
                    logger.log(0, Helpers.fileName(), Helpers.lineNumber(), Helpers.methodName(), result.message + code);
                    return result;
                }

                if (isCancelled()) {
                    logger.log(0, Helpers.fileName(), Helpers.lineNumber(), Helpers.methodName(), result.message);
                    return result;
                }

                //过程处理
                if (expectsReply) {
                    code = receiveFrame(timeout);

                    //交易出错则直接返回
                    if (code < 0) {
                        if (code == -2) {
                            result.message = "SESSION END";
                        } else if (code == -3) {
                            result.message = "RECV DATA ERROR";
                        } else if (code == -4) {
                            result.message = "SOCKET RECV EOT ERROR";
                        } else {
                            result.message = "RECV DATA ERROR";
                        }
                        logger.log(0, Helpers.fileName(), Helpers.lineNumber(), Helpers.methodName(), result.message + code);

                        return result;
                    }

                    if (this.response.length() < 15) {
                        result.message = "RECV DATA ERROR";
                        logger.log(0, Helpers.fileName(), Helpers.lineNumber(), Helpers.methodName(), result.message);

                        return result;
                    }
                }

                state = 0;
            }

            try {
                Thread.sleep(300);
                channel.close();
            } catch (IOException e) {
                Log.instance();
            }
            result.code = 1;
            result.message = "SUCC";
            return result;
        }

        for(int i = 0; i < this.entries.size(); i++) {
            //初始化返回报文
            this.response = "";

            //准备
            prepare(0);

            if(i > 0)
                Thread.sleep(300);

            if(!checkConnection()) {
                return result;
            }

            if (isCancelled()) {
                logger.log(0, Helpers.fileName(), Helpers.lineNumber(), Helpers.methodName(), result.message);
                return result;
            }

            //交易请求
            int code = sendWithAck(entries.get(i));
            //交易出错则直接返回
            if (code < 0) {
                logger.log(0, Helpers.fileName(), Helpers.lineNumber(), Helpers.methodName(), result.message + code);
                return result;
            }

            if (isCancelled()) {
                logger.log(0, Helpers.fileName(), Helpers.lineNumber(), Helpers.methodName(), result.message);
                return result;
            }

            //过程处理
            code = receiveFrame(timeout);
            records.add(this.response);

            //交易出错则直接返回
            if (code < 0) {
                if (code == -2) {
                    result.message = "SESSION END";
                } else if (code == -3) {
                    result.message = "RECV DATA ERROR";
                } else if (code == -4) {
                    result.message = "SOCKET RECV EOT ERROR";
                } else {
                    result.message = "RECV DATA ERROR";
                }
                logger.log(0, Helpers.fileName(), Helpers.lineNumber(), Helpers.methodName(), result.message + code);

                return result;
            }

            if (this.response.length() < 15) {
                result.message = "RECV DATA ERROR";
                logger.log(0, Helpers.fileName(), Helpers.lineNumber(), Helpers.methodName(), result.message);

                return result;
            }

            try {
                Thread.sleep(300);
                channel.close();
            } catch (IOException e) {
                Log.instance();
            }
            state = 0;
        }
        result.code = 1;
        result.message = "SUCC";
        return result;
    }

    public LrcFrameTransaction(Channel channel) {
        this.channel = channel;
    }


    private int sendWithAck(String message) throws IOException {
        byte[] recv = new byte[2];

        if (isCancelled()) {
            logger.log(0, Helpers.fileName(), Helpers.lineNumber(), Helpers.methodName(), result.message);
            return -1;
        }

        //发送交易请求数据
        channel.send(message);

        // wait for the ACK byte
        boolean isAck = false;
        int start = now();
        while((now() - start) < 90) {
            if (isCancelled()) {
                logger.log(0, Helpers.fileName(), Helpers.lineNumber(), Helpers.methodName(), result.message);
                return -1;

            }
            if (channel.hasData()) {
                channel.read(recv, 0, 1);
                isAck = true;
                break;
            }
        }

        logger.log(1, Helpers.fileName(), Helpers.lineNumber(), Helpers.methodName(), Helpers.format(isAck ? new String(recv, 0, 1, "iso-8859-1") : "", 1));
        if(recv[0] == 6) {
            return 0;
        }

        result.message = "RECV ACK ERROR";
        return -1;
    }

    private boolean checkConnection() {

        int code = channel.connect();
        if (code < 0) {


            if (code == -1) {
                result.message = "CONNECT ERROR";
            } else if (code == -3) {
                result.message = "IP FORMAT ERROR";
            } else {
                result.message = "CONNECT ERROR";
            }

            logger.log(0, Helpers.fileName(), Helpers.lineNumber(), Helpers.methodName(), result.message);

            return false;
        }

        return true;
    }

    private void sendAck() {
        try {
            channel.send(String.valueOf('\u0006'));
        }
        catch (Exception e) {
        }
    }

    @Override
    public void close() throws IOException
    {
        channel.close();

    }
}
