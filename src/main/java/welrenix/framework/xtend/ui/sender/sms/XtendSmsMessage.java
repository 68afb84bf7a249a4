/*
 * Holds one outgoing SMS message: its destination, its text divided into segments, and the
 * smscAddress and txnId fields.
 */
package welrenix.framework.xtend.ui.sender.sms;

import java.util.ArrayList;

public class XtendSmsMessage {
	private String smscAddress;
	private String destinationAddress;
	private ArrayList<String> textParts;
	private long txnId;

	public long getTxnId() {
		return txnId;
	}

	public void setTxnId(long txnId) {
		this.txnId = txnId;
	}

	public String getDestinationAddress() {
		return destinationAddress;
	}

	public void setDestinationAddress(String destinationAddress) {
		this.destinationAddress = destinationAddress;
	}

	public String getSmscAddress() {
		return smscAddress;
	}

	public void setSmscAddress(String smscAddress) {
		this.smscAddress = smscAddress;
	}

	/**
	 * Returns the held list itself, so SmsSender's set(0, ...) edits this message's text in place.
	 */
	public ArrayList<String> getTextParts() {
		return textParts;
	}

	public void setTextParts(ArrayList<String> textParts) {
		this.textParts = textParts;
	}
	
	
}
