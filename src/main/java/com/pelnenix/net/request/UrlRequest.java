/*
 * Describes a GET or POST request built from form arguments or PostData, run either synchronously
 * through get/post returning a UrlResponse, or on a new thread through the overloads taking a
 * context, whose outcome run reports to the listener. doRequest percent-encodes the arguments,
 * obtains a network choice from NetworkPicker and appends a matching connection suffix to url.
 * writePostData streams a multipart, plain or form body through write, which chunks large arrays
 * and reports progress. The sent and totalToSend counters are shared between those two methods,
 * and cancel sets a flag that both check between writes. The demo URL fills the response without
 * networking.
 */
package com.pelnenix.net.request;

import com.pelnenix.net.NetworkPicker;
import com.pelnenix.net.response.UrlResponse;
import com.pelnenix.util.CCLogger;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpConnection;

/**
 * URL request that runs either synchronously or on its own thread, reporting
 * progress and failures to a listener.
 * 
 * Supports GET and POST with form arguments, and POST with plain or multipart data.
 */
@Deprecated
public class UrlRequest implements Runnable {
	/**
	 * Arrays longer than this are written in slices of this size, with a progress callback after
	 * each slice.
	 */
	protected static final int BUFFER_SIZE = 512;
	protected static final boolean DEBUG = true;
	/**
	 * run compares url to this value to choose doDemo instead of doRequest.
	 */
	public static final String DEMO_URL = "demo://";
	/**
	 * The method constants are lowercase and compared with equals in doRequest, so only these
	 * exact strings select the GET query-string path.
	 */
	private static final String GET = "get";
	private static final String POST = "post";
	public static final String UTF8_CHARSET = "utf-8";
	protected Object context = null;
	protected String url = null;
	protected String method = null;
	protected HttpHeaders headers = null;
	protected Arg[] inputArgs = null;
	protected PostData postData = null;
	protected UrlRequestListener listener = null;
	/**
	 * -1 means no network chosen yet; doRequest then asks NetworkPicker for its best choice.
	 */
	protected int connectionType = -1;
	protected Thread thread = null;
	/**
	 * Set by cancel, possibly from another thread, and read between writes by write and
	 * writePostData.
	 */
	protected boolean interrupted = false;
	/**
	 * Byte counts; sent accumulates across all write calls and is reported alongside totalToSend.
	 */
	protected int totalToSend = 0;
	protected int totalToReceive = 0;
	protected int sent = 0;
	protected int received = 0;

	protected UrlRequest() {

	}

	/**
	 * Runs doRequest in the caller's thread, so requestDidFinish and requestDidFail are never
	 * called, IOException goes straight to the caller, and the demo URL gets no special handling.
	 */
	public static UrlResponse get(String url, Arg[] inputArgs, HttpHeaders headers, UrlRequestListener listener) throws IOException {
		return sync(GET, url, inputArgs, headers, listener, null);
	}

	public static UrlResponse post(String url, Arg[] inputArgs, HttpHeaders headers, UrlRequestListener listener, PostData multiPart)
			throws IOException {
		return sync(POST, url, inputArgs, headers, listener, multiPart);
	}

	/**
	 * Each call builds a fresh request with a null context and returns the response object that
	 * doRequest filled.
	 */
	protected static UrlResponse sync(String method, String url, Arg[] inputArgs, HttpHeaders headers, UrlRequestListener listener,
			PostData multiPart) throws IOException {
		UrlRequest request = new UrlRequest();
		request.method = method;
		request.url = url;
		request.headers = headers;
		request.inputArgs = inputArgs;
		request.postData = multiPart;
		request.listener = listener;

		UrlResponse response = new UrlResponse();
		request.doRequest(response);
		return response;
	}

	/**
	 * Returns at once; the outcome arrives later through the listener together with the given
	 * context.
	 */
	public static void get(String url, Arg[] inputArgs, HttpHeaders headers, UrlRequestListener listener, Object context) {
		async(GET, url, inputArgs, headers, listener, null, context);
	}

