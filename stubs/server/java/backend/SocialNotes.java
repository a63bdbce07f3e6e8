/* Back-end stand-in: the notifications as both sides read them (counts, the lists, read marks, the push each one would make), the doctor's messages to patients (vacation notice, health message, "like me", the "get projected" write-up) and feedback. */
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Notifications are Store.notes: kind (the list that shows them) and type (the row type that list routes by), from*,
 * and extra fields (group_id, groupName for chat and group notes; others add conversation_id, img_name ...).
 * Kinds and their lists: chat, grouprequest, appointment, homevisit, mmd, refer (viewUnreadNotifications "type"),
 * emergency, qa (their own screens; the domain that lists them calls markRead). A doctor's "mmd" feed lists his "qa"
 * notes too (QA, QAU, QAP rows), which his Q&A badge counts.
 * Lists kept here:
 * "vacations": {id, doctorId, from "yyyy-MM-dd", to "yyyy-MM-dd"}   (read with onVacation)
 * "projects":  {id, doctorId, message, created}   the doctors' "get projected" write-ups
 * "feedback":  {id, userId, side, feedback, created}
 */
public class SocialNotes implements Handler {

	/** Push types by kind, the first being the one used when the note's own type is none of them (GCMIntentService's categories). */
	static final String[][] PUSH = { { "chat", "chatMessage", "notifyVacations" },
			{ "grouprequest", "GroupRequest", "NewGroupRequest", "createGroup", "leaveGroup" },
			{ "appointment", "Appointment", "confirmAppointment", "rejectAppointment", "bookAppointment", "cancelAppointment" },
			{ "mmd", "MMD", "promoCode", "RejectAnswer", "NewsEvent", "PublishAnswer", "AssignQuestion", "getprojected", "Question",
					"SExpired" },
			{ "emergency", "emergencyGP", "acceptGeneralNotif", "acceptParamedic" }, { "refer", "Refer" },
			{ "homevisit", "HomeVisit" }, { "qa", "Question" } };

	static void register(Methods m) {
		SocialNotes h = new SocialNotes();
		m.add("both", h, "allNotificationCounts", "viewUnreadNotifications", "updateNotificationReadStatus", "sendFeedback");
		m.add("doctor", h, "notifyVacations", "sendHealthMessageData", "getLiked", "checkSubscriptionStatus", "getProjected");
	}

