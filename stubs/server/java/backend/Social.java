/* Back-end stand-in: chat groups of both sides (a doctor's patient groups and speciality doctor groups), their members, join and new-group requests, and the messages in them. The notifications, the doctor's messages to patients and feedback are in SocialNotes. */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Lists kept here (small classes below, for this file's own use):
 * "groups":        Group {id, name, type "patient"|"doctor", speciality, owner (the doctor), members, created}
 * "messages":      Message {id, group, from, fromType, to (null = the whole group, sent as to_id "0"), toType, messageType, text, created}
 * "groupRequests": GroupRequest {id, group (null = a request for a new group), patient, doctor, status pending|accepted|rejected, created}
 * Ids the doctor picks from the patient list are Records' "patients" row ids (read with patient()); members are users.
 */
public class Social implements Handler {

	public static class Group {
		public int id;
		public String name, type, speciality = "", created = Store.now();
		public Store.User owner;
		public final List<Store.User> members = new ArrayList<Store.User>();

		boolean in(Store.User u) {
			return u == owner || members.contains(u);
		}
	}

	public static class Message {
		public int id;
		public Group group;
		public Store.User from, to;
		public String fromType, toType, messageType, text, created = Store.now();
	}

	public static class GroupRequest {
		public int id;
		public Group group;
		public Store.User patient, doctor;
		public String status = "pending", created = Store.now();
	}

	public static void register(Methods m) {
		Social h = new Social();
		m.add("both", h, "myGroups", "leaveGroup", "getDoctorsBySpeciality", "getMessages", "sendMessages");
		m.add("patient", h, "getDoctorGroups", "sendChatGroupRequest", "requestNewGroup");
		m.add("doctor", h, "deleteGroup", "editGroupName", "groupUserLists", "addMemberToGroup", "deleteMemberFromGroup",
				"createGroup", "viewGroupRequests", "respondToGroupRequest", "respondToNewGroupRequest");
		SocialNotes.register(m);
	}

	@Override
	public JSONObject handle(Request r) throws Exception {
		Store.User u = r.user();
		Store s = r.store;
		switch (r.method) {
		case "myGroups": {
			JSONArray out = new JSONArray();
			for (Group g : s.<Group> list("groups")) {
				if (u.side.equals("patient") ? g.members.contains(u)
						: g.in(u) && g.type.equals(r.p("groupType").length() > 0 ? r.p("groupType") : "patient")) {
					JSONObject o = new JSONObject().put("id", "" + g.id).put("name", g.name)
							.put("unreadMessageCount", "" + unread(s, u, g, null)).put("owner", g.owner == u ? "yes" : "no")
							.put("ownerId", "" + g.owner.id).put("from_user_id", "" + g.owner.id)
							.put("status", s.loggedIn(g.owner) ? "Online" : "Offline");
					out.put(new JSONObject().put("ChatGroup", o));
				}
			}
			return r.ok("").put("response", out);
		}
		case "getDoctorGroups": {
			JSONArray out = new JSONArray();
			for (Group g : s.<Group> list("groups"))
				if (g.type.equals("patient") && ("" + g.owner.id).equals(r.p("doctorId")))
					out.put(new JSONObject().put("ChatGroup", new JSONObject().put("id", "" + g.id).put("name", g.name)
							.put("unreadMessageCount", "" + unread(s, u, g, null))));
			return r.ok("").put("response", out);
		}
		case "getDoctorsBySpeciality": {
			JSONArray out = new JSONArray();
			for (Store.User d : s.users)
				if (d.side.equals("doctor") && d.verified && d != u && hasSpeciality(d, r.p("speciality")))
					out.put(new JSONObject().put("Doctor", new JSONObject().put("id", "" + d.id).put("first_name", d.firstName)
							.put("last_name", d.lastName).put("ImageUrl", d.image).put("specialityName", Doctors.speciality(d))));
			return r.ok("").put("response", out);
		}
		case "sendChatGroupRequest":
		case "requestNewGroup": {
			Store.User d = s.user(r.p("doctorId"), "doctor");
			if (d == null)
				return r.no("This doctor is not available");
			Group g = null;
			if (r.method.equals("sendChatGroupRequest")) {
				g = group(s, r.p("groupId"));
				if (g == null || g.owner != d || !g.type.equals("patient"))
					return r.no("This group does not exist");
				if (g.members.contains(u))
					return r.no("You are already a member of " + g.name);
			}
			for (GroupRequest q : s.<GroupRequest> list("groupRequests"))
				if (q.patient == u && q.doctor == d && q.group == g && q.status.equals("pending"))
					return r.no("You have already sent this request");
			GroupRequest q = new GroupRequest();
			q.id = s.nextId("groupRequests");
			q.group = g;
			q.patient = u;
			q.doctor = d;
			s.<GroupRequest> list("groupRequests").add(q);
			if (g == null) {
				note(s, d, "grouprequest", "NewGroupRequest", u.name() + " has sent you a request to create a new group", u, null);
				return r.ok("Your request for a new group has been sent to " + d.name());
			}
			note(s, d, "grouprequest", "GroupRequest", u.name() + " has sent you a request to join " + g.name, u, g);
			return r.ok("Your request to join " + g.name + " has been sent to " + d.name());
		}
		case "viewGroupRequests": {
			JSONArray requests = new JSONArray(), notif = new JSONArray();
			List<GroupRequest> all = s.list("groupRequests");
			for (int i = all.size() - 1; i >= 0; i--) {
				GroupRequest q = all.get(i);
				if (q.doctor == u)
					requests.put(new JSONObject().put("id", "" + q.id).put("status", q.status).put("patientName", q.patient.name())
							.put("groupName", q.group == null ? "" : q.group.name).put("created", q.created));
			}
			for (int i = s.notes.size() - 1; i >= 0; i--) {
				Store.Note n = s.notes.get(i);
				if (n.to == u && n.kind.equals("grouprequest") && !n.type.endsWith("GroupRequest"))
					notif.put(new JSONObject().put("id", "" + n.id).put("message", n.message).put("created", n.created)
							.put("group_id", n.extra.containsKey("group_id") ? n.extra.get("group_id") : "")
							.put("from_user_id", n.fromId).put("from_user_type", n.fromType));
			}
			SocialNotes.markRead(s, u, "grouprequest");
			return r.ok("").put("response", requests).put("notif", notif);
		}
		case "respondToGroupRequest":
		case "respondToNewGroupRequest": {
			GroupRequest q = null;
			for (GroupRequest x : s.<GroupRequest> list("groupRequests"))
				if (("" + x.id).equals(r.p("requestId")) && x.doctor == u
						&& (x.group == null) == r.method.equals("respondToNewGroupRequest"))
					q = x;
			if (q == null)
				return r.no("This request does not exist");
			if (!q.status.equals("pending"))
				return r.no("This request has already been answered");
			String status = r.p("status");
			if (!status.equals("accepted") && !status.equals("rejected"))
				return r.no("Invalid status");
			if (status.equals("rejected")) {
				q.status = status;
				note(s, q.patient, "grouprequest", "respondToGroupRequest", u.name() + " has declined your request"
						+ (q.group == null ? " for a new group" : " to join " + q.group.name), u, q.group);
				return r.ok("The request has been declined");
			}
			Group g = q.group;
			if (g == null) {
				if (r.p("name").trim().length() == 0)
					return r.no("Please enter group name");
				g = newGroup(s, u, "patient", r.p("name").trim(), "");
			} else if (!s.list("groups").contains(g)) {
				return r.no("This group no longer exists");
			}
			q.status = status;
			if (!g.members.contains(q.patient))
				g.members.add(q.patient);
			note(s, q.patient, "grouprequest", q.group == null ? "createGroup" : "respondToGroupRequest", u.name()
					+ " has accepted your request" + (q.group == null ? " and created the group " : " to join ") + g.name, u, g);
			return r.ok(q.patient.name() + " is now a member of " + g.name);
		}
		case "createGroup": {
			String type = r.p("groupType").equals("doctor") ? "doctor" : "patient";
			if (r.p("name").trim().length() == 0)
				return r.no("Please enter group name");
			Set<Store.User> picked = picked(s, u, type, r.p("userIds"));
			if (picked.isEmpty())
				return r.no("Please select members");
			Group g = newGroup(s, u, type, r.p("name").trim(), r.p("specialityName"));
			for (Store.User m : picked) {
				g.members.add(m);
				note(s, m, "grouprequest", "createGroup", u.name() + " has added you to the group " + g.name, u, g);
			}
			return r.ok("Your group " + g.name + " has been created");
		}
		case "getMessages": {
			Group g = group(s, r.p("groupId"));
			JSONArray out = new JSONArray();
			if (g == null)
				return r.ok("There are no messages").put("response", out);
			if (!g.in(u))
				return r.no("You are not a member of this group");
			for (Message x : s.<Message> list("messages"))
				if (x.group == g && (x.from == u || x.to == u || x.to == null))
					out.put(new JSONObject().put("ChatMessage", new JSONObject().put("id", "" + x.id)
							.put("from_id", "" + x.from.id).put("from_type", x.fromType).put("to_id", x.to == null ? "0" : "" + x.to.id)
							.put("to_type", x.toType).put("message_type", x.messageType).put("message", x.text)
							.put("created", x.created).put("name", x.from.name())));
			return r.ok("").put("response", out);
		}
		case "sendMessages": {
			Group g = group(s, r.p("groupId"));
			if (g == null)
				return r.no("This group does not exist");
			if (!g.in(u))
				return r.no("You are not a member of this group");
			if (r.p("message").trim().length() == 0)
				return r.no("Please enter message");
			Store.User to = null;
			if (!r.p("toId").equals("0") && r.p("toId").length() > 0) {
				to = s.user(r.p("toId"), null);
				if (to == null || to == u || !g.in(to))
					return r.no("This person is not in the group");
			}
			Message x = new Message();
			x.id = s.nextId("messages");
			x.group = g;
			x.from = u;
			x.to = to;
			x.fromType = u.side;
			x.toType = to == null ? "group" : to.side;
			x.messageType = to == null ? "group" : "single";
			x.text = r.p("message").trim();
			s.<Message> list("messages").add(x);
			List<Store.User> readers = new ArrayList<Store.User>();
			if (to != null)
				readers.add(to);
			else if (u.side.equals("patient"))
				readers.add(g.owner); // a patient's group message is read by the doctor alone
			else
				for (Store.User m : g.members)
					if (m != u)
						readers.add(m);
			if (to == null && u != g.owner && u.side.equals("doctor"))
				readers.add(g.owner);
			for (Store.User m : readers)
				note(s, m, "chat", "chatMessage", u.name() + ": " + x.text, u, g);
			return r.ok("Message sent");
		}
		case "leaveGroup": {
			Group g = group(s, r.p("groupId"));
			if (g == null || !g.in(u))
				return r.no("You are not a member of this group");
			if (g.owner == u)
				return r.no("You own this group, you can delete it instead");
			g.members.remove(u);
			note(s, g.owner, "grouprequest", "leaveGroup", "A member would like to leave the Group " + g.name + ": " + u.name(), u, g);
			return r.ok("You have left " + g.name);
		}
		}
		// the owner's methods on one group
		Group g = group(s, r.p("groupId"));
		if (g == null)
			return r.no("This group does not exist");
		if (g.owner != u)
			return r.no("Only the owner of this group can do this");
		switch (r.method) {
		case "deleteGroup":
			s.list("groups").remove(g);
			for (Store.User m : g.members)
				note(s, m, "grouprequest", "deleteGroup", u.name() + " has deleted the group " + g.name, u, null);
			return r.ok("The group has been deleted");
		case "editGroupName":
			if (r.p("name").trim().length() == 0)
				return r.no("Please enter group name");
			g.name = r.p("name").trim();
			return r.ok("The group name has been changed");
		case "groupUserLists": {
			JSONArray out = new JSONArray();
			for (Store.User m : g.members) {
				JSONObject o = new JSONObject().put("id", "" + m.id).put("first_name", m.firstName).put("last_name", m.lastName)
						.put("unreadMessageCount", "" + unread(s, u, g, m));
				if (g.type.equals("doctor"))
					o.put("specialityName", g.speciality.length() > 0 ? g.speciality : Doctors.speciality(m));
				out.put(new JSONObject().put(g.type.equals("doctor") ? "Doctor" : "Patient", o));
			}
			return r.ok("").put("response", out);
		}
		case "addMemberToGroup": {
			int added = 0;
			for (Store.User m : picked(s, u, g.type, r.p("id")))
				if (!g.members.contains(m)) {
					g.members.add(m);
					added++;
					note(s, m, "grouprequest", "createGroup", u.name() + " has added you to the group " + g.name, u, g);
				}
			if (added == 0)
				return r.no("Please select at least one new member");
			return r.ok(added + (added == 1 ? " member has" : " members have") + " been added to " + g.name);
		}
		default: { // deleteMemberFromGroup
			Store.User m = s.user(r.p("userId"), null);
			if (m == null || !g.members.contains(m))
				return r.no("This member is not in the group");
			g.members.remove(m);
			note(s, m, "grouprequest", "deleteMemberFromGroup", u.name() + " has removed you from the group " + g.name, u, null);
			return r.ok(m.name() + " has been removed from " + g.name);
		}
		}
	}

	private static Group newGroup(Store s, Store.User owner, String type, String name, String speciality) {
		Group g = new Group();
		g.id = s.nextId("groups");
		g.owner = owner;
		g.type = type;
		g.name = name;
		g.speciality = speciality;
		s.<Group> list("groups").add(g);
		return g;
	}

	static Group group(Store s, String id) {
		for (Group g : s.<Group> list("groups"))
			if (("" + g.id).equals(id.trim()))
				return g;
		return null;
	}

	/** A patient the doctor picked: the account of the doctor's "patients" row with this id (Records), or null. */
	static Store.User patient(Store s, Store.User doctor, String id) throws Exception {
		JSONObject row = Records.row(s, doctor, id);
		return row != null ? Records.account(s, row) : null;
	}

	/** The users named by comma-separated ids: patients for a patient group, other doctors for a doctor group. */
	static Set<Store.User> picked(Store s, Store.User doctor, String type, String ids) throws Exception {
		Set<Store.User> out = new LinkedHashSet<Store.User>();
		for (String id : ids.split(",")) {
			Store.User m = type.equals("doctor") ? s.user(id, "doctor") : patient(s, doctor, id);
			if (m != null && m != doctor)
				out.add(m);
		}
		return out;
	}

	static boolean hasSpeciality(Store.User d, String name) {
		for (String x : Doctors.specialities(d))
			if (x.equalsIgnoreCase(name.trim()))
				return true;
		return false;
	}

	/** Unread chat notes of u in the group (from one member when given). */
	private static int unread(Store s, Store.User u, Group g, Store.User from) {
		int n = 0;
		for (Store.Note x : s.notes)
			if (x.to == u && !x.read && x.kind.equals("chat") && ("" + g.id).equals(x.extra.get("group_id"))
					&& (from == null || x.fromId.equals("" + from.id)))
				n++;
		return n;
	}

	/** A notification from a user (and about a group when given). */
	static Store.Note note(Store s, Store.User to, String kind, String type, String message, Store.User from, Group g) {
		Store.Note n = s.notify(to, kind, type, message);
		if (from != null)
			n.from(from);
		if (g != null) {
			n.extra.put("group_id", "" + g.id);
			n.extra.put("groupName", g.name);
		}
		return n;
	}
}
