/*
 * Sends a report as SMS to the access code number. A worker thread generates the texts through a
 * MessageSplitter. It then runs a polling state machine that sends one message at a time and waits
 * for the sent result of every segment before moving on. A broadcast receiver moves the shared
 * state forward or to an error, and a handler updates a spinner dialog with the count sent. Any
 * error, including no sent status before the timeout, stops the remaining messages and reports
 * failure to the wizard.
 */
package welrenix.framework.xtend.ui.sender.sms;

import welrenix.framework.xtend.report.XtendSendReport;
import welrenix.framework.xtend.ui.android.wizard.report.group.XtendSendWizard;
import welrenix.framework.xtend.ui.sender.XtendSender;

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
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Vector;

public class SmsSender implements XtendSender {
	private String accessCode;
	private String senderIcon = "smsIcon";
	/**
	 * When true, a transaction id and a space are put in front of each message's text before
	 * sending.
	 */
	private boolean useTransactionId = true;
	private boolean bulkMode;

	/**
	 * Typed as MessageSplitter, so either setter that replaces it throws ClassCastException for
	 * any other generator.
	 */
	private MessageSplitter smsMessageGenerator;
	
	private int timeOutInSeconds;
	
	private int sendPort = -1;
	private int receivePort = 16000;
	
	private Vector messagesToSend;
	
	private ProgressDialog progressDialog;
	private ProgressThread progressThread;
	
	private XtendSendWizard sendWizard;

	/**
	 * The splitter calls createSmsMessage on this sender for every part, so it is wired to this
	 * instance here.
	 */
	public SmsSender() {
		smsMessageGenerator = new MessageSplitter();
		smsMessageGenerator.setSmsSender(this);
	}
	
	public void setAppKeyword(String appKeyword) {
		smsMessageGenerator.setAppKeyword(appKeyword);
	}
	
	public void setDelimiter(char delimiter) {
		smsMessageGenerator.setDelimiter(delimiter);
	}
	
	public void setMaxPartLength(int maxPartLength) {
		smsMessageGenerator.setMaxPartLength(maxPartLength);
	}
	
	public boolean getUseTransactionId() {
		return useTransactionId;
	}

	public void setUseTransactionId(boolean useTransactionId) {
		this.useTransactionId = useTransactionId;
	}
	
	public void setSmsMessageGenerator(SmsMessageGenerator smsMessageGenerator) {
		this.smsMessageGenerator = (MessageSplitter)smsMessageGenerator;
	}

	public void setAccessCode(String accessCode) {
		this.accessCode = accessCode;
		// The check works on a trimmed copy; the field keeps the value exactly as passed.
		validateAccessCode(this.accessCode);
	}
	
	private void validateAccessCode(String actualAccessCode) {
		// A null code throws NullPointerException here, before any of the checks below.
		String accessCode = actualAccessCode.trim();
		String candidateAccessCode = null;
		if(accessCode.equals("")) {
			throw new RuntimeException("Access code cannot be blank");
		}
		
		if(accessCode.equals("<access code>")) {
			throw new RuntimeException("Please set the default access code");
		}
		
		try {
			// Accepts digits only, with an optional '+' as the first character; "+12345" passes,
			// while "12-345" fails at the dash.
			for(int i = 0; i < accessCode.length(); i++) {
				if(Character.isDigit(accessCode.charAt(i))) {
					continue;
				} else if(i == 0 && accessCode.charAt(i) == '+') {
					continue;
				} else {
					throw new RuntimeException();
				}
			}
			if(accessCode.length() == 12 && !accessCode.startsWith("+")) {
				candidateAccessCode = "+" + accessCode;
			}
		} catch (Exception e) { 
			throw new RuntimeException("Illegal access code");
		}
	}

	public int getSendPort() {
		return sendPort;
	}

	public void setSendPort(int sendPort) {
		this.sendPort = sendPort;
	}

	public int getReceivePort() {
		return receivePort;
	}

	public void setReceivePort(int receivePort) {
		this.receivePort = receivePort;
	}

	@Override
	public String getSenderIcon() {
		return senderIcon;
	}

	@Override
	public void setSenderIcon(String senderIcon) {
		this.senderIcon = senderIcon;
	}
	
	@Override
	public void setMessageGenerator(Object smsMessageGenerator) {
		this.smsMessageGenerator = (MessageSplitter)smsMessageGenerator;
	}
	
