package com.zf;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.zaldelix.ctrm.CTRMActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * HTTP for the engine, against a server this test runs on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpTest {
	private HttpServer server;
	private String base;
	private HttpsServer https;
	private SSLSocketFactory systemFactory;
	/** Method, content type or authorization, and body of each request the server got. */
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() throws IOException {
		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		server = serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
		if (https != null) {
			// https() replaced the JVM-wide default socket factory. Putting the saved one back
			// keeps the test's certificate from being trusted in later tests.
			HttpsURLConnection.setDefaultSSLSocketFactory(systemFactory);
			https.stop(0);
		}
	}

	private HttpServer serve(HttpServer server) {
		server.createContext("/", (HttpExchange exchange) -> {
			String path = exchange.getRequestURI().getPath();
			InputStream in = exchange.getRequestBody();
			String body = new String(in.readAllBytes());
			// For /auth the Authorization header is recorded; for every other path, the
			// Content-Type.
			String header = exchange.getRequestHeaders().getFirst(path.equals("/auth") ? "Authorization" : "Content-Type");
			requests.add(exchange.getRequestMethod() + " " + header + " " + body);
			byte[] reply = path.equals("/echo") ? body.getBytes() : "hello".getBytes();
			if (path.equals("/old") || path.equals("/away")) {
				// /old sends a relative Location and /away an absolute one on the plain-http
				// server, so a redirect from the https server crosses protocols.
				exchange.getResponseHeaders().add("Location", path.equals("/old") ? "/page" : base + "/page");
				// A length of -1 sends the status with no body, while 200 replies declare the
				// exact length before writing.
				exchange.sendResponseHeaders(302, -1);
			} else if (path.equals("/missing")) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.sendResponseHeaders(200, reply.length);
				OutputStream out = exchange.getResponseBody();
				out.write(reply);
				out.close();
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	/** Starts an https server on this machine with a certificate made here, trusted by the loader. */
	private String https() throws Exception {
		File keys = File.createTempFile("localhost", ".p12");
		// The temp file is wanted only for its path. It is deleted so that keytool creates a new
		// store there rather than loading the empty file.
		keys.delete();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "localhost",
				"-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "san=dns:localhost", "-validity", "2", "-storetype", "PKCS12",
				"-keystore", keys.getPath(), "-storepass", "secret", "-keypass", "secret").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keys)) {
			store.load(in, "secret".toCharArray());
		}
		// The store is now in memory, so the file is no longer needed.
		Files.delete(keys.toPath());
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(store, "secret".toCharArray());
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The same store feeds both the key managers and the trust managers, so the context both
		// serves this certificate and trusts it.
		trust.init(store);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(context));
		serve(https);
		systemFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
		// HttpsURLConnection uses this default for connections made after this point, so the
		// loader trusts the test server. The old factory is kept for tearDown.
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		return "https://localhost:" + https.getAddress().getPort();
	}

	private static ZURLLoader loader(CTRMActivity game) {
		return (ZURLLoader) Host.service(game, ZView.URLLoaderJNIKey);
	}

	@Test
	public void http() throws Exception {
		CTRMActivity game = Host.game().get();
		ZURLLoader loader = loader(game);
		int[] status = new int[1];
		// The call fills in the status array, here with 200.
		assertEquals("hello", new String(loader.loadURLWithStatusCode(base + "/page", status)));
		assertEquals(200, status[0]);
		loader.loadURLAsync(base + "/page", 9);
		Host.until(() -> Engine.calls.contains("loaded 9 200 hello"));

		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("a", "1 2");
		params.put("b", "x");
		// The LinkedHashMap keeps insertion order and the space is encoded as %20, so a=1 2 and
		// b=x are sent as a=1%202&b=x and echoed back.
		assertEquals("a=1%202&b=x", new String(loader.postUrlWithParamsAndStatusCode(base + "/echo", params, status)));
		assertEquals("raw", new String(loader.postUrlWithDataAndStatusCode(base + "/echo", "raw".getBytes(), status)));
		loader.postUrlWithParamsAsync(base + "/echo", params, 10);
		Host.until(() -> Engine.calls.contains("loaded 10 200 a=1%202&b=x"));

		((ZActivities) Host.service(game, ZView.ActivitiesJNIKey)).sendPostRequest(base + "/echo", "text/plain", "note".getBytes());
		// The last recorded request shows the method, content type and body as sent.
		assertEquals("POST text/plain note", requests.get(requests.size() - 1));
	}

	@Test
	public void redirectIsFollowedAndErrorsGiveNull() throws Exception {
		ZURLLoader loader = loader(Host.game().get());
		int[] status = new int[1];
		// The relative redirect is followed to /page, and the status is that of the final reply.
		assertEquals("hello", new String(loader.loadURLWithStatusCode(base + "/old", status)));
		assertEquals(200, status[0]);
		// An error status gives null and leaves the code, 404, in the array. The async form
		// reports the same case as "loaded 11 404 null".
		assertNull(loader.loadURLWithStatusCode(base + "/missing", status));
		assertEquals(404, status[0]);
		assertNull(loader.postUrlWithDataAndStatusCode(base + "/missing", "x".getBytes(), status));
		assertEquals(404, status[0]);
		loader.postUrlWithDataAsync(base + "/missing", "x".getBytes(), 11);
		Host.until(() -> Engine.calls.contains("loaded 11 404 null"));
		// The redirect from https to the plain-http page is followed too, ending in 200 and
		// "hello".
		assertEquals("hello", new String(loader.loadURLWithStatusCode(https() + "/away", status)));
		assertEquals(200, status[0]);
	}

	@Test
	public void basicAuthOverHttpsOnly() throws Exception {
		// Started first so that the default socket factory trusts the test server before the
		// loader connects.
		String secure = https();
		ZURLLoader loader = loader(Host.game().get());
		int[] status = new int[1];
		assertEquals("hello", new String(loader.loadAuthURLWithStatusCode(secure + "/auth", "u", "p", status)));
		assertEquals(200, status[0]);
		// The only request: GET, the Basic credentials built from "u" and "p", and an empty body
		// after the last space.
		assertEquals("GET Basic dTpw ", requests.get(0));
		// Over plain http the call gives null, and a null status array is accepted here.
		assertNull(loader.loadAuthURLWithStatusCode(base + "/auth", "u", "p", null));
	}
}
