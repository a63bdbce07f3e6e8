/* Back-end stand-in: the doctor's reminders, payment links and payout accounts, the Paytm checksum call; the plain pages (MiscPages). */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Lists kept here:
 * "reminders":    {id, doctorId, date "yyyy-MM-dd", from "HH:mm", to "HH:mm", duration, location, eventName}
 * "bankAccounts": {id, doctorId, paytm_account, name, account_no, ifsc_code, bank_address, bank_name} (one row a doctor)
 * "paymentLinks": {id, doctorId, number, name, email, amount, purpose, created, status "unpaid"}
 * Data file stubs/server/data/misc.json: the payment purposes, the IFSC branch table and the geocoder's place table.
 */
public class Misc implements Handler {

	public static void register(Methods m) {
		Misc h = new Misc();
		m.add("doctor", h, "myReminders", "addReminder", "editReminder", "deleteReminder", "get_doc_info",
				"generate_payment_link", "bank_paytm_details", "add_bank_paytm", "edit_bank_paytm", "delete_bank_paytm");
		m.add("both", h, "generateCheckSum");
	}

	/** stubs/server/data/misc.json. */
	static JSONObject data() throws Exception {
		return Store.json("misc.json");
	}

	/** The place of the geocoder's table nearest to the point, or null when the table is empty. */
	static JSONObject nearest(double lat, double lng) throws Exception {
		JSONArray places = data().getJSONArray("places");
		JSONObject best = null;
		double km = Double.MAX_VALUE;
		for (int i = 0; i < places.length(); i++) {
			JSONObject x = places.getJSONObject(i);
			double d = Home.distance(lat, lng, x.getDouble("lat"), x.getDouble("lng"));
			if (d < km) {
				km = d;
				best = x;
			}
		}
		return best;
	}

