// A small working replacement of the app's API server, for the tests and the start command: every /Api/ path
// the app calls, on the JDK's com.sun.net.httpserver with gson, state in memory seeded from seed.json beside it.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer extends OrderApi {

	private HttpServer http;
	private ExecutorService pool;
	private final Map<String, byte[]> images = new ConcurrentHashMap<>();

	/** Starts a server on 127.0.0.1 at the port (0: a free one), seeded afresh from seed.json. */
	public static ApiServer start(int port) throws IOException {
		ApiServer server = new ApiServer();
		server.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.url = "http://127.0.0.1:" + server.http.getAddress().getPort();
		try (InputStream in = ApiServer.class.getResourceAsStream("seed.json")) {
			server.seed(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		server.homeRoutes();
		server.userRoutes();
		server.orderRoutes();
		server.pool = Executors.newFixedThreadPool(4, task -> {
			Thread t = new Thread(task, "api-server");
			t.setDaemon(true);
			return t;
		});
		server.http.setExecutor(server.pool);
		server.http.createContext("/", server::serve);
		server.http.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println(server.url());
	}

	/** "http://127.0.0.1:<port>" */
	public String url() {
		return url;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The last validation code "sent" by SMS to the mobile (written to the log instead). */
	public synchronized String lastValidateCode(String mobile) {
		return lastCodes.get(mobile);
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			int api = path.toLowerCase().indexOf("/api/");
			byte[] upload = path.startsWith("/upload/") ? upload(path.substring(8)) : null;
			if (path.startsWith("/img/") && path.endsWith(".png"))
				send(ex, 200, "image/png", images.computeIfAbsent(path.substring(5, path.length() - 4), ApiServer::image));
			else if (upload != null)
				send(ex, 200, "image/jpeg", upload);
			else if (path.startsWith("/html/") && s.pages.containsKey(path.substring(6)))
				send(ex, 200, "text/html; charset=utf-8", s.pages.get(path.substring(6)).getBytes(StandardCharsets.UTF_8));
			else if (path.equals("/apk/valdelin.apk"))
				send(ex, 200, "application/vnd.android.package-archive", apk());
			else if (api >= 0)
				send(ex, 200, "application/json; charset=utf-8", api(path.substring(api + 5), ex).getBytes(StandardCharsets.UTF_8));
			else
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private synchronized byte[] upload(String name) {
		return uploads.get(name);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Answers one /Api/ call with the envelope {status, text, data, timeOut}. */
	private String api(String path, HttpExchange ex) throws IOException {
		Req r = new Req();
		form(ex.getRequestURI().getRawQuery(), r);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.toLowerCase().startsWith("multipart/form-data"))
			multipart(body, type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"), r);
		else
			form(new String(body, StandardCharsets.UTF_8), r);
		int status = 0;
		String text = "";
		Object data;
		synchronized (this) {
			try {
				Handler h = routes.get(key(path));
				if (h == null)
					throw no("接口不存在：" + path);
				if (!key(path).equals("service/getToken")) {
					r.session = sessions.get(r.p("tokenId"));
					if (r.session == null)
						throw new Fail(10001, "");
				}
				if (r.session != null && cinema(r.p("cinemaCode")) != null)
					r.session.cinemaCode = r.p("cinemaCode");
				sweep();
				data = h.handle(r);
				if (data instanceof Said) {
					text = ((Said) data).text;
					data = ((Said) data).data;
				}
			} catch (Fail f) {
				status = f.status;
				text = f.getMessage();
				data = "";
			} catch (Exception e) {
				e.printStackTrace();
				status = 1;
				text = "服务器错误";
				data = "";
			}
			return gson.toJson(obj("status", status, "text", text, "data", data == null ? "" : data, "timeOut", 0));
		}
	}

	private static void form(String text, Req r) {
		if (text == null || text.isEmpty())
			return;
		for (String pair : text.split("&")) {
			int i = pair.indexOf('=');
			String name = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
			r.p.put(name, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	/** Splits a multipart/form-data body: file parts (with a filename) go to r.files, the rest to r.p. */
	private static void multipart(byte[] body, String boundary, Req r) {
		String all = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0)
				continue;
			String headers = part.substring(0, head);
			String content = part.substring(head + 4);
			if (content.endsWith("\r\n"))
				content = content.substring(0, content.length() - 2);
			String name = headers.replaceAll("(?is).*[^e]name=\"([^\"]*)\".*", "$1");
			if (name.equals(headers))
				continue;
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (headers.toLowerCase().contains("filename="))
				r.files.put(name, bytes);
			else
				r.p.put(name, new String(bytes, StandardCharsets.UTF_8));
		}
	}

	/** The download of the current version: a small package (a zip) that holds its version number, no real build. */
	private synchronized byte[] apk() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
			zip.putNextEntry(new java.util.zip.ZipEntry("assets/version.txt"));
			zip.write(s.version.get("current").getBytes(StandardCharsets.UTF_8));
		}
		return out.toByteArray();
	}

	/** A small plain PNG for posters, stills, banners, icons and ticket codes, its colour from its name. */
	static byte[] image(String name) {
		int w = 120, h = 120;
		if (name.startsWith("poster_")) {
			w = 180;
			h = 250;
		} else if (name.startsWith("still_")) {
			w = 320;
			h = 180;
		} else if (name.startsWith("banner_") || name.startsWith("popup_") || name.startsWith("ticket_")) {
			w = 640;
			h = 260;
		}
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		int hash = name.hashCode();
		g.setColor(Color.getHSBColor((hash & 0xff) / 255f, 0.45f, 0.85f));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.WHITE);
		if (name.startsWith("qr_")) {
			java.util.Random cells = new java.util.Random(hash);
			g.fillRect(0, 0, w, h);
			g.setColor(Color.BLACK);
			for (int y = 0; y < 16; y++)
				for (int x = 0; x < 16; x++)
					if (cells.nextBoolean())
						g.fillRect(12 + x * 6, 12 + y * 6, 6, 6);
		} else
			g.drawRect(w / 10, h / 10, w - w / 5, h - h / 5);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
