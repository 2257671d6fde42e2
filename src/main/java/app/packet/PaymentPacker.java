package app.packet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import collect.MapBuilder;
import config.Features;
import strings.StringBuilders;
import text.StringUtil;
import text.TextUtil;

class PaymentPacker {
    // Request field names mapped to the keys used in the extended data block.
    private static final Map fieldCodes;

    static {
        MapBuilder builder = MapBuilder.create();
        builder.put("TableNum", "TABLE");
        builder.put("GuestNum", "GUEST");
        builder.put("SignatureCapture", "SIGN");
        builder.put("TicketNum", "TICKET");
        builder.put("HRefNum", "HREF");
        builder.put("TipRequest", "TIPREQ");
        builder.put("SignUploadFlag", "SIGNUPLOAD");
        builder.put("ReportStatus", "REPORTSTATUS");
        builder.put("Token", "TOKEN");
        builder.put("TokenRequest", "TOKENREQUEST");
        builder.put("CardType", "CARDTYPE");
        builder.put("CardTypeBitmap", "CARDTYPEBITMAP");
        builder.put("PassthruData", "PASSTHRUDATA");
        builder.put("Odometer", "ODOMETER");
        builder.put("VehicleNo", "VEHICLENO");
        builder.put("JobNo", "JOBNO");
        builder.put("DriverID", "DRIVERID");
        builder.put("EmployeeNo", "EMPLOYEENO");
        builder.put("LicenseNo", "LICENSENO");
        builder.put("JobID", "JOBID");
        builder.put("DepartmentNo", "DEPARTMENTNO");
        builder.put("CustomerData", "CUSTOMERDATA");
        builder.put("UserID", "USERID");
        builder.put("VehicleID", "VEHICLEID");
        builder.put("ReturnReason", "RETURNREASON");
        builder.put("OrigTransDate", "ORIGTRANSDATE");
        builder.put("OrigPAN", "ORIGPAN");
        builder.put("OrigExpiryDate", "ORIGEXPIRYDATE");
        builder.put("OrigTransTime", "ORIGTRANSTIME");
        builder.put("DisProgPrompts", "DISPROGPROMPTS");
        builder.put("GatewayID", "GATEWAYID");
        builder.put("EntryModeBitmap", "ENTRYMODEBITMAP");
        builder.put("GetSign", "GETSIGN");
        builder.put("ReceiptPrint", "RECEIPTPRINT");
        builder.put("CPMode", "CPMODE");
        builder.put("Track1Data", "TRACK1DATA");
        builder.put("Track2Data", "TRACK2DATA");
        builder.put("Track3Data", "TRACK3DATA");
        builder.put("DebitNetwork", "DEBITNETWORK");
        builder.put("MM_ID", "MM_ID");
        builder.put("MM_Name", "MM_NAME");
        builder.put("FleetPromptCode", "FLEETPROMPTCODE");
        builder.put("CustomerEnrollmentCode", "CUSTOMERENROLLMENTCODE");
        builder.put("StationNo", "STATIONNO");
        builder.put("OrigSettlementDate", "ORIGSETTLEMENTDATE");
        builder.put("OrigTransType", "ORIGTRANSTYPE");
        builder.put("CustomizeData1", "CUSTOMIZEDATA1");
        builder.put("CustomizeData2", "CUSTOMIZEDATA2");
        builder.put("CustomizeData3", "CUSTOMIZEDATA3");
        builder.put("ForceFSA", "FORCEFSA");
        builder.put("AddlRspDataRequest", "ADDLRSPDATAREQUEST");
        builder.put("UserLanguage", "USERLANGUAGE");
        builder.put("ForceCC", "FORCECC");
        builder.put("GlobalUID", "GLOBALUID");
        fieldCodes = builder.build();
    }

