/*
 * Runs a list update over SMS: the store's update command is sent as a text message to the access
 * code, and replies are awaited as data SMS on the receive port. A background thread steps a
 * polled state machine while a non-cancelable spinner is shown. Two broadcast receivers on the
 * wizard move it forward, one counting sent confirmations for the message parts and one joining
 * incoming PDUs and matching the leading transaction id. A reply starting with INFO: or ERROR:
 * ends with updateComplete; any other reply is applied to the store and a new request with a new
 * transaction id is sent. Timeouts, send errors and bad replies end with updateFailed.
 */
package welrenix.framework.xtend.ui.updater.sms;

import welrenix.framework.xtend.data.lov.XtendLOVStore;
import welrenix.framework.xtend.ui.sender.sms.SMSManager;
import welrenix.framework.xtend.ui.sender.sms.XtendSmsMessage;
import welrenix.framework.xtend.ui.updater.XtendUpdateWizard;
import welrenix.framework.xtend.ui.updater.XtendUpdater;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import java.util.ArrayList;

public class SmsUpdater implements XtendUpdater {
	/**
	 * Action of the broadcast each sent part triggers; StatusReceiver is registered for it.
	 */
	private final static String SENT_INTENT = "SENT"; //$NON-NLS-1$
	private String accessCode;
	private int sendPort = -1;
	/**
	 * Port the reply filter listens on for data SMS addressed to localhost.
	 */
	private int receivePort = 16000;
	private XtendUpdateWizard updateWizard;
	private XtendSmsMessage currentMessage;
	private XtendLOVStore store;
	private ProgressDialog progressDialog;
	private ProgressThread progressThread;
	private String updaterIcon="smsIcon";
	// default is 3 minutes
	private int timeOutInSeconds = 3*60;

	/**
	 * Set the current access code to use
	 * @param commDestination the number that update requests are sent to
	 */
	public void setAccessCode(String commDestination) {
		// The field is assigned before validation, so a rejected code stays stored even though the
		// setter throws.
		this.accessCode = commDestination;
		validateAccessCode(this.accessCode);
	}

	/**
	 * Check that the access code is valid
	 * @param accessCode
	 */
	private void validateAccessCode(String accessCode) {
		// A null code fails here, before the checks below. Blank and the placeholder text each get
		// their own message; any other rejection is reported as Illegal access code.
		String trimmed = accessCode.trim();
		if (trimmed.equals("")) { //$NON-NLS-1$
			throw new RuntimeException("Access code cannot be blank");
		} else if (trimmed.equals("<access code>")) { //$NON-NLS-1$
			throw new RuntimeException("Please set the default access code");
		}
		try {
			// Only digits are accepted, plus a '+' in the first position: "+15551234567" passes,
			// while "555-1234" fails at the dash.
			for (int i=0; i < trimmed.length(); i++) {
				if (Character.isDigit(trimmed.charAt(i))) {
					continue;
				}
				if (i == 0  && trimmed.charAt(i) == '+') continue;
				throw new RuntimeException();
			}
			if (trimmed.length() == 12 && !trimmed.startsWith("+")) {
				trimmed = "+"+trimmed;
			}
		} catch (Exception e) {
			throw new RuntimeException("Illegal access code");
		}
	}


	/**
	 * Set the default send port
	 * @param port port number
	 */
	public void setSendPort(int port) {
		
		this.sendPort = port;
	}


	/**
	 * Set the default reply port
	 * @param port port number
	 */
	public void setReceivePort(int port) {
		this.receivePort = port;
	}

	/**
	 * Get the send port. Defaults to -1.
	 * @return the send port
	 */
	public int getSendPort() {
		return this.sendPort;
	}


	/**
	 * Get the receive port. Defaults to 16000.
	 * @return the receive port
	 */
	public int getReceivePort() {
		return this.receivePort;
	}

	/**
	 * get the name of the icon to use
	 */
	public String getUpdaterIcon() {
		return updaterIcon;
	}

