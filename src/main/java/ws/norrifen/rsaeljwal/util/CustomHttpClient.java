/*
 * Sends a form POST over HttpURLConnection and blocks until the whole reply has been read into
 * memory. executeHttpPost encodes the pairs into one UTF-8 body and sends it with a fixed length.
 * It then reads the reply and disconnects whether the call returns or throws.
 */
package ws.norrifen.rsaeljwal.util;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Synchronous HTTP for background threads.
 */
public class CustomHttpClient {

	private static final int TIME_OUT = 90 * 1000; // 90 seconds in milliseconds

	/**
	 * Posts the pairs as a UTF-8 form and returns the reply body as text. Connection failures and
	 * HTTP error statuses are thrown.
	 */
	public static String executeHttpPost(String url, ArrayList<NameValuePair> postParameters)
			throws Exception {
		StringBuilder form = new StringBuilder();
		for (NameValuePair pair : postParameters) {
			// The separator goes only between pairs. ("mobile","966500000001") and ("password","a
			// b") give "mobile=966500000001&password=a+b", and a null value gives "name=".
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(pair.getName(), "UTF-8"));
			form.append('=');
			form.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
		}
		// The content length must count bytes, not chars: an Arabic letter is one char but two
		// UTF-8 bytes.
		byte[] body = form.toString().getBytes("UTF-8");

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIME_OUT);
			connection.setReadTimeout(TIME_OUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();

			// For an HTTP error status getInputStream throws, so the caller gets an exception
			// instead of the error body.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				reply.write(buffer, 0, read);
			}
			in.close();
			return reply.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