    static int packPayment(PaymentRequest paymentRequest, ArrayList frames) {
        ArrayList bodies = new ArrayList<>();
        ErrorLogger errorLogger = new ErrorLogger();
        int result;
        if (paymentRequest.transType != -1) {
            int tenderType = paymentRequest.tenderType;
            if (tenderType != -1) {
                int i = 0;
                String body;
                String tenderCode;
                // Look up the tender code for the numeric tender type.
                while (true) {
                    String[][] tenderTable = LrcCheck.tenderTable;
                    int length = tenderTable.length;
                    body = "";
                    if (i >= length) {
                        tenderCode = "";
                        break;
                    }
                    if (Integer.toString(tenderType).compareTo(tenderTable[i][0]) == 0) {
                        tenderCode = tenderTable[i][1];
                        break;
                    }
                    i++;
                }
                if (tenderCode.length() == 0) {
                    errorLogger.log(0, ErrorLogger.getFileName(), ErrorLogger.getClassName(), ErrorLogger.getMethodName(), "packPayment,tender type error");
                    result = -1001;
                } else {
                    String header = StringUtil.concat(StringUtil.concat(StringUtil.concat(tenderCode, "\u001c"), "1.44"), "\u001c");
                    String transTypeCode = LrcCheck.transTypeCode(paymentRequest.transType);
                    if (transTypeCode.length() == 0) {
                        errorLogger.log(0, ErrorLogger.getFileName(), ErrorLogger.getClassName(), ErrorLogger.getMethodName(), "packPayment,trans type error");
                        result = -1000;
                    } else {
                        String prefix = StringUtil.concat(StringUtil.concat(header, transTypeCode), "\u001c");

                        // Amount block
                        String amountBlock = trimTrailingSeparators(StringUtil.concat(StringUtil.concat(StringUtil.concat(StringUtil.concat(
                                StringUtil.concat(StringUtil.concat(StringUtil.concat(StringUtil.concat(StringUtil.concat(StringUtil.concat(
                                        StringUtil.concat(StringUtil.concat(StringBuilders.newBuilder("").append(paymentRequest.amount).toString(),
                                                "\u001f"), ""), "\u001f"), ""), "\u001f"), ""), "\u001f"), ""), "\u001f"), ""), "\u001f"), ""));

                        // Account block
                        StringBuilder accountBuilder = StringBuilders.newBuilder("");
                        StringBuilder expDateBuilder = StringBuilders.newBuilder(StringUtil.concat(
                                StringBuilders.appendField(paymentRequest.fields, "Account", accountBuilder), "\u001f"));
                        StringBuilder cvvBuilder = StringBuilders.newBuilder(StringUtil.concat(
                                StringBuilders.appendField(paymentRequest.fields, "ExpDate", expDateBuilder), "\u001f"));
                        StringBuilder tenderFlagBuilder = StringBuilders.newBuilder(StringUtil.concat(
                                StringBuilders.appendField(paymentRequest.fields, "CVV", cvvBuilder), "\u001f"));
                        int tender = paymentRequest.tenderType;
                        String tenderFlag;
                        if (tender == 5) {
                            tenderFlag = "C";
                        } else if (tender == 4) {
                            if (LrcCheck.getField(paymentRequest.fields, "EBTFoodStampVoucher").compareTo("T") != 0) {
                                tenderFlag = "F";
                            } else {
                                tenderFlag = "V";
                            }
                        } else if (tender != 9) {
                            tenderFlag = "";
                        } else {
                            tenderFlag = LrcCheck.getField(paymentRequest.fields, "EBTType");
                            if ("".equals(tenderFlag) && LrcCheck.getField(paymentRequest.fields, "EBTFoodStampVoucher").compareTo("T") == 0) {
                                tenderFlag = "V";
                            }
                        }
                        StringBuilder voucherBuilder = StringBuilders.newBuilder(StringUtil.concat(
                                tenderFlagBuilder.append(tenderFlag).toString(), "\u001f"));
                        String voucher = StringUtil.concat(StringBuilders.appendField(paymentRequest.fields, "VoucherNum", voucherBuilder), "\u001f");
                        String field = LrcCheck.getField(paymentRequest.fields, "Force");
                        StringBuilder firstNameBuilder = StringBuilders.newBuilder(StringUtil.concat(
                                StringBuilders.newBuilder(voucher).append("T".equals(field) ? "1" : "").toString(), "\u001f"));
                        StringBuilder lastNameBuilder = StringBuilders.newBuilder(StringUtil.concat(
                                StringBuilders.appendField(paymentRequest.fields, "FirstName", firstNameBuilder), "\u001f"));
                        StringBuilder countryCodeBuilder = StringBuilders.newBuilder(StringUtil.concat(
                                StringBuilders.appendField(paymentRequest.fields, "LastName", lastNameBuilder), "\u001f"));
                        StringBuilder stateCodeBuilder = StringBuilders.newBuilder(StringUtil.concat(
                                StringBuilders.appendField(paymentRequest.fields, "CountryCode", countryCodeBuilder), "\u001f"));
                        StringBuilder cityNameBuilder = StringBuilders.newBuilder(StringUtil.concat(
                                StringBuilders.appendField(paymentRequest.fields, "StateCode", stateCodeBuilder), "\u001f"));
                        StringBuilder emailBuilder = StringBuilders.newBuilder(StringUtil.concat(
                                StringBuilders.appendField(paymentRequest.fields, "CityName", cityNameBuilder), "\u001f"));
                        String accountBlock = trimTrailingSeparators(StringUtil.concat(
                                StringBuilders.appendField(paymentRequest.fields, "EmailAddress", emailBuilder), "\u001f"));

                        // Trace block
                        StringBuilder timeStampBuilder = StringBuilders.newBuilder(StringUtil.concat(StringUtil.concat(StringUtil.concat(
                                StringUtil.concat(StringUtil.concat(StringUtil.concat(StringUtil.concat(
                                        StringBuilders.newBuilder("").append(paymentRequest.taxAmount).toString(), "\u001f"), ""), "\u001f"), ""),
                                "\u001f"), ""), "\u001f"));
                        String traceBlock = trimTrailingSeparators(StringUtil.concat(StringUtil.concat(StringUtil.concat(StringUtil.concat(
                                StringBuilders.appendField(paymentRequest.fields, "TimeStamp", timeStampBuilder), "\u001f"), ""), "\u001f"),
                                LrcCheck.getField(paymentRequest.fields, "OrigECRRefNum")));

                        // AVS block
                        String avsBlock = trimTrailingSeparators(StringUtil.concat(StringUtil.concat(StringUtil.concat(
                                StringUtil.concat("", "\u001f"), ""), "\u001f"), ""));

                        // Cashier block
                        StringBuilder shiftBuilder = StringBuilders.newBuilder(StringUtil.concat("", "\u001f"));
                        String cashierBlock = trimTrailingSeparators(StringBuilders.appendField(paymentRequest.fields, "ShiftID", shiftBuilder));

                        String packLevel3Data = packLevel3Data(paymentRequest);

                        // MOTO / e-commerce block
                        StringBuilder motoModeBuilder = StringBuilders.newBuilder("");
                        StringBuilder motoTransTypeBuilder = StringBuilders.newBuilder(StringUtil.concat(
                                StringBuilders.appendField(paymentRequest.fields, "MOTOECommerceMode", motoModeBuilder), "\u001f"));
                        StringBuilder secureTypeBuilder = StringBuilders.newBuilder(StringUtil.concat(
                                StringBuilders.appendField(paymentRequest.fields, "MOTOECommerceTransType", motoTransTypeBuilder), "\u001f"));
                        StringBuilder orderNumBuilder = StringBuilders.newBuilder(StringUtil.concat(
                                StringBuilders.appendField(paymentRequest.fields, "ECommerceSecureType", secureTypeBuilder), "\u001f"));
                        StringBuilder installmentsBuilder = StringBuilders.newBuilder(StringUtil.concat(
                                StringBuilders.appendField(paymentRequest.fields, "MOTOECommerceOrderNum", orderNumBuilder), "\u001f"));
                        StringBuilder currentInstallmentBuilder = StringBuilders.newBuilder(StringUtil.concat(
                                StringBuilders.appendField(paymentRequest.fields, "Installments", installmentsBuilder), "\u001f"));
                        String motoBlock = trimTrailingSeparators(StringBuilders.appendField(paymentRequest.fields, "CurrentInstallment", currentInstallmentBuilder));

                        // Extended data block: token and card type entries go last
                        StringBuilder extData = new StringBuilder("");
                        StringBuilder tokenData = new StringBuilder();
                        StringBuilder cardTypeData = new StringBuilder();
                        for (String key : (Set<String>) fieldCodes.keySet()) {
                            String value = LrcCheck.getField(paymentRequest.fields, key);
                            if (!value.isEmpty()) {
                                String code = (String) fieldCodes.get(key);
                                if ("Token".equals(key)) {
                                    tokenData.append(code);
                                    tokenData.append("=");
                                    tokenData.append(value);
                                    tokenData.append("\u001f");
                                } else if ("CardType".equals(key)) {
                                    cardTypeData.append(code);
                                    cardTypeData.append("=");
                                    cardTypeData.append(value);
                                    cardTypeData.append("\u001f");
                                } else {
                                    extData.append(code);
                                    extData.append("=");
                                    extData.append(value);
                                    extData.append("\u001f");
                                }
                            }
                        }
                        StringBuilder allExtData = extData.append(tokenData.toString()).append(cardTypeData.toString());
                        String extDataBlock = trimTrailingSeparators(allExtData.toString());

                        // Check block
                        StringBuilder checkSaleTypeBuilder = StringBuilders.newBuilder("");
                        StringBuilder routingNumBuilder = StringBuilders.newBuilder(StringUtil.concat(
                                StringBuilders.appendField(paymentRequest.fields, "CheckSaleType", checkSaleTypeBuilder), "\u001f"));
                        StringBuilder checkAccountBuilder = StringBuilders.newBuilder(StringUtil.concat(
                                StringBuilders.appendField(paymentRequest.fields, "CheckRoutingNum", routingNumBuilder), "\u001f"));
                        StringBuilder checkNumBuilder = StringBuilders.newBuilder(StringUtil.concat(
                                StringBuilders.appendField(paymentRequest.fields, "Account", checkAccountBuilder), "\u001f"));
                        StringBuilder checkTypeBuilder = StringBuilders.newBuilder(StringUtil.concat(
                                StringBuilders.appendField(paymentRequest.fields, "CheckNum", checkNumBuilder), "\u001f"));
                        StringBuilder idTypeBuilder = StringBuilders.newBuilder(StringUtil.concat(
                                StringBuilders.appendField(paymentRequest.fields, "CheckType", checkTypeBuilder), "\u001f"));
                        StringBuilder idValueBuilder = StringBuilders.newBuilder(StringUtil.concat(
                                StringBuilders.appendField(paymentRequest.fields, "CheckIDType", idTypeBuilder), "\u001f"));
                        StringBuilder birthBuilder = StringBuilders.newBuilder(StringUtil.concat(
                                StringBuilders.appendField(paymentRequest.fields, "CheckIDValue", idValueBuilder), "\u001f"));
                        StringBuilder phoneBuilder = StringBuilders.newBuilder(StringUtil.concat(
                                StringBuilders.appendField(paymentRequest.fields, "Birth", birthBuilder), "\u001f"));
                        String checkBlock = trimTrailingSeparators(StringUtil.concat(StringUtil.concat(
                                StringBuilders.appendField(paymentRequest.fields, "PhoneNum", phoneBuilder), "\u001f"), ""));

                        // The blocks sent depend on the tender code
                        if ("T00".equals(tenderCode)) {
                            StringBuilder echoBuilder = StringBuilders.newBuilder(StringUtil.concat(StringUtil.concat(StringUtil.concat(
                                    StringUtil.concat(StringUtil.concat(StringUtil.concat(StringUtil.concat(StringUtil.concat(
                                            StringUtil.concat(StringUtil.concat(StringUtil.concat(StringUtil.concat(StringUtil.concat(
                                                    StringUtil.concat(StringUtil.concat(StringUtil.concat("", amountBlock), "\u001c"),
                                                            accountBlock), "\u001c"), traceBlock), "\u001c"), avsBlock), "\u001c"),
                                            cashierBlock), "\u001c"), packLevel3Data), "\u001c"), motoBlock), "\u001c"), extDataBlock),
                                    "\u001c"));
                            String echoData = StringUtil.concat(StringBuilders.appendField(paymentRequest.fields, "POSEchoData", echoBuilder), "\u001c");
                            StringBuilder payload = new StringBuilder();
                            payload.append(echoData);
                            payload.append("0");
                            body = payload.toString();
                        } else if ("T02".equals(tenderCode)) {
                            StringBuilder echoBuilder = StringBuilders.newBuilder(StringUtil.concat(StringUtil.concat(StringUtil.concat(
                                    StringUtil.concat(StringUtil.concat(StringUtil.concat(StringUtil.concat(StringUtil.concat(
                                            StringUtil.concat(StringUtil.concat("", amountBlock), "\u001c"), accountBlock), "\u001c"),
                                            traceBlock), "\u001c"), cashierBlock), "\u001c"), extDataBlock), "\u001c"));
                            String echoData = StringUtil.concat(StringBuilders.appendField(paymentRequest.fields, "POSEchoData", echoBuilder), "\u001c");
                            StringBuilder payload = new StringBuilder();
                            payload.append(echoData);
                            payload.append("0");
                            body = payload.toString();
                        } else if ("T04".equals(tenderCode)) {
                            StringBuilder echoBuilder = StringBuilders.newBuilder(StringUtil.concat(StringUtil.concat(StringUtil.concat(
                                    StringUtil.concat(StringUtil.concat(StringUtil.concat(StringUtil.concat(StringUtil.concat(
                                            StringUtil.concat(StringUtil.concat("", amountBlock), "\u001c"), accountBlock), "\u001c"),
                                            traceBlock), "\u001c"), cashierBlock), "\u001c"), extDataBlock), "\u001c"));
                            String echoData = StringUtil.concat(StringBuilders.appendField(paymentRequest.fields, "POSEchoData", echoBuilder), "\u001c");
                            StringBuilder payload = new StringBuilder();
                            payload.append(echoData);
                            payload.append("0");
                            body = payload.toString();
                        } else if ("T06".equals(tenderCode)) {
                            StringBuilder echoBuilder = StringBuilders.newBuilder(StringUtil.concat(StringUtil.concat(StringUtil.concat(
                                    StringUtil.concat(StringUtil.concat(StringUtil.concat(StringUtil.concat(StringUtil.concat(
                                            StringUtil.concat(StringUtil.concat("", amountBlock), "\u001c"), accountBlock), "\u001c"),
                                            traceBlock), "\u001c"), cashierBlock), "\u001c"), extDataBlock), "\u001c"));
                            String echoData = StringUtil.concat(StringBuilders.appendField(paymentRequest.fields, "POSEchoData", echoBuilder), "\u001c");
                            StringBuilder payload = new StringBuilder();
                            payload.append(echoData);
                            payload.append("0");
                            body = payload.toString();
                        } else if ("T08".equals(tenderCode)) {
                            StringBuilder echoBuilder = StringBuilders.newBuilder(StringUtil.concat(StringUtil.concat(StringUtil.concat(
                                    StringUtil.concat(StringUtil.concat(StringUtil.concat(StringUtil.concat(StringUtil.concat(
                                            StringUtil.concat(StringUtil.concat("", amountBlock), "\u001c"), accountBlock), "\u001c"),
                                            traceBlock), "\u001c"), cashierBlock), "\u001c"), extDataBlock), "\u001c"));
                            String echoData = StringUtil.concat(StringBuilders.appendField(paymentRequest.fields, "POSEchoData", echoBuilder), "\u001c");
                            StringBuilder payload = new StringBuilder();
                            payload.append(echoData);
                            payload.append("0");
                            body = payload.toString();
                        } else if ("T10".equals(tenderCode)) {
                            StringBuilder echoBuilder = StringBuilders.newBuilder(StringUtil.concat(StringUtil.concat(StringUtil.concat(
                                    StringUtil.concat(StringUtil.concat(StringUtil.concat(StringUtil.concat(
                                            StringUtil.concat("", amountBlock), "\u001c"), traceBlock), "\u001c"), cashierBlock),
                                    "\u001c"), extDataBlock), "\u001c"));
                            String echoData = StringUtil.concat(StringBuilders.appendField(paymentRequest.fields, "POSEchoData", echoBuilder), "\u001c");
                            StringBuilder payload = new StringBuilder();
                            payload.append(echoData);
                            payload.append("0");
                            body = payload.toString();
                        } else if ("T12".equals(tenderCode)) {
                            StringBuilder echoBuilder = StringBuilders.newBuilder(StringUtil.concat(StringUtil.concat(StringUtil.concat(
                                    StringUtil.concat(StringUtil.concat(StringUtil.concat(StringUtil.concat(StringUtil.concat(
                                            StringUtil.concat(StringUtil.concat("", amountBlock), "\u001c"), checkBlock), "\u001c"),
                                            traceBlock), "\u001c"), cashierBlock), "\u001c"), extDataBlock), "\u001c"));
                            String echoData = StringUtil.concat(StringBuilders.appendField(paymentRequest.fields, "POSEchoData", echoBuilder), "\u001c");
                            StringBuilder payload = new StringBuilder();
                            payload.append(echoData);
                            payload.append("0");
                            body = payload.toString();
                        } else if ("T14".equals(tenderCode)) {
                            StringBuilder payload = StringBuilders.builderOf(StringUtil.concat(StringUtil.concat(StringUtil.concat(
                                    StringUtil.concat(StringUtil.concat(StringUtil.concat(StringUtil.concat(StringUtil.concat(
                                            StringUtil.concat(StringUtil.concat(StringUtil.concat(StringUtil.concat(StringUtil.concat(
                                                    StringUtil.concat("", amountBlock), "\u001c"), accountBlock), "\u001c"), traceBlock),
                                                    "\u001c"), avsBlock), "\u001c"), cashierBlock), "\u001c"), packLevel3Data), "\u001c"),
                                    motoBlock), "\u001c"), extDataBlock);
                            body = payload.toString();
                        }
                        bodies.add(prefix + body);
                        result = 0;
                    }
                }
            } else {
                errorLogger.log(0, ErrorLogger.getFileName(), ErrorLogger.getClassName(), ErrorLogger.getMethodName(), "packPayment,request no TransType or TenderType");
                result = -1002;
            }
        } else {
            errorLogger.log(0, ErrorLogger.getFileName(), ErrorLogger.getClassName(), ErrorLogger.getMethodName(), "packPayment,request no TransType or TenderType");
            result = -1002;
        }
        if (result < 0) {
            return result;
        }
        // Frame each packet as STX + data + ETX + LRC.
        for (int j = 0; j < bodies.size(); j++) {
            String frame = StringUtil.concat((String) bodies.get(j), "\u0003");
            char lrc = LrcCheck.computeLrc(frame);
            frames.add(new StringBuilder().append("\u0002").append(frame).append(lrc).toString());
        }
        return 0;
    }

