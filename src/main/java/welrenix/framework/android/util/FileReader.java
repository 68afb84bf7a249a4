package welrenix.framework.android.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * This class makes reading of Android assets easier.
**/
public class FileReader {

	/**
	* The Context to read from the assets; must be set before using the class.
	**/
	private static Context context;

	/**
	* Getter for context.
	* @return The Context.
	**/
	public static Context getContext() {
		return context;
	}

	/**
	* Setter for the Context.
	* @param newContext The new Context.
	**/
	public static void setContext(Context newContext) {
		context = newContext;
	}

	/**
	* The default read buffer size.
	**/
	private static final int READ_BUFFER_SIZE = 512;

	/**
	 * Read from a file into a String of text.
	 * @param filename The name of the file.
	 * @return A String of all the lines in the file.
	**/
	public static String readFileAsString(String filename) {
		byte[] data = readFile(filename);
		// Decodes with the platform default charset, then strips carriage returns so CRLF files
		// yield plain \n line breaks.
		String retVal = new String(data);
		retVal = retVal.replaceAll("\r", "");
		return retVal;
	}

	/**
	* Read a file into an array of bytes.
	* @param fileName The name of the file.
	* @return A byte[] of all the data in the file.
	* @throws RuntimeException If the asset cannot be read.
	**/
	public static byte[] readFile(String fileName) {
		InputStream input = null;
		ByteArrayOutputStream bytes = null;
		try {
			// Fails if setContext has not been called first; the failure is reported below as a
			// RuntimeException.
			input = context.getAssets().open(fileName);
			bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[READ_BUFFER_SIZE];
			while (true) {
				// read returns -1 only at end of stream, and a short read just writes fewer bytes.
				int bytesRead = input.read(buffer, 0, READ_BUFFER_SIZE);
				if (bytesRead == -1) {
					break;
				}
				bytes.write(buffer, 0, bytesRead);
			}
			return bytes.toByteArray();
		} catch (Exception e) {
			// Any failure, including a missing asset, is rethrown without the original cause.
			throw new RuntimeException("Unable to read from JAR: " + fileName);
		} finally {
			try {
				// Either stream may still be null here if open failed; the resulting exception is
				// swallowed by the catch below.
				bytes.close();
				input.close();
			} catch (Exception e) {
				// Failures while closing are ignored.
			}
		}
	}
}
