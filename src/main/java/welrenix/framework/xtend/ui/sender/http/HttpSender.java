/*
 * Uploads a report over HTTP. A worker thread builds the request list from the report and posts
 * each request as a multipart form, in order, over one shared client. It relays progress text,
 * server replies and the final outcome to a handler that updates a spinner dialog. The wizard
 * supplies the report, the context for the dialog and the completion callbacks. The request
 * generator must be set before processReport; the reply handler is optional. The first failure
 * stops the remaining requests.
 */
package welrenix.framework.xtend.ui.sender.http;

import welrenix.framework.xtend.report.XtendSendReport;
import welrenix.framework.xtend.report.reportinfo.GenericReportInfo;
import welrenix.framework.xtend.report.reportinfo.TextMarshaller;
import welrenix.framework.xtend.ui.android.wizard.report.group.XtendSendWizard;
import welrenix.framework.xtend.ui.sender.XtendSender;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * Sends a report as one or more multipart HTTP POSTs from a background thread while a spinner
 * dialog is shown. A reply with an error status fails the send; any other reply body is passed to
 * the reply handler on the UI thread.
 */
public class HttpSender implements XtendSender {
	/**
	 * Serves as the report source, as the Android context for the dialog, and as the receiver of
	 * sendingComplete or sendingFailed.
	 */
	private XtendSendWizard sendWizard;
	private String url;
	private String senderIcon = "webIcon";

	/**
	 * Used for both the connect and the socket timeout after multiplying by 1000, so 30 gives
	 * 30000 ms.
	 */
	private int timeOutInSeconds;

	private HttpRequestGenerator requestGenerator;
	
	/**
	 * Filled by initialize from the report info; each element is an HttpRequest sent as one POST,
	 * in vector order.
	 */
	private Vector requestsToSend;
	private HttpReplyHandler replyHandler;
	
	private ProgressDialog progressDialog;
	private ProgressThread progressThread;
	/**
	 * Handed to the reply handler before each reply is processed.
	 */
	private boolean bulkMode;
	