    public static String packLevel3Data(PaymentRequest paymentRequest) {
        String groupData = "";
        Features.isEnabled("");
        StringBuilder customerCodeBuilder = StringBuilders.newBuilder(StringUtil.concat("", "\u001f"));
        String customerCode = Features.isEnabled("") ? LrcCheck.getField(paymentRequest.fields, "CustomerCode") : "";
        StringBuilder taxExemptBuilder = StringBuilders.newBuilder(StringUtil.concat(customerCodeBuilder.append(customerCode).toString(), "\u001f"));
        String taxExempt = Features.isEnabled("") ? LrcCheck.getField(paymentRequest.fields, "TaxExempt") : "";
        StringBuilder taxExemptIdBuilder = StringBuilders.newBuilder(StringUtil.concat(taxExemptBuilder.append(taxExempt).toString(), "\u001f"));
        String taxExemptId = Features.isEnabled("") ? LrcCheck.getField(paymentRequest.fields, "TaxExemptID") : "";
        StringBuilder merchantTaxIdBuilder = StringBuilders.newBuilder(StringUtil.concat(taxExemptIdBuilder.append(taxExemptId).toString(), "\u001f"));
        String merchantTaxId = Features.isEnabled("") ? LrcCheck.getField(paymentRequest.fields, "MerchantTaxID") : "";
        StringBuilder zipCodeBuilder = StringBuilders.newBuilder(StringUtil.concat(merchantTaxIdBuilder.append(merchantTaxId).toString(), "\u001f"));
        String zipCode = Features.isEnabled("") ? LrcCheck.getField(paymentRequest.fields, "DestinationZipCode") : "";
        StringBuilder descriptionBuilder = StringBuilders.newBuilder(StringUtil.concat(zipCodeBuilder.append(zipCode).toString(), "\u001f"));
        String description = Features.isEnabled("") ? LrcCheck.getField(paymentRequest.fields, "ProductDescription") : "";
        StringBuilder reservedBuilder = StringBuilders.newBuilder(StringUtil.concat(descriptionBuilder.append(description).toString(), "\u001f"));
        StringBuilder itemsBuilder = StringBuilders.newBuilder(StringUtil.concat(reservedBuilder.append("").toString(), "\u001f"));
        List items = paymentRequest.level3Data.items;
        String itemText = "";
        if (items.size() >= 1) {
            for (int i = 0; i < items.size(); i++) {
                itemText = StringBuilders.newBuilder(itemText).append(((PaymentRequest.Level3Data.LineItem) items.get(i)).getText()).toString();
                if (i != items.size() - 1) {
                    itemText = StringUtil.concat(itemText, "|");
                }
            }
        }
        String summary = StringUtil.concat(itemsBuilder.append(itemText).toString(), "\u001f");
        summary = StringUtil.concat(StringBuilders.newBuilder(summary).append(paymentRequest.level3Data.freight).toString(), "\u001f");
        summary = StringUtil.concat(StringBuilders.newBuilder(summary).append(paymentRequest.level3Data.duty).toString(), "\u001f");
        summary = StringUtil.concat(StringBuilders.newBuilder(summary).append(paymentRequest.level3Data.shipping).toString(), "\u001f");
        summary = StringUtil.concat(StringBuilders.newBuilder(summary).append(paymentRequest.level3Data.discount).toString(), "\u001f");
        summary = StringUtil.concat(StringBuilders.newBuilder(summary).append(paymentRequest.level3Data.currency).toString(), "\u001f");
        StringBuilder level3Builder = StringBuilders.newBuilder(summary);
        List groups = paymentRequest.level3Data.groups;
        if (groups.size() >= 1) {
            groupData = "";
            for (int g = 0; g < groups.size(); g++) {
                StringBuilder groupBuilder = StringBuilders.newBuilder(groupData);
                PaymentRequest.Level3Data.LineGroup lineGroup = (PaymentRequest.Level3Data.LineGroup) groups.get(g);
                String groupHeader = new StringBuilder().append("\u001e\u001e").append("").toString();
                groupHeader = StringUtil.concat(groupHeader, "\u001e");
                groupHeader = StringUtil.concat(StringUtil.concat(groupHeader, ""), "\u001e");
                groupHeader = StringUtil.concat(StringUtil.concat(groupHeader, ""), "\u001e");
                groupHeader = StringUtil.concat(StringUtil.concat(groupHeader, ""), "\u001e");
                groupHeader = StringUtil.concat(StringUtil.concat(groupHeader, ""), "\u001e");
                groupHeader = StringUtil.concat(StringUtil.concat(groupHeader, ""), "\u001e");
                groupHeader = StringUtil.concat(StringUtil.concat(groupHeader, ""), "\u001e");
                StringBuilder groupItemsBuilder = StringBuilders.newBuilder(groupHeader);
                List groupItems = lineGroup.items;
                String groupItemText = "";
                if (groupItems.size() >= 1) {
                    for (int k = 0; k < groupItems.size(); k++) {
                        groupItemText = StringBuilders.newBuilder(groupItemText).append(((PaymentRequest.Level3Data.LineItem) groupItems.get(k)).getText()).toString();
                        if (k != groupItems.size() - 1) {
                            groupItemText = StringUtil.concat(groupItemText, "|");
                        }
                    }
                }
                groupData = groupBuilder.append(StringBuilders.newBuilder(StringUtil.concat(groupItemsBuilder.append(groupItemText).toString(), "\u001e"))
                        .append(lineGroup.groupCode).toString()).toString();
                if (g != groups.size() - 1) {
                    groupData = StringUtil.concat(groupData, "\u001d");
                }
            }
        }
        return level3Builder.append(groupData).toString();
    }

    // Drops trailing unit separators (0x1F) from a field block.
    private static String trimTrailingSeparators(String s) {
        int i = 0;
        while (i < s.length() && s.charAt((s.length() - 1) - i) == '\u001f') {
            i++;
        }
        return TextUtil.substring(s, i, 0);
    }
}
