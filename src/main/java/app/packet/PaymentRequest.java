/*
 * Carries a payment request: a status code, a transaction type index, a reference number, an
 * amount, a message and a Level3Data block. Level3Data holds line items, merchant and terminal
 * ids, date, time, receipt number and extra lines. The two find methods turn a name into a
 * zero-based index into PackParams.transactionNames or PackParams.cardTypes. They return -1 for no
 * match, the same value the constructor puts in typeIndex.
 */
package app.packet;

import java.util.ArrayList;
import java.util.List;

import request.BaseRequest;
import strings.TransResult;

public class PaymentRequest extends BaseRequest {
    public static class Level3Data{
        /**
         * Groups entries under a title; both start non-null, with entries empty.
         */
        public static class LineGroup{
            public List entries;
            public String title;

            public LineGroup(){
                this.entries = new ArrayList();
                this.title = "";
            }
        }

        public static class LineItem{
            /**
             * Builds its string from "" by calling TransResult.append with "," and then with "",
             * five times each.
             */
            String buildSeparator(){
                String result = "";

                result = TransResult.append(result, ",");
                result = TransResult.append(result, "");
                result = TransResult.append(result, ",");
                result = TransResult.append(result, "");
                result = TransResult.append(result, ",");
                result = TransResult.append(result, "");
                result = TransResult.append(result, ",");
                result = TransResult.append(result, "");
                result = TransResult.append(result, ",");
                result = TransResult.append(result, "");

                return result;
            }
        }

        public List items;
        public String merchantId;
        public String terminalId;
        public String date;
        public String time;
        public String receiptNumber;
        public List extraLines;

        public Level3Data(){
            this.items = new ArrayList();
            this.merchantId = "";
            this.terminalId = "";
            this.date = "";
            this.time = "";
            this.receiptNumber = "";
            this.extraLines = new ArrayList();
        }
    }

    public int statusCode;
    public int typeIndex;
    public String referenceNumber;
    public String amount;
    public String message;
    public Level3Data data;

    /**
     * Both sides are trimmed and compared case-sensitively, so " VOID " gives 4 while "void" gives
     * -1. A null name throws NullPointerException.
     */
    public int findTransactionIndex(String transactionName){
        int index = -1;

        for(int i=0; i< PackParams.transactionNames.length; i++){
            if(transactionName.trim().compareTo(PackParams.transactionNames[i].trim()) == 0){
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Uses the same rule over cardTypes: "DEBIT" gives 2, and a blank name matches the empty entry
     * at position 9.
     */
    public int findCardTypeIndex(String cardType){
        int index = -1;



        for(int i = 0; i< PackParams.cardTypes.length; i++){
            if(cardType.trim().compareTo(PackParams.cardTypes[i].trim()) == 0){
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * statusCode and typeIndex start at -1, the strings start empty and data starts non-null, so
     * fresh requests can be read without null checks.
     */
    public PaymentRequest(){
        this.statusCode = -1;
        this.typeIndex = -1;
        this.referenceNumber = "";
        this.amount = "";
        this.message = "";
        this.data = new Level3Data();
    }
}
