package app.packet;

import builders.StringBuilders;
import util.Strings;

import java.util.ArrayList;
import java.util.Objects;

class PacketBuilder {
    // Set from the communication type on every pack() call
    private static int commTimeout = 3000;

    public static int pack(Request request, ArrayList<String> frames) {
        ArrayList<String> bodies = new ArrayList<>();
        Helpers logger = new Helpers();
        if (TransportConfig.getCommType().compareTo("HTTP") == 0) {
            commTimeout = 500;
        } else if (TransportConfig.getCommType().compareTo("BLUETOOTH") == 0) {
            commTimeout = 1000;
        } else if (TransportConfig.getCommType().compareTo("SSL") == 0 || TransportConfig.getCommType().compareTo("HTTPS") == 0) {
            commTimeout = 2000;
        } else if (TransportConfig.getCommType().compareTo("TCP") == 0) {
            commTimeout = 500;
        } else {
            commTimeout = 3000;
        }
        if (request == null) {
            logger.log(0, Helpers.callerFile(), Helpers.callerMethod(), Helpers.callerLine(), "packManage,request is null");
            return -998;
        }
        int code = request.transType;
        if (code <= 0) {
            logger.log(0, Helpers.callerFile(), Helpers.callerMethod(), Helpers.callerLine(), "packManage,request no set");
            return -1002;
        }
        // Map the numeric transaction code to its type name
        int index = 0;
        String transType;
        while (true) {
            String[][] table = LrcCheck.TRANS_TYPES;
            if (index >= table.length) {
                transType = "";
                break;
            }
            if (Integer.toString(code).compareTo(table[index][0]) == 0) {
                transType = table[index][1];
                break;
            }
            index++;
        }
        if (transType.length() == 0) {
            logger.log(0, Helpers.callerFile(), Helpers.callerMethod(), Helpers.callerLine(), "packManage,trans type error");
            return -1000;
        }
        String header = text.Joiner.join(text.Joiner.join(transType, "\u001c"), "1.44");
        ArrayList<String> dataList = new ArrayList<>();
        if ("A18".equals(transType)) {
            dataList.add(buildData(transType, request));
        } else {
            dataList.add(buildData(transType, request));
        }
        if (dataList == null || dataList.size() == 0) {
            logger.log(0, Helpers.callerFile(), Helpers.callerMethod(), Helpers.callerLine(), "read Data error");
            return -996;
        }
        for (int i = 0; i < dataList.size(); i++) {
            bodies.add(StringBuilders.startWith(header).append(dataList.get(i)).toString());
        }
        // Frame each body as STX + body + ETX + LRC
        for (int i = 0; i < bodies.size(); i++) {
            String framed = Strings.concat(new StringBuilder(), bodies.get(i), "\u0003");
            char lrc = LrcCheck.calcLrc(framed);
            frames.add(new StringBuilder().append("\u0002").append(framed).append(lrc).toString());
        }
        return 0;
    }

