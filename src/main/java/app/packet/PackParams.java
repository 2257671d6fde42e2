/*
 * Holds the static lookup tables of the packet layer and the checksum and XML helpers built on
 * them. Other classes depend on table order: PaymentRequest returns zero-based positions in
 * transactionNames and cardTypes, and Request.findIndex returns one-based positions in
 * commandNames. isValidLrcFrame and checksumChar both fold bytes with xorChecksum, and
 * Transaction.appendCheckChar uses checksumChar to end an outgoing buffer.
 */
package app.packet;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import strings.TransResult;
import util.ByteLists;

public class PackParams {
    /**
     * Each row pairs a decimal code string in the first column with a second-column string.
     */
    static String errorCodes[][] = {
            {"0" , ""},
            {"1" , ""},
            {"2" , ""},
            {"3" , ""},
            {"4" , ""},
            {"5" , ""},
            {"6" , ""},
            {"7" , ""},
            {"8" , ""},
            {"9" , ""},
            {"10" , ""},
    };
    static String responseCodes [][] = {
            {"1" , ""},
            {"2" , ""},
            {"3" , ""},
            {"4" , ""},
            {"5" , ""},
            {"6" , ""},
            {"7" , ""},
            {"8" , ""},
            {"9" , ""},
            {"10" , ""},
            {"11" , ""},
            {"12" , ""},
            {"13" , ""},
            {"14" , ""},
            {"15" , ""},
            {"16" , ""},
            {"17" , ""},
            {"18" , ""},
            {"19" , ""},
            {"20" , ""},
            {"21" , ""},
            {"22" , ""},
            {"23" , ""},
            {"24" , ""},
            {"25" , ""},
            {"26" , ""},
            {"27" , ""},
            {"28" , ""},
            {"29" , ""},
            {"30" , ""},
            {"31" , ""},
            {"32" , ""},
            {"33" , ""},
            {"34" , ""},
            {"35" , ""},
            {"37" , ""},
    };

    static String menuCodes[][] = {
            {"1" , ""},
            {"2" , ""},
            {"3" , ""},
            {"4" , ""},
            {"5" , ""},
            {"6" , ""},
            {"7" , ""},
    };
    static String keyCodes [][] = {
            {"1" , ""},
            {"2" , ""},
            {"3" , ""},
            {"4" , ""},
            {"5" , ""},
            {"6" , ""},
            {"7" , ""}
    };

    /**
     * mapCode looks for the decimal form of its argument in the first column and returns the
     * second column of the first row that matches.
     */
    static String mappingTable[][] = {
            {"0" , "00"},
            {"1" , "03"},
            {"2" , "01"},
            {"3" , "02"},
            {"4" , "16"},
            {"5" , "04"},
            {"6" , "05"},
            {"7" , ""},
            {"8" , ""},
            {"9" , ""},
            {"10" , "06"},
            {"11" , "23"},
            {"12" , "08"},
            {"13" , "12"},
            {"14" , "10"},
            {"15" , "17"},
            {"16" , "18"},
            {"17" , "19"},
            {"18" , "20"},
            {"19" , "21"},
            {"20" , "22"},
            {"21" , "99"},
            {"22" , "07"},
            {"23" , "09"},
            {"24" , "11"},
            {"25" , "13"},
            {"26" , "14"},
            {"27" , "15"},
            {"28" , "01"},
            {"29" , ""},
            {"30" , ""},
            {"31" , ""},
            {"32" , "24"},
            {"33" , "25"},
            {"34" , "26"},
            {"35" , "27"},
            {"36" , "28"},
            {"37" , "29"},
            {"38" , "32"},
            {"39" , "30"},
            {"40" , "31"},
            {"41" , "33"},
            {"42" , "34"},
            {"43" , "35"},
            {"44" , "36"},
            {"45" , "37"},
    };

    /**
     * findCardTypeIndex returns a position in this array, so inserting or reordering entries
     * changes the index callers get for every later type.
     */
    static final String cardTypes[] = {
            "ALL",
            "CREDIT",
            "DEBIT",
            "CHECK",
            "EBT_FOODSTAMP",
            "EBT_CASHBENEFIT",
            "GIFT",
            "LOYALTY",
            "CASH",
            "",
            "FLEET"
    };

