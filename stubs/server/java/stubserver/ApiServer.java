// Stands in for the app's backend (all its hosts): HTTP layer of the in-memory API server.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.SSLContext;

public class ApiServer {
	private final HttpServer server;
	/** The https side: its key and certificate come from the JVM's javax.net.ssl.keyStore setting. */
	private final HttpsServer tls;
	/** A proxy that answers CONNECT and joins each tunnel to the https side, as https.proxyHost/Port expect. */
	private final ServerSocket tunnel;
	private final ExecutorService pool;
	final Store store;

	private ApiServer(int port) throws IOException {
		try (InputStream in = ApiServer.class.getResourceAsStream("/stubserver/seed.json")) {
			store = new Store(JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newFixedThreadPool(4);
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		server.start();
		try {
			tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			tls.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		tls.setExecutor(pool);
		tls.createContext("/", this::handle);
		tls.start();
		tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		daemon(this::accept);
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "ApiServer tunnel");
		t.setDaemon(true);
		t.start();
	}

	private void accept() {
		while (true) {
			try {
				Socket client = tunnel.accept();
				daemon(() -> connect(client));
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Reads the CONNECT request up to its blank line, answers 200, then copies bytes both ways until either side closes. */
	private void connect(Socket client) {
		try (Socket c = client; Socket s = new Socket(InetAddress.getLoopbackAddress(), tls.getAddress().getPort())) {
			InputStream in = c.getInputStream();
			for (int b, last4 = 0; last4 != 0x0d0a0d0a; last4 = last4 << 8 | b) { // up to "\r\n\r\n"
				if ((b = in.read()) < 0) return;
			}
			c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			daemon(() -> {
				try {
					in.transferTo(s.getOutputStream());
				} catch (IOException e) {
					// the other direction ends the tunnel
				}
			});
			s.getInputStream().transferTo(c.getOutputStream());
		} catch (IOException e) {
			// a tunnel ends when either side closes
		}
	}

	public static ApiServer start(int port) {
		try {
			return new ApiServer(port);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The port to give as https.proxyPort. */
	public int tlsProxyPort() {
		return tunnel.getLocalPort();
	}

	public void stop() {
		server.stop(0);
		tls.stop(0);
		try {
			tunnel.close();
		} catch (IOException e) {
			// already closed
		}
		pool.shutdownNow();
	}

	public static void main(String[] args) {
		ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("API stand-in on 127.0.0.1:" + s.port() + ", https proxy on 127.0.0.1:" + s.tlsProxyPort());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ex.getRequestBody().transferTo(bo);
			String body = new String(bo.toByteArray(), StandardCharsets.UTF_8);
			if (store.isApi(path)) {
				send(ex, 200, "application/json;charset=UTF-8", reply(path, body).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Object[] page;
			synchronized (store) {
				page = store.page(path);
			}
			if (page != null) send(ex, 200, (String) page[0], (byte[]) page[1]);
			else if ("POST".equals(ex.getRequestMethod()))
				send(ex, 200, "application/json;charset=UTF-8", envelope(false, "未知接口", null).getBytes(StandardCharsets.UTF_8));
			else send(ex, 404, "text/plain;charset=UTF-8", "Not Found".getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private String reply(String path, String body) {
		JSONObject d;
		try {
			JSONObject req = body.isBlank() ? new JSONObject() : JSON.parseObject(body);
			d = req.get("data") instanceof JSONObject ? req.getJSONObject("data") : req;
		} catch (RuntimeException e) {
			return envelope(false, "请求格式错误", null);
		}
		try {
			Object data;
			synchronized (store) {
				data = store.call(path, d);
			}
			return envelope(true, "成功", data);
		} catch (Store.Refused e) {
			return envelope(false, e.getMessage(), null);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return envelope(false, "服务器错误：" + e, null);
		}
	}

	private static String envelope(boolean result, String message, Object data) {
		JSONObject o = new JSONObject(true);
		o.put("result", result);
		o.put("message", message);
		o.put("data", data);
		o.put("timestamp", System.currentTimeMillis());
		return JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