	public XtendSmsMessage createSmsMessage(String part) {
		// divideMessage cuts the text into segments that each fit one SMS; the destination is the
		// access code held at this call.
		ArrayList<String> parts = SmsManager.getDefault().divideMessage(part);
		XtendSmsMessage smsMessage = new XtendSmsMessage();
		smsMessage.setDestinationAddress(accessCode);
		smsMessage.setTextParts(parts);
		
		return smsMessage;
	}
	
	@Override
	public void setSendWizard(XtendSendWizard sendWizard) {
		this.sendWizard = sendWizard;
	}

	@Override
	public void setReplyHandler(Object replyHandler) {
		//Not used
	}
	
	@Override
	public void initialize() {
		XtendSendReport parentReport = (XtendSendReport)sendWizard.getParentReport();
		String reportKeyword = parentReport.getReportKeyword();
		smsMessageGenerator.setReportKeyword(reportKeyword);
		
		messagesToSend = null;
		// Runs on the worker thread; exceptions from the splitter reach run's catch and fail the
		// send.
		messagesToSend = smsMessageGenerator.generateReportMessages(sendWizard.getReportInfo());
	}
	
	@Override
	public void processReport() {
		progressDialog = new ProgressDialog(this.sendWizard);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Initializing message...");
		// Constructing the thread creates its receiver and its handler; the handler binds to this
		// calling thread's looper, which also builds and shows the dialog.
		progressThread = new ProgressThread();
		progressThread.start();
		progressDialog.show();
	}
	
	private class ProgressThread extends Thread {
		final static int STATE_DONE = 0;
		final static int STATE_SEND = 1;
		final static int STATE_WAITING_STATUS = 2;
		final static int STATE_POST_SEND = 3;
		final static int STATE_ERROR = 4;
		
		/**
		 * Action of the sent-status broadcasts; the receiver is registered at the start of run and
		 * unregistered on completion or failure.
		 */
		private static final String SENT_INTENT = "SENT";
		
		// set by the status receiver on the main thread and polled by this thread
		volatile int mState = -1;
		
		/**
		 * Index into messagesToSend of the message in flight, and after each message the count
		 * sent so far.
		 */
		int currentIndex;
		XtendSmsMessage currentMessage;
		/**
		 * Count of OK results seen for the current message's segments; cleared before the next
		 * message.
		 */
		volatile int partCount;
		/**
		 * Absolute deadline in milliseconds for the current message's sent status.
		 */
		long timeoutTime;
		
		/**
		 * Set by the receiver or the timeout check before the state turns to error; it becomes the
		 * failure message.
		 */
		String errorMessage;
		
		StatusReceiver statusReceiver;
		
		ProgressThread() {
			statusReceiver = new StatusReceiver();
		}
		