	public static void post(String url, Arg[] inputArgs, HttpHeaders headers, UrlRequestListener listener, PostData multiPart, Object context) {
		async(POST, url, inputArgs, headers, listener, multiPart, context);
	}

	protected static void async(String method, String url, Arg[] inputArgs, HttpHeaders headers, UrlRequestListener listener, PostData multiPart,
			Object context) {
		UrlRequest request = new UrlRequest();
		request.method = method;
		request.context = context;
		request.listener = listener;
		request.url = url;
		request.headers = headers;
		request.inputArgs = inputArgs;
		request.postData = multiPart;

		// The new thread executes run on this request object.
		request.thread = new Thread(request);
		request.thread.start();
	}

	/**
	 * Only sets the flag, so a write already in progress finishes its current slice before the
	 * loops stop.
	 */
	public void cancel() {
		interrupted = true;
	}

	/**
	 * The demo URL skips networking. Any exception is stored in response.exception and reported
	 * through requestDidFail; otherwise the response goes to requestDidFinish. Exceptions thrown
	 * by the listener are printed and swallowed.
	 */
	public void run() {
		UrlResponse response = new UrlResponse();

		try {
			// A null url throws NullPointerException here, which the catch below reports as a
			// failure.
			if (url.equals(DEMO_URL)) {
				doDemo(response);
			} else {
				doRequest(response);
			}
		}
		catch (Exception ex) {
			CCLogger.error("UrlRequest:run error for context " + context + ", " + ex.getMessage());
			response.exception = ex;
			// Without a listener, a failure is only logged.
			if (listener == null) {
				return;
			}
			try {
				listener.requestDidFail(this, context, response);
			} catch (Exception ignore) {
				ignore.printStackTrace();
			}
			return;
		}
		if (listener != null) {
			try {
				listener.requestDidFinish(this, context, response);
			} catch (Exception ignore) {
				ignore.printStackTrace();
			}
		}
	}

	/**
	 * Once interrupted, data is dropped silently; arrays of up to 512 bytes go out in a single
	 * write.
	 */
	protected void write(OutputStream os, byte[] data) throws IOException {
		if (interrupted) {
			return;
		}

		if (data.length > BUFFER_SIZE) {
			int offset = 0;
			int x = 0;

			// Example: 1300 bytes go out as 512, 512 and 276, after which x becomes 0 and the loop
			// ends, with sent up by 1300 and three progress callbacks.
			do {
				x = Math.min(BUFFER_SIZE, data.length - offset);

				if (x > 0) {
					os.write(data, offset, x);
					offset += x;
					sent += x;

					if (listener != null) {
						try {
							listener.writeProgress(context, sent, totalToSend);
						} catch (Throwable t) {
							System.err.println("Uncaught throwable in listener: ");
							t.printStackTrace();
						}
					}
				}
			} while (!interrupted && x > 0);
		} else {
			os.write(data);
			sent += data.length;

			if (listener != null) {
				try {
					listener.writeProgress(context, sent, totalToSend);
				} catch (Throwable t) {
					System.err.println("Uncaught throwable in listener: ");
					t.printStackTrace();
				}
			}
		}
	}

