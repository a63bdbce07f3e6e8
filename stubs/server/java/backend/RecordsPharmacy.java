/* Back-end stand-in: pharmacy orders (patients and doctors send prescriptions to the pharmacies of stubs/server/data/pharmacies.json, which answer in their stead). */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Lists kept here:
 * "pharmacies":    the stores of pharmacies.json {id, store_name, store_address, phone_number, latitude, longitude, discount,
 *                  home_delivery_opt, store_image_url, answer}. Pharmacies use no app: each answers a prescription at once with
 *                  its "answer" (the availability of the medicines: All, Partial or None; "" = it never answers).
 * "prescriptions": one row per prescription and store {id, pharmacyId, userId (patient account, 0 if none), doctorId (0 when the
 *                  patient sent it), patientId (the doctor's "patients" row, 0), discount_to (Doctor|Patient|""), images [urls],
 *                  address, lat, lng, avail_status ("" until the store answers), offer_discount, offer_home_delivery_opt,
 *                  status ("1" open, "4" confirmed, "3" cancelled), cancel_by, created (UTC)}.
 */
public class RecordsPharmacy implements Handler {

	static void register(Methods m) {
		RecordsPharmacy h = new RecordsPharmacy();
		m.add("both", h, "pharmacy_list", "upload_prescription", "reorder_prescription", "view_prescription");
		m.add("patient", h, "pharmacy_pending_order_list", "pharmacy_confirm_order_list", "confirm_pharmacy_order",
				"cancel_pharmacy_order");
		m.add("doctor", h, "pharmacy_order_list");
	}

	@Override
	public JSONObject handle(Request r) throws Exception {
		Store s = r.store;
		Store.User u = r.user();
		boolean doctor = u.side.equals("doctor");
		switch (r.method) {
		case "pharmacy_list": {
			double[] at = where(s, u, r.p("address"));
			String q = r.p("search_keyword").trim().toLowerCase();
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (JSONObject p : pharmacies(s))
				if (p.getString("store_name").toLowerCase().contains(q) || p.getString("store_address").toLowerCase().contains(q))
					all.add(p);
			all = Home.near(all, at[0], at[1], "latitude", "longitude", 0);
			if (r.p("filter").equalsIgnoreCase("discount"))
				Collections.sort(all, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						return Double.compare(Home.number(b.optString("discount")), Home.number(a.optString("discount")));
					}
				});
			JSONArray out = new JSONArray();
			for (JSONObject p : Home.page(all, Home.number(r.p("offset"), 0), Home.number(r.p("limit"), 50))) {
				p.remove("answer");
				out.put(p);
			}
			return r.ok("").put("PharmacyArray", out).put("totalRecords", all.size());
		}
		case "upload_prescription": {
			JSONArray images = new JSONArray();
			for (int i = 1; i <= 3; i++) {
				Request.Upload f = r.files.get("image" + i);
				if (f != null)
					images.put(s.save(r.base, f.filename, f.bytes));
				if (r.p("url" + i).trim().length() > 0)
					images.put(r.p("url" + i).trim());
			}
			if (images.length() == 0)
				return r.no("Please upload prescription");
			JSONObject order = new JSONObject().put("images", images).put("address", r.p("address")).put("userId", u.id)
					.put("doctorId", 0).put("patientId", 0).put("discount_to", "");
			if (doctor) {
				JSONObject row = Records.row(s, u, r.p("patient_id"));
				if (row == null)
					return r.no("Please select a patient");
				Store.User p = Records.account(s, row);
				order.put("userId", p == null ? 0 : p.id).put("doctorId", u.id).put("patientId", row.getInt("id"))
						.put("discount_to", r.p("discount_to"));
			}
			double[] at = where(s, u, r.p("address"));
			order.put("lat", at[0]).put("lng", at[1]);
			return send(r, order, r.p("pharmacy_id"));
		}
		case "reorder_prescription": {
			JSONObject old = order(s, u, r.p("order_id"));
			if (old == null)
				return r.no("This order was not found");
			JSONObject order = new JSONObject(old.toString());
			if (doctor && r.params.containsKey("discount_to"))
				order.put("discount_to", r.p("discount_to"));
			return send(r, order, r.p("pharmacy_id"));
		}
		case "view_prescription": {
			JSONObject order = order(s, u, r.p("notification_id"));
			if (order == null)
				return r.no("This order was not found");
			JSONArray images = new JSONArray();
			for (int i = 0; i < order.getJSONArray("images").length(); i++)
				images.put(new JSONObject().put("name", order.getJSONArray("images").getString(i)));
			return r.ok("").put("data", new JSONObject().put("image", images));
		}
		case "confirm_pharmacy_order":
		case "cancel_pharmacy_order": {
			JSONObject order = order(s, u, r.p("notification_id"));
			if (order == null)
				return r.no("This order was not found");
			JSONObject p = pharmacy(s, order.getString("pharmacyId"));
			if (!order.getString("status").equals("1") || order.getString("avail_status").length() == 0)
				return r.no("This order can not be changed any more");
			if (r.method.equals("cancel_pharmacy_order")) {
				order.put("status", "3").put("cancel_by", "Patient");
				return r.ok("Your order with " + p.getString("store_name") + " has been cancelled");
			}
			if (order.getString("avail_status").equalsIgnoreCase("None"))
				return r.no(p.getString("store_name") + " does not have these medicines");
			// the store confirms the order at once
			order.put("status", "4");
			return r.ok("Your order has been confirmed by " + p.getString("store_name"));
		}
		default: { // the order lists
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (Object o : s.list("prescriptions")) {
				JSONObject x = (JSONObject) o;
				boolean answered = x.getString("avail_status").length() > 0;
				if (doctor ? x.getInt("doctorId") == u.id
						: x.getInt("userId") == u.id && answered == r.method.equals("pharmacy_confirm_order_list"))
					all.add(0, x);
			}
			JSONArray out = new JSONArray();
			for (JSONObject x : Home.page(all, Home.number(r.p("offset"), 0), Home.number(r.p("limit"), 50)))
				out.put(item(s, x));
			return r.ok("").put("PharmacyArray", out).put("totalRecords", all.size());
		}
		}
	}

	/** Sends the order to each store of the JSON list [{id, ...}]; each store answers at once. */
	private static JSONObject send(Request r, JSONObject order, String stores) throws Exception {
		Store s = r.store;
		JSONArray ids;
		try {
			ids = new JSONArray(stores);
		} catch (Exception e) {
			ids = new JSONArray();
		}
		List<JSONObject> chosen = new ArrayList<JSONObject>();
		for (int i = 0; i < ids.length(); i++) {
			JSONObject p = pharmacy(s, ids.getJSONObject(i).optString("id"));
			if (p != null && !chosen.contains(p))
				chosen.add(p);
		}
		if (chosen.isEmpty())
			return r.no("Please select at least one pharmacy");
		Store.User patient = s.user(order.getInt("userId"));
		for (JSONObject p : chosen) {
			JSONObject x = new JSONObject(order.toString()).put("id", s.nextId("prescriptions")).put("pharmacyId", p.getString("id"))
					.put("created", Store.now()).put("status", "1").put("cancel_by", "").put("avail_status", p.getString("answer"))
					.put("offer_discount", order.getString("discount_to").equals("Doctor") ? "0" : p.getString("discount"))
					.put("offer_home_delivery_opt", p.getString("home_delivery_opt"));
			s.list("prescriptions").add(x);
			if (patient != null && p.getString("answer").length() > 0)
				s.notify(patient, "mmd", "Pharmacy", p.getString("store_name") + " has answered your prescription: medicines available: "
						+ p.getString("answer"));
		}
		return r.ok("Your prescription has been sent to " + chosen.size() + (chosen.size() == 1 ? " pharmacy" : " pharmacies"));
	}

	/** An order row as the order lists send it. */
	private static JSONObject item(Store s, JSONObject x) throws Exception {
		JSONObject p = pharmacy(s, x.getString("pharmacyId"));
		double km = Home.distance(x.getDouble("lat"), x.getDouble("lng"), Home.number(p.getString("latitude")),
				Home.number(p.getString("longitude")));
		JSONObject row = Records.row(s, x.getInt("patientId"));
		return new JSONObject().put("id", "" + x.getInt("id")).put("pharmacy_id", p.getString("id"))
				.put("store_name", p.getString("store_name")).put("store_address", p.getString("store_address"))
				.put("phone_number", p.getString("phone_number")).put("discount", p.getString("discount"))
				.put("home_delivery_opt", p.getString("home_delivery_opt")).put("latitude", p.getString("latitude"))
				.put("longitude", p.getString("longitude")).put("distance", Home.km(km))
				.put("user_address", x.getString("address")).put("user_latitude", "" + x.getDouble("lat"))
				.put("user_longitude", "" + x.getDouble("lng")).put("avail_status", x.getString("avail_status"))
				.put("offer_discount", x.getString("offer_discount")).put("offer_home_delivery_opt", x.getString("offer_home_delivery_opt"))
				.put("status", x.getString("status")).put("cancel_by", x.getString("cancel_by")).put("created", x.getString("created"))
				.put("discount_to", x.getString("discount_to")).put("patient_id", "" + x.getInt("patientId"))
				.put("patient_name", row == null ? "" : row.getString("name"));
	}

	/** The caller's order row: the patient's own (or sent for them), or the doctor's. */
	private static JSONObject order(Store s, Store.User u, String id) throws Exception {
		for (Object o : s.list("prescriptions")) {
			JSONObject x = (JSONObject) o;
			if (String.valueOf(x.getInt("id")).equals(id.trim())
					&& (u.side.equals("doctor") ? x.getInt("doctorId") == u.id : x.getInt("userId") == u.id))
				return x;
		}
		return null;
	}

	/** Where the order goes: the doctor's clinic with this address, else the user's last known position. */
	private static double[] where(Store s, Store.User u, String address) throws Exception {
		for (Object o : s.list("clinics")) {
			JSONObject c = (JSONObject) o;
			if (c.optInt("doctorId") == u.id && c.optString("address").trim().equalsIgnoreCase(address.trim()))
				return new double[] { Home.number(c.optString("lat")), Home.number(c.optString("lng")) };
		}
		return new double[] { u.lat, u.lng };
	}

	/** The stores of stubs/server/data/pharmacies.json, read on first use. */
	public static List<JSONObject> pharmacies(Store s) throws Exception {
		List<JSONObject> l = s.list("pharmacies");
		if (l.isEmpty()) {
			JSONArray a = new JSONObject(Store.read("pharmacies.json")).getJSONArray("pharmacies");
			for (int i = 0; i < a.length(); i++)
				l.add(a.getJSONObject(i));
		}
		return l;
	}

	public static JSONObject pharmacy(Store s, String id) throws Exception {
		for (JSONObject p : pharmacies(s))
			if (p.getString("id").equals(id.trim()))
				return p;
		return null;
	}
}
