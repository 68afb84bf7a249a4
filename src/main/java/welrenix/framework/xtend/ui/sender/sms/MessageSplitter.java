/*
 * Turns a report into numbered SMS texts. The report keyword and the report's data string are
 * joined, then cut at split points so that each part, measured in GSM units, stays under the part
 * length. Each part gets a header and is handed to the SMS sender, which turns it into a message.
 * The sender and the report keyword must be set before generating messages.
 */
package welrenix.framework.xtend.ui.sender.sms;

import welrenix.framework.xtend.report.reportinfo.XtendReportInfo;

import java.util.Vector;

public class MessageSplitter implements SmsMessageGenerator {
	private SmsSender smsSender;
	private String appKeyword;
	private String reportKeyword;
	
	/**
	 * Upper bound for a part in GSM units, counting the header and the room kept for a transaction
	 * id.
	 */
	private int maxPartLength = 430;
	private int txIdLength = 5;
	
	private char delimiter = ';';
	
	public SmsSender getSmsSender() {
		return smsSender;
	}

	public void setSmsSender(SmsSender smsSender) {
		this.smsSender = smsSender;
	}

	public int getTxIdLength() {
		return txIdLength;
	}

	public void setTxIdLength(int txIdLength) {
		this.txIdLength = txIdLength;
	}
	
	
	public int getMaxPartLength() {
		return maxPartLength;
	}

	public void setMaxPartLength(int maxPartLength) {
		this.maxPartLength = maxPartLength;
	}

	public String getAppKeyword() {
		return appKeyword;
	}

	public void setAppKeyword(String appKeyword) {
		this.appKeyword = appKeyword;
	}

	public String getReportKeyword() {
		return reportKeyword;
	}

	@Override
	public void setReportKeyword(String reportKeyword) {
		this.reportKeyword = reportKeyword;
	}

	public char getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(char delimiter) {
		this.delimiter = delimiter;
	}
	
	/**
	 * Gives appKeyword, delimiter, messageId/partNumber/numParts, delimiter; with keyword "APP",
	 * ';', id 1234 and part 2 of 3 this is "APP;1234/2/3;".
	 */
	private String createHeader(long messageId, int partNumber, int numParts) {
		StringBuffer sb = new StringBuffer();
		sb.append(appKeyword);
		sb.append(delimiter);
		sb.append(messageId);
		sb.append("/");
		sb.append(partNumber);
		sb.append("/");
		sb.append(numParts);
		sb.append(delimiter);
		
		return sb.toString();
	}
	
	/**
	 * Splits the report data into SMS messages, each prefixed with a part header.
	 */
	@Override
	public Vector generateReportMessages(XtendReportInfo reportInfo) {
		String data;
		try {
			data = reportKeyword + delimiter + reportInfo.convertToDataString();
		} catch (Throwable t) {
			t.printStackTrace();
			throw new RuntimeException("Unable to generate data string: " + t.getClass().getName() + " " + t.getMessage());
		}
			
		Vector splitPoints = new Vector();
		// A value in 0..65535; the same id goes into every part's header for this report.
		long messageId = System.currentTimeMillis() % 65536;
		try {
			int currentPartNum = 1;
			int numParts = 1;
			int currentLength = 0;
			int headerLength = createHeader(messageId, currentPartNum, numParts).length();
			
			// With a 13-character header, maxPartLength 430 and txIdLength 5 this is 430-13-5-1 =
			// 411; the 5 and 1 keep room for the transaction id and space that SmsSender may
			// prefix.
			int availableLengthPerPart = maxPartLength - headerLength - txIdLength - 1;
			System.out.println("DATA: " + data);
			System.out.println("AVAILABLE LENGTH PER PART: " + availableLengthPerPart);
			int dataLength = data.length();
				
			currentLength += headerLength; //New part
			
			if (headerLength < availableLengthPerPart) {
				int i = 0;
				// Greedy walk: currentLength starts at the header length, and a character is taken
				// only while the total stays below the available length. With 13 and 411, a part
				// holds at most 397 one-unit characters. On overflow i is not advanced, so the
				// same character starts a fresh part.
				while (i < dataLength) {
					int testLength = currentLength
							+ SMSManager.getGSMLength(data.charAt(i));
					if (testLength < availableLengthPerPart) {
						currentLength += SMSManager.getGSMLength(data.charAt(i));
						i++;
					} else {
						// Fix the split point; this character starts the next part
						splitPoints.addElement(new Integer(i));
						currentLength = headerLength;
					}
				}

			} else {
				throw new RuntimeException(
						"maxPartLength is to small, headerLength=" + headerLength);
			}
			// add in the last splitpoint
			splitPoints.addElement(new Integer(dataLength));
		} catch (Throwable t) {
			throw new RuntimeException("Unable to split points: " + t.getClass().getName() + " " + t.getMessage());
		}
		
		System.out.println(splitPoints);
		// Header totals come from the split count; two split points give headers ending in 1/2 and
		// 2/2.
		int numParts = splitPoints.size();
		try {
			Vector messages = new Vector();
			int currentStringIndex = 0;
			for (int i = 0; i < splitPoints.size(); i++) {
				int currentSplitPoint = ((Integer) splitPoints.elementAt(i))
						.intValue();
				StringBuffer sb = new StringBuffer(createHeader(messageId, i+1, numParts));
				sb.append(data.substring(currentStringIndex, currentSplitPoint));
				String messageString = sb.toString();
				System.out.println("Length: " + messageString.length() + " --> " + messageString);
				messages.addElement(smsSender.createSmsMessage(messageString));
				
				currentStringIndex = currentSplitPoint;
			}

			return messages;
		} catch (Throwable t) {
			throw new RuntimeException("Unable to generate WMA messages: " + t.getClass().getName() + " " + t.getMessage());
		}
	}
}