	@Override
	public JSONObject handle(Request r) throws Exception {
		Store.User u = r.user();
		Store s = r.store;
		switch (r.method) {
		case "allNotificationCounts": {
			JSONObject n = new JSONObject();
			for (String[] c : Home.COUNTS)
				n.put(c[0].equals("qa") && u.side.equals("doctor") ? "QA" : c[1], "" + Home.unread(s, u, c[0]));
			JSONObject item = new JSONObject().put("Notification", n);
			if (u.side.equals("patient"))
				item.put("Patient", AppointmentsPay.emergencyPlan(s, u));
			item.put("version_name", s.settings.getString("version_name")).put("version_message",
					s.settings.getString("version_message"));
			return r.ok("").put("response", new JSONArray().put(item));
		}
		case "viewUnreadNotifications": {
			String kind = r.p("type").toLowerCase();
			boolean qa = kind.equals("mmd") && u.side.equals("doctor");
			List<Store.Note> mine = new ArrayList<Store.Note>();
			for (int i = s.notes.size() - 1; i >= 0; i--)
				if (s.notes.get(i).to == u && (s.notes.get(i).kind.equals(kind) || qa && s.notes.get(i).kind.equals("qa")))
					mine.add(s.notes.get(i)); // newest first
			List<Store.Note> page = r.params.containsKey("limit")
					? Home.page(mine, Home.number(r.p("limit"), 0), Home.number(r.p("offset"), 10)) : mine;
			JSONArray out = new JSONArray();
			for (Store.Note n : page) {
				JSONObject i = new JSONObject().put("id", "" + n.id).put("message", n.message).put("type", n.type)
						.put("from_user_id", n.fromId).put("to_user_id", "" + u.id).put("from_user_type", n.fromType)
						.put("fromName", n.fromName).put("created", n.created).put("modified", n.created)
						.put("read", n.read ? "yes" : "no").put("group_id", "").put("groupName", "").put("conversation_id", "")
						.put("img_name", "").put("img_name_1", "");
				for (String k : n.extra.keySet())
					i.put(k, n.extra.get(k));
				out.put(new JSONObject().put(u.side.equals("doctor") ? "Notification" : "notifications", i));
			}
			if (!kind.equals("chat")) // chat notes are read when their chat is opened (updateNotificationReadStatus)
				for (Store.Note n : page)
					n.read = true;
			return r.ok("").put("response", out).put("totalRecords", "" + mine.size()).put("imgPath", "");
		}
		case "updateNotificationReadStatus":
			for (Store.Note n : s.notes)
				if (n.to == u && n.kind.equals(r.p("type").toLowerCase())
						&& r.p("groupId").equals(n.extra.containsKey("group_id") ? n.extra.get("group_id") : "")
						&& (r.p("fromId").length() == 0 || r.p("fromId").equals(n.fromId)))
					n.read = true;
			return r.ok("");
		case "sendFeedback": {
			String text = r.p("feedback").trim();
			if (text.length() == 0)
				return r.no("Please write feedback");
			s.list("feedback").add(new JSONObject().put("id", s.nextId("feedback")).put("userId", u.id).put("side", u.side)
					.put("feedback", text).put("created", Store.now()));
			return r.ok("Thanks for your feedback.");
		}
		case "checkSubscriptionStatus": {
			JSONObject o = new JSONObject().put("subscription", u.subscribed() ? "yes" : "no");
			JSONObject last = null;
			for (JSONObject p : s.<JSONObject> list("projects"))
				if (p.getInt("doctorId") == u.id)
					last = p;
			if (last != null)
				o.put("DoctorProjectMessage", new JSONObject().put("message", last.getString("message")));
			return r.ok("").put("response", o);
		}
		case "getProjected": {
			if (!u.subscribed())
				return r.no("Get Projected is open to subscribed doctors. Please subscribe first.");
			String text = r.p("message").trim();
			if (text.length() == 0)
				return r.no("Write up message can't be blank");
			if (text.length() > 1000)
				return r.no("Write up message can have at most 1000 characters");
			s.list("projects").add(new JSONObject().put("id", s.nextId("projects")).put("doctorId", u.id).put("message", text)
					.put("created", Store.now()));
			for (Store.User p : s.users)
				if (p.side.equals("patient") && p.verified)
					Social.note(s, p, "mmd", "Project", text, u, null);
			Social.note(s, u, "mmd", "Project", text, u, null);
			return r.ok("Your write up has been submitted");
		}
		}
		// the doctor's messages to chosen patients, or to all of them
		boolean all = r.p(r.method.equals("notifyVacations") ? "sendToAll" : r.method.equals("getLiked") ? "send_all" : "all")
				.equalsIgnoreCase("yes");
		Set<Store.User> to = all ? patientsOf(s, u) : Social.picked(s, u, "patient", r.p(r.method.equals("notifyVacations")
				? "patientIds" : "numbers"));
		switch (r.method) {
		case "notifyVacations": {
			String from = r.p("from").trim(), till = r.p("to").trim();
			if (!from.matches("\\d{4}-\\d{2}-\\d{2}"))
				return r.no("Please select from date");
			if (!till.matches("\\d{4}-\\d{2}-\\d{2}"))
				return r.no("Please select to date");
			if (till.compareTo(from) < 0)
				return r.no("The to date can't be before the from date");
			if (to.isEmpty())
				return r.no("Please select patient");
			s.list("vacations").add(new JSONObject().put("id", s.nextId("vacations")).put("doctorId", u.id).put("from", from)
					.put("to", till));
			for (Store.User p : to)
				Social.note(s, p, "chat", "notifyVacations", u.name() + " is on vacation from " + from + " to " + till, u, null);
			return r.ok("Your vacation notice has been sent to " + count(to.size()));
		}
		case "sendHealthMessageData": {
			String text = r.p("message").trim();
			if (text.length() == 0)
				return r.no("Please write some text");
			if (to.isEmpty())
				return r.no("Please select patient");
			for (Store.User p : to)
				Social.note(s, p, "mmd", "MMD", text, u, null);
			return r.ok("Your health message has been sent to " + count(to.size()));
		}
		default: { // getLiked
			if (to.isEmpty())
				return r.no("Please select patient");
			int sent = 0;
			for (Store.User p : to)
				if (!likes(s, p, u)) {
					Social.note(s, p, "mmd", "Recommend", u.name() + " would like you to like and recommend "
							+ (u.gender.equalsIgnoreCase("female") ? "her" : "him"), u, null);
					sent++;
				}
			if (sent == 0)
				return r.ok("These patients already like you");
			return r.ok("Your request has been sent to " + count(sent));
		}
		}
	}

