/* Back-end stand-in: the plain pages of the outside hosts the app names (reached through the backend.url setting): the IFSC look-up, the geocoder, the web pages of the news/help/offers screens, and the payment gateway's merchant pages and card page, which never report a payment as made. */
package backend;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiscPages {

	/** A page's reply: HTTP status, content type, body. */
	public static class Page {
		public int code = 200;
		public String type;
		public byte[] body;

		Page(int code, String type, String body) throws Exception {
			this.code = code;
			this.type = type;
			this.body = body.getBytes("UTF-8");
		}
	}

	private static final String SECRET = Long.toHexString(new java.security.SecureRandom().nextLong());
	private static KeyPair rsa;

	/** Answers a GET or POST to a path that is neither a service method nor an uploaded file; r.method is the path. */
	public static Page page(Request r, String query) throws Exception {
		if (query != null)
			r.form(query);
		String path = r.method;
		String[] p = path.substring(1).split("/");
		if (path.startsWith("/api/ifsc/") && p.length == 3)
			return ifsc(p[2]);
		if (path.equals("/maps/api/geocode/json"))
			return geocode(r.p("latlng"));
		if (p.length >= 3 && p[0].equals("doctors")) {
			Store.User u = p[2].matches("[0-9]{1,9}") ? r.store.user(Integer.parseInt(p[2])) : null;
			if (u != null && (p[1].equals("app_blognew") ? p.length == 3 && u.side.equals("doctor")
					: p.length == 4 && u.side.equals(p[3])))
				return web(r.store, p[1], u);
		}
		if (path.equals("/terms"))
			return html("Terms of use", "<p>Appointments, consultations and payments made through ObviVio are between you and the doctor."
					+ " Doctors' fees are set by the doctors. Your data is used only to provide the service.</p>");
		if (path.equals("/pages/app_subInfo")) {
			JSONObject set = r.store.settings;
			return html("Subscription", "<p>3 months: Rs " + set.getString("months_3") + "<br>6 months: Rs "
					+ set.getString("months_6") + "<br>12 months: Rs " + set.getString("months_12") + "</p><p>"
					+ esc(set.getString("listing_text")) + " Listing: Rs " + set.getString("listing_price") + "</p>");
		}
		if (p.length == 2 && p[0].equals("pay"))
			for (JSONObject l : r.store.<JSONObject> list("paymentLinks"))
				if (p[1].equals("" + l.getInt("id"))) {
					Store.User d = r.store.user(l.getInt("doctorId"));
					return html("Payment request", "<p>Dr. " + esc(d.name()) + " requests Rs " + esc(l.getString("amount"))
							+ " from " + esc(l.getString("name")) + " for " + esc(l.getString("purpose")) + ".</p><p>Status: "
							+ l.getString("status") + ". Online payment is not available here.</p>");
				}
		if (path.equals("/paytm/verifyChecksum.php")) {
			// No gateway signs its responses with this merchant's key here, so none verifies.
			JSONObject o = new JSONObject();
			for (String k : r.params.keySet())
				if (!k.equals("CHECKSUMHASH"))
					o.put(k, r.p(k));
			o.put("IS_CHECKSUM_VALID", "N").put("STATUS", "TXN_FAILURE").put("RESPMSG", "The payment could not be verified");
			return new Page(200, "text/html; charset=utf-8", "<html><head><script type='text/javascript'>function response(){"
					+ "return document.getElementById('response').value;}</script></head><body>Redirecting back to the app."
					+ "<form name='frm' method='post'><input type='hidden' id='response' name='responseField' value='"
					+ esc(o.toString()) + "'></form></body></html>");
		}
		if (path.equals("/app/webroot/and_php/GetRSA.php")) {
			if (r.p("order_id").length() == 0 || r.p("access_code").length() == 0)
				return new Page(200, "text/plain", "ERROR: order_id and access_code are required");
			return new Page(200, "text/plain", java.util.Base64.getEncoder().encodeToString(key().getPublic().getEncoded()));
		}
		if (path.equals("/transaction/initTrans"))
			return html("Payment", "<p>Card payments cannot be made here.</p><p><a href='" + esc(r.p("cancel_url"))
					+ "'>Back to the app</a></p>");
		if (path.equals("/app/webroot/and_php/ccavResponseHandler.php")) {
			String order = r.p("orderNo").length() > 0 ? r.p("orderNo") : r.p("order_id");
			return html("Payment", "<center><b>Transaction Cancelled!</b><br>Order " + esc(order)
					+ ": Aborted. No payment was made.</center>");
		}
		return new Page(404, "text/plain", "Not found");
	}

	/** generateCheckSum: a checksum over the order's parameters, signed with this merchant's key. */
	static JSONObject checksum(Request r) throws Exception {
		if (r.p("ORDER_ID").length() == 0 || !r.p("TXN_AMOUNT").matches("[0-9]*\\.?[0-9]+") || Double.parseDouble(r.p("TXN_AMOUNT")) <= 0)
			return r.no("Invalid order");
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(r.params).entrySet())
			if (!e.getKey().equals("CHECKSUMHASH"))
				sb.append(e.getKey()).append('=').append(e.getValue()).append('|');
		byte[] d = MessageDigest.getInstance("SHA-256").digest((sb + SECRET).getBytes("UTF-8"));
		StringBuilder hash = new StringBuilder();
		for (byte b : d)
			hash.append(String.format("%02x", b));
		return r.ok("").put("CHECKSUMHASH", hash.toString()).put("ORDER_ID", r.p("ORDER_ID")).put("payt_STATUS", "1");
	}

	private static synchronized KeyPair key() throws Exception {
		if (rsa == null) {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			rsa = g.generateKeyPair();
		}
		return rsa;
	}

	/** The IFSC look-up: [branch] from the branch table, or an empty list (HTTP 404) for a code it lacks. */
	private static Page ifsc(String code) throws Exception {
		JSONArray branches = Misc.data().getJSONArray("branches");
		for (int i = 0; i < branches.length(); i++)
			if (branches.getJSONObject(i).getString("IFSC").equalsIgnoreCase(code))
				return new Page(200, "application/json", new JSONArray().put(branches.getJSONObject(i)).toString());
		return new Page(404, "application/json", "[]");
	}

	/** The reverse geocoder: the nearest place of the place table, in the geocode API's reply shape. */
	private static Page geocode(String latlng) throws Exception {
		// The stub ignores any key or language parameter and always gives at most one result: the
		// place in the table nearest to the point, with its types fixed as route. The geocoding
		// API it stands in for refuses a request without a valid key (REQUEST_DENIED). For a
		// point, that API usually returns several results, from the street address up to the
		// country.
		String[] ll = latlng.split(",");
		JSONObject reply = new JSONObject().put("results", new JSONArray());
		if (ll.length != 2 || !ll[0].trim().matches("-?[0-9.]+") || !ll[1].trim().matches("-?[0-9.]+"))
			return new Page(200, "application/json", reply.put("status", "INVALID_REQUEST").toString());
		JSONObject best = Misc.nearest(Double.parseDouble(ll[0]), Double.parseDouble(ll[1]));
		JSONArray c = new JSONArray();
		c.put(part(best.getString("street"), best.getString("street"), "route"));
		c.put(part(best.getString("locality"), best.getString("locality"), "sublocality_level_1", "sublocality", "political"));
		c.put(part(best.getString("city"), best.getString("city"), "locality", "political"));
		c.put(part(best.getString("state"), best.getString("state"), "administrative_area_level_1", "political"));
		c.put(part(best.getString("country"), best.getString("code"), "country", "political"));
		c.put(part(best.getString("pincode"), best.getString("pincode"), "postal_code"));
		String formatted = best.getString("street") + ", " + best.getString("locality") + ", " + best.getString("city") + ", "
				+ best.getString("state") + " " + best.getString("pincode") + ", " + best.getString("country");
		reply.getJSONArray("results").put(new JSONObject().put("address_components", c).put("formatted_address", formatted)
				.put("geometry", new JSONObject().put("location", new JSONObject().put("lat", best.getDouble("lat"))
						.put("lng", best.getDouble("lng")))).put("types", new JSONArray().put("route")));
		return new Page(200, "application/json", reply.put("status", "OK").toString());
	}

	private static JSONObject part(String longName, String shortName, String... types) throws Exception {
		return new JSONObject().put("long_name", longName).put("short_name", shortName).put("types", new JSONArray(types));
	}

	/** The web pages of the news, offers, help, health survey, jobs and blog screens, for user u. */
	private static Page web(Store s, String kind, Store.User u) throws Exception {
		switch (kind) {
		case "newslisting": {
			// the health messages sent to this user
			StringBuilder sb = new StringBuilder();
			for (Store.Note n : s.notes)
				if (n.to == u && n.kind.equals("mmd"))
					sb.insert(0, "<li>" + esc(n.message) + " <small>" + n.created + "</small></li>");
			return html("News", sb.length() == 0 ? "<p>No news yet.</p>" : "<ul>" + sb + "</ul>");
		}
		case "app_blognew": {
			// the latest health messages doctors have sent, once each
			List<String> seen = new ArrayList<String>();
			StringBuilder sb = new StringBuilder();
			for (int i = s.notes.size() - 1; i >= 0 && seen.size() < 10; i--)
				if (s.notes.get(i).kind.equals("mmd") && !seen.contains(s.notes.get(i).message)) {
					seen.add(s.notes.get(i).message);
					sb.append("<li>").append(esc(s.notes.get(i).message)).append("</li>");
				}
			return html("Blog", seen.isEmpty() ? "<p>No posts yet.</p>" : "<ul>" + sb + "</ul>");
		}
		case "offerslisting":
			return html("Offers", "<p>Share your promo code <b>" + esc(u.promoCode)
					+ "</b>: friends who sign up with it are linked to your account.</p>");
		case "helplist":
			return html("Help", u.side.equals("doctor")
					? "<ul><li>Add your clinics and hours from your profile so that patients can book you.</li>"
							+ "<li>Confirm or reject requests from Appointments.</li>"
							+ "<li>Add your payout account under Payments to receive payments.</li></ul>"
					: "<ul><li>Find doctors near you on the map and book an appointment.</li>"
							+ "<li>Keep your documents and prescriptions under Records.</li>"
							+ "<li>In an emergency, use the emergency button to alert doctors near you.</li></ul>");
		case "healthsurvey":
			return html("Health survey", "<p>Hello " + esc(u.firstName) + ". Medical conditions on record: "
					+ (u.medicalConditions.length() == 0 ? "none" : esc(u.medicalConditions))
					+ ".</p><p>Keep them up to date in your profile so doctors can see them.</p>");
		case "jobslisting":
			return html("Jobs", "<p>No openings at present.</p>");
		default:
			return new Page(404, "text/plain", "Not found");
		}
	}

	private static Page html(String title, String body) throws Exception {
		return new Page(200, "text/html; charset=utf-8", "<html><head><meta name='viewport' content='width=device-width'><title>"
				+ esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>");
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
	}
}
