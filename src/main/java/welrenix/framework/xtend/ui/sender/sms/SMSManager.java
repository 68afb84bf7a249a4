package welrenix.framework.xtend.ui.sender.sms;

import welrenix.framework.xtend.data.perst.PerstProvider;

/**
 * Transaction ids for outgoing SMS and the GSM 7-bit length of characters.
 */
public class SMSManager {
	private static final String TXN_COUNTER = "SMS_TXN_ID";

	/**
	 * Ids have at most this many digits (MessageSplitter reserves txIdLength 5 for them).
	 */
	private static final long TXN_ID_LIMIT = 100000;

	/**
	 * Characters of the GSM 03.38 extension table, each sent as an escape plus one septet.
	 */
	private static final String GSM_EXTENSION_CHARS = "\f^{}\\[~]|\u20ac";

	/**
	 * The next transaction id: 1, 2, 3 and so on, back to 0 after 99999. The last id is kept in
	 * the Perst counter SMS_TXN_ID, so ids keep rising across restarts and a late reply to an old
	 * request does not match the current one.
	 */
	public static synchronized long getNextTxnId() {
		PerstProvider provider = PerstProvider.getInstance();
		long txnId;
		try {
			txnId = provider.readCounter(TXN_COUNTER);
		} catch (Exception e) {
			// no id handed out yet
			txnId = 0;
		}
		txnId = (txnId + 1) % TXN_ID_LIMIT;
		provider.saveCounter(TXN_COUNTER, txnId);
		return txnId;
	}

	/**
	 * 2 for a character of the GSM 03.38 extension table (form feed ^ { } \ [ ~ ] | and the euro
	 * sign), 1 for any other character.
	 */
	public static int getGSMLength(char c) {
		return GSM_EXTENSION_CHARS.indexOf(c) >= 0 ? 2 : 1;
	}
}
