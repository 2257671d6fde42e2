/*
 * Unpacks a payment response, given as an array of string fields, into a ReceiptFields object plus
 * an XML fragment of extra data. Static tables drive the work. fieldIndexes routes each input
 * field of a request type into one of fifteen slots, and each slot is split into sub-fields. Every
 * enabled fieldSpecs row then picks a slot or sub-field, applies a conversion, and sends the
 * result either to a receipt field or to an element under an ExtData root. Key=value pairs from
 * slot 12 are added as further elements, renamed through keyAliases, and the serialized document,
 * stripped of its root tags, becomes receipt.extData.
 */
package app.packet;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import app.util.MapBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * Holds no instance state: each call builds its own slots, DOM document and logger, so calls share
 * only the static tables.
 */
class PaymentUnpacker {
	// key=value names from the additional data slot mapped to their XML element names
	private static final Map keyAliases;
	/**
	 * Element names indexed by field id, the first column of fieldSpecs; the 64 names cover ids 0
	 * to 63, which is every id the spec table uses.
	 */
	static String[] xmlFieldNames;
	// per request type: the slot each input field goes to (-1: none)
	static int[][] fieldIndexes;
	// columns: field id, slot, sub-field, conversion, target (0: receipt field, 1: ExtData XML),
	// enabled, second slot, second sub-field
	static int[][] fieldSpecs;

