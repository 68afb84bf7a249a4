package welrenix.framework.android.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a JSON object over HTTP GET. The connection comes from URL.openConnection, so the JVM's
 * http.proxyHost and http.proxyPort settings apply.
 */
public class JSONParser {

	/**
	 * On by default: a JSONP reply such as <tt>callback({...});</tt> is unwrapped to the object
	 * between the first '(' and the last ')'.
	 */
	private boolean checkJsonp = true;

	public void setCheckJsonp(boolean checkJsonp) {
		this.checkJsonp = checkJsonp;
	}

	/**
	 * The body is read as UTF-8. With JSONP checking on, a body that does not start with '{' is
	 * taken as JSONP and unwrapped. Any failure, such as an HTTP error status, an unreachable host
	 * or a body that is not a JSON object, throws.
	 */
	public JSONObject getJSONFromUrl(String url) throws IOException, JSONException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		String text;
		try {
			connection.setRequestMethod("GET");
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				text = new String(out.toByteArray(), "UTF-8").trim();
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}

		if (checkJsonp && !text.startsWith("{")) {
			text = text.substring(text.indexOf('(') + 1, text.lastIndexOf(')'));
		}
		return new JSONObject(text);
	}
}