	/**
	 * Set the name of the icon to use
	 * @param icon
	 */
	public void setUpdaterIcon(String icon) {
		this.updaterIcon = icon;
	}

	
	/**
	 * Takes a new transaction id on each call and builds a one-part message "<txnId> <update
	 * command>" to the access code; ReplyReceiver compares a reply's leading token with this id,
	 * so replies to an earlier request are ignored once this runs.
	 */
	public void initialize() {
		this.store = this.updateWizard.getStore();
		long txnId = SMSManager.getNextTxnId();
		ArrayList<String> txtParts = new ArrayList<String>();
		txtParts.add(txnId+" "+store.getUpdateCommand()); //$NON-NLS-1$
		currentMessage = new XtendSmsMessage();
		currentMessage.setTxnId(txnId);
		currentMessage.setTextParts(txtParts);
		currentMessage.setDestinationAddress(this.accessCode);
	}

	public void setUpdateWizard(XtendUpdateWizard wizard) {
		this.updateWizard = wizard;

	}

	/**
	 * Process an Update. 
	 */
	public void processUpdate() {
		initialize();
		this.progressDialog = new ProgressDialog(this.updateWizard);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setCancelable(false);
        progressDialog.setMessage("Updating "+store.getLovName());
		// Null thread group and a requested stack size of 512 * 1024 bytes; the polling loop runs
		// here so the calling thread is not blocked.
		Thread progressThread = new Thread(null, new ProgressThread(),
                "ProgressThread", 512 * 1024);
		progressThread.start();
 
		progressDialog.show();
		
	}

	private class ProgressThread implements Runnable {
		static final int STATE_DONE = 0;
		static final int STATE_SEND = 1;
		static final int STATE_WAITING_STATUS = 2;
		static final int STATE_WAITING_REPLY = 3;
		static final int STATE_REPLY_RECEIVED = 4;
		static final int STATE_ERROR = 5;
		// set by the receivers on the main thread and polled by this thread
		private volatile int mState = -1;
		StatusReceiver statusReceiver = new StatusReceiver();
		ReplyReceiver replyReceiver = new ReplyReceiver();
		volatile String currentReply;
		String errorMessage;
		/**
		 * Count of parts confirmed sent so far in the current request; reset to 0 when a reply is
		 * taken so the next request counts from the start.
		 */
		volatile int partCount;
		/**
		 * Deadline in milliseconds for the current wait; set when sending and again when the last
		 * part is confirmed, so the reply gets a full timeout of its own.
		 */
		volatile long timeoutTime;
		String completionMessage = ""; //$NON-NLS-1$
		/**
		 * Constructor to handle progress thread change
		 *
		 */
		ProgressThread() {
		}

		/**
		 * Handler to handle progress dialog change
		 */
		Handler mHandler = new Handler() {
			// The handler is created when processUpdate constructs the runnable, so it is bound to
			// that thread's looper. An error or done flag dismisses the dialog; otherwise the
			// bundle carries the store version reached so far.
			@Override
			public void handleMessage(Message msg) {
				if (msg.getData().getBoolean("error")) { //$NON-NLS-1$
	            	progressDialog.dismiss();
				} else if (msg.getData().getBoolean("done")) { //$NON-NLS-1$
	            	progressDialog.dismiss();
				} else {
					String version =msg.getData().getString("version"); //$NON-NLS-1$
					progressDialog.setMessage("Current version: "+version);
				}
			}
		};