		public void run() {
			try {
				// Registered before any message is generated or sent, so no sent result is missed.
				SmsSender.this.sendWizard.registerReceiver(statusReceiver, new IntentFilter(SENT_INTENT));
				SmsSender.this.initialize();

				// Send each message in turn, waiting for the sent status of all its parts
				mState = STATE_SEND;

				currentIndex = 0;
				// An empty message list throws here, and the send fails.
				currentMessage = (XtendSmsMessage)messagesToSend.get(currentIndex);
				
				// Only the waiting state sleeps; every other state is handled on the next pass
				// without delay.
				while(true) {
					
					switch(mState) {
					case STATE_SEND:
						// With a 30-second timeout, the deadline is now plus 30000 ms.
						timeoutTime = System.currentTimeMillis() + timeOutInSeconds * 1000;
						// Switched to waiting before the send, so a fast result from the receiver
						// is not overwritten afterwards.
						mState = STATE_WAITING_STATUS;
						
						//Inject transaction number
						if(useTransactionId) {
							String firstMessage = currentMessage.getTextParts().get(0);
							// The transaction id and a space prefix each message; its text is then
							// divided again so that no segment passes the radio limit.
							firstMessage = SMSManager.getNextTxnId() + " " + firstMessage;
							currentMessage.getTextParts().set(0, firstMessage);
							currentMessage.setTextParts(SmsManager.getDefault().divideMessage(TextUtils.join("", currentMessage.getTextParts())));
						}
						
						// One sent intent per segment, all with the same action, so the receiver
						// tells segments apart only by counting OKs in partCount.
						ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
						for(int i = 0; i < currentMessage.getTextParts().size(); i++) {
							PendingIntent sentPI = PendingIntent.getBroadcast(SmsSender.this.sendWizard, 0, new Intent(SENT_INTENT), 0);
							sentIntents.add(sentPI);
						}
						
						SmsManager.getDefault().sendMultipartTextMessage(accessCode,null,currentMessage.getTextParts(),sentIntents,null);
						break;
					case STATE_WAITING_STATUS:
						// A timeout of 0 waits without limit.
						if(timeOutInSeconds > 0 && System.currentTimeMillis() >= timeoutTime) {
							errorMessage = "No sent status";
							mState = STATE_ERROR;
							break;
						}
						// Polls every 100 ms for the receiver to change the state.
						try { Thread.sleep(100); } catch (Exception e) {}
						break;
					case STATE_POST_SEND:
						currentIndex++;
						partCount = 0;
						
						Message msg = mHandler.obtainMessage();
                        Bundle b = new Bundle();
                        // totalSent is the number of messages fully sent so far, which the handler
                        // turns into dialog text.
                        b.putInt("totalSent", currentIndex);
                        msg.setData(b);
                        mHandler.sendMessage(msg);
						
						if(currentIndex < messagesToSend.size()) {
							currentMessage = (XtendSmsMessage)messagesToSend.get(currentIndex);
							mState = STATE_SEND;
						} else {
							mState = STATE_DONE;
						}
						break;
					case STATE_DONE:							
						SmsSender.this.sendWizard.unregisterReceiver(statusReceiver);
						
						// sendingComplete is called from this worker thread.
						SmsSender.this.sendWizard.sendingComplete();
						return;
					case STATE_ERROR:
						msg = mHandler.obtainMessage();
                        b = new Bundle();
                        b.putBoolean("error", true);
                        msg.setData(b);
                        mHandler.sendMessage(msg);
                        
						// The throw lands in the catch below, which unregisters the receiver and
						// reports errorMessage to the wizard.
						throw new RuntimeException(errorMessage);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				
				SmsSender.this.sendWizard.unregisterReceiver(statusReceiver);
				SmsSender.this.sendWizard.sendingFailed(e.getMessage());
			}
		}
		
		public void setState(int state) {
			mState = state;
		}
		
		class StatusReceiver extends BroadcastReceiver
		{
			@Override
			public void onReceive(Context context, Intent intent) 
			{		      
				// The result code carries the radio's outcome for one segment.
				switch(getResultCode())
				{
				case Activity.RESULT_OK:
					// Only the OK for the last segment moves on to the next message. Earlier OKs
					// just advance partCount; any result code other than OK is an error.
					if(partCount == currentMessage.getTextParts().size() - 1) {
						System.out.println("Sent: " + currentMessage.getTextParts().get(partCount));
						mState = STATE_POST_SEND;
					} else {
						System.out.println("Sent: " + currentMessage.getTextParts().get(partCount));
						partCount++;
					}
					break;
		          case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
		        	  errorMessage = "Generic Failure";
		        	  mState = STATE_ERROR;
		            break;
		          case SmsManager.RESULT_ERROR_NO_SERVICE:
		        	  errorMessage = "No Service";
		        	  mState = STATE_ERROR;
		            break;
		          case SmsManager.RESULT_ERROR_NULL_PDU:
		        	  errorMessage = "Null PDU";
		        	  mState = STATE_ERROR;
		            break;
		          case SmsManager.RESULT_ERROR_RADIO_OFF:
		        	  errorMessage = "Radio Off";
		        	  mState = STATE_ERROR;
		        	  break;
		          default:
		        	  errorMessage = "Error " + getResultCode();
		        	  mState = STATE_ERROR;
		        	  break;
				}		   
			}
		}
		
		/**
		 * An error dismisses the dialog. Otherwise the dialog shows the count and a percentage: 2
		 * of 3 gives "Sent 2/3 sms" and 2*100/3 = 66. The last message gives 100, which dismisses
		 * it.
		 */
		Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	if(msg.getData().getBoolean("error")) {
            		progressDialog.dismiss();
            	} else {            	
	            	int totalSent = msg.getData().getInt("totalSent");
	            	progressDialog.setMessage("Sent " + totalSent +"/" + messagesToSend.size() + " sms");

	            	int progress = totalSent * 100 / messagesToSend.size();
	            	progressDialog.setProgress(progress);
	            	if(progress >= 100) {
	            		progressDialog.dismiss();
	            	}
            	}
            }
        };
	}

	
	/**
	 * Read at each message's send; 0 turns off the status timeout.
	 */
	public void setTimeoutInSeconds(int timeOutInSeconds) {
		this.timeOutInSeconds = timeOutInSeconds;
	}
	
	@Override
	public void setBulkMode(boolean bulkMode) {
		this.bulkMode = bulkMode;
	}
}