	protected void doRequest(UrlResponse response) throws IOException {
		if (url.toLowerCase().startsWith("www.")) {
			url = "http://" + url;
		}

		// A previous network choice is reused; only -1 falls back to bestNetworkChoice.
		connectionType = NetworkPicker.getInstance().getLastNetworkChoice();

		if (connectionType == -1) {
			connectionType = NetworkPicker.getInstance().bestNetworkChoice();
		}

		StringBuffer args = new StringBuffer();

		// Null entries are skipped and pairs are joined by '&'; for example key "a b" with value
		// "x&y" gives "a+b=x%26y".
		if (inputArgs != null && inputArgs.length > 0) {
			for (int i = 0; i < inputArgs.length; i++) {
				if (inputArgs[i] != null) {
					if (args.length() > 0) {
						args.append("&");
					}
					args.append(encode(inputArgs[i].getKey()));
					args.append("=");
					args.append(encode(inputArgs[i].getValue()));
				}
			}
		}

		StringBuffer location = new StringBuffer(url);

		// Arguments go into the query string only for GET; for POST, writePostData sends them as
		// the body.
		if (GET.equals(method) && args.length() > 0) {
			location.append("?");
			location.append(args.toString());
		}

		// Append the connection suffix for the chosen network type
		if (!url.contains(";deviceside=")) {
			switch (connectionType) {
			case 1:
				url = url + ";deviceside=" + false + ";ConnectionUID=GPMDSNA01";
				break;
			case 2:
				url = url + ";deviceside=" + false;
				break;
			case 3:
			case 5:
				url = url + ";deviceside=" + true;
				break;
			case 4:
				url = url + ";interface=wifi";
				break;
			default:
				break;
			}
		}
	}

	protected void doDemo(UrlResponse response) throws IOException {
		// The demo succeeds only when the first argument and its value are non-null, setting UTF-8
		// and text/javascript; anything else throws, and run reports that as a failure.
		if (inputArgs != null && inputArgs.length > 0 && inputArgs[0] != null && inputArgs[0].getValue() != null) {
			response.charset = UTF8_CHARSET;
			response.contentType = "text/javascript";
			return;
		}

		throw new IOException("Invalid demo args");
	}

	protected void setRequestHeaders(HttpConnection connection) throws IOException {
		if (headers != null) {
		}
	}

	/**
	 * Chooses among three body formats: multipart when PostData has a boundary, plain parts when
	 * it has none, and encoded form arguments when there is no PostData; with neither, it throws.
	 */
	protected void writePostData(StringBuffer args, OutputStream os) throws IOException {
		if (postData != null) {
			byte[] newline = "\r\n".getBytes();
			Part[] parts = postData.getParts();
			String boundary = postData.getBoundary(); // multipart

			if (boundary != null) {
				byte[] multipartBoundaryBits = boundary.getBytes();
				byte[] dashdash = "--".getBytes();

				for (int i = 0; i < parts.length; i++) {
					Arg[] headers = parts[i].getHeaders();

					if (headers != null) {
						for (int j = 0; j < headers.length; j++) {
							// For each header, the total counts the key and value bytes plus one
							// boundary, one "--" and three CRLFs.
							totalToSend += headers[j].getKey().getBytes().length;
							totalToSend += headers[j].getValue().getBytes().length;
							totalToSend += multipartBoundaryBits.length + dashdash.length + newline.length * 3;
						}

						totalToSend += parts[i].getData().length;
					}
				}

				// One more boundary for the last mark, too
				totalToSend += multipartBoundaryBits.length + dashdash.length * 2 + newline.length * 2;

				// Each part is written as CRLF, "--boundary", CRLF, then header lines each ending
				// in CRLF, then the data; cancelling stops the loop between parts.
				for (int i = 0; i < parts.length && !interrupted; i++) {
					write(os, newline);
					write(os, dashdash);
					write(os, multipartBoundaryBits);
					write(os, newline);

					boolean wroteAtleastOneHeader = false;
					Arg[] headers = parts[i].getHeaders();

					if (headers != null) {
						for (int j = 0; j < headers.length; j++) {
							write(os, (headers[j].getKey() + ": " + headers[j].getValue()).getBytes());
							write(os, newline);
							wroteAtleastOneHeader = true;
						}
					}

					// The blank line separating headers from data is written only when the part
					// had at least one header.
					if (wroteAtleastOneHeader) {
						write(os, newline);
					}

					write(os, parts[i].getData());
				}

				write(os, newline);
				write(os, dashdash);
				write(os, multipartBoundaryBits);
				write(os, dashdash);
				write(os, newline);
			} else {
				// Postdata without boundary still sends an end of line character.
				for (int i = 0; i < parts.length && !interrupted; i++) {
					byte[] data = parts[i].getData();

					// Parts with null data are skipped, each written part is followed by CRLF, and
					// totals grow as parts are written rather than beforehand.
					if (data != null) {
						write(os, data);
						write(os, newline);
						totalToSend += newline.length;
						totalToSend += parts[i].getData().length;
					}
				}
			}
		} else if (inputArgs != null) {
			// The form body is the encoded string built in doRequest, and totalToSend is set to
			// its byte length.
			byte[] argBytes = args.toString().getBytes();
			totalToSend = argBytes.length;
			write(os, argBytes);
		} else {
			throw new IOException("No data to POST - either input args or multipart must be non-null");
		}
	}