        public void run() {
        	try {
	            // Receivers are registered on the wizard activity, so their onReceive runs on its
	            // main thread; they must be removed on every exit from run.
	            updateWizard.registerReceiver(statusReceiver, new IntentFilter(SENT_INTENT));
	        	// filter for incoming data sms
	            IntentFilter bfilter = new IntentFilter();
	            // Priority 900 places this receiver ahead of lower-priority ones for the ordered
	            // data SMS broadcast, which ReplyReceiver then aborts.
	            bfilter.setPriority(900);
	            bfilter.addAction("android.intent.action.DATA_SMS_RECEIVED"); //$NON-NLS-1$
	            bfilter.addDataAuthority("localhost", String.valueOf(receivePort)); //$NON-NLS-1$
	            bfilter.addDataScheme("sms"); //$NON-NLS-1$
	            updateWizard.registerReceiver(replyReceiver, bfilter);

	            // Called again after processUpdate's call, so the request sent uses a new
	            // transaction id.
	            initialize();
				setState(STATE_SEND);
				while (true) {
					switch (mState) {
					case STATE_DONE:
						Message msg = mHandler.obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putBoolean("done",
								true);
						msg.setData(bundle);
						mHandler.sendMessage(msg);
						unregisterReceivers();
						updateWizard.updateComplete(completionMessage);
						return;
					case STATE_SEND:
						// The deadline and the waiting state are set before sending so that a
						// status broadcast arriving quickly is not overwritten afterwards.
						timeoutTime = System.currentTimeMillis()+timeOutInSeconds*1000;
						setState(STATE_WAITING_STATUS);
						String firstMessage = currentMessage.getTextParts().get(0);
						currentMessage.getTextParts().set(0, firstMessage);
						ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
						// One sent intent per part lets StatusReceiver see a confirmation for
						// each; the last one moves the loop to STATE_WAITING_REPLY.
						for (int i=0; i<currentMessage.getTextParts().size(); i++) {
							PendingIntent sentPI = PendingIntent.getBroadcast(
									updateWizard,
									0, new Intent(SENT_INTENT), 0);
							sentIntents.add(sentPI);
						}
						System.out.println("ACCESS CODE="+accessCode); //$NON-NLS-1$
		            	SmsManager.getDefault().sendMultipartTextMessage(accessCode,
		            			null, 
		            			currentMessage.getTextParts(),
		            			sentIntents,
		            			null);
						break;
					// Both waiting states poll every 100 ms until a receiver changes mState or the
					// deadline passes; a timeout becomes an exception handled below.
					case STATE_WAITING_STATUS:
						if (System.currentTimeMillis() >= timeoutTime) {
							throw new RuntimeException("No sent status");
						}
						try {
							Thread.sleep(100);
						} catch (Exception ex) {
							// do nothing
						}
						break;
					case STATE_WAITING_REPLY:
						if (System.currentTimeMillis() >= timeoutTime) {
							throw new RuntimeException("No reply from server");
						}
						try {
							Thread.sleep(100);
						} catch (Exception ex) {
							// do nothing
						}
						break;
					case STATE_REPLY_RECEIVED:
						// reset the part count
						partCount = 0;
						// checkReply either moves to STATE_DONE or prepares the next request and
						// returns to STATE_SEND.
						checkReply(currentReply);
						break;
					case STATE_ERROR:
						// errorMessage was set by a receiver just before it chose STATE_ERROR.
						throw new RuntimeException(errorMessage);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
            	Message msg = mHandler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putBoolean("error",
						true);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				unregisterReceivers();
				updateWizard.updateFailed(e.getMessage());
			} finally {
				// Unregistering again after the done or catch path is harmless because
				// unregisterReceivers swallows the exception Android throws for a receiver that is
				// no longer registered.
				unregisterReceivers();
			}
        }

		private void unregisterReceivers() {
			try {
				updateWizard.unregisterReceiver(statusReceiver);
				updateWizard.unregisterReceiver(replyReceiver);
			} catch (Exception ex) {
				// ignore
			}
			
		}
		/**
		 * Check the reply. 
		 * If there is an error, update with the error.
		 * If there is a result, store the result.
		 * Otherwise continue.
		 * @param currentReply
		 */
		private void checkReply(String currentReply) {
			System.out.println("RECEIVED TEXT: '"+currentReply+"'"); //$NON-NLS-1$ //$NON-NLS-2$
			// The transaction id has already been removed by ReplyReceiver; only INFO: and ERROR:
			// end the loop, and "INFO: done" gives completionMessage "done".
			if (currentReply.startsWith("INFO:")) { //$NON-NLS-1$
				completionMessage = currentReply.substring(5).trim();
				setState(STATE_DONE);
			} else if (currentReply.startsWith("ERROR:")) { //$NON-NLS-1$
				this.completionMessage = currentReply;
				setState(STATE_DONE);
			} else {
				// Any other reply is list data for the store; the new version is posted to the
				// dialog and initialize takes a new transaction id before the next send.
				store.update(currentReply, null);
				Message msg = mHandler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putString("version", store.getVersion()); //$NON-NLS-1$
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				initialize();
				setState(STATE_SEND);
			}
		}

		class StatusReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
	            switch (getResultCode()) {
	                case Activity.RESULT_OK:
	                	// partCount indexes the part being confirmed; with three parts, the first
	                	// two confirmations raise it to 2 and the third finds 2 == 3 - 1, restarts
	                	// the deadline and waits for the reply.
	                	if (partCount == currentMessage.getTextParts().size()-1) {
	                		System.out.println("Sent: "+currentMessage.getTextParts().get(partCount)); //$NON-NLS-1$
		                    timeoutTime = System.currentTimeMillis()+timeOutInSeconds*1000;
		                    setState(STATE_WAITING_REPLY);
	                	} else {
	                		System.out.println("Sent: "+currentMessage.getTextParts().get(partCount)); //$NON-NLS-1$
	                		partCount++;
	                	}
	                    break;
	                // Every non-OK result records a message and moves to STATE_ERROR, which run
	                // turns into an exception.
	                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
	                    errorMessage = "Generic Failure";
	                    setState(STATE_ERROR);
	                    break;
	                case SmsManager.RESULT_ERROR_NO_SERVICE:
	                    errorMessage = "No Service";
	                    setState(STATE_ERROR);
	                    break;
	                case SmsManager.RESULT_ERROR_NULL_PDU:
	                    errorMessage = "Null PDU";
	                    setState(STATE_ERROR);
	                    break;
	                case SmsManager.RESULT_ERROR_RADIO_OFF:
	                    errorMessage = "Radio Off";
	                    setState(STATE_ERROR);
	                    break;
	                default:
	                    errorMessage = "Error "+getResultCode();
	                    setState(STATE_ERROR);
	                    break;
	            }
			}
		}