    static final String transactionTypes[] = {
            "UNKNOWN",
            "SALE",
            "RETURN",
            "AUTH",
            "POSTAUTH",
            "FORCEAUTH",
            "ADJUST",
            "WITHDRAWAL",
            "ACTIVATE",
            "ISSUE",
            "RELOAD",
            "CASHOUT",
            "DEACTIVATE",
            "REPLACE",
            "MERGE",
            "REPORTLOST",
            "VOID",
            "VOID SALE",
            "VOID RETURN",
            "VOID AUTH",
            "VOID POSTAUTH",
            "VOID FORCEAUTH",
            "VOID WITHDRAWAL",
            "INQUIRY",
            "VERIFY",
            "REACTIVATE",
            "FORCED ISSUE",
            "FORCED ADD",
            "UNLOAD",
            "RENEW",
            "TOKENIZE",
            "GETCONVERTDETAIL",
            "CONVERT",
            "INCREMENTALAUTH",
            "BALANCEWITHLOCK",
            "REDEMPTIONWITHUNLOCK",
            "REWARDS",
            "REENTER"
    };

    static final String cardBrands[] = {
            "VISA",
            "MASTERCARD",
            "AMEX",
            "DISCOVER",
            "DINERCLUB",
            "ENROUTE",
            "",
            "REVOLUTIONCARD",
            "VISAFLEET",
            "MASTERCARDFLEET",
            "FLEETONE",
            "FLEETWIDE",
            "FUELMAN",
            "GASCARD",
            "VOYAGER",
            "WRIGHTEXPRESS",
            "INTERAC ",
            "OTHER"
    };

    static final String responseCodeValues[] = {
            "01",
            "02",
            "03",
            "04",
            "05",
            "06",
            "07",
            "08",
            "09",
            "10",
            "11",
            "12",
            "13",
            "14",
            "15",
            "16",
            "17",
            "99"
    };

    /**
     * findTransactionIndex returns positions here, so "SALE" gives 2. This order differs from
     * transactionTypes, so an index taken from one array does not name the same entry in the
     * other.
     */
    static final String transactionNames[] = {
            "UNKNOWN",
            "AUTH",
            "SALE",
            "RETURN",
            "VOID",
            "POSTAUTH",
            "FORCEAUTH",
            "CAPTURE",
            "REPEATSALE",
            "CAPTUREALL",
            "ADJUST",
            "INQUIRY",
            "ACTIVATE",
            "DEACTIVATE",
            "RELOAD",
            "VOID SALE",
            "VOID RETURN",
            "VOID AUTH",
            "VOID POSTAUTH",
            "VOID FORCEAUTH",
            "VOID WITHDRAWAL",
            "REVERSAL",
            "WITHDRAWAL",
            "ISSUE",
            "CASHOUT",
            "REPLACE",
            "MERGE",
            "REPORTLOST",
            "REDEEM",
            "STATUS_CHECK",
            "SETUP",
            "INIT",
            "VERIFY",
            "REACTIVATE",
            "FORCED ISSUE",
            "FORCED ADD",
            "UNLOAD",
            "RENEW",
            "TOKENIZE",
            "GETCONVERTDETAIL",
            "CONVERT",
            "INCREMENTALAUTH",
            "BALANCEWITHLOCK",
            "REDEMPTIONWITHUNLOCK",
            "REWARDS",
            "REENTER"
    };

    /**
     * Request.findIndex returns the position plus one, so "INIT" gives 1. The empty slots keep the
     * later commands at their positions.
     */
    static final String commandNames[] = {
        "INIT",
        "GETVAR",
        "SETVAR",
        "SHOWDIALOG",
        "GETSIGNATURE",
        "SHOWMESSAGE",
        "CLEARMESSAGE",
        "RESET",
        "UPDATEIMAGE",
        "DOSIGNATURE",
        "DELETEIMAGE",
        "SHOWTHANKYOU",
        "REBOOT",
        "GETPINBLOCK",
        "INPUTACCOUNT",
        "RESETMSR",
        "INPUTTEXT",
        "CHECKFILE",
        "AUTHORIZECARD",
        "COMPLETEONLINEEMV",
        "REMOVECARD",
        "",
        "",
        "INPUTACCOUNTWITHEMV",
        "COMPLETECONTACTLESSEMV",
        "SETSAFPARAMETERS",
        "SHOWTEXTBOX",
        "REPRINT",
        "PRINTER",
        "SHOWITEM",
        "CARDINSERTDETECTION",
        "TOKENADMINISTRATIVE",
        "SHOWDIALOGFORM",
        "CAMERASCAN",
        "VASSETPARAMS",
        "",
        "MIFARECARD"
    };

