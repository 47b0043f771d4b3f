package tose.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

import marv.noble.AppActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
	private HttpServer server;
	private String base;

	// Answers "METHOD X-Token body" on any path but /missing, gzipped where the client accepts it;
	// /zip is sent as a zip, and /auth asks for credentials.
	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/auth") && exchange.getRequestHeaders().getFirst("Authorization") == null) {
				exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"game\"");
				exchange.sendResponseHeaders(401, -1);
				exchange.close();
				return;
			}
			String answer = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Token")
					+ " " + new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			boolean gzip = "gzip".equals(exchange.getRequestHeaders().getFirst("Accept-Encoding"));
			exchange.getResponseHeaders().add("Content-Type", path.equals("/zip") ? "application/zip" : "text/plain");
			if (gzip) {
				exchange.getResponseHeaders().add("Content-Encoding", "gzip");
			}
			exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, 0);
			OutputStream out = gzip ? new GZIPOutputStream(exchange.getResponseBody()) : exchange.getResponseBody();
			out.write(answer.getBytes("UTF-8"));
			out.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		Robolectric.setupActivity(AppActivity.class);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	// connect as JNI calls it; returns the connectCallBack it leads to.
	private static Object[] connect(String request, int httpType, byte[] body) throws Exception {
		Method connect = CCTSLProjectApplication.class.getDeclaredMethod("connect",
				String.class, int.class, String.class, byte[].class, int.class, String.class, String.class);
		connect.setAccessible(true);
		NativeGameLibrary.calls.clear();
		connect.invoke(null, request, httpType, "text/plain", body, 5000, "", "");
		for (int i = 0; i < 1000; i++) {
			synchronized (NativeGameLibrary.calls) {
				if (!NativeGameLibrary.calls.isEmpty()) {
					return NativeGameLibrary.calls.get(0);
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no connectCallBack");
	}

	@Test
	public void gameRequestsComeBackThroughConnectCallBack() throws Exception {
		String get = "{\"url\":\"" + base + "/x\"}";
		Object[] call = connect(get, 0, null);
		assertEquals("connectCallBack", call[0]);
		assertEquals(get, call[1]);
		assertEquals("text/plain", new JSONObject((String) call[2]).getString("Content-type"));
		assertEquals("GET null ", new String((byte[]) call[3], "UTF-8"));
		assertEquals(false, call[4]);
		assertEquals(200, call[5]);

		String post = "{\"url\":\"" + base + "/x\",\"X-Token\":\"abc\"}";
		call = connect(post, 1, "hello".getBytes("UTF-8"));
		assertEquals(post, call[1]);
		assertEquals("POST abc hello", new String((byte[]) call[3], "UTF-8"));
		assertEquals(200, call[5]);

		call = connect("{\"url\":\"" + base + "/zip\"}", 0, null);
		assertEquals(true, call[4]);

		call = connect("{\"url\":\"" + base + "/missing\"}", 0, null);
		assertEquals(0, ((byte[]) call[3]).length);
		assertEquals(404, call[5]);

		call = connect("not json", 0, null);
		assertEquals("not json", call[1]);
		assertEquals("", call[2]);
		assertEquals(0, ((byte[]) call[3]).length);
		assertEquals(500, call[5]);
	}

	@Test
	public void credentialsGoOnlyWithTheCallThatGivesThem() throws Exception {
		HashMap<String, String> headers = new HashMap<String, String>();
		assertEquals(200, CCTSLHttpURLConnection.open(base + "/x", headers, null, CCTSLHttpURLConnection.HTTP_GET, "", 5000, "user", "pass").getCode());
		assertEquals(401, CCTSLHttpURLConnection.open(base + "/auth", headers, null, CCTSLHttpURLConnection.HTTP_GET, "", 5000, "", "").getCode());
	}

	@Test
	public void legacyClientGivesTheSameResponse() throws Exception {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("X-Token", "abc");
		CCTSLHttpConnection.ResponseObject response = CCTSLHttpConnection.open(base + "/x", headers,
				"hello".getBytes("UTF-8"), CCTSLHttpConnection.HTTP_POST, "text/plain", 5000, "", "");
		assertEquals(200, response.getCode());
		assertEquals("POST abc hello", new String(response.getBody(), "UTF-8"));
		assertEquals("gzip", new JSONObject(response.getHeader()).getString("Content-encoding"));
		assertFalse(response.isZipContentType());
		assertTrue(CCTSLHttpConnection.open(base + "/zip", headers, null, CCTSLHttpConnection.HTTP_GET, "", 5000, "", "").isZipContentType());

		response = CCTSLHttpConnection.open(base + "/missing", headers, null, CCTSLHttpConnection.HTTP_GET, "", 5000, "", "");
		assertEquals(404, response.getCode());
		assertArrayEquals(new byte[0], response.getBody());

		server.stop(0);
		response = CCTSLHttpConnection.open(base + "/x", headers, null, CCTSLHttpConnection.HTTP_GET, "", 5000, "", "");
		assertEquals(-1, response.getCode());
		assertEquals("", response.getHeader());
	}
}