	public void setUrl(String url) {
		this.url = url;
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
	public void setMessageGenerator(Object requestGenerator) {
		this.requestGenerator = (HttpRequestGenerator)requestGenerator;
	}

	@Override
	public void setSendWizard(XtendSendWizard sendWizard) {
		this.sendWizard = sendWizard;
	}
	
	@Override
	public void setReplyHandler(Object replyHandler) {
		this.replyHandler = (HttpReplyHandler)replyHandler;
	}

	@Override
	public void initialize() {
		// The generator gets the report keyword before generateReportRequest runs, so it is set
		// first.
		XtendSendReport parentReport = (XtendSendReport)sendWizard.getParentReport();
		String reportKeyword = parentReport.getReportKeyword();
		requestGenerator.setReportKeyword(reportKeyword);
		
		GenericReportInfo reportInfo = (GenericReportInfo)sendWizard.getReportInfo();
		// When the parent report can marshal text, the report info is given it to turn its data
		// into text.
		if(sendWizard.getParentReport() instanceof TextMarshaller) {
			reportInfo.setMarshaller((TextMarshaller)sendWizard.getParentReport());
		}
		
		requestsToSend = null;
		// Replaces any list from an earlier call; an exception here propagates, which inside run
		// fails the whole send.
		requestsToSend = requestGenerator.generateReportRequest(reportInfo);
	}
	
	@Override
	public void processReport() {
		progressDialog = new ProgressDialog(this.sendWizard);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Not cancelable, so the dialog stays up until the handler dismisses it on a done or error
		// message.
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Initializing message...");
		// Constructing the thread also creates its Handler, so the handler binds to this calling
		// thread's looper and its callbacks run here, not on the worker.
		progressThread = new ProgressThread();
		progressThread.start();
		progressDialog.show();
	}
	
	private class ProgressThread extends Thread {
        
        ProgressThread() {            
        }
        
        public void run() {
            try { 
            	echoMessage("Generating data...");
            	// Request generation runs on the worker, after the first progress text is posted.
            	HttpSender.this.initialize();
            	
    			//Create the client
    			HttpClient httpClient = new DefaultHttpClient();
    			// The caller's timeout bounds the connect and each read; 0 waits without limit.
    			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeOutInSeconds * 1000);
    			HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeOutInSeconds * 1000);
    			
    			// Requests go out one at a time; an exception in any of them skips the rest and
    			// the done message.
    			for(int i = 0; i < requestsToSend.size(); i++) {
    				HttpRequest requestData = (HttpRequest)requestsToSend.elementAt(i);
    				//Construct data
    				HttpPost postRequest = new HttpPost(requestData.getUrl());
    				MultipartEntity multipartContent = new MultipartEntity();
    							    				    				
    				// Each parameter becomes a UTF-8 text part; the Hashtable's enumeration order,
    				// not insertion order, decides the order of the parts.
    				Hashtable params = requestData.getRequestParameters();
    				Enumeration keys = params.keys();
    				
    				while(keys.hasMoreElements()) {
    					String key = (String)keys.nextElement();
    					String value = (String)params.get(key);
    					System.out.println("Adding: " + key);
    					StringBody part = new StringBody(value, Charset.forName("UTF-8"));
    					multipartContent.addPart(key,part);
    				}
    				
    				Vector files = requestData.getFilesForUpload();
    				for(int j = 0; j < files.size(); j++) {
    					HttpUploadEntry entry = (HttpUploadEntry)files.elementAt(j);
    					String fileField = entry.getUploadField();
    					String fileName = entry.getFileName();
    					byte[] dataBytes = entry.getFileBytes();
    					String filePath = entry.getFilePath();
    					
    					// In-memory bytes take precedence over a file path; an entry with neither
    					// adds no part.
    					if(dataBytes != null) {
    						echoMessage("Adding " + dataBytes.length + " bytes");
    						System.out.println("Adding " + dataBytes.length + " bytes");
    						InputStreamBody isb = new InputStreamBody(new ByteArrayInputStream(dataBytes),fileName);
        					multipartContent.addPart(fileField,isb);
    					} else if(filePath != null) {
    						echoMessage("Adding " + fileName);
    						System.out.println("Adding " + fileName);
    						FileBody fileBody = new FileBody(new File(filePath));
        					multipartContent.addPart(fileField,fileBody);
    					}
    					
    				}
    				
    				postRequest.setEntity(multipartContent);
                
    				//Execute request                		                
    				echoMessage("Sending data...");
    				// Blocks the worker until the response arrives or a timeout ends the call with
    				// an exception.
    				HttpResponse res = httpClient.execute(postRequest);
    				// An error status means the server did not take the report, whatever its body says.
    				if(res.getStatusLine().getStatusCode() >= 300) {
    					throw new Exception(res.getStatusLine().toString());
    				}
    				if(replyHandler != null) {
    					//Relay the data received to the UI thread
    					byte[] replyData = IOUtils.toByteArray(res.getEntity().getContent());
    					Message msg = mHandler.obtainMessage();
                        Bundle b = new Bundle();
                        b.putByteArray("reply", replyData);
                        msg.setData(b);
                        mHandler.sendMessage(msg);
    				}
    				
    				// Closing the content frees the connection for the next request on the same
    				// client; a failure to close is ignored.
    				try {
        				res.getEntity().getContent().close();
        			} catch (Exception e) {
        				
        			}
    			}
    			
    			// The done message dismisses the dialog; sendingComplete is then called from this
    			// worker thread, not from the handler's thread.
    			Message msg = mHandler.obtainMessage();
                Bundle b = new Bundle();
                b.putBoolean("done", true);
                msg.setData(b);
                mHandler.sendMessage(msg);
                
                sendWizard.sendingComplete();

            } catch (Exception e) {
                // just go ahead and quit
            	e.printStackTrace();
            	// Every exception ends here, the status check above included: the error message
            	// dismisses the dialog and the wizard gets the exception's message, which for an
            	// error status is the status line, e.g. "HTTP/1.1 500 Internal Server Error".
            	Message msg = mHandler.obtainMessage();
                Bundle b = new Bundle();
                b.putBoolean("error", true);
                msg.setData(b);
                mHandler.sendMessage(msg);
            	
                sendWizard.sendingFailed(e.getMessage());
            }
        }
        
        /**
         * Each posted bundle holds one key: a done or error flag dismisses the dialog, a message
         * string replaces the dialog text, and reply bytes go to the reply handler.
         */
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	if(msg.getData().getBoolean("error") || msg.getData().getBoolean("done")) {
            		progressDialog.dismiss();
            	}
            	
            	String message = msg.getData().getString("message");
            	if(message != null) {
	                progressDialog.setMessage(message);
            	}
            	
            	byte[] replyData = msg.getData().getByteArray("reply");
            	if(replyData != null) {
            		//Remember that this is now on the UI thread
            		replyHandler.setContext(sendWizard);
            		replyHandler.setBulkMode(bulkMode);
            		replyHandler.processServerResponse(replyData);
            	}
            }
        };
        
        //Not a message queue, switches out messages
        private void echoMessage(String message) {
        	Message msg = mHandler.obtainMessage();
            Bundle b = new Bundle();
            b.putString("message", message);
            msg.setData(b);
            mHandler.sendMessage(msg);
        }
    }

	
	
	/**
	 * Read once per run, when the client is set up, so a change during a send does not affect it.
	 */
	public void setTimeoutInSeconds(int timeOutInSeconds) {
		this.timeOutInSeconds = timeOutInSeconds;
	}

	@Override
	public void setBulkMode(boolean bulkMode) {
		this.bulkMode = bulkMode;
	}
	
}
