/*
 * Spreads a positional string array into numbered slots chosen by transaction type, splits some
 * slots into pieces, and walks a spec table that reads each field and passes it to notifyField.
 * One slot's 0x1F-separated lines become XML Line elements. Key=value pairs from slot 19 either go
 * to notifyField or become XML elements, and the XML is then serialized. fieldIndexMap and
 * fieldSpecs are shared static tables read by unpackBatch, and the split arrays must be built
 * before the spec loop reads them.
 */
package app.packet;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class BatchUnpacker {

	/**
	 * Columns: 0 is the index handed to notifyField, 1 a slot, 2 a piece of that slot after
	 * splitting (-1 means the whole slot), 3 the kind (0 plain, 6 lines into XML), 4 notify only
	 * when 0, 5 skip the row when 0.
	 */
	static int fieldSpecs[][] = { { 0, 2, -1, 0, 0, 1, -1, -1 },
			{ 1, 3, -1, 0, 0, 1, -1, -1 }, { 2, 5, 0, 0, 0, 1, -1, -1 },
			{ 4, 5, 1, 0, 0, 1, -1, -1 }, { 6, 5, 2, 0, 0, 1, -1, -1 },
			{ 8, 5, 3, 0, 0, 1, -1, -1 }, { 10, 5, 4, 0, 0, 1, -1, -1 },
			{ 12, 5, 5, 0, 0, 1, -1, -1 }, { 14, 5, 6, 0, 0, 1, -1, -1 },
			{ 3, 6, 0, 0, 0, 1, -1, -1 }, { 5, 6, 1, 0, 0, 1, -1, -1 },
			{ 7, 6, 2, 0, 0, 1, -1, -1 }, { 9, 6, 3, 0, 0, 1, -1, -1 },
			{ 11, 6, 4, 0, 0, 1, -1, -1 }, { 13, 6, 5, 0, 0, 1, -1, -1 },
			{ 15, 6, 6, 0, 0, 1, -1, -1 }, { 16, 7, -1, 0, 0, 1, -1, -1 },
			{ 17, 8, -1, 0, 0, 1, -1, -1 }, { 18, 9, -1, 0, 0, 1, -1, -1 },
			{ 19, 4, 4, 0, 0, 1, -1, -1 }, { 20, 4, 5, 0, 0, 1, -1, -1 },
			{ 21, 4, 2, 0, 0, 1, -1, -1 }, { 22, 4, 3, 0, 0, 1, -1, -1 },
			{ 23, 4, 0, 0, 0, 1, -1, -1 }, { 24, 4, 1, 0, 0, 1, -1, -1 },
			{ 25, 11, -1, 6, 1, 1, -1, -1 }, { 26, 12, -1, 0, 0, 1, -1, -1 },
			{ 27, 13, -1, 0, 0, 1, -1, -1 }, { 28, 14, -1, 0, 0, 1, -1, -1 },
			{ 29, 15, -1, 0, 0, 1, -1, -1 }, { 30, 16, -1, 0, 0, 1, -1, -1 },
			{ 31, 17, -1, 0, 0, 1, -1, -1 }, { 32, 18, -1, 0, 0, 1, -1, -1 } };

	/**
	 * One row per transaction type: buffer[i] goes to slot row[i]. Rows of {-1} map nothing.
	 * For row 5, buffer[4] lands in slots[19].
	 */
	static int fieldIndexMap[][] = { { -1 },
			{ 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 19 },

			{ -1 }, { 0, 1, 2, 3, 4, 10, 11, 7, 8, 9, 19 },
			{ -1 }, { 0, 1, 2, 3, 19 }, { -1 },
			{ 0, 1, 2, 3, 4, 10, 11, 7, 8, 9, 19 }, { -1 },
			{ 0, 1, 2, 3, 12, 13, 7, 14, 15, 16, 17 }, { -1 },
			{ 0, 1, 2, 3, 18 }, { -1 },
			{ 0, 1, 2, 3 } };

	/**
	 * Every listed index reaches the return at once and any other index falls out of the switch,
	 * so no call changes record.
	 */
	private void notifyField(int dataIdx, String fieldValue,
			BatchRecord record) {
		switch (dataIdx) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34: {
			return;
		}
		}
	}

	/**
	 * transactionType indexes fieldIndexMap and must be 0 to 13; returns -1 when a spec row names
	 * no slot or has an unknown kind, else 0.
	 */
	public int unpackBatch(int transactionType, String buffer[],
			BatchRecord record) {

		Helpers logger = new Helpers();
		// Slots start as "" so any slot the type's map leaves unset still splits and reads as
		// empty.
		String[] slots = new String[21];

		int size = 0;

		for (int i = 0; i < 21; i++) {
			slots[i] = "";
		}
		// Copies only as many entries as both the buffer and the map row hold; for type 5 with a
		// 7-entry buffer, buffer[5] and buffer[6] are ignored, and a 3-entry buffer leaves slots 3
		// and 19 empty.
		if (buffer.length < fieldIndexMap[transactionType].length) {
			size = buffer.length;
		} else {
			size = fieldIndexMap[transactionType].length;
		}

		for (int i = 0; i < size; i++) {
			// The bounds test skips -1 entries, so the {-1} rows copy nothing.
			if (fieldIndexMap[transactionType][i] >= 0
					&& fieldIndexMap[transactionType][i] < 21) {
				slots[fieldIndexMap[transactionType][i]] = buffer[i];
			}
		}

		String[][] fieldValues = new String[20][];

		// Only slots 4, 5, 6 and 19 are split, matching the slots read by spec rows with a piece
		// number; splitting "" yields one empty piece, and trailing empty pieces are dropped, so
		// "a=b=" gives two.
		fieldValues[4] = slots[4].split(String.valueOf('\037'));
		fieldValues[5] = slots[5].split("=");
		fieldValues[6] = slots[6].split("=");
		fieldValues[19] = slots[19].split(String.valueOf('\037'));

		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			Helpers.logException(e);
		}

		Element rootElement = null;
		if (doc != null) {
			// All XML output goes under this single ExtData root.
			rootElement = doc.createElement("ExtData");
			doc.appendChild(rootElement);
		}

		for (int i = 0; i < fieldSpecs.length; i++) {
			// Every current row has 1 in column 5, so none are skipped.
			if (fieldSpecs[i][5] == 0) {
				continue;
			}

			String fieldValue = "";
			boolean specError = false;
			if (fieldSpecs[i][2] >= 0 && fieldSpecs[i][1] >= 0) {
				// A piece past the end of the split gives "". For {2, 5, 0}, slots[5] "a=b" gives
				// "a".
				if (fieldValues[fieldSpecs[i][1]].length > fieldSpecs[i][2]) {
					fieldValue = fieldValues[fieldSpecs[i][1]][fieldSpecs[i][2]];
				} else {
					fieldValue = "";
				}
			} else if (fieldSpecs[i][1] >= 0) {

				fieldValue = slots[fieldSpecs[i][1]];

			} else {
				// A row whose slot column is negative stops the whole unpack with -1 after
				// logging.
				specError = true;
			}
			if (specError) {
				logger.logMessage(0, Helpers.getTag(),
						Helpers.getMethod(), Helpers.getLine(),
						"unpackBatch program error");
				return -1;
			}

			// Only kinds 6 and 0 are accepted; any other kind returns -1 before its field is
			// notified.
			switch (fieldSpecs[i][3]) {
			// Each 0x1F-separated part becomes its own Line element; row 25 reads slots[11] whole
			// and, with column 4 set, is not notified.
			case 6:
				if (fieldValue.length() > 0) {

					String[] extraRecords = fieldValue.split(String
							.valueOf('\037'));
					for (int k = 0; k < extraRecords.length; k++) {

						Element changeElement = doc.createElement("Line");
						changeElement.appendChild(doc
								.createTextNode(extraRecords[k]));
						rootElement.appendChild(changeElement);

					}
				}
				break;
			case 0:
				break;
			default:
				return -1;
			}

			// Column 4 is 0 in every row but 25, so all other fields are notified.
			if (fieldSpecs[i][4] == 0) {
				notifyField(fieldSpecs[i][0], fieldValue,
						record);
			}

		}

		// Slot 19 holds 0x1F-separated key=value pairs; for "FAILEDCOUNT=2\037MM_NAME=x" this
		// notifies index 34 with "2" and adds an MM_Name element with text "x".
		String[] extraFields = fieldValues[19];
		for (int i = 0; i < extraFields.length; i++) {
			int delimIdx = extraFields[i].indexOf("=");
			// Pieces without '=' are ignored; the key ends at the first '=', so "A=b=c" gives
			// value "b=c".
			if (delimIdx == -1) {
				continue;
			}
			String key = extraFields[i].substring(0, delimIdx);
			String value = extraFields[i].substring(delimIdx + 1);
			if ("FAILEDTRANSNO".equals(key)) {
				notifyField(33, value,
						record);
				continue;
			} else if ("FAILEDCOUNT".equals(key)) {
				notifyField(34, value,
						record);
				continue;
			} else if ("SAFFAILEDCOUNT".equals(key)) {
				notifyField(30, value,
						record);
				continue;
			} else if ("SAFFAILEDTOTAL".equals(key)) {
				notifyField(31, value,
						record);
				continue;
			} else if ("MM_NAME".equals(key)) {
				Element changeElement = doc.createElement("MM_Name");
				changeElement.appendChild(doc.createTextNode(value));
				rootElement.appendChild(changeElement);
			} else {
				// Other keys become element names as given, so a key that is not a legal XML name
				// makes createElement throw a DOMException.
				Element changeElement = doc.createElement(key);
				changeElement.appendChild(doc.createTextNode(value));
				rootElement.appendChild(changeElement);
			}

		}

		String extData = "";

		TransformerFactory tf = TransformerFactory.newInstance();

		try {
			// If the factory rejects this feature, the TransformerException is logged and extData
			// stays empty.
			tf.setFeature(
					"http://javax.xml.XMLConstants/feature/secure-processing",
					true);

			Transformer transformer = tf.newTransformer();
			DOMSource source = new DOMSource(doc);
			transformer.setOutputProperty("indent", "no");
			// With no indentation and no declaration, the text starts directly with the root tag.
			transformer.setOutputProperty("omit-xml-declaration", "yes");

			ByteArrayOutputStream results = new ByteArrayOutputStream(1024);

			PrintWriter writer = new PrintWriter(results);

			StreamResult result = new StreamResult(writer);

			transformer.transform(source, result);
			extData = results.toString("iso-8859-1");
		} catch (IllegalArgumentException | UnsupportedEncodingException
				| TransformerException e) {
			Helpers.logException(e);
		}

		// strip the <ExtData> wrapper
		if (extData.length() >= 12) {
			// Cuts the 9 characters of "<ExtData>" and the 10 of "</ExtData>".
			extData = extData.substring(9, extData.length() - 10);
		}

		return 0;
	}

}