	@Override
	public JSONObject handle(Request r) throws Exception {
		if (r.method.equals("generateCheckSum"))
			return MiscPages.checksum(r);
		Store.User u = r.user();
		Store s = r.store;
		switch (r.method) {
		case "myReminders": {
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject x : s.<JSONObject> list("reminders"))
				if (x.getInt("doctorId") == u.id && (r.p("date").length() == 0 || x.getString("date").equals(r.p("date"))))
					mine.add(x);
			Collections.sort(mine, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return (a.optString("date") + a.optString("from")).compareTo(b.optString("date") + b.optString("from"));
				}
			});
			JSONArray out = new JSONArray();
			for (JSONObject x : mine)
				out.put(new JSONObject().put("Reminder", new JSONObject().put("id", "" + x.getInt("id"))
						.put("date", x.getString("date")).put("from", x.getString("from")).put("to", x.getString("to"))
						.put("duration", x.getString("duration")).put("location", x.getString("location"))
						.put("event_name", x.getString("eventName"))
						.put("dayDetail", x.getString("date") + " " + x.getString("from") + " / " + x.getString("to"))));
			return r.ok("").put("response", out);
		}
		case "addReminder":
		case "editReminder": {
			JSONObject x;
			if (r.method.equals("addReminder")) {
				x = new JSONObject().put("doctorId", u.id);
				if (!day(r.p("date")))
					return r.no("Please choose a valid date");
				x.put("date", r.p("date"));
			} else {
				x = reminder(s, u, r.p("reminderId"));
			}
			if (r.p("eventName").trim().length() == 0)
				return r.no("Please enter event name");
			if (r.p("location").trim().length() == 0)
				return r.no("Please enter location");
			int from = minutes(r.p("from")), to = minutes(r.p("to"));
			if (from < 0 || to < 0)
				return r.no("Please enter from and to time");
			if (to < from)
				return r.no("The end time must not be before the start time");
			x.put("from", r.p("from")).put("to", r.p("to")).put("location", r.p("location").trim())
					.put("eventName", r.p("eventName").trim())
					.put("duration", String.format("%02d:%02d", (to - from) / 60, (to - from) % 60));
			if (!x.has("id")) {
				x.put("id", s.nextId("reminders"));
				s.list("reminders").add(x);
				return r.ok("Your reminder has been saved");
			}
			return r.ok("Your reminder has been updated");
		}
		case "deleteReminder":
			s.list("reminders").remove(reminder(s, u, r.p("reminderId")));
			return r.ok("Your reminder has been deleted");
		case "get_doc_info": {
			JSONArray p = data().getJSONArray("purposes");
			StringBuilder purposes = new StringBuilder();
			for (int i = 0; i < p.length(); i++)
				purposes.append(i > 0 ? "," : "").append(p.getString(i));
			return r.ok("").put("response", new JSONObject().put("Purpose", purposes.toString())
					.put("Doctor", new JSONObject().put("first_name", u.firstName).put("last_name", u.lastName)
							.put("country_code", u.countryCode).put("phone_number", u.mobile)));
		}
		case "generate_payment_link": {
			String number = Store.digits(r.p("number"));
			double amount;
			try {
				amount = Double.parseDouble(r.p("amount").trim());
			} catch (NumberFormatException e) {
				amount = 0;
			}
			if (number.length() < 10)
				return r.no("Please enter a valid mobile number");
			if (r.p("name").trim().length() == 0)
				return r.no("Please enter name");
			if (amount <= 0)
				return r.no("Please enter a valid amount");
			if (r.p("purpose").trim().length() == 0)
				return r.no("Please enter purpose");
			JSONObject link = new JSONObject().put("id", s.nextId("paymentLinks")).put("doctorId", u.id)
					.put("number", number).put("name", r.p("name").trim()).put("email", r.p("email").trim())
					.put("amount", r.p("amount").trim()).put("purpose", r.p("purpose").trim()).put("created", Store.now())
					.put("status", "unpaid");
			s.list("paymentLinks").add(link);
			s.sms(number, "Dr. " + u.name() + " has requested Rs " + link.getString("amount") + " for "
					+ link.getString("purpose") + ". Pay here: " + r.base + "/pay/" + link.getInt("id"));
			return r.ok("The payment link has been sent to " + number);
		}
		case "bank_paytm_details": {
			JSONObject a = account(s, u);
			JSONObject detail = new JSONObject().put("id", a == null ? "" : "" + a.getInt("id"));
			for (String k : FIELDS)
				detail.put(k, a == null ? "" : a.getString(k));
			return r.ok("").put("userInfo", new JSONObject().put("Spent", payments(s, u, "userId"))
					.put("Received", payments(s, u, "doctorId")).put("PaymentDetail", detail));
		}
		case "add_bank_paytm":
		case "edit_bank_paytm": {
			JSONObject a = account(s, u);
			if (r.method.equals("edit_bank_paytm") && (a == null || !r.p("payment_id").equals("" + a.getInt("id"))))
				return r.no("These payment details were not found");
			String type = r.p("type");
			if (type.equals("paytm")) {
				if (!r.p("paytm_account").trim().matches("[0-9]{10}"))
					return r.no("Please enter a valid mobile number");
			} else if (type.equals("bank")) {
				if (r.p("name").trim().length() == 0 || r.p("account_no").trim().length() == 0
						|| r.p("bank_name").trim().length() == 0)
					return r.no("Please fill in the name, account number and bank name");
				if (!r.p("ifsc_code").trim().toUpperCase().matches("[A-Z]{4}0[A-Z0-9]{6}"))
					return r.no("Please enter a valid IFSC code");
			} else {
				return r.no("Unknown payment type");
			}
			if (a == null) {
				a = new JSONObject().put("id", s.nextId("bankAccounts")).put("doctorId", u.id);
				for (String k : FIELDS)
					a.put(k, "");
				s.list("bankAccounts").add(a);
			}
			if (type.equals("paytm"))
				a.put("paytm_account", r.p("paytm_account").trim());
			else
				for (String k : FIELDS)
					if (!k.equals("paytm_account"))
						a.put(k, k.equals("ifsc_code") ? r.p(k).trim().toUpperCase() : r.p(k).trim());
			return r.ok("Your payment details have been saved");
		}
		default: { // delete_bank_paytm
			JSONObject a = account(s, u);
			if (!r.p("type").equals("paytm") && !r.p("type").equals("bank"))
				return r.no("Unknown payment type");
			if (a == null || r.p("payment_id").length() > 0 && !r.p("payment_id").equals("" + a.getInt("id")))
				return r.no("These payment details were not found");
			for (String k : FIELDS)
				if (r.p("type").equals("paytm") == k.equals("paytm_account"))
					a.put(k, "");
			return r.ok("Your payment details have been deleted");
		}
		}
	}

	private static final String[] FIELDS = { "paytm_account", "name", "account_no", "ifsc_code", "bank_address", "bank_name" };

	private static JSONObject account(Store s, Store.User u) throws Exception {
		for (JSONObject a : s.<JSONObject> list("bankAccounts"))
			if (a.getInt("doctorId") == u.id)
				return a;
		return null;
	}

	private static JSONObject reminder(Store s, Store.User u, String id) throws Exception {
		for (JSONObject x : s.<JSONObject> list("reminders"))
			if (x.getInt("doctorId") == u.id && id.equals("" + x.getInt("id")))
				return x;
		throw new Request.Fail("This reminder was not found");
	}

	/** The completed payments (Appointments' "payments" rows) whose key (userId: made, doctorId: received) is the user. */
	private static JSONArray payments(Store s, Store.User u, String key) throws Exception {
		TreeMap<String, JSONObject> sorted = new TreeMap<String, JSONObject>(Collections.reverseOrder());
		for (Object o : s.list("payments")) {
			if (!(o instanceof JSONObject))
				continue;
			JSONObject p = (JSONObject) o;
			String status = p.optString("status");
			if (!p.optString(key).equals("" + u.id) || !(status.equalsIgnoreCase("success") || status.equalsIgnoreCase("paid")
					|| status.equalsIgnoreCase("TXN_SUCCESS")))
				continue;
			Store.User from = s.user(p.optInt("userId"));
			sorted.put(p.optString("date") + "#" + p.optString("id"), new JSONObject().put("Payment", new JSONObject()
					.put("order_id", p.optString("orderId")).put("txn_type", p.optString("kind"))
					.put("txn_date", p.optString("date")).put("from_user_name", from == null ? "" : from.name())
					.put("txn_amount", p.optString("amount")).put("txn_currency", p.optString("currency", "INR"))
					.put("coupon_used_type", p.optString("coupon_used_type")).put("settled", p.optString("settled", "no"))));
		}
		return new JSONArray(sorted.values());
	}

	/** Minutes of a "HH:mm" time, -1 if it is not one. */
	static int minutes(String t) {
		if (!t.matches("[0-9]{1,2}:[0-9]{2}"))
			return -1;
		int h = Integer.parseInt(t.split(":")[0]), m = Integer.parseInt(t.split(":")[1]);
		return h < 24 && m < 60 ? h * 60 + m : -1;
	}

	static boolean day(String d) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		f.setLenient(false);
		try {
			return d.matches("[0-9]{4}-[0-9]{2}-[0-9]{2}") && f.parse(d) != null;
		} catch (Exception e) {
			return false;
		}
	}
}