	static {
		// Keys are matched exactly when pairs are read, so a key not in this map, for example one
		// in lower case, keeps its own text as the element name.
		MapBuilder builder = MapBuilder.getInstance();
		builder.put("TABLE", "TableNum");
		builder.put("GUEST", "GuestNum");
		builder.put("TICKET", "TicketNum");
		builder.put("DISAMT", "DisamtNum");
		builder.put("CHGAMT", "ChgamtNum");
		builder.put("SIGNSTATUS", "SignStatusNum");
		builder.put("FPS", "FPSOffline");
		builder.put("FPSSIGN", "FPSSignStatusNum");
		builder.put("FPSRECEIPT", "FPSReceiptModeNum");
		builder.put("REPORTSTATUS", "ReportStatusNum");
		builder.put("TOKEN", "Token");
		builder.put("ADDLRSPDATA", "AddlRspData");
		builder.put("SIGNDATA", "SIGNDATA");
		builder.put("PRINTLINE1", "PRINTLINE1");
		builder.put("PRINTLINE2", "PRINTLINE2");
		builder.put("PRINTLINE3", "PRINTLINE3");
		builder.put("PRINTLINE4", "PRINTLINE4");
		builder.put("PRINTLINE5", "PRINTLINE5");
		builder.put("MM_NAME", "MM_Name");
		builder.put("HOSTECHODATA", "HostEchoData");
		builder.put("VALCODE", "ValCode");
		builder.put("USERLANGUAGESTATUS", "UserLanguageStatus");
		builder.put("GLOBALUID", "GlobalUID");
		builder.put("REVERSEDAMT", "ReversedAmt");
		builder.put("REVERSALSTATUSNUM", "ReversalStatusNum");
		builder.put("TACDEFAULT", "TACDefault");
		builder.put("TACDENIAL", "TACDenial");
		builder.put("TACONLINE", "TACOnline");
		builder.put("IACDEFAULT", "IACDefault");
		builder.put("IACDENIAL", "IACDenial");
		builder.put("IACONLINE", "IACOnline");
		keyAliases = builder.build();
		xmlFieldNames = (new String[] { "AuthCode", "ApprovedAmount",
				"AvsResponse", "BogusAccountNum", "CardType", "CvResponse",
				"HostCode", "HostResponse", "Message", "RefNum",
				"RawResponse", "RemainingBalance", "ExtraBalance",
				"RequestedAmount", "ResultCode", "ResultTxt", "Timestamp",
				"SignatureResponse", "PLCardPresent", "PLStreet", "PLEntryMode",
				"PLNameOnCard", "PLZip", "PLPONumber", "PLCustCode",
				"AmountDue", "TipAmount", "CashBackAmount", "MerchantFee",
				"TaxAmount", "ExpDate", "EBTType", "VoucherNum", "NewAccountNo",
				"CVVMessage", "CheckSaleType", "CheckRoutingNum", "CheckNum",
				"CheckType", "CheckIDType", "CheckIDValue", "Birth",
				"PhoneNum", "ECRRefNum", "AVSMessgae", "TaxExempt",
				"TaxExemptID", "MOTOECommerceMode", "MOTOECommerceTransType",
				"ECommerceSecureType", "MOTOECommerceOrderNum", "Installments",
				"CurrentInstallment", "HostTraceNum", "BatchNum", "InvNum",
				"TransactionIdentifier", "ServiceFee", "ZipCode", "Address1",
				"Address2", "MerchantTaxID", "DestinationZipCode",
				"ProductDescription" });
		// Row index is the request type. Even types hold only -1, so every input field is dropped
		// and all slots stay empty. Type 1 maps thirteen fields straight to slots 0 to 12. Types
		// 3, 5, 7 and 9 send their tenth field to slot 12, the key=value slot. Type 11 skips slot
		// 7, and type 13 sends its eighth field to slot 13.
		fieldIndexes = (new int[][] { new int[] { -1 },
				new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 },
				new int[] { -1 },
				new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 12 },
				new int[] { -1 },
				new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 12 },
				new int[] { -1 },
				new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 12 },
				new int[] { -1 },
				new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 12 },
				new int[] { -1 },
				new int[] { 0, 1, 2, 3, 4, 5, 6, 8, 12 },
				new int[] { -1 },
				new int[] { 0, 1, 2, 3, 4, 5, 6, 13, 8, 12 } });
		// Rows are processed in array order, which is not strictly by field id (57 and 58 to 63
		// sit among lower ids); this order decides the order of the XML elements. Row id 3 falls
		// back to slot 13 sub-field 2, and row id 13 sums sub-fields 0 and 1 of slot 6.
		fieldSpecs = (new int[][] { new int[] { 0, 4, 2, 0, 0, 1, -1, -1 },
				new int[] {
						1,
						6,
						0,
						0,
						0,
						1,
						-1,
						-1
						},
				new int[] {
						2,
						9,
						0,
						0,
						0,
						1,
						-1,
						-1
						},
				new int[] {
						3,
						7,
						0,
						1,
						0,
						1,
						13,
						2
						},
				new int[] {
						4,
						7,
						6,
						2,
						0,
						1,
						-1,
						-1
						},
				new int[] {
						5,
						7,
						8,
						0,
						0,
						1,
						-1,
						-1
						},
				new int[] {
						6,
						4,
						3,
						0,
						0,
						1,
						-1,
						-1
						},
				new int[] {
						7,
						4,
						0,
						0,
						0,
						1,
						-1,
						-1
						},
				new int[] {
						8,
						4,
						1,
						0,
						0,
						1,
						-1,
						-1
						},
				new int[] {
						9,
						8,
						0,
						0,
						0,
						1,
						-1,
						-1
						},
				new int[] {
						10,
						-1,
						-1,
						0,
						0,
						0,
						-1,
						-1
						},
				new int[] {
						11,
						6,
						6,
						3,
						0,
						1,
						-1,
						-1
						},
				new int[] {
						12,
						6,
						7,
						3,
						0,
						1,
						-1,
						-1
						},
				new int[] {
						13,
						6,
						0,
						4,
						0,
						1,
						6,
						1
						},
				new int[] {
						14,
						2,
						-1,
						0,
						0,
						1,
						-1,
						-1
						},
				new int[] {
						15,
						3,
						-1,
						0,
						0,
						1,
						-1,
						-1
						},
				new int[] {
						16,
						8,
						2,
						0,
						0,
						1,
						-1,
						-1
						},
				new int[] {
						17,
						-1,
						-1,
						0,
						1,
						0,
						-1,
						-1
						},
				new int[] {
						18,
						7,
						10,
						0,
						1,
						1,
						-1,
						-1
						},
				new int[] {
						19,
						-1,
						-1,
						0,
						1,
						0,
						-1,
						-1
						},
				new int[] {
						20,
						7,
						1,
						0,
						1,
						1,
						-1,
						-1
						},
				new int[] {
						21,
						7,
						7,
						0,
						1,
						1,
						-1,
						-1
						},
				new int[] {
						22,
						13,
						9,
						0,
						1,
						1,
						-1,
						-1
						},
				new int[] {
						23,
						10,
						0,
						0,
						1,
						1,
						-1,
						-1
						},
				new int[] {
						24,
						10,
						1,
						0,
						1,
						1,
						-1,
						-1
						},
				new int[] {
						25,
						6,
						1,
						0,
						1,
						1,
						-1,
						-1
						},
				new int[] {
						26,
						6,
						2,
						0,
						1,
						1,
						-1,
						-1
						},
				new int[] {
						27,
						6,
						3,
						0,
						1,
						1,
						-1,
						-1
						},
				new int[] {
						28,
						6,
						4,
						0,
						1,
						1,
						-1,
						-1
						},
				new int[] {
						29,
						6,
						5,
						0,
						1,
						1,
						-1,
						-1
						},
				new int[] {
						57,
						6,
						8,
						0,
						1,
						1,
						-1,
						-1
						},
				new int[] {
						30,
						7,
						2,
						0,
						1,
						1,
						-1,
						-1
						},
				new int[] {
						31,
						7,
						3,
						0,
						1,
						1,
						-1,
						-1
						},
				new int[] {
						32,
						7,
						4,
						0,
						1,
						1,
						-1,
						-1
						},
				new int[] {
						33,
						7,
						5,
						0,
						1,
						1,
						-1,
						-1
						},
				new int[] {
						34,
						7,
						9,
						0,
						1,
						1,
						-1,
						-1
						},
				new int[] {
						35,
						13,
						0,
						0,
						1,
						1,
						-1,
						-1
						},
				new int[] {
						36,
						13,
						1,
						0,
						1,
						1,
						-1,
						-1
						},
				new int[] {
						37,
						13,
						3,
						0,
						1,
						1,
						-1,
						-1
						},
				new int[] {
						38,
						13,
						4,
						0,
						1,
						1,
						-1,
						-1
						},
				new int[] {
						39,
						13,
						5,
						0,
						1,
						1,
						-1,
						-1
						},
				new int[] {
						40,
						13,
						6,
						0,
						1,
						1,
						-1,
						-1
						},
				new int[] {
						41,
						13,
						7,
						0,
						1,
						1,
						-1,
						-1
						},
				new int[] {
						42,
						13,
						8,
						0,
						1,
						1,
						-1,
						-1
						},
				new int[] {
						43,
						8,
						1,
						0,
						1,
						1,
						-1,
						-1
						},
				new int[] {
						44,
						9,
						1,
						0,
						1,
						1,
						-1,
						-1
						},
				new int[] {
						58,
						9,
						2,
						0,
						1,
						1,
						-1,
						-1
						},
				new int[] {
						59,
						9,
						3,
						0,
						1,
						1,
						-1,
						-1
						},
				new int[] {
						60,
						9,
						4,
						0,
						1,
						1,
						-1,
						-1
						},
				new int[] {
						45,
						10,
						2,
						0,
						1,
						1,
						-1,
						-1
						},
				new int[] {
						46,
						10,
						3,
						0,
						1,
						1,
						-1,
						-1
						},
				new int[] {
						61,
						10,
						4,
						0,
						1,
						1,
						-1,
						-1
						},
				new int[] {
						62,
						10,
						5,
						0,
						1,
						1,
						-1,
						-1
						},
				new int[] {
						63,
						10,
						6,
						0,
						1,
						1,
						-1,
						-1
						},
				new int[] {
						47,
						11,
						0,
						0,
						1,
						1,
						-1,
						-1
						},
				new int[] {
						48,
						11,
						1,
						0,
						1,
						1,
						-1,
						-1
						},
				new int[] {
						49,
						11,
						2,
						0,
						1,
						1,
						-1,
						-1
						},
				new int[] {
						50,
						11,
						3,
						0,
						1,
						1,
						-1,
						-1
						},
				new int[] {
						51,
						11,
						4,
						0,
						1,
						1,
						-1,
						-1
						},
				new int[] {
						52,
						11,
						5,
						0,
						1,
						1,
						-1,
						-1
						},
				new int[] {
						53,
						4,
						4,
						0,
						1,
						1,
						-1,
						-1
						},
				new int[] {
						54,
						4,
						5,
						0,
						1,
						1,
						-1,
						-1
						},
				new int[] {
						55,
						8,
						3,
						0,
						1,
						1,
						-1,
						-1
						},
				new int[] {
						56,
						4,
						6,
						0,
						1,
						1,
						-1,
						-1
						} });
	}

	/**
	 * Returns 0 when done and -1 on a spec or card brand error. After an error, receipt
	 * keeps whatever was set before it. A type outside fieldIndexes throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public int unpackPayment(int type, String fields[], ReceiptFields receipt,
			int transType) {
		// Used only on the table-error and brand-error paths, each of which returns -1.
		ErrorLogger errorLogger = new ErrorLogger();
		String slots[] = new String[15];
		// Takes the shorter of the input and the routing row, so extra input fields are ignored
		// and missing ones leave their slots empty; for example, type 3 given 12 fields reads only
		// the first 10.
		int count = fields.length >= fieldIndexes[type].length ? fieldIndexes[type].length
				: fields.length;
		// Slots start empty so that unrouted slots still split into one empty piece rather than
		// failing.
		for (int n = 0; n < 15; n++)
			slots[n] = "";

		for (int n = 0; n < count; n++) {
			int slot = fieldIndexes[type][n];
			// A -1 entry or an out-of-range slot drops that input field.
			if (slot >= 0 && slot < 15)
				slots[slot] = fields[n];
		}


		// If no DocumentBuilder can be configured, the failure is logged and both document and
		// root stay null.
		Element root = null;
		Document document;
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			ErrorLogger.logException(e);
			document = null;
		}
		if (document != null) {
			root = document.createElement("ExtData");
			document.appendChild(root);
		}
		// Slots 0 to 13 are split on the \037 control character; splitting an empty slot yields
		// one empty piece, so each parts entry has at least one element.
		String parts[][] = new String[14][];
		for (int n = 0; n < 14; n++)
			parts[n] = slots[n].split("\037");

		for (int row = 0; row < fieldSpecs.length; row++) {
			// Column 5 at zero disables a row; the disabled rows, ids 10, 17 and 19, are also the
			// only rows with slot -1.
			if (fieldSpecs[row][5] == 0)
				continue;
			String value;
			// A sub-field of -1 takes the whole slot, as ids 14 and 15 do with slots 2 and 3. A
			// sub-field past the end of the split gives an empty value: slot 4 holding "a\037b"
			// gives "" for sub-field 2.
			if (fieldSpecs[row][2] >= 0 && fieldSpecs[row][1] >= 0) {
				if (parts[fieldSpecs[row][1]].length > fieldSpecs[row][2])
					value = parts[fieldSpecs[row][1]][fieldSpecs[row][2]];
				else
					value = "";
			} else if (fieldSpecs[row][1] >= 0)
				value = slots[fieldSpecs[row][1]];
			else {
				// An enabled row with no slot is a table error and stops the unpack with -1.
				errorLogger.write(0, ErrorLogger.className(),
						ErrorLogger.lineNumber(), ErrorLogger.methodName(),
						"unpackPayment program error");
				return -1;
			}
			// Column 3 selects the conversion; codes 0 and 3 pass the value through unchanged.
			switch (fieldSpecs[row][3]) {
			case 0:
				break;

			case 1:
				// Conversion 1 needs a second slot and sub-field in columns 6 and 7; without them
				// the row is a table error.
				if (fieldSpecs[row][6] >= 0 && fieldSpecs[row][7] >= 0) {
					String secondary;
					if (parts[fieldSpecs[row][6]].length > fieldSpecs[row][7])
						secondary = parts[fieldSpecs[row][6]][fieldSpecs[row][7]];
					else
						secondary = "";
					// A value shorter than four characters is replaced when the second source has
					// at least four: "" with "1234" gives "1234", while "12" with "123" stays
					// "12".
					if (value.length() < 4 && secondary.length() >= 4)
						value = secondary;
				} else {
					errorLogger.write(0, ErrorLogger.className(),
							ErrorLogger.lineNumber(), ErrorLogger.methodName(),
							"unpackPayment program error");
					return -1;
				}
				break;

			case 3:
				break;

			case 4:
				if (fieldSpecs[row][6] >= 0 && fieldSpecs[row][7] >= 0) {
					String secondary;
					if (parts[fieldSpecs[row][6]].length > fieldSpecs[row][7])
						secondary = parts[fieldSpecs[row][6]][fieldSpecs[row][7]];
					else
						secondary = "";
					// Conversion 4 adds the two sources as integers, with an empty side counting
					// as zero. "1000" and "250" give "1250", "" and "250" give "250", and two
					// empty sides leave the value "". Non-numeric text throws
					// NumberFormatException, which is not caught here.
					if (secondary.length() != 0 || value.length() != 0) {
						int sum = 0;
						if (value.length() > 0)
							sum += Integer.parseInt(value);
						if (secondary.length() > 0)
							sum += Integer.parseInt(secondary);
						value = Integer.toString(sum);
					}
				} else {
					errorLogger.write(0, ErrorLogger.className(),
							ErrorLogger.lineNumber(), ErrorLogger.methodName(),
							"unpackPayment program error");
					return -1;
				}
				break;

			// Conversion 2 turns a numeric brand code n into PackParams.cardBrands[n - 1] and 99
			// into the last entry. Code 0 and codes at or past the array length, other than 99,
			// stop the unpack. Non-numeric text throws NumberFormatException.
			case 2:
				if (value.length() != 0) {
					// With a cardBrands array of ten entries, "3" becomes cardBrands[2] and "99"
					// becomes cardBrands[9]; an empty value skips the lookup and stays empty.
					int brand = Integer.parseInt(value);
					if (brand > 0 && brand < PackParams.cardBrands.length)
						value = PackParams.cardBrands[brand - 1];
					else if (brand == 99)
						value = PackParams.cardBrands[PackParams.cardBrands.length - 1];
					else {
						errorLogger.write(0, ErrorLogger.className(),
								ErrorLogger.lineNumber(),
								ErrorLogger.methodName(),
								"unpackPayment error");
						return -1;
					}
				}
				break;

			case 5:
				// Conversion 5 keeps only mapped codes. For transType 4, "V" becomes "T" and "F"
				// or "C" become "F". For transType 9, only "V" becomes "T". Anything else, and any
				// other transType, gives "".
				if (transType == 4) {
					if (value.compareTo("V") == 0)
						value = "T";
					else if (value.compareTo("F") == 0 || value.compareTo("C") == 0)
						value = "F";
					else
						value = "";
				} else if (transType == 9 && value.compareTo("V") == 0)
					value = "T";
				else
					value = "";
				break;

			// An unknown conversion code is treated as a table error.
			default:
				errorLogger.write(0, ErrorLogger.className(),
						ErrorLogger.lineNumber(), ErrorLogger.methodName(),
						"unpackPayment error");
				return -1;
			}
			// A nonzero column 4 sends the value to the XML; empty values add no element, so
			// absent fields leave no empty tags.
			if (fieldSpecs[row][4] != 0) {
				if (value.length() > 0 && fieldSpecs[row][5] > 0) {
					Element fieldElement = null;
					Text fieldText = null;
					String tagName;
					if (fieldSpecs[row][0] >= xmlFieldNames.length)
						tagName = "";
					else
						tagName = xmlFieldNames[fieldSpecs[row][0]].trim();
					fieldElement = document.createElement(tagName);
					fieldText = document.createTextNode(value);
					fieldElement.appendChild(fieldText);
					root.appendChild(fieldElement);
				}
			} else
				switch (fieldSpecs[row][0]) {
				// The receipt member is chosen by field id, not by row position.
				case 0:
					receipt.authCode = value;
					break;

				case 1:
					receipt.approvedAmount = value;
					break;

				case 2:
					receipt.avsResponse = value;
					break;

				case 3:
					receipt.bogusAccountNum = value;
					break;

				case 4:
					receipt.cardType = value;
					break;

				case 5:
					receipt.cvResponse = value;
					break;

				case 6:
					receipt.hostCode = value;
					break;

				case 7:
					receipt.hostResponse = value;
					break;

				case 8:
					receipt.message = value;
					break;

				case 9:
					receipt.refNum = value;
					break;

				case 14:
					receipt.resultCode = value;
					break;

				case 15:
					receipt.resultTxt = value;
					break; 
				case 16:
					receipt.timestamp = value;
					break;

				case 13:
					receipt.requestedAmount = value;
					break;
				}
		}

		// Slot 12 holds \037-separated key=value pairs; they are appended after all table-driven
		// elements, in input order.
		for (int n = 0; n < parts[12].length; n++) {
			String pair = parts[12][n];
			// Only the first '=' splits, so "A=b=c" gives key "A" and value "b=c"; pieces with no
			// '=' are skipped.
			int eq = pair.indexOf("=");
			if (-1 != eq) {
				String key = pair.substring(0, eq);
				String val = pair.substring(eq + 1);
				String name;
				if (keyAliases.containsKey(key))
					name = (String) keyAliases.get(key);
				else
					name = key;
				// SIGNDATA is also copied raw into receipt.signData; refNum and timestamp were
				// already set by the spec loop above.
				if (name.equals("SIGNDATA")) {
					if (receipt.refNum.length() > 0
							&& receipt.timestamp.length() > 0) {
						try {
							// A non-numeric refNum is logged and does not stop the unpack.
							int ref = Integer.valueOf(receipt.refNum);
							String.format("%s_%04d", new Object[] {
									receipt.timestamp, Integer.valueOf(ref) });
						} catch (NumberFormatException e) {
							ErrorLogger.logException(e);
						}
					}
					receipt.signData = val;
				}
				// Every pair becomes an element, SIGNDATA included, so a repeated key yields
				// repeated elements.
				Element pairElement = document.createElement(name);
				Text pairText = document.createTextNode(val);
				pairElement.appendChild(pairText);
				root.appendChild(pairElement);
			}
		}

		String xml = "";
		TransformerFactory transformerFactory = TransformerFactory
				.newInstance();
		try {
			// Secure processing is set on the factory before the transformer is created, so it
			// applies to that transformer.
			transformerFactory.setFeature(
					"http://javax.xml.XMLConstants/feature/secure-processing",
					true);
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(document);
			// No indentation and no XML declaration, so the text is exactly the ExtData element
			// and the fixed-length strip below lines up.
			transformer.setOutputProperty("indent", "no");
			transformer.setOutputProperty("omit-xml-declaration", "yes");
			ByteArrayOutputStream output = new ByteArrayOutputStream(
					1024);
			// Encoded and decoded with the same ISO-8859-1 charset, so the characters come back
			// unchanged.
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(
					output, "iso-8859-1"));
			transformer.transform(source, new StreamResult(writer));
			xml = output.toString("iso-8859-1");
		} catch (IllegalArgumentException e) {
			// Any serialization failure leaves xml empty, so extData becomes empty while the
			// receipt fields already set remain.
			ErrorLogger.logException(e);
			xml = "";
		} catch (TransformerException e) {
			ErrorLogger.logException(e);
			xml = "";
		} catch (UnsupportedEncodingException e) {
			ErrorLogger.logException(e);
			xml = "";
		}

		// strip the surrounding <ExtData> and </ExtData> tags
		if (xml.length() < 12) {
			// Reached for an empty xml after a failure and for a root with no children, which
			// serializes as the 10-character "<ExtData/>".
			receipt.extData = "";
		} else {
			// Removes 9 characters for "<ExtData>" and 10 for "</ExtData>":
			// "<ExtData><RefNum>7</RefNum></ExtData>" becomes "<RefNum>7</RefNum>".
			xml = xml.substring(9, xml.length() - 10);
			receipt.extData = xml;
		}
		// Returns 0 even when serialization failed, since those failures are only logged.
		return 0;
	}
}