	private static String count(int n) {
		return n + (n == 1 ? " patient" : " patients");
	}

	/** The doctor's patients with an account: the doctor's "patients" rows (Records), patient groups and appointments. */
	static Set<Store.User> patientsOf(Store s, Store.User d) throws Exception {
		Set<Store.User> out = new LinkedHashSet<Store.User>();
		for (JSONObject row : s.<JSONObject> list("patients"))
			if (row.getInt("doctorId") == d.id)
				add(out, Records.account(s, row));
		for (Social.Group g : s.<Social.Group> list("groups"))
			if (g.owner == d && g.type.equals("patient"))
				out.addAll(g.members);
		for (JSONObject a : s.<JSONObject> list("appointments"))
			if (a.optInt("doctorId") == d.id)
				add(out, s.user(a.optString("patientId"), "patient"));
		return out;
	}

	private static void add(Set<Store.User> set, Store.User u) {
		if (u != null)
			set.add(u);
	}

	/** Whether the patient likes the doctor (Doctors' "likes" rows {doctorId, patientId, status "Like"|"Dislike"}). */
	static boolean likes(Store s, Store.User patient, Store.User doctor) throws Exception {
		JSONObject x = DoctorsSearch.like(s, patient, doctor);
		return x != null && x.getString("status").equals("Like");
	}

	/** Marks the user's notes of a kind read (for the screens that list them through another method). */
	public static void markRead(Store s, Store.User u, String kind) {
		for (Store.Note n : s.notes)
			if (n.to == u && n.kind.equals(kind))
				n.read = true;
	}

	/** Whether the doctor told patients of a vacation on this day (yyyy-MM-dd). */
	public static boolean onVacation(Store s, int doctorId, String date) {
		for (JSONObject v : s.<JSONObject> list("vacations")) {
			if (v.optInt("doctorId") == doctorId && date.compareTo(v.optString("from")) >= 0
					&& date.compareTo(v.optString("to")) <= 0)
				return true;
		}
		return false;
	}

	/**
	 * The data of the push the server would have the push service deliver for this note, as GCMIntentService reads it:
	 * message, side (the sender's role: "doctor" to a patient, "patient" to a doctor), type, badge, groupId, and for
	 * a chat the extras its chat screen reads (name, toId, to_type); null, no push, when the user turned push off.
	 */
	public static Map<String, String> push(Store s, Store.Note n) {
		if (n.to.push.equals("no"))
			return null;
		Map<String, String> m = new HashMap<String, String>();
		m.put("message", n.message);
		m.put("side", n.to.side.equals("patient") ? "doctor" : "patient");
		String type = null;
		for (String x : new String[] { "patientFeedBack", "reminderMessage" }) // pushes with a screen of their own
			if (x.equalsIgnoreCase(n.type))
				type = x;
		for (String[] k : PUSH)
			if (type == null && k[0].equals(n.kind)) {
				type = k[1];
				for (int i = 1; i < k.length; i++)
					if (k[i].equalsIgnoreCase(n.type))
						type = k[i];
			}
		m.put("type", type != null ? type : n.type);
		int badge = 0;
		for (String[] c : Home.COUNTS)
			badge += Home.unread(s, n.to, c[0]);
		m.put("badge", "" + badge);
		m.put("icon", "");
		m.put("groupId", n.extra.containsKey("group_id") ? n.extra.get("group_id") : "");
		m.put("name", n.to.side.equals("patient") && n.extra.containsKey("groupName") ? n.extra.get("groupName") : n.fromName);
		m.put("toId", n.fromId);
		m.put("to_type", n.fromType);
		return m;
	}
}
