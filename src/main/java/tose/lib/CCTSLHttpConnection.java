/*
 * Sends one HTTP GET or POST through a new Apache HttpClient on each call and packs the outcome
 * into a ResponseObject. open builds a scheme registry whose https entry uses the nested socket
 * factory. It then applies the caller's headers, a gzip Accept-Encoding, timeouts and optional
 * credentials, and executes the request. A 2xx response goes to ResponseObject.setResponse, which
 * turns the headers into a JSON string and reads the body, gunzipping it when the entity is
 * gzip-encoded. A non-2xx status replaces only the -1 code, and failures are logged before the
 * object is returned as it stands.
 */
package tose.lib;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class CCTSLHttpConnection {
	/** GET */
	public static final int HTTP_GET = 0;
	/** POST */
	public static final int HTTP_POST = 1;

	/** read size (50KB) */
	private static final int READ_DATA_SIZE = 1024 * 50;
	/** protocol name */
	private static final String SSL_PROTOCOL_NAME = "TLS";

	/**
	 * Sends an <b>HTTP GET/POST</b> request.
	 * 
	 * @param strUrl
	 *            URL
	 * @param requestHeader
	 *            (HTTP Header)
	 * @param requestBody
	 *            (HTTP GET --> "null", HTTP POST --> Body :
	 *            UTF-8 byte[])
	 * @param nHttpType
	 *            code({@link #HTTP_GET},{@link #HTTP_POST})
	 * @param nTimeOut
	 *            (ms)
	 * @return {@link ResponseObject} object (code -1 on error)
	 */
	public static ResponseObject open(String strUrl,
			HashMap<String, String> requestHeader, final byte[] requestBody,
			int nHttpType, String contentType, int nTimeOut, String userId, String password) {
		ResponseObject retObj = new ResponseObject();
		// Starts as an error result with code -1 and an empty body and header, so a thrown
		// exception or a non-2xx status returns no body.
		retObj.setErrorResponse();
		
		DefaultHttpClient client = null;
		try {
			HttpUriRequest httpRequest = null;

			KeyStore trustStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			// An empty key store, loaded with a null stream and password, is what the socket
			// factory's superclass constructor receives.
			trustStore.load(null, null);

			SSLSocketFactory sf = new LowSecuritySSLSocketFactory(trustStore);
			// This verifier is the one LowSecuritySSLSocketFactory.createSocket calls. A mismatch
			// throws there and ends in the generic catch below.
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			// The manager owns every socket of this client, so the shutdown in the finally block
			// releases them.
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					params, registry);

			client = new DefaultHttpClient(ccm, params);

			// Any type other than HTTP_POST, unknown codes included, becomes a GET, and
			// requestBody is read only for POST.
			switch (nHttpType) {
			case HTTP_POST: {
				HttpPost postRequest = new HttpPost(strUrl);
				ByteArrayEntity entity = new ByteArrayEntity(requestBody);
				// With a non-chunked byte array entity, Content-Length is sent from the array
				// length.
				entity.setChunked(false);
				entity.setContentType(contentType);
				postRequest.setEntity(entity);
				httpRequest = postRequest;
				break;
			}
			default: {
				httpRequest = new HttpGet(strUrl);
				break;
			}
			}

			// setHeader replaces any earlier header of the same name. A null map throws here and
			// is caught as a generic exception, which returns the error result.
			for( Map.Entry<String, String> set : requestHeader.entrySet()){
				httpRequest.setHeader(set.getKey(), set.getValue());
				connectLog("key=" + set.getKey() + ", value=" + set.getValue());
			}
			
		
			// addHeader comes after the caller's headers, so a caller-supplied Accept-Encoding is
			// kept and this one is appended. setResponse unzips only when the response declares
			// gzip.
			httpRequest.addHeader("Accept-Encoding", "gzip");
			
			HttpParams httpParams = client.getParams();

			//Timeout
			HttpConnectionParams.setConnectionTimeout(httpParams, nTimeOut);
			// Both limits take the same millisecond value, and 0 means no timeout in HttpClient.
			HttpConnectionParams.setSoTimeout(httpParams, nTimeOut);
			
			// An empty userId skips both the credentials and the custom User-Agent. A null userId
			// throws and yields the error result.
			if (userId.length() != 0) {
			    connectLog("UserAgent:" + android.os.Build.MODEL);
			    httpParams.setParameter(CoreProtocolPNames.USER_AGENT,android.os.Build.MODEL);
			    
			    // getPort is -1 when the URL names no port, and AuthScope treats that as any port
			    // on the host.
			    URI uri = httpRequest.getURI();
			    client.getCredentialsProvider().setCredentials(
			        new AuthScope(uri.getHost(), uri.getPort()),
			        new UsernamePasswordCredentials(userId, password));
			}

			HttpResponse httpResponse = client.execute(httpRequest);
			
			int retCode = httpResponse.getStatusLine().getStatusCode();
			// Integer division groups codes by hundreds: 204/100 is 2 and counts as success, while
			// 301/100 is 3 and 404/100 is 4, and those store only the status code with an empty
			// body.
			if( retCode / 100 != 2){
				connectLog("connectError:" + retCode);
				retObj.setCode(retCode);
				connectLog(httpResponse.getStatusLine().toString());
			}else {
				connectLog("connectSuccess:" + retCode);
				// The body must be read before the manager is shut down, because shutdown closes
				// the connection the entity streams from.
				retObj.setResponse(httpResponse);
				client.getConnectionManager().shutdown();
			}
		} catch (SocketTimeoutException soe) {
			CCTSLProjectApplication.printStackTrace(soe);
		} catch (HttpRetryException he) {
			CCTSLProjectApplication.printStackTrace(he);
		} catch (ConnectException ce) {
			CCTSLProjectApplication.printStackTrace(ce);
		} catch (NoRouteToHostException ne) {
			CCTSLProjectApplication.printStackTrace(ne);
		} catch (UnknownHostException ue) {
			CCTSLProjectApplication.printStackTrace(ue);
		} catch (Exception e) {
			CCTSLProjectApplication.printStackTrace(e);
		} finally {
			// This runs for every outcome, so sockets are released after failures too.
			if (client != null) {
				 try {
					 client.getConnectionManager().shutdown();
				 } catch(Exception ignore) {}
			}
		}
		return retObj;
	}

	private static boolean isGZipHttpResponse(HttpResponse response) {
		Header contentEncoding = response.getEntity().getContentEncoding();
		if (null != contentEncoding) {

			String encoding = contentEncoding.getValue();
			// contains also accepts values that list several encodings, such as "gzip, deflate".
			if (!TextUtils.isEmpty(encoding) && encoding.contains("gzip")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Holds the <b>HTTP response</b> of a request.
	 */
	public static class ResponseObject {
		/**
		 * Raw body bytes, already gunzipped when the response was gzip-encoded.
		 */
		private byte[] body;
		/**
		 * Response headers as a JSON object string mapping each name to its value.
		 */
		private String header;
		private int nCode;
		
		/**
		 * The last Content-Type value seen, or null when none came back or setResponse never ran.
		 */
		private String contentType;

		public ResponseObject() {
		}

		/** set response HTTP */
		public void setResponse(HttpResponse httpResponse)
				throws IOException, JSONException {
			InputStream is = null;
			ByteArrayOutputStream bos = null;
			try {
				JSONObject jsonObj = new JSONObject();
				Header[] respHeaders = httpResponse.getAllHeaders();
				for (Header respH : respHeaders) {
					
					// Header names are matched without regard to case.
					if( respH.getName().equalsIgnoreCase("Content-Type")){
						connectLog("Content-Type: " + respH.getValue());
						contentType = respH.getValue();
					}
					// JSONObject.put overwrites, so for a repeated header such as Set-Cookie only
					// the last value is kept.
					jsonObj.put(respH.getName(), respH.getValue());
				}

				header = jsonObj.toString();
				// nCode is set here, before the body is read.
				nCode = httpResponse.getStatusLine().getStatusCode();

				// stream
				if (CCTSLHttpConnection.isGZipHttpResponse(httpResponse)) {
					is = new GZIPInputStream(httpResponse.getEntity()
							.getContent());
				} else {
					is = httpResponse.getEntity().getContent();
				}

				byte[] tmpBuf = new byte[READ_DATA_SIZE];
				bos = new ByteArrayOutputStream();
				int nTmpLen = 0;
				// read returns -1 at the end of the stream, which ends the loop, and each chunk
				// holds at most READ_DATA_SIZE bytes.
				while ((nTmpLen = is.read(tmpBuf)) > 0) {
					bos.write(tmpBuf, 0, nTmpLen);
				}
				body = bos.toByteArray();
				// Nulling the stream after close keeps the finally block from closing it a second
				// time.
				is.close();
				is = null;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception ignored) {
					}
				}

				if (bos != null) {
					try {
						bos.close();
					} catch (Exception ignored) {
					}
				}
			}
		}

		/** set error response. */
		public void setErrorResponse() {
			// After this call, body and header are empty values rather than null.
			body = new byte[0];
			header = "";
			this.setCode(-1);
		}

		/** get body */
		public byte[] getBody() {
			return body;
		}

		/** get header */
		public String getHeader() {
			return header;
		}

		/** get status code */
		public int getCode() {
			return nCode;
		}

		public void setCode(int code) {
			this.nCode = code;
		}
		
		
		public boolean isZipContentType(){
			// The match is exact and case-sensitive, so a value with parameters, such as
			// "application/zip; name=a", returns false.
			return contentType != null && contentType.equals("application/zip");
		}
		
	}

	/** Http connect log */
	private static void connectLog(String msg) {
		// Logs at debug level under the HttpConnection tag.
		CCTSLProjectApplication.Log(Log.DEBUG, "HttpConnection", msg);
	}

	private static void connectLog(int nLevel, String msg) {
		// Logs under the same tag at a level the caller chooses.
		CCTSLProjectApplication.Log(nLevel, "HttpConnection", msg);
	}
	
	
	/**
	 * Builds the https sockets from its own TLS SSLContext rather than the superclass's, while
	 * still running the superclass's hostname verifier on layered sockets.
	 */
	public static class LowSecuritySSLSocketFactory extends SSLSocketFactory {
		private SSLContext mSslContext = null;

		public LowSecuritySSLSocketFactory(KeyStore truststore)
		    throws NoSuchAlgorithmException, KeyManagementException,
		    KeyStoreException, UnrecoverableKeyException {

		  super(truststore);

		  mSslContext = SSLContext.getInstance(SSL_PROTOCOL_NAME);

		  // Null key managers, trust managers and random source make the context use the platform
		  // defaults for each.
		  mSslContext.init(null, null, null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port,
		    boolean autoClose) throws IOException, UnknownHostException {
		  // Layers TLS over an already connected socket and checks the host name before returning
		  // it. A failed check throws IOException.
		  SSLSocket sslSocket = (SSLSocket) mSslContext.getSocketFactory()
		      .createSocket(socket, host, port, autoClose);
		  getHostnameVerifier().verify(host, sslSocket);
		  return sslSocket;
		}

		@Override
		public Socket createSocket() throws IOException {
		  // Returns an unconnected TLS socket that HttpClient connects itself.
		  return mSslContext.getSocketFactory().createSocket();
		}
	}
}
