package app.packet;

import java.io.IOException;
import java.net.SocketTimeoutException;

import net.Channel;
import util.Log;

class HttpTransaction extends Transaction {
    private Channel channel;

    @Override
    public TransResult execute() throws IOException {
        TransResult transResult = result;

        reset();

        for(int i = 0; i < entries.size(); i++) {
            //初始化返回报文
            response = "";

            //准备
            prepare(0);

            int code = channel.connect();
            if(code < 0) {

                if(code == -1) {
                    transResult.message = "CONNECT ERROR";
                }
                else if(code == -3) {
                    transResult.message = "IP FORMAT ERROR";
                }
                else {
                    transResult.message = "CONNECT ERROR";
                }

                logger.log(0, Helpers.fileName(), Helpers.lineNumber(), Helpers.methodName(), transResult.message);

                return transResult;
            }

            if (isCancelled()) {
                logger.log(0, Helpers.fileName(), Helpers.lineNumber(), Helpers.methodName(), transResult.message);
                return transResult;
            }

            //交易请求
            String request = entries.get(i);
            if (isCancelled()) {
                logger.log(0, Helpers.fileName(), Helpers.lineNumber(), Helpers.methodName(), transResult.message);
                code = -1;
            } else {
                channel.send(request);
                code = 0;
            }
            //交易出错则直接返回
            if(code < 0) {
                logger.log(0, Helpers.fileName(), Helpers.lineNumber(), Helpers.methodName(), transResult.message + code);
                return transResult;
            }
            if (isCancelled()) {
                logger.log(0, Helpers.fileName(), Helpers.lineNumber(), Helpers.methodName(), transResult.message);
                return transResult;
            }

            //过程处理
            byte[] recv = new byte[1024];
            StringBuilder aggregates = new StringBuilder();
            int attempt = 0;
            receive:
            while (true) {
                if (attempt < 6) {
                    int start = now();
                    while((now() - start) < (timeout/100)) {
                        if (isCancelled()) {
                            logger.log(0, Helpers.fileName(), Helpers.lineNumber(), Helpers.methodName(), transResult.message);
                            code = -1;
                            break receive;
                        }

                        //发送数据
                        if(1 == state) {
                            StringBuffer buffer = new StringBuffer();
                            fill(buffer);
                            channel.send(buffer.toString());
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

                    try {
                        while (true) {
                            if (isCancelled()) {
                                throw new SocketTimeoutException();
                            }

                            int executed = channel.read(recv, 0, 1024);
                            if (executed > 0) {
                                aggregates.append(new String(recv, 0, executed, "iso-8859-1"));
                            } else if (executed < 0) {
                                break;  // the server closed the connection
                            }

                            Thread.sleep(40);
                            if (channel.hasData()) {
                                continue;
                            }

                            // the body after the header must hold STX and end with ETX plus one byte;
                            // an answer other than 200 is done once its header is in
                            boolean done = false;
                            try {
                                int status = aggregates.indexOf(" ");
                                if (aggregates.indexOf("\r\n\r\n") > 0 && status > 0
                                        && !aggregates.substring(status + 1, status + 4).equals("200"))
                                    done = true;
                                String body = aggregates.substring(aggregates.indexOf("\r\n\r\n"));
                                String validatable = body.substring(0, body.length() - 1);
                                if (validatable.contains("\u0002")
                                        && validatable.lastIndexOf("\u0003") == (validatable.length() - 1))
                                    done = true;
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

                    //打印日志
                    ((Log.Writer) Log.instance()).write(Helpers.format(aggregates.toString(), 1));
                    //处理报文
                    if(aggregates.length() > 0) {

                        int loc = aggregates.indexOf(" ");
                        if(loc > 0 && aggregates.substring(loc + 1, loc + 4).equals("200")) {
                            loc = aggregates.lastIndexOf("\r\n\r\n");
                            aggregates = new StringBuilder(aggregates.substring(loc + 4));
                            String frame = aggregates.substring(3, aggregates.length() - 2);
                            String[] items = frame.split("\u001c");
                            if("A35".equals(items[0]) && items.length > 4)
                            {
                                try {
                                    Integer.parseInt(items[4]);
                                    response = "";
                                    attempt++;
                                    continue;
                                } catch (NumberFormatException e) {
                                    Helpers.logError(e);
                                }
                            }
                            response = frame;
                            code = 0;
                            break;
                        }
                    }
                    result.message = "BAD REQEUST";
                    logger.log(0, Helpers.fileName(), Helpers.lineNumber(), Helpers.methodName(), result.message);
                }
                code = -3;
                break;
            }

            records.add(response);

            //交易出错则直接返回
            if(code < 0) {
                if(code == -2)
                {
                    transResult.message = "SESSION END";
                }
                else if(code == -3)
                {
                    transResult.message = "RECV DATA ERROR";
                }
                else if(code == -4)
                {
                    transResult.message = "SOCKET RECV EOT ERROR";
                }
                else
                {
                    transResult.message = "RECV DATA ERROR";
                }
                logger.log(0, Helpers.fileName(), Helpers.lineNumber(), Helpers.methodName(), transResult.message + code);

                return transResult;
            }

            if(response.length() < 15) {
                transResult.message = "RECV DATA ERROR";
                logger.log(0, Helpers.fileName(), Helpers.lineNumber(), Helpers.methodName(), transResult.message);

                return transResult;
            }

            state = 0;
        }

        transResult.code = 1;
        transResult.message = "SUCC";
        return transResult;
    }

    @Override
    public void close() throws IOException
    {
        channel.close();

    }

    public HttpTransaction(Channel channel) {
        this.channel = channel;
    }
}