	protected void readResponse(HttpConnection conn, UrlResponse response) throws IOException {
	}

	protected void copyResponseHeaders(HttpConnection conn, UrlResponse response) throws IOException {
	}

	/**
	 * A missing content type defaults to JSON in UTF-8. For "text/html; charset=\"UTF-8\"" the
	 * result is type "text/html" and charset UTF-8; "charset" without '=' throws.
	 */
	protected void processContentType(HttpConnection conn, UrlResponse response) throws IOException {
		if (response.contentType == null) {
			response.contentType = "application/json";
			response.charset = UTF8_CHARSET;
			return;
		}

		int semi = response.contentType.indexOf(';');
		if (semi >= 0) {
			// We've got a content type and charset.
			response.charset = response.contentType.substring(semi + 1).trim();
			int eq = response.charset.indexOf('=');

			if (eq < 0) {
				throw new IOException("Missing charset value: " + response.charset);
			}
			response.charset = response.charset.substring(eq + 1).trim();
			response.charset = unquote(response.charset);
			response.contentType = response.contentType.substring(0, semi).trim();
		}

		// Any charset other than utf-8, compared ignoring case, is rejected; a type with no ';'
		// keeps whatever charset was already set.
		if (response.charset != null && !UTF8_CHARSET.equals(response.charset.toLowerCase())) {
			throw new IOException("Unsupported charset: " + response.charset);
		}
	}

	/**
	 * Removes one pair of matching double or single quotes, so "'utf-8'" becomes utf-8; a
	 * mismatched pair is left as is.
	 */
	protected static String unquote(String str) {
		if ((str.startsWith("\"") && str.endsWith("\"")) || (str.startsWith("'") && str.endsWith("'"))) {
			return str.substring(1, str.length() - 1);
		}

		return str;
	}

	/**
	 * Null returns null. Otherwise each UTF-8 byte outside the kept set becomes %xx in lowercase
	 * hex, so "é" (bytes 0xC3 0xA9) becomes "%c3%a9"; the buffer is sized for that three-character
	 * worst case.
	 */
	protected static String encode(String str) throws UnsupportedEncodingException {
		if (str == null) {
			return null;
		}

		byte[] buf = str.getBytes(UrlRequest.UTF8_CHARSET);
		StringBuffer sbuf = new StringBuffer(buf.length * 3);

		for (int i = 0; i < buf.length; i++) {
			byte ch = buf[i];

			// Upper, lower, num, dash, underscore, dot, tilde are kept; everything else is %-encoded.
			if (((ch >= 'A') && (ch <= 'Z')) || ((ch >= 'a') && (ch <= 'z')) || ((ch >= '0') && (ch <= '9')) || (ch == '-') || (ch == '_') || (ch == '.')
					|| (ch == '~')) {
				sbuf.append((char) ch);
			} else if (ch == ' ') {
				sbuf.append('+');
			} else {
				sbuf.append('%');
				// Bytes below 0x10 get a leading zero so every escape has two hex digits, for
				// example a newline becomes "%0a".
				if ((ch & 0xFF) < 0x10) {
					sbuf.append('0');
				}
				sbuf.append(Integer.toHexString(ch & 0xFF));
			}
		}

		return sbuf.toString();
	}

	public static void checkCoverage() {
		boolean _outOfCoverage = false;

		if (_outOfCoverage) {
			throw new IllegalArgumentException("Out of network coverage");
		}
	}
}
