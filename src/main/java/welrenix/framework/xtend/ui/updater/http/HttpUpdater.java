/*
 * Runs a list update over HTTP as a loop of POST requests on a background thread while a
 * non-cancelable spinner is shown. Each request carries the login, an MD5 hex hash of the password
 * and the store's update command prefixed with "0 ". A reply whose text after its first two
 * characters begins with INFO:, OK: or ERROR: ends the loop and is passed to the wizard's
 * updateComplete. Any other reply is applied to the store as data and a new request is sent, so
 * the server decides how many rounds occur. Any exception, including an HTTP status of 300 or
 * above, ends in updateFailed.
 */
package welrenix.framework.xtend.ui.updater.http;

import welrenix.framework.xtend.data.lov.XtendLOVStore;
import welrenix.framework.xtend.data.util.MD5;
import welrenix.framework.xtend.ui.sender.http.HttpRequest;
import welrenix.framework.xtend.ui.updater.XtendUpdateWizard;
import welrenix.framework.xtend.ui.updater.XtendUpdater;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class HttpUpdater implements XtendUpdater {
	/**
	 * Used for both the connect and socket timeouts; the default of 3*60 seconds becomes 180000
	 * ms.
	 */
	private int timeOutInSeconds = 3*60;
	private XtendUpdateWizard updateWizard;
	private XtendLOVStore store;
	private ProgressDialog progressDialog;
	private ProgressThread progressThread;
	private HttpRequest requestData;
	private String updaterIcon="webIcon";
	private String destinationURL;
	private String login;
	private String password;

	/**
	 * Get the name of the icon to use
	 * @return the icon name
	 */
	public String getUpdaterIcon() {
		return updaterIcon;
	}

	/**
	 * Set the name of the icon to use
	 * @param updaterIcon
	 */
	public void setUpdaterIcon(String updaterIcon) {
		this.updaterIcon = updaterIcon;
	}
	
	/**
	 * Rebuilds requestData from the store's current update command; it is called again after each
	 * data reply so the next request reflects the store as updated. The wizard must already be set
	 * or this throws.
	 */
	public void initialize() {
		this.store = this.updateWizard.getStore();
		String messageText = 0+" "+store.getUpdateCommand(); //$NON-NLS-1$
		this.requestData = createHttpRequest(messageText);
	}

	public void setUpdateWizard(XtendUpdateWizard wizard) {
		this.updateWizard = wizard;

	}


	/**
	 * Process an Update. 
	 * The request loop runs on a background thread while a progress dialog is shown.
	 */
	public void processUpdate() {
		initialize();
		// The dialog belongs to the wizard activity and cannot be cancelled, so it stays until the
		// handler receives a done or error message.
		this.progressDialog = new ProgressDialog(this.updateWizard);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setCancelable(false);
        progressDialog.setMessage("Updating "+store.getLovName());
		// Null thread group and a requested stack size of 512 * 1024 bytes; the request loop runs
		// here so network calls stay off the calling thread.
		Thread progressThread = new Thread(null, new ProgressThread(),
                "ProgressThread", 512 * 1024);
		progressThread.start();
 
		progressDialog.show();
		
	}

	/**
	 * Set The Destination URL
	 */
	public void setDestinationURL(String url) {
		this.destinationURL =url;
	}
	/**
	 * @return the destinationURL
	 */
	public String getDestinationURL() {
		return destinationURL;
	}
	/**
	 * @return the login
	 */
	public String getLogin() {
		return login;
	}
	/**
	 * @param login the login to set
	 */
	public void setLogin(String login) {
		this.login = login;
	}
	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}
	/**
	 * @param password the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	public void setTimeoutInSeconds(int timeoutInSeconds) {
		this.timeOutInSeconds = timeoutInSeconds;
		
	}
	
	private class ProgressThread implements Runnable {
    	static final int STATE_DONE = 0;
    	static final int STATE_SEND = 1;
    	/**
    	 * Starts at -1, which matches no case; run sets STATE_SEND before entering the loop.
    	 */
    	private int mState = -1;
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
			// that thread's looper and dialog changes happen there, not on the request thread. An
			// error or done flag dismisses the dialog; otherwise the bundle carries the store
			// version reached so far.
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
        		initialize();
        		HttpClient httpClient = new DefaultHttpClient();
        		// the timeout bounds the connect and each read
        		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeOutInSeconds*1000);
        		HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeOutInSeconds*1000);
				setState(STATE_SEND);
				// Loops until STATE_DONE returns or an exception escapes; each STATE_SEND pass
				// performs one request and checkReply chooses the next state.
				while (true) {
					switch (mState) {
					case STATE_DONE:
						Message msg = mHandler.obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putBoolean("done",
								true);
						msg.setData(bundle);
						mHandler.sendMessage(msg);
						updateWizard.updateComplete(completionMessage);
						return;
					case STATE_SEND:
		            	HttpPost postRequest = new HttpPost(destinationURL);
		            	MultipartEntity multipartContent = new MultipartEntity();
		            	// Each request parameter becomes one text part of the multipart body;
		            	// Hashtable enumeration order is unspecified, so the parts may appear in
		            	// any order.
		            	Hashtable<String, String> params = requestData.getRequestParameters();
		            	Enumeration<String> keys = params.keys();
		            	while (keys.hasMoreElements()) {
		            		String key = keys.nextElement();
		            		String value = params.get(key);
		            		System.out.println("Adding: "+key); //$NON-NLS-1$
		            		StringBody part = new StringBody(value);
		            		multipartContent.addPart(key, part);
		            	}
		            	postRequest.setEntity(multipartContent);
		            	HttpResponse res = httpClient.execute(postRequest);
		            	// an error page is not list data
		            	if (res.getStatusLine().getStatusCode() >= 300) {
		            		throw new RuntimeException(res.getStatusLine().toString());
		            	}
		            	// The whole body is read into memory and decoded with the platform default
		            	// charset.
		            	byte [] replyData = IOUtils.toByteArray(res.getEntity().getContent());
		            	String currentReply = new String(replyData);
		            	checkReply(currentReply);
						break;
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
				// The handler dismisses the spinner while the wizard, left open, shows the
				// exception's message.
				updateWizard.updateFailed(e.getMessage());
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
			// The first two characters are skipped, the length of the "0 " prefix the request text
			// carries; for example "0 OK: done" gives completionMessage "done". A reply shorter
			// than two characters throws, which run reports through updateFailed.
			String body = currentReply.substring(2);
			if (body.startsWith("INFO:")) {
				this.completionMessage = body.substring(5).trim();
				setState(STATE_DONE);
			} else if (body.startsWith("OK:")) {
				this.completionMessage = body.substring(3).trim();
				setState(STATE_DONE);
			} else if (body.startsWith("ERROR:")) {
				// An ERROR: reply keeps its prefix and still ends through updateComplete, not
				// updateFailed.
				this.completionMessage = body;
				setState(STATE_DONE);
			} else {
				// Any other body is treated as list data for the store; the new version is posted
				// to the dialog and a new request is built before looping back to STATE_SEND.
				store.update(body, null);
				Message msg = mHandler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putString("version", store.getVersion()); //$NON-NLS-1$
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				initialize();
				setState(STATE_SEND);
			}
		}

		void setState(int state) {
			mState = state;
		}
	}


	/**
	 * Builds the three parameters usr, pass and msg; any exception while hashing becomes a
	 * RuntimeException thrown to whichever caller ran initialize.
	 */
	private HttpRequest createHttpRequest(String messageText) {
		HttpRequest request = new HttpRequest();
		request.addRequestParameter("usr", this.login);
		// The password is sent as an MD5 hash
		try {
			MD5 md5 = new MD5();
			md5.Update(this.password, "US-ASCII");
			String hash = md5.asHex();
			request.addRequestParameter("pass",hash);
		} catch (Exception e) {
			throw new RuntimeException("Bad encoding");
		}
		request.addRequestParameter("msg", messageText);
		request.setUrl(this.destinationURL);
		return request;
	}
}