    private static String trimmedSubFields(Request request) {
        Objects.requireNonNull(request);
        String fields = text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(new StringBuilder().append("")
                .append("\u001f").toString(), ""), "\u001f"), ""), "\u001f"), ""), "\u001f"), ""), "\u001f");
        // Count the trailing unit separators
        int count;
        for (count = 0; count < fields.length() && fields.charAt(fields.length() - 1 - count) == '\u001f'; count++) {}
        return text.TextUtil.trimTail(fields, count, 0);
    }

    private static String emptyValue(Request request) {
        Objects.requireNonNull(request);
        return "";
    }

    // Replaces the "[US]" placeholder with the unit separator character
    private static String expandUnitSeparators(String str) {
        if (str.isEmpty()) {
            return "";
        }
        return str.replace("[US]", String.valueOf('\u001f'));
    }

    private static String buildData(String transType, Request request) {
        boolean isA00 = "A00".equals(transType);
        String result = "";
        if (!isA00) {
            StringBuilder builder;
            built: {
                String last;
                appendLast: {
                    String extPrefix;
                    appendExtData: {
                        if (!"A02".equals(transType)) {
                            if ("A04".equals(transType)) {
                                StringBuilder partial = StringBuilders.startWith(text.Joiner.join("", "\u001c"));
                                emptyValue(request);
                                builder = StringBuilders.startWithPair(StringBuilders.startWith(text.Joiner.join(text.Joiner.join(text.Joiner.join(StringBuilders.startWith(text.Joiner.join(text.Joiner.join(text.Joiner.join(StringBuilders.startWith(text.Joiner.join(text.Joiner.join(text.Joiner.join(StringBuilders.startWith(text.Joiner.join(text.Joiner.join(text.Joiner.join(StringBuilders.startWith(text.Joiner.join(text.Joiner.join(text.Joiner.join(partial.append("")
                                        .toString(), "\u001c"), ""), "\u001c")).append(expandUnitSeparators("")).toString(), "\u001c"), ""),
                                        "\u001c")).append(expandUnitSeparators("")).toString(), "\u001c"), ""), "\u001c")).append(expandUnitSeparators(""))
                                        .toString(), "\u001c"), ""), "\u001c")).append(expandUnitSeparators("")).toString(), "\u001c"), ""),
                                        "\u001c")).append(expandUnitSeparators("")).toString(), "\u001c");
                                break built;
                            }
                            String zeroPrefix;
                            appendZero: {
                                if (!"A06".equals(transType)) {
                                    if ("A08".equals(transType)) {
                                        builder = StringBuilders.startWithPair(text.Joiner.join(text.Joiner.join(text.Joiner.join("", "\u001c"), "0"), "\u001c"), "90000");
                                        break built;
                                    }
                                    String plainPrefix;
                                    if (!"A10".equals(transType)) {
                                        if ("A12".equals(transType) || "A16".equals(transType)) {
                                            return result;
                                        }
                                        String separator;
                                        if ("A18".equals(transType)) {
                                            separator = text.Joiner.join("", "\u001c");
                                            builder = new StringBuilder();
                                            builder.append(separator);
                                            Objects.requireNonNull(request);
                                            builder.append("");
                                            break built;
                                        }
                                        if ("A20".equals(transType)) {
                                            String prefix = text.Joiner.join("", "\u001c");
                                            Objects.requireNonNull(request);
                                            StringBuilder partial = StringBuilders.startWith(text.Joiner.join(text.Joiner.join(text.Joiner.join(prefix + "0", "\u001c"),
                                                    ""), "\u001c"));
                                            emptyValue(request);
                                            zeroPrefix = text.Joiner.join(text.Joiner.join(text.Joiner.join(partial.append("").toString(), "\u001c"), ""),
                                                    "\u001c");
                                            builder = new StringBuilder();
                                            break appendZero;
                                        }
                                        if ("A22".equals(transType)) {
                                            separator = text.Joiner.join("", "\u001c");
                                            builder = new StringBuilder();
                                            builder.append(separator);
                                            Objects.requireNonNull(request);
                                            builder.append("");
                                            break built;
                                        }
                                        if ("A24".equals(transType)) {
                                            String prefix = text.Joiner.join("", "\u001c");
                                            Objects.requireNonNull(request);
                                            plainPrefix = text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join("" + prefix, "\u001c"), ""), "\u001c"),
                                                    ""), "\u001c");
                                            builder = new StringBuilder();
                                        } else {
                                            if ("A26".equals(transType)) {
                                                return result;
                                            }
                                            if ("A28".equals(transType)) {
                                                String prefix = text.Joiner.join("", "\u001c");
                                                Objects.requireNonNull(request);
                                                StringBuilder partial = StringBuilders.startWith(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(""
                                                        + prefix, "\u001c"), "1"), "\u001c"), ""), "\u001c"), ""), "\u001c"),
                                                        ""), "\u001c"), ""), "\u001c"), ""), "\u001c"), ""), "\u001c"));
                                                emptyValue(request);
                                                plainPrefix = text.Joiner.join(StringBuilders.startWith(text.Joiner.join(partial.append("").toString(), "\u001c"))
                                                        .append(LrcCheck.numericField(-1)).toString(), "\u001c");
                                                builder = new StringBuilder();
                                            } else {
                                                if ("A30".equals(transType)) {
                                                    String prefix = text.Joiner.join("", "\u001c");
                                                    Objects.requireNonNull(request);
                                                    StringBuilder partial = StringBuilders.startWith(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(""
                                                            + prefix, "\u001c"), ""), "\u001c"), ""), "\u001c"), ""),
                                                            "\u001c"), ""), "\u001c"), ""), "\u001c"), ""), "\u001c"),
                                                            ""), "\u001c"), ""), "\u001c"), ""), "\u001c"));
                                                    emptyValue(request);
                                                    zeroPrefix = text.Joiner.join(StringBuilders.startWith(text.Joiner.join(StringBuilders.startWith(text.Joiner.join(partial.append("")
                                                            .toString(), "\u001c")).append(LrcCheck.numericField(-1)).toString(),
                                                            "\u001c")).append(buildExtData(request)).toString(), "\u001c");
                                                    builder = new StringBuilder();
                                                    break appendZero;
                                                }
                                                if ("A32".equals(transType)) {
                                                    return result;
                                                }
                                                if ("A36".equals(transType)) {
                                                    String prefix = text.Joiner.join("", "\u001c");
                                                    Objects.requireNonNull(request);
                                                    zeroPrefix = text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(""
                                                            + prefix, "\u001c"), ""), "\u001c"), ""), "\u001c"), ""),
                                                            "\u001c"), ""), "\u001c"), ""), "\u001c");
                                                    builder = new StringBuilder();
                                                    break appendZero;
                                                }
                                                if ("A38".equals(transType)) {
                                                    separator = text.Joiner.join("", "\u001c");
                                                    builder = new StringBuilder();
                                                    builder.append(separator);
                                                    Objects.requireNonNull(request);
                                                    builder.append("");
                                                    break built;
                                                }
                                                if ("A40".equals(transType)) {
                                                    extPrefix = text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(StringBuilders.startWith(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(StringBuilders.startWith(text.Joiner.join("",
                                                            "\u001c")).append(trimmedSubFields(request)).toString(), "\u001c"), ""),
                                                            "\u001c"), "1"), "\u001c"), ""), "\u001c"), ""), "\u001c"),
                                                            ""), "\u001c"), ""), "\u001c"), ""), "\u001c"))
                                                            .append(longSubFields(request)).toString(), "\u001c"), ""), "\u001c"), ""),
                                                            "\u001c");
                                                    builder = new StringBuilder();
                                                    break appendExtData;
                                                }
                                                if ("A42".equals(transType)) {
                                                    String prefix = text.Joiner.join("", "\u001c");
                                                    Objects.requireNonNull(request);
                                                    extPrefix = text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(""
                                                            + prefix, "\u001c"), ""), "\u001c"), ""), "\u001c"), ""),
                                                            "\u001c"), ""), "\u001c"), ""), "\u001c"), ""), "\u001c");
                                                    builder = new StringBuilder();
                                                    break appendExtData;
                                                }
                                                if ("A44".equals(transType)) {
                                                    String prefix = text.Joiner.join("", "\u001c");
                                                    Objects.requireNonNull(request);
                                                    zeroPrefix = text.Joiner.join(text.Joiner.join(text.Joiner.join("" + prefix, "\u001c"), ""), "\u001c");
                                                    builder = new StringBuilder();
                                                    break appendZero;
                                                }
                                                if ("A46".equals(transType)) {
                                                    String prefix = text.Joiner.join("", "\u001c");
                                                    Objects.requireNonNull(request);
                                                    extPrefix = text.Joiner.join(text.Joiner.join(text.Joiner.join("" + prefix, "\u001c"), ""), "\u001c");
                                                    builder = new StringBuilder();
                                                    break appendExtData;
                                                }
                                                if ("A48".equals(transType)) {
                                                    String prefix = text.Joiner.join("", "\u001c");
                                                    Objects.requireNonNull(request);
                                                    extPrefix = text.Joiner.join(text.Joiner.join(text.Joiner.join("" + prefix, "\u001c"), ""), "\u001c");
                                                    builder = new StringBuilder();
                                                    break appendExtData;
                                                }
                                                if ("A50".equals(transType)) {
                                                    StringBuilder partial = StringBuilders.startWith(text.Joiner.join("", "\u001c"));
                                                    emptyValue(request);
                                                    extPrefix = text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(StringBuilders.startWith(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(StringBuilders.startWith(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(StringBuilders.startWith(text.Joiner.join(StringBuilders.startWith(text.Joiner.join(partial.append("")
                                                            .toString(), "\u001c")).append(LrcCheck.numericField(-1)).toString(),
                                                            "\u001c")).append(trimmedSubFields(request)).toString(), "\u001c"), ""),
                                                            "\u001c"), ""), "\u001c"), ""), "\u001c"), ""), "\u001c"),
                                                            ""), "\u001c"), ""), "\u001c"), ""), "\u001c"), ""),
                                                            "\u001c")).append(shortSubFields(request)).toString(), "\u001c"), ""),
                                                            "\u001c"), ""), "\u001c"), ""), "\u001c"), ""), "\u001c"),
                                                            ""), "\u001c"), ""), "\u001c")).append(longSubFields(request)).toString(),
                                                            "\u001c"), ""), "\u001c"), ""), "\u001c");
                                                    builder = new StringBuilder();
                                                    break appendExtData;
                                                }
                                                if ("A52".equals(transType)) {
                                                    String prefix = text.Joiner.join("", "\u001c");
                                                    Objects.requireNonNull(request);
                                                    extPrefix = text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join("" + prefix, "\u001c"), ""),
                                                            "\u001c"), ""), "\u001c");
                                                    builder = new StringBuilder();
                                                    break appendExtData;
                                                }
                                                if ("A54".equals(transType)) {
                                                    builder = StringBuilders.startWith(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(StringBuilders.startWith(text.Joiner.join("",
                                                            "\u001c")).append(request.leadField).toString(), "\u001c"), ""),
                                                            "\u001c"), ""), "\u001c"), ""), "\u001c"), ""), "\u001c"),
                                                            ""), "\u001c"), ""), "\u001c"), ""), "\u001c"), ""),
                                                            "\u001c"), ""), "\u001c"));
                                                    last = request.tailField;
                                                    break appendLast;
                                                }
                                                if ("A56".equals(transType)) {
                                                    String prefix = text.Joiner.join("", "\u001c");
                                                    Objects.requireNonNull(request);
                                                    zeroPrefix = text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(""
                                                            + prefix, "\u001c"), ""), "\u001c"), ""), "\u001c"), ""),
                                                            "\u001c"), ""), "\u001c"), ""), "\u001c"), ""), "\u001c"),
                                                            ""), "\u001c"), ""), "\u001c"), ""), "\u001c"), ""),
                                                            "\u001c"), ""), "\u001c"), ""), "\u001c"), ""), "\u001c"),
                                                            ""), "\u001c");
                                                    builder = new StringBuilder();
                                                    break appendZero;
                                                }
                                                if ("A58".equals(transType)) {
                                                    String prefix = text.Joiner.join("", "\u001c");
                                                    Objects.requireNonNull(request);
                                                    StringBuilder partial = StringBuilders.startWith(text.Joiner.join("" + prefix, "\u001c"));
                                                    emptyValue(request);
                                                    plainPrefix = text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(partial.append("")
                                                            .toString(), "\u001c"), ""), "\u001c"), ""), "\u001c");
                                                    builder = new StringBuilder();
                                                } else if ("A60".equals(transType)) {
                                                    String prefix = text.Joiner.join("", "\u001c");
                                                    Objects.requireNonNull(request);
                                                    plainPrefix = text.Joiner.join("" + prefix, "\u001c");
                                                    builder = new StringBuilder();
                                                } else if ("A62".equals(transType)) {
                                                    String prefix = text.Joiner.join("", "\u001c");
                                                    Objects.requireNonNull(request);
                                                    plainPrefix = text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(""
                                                            + prefix, "\u001c"), ""), "\u001c"), ""), "\u001c"), ""),
                                                            "\u001c"), ""), "\u001c"), ""), "\u001c");
                                                    builder = new StringBuilder();
                                                } else {
                                                    if ("A64".equals(transType)) {
                                                        extPrefix = text.Joiner.join("", "\u001c");
                                                        builder = new StringBuilder();
                                                        break appendExtData;
                                                    }
                                                    if ("A66".equals(transType)) {
                                                        StringBuilder partial = StringBuilders.startWith(text.Joiner.join("", "\u001c"));
                                                        emptyValue(request);
                                                        plainPrefix = text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(partial.append("")
                                                                .toString(), "\u001c"), null), "\u001c"), null),
                                                                "\u001c"), null), "\u001c");
                                                        builder = new StringBuilder();
                                                    } else {
                                                        if ("A68".equals(transType)) {
                                                            String prefix = text.Joiner.join("", "\u001c");
                                                            Objects.requireNonNull(request);
                                                            zeroPrefix = text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(""
                                                                    + prefix, "\u001c"), ""), "\u001c"), ""), "\u001c"), ""),
                                                                    "\u001c"), ""), "\u001c"), ""), "\u001c"), ""),
                                                                    "\u001c"), ""), "\u001c"), ""), "\u001c"), ""),
                                                                    "\u001c"), ""), "\u001c");
                                                            builder = new StringBuilder();
                                                            break appendZero;
                                                        }
                                                        if ("A70".equals(transType)) {
                                                            String prefix = text.Joiner.join("", "\u001c");
                                                            Objects.requireNonNull(request);
                                                            plainPrefix = text.Joiner.join("" + prefix, "\u001c");
                                                            builder = new StringBuilder();
                                                        } else {
                                                            if ("A72".equals(transType)) {
                                                                String prefix = text.Joiner.join("", "\u001c");
                                                                Objects.requireNonNull(request);
                                                                builder = StringBuilders.startWith(text.Joiner.join(text.Joiner.join(text.Joiner.join("" + prefix,
                                                                        "\u001c"), ""), "\u001c"));
                                                                builder.append("");
                                                                break built;
                                                            }
                                                            if (!"A76".equals(transType)) {
                                                                return result;
                                                            }
                                                            String prefix = text.Joiner.join("", "\u001c");
                                                            Objects.requireNonNull(request);
                                                            plainPrefix = text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(""
                                                                    + prefix, "\u001c"), ""), "\u001c"), ""), "\u001c"), ""),
                                                                    "\u001c"), ""), "\u001c"), ""), "\u001c");
                                                            builder = new StringBuilder();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        String separator = text.Joiner.join("", "\u001c");
                                        Objects.requireNonNull(request);
                                        plainPrefix = text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(""
                                                + separator, "\u001c"), ""), "\u001c"), ""), "\u001c"), ""), "\u001c"), ""),
                                                "\u001c"), ""), "\u001c"), ""), "\u001c");
                                        builder = new StringBuilder();
                                    }
                                    builder.append(plainPrefix);
                                    builder.append("");
                                    break built;
                                }
                                String separator = text.Joiner.join("", "\u001c");
                                Objects.requireNonNull(request);
                                zeroPrefix = text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(""
                                        + separator, "\u001c"), ""), "\u001c"), ""), "\u001c"), ""), "\u001c"), ""), "\u001c"),
                                        ""), "\u001c");
                                builder = new StringBuilder();
                            }
                            builder.append(zeroPrefix);
                            builder.append("0");
                            break built;
                        }
                        StringBuilder partial = StringBuilders.startWith(text.Joiner.join("", "\u001c"));
                        emptyValue(request);
                        extPrefix = text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(partial.append("")
                                .toString(), "\u001c"), ""), "\u001c"), ""), "\u001c"), ""), "\u001c"), ""), "\u001c"),
                                ""), "\u001c");
                        builder = new StringBuilder();
                    }
                    builder.append(extPrefix);
                    last = buildExtData(request);
                }
                builder.append(last);
            }
            result = builder.toString();
        }
        return result;
    }

    // Builds the KEY=value list, joined by unit separators, from the extra parameters that are set
    private static String buildExtData(Request request) {
        Objects.requireNonNull(request);
        String tableNum = LrcCheck.getExtParam("", "TableNum");
        String ext;
        if (!tableNum.isEmpty()) {
            ext = text.Joiner.join(text.Joiner.join3("", "TABLE=", tableNum), "\u001f");
        } else {
            ext = "";
        }
        String guestNum = LrcCheck.getExtParam("", "GuestNum");
        if (!guestNum.isEmpty()) {
            ext = text.Joiner.join(text.Joiner.join3(ext, "GUEST=", guestNum), "\u001f");
        }
        String signatureCapture = LrcCheck.getExtParam("", "SignatureCapture");
        if (!signatureCapture.isEmpty()) {
            ext = text.Joiner.join(text.Joiner.join3(ext, "SIGN=", signatureCapture), "\u001f");
        }
        String ticketNum = LrcCheck.getExtParam("", "TicketNum");
        if (!ticketNum.isEmpty()) {
            ext = text.Joiner.join(text.Joiner.join3(ext, "TICKET=", ticketNum), "\u001f");
        }
        String hRefNum = LrcCheck.getExtParam("", "HRefNum");
        if (!hRefNum.isEmpty()) {
            ext = text.Joiner.join(text.Joiner.join3(ext, "HREF=", hRefNum), "\u001f");
        }
        String tipRequest = LrcCheck.getExtParam("", "TipRequest");
        if (!tipRequest.isEmpty()) {
            ext = text.Joiner.join(text.Joiner.join3(ext, "TIPREQ=", tipRequest), "\u001f");
        }
        String signUploadFlag = LrcCheck.getExtParam("", "SignUploadFlag");
        if (!signUploadFlag.isEmpty()) {
            ext = text.Joiner.join(text.Joiner.join3(ext, "SIGNUPLOAD=", signUploadFlag), "\u001f");
        }
        String reportStatus = LrcCheck.getExtParam("", "ReportStatus");
        if (!reportStatus.isEmpty()) {
            ext = text.Joiner.join(text.Joiner.join3(ext, "REPORTSTATUS=", reportStatus), "\u001f");
        }
        String token = LrcCheck.getExtParam("", "Token");
        if (!token.isEmpty()) {
            ext = text.Joiner.join(text.Joiner.join3(ext, "TOKEN=", token), "\u001f");
        }
        String tokenRequest = LrcCheck.getExtParam("", "TokenRequest");
        if (!tokenRequest.isEmpty()) {
            ext = text.Joiner.join(text.Joiner.join3(ext, "TOKENREQUEST=", tokenRequest), "\u001f");
        }
        String cardType = LrcCheck.getExtParam("", "CardType");
        if (!cardType.isEmpty()) {
            ext = text.Joiner.join(text.Joiner.join3(ext, "CARDTYPE=", cardType), "\u001f");
        }
        String cardTypeBitmap = LrcCheck.getExtParam("", "CardTypeBitmap");
        if (!cardTypeBitmap.isEmpty()) {
            ext = text.Joiner.join(text.Joiner.join3(ext, "CARDTYPEBITMAP=", cardTypeBitmap), "\u001f");
        }
        String amountLine = LrcCheck.getExtParam("", "AmountLine");
        if (!amountLine.isEmpty()) {
            ext = text.Joiner.join(text.Joiner.join3(ext, "AMOUNTLINE=", amountLine), "\u001f");
        }
        String mmId = LrcCheck.getExtParam("", "MM_ID");
        if (!mmId.isEmpty()) {
            ext = text.Joiner.join(text.Joiner.join3(ext, "MM_ID=", mmId), "\u001f");
        }
        String mmName = LrcCheck.getExtParam("", "MM_Name");
        if (!mmName.isEmpty()) {
            ext = text.Joiner.join(text.Joiner.join3(ext, "MM_NAME=", mmName), "\u001f");
        }
        // Drop the trailing separator
        return !"".equals(ext) ? ext.substring(0, ext.length() - 1) : ext;
    }

    private static String shortSubFields(Request request) {
        return text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join("\u001f", ""), "\u001f"), ""), "\u001f");
    }

    private static String longSubFields(Request request) {
        return text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join(text.Joiner.join("\u001f", ""), "\u001f"),
                ""), "\u001f"), ""), "\u001f"), ""), "\u001f"), ""), "\u001f"), "");
    }
}
