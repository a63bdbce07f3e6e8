/* Back-end stand-in for the app's server: a small HTTP server (JDK com.sun.net.httpserver) on 127.0.0.1 that answers the service methods posted to /DoctorServicesLive9/<method> and /PatientServicesLive9/<method> from data kept in memory, serves the files uploaded to it, and the pages of the outside hosts the app names (MiscPages). */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class Server {
	public final Store store = new Store();
	public final Methods methods = new Methods();
	private HttpServer http;

	/** Starts on port (0 = any free port) with every method group registered. */
	public static Server start(int port) throws IOException {
		final Server s = new Server();
		Account.register(s.methods);
		Doctors.register(s.methods);
		Appointments.register(s.methods);
		Records.register(s.methods);
		Social.register(s.methods);
		Care.register(s.methods);
		Misc.register(s.methods);
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		s.http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange x) throws IOException {
				s.serve(x);
			}
		});
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** e.g. http://127.0.0.1:8765, the value for the backend.url setting. */
	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws Exception {
		Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Back-end stand-in listening at " + s.url());
	}

	private void serve(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath();
			String host = x.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "127.0.0.1:" + port());
			String[] parts = path.split("/");
			String side = parts.length != 3 ? null : parts[1].equals("DoctorServicesLive9") ? "doctor"
					: parts[1].equals("PatientServicesLive9") ? "patient" : null;
			if (side == null && !path.startsWith("/files/")) {
				Request r = new Request(store, "page", path, base);
				r.parse(x.getRequestHeaders().getFirst("Content-Type"), readAll(x.getRequestBody()));
				MiscPages.Page p;
				synchronized (store) {
					p = MiscPages.page(r, x.getRequestURI().getRawQuery());
				}
				send(x, p.code, p.type, p.body);
			} else if (x.getRequestMethod().equals("GET")) {
				Store.Blob b;
				synchronized (store) {
					b = store.files.get(path);
				}
				if (b == null)
					send(x, 404, "text/plain", "Not found".getBytes("UTF-8"));
				else
					send(x, 200, b.type, b.bytes);
			} else if (side == null) {
				send(x, 404, "text/plain", "Not found".getBytes("UTF-8"));
			} else {
				Request r = new Request(store, side, parts[2], base);
				r.parse(x.getRequestHeaders().getFirst("Content-Type"), readAll(x.getRequestBody()));
				JSONObject reply;
				synchronized (store) {
					reply = answer(r);
				}
				send(x, 200, "application/json; charset=utf-8", reply.toString().getBytes("UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(x, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		} finally {
			x.close();
		}
	}

	private JSONObject answer(Request r) throws Exception {
		Handler h = methods.get(r.side, r.method);
		if (h == null)
			return r.no("Unknown method");
		try {
			return h.handle(r);
		} catch (Request.Fail f) {
			return r.no(f.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			return r.no("Server error: " + e);
		}
	}

	private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		x.getResponseBody().write(body);
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}
}
