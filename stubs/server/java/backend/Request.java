/* Back-end stand-in: one call to a service method, its form parts parsed, and the reply helpers. */
package backend;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Request {

	public static final String EXPIRED = "Your session has been expired";

	/** Thrown by a handler to answer FAILURE with this message. */
	public static class Fail extends RuntimeException {
		public Fail(String message) {
			super(message);
		}
	}

	public static class Upload {
		public String filename;
		public byte[] bytes;
	}

	public final String side, method, base;
	public final Store store;
	/** Text parts; a part sent twice keeps its last value, all values are in lists. */
	public final Map<String, String> params = new HashMap<String, String>();
	public final Map<String, List<String>> lists = new HashMap<String, List<String>>();
	public final Map<String, Upload> files = new HashMap<String, Upload>();

	public Request(Store store, String side, String method, String base) {
		this.store = store;
		this.side = side;
		this.method = method;
		this.base = base;
	}

	/** The text part, "" when absent. */
	public String p(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	/** The session's user for the token part; else FAILURE "Your session has been expired". */
	public Store.User user() {
		Store.Session s = store.sessions.get(p("token"));
		if (s == null || s.temp || !s.user.side.equals(side))
			throw new Fail(EXPIRED);
		return s.user;
	}

	public JSONObject ok(String message) throws Exception {
		return reply("SUCCESS", message);
	}

	public JSONObject no(String message) throws Exception {
		return reply("FAILURE", message);
	}

	private JSONObject reply(String status, String message) throws Exception {
		JSONObject o = new JSONObject();
		o.put("status", status);
		o.put("requestKey", method);
		o.put("message", message);
		return o;
	}

	void add(String name, String value) {
		params.put(name, value);
		List<String> l = lists.get(name);
		if (l == null) {
			l = new ArrayList<String>();
			lists.put(name, l);
		}
		l.add(value);
	}

	private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
	private static final Pattern FILE = Pattern.compile("(?i)filename=\"([^\"]*)\"");

	/** Adds the parts of a url-encoded text (a form body or a query). */
	void form(String text) throws Exception {
		for (String pair : text.split("&")) {
			int i = pair.indexOf('=');
			if (pair.length() > 0)
				add(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
						i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
	}

	/** Reads a multipart/form-data or url-encoded body. */
	void parse(String contentType, byte[] body) throws Exception {
		String ct = contentType == null ? "" : contentType;
		if (ct.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
			form(new String(body, "ISO-8859-1"));
			return;
		}
		Matcher m = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(ct);
		if (!ct.toLowerCase().startsWith("multipart/") || !m.find())
			return;
		byte[] next = ("\r\n--" + m.group(1)).getBytes("ISO-8859-1");
		int pos = find(body, ("--" + m.group(1)).getBytes("ISO-8859-1"), 0);
		if (pos < 0)
			return;
		pos += next.length - 2;
		while (pos + 2 <= body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
			int head = find(body, "\r\n\r\n".getBytes("ISO-8859-1"), pos);
			if (head < 0)
				return;
			int end = find(body, next, head + 4);
			if (end < 0)
				return;
			String headers = new String(body, pos, head - pos, "UTF-8");
			byte[] content = new byte[end - head - 4];
			System.arraycopy(body, head + 4, content, 0, content.length);
			String disposition = "";
			for (String h : headers.split("\r\n"))
				if (h.toLowerCase().startsWith("content-disposition:"))
					disposition = h.substring(20);
			Matcher n = NAME.matcher(disposition);
			Matcher f = FILE.matcher(disposition);
			if (n.find()) {
				if (f.find()) {
					if (f.group(1).length() > 0) {
						Upload u = new Upload();
						u.filename = f.group(1).replaceAll(".*[/\\\\]", "");
						u.bytes = content;
						files.put(n.group(1), u);
					}
				} else {
					add(n.group(1), new String(content, "UTF-8"));
				}
			}
			pos = end + next.length;
		}
	}

	private static int find(byte[] data, byte[] pattern, int start) {
		outer: for (int i = start; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
