/*
 * Sends one HTTP GET or POST through HttpURLConnection and returns a ResponseObject holding the
 * status code, the response headers as JSON text and the body bytes. open first fills the result
 * as an error (code 500, empty body and header) and then sets the default Authenticator, the HTTPS
 * socket factory and hostname verifier, the headers, the timeouts and any POST body, in that
 * order. On a 2xx status, setData copies headers and body from the connection. Any exception is
 * only printed, so the caller gets the 500 result. The static mSslContext is shared by every call
 * and is initialised by the socket factory's constructor.
 */
package tose.lib;

import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.PasswordAuthentication;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class CCTSLHttpURLConnection {
	/** Method Constant: GET */
	public static final int HTTP_GET = 0;
	/** Method Constant: POST */
	public static final int HTTP_POST = 1;

	/** Initial Buffer size */
	private static final int INITIAL_BUFFER_SIZE = 50 * 1024;

	private static final String SCHEME_HTTPS_NAME = "https";
	private static final String SCHEME_HTTP_NAME = "http";
	private static final String SSL_PROTOCOL_NAME = "TLS";
	private static final String CONTENT_TYPE_NAME = "Content-Type";
	private static final String METHOD_GET_NAME = "GET";
	private static final String METHOD_POST_NAME = "POST";
	private static final String CONTENT_TYPE_ZIP_NAME = "application/zip";
	private static final String LOG_TAG_NAME = "HttpURLConnection";
	/**
	 * Created on the first HTTPS call and reused after that; LowSecuritySSLSocketFactory must init
	 * it before any of its createSocket methods run.
	 */
	private static SSLContext mSslContext = null;

	public static class ResponseObject extends CCTSLHttpConnection.ResponseObject {

		/**
		 * Stays the empty array from setErrorResponse unless setData reads a body.
		 */
		private byte[] body;
		/**
		 * JSON object text mapping each header name to a value; stays "" for non-2xx responses.
		 */
		private String header;
		private int nCode;
		private String contentType;

		/**
		 * Called by open only for 2xx responses, after connect.
		 */
		public void setData(HttpURLConnection connect) throws IOException, JSONException {

			InputStream in = null;

			try {

				JSONObject jsonObject = new JSONObject();
				int contentLength = 0;

				Map<String, List<String>> headerFields = connect.getHeaderFields();
				Set<Map.Entry<String, List<String>>> entrySet = headerFields.entrySet();
				for (Map.Entry<String, List<String>> entry : entrySet) {
					String key = entry.getKey();
					List<String> values = entry.getValue();
					// HttpURLConnection reports the status line under a null key, so that entry is
					// skipped.
					if (key == null) {
						continue;
					}
					for (String value : values) {
						if (key.equalsIgnoreCase(CONTENT_TYPE_NAME) == true) {
							connectLog(CONTENT_TYPE_NAME + ": " + value);							
							// With several Content-Type values, the last one wins.
							contentType = value;
						} else if (key.equals("Content-Length") == true) {
							try {
								// An unparseable value leaves contentLength at 0, so byteArrayFrom
								// falls back to its default buffer size.
								contentLength = Integer.parseInt(value);
							} catch (NumberFormatException e) {
								connectLog("error: Integer.parseInt(\"" + value + "\") for Content-Length failed");
							}
						}
						// put replaces earlier values, so a repeated header keeps only its last
						// value in the JSON.
						jsonObject.put(key, value);
					}
				}

				header = jsonObject.toString();
				connectLog(CONTENT_TYPE_NAME + ": " + contentType);		
				in = connect.getInputStream();
				body = byteArrayFrom(in, contentLength);
				in.close();
				in = null;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
					}
				}
			}
		}

		/**
		 * Reads the stream to its end into one array. A positive hint becomes the first buffer
		 * size; zero or less gives 51200 bytes. When the buffer fills, a zero-length read probes
		 * the stream: anything but -1 doubles the buffer, and at end of stream the array is
		 * trimmed to the bytes read. Example: hint 100 with a 100-byte body fills the buffer, the
		 * probe returns 0, the buffer doubles to 200, the next read returns -1, and the result is
		 * trimmed back to 100.
		 */
		private static byte[] byteArrayFrom(InputStream in, int contentLengthHint) throws IOException {
			byte[] buffer = new byte[contentLengthHint <= 0 ? INITIAL_BUFFER_SIZE : contentLengthHint];
			for (int i = 0, n = 0;;) {
				if (i < buffer.length) {
					n = in.read(buffer, i, buffer.length - i);
					if (n != -1) {
						i += n;
						continue;
					}
				} else if (in.read(buffer, i, 0) != -1) {
					buffer = Arrays.copyOf(buffer, buffer.length * 2);
					continue;
				}
				if (buffer.length != i) {
					buffer = Arrays.copyOf(buffer, i);
				}
				return buffer;
			}
		}

		@Override
		public void setErrorResponse() {
			body = new byte[0];
			header = "";
			this.setCode(500);
		}

		@Override
		public byte[] getBody() {
			return body;
		}

		@Override
		public String getHeader() {
			return header;
		}

		@Override
		public int getCode() {
			return nCode;
		}

		@Override
		public void setCode(int code) {
			nCode = code;
		}

		@Override
		public boolean isZipContentType () {
			// Needs an exact match, so "application/zip; charset=x" gives false.
			return contentType != null && contentType.equals(CONTENT_TYPE_ZIP_NAME) == true;
		}

		public void setContentType (String type) {
			contentType = type;
		}
	}

	/**
	 * header must not be null. timeOut applies to both connecting and reading, in milliseconds as
	 * HttpURLConnection takes it. param is written only for HTTP_POST, and any other method value
	 * sends a GET. Never throws: every failure comes back as the code-500 result.
	 */
	public static ResponseObject open(String strURL, HashMap<String, String> header, byte[] param, int method,
			String contentType, int timeOut, String user, String pass) {

		ResponseObject ret = new ResponseObject();
		ret.setErrorResponse();
		// The request's content type, until a 2xx response's Content-Type replaces it in setData.
		ret.setContentType(contentType);

		HttpURLConnection connect = null;

		try {

			URL url = null;

			try {

				// user must not be null. An empty user clears the process-wide default
				// Authenticator, so an earlier call's credentials are not sent.
				if (user.length() != 0) {
					connectLog("UserAgent: " + Build.MODEL);
					Authenticator.setDefault(new CCTSLAuthenticator(user, pass));
				} else {
					Authenticator.setDefault(null);
				}

				// A malformed URL throws here and falls into the generic Exception catch.
				url = new URI(strURL).toURL();
				connect = (HttpURLConnection) url.openConnection();

				if (url.getProtocol().equals(SCHEME_HTTPS_NAME) == true) {

					if (mSslContext == null) {
						mSslContext = SSLContext.getInstance(SSL_PROTOCOL_NAME);
					}

					// The cast holds because an https URL opens an HttpsURLConnection.
					HttpsURLConnection sslConnection = (HttpsURLConnection) connect;

					// Create an empty KeyStore
					KeyStore trustStore;
					trustStore = KeyStore.getInstance(KeyStore.getDefaultType());

					// Loading with null stream and password yields an empty, usable KeyStore.
					trustStore.load(null, null);

					// set our LowSecuritySSLSocketFactory
					sslConnection.setSSLSocketFactory(new LowSecuritySSLSocketFactory(trustStore));

					// set our LowSecuritySSLHostnameVerifier
					sslConnection.setHostnameVerifier(new LowSecuritySSLHostnameVerifier());

				}

				// Headers and timeouts go on before getOutputStream, which connects.
				Iterator<Map.Entry<String, String>> itr = header.entrySet().iterator();
				while (itr.hasNext()) {
					Map.Entry<String, String> entry = itr.next();
					connect.setRequestProperty(entry.getKey(), entry.getValue());
					connectLog("key=" + entry.getKey() + ", value=" + entry.getValue());
				}
				connect.setConnectTimeout(timeOut);
				connect.setReadTimeout(timeOut);

				if (method == HTTP_POST) {
					connect.setDoOutput(true);
					connect.setRequestMethod(METHOD_POST_NAME);
					// Overrides any Content-Type given in header, because it is set after the
					// header loop.
					connect.setRequestProperty(CONTENT_TYPE_NAME, contentType);

					OutputStream request = connect.getOutputStream();

					request.write(param);
					request.flush();
					request.close();
				} else {
					connect.setRequestMethod(METHOD_GET_NAME);
				}
				// Redirects are not followed, so a 3xx status is returned as the code with an
				// empty body.
				connect.setInstanceFollowRedirects(false);

				connect.connect();

				int responseCode = connect.getResponseCode();
				// Integer division groups statuses by hundreds: 204 gives 2 and counts as success,
				// 404 gives 4 and is logged as an error.
				if ((responseCode / 100) != 2) {

					connectLog("connectError: " + responseCode);
					connectLog(connect.getResponseMessage());

				} else {

					connectLog("connectSuccess: " + responseCode);
					ret.setData(connect);

				}

				// Runs for non-2xx statuses too, so the caller sees the real code even when body
				// and header stay empty.
				ret.setCode(responseCode);

			} catch (SocketTimeoutException e) {
				// Timeouts, including one set by setReadTimeout, end here and leave code 500.
				CCTSLProjectApplication.printStackTrace(e);

			} catch (HttpRetryException e) {
				CCTSLProjectApplication.printStackTrace(e);

			} catch (ConnectException e) {
				CCTSLProjectApplication.printStackTrace(e);

			} catch (NoRouteToHostException e) {
				// java.net.NoRouteToHostException: No route to host
				CCTSLProjectApplication.printStackTrace(e);

			} catch (UnknownHostException e) {
				// java.net.UnknownHostException: Unable to resolve host "(hostname)": No address associated with hostname
				CCTSLProjectApplication.printStackTrace(e);

			} catch (Exception e) {
				// Also catches failures inside setData, such as IOException or JSONException; the
				// code then stays 500, since setCode was not reached.
				CCTSLProjectApplication.printStackTrace(e);
			}

		} finally {
			if (connect != null) {
				try {
					// Runs whenever a connection object was created, whether the request succeeded
					// or not.
					connect.disconnect();
				} catch (Exception e) {
				}
			}
		}

		return ret;

	}

	/**
	 * All request tracing goes out at DEBUG priority under the tag "HttpURLConnection".
	 */
	private static void connectLog (String log) {
		CCTSLProjectApplication.Log(Log.DEBUG, LOG_TAG_NAME, log);		
	}
	
	private static void connectLog (int priority, String log) {
		CCTSLProjectApplication.Log(priority, LOG_TAG_NAME, log);		
	}

	// Authenticator設定
	public static class CCTSLAuthenticator extends Authenticator {
		private String username;
		private String password;

		public CCTSLAuthenticator(String username, String password) {
			this.username = username;
			this.password = password;
		}

		@Override
		protected PasswordAuthentication getPasswordAuthentication() {
			// Called by the platform when a server asks for credentials, so pass must not be null
			// whenever user is non-empty.
			return new PasswordAuthentication(this.username, this.password.toCharArray());
		}
	}

	// LowSecuritySSLSocketFactory
	public static class LowSecuritySSLSocketFactory extends SSLSocketFactory {
		/**
		 * Initialises the shared context with null key managers, trust managers and random source,
		 * so the platform defaults are used. Each HTTPS call to open re-initialises the same
		 * context.
		 */
		public LowSecuritySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
			// Use the platform's default trust managers to validate certificate chains
			CCTSLHttpURLConnection.mSslContext.init(null, null, null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
			// Every createSocket overload takes the context's factory at call time, so sockets
			// follow the latest init of mSslContext.
			return CCTSLHttpURLConnection.mSslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		}

		@Override
		public Socket createSocket() throws IOException {
			return CCTSLHttpURLConnection.mSslContext.getSocketFactory().createSocket();
		}

		@Override
		public String[] getDefaultCipherSuites() {
			return null;
		}

		@Override
		public String[] getSupportedCipherSuites() {
			return null;
		}

		@Override
		public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
			return CCTSLHttpURLConnection.mSslContext.getSocketFactory().createSocket(host, port);
		}

		@Override
		public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
			return CCTSLHttpURLConnection.mSslContext.getSocketFactory().createSocket(host, port, localHost, localPort);
		}

		@Override
		public Socket createSocket(InetAddress host, int port) throws IOException {
			return CCTSLHttpURLConnection.mSslContext.getSocketFactory().createSocket(host, port);
		}

		@Override
		public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
			return CCTSLHttpURLConnection.mSslContext.getSocketFactory().createSocket(address, port, localAddress, localPort);
		}
	}

	// LowSecuritySSLHostnameVerifier
	public static class LowSecuritySSLHostnameVerifier implements HostnameVerifier {

		@Override
		public boolean verify(String hostname, SSLSession session) {
			// Delegates to HttpsURLConnection's default verifier, so a host is accepted only when
			// that verifier accepts it.
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	}
}
