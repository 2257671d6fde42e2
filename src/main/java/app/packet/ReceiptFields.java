/*
 * Holds the printable fields of a receipt as public strings on top of Channel. The constructor
 * runs Channel's constructor first, then sets every field to an empty string so none is null until
 * a caller assigns it.
 */
package app.packet;

import channel.Channel;

public class ReceiptFields extends Channel {
    public String header;
    public String footer;
    public String cardholder;
    public String cardNumber;
    public String expiry;
    public String authCode;
    public String merchant;
    public String terminal;
    public String batch;
    public String invoice;
    public String stan;
    public String rrn;
    public String aid;
    public String tvr;
    public String tsi;
    public String cryptogram;

    public ReceiptFields(){
        super();

        this.header = "";
        this.footer = "";
        this.cardholder = "";
        this.cardNumber = "";
        this.expiry = "";
        this.authCode = "";
        this.merchant = "";
        this.terminal = "";
        this.batch = "";
        this.invoice = "";
        this.stan = "";
        this.rrn = "";
        this.aid = "";
        this.tvr = "";
        this.tsi = "";
        this.cryptogram = "";
    }
}