		class ReplyReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle bundle = intent.getExtras();
				StringBuilder str = new StringBuilder();
				boolean error = false;
				if (bundle != null) {
					// All PDUs of the broadcast are decoded and their bodies joined in order; a
					// part without a text body, or one that fails to decode, marks the whole reply
					// as an error.
					Object[] pdus = (Object[])bundle.get("pdus"); //$NON-NLS-1$
					SmsMessage rxMsg[] = new SmsMessage[pdus.length];

					for (int i = 0; i < rxMsg.length; i++) {
						try {
							rxMsg[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
							if (rxMsg[i].getMessageBody() != null) {
								str.append(rxMsg[i].getMessageBody().toString());
							} else { // message is binary encoded
								error = true;
								errorMessage = "Expected Text SMS: received Binary SMS";
								break;
							}
						} catch (Exception exc) {
							error = true;
							errorMessage = exc.getClass().getName()+" : "+exc.getMessage();
							break;
						}
					}
					if (error) {
						setState(STATE_ERROR);
					} else {
						String replyText = str.toString();
						// txnid is needed at the start of the text message, so strip it
						// a text without a space has no txnid, so it is not a reply to this request
						String txnId = replyText.indexOf(" ") < 0 ? "" : replyText.substring(0,replyText.indexOf(" "));
						// Example: "42 INFO: done" with transaction id 42 yields currentReply
						// "INFO: done"; a reply for another id is only logged and the wait
						// continues.
						if (txnId.equals(String.valueOf(currentMessage.getTxnId()))) {
							currentReply = replyText.substring(replyText.indexOf(" ")+1);
							setState(STATE_REPLY_RECEIVED);
						} else {
							System.out.println("Received "+ txnId +" expected "+currentMessage.getTxnId());
						}
					}
				}
				// Aborting the ordered broadcast keeps lower-priority receivers from getting this
				// SMS, whether or not it matched the current transaction.
				abortBroadcast();
			}
		}

		void setState(int state) {
			mState = state;
		}
	}
	
	/**
	 * Convert a set of bytes to a PDU-encoded string
	 * @param bytes a set of bytes
	 * @return a PDU-encoded string representation
	 */
	public String bytesToPdu(byte[] bytes) {
		// Each byte becomes two uppercase hex digits, so {10, -1} gives "0AFF"; masking with 0xff
		// maps negative bytes to 0..255.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			sb.append(byteToPdu(bytes[i] & 0xff));
		}
		return sb.toString();
	}
	
	/**
	 * Convert a byte to a PDU-encoded string
	 * @param b int representation of byte
	 * @return a PDU-encoded string representation
	 */
	public String byteToPdu(int b) {
		StringBuffer sb = new StringBuffer();
		String s = Integer.toHexString(b&0xff);
		// Single-digit hex values get a leading zero so every byte stays two characters wide.
		if (s.length() == 1) {
			sb.append("0");
		}
		sb.append(s);
		return sb.toString().toUpperCase();
	}


	/**
	 * Bounds both the wait for send confirmations and the wait for the reply.
	 */
	public void setTimeoutInSeconds(int timeoutInSeconds) {
		this.timeOutInSeconds = timeoutInSeconds;
	}
}
