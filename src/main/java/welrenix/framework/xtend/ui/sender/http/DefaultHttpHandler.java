/*
 * Builds the HTTP POST that sends one report and handles the server's text reply.
 * generateReportRequest packs the app keyword, report keyword and report data string into a "msg"
 * parameter, adds the login and the MD5 hex of the password, and attaches the first picture of
 * each media list. processServerResponse strips the reply's prefix and shows the rest as a long
 * Toast unless bulk mode is on, which needs setContext to have been called first.
 */
package welrenix.framework.xtend.ui.sender.http;

import welrenix.framework.xtend.data.Editable;
import welrenix.framework.xtend.data.media.MediaEntry;
import welrenix.framework.xtend.data.media.XtendMediaList;
import welrenix.framework.xtend.data.util.MD5;
import welrenix.framework.xtend.report.reportinfo.XtendReportInfo;

import android.content.Context;
import android.widget.Toast;

import java.util.Vector;

public class DefaultHttpHandler implements HttpReplyHandler, HttpRequestGenerator
{

	private String			appKeyword;

	private String			reportKeyword;

	/**
	 * Separates the keywords and the data in msg; it defaults to ';'.
	 */
	private char			delimiter	= ';';

	private String			destinationURL;

	private String			login;

	private String			password;

	private Context			context;

	private boolean			bulkMode;

	public String getAppKeyword()
	{
		return appKeyword;
	}

	public void setAppKeyword(String appKeyword)
	{
		this.appKeyword = appKeyword;
	}

	public String getReportKeyword()
	{
		return reportKeyword;
	}

	public void setReportKeyword(String reportKeyword)
	{
		this.reportKeyword = reportKeyword;
	}

	public char getDelimiter()
	{
		return delimiter;
	}

	public void setDelimiter(char delimiter)
	{
		this.delimiter = delimiter;
	}

	public void setDestinationURL(String destinationURL)
	{
		this.destinationURL = destinationURL;
	}

	public String getDestinationURL()
	{
		return destinationURL;
	}

	public String getLogin()
	{
		return login;
	}

	public void setLogin(String login)
	{
		this.login = login;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public Vector generateReportRequest(XtendReportInfo reportInfo)
	{
		// For example, keywords "APP" and "R1" with data "x" give "0 APP;R1;x", using the same "0
		// " prefix that processServerResponse removes from replies.
		String messageText = "0" + " " + appKeyword + delimiter + reportKeyword + delimiter
				+ reportInfo.convertToDataString();
		HttpRequest httpRequest = new HttpRequest();
		httpRequest.addRequestParameter("usr", login);
		String md5Password = null;
		try
		{
			MD5 md5 = new MD5();
			md5.Update(password, "US-ASCII");
			md5Password = md5.asHex();
			httpRequest.addRequestParameter("pass", md5Password);
		}
		catch (Exception e)
		{
			// Any failure while hashing the password ends building the request with an unchecked
			// exception.
			throw new RuntimeException("Bad encoding");
		}
		httpRequest.addRequestParameter("msg", messageText);
		httpRequest.setRequestType(HttpRequest.POST);
		httpRequest.setUrl(destinationURL);
		Vector data = reportInfo.getData();
		// Every media list is counted, empty or not, so lists [empty, one photo] upload only pic1;
		// only element 0 of each list is sent, and it is always named picN.jpg.
		int uploadFieldNum = 0;
		for (int i = 0; i < data.size(); i++)
		{
			Editable entry = (Editable) data.elementAt(i);
			if (entry instanceof XtendMediaList)
			{
				XtendMediaList mediaList = (XtendMediaList) entry;
				if (mediaList.size() > 0)
				{
					MediaEntry mediaItem = mediaList.elementAt(0);
					try
					{
						httpRequest.addFileToUpload(mediaItem.getFileLocator(), "pic" + uploadFieldNum, "pic"
								+ uploadFieldNum + ".jpg", mediaItem.getContentType());
					}
					catch (Exception e)
					{
						throw new RuntimeException(e);
					}
				}
				uploadFieldNum++;
			}
		}

		Vector requests = new Vector();
		requests.addElement(httpRequest);
		return requests;

	}

	public void processServerResponse(byte[] messageBytes)
	{
		// Decoded with the platform default charset and stripped of a leading "0 "; then INFO: and
		// OK: go to processInfoReply, ERROR: goes to processErrorReply and anything else goes to
		// processDataReply, each without its prefix, so "0 OK:Saved" shows "Saved".
		String messageString = new String(messageBytes);
		if (messageString.startsWith("0 "))
		{
			messageString = messageString.substring(2);
		}
		if (messageString.startsWith("INFO:"))
		{
			messageString = messageString.substring(5);
			processInfoReply(messageString);
		}
		else if (messageString.startsWith("OK:"))
		{
			messageString = messageString.substring(3);
			processInfoReply(messageString);
		} 
		else if (messageString.startsWith("ERROR:"))
		{
			messageString = messageString.substring(6);
			processErrorReply(messageString);
		}
		else
		{
			processDataReply(messageString);
		}
	}

	public void setContext(Context context)
	{
		this.context = context;
	}

	/**
	 * The three reply handlers differ only in their input; in bulk mode each reply is dropped
	 * without being shown.
	 */
	public void processInfoReply(String info)
	{
		if (!bulkMode)
		{
			Toast toast = Toast.makeText(context, info, Toast.LENGTH_LONG);
			toast.show();
		}
	}

	public void processErrorReply(String error)
	{
		if (!bulkMode)
		{
			Toast toast = Toast.makeText(context, error, Toast.LENGTH_LONG);
			toast.show();
		}
	}

	public void processDataReply(String data)
	{
		if (!bulkMode)
		{
			Toast toast = Toast.makeText(context, data, Toast.LENGTH_LONG);
			toast.show();
		}
	}

	public void setBulkMode(boolean bulkMode)
	{
		this.bulkMode = bulkMode;
	}

}
