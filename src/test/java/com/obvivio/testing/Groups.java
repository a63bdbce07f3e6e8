package com.obvivio.testing;

import backend.Store;

import org.json.JSONArray;

/** A doctor's chat groups made through the back-end's methods, as the doctor's group screens post them. */
public final class Groups {

	private Groups() {
	}

	/** The doctor's patient-list id of the patient (AddPatient with the patient's mobile; the row there already, if any). */
	public static String listed(String doctorToken, Store.User patient) throws Exception {
		return People.post("doctor", "addPatient", "token", doctorToken, "firstName", patient.firstName, "lastName", patient.lastName,
				"mobile", patient.mobile).getJSONObject("userInfo").getString("id");
	}

	/** A new patient group of the doctor with these patients; gives its id. */
	public static String patients(String doctorToken, String name, Store.User... members) throws Exception {
		String ids = "";
		for (Store.User m : members) {
			ids += (ids.length() > 0 ? "," : "") + listed(doctorToken, m);
		}
		People.call("doctor", "createGroup", "token", doctorToken, "ownerType", "doctor", "groupType", "patient", "userIds", ids,
				"name", name);
		JSONArray all = People.call("doctor", "myGroups", "token", doctorToken, "ownerType", "doctor", "groupType", "patient")
				.getJSONArray("response");
		return all.getJSONObject(all.length() - 1).getJSONObject("ChatGroup").getString("id");
	}

	/** The doctor's message to the whole group, as GroupMessage sends it. */
	public static void say(String doctorToken, String groupId, String text) throws Exception {
		People.call("doctor", "sendMessages", "token", doctorToken, "groupId", groupId, "fromType", "doctor", "messageType", "group",
				"toType", "group", "toId", "0", "conversationId", "0", "message", text);
	}
}
