/*
 * Holds one HTTP request: its URL, GET or POST, parameters, properties and files to upload, plus a
 * response code and reply bytes that are set through setters. Adding a file forces POST, and
 * setRequestType then refuses GET, so a request that has files is always POST. getParameterString
 * renders the parameters as one encoded string.
 */
package welrenix.framework.xtend.ui.sender.http;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class HttpRequest
{
	public static final int	GET				= 0;

	public static final int	POST			= 1;

	private String			url;

	/**
	 * Kept separate from requestParameters; only the parameters go into getParameterString.
	 */
	private Hashtable		requestProperties	= new Hashtable();

	private Hashtable		requestParameters	= new Hashtable();

	private int				responseCode;

	private byte[]			replyData;

	private int				requestType		= GET;

	private Vector			filesToUpload	= new Vector();

	/**
	 * The two overloads queue a file either as bytes in memory or by path, and both switch the
	 * request to POST.
	 */
	public void addFileToUpload(byte[] fileBytes, String uploadField, String fileName, String contentType)
	{
		requestType = POST;
		HttpUploadEntry tempUploadEntry = new HttpUploadEntry();
		tempUploadEntry.setUploadField(uploadField);
		tempUploadEntry.setFileName(fileName);
		tempUploadEntry.setContentType(contentType);
		tempUploadEntry.setFileBytes(fileBytes);
		filesToUpload.addElement(tempUploadEntry);
	}

	public void addFileToUpload(String filePath, String uploadField, String fileName, String contentType)
	{
		requestType = POST;
		HttpUploadEntry tempUploadEntry = new HttpUploadEntry();
		tempUploadEntry.setUploadField(uploadField);
		tempUploadEntry.setFileName(fileName);
		tempUploadEntry.setContentType(contentType);
		tempUploadEntry.setFilePath(filePath);
		filesToUpload.addElement(tempUploadEntry);
	}

	public int getResponseCode()
	{
		return responseCode;
	}

	public void setResponseCode(int code)
	{
		responseCode = code;
	}

	public byte[] getReplyData()
	{
		return replyData;
	}

	public void setReplyData(byte[] replyData)
	{
		this.replyData = replyData;
	}

	public void addRequestProperty(Object key, Object value)
	{
		requestProperties.put(key, value);
	}

	public Hashtable getRequestProperties()
	{
		return requestProperties;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String anUrl)
	{
		if (!anUrl.startsWith("http://") && !anUrl.startsWith("https://"))
		{
			url = "http://" + anUrl;
		}
		else
		{
			url = anUrl;
		}
	}

	public int getRequestType()
	{
		return requestType;
	}

	public void setRequestType(int requestType)
	{
		// Enforces the rule that files imply POST; a GET set before any file is added is later
		// overridden by addFileToUpload.
		if ((requestType == GET) && (filesToUpload.size() > 0))
		{
			throw new IllegalArgumentException("GET cannot be used for uploading files");
		}
		this.requestType = requestType;
	}

	public Vector getFilesForUpload()
	{
		return filesToUpload;
	}

	public void addRequestParameter(Object key, Object value)
	{
		requestParameters.put(key, value);
	}

	/**
	 * Percent-encodes only newline, carriage return, space, #, -, /, :, = and ?, and passes every
	 * other character through, so "a b/c" becomes "a%20b%2Fc"; null returns null.
	 */
	private String urlEncode(String unencoded)
	{
		if (unencoded != null)
		{
			StringBuffer resultStr = new StringBuffer(unencoded.length());
			for (int i = 0; i < unencoded.length(); i++)
			{
				char tmpChar = unencoded.charAt(i);
				switch (tmpChar)
				{
					case '\n':
						resultStr.append("%0A");
						break;
					case '\r':
						resultStr.append("%0D");
						break;
					case ' ':
						resultStr.append("%20");
						break;
					case '#':
						resultStr.append("%23");
						break;
					case '-':
						resultStr.append("%2D");
						break;
					case '/':
						resultStr.append("%2F");
						break;
					case ':':
						resultStr.append("%3A");
						break;
					case '=':
						resultStr.append("%3D");
						break;
					case '?':
						resultStr.append("%3F");
						break;
					default:
						resultStr.append(tmpChar);
						break;
				}
			}
			return resultStr.toString();
		}
		else
		{
			return null;
		}
	}

	public Hashtable getRequestParameters()
	{
		return requestParameters;
	}

	public String getParameterString()
	{
		// With no parameters this returns "". Otherwise pairs are joined as key=value with & in
		// Hashtable enumeration order, not insertion order, and the joined string goes through
		// urlEncode; keys and values must be Strings, or the casts throw ClassCastException.
		String queryStr = "";
		if (requestParameters.size() > 0)
		{
			StringBuffer queryBuffer = new StringBuffer();
			Enumeration keys = requestParameters.keys();
			while (keys.hasMoreElements())
			{
				String key = (String) keys.nextElement();
				String value = (String) requestParameters.get(key);
				queryBuffer.append(key);
				queryBuffer.append("=");
				queryBuffer.append(value);
				if (keys.hasMoreElements())
				{
					queryBuffer.append("&");
				}
			}
			queryStr = queryBuffer.toString();
			queryStr = urlEncode(queryStr);
		}
		return queryStr;
	}
}