    /**
     * A frame is a List of Byte. The first element is skipped, the middle elements are XORed, and
     * the last element is the check byte. For [0x02, 0x31, 0x32, 0x03], the middle gives 0x31 ^
     * 0x32 = 0x03, which equals the last element, so the result is true. Lists shorter than three
     * elements return false without any check.
     */
    public static boolean isValidLrcFrame(List list){
        boolean result = false;
        List subList;
        if(list.size() >= 3){
            try{
                subList = list.subList(1, list.size() - 1);
            }
            catch(StringIndexOutOfBoundsException e){
                Helpers.logException(e);
                return false;
            }

            // Only the elements between the first and the last take part in the checksum.
            byte[] bytes = ByteLists.toByteArray(subList);

            byte lrc = xorChecksum (bytes, 0, bytes.length);

            // The last element must be a Byte, or the cast throws ClassCastException. It is
            // unboxed and compared as a signed byte, the same form as lrc.
            if(lrc == (Byte)list.get(list.size() - 1))
                result = true;
            else
                result = false;
        }
        return result;
    }

    /**
     * The int is compared as text against the first column. For example, 4 gives "16" and 10 gives
     * "06", while 46 or -1 give "" because no row matches. A row whose second column is empty
     * returns the same "" as no match, so callers cannot tell the two apart.
     */
    public static String mapCode(int code){
        String result = "";

        for(int i = 0; i < mappingTable.length; i++){
            if(Integer.toString(code).compareTo(mappingTable[i][0]) == 0){
                result = mappingTable[i][1];
                break;
            }
        }

        return result;
    }

    /**
     * XORs data[offset] through data[offset + length - 1]. Length 0 gives 0x00, and a range past
     * the array end throws ArrayIndexOutOfBoundsException. Masking with 0xFF before the cast keeps
     * the low eight bits unchanged, so 0x41 ^ 0x42 gives 0x03.
     */
    public static byte xorChecksum( byte[] data, int offset, int length )
    {
        byte result = 0x00;
        for( int i=offset; i < (offset+length);i++)
        {
            result  = (byte) (result ^  ( data[i] & 0xFF)) ;
        }
        return (result);
    }

    /**
     * Encodes the whole string as UTF-8, XORs the bytes and returns the result as a char from 0 to
     * 255. "AB" gives (char)0x03 and an empty string gives (char)0. A multibyte character adds
     * each of its encoded bytes.
     */
    public static char checksumChar(String text){
        char result;

        byte[] bytes;

        try{
            bytes = text.getBytes("utf-8");
        }
        catch(UnsupportedEncodingException e){
            Helpers.logException(e);
            return 0;
        }

        result = (char)(xorChecksum(bytes, 0, bytes.length) & 0xFF);

        return result;
    }

    /**
     * Returns the text content of the first element named node among the children of the
     * document's top-level nodes. For a root with the child <a>1</a>, node "a" gives "1", but an
     * element nested one level deeper is not found. Null or empty xml, no match and any parse
     * error all give "".
     */
    public static String getXmlNodeText(String xml, String node)
    {
        String result = "";

        if(xml == null || xml.length() == 0)
            return result;

        xml = TransResult.wrap("", xml, "");

        try
        {
            // Encoding with ISO-8859-1 turns any character outside that charset into '?' before
            // parsing.
            InputStream stream = new ByteArrayInputStream(xml.getBytes("iso-8859-1"));

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Turning off external general and parameter entities stops the parser from fetching
            // or expanding entities defined outside the document. A parser without these features
            // throws ParserConfigurationException and is used as it is.
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch(ParserConfigurationException ignored){
                // parsers without these features are used as they are
            }

            Document document = factory.newDocumentBuilder().parse(stream);
            NodeList nodes = document.getChildNodes();
            NodeList children;


            for(int i = 0; i < nodes.getLength(); i++){
                Node currentNode = nodes.item(i);
                children = currentNode.getChildNodes();
                for(int j = 0; j < children.getLength(); j++){
                    // Names are compared exactly and case-sensitively, and the early return means
                    // only the first matching child counts.
                    if(node.compareTo(children.item(j).getNodeName()) == 0){
                        return children.item(j).getTextContent();
                    }
                }
            }
        }
        catch(Exception e){
            // Any exception from parsing or lookup is logged and swallowed, which leaves the ""
            // result.
            Helpers.logException(e);
        }

        return result;
    }

}
