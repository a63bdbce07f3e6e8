/* Back-end stand-in: the server's data, kept in memory (users, sessions, notifications, files, SMS sent, and named lists that method groups add). */
package backend;

import java.io.File;
import java.io.InputStream;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONObject;

public class Store {

	public static class User {
		public int id;
		public String side;
		public String firstName = "", lastName = "", email = "", gender = "", mobile = "", countryCode = "";
		public String password; // hash, null while none was set
		public boolean verified;
		public String code; // pending SMS code
		public String image = "", promoCode = "", usedPromo = "", uniqueId = "";
		public String language = "English", push = "yes", location = "yes";
		public double lat, lng;
		public String country = "", countryId = "", pincode = "", medicalConditions = "", otherInfo = "";
		public String deviceToken = "", deviceType = "", socialId = "", socialType = "";
		public String mci = "", attendEmergency = "no", answerQuestions = "no";
		public String listing = ""; // id of the directory listing a doctor claimed
		public String subEnd = ""; // doctor subscription (or trial) paid up to, yyyy-MM-dd
		public boolean trialUsed;
		public String emergencySubEnd = ""; // patient emergency subscription
		public boolean emergencyTrialUsed;
		public final Map<String, String> data = new HashMap<String, String>();

		public String name() {
			return (firstName + " " + lastName).trim();
		}

		public boolean subscribed() {
			return subEnd.length() > 0 && subEnd.compareTo(today()) >= 0;
		}

		public boolean emergencySubscribed() {
			return emergencySubEnd.length() > 0 && emergencySubEnd.compareTo(today()) >= 0;
		}
	}

	public static class Session {
		public String token;
		public User user;
		public boolean temp; // issued before verification: only verifyUser takes it
	}

	public static class Note {
		public int id;
		public User to;
		public String kind, type, message, fromId = "0", fromType = "", fromName = "";
		public String created = now();
		public boolean read;
		public final Map<String, String> extra = new HashMap<String, String>();

		/** Fills the sender fields from the user. */
		public Note from(User u) {
			fromId = "" + u.id;
			fromType = u.side;
			fromName = u.name();
			return this;
		}
	}

	public static class Blob {
		public String name, type;
		public byte[] bytes;
	}

	public final List<User> users = new ArrayList<User>();
	public final Map<String, Session> sessions = new HashMap<String, Session>();
	public final List<Note> notes = new ArrayList<Note>();
	public final Map<String, Blob> files = new HashMap<String, Blob>();
	public final Map<String, String> outbox = new HashMap<String, String>();
	/** The order ids the payment gateway holds as paid: it pays none by itself; only tests add to it. */
	public final Set<String> gatewayPaid = new HashSet<String>();
	public final JSONObject settings;
	public final JSONObject places;
	private final Map<String, List<Object>> lists = new HashMap<String, List<Object>>();
	private final Map<String, Integer> ids = new HashMap<String, Integer>();
	private final SecureRandom random = new SecureRandom();

	public Store() {
		try {
			settings = new JSONObject(read("settings.json"));
			places = new JSONObject(read("places.json"));
			org.json.JSONArray a = new JSONObject(read("listings.json")).getJSONArray("listings");
			for (int i = 0; i < a.length(); i++)
				list("listings").add(a.getJSONObject(i));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A named list that a method group keeps its own records in, made on first use. */
	@SuppressWarnings("unchecked")
	public <T> List<T> list(String name) {
		List<Object> l = lists.get(name);
		if (l == null) {
			l = new ArrayList<Object>();
			lists.put(name, l);
		}
		return (List<T>) (List<?>) l;
	}

	/** 1, 2, 3 ... per table name. */
	public int nextId(String table) {
		Integer i = ids.get(table);
		i = i == null ? 1 : i + 1;
		ids.put(table, i);
		return i;
	}

	public User addUser(String side) {
		User u = new User();
		u.side = side;
		u.id = nextId("users");
		u.uniqueId = (side.equals("doctor") ? "D" : "P") + (10000 + u.id);
		u.promoCode = "OBV" + (1000 + u.id);
		users.add(u);
		return u;
	}

	public User user(int id) {
		for (User u : users)
			if (u.id == id)
				return u;
		return null;
	}

	/** The user with this id (of the side, when given), or null. */
	public User user(String id, String side) {
		try {
			User u = user(Integer.parseInt(id.trim()));
			return u != null && (side == null || u.side.equals(side)) ? u : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public User byMobile(String side, String mobile) {
		String m = digits(mobile);
		for (User u : users)
			if (u.side.equals(side) && m.length() > 0 && digits(u.mobile).equals(m))
				return u;
		return null;
	}

	public User byEmail(String side, String email) {
		for (User u : users)
			if (u.side.equals(side) && email.length() > 0 && u.email.equalsIgnoreCase(email))
				return u;
		return null;
	}

	public String open(User u, boolean temp) {
		Session s = new Session();
		s.token = hex(16);
		s.user = u;
		s.temp = temp;
		sessions.put(s.token, s);
		return s.token;
	}

	public void end(String token) {
		sessions.remove(token);
	}

	/** Whether the user holds a live (not temporary) session. */
	public boolean loggedIn(User u) {
		for (Session s : sessions.values())
			if (s.user == u && !s.temp)
				return true;
		return false;
	}

	/** A new random four-digit code for the user, sent by SMS. */
	public void sendCode(User u) {
		u.code = String.valueOf(1000 + random.nextInt(9000));
		// IncomingSms reads the code at characters 38-41 of a text holding this sentence.
		sms(u.mobile, "Hi, Your ObviVio verification code is " + u.code);
	}

	/** The SMS gateway: prints the text it would send and keeps the last one per number. */
	public void sms(String to, String text) {
		outbox.put(digits(to), text);
		System.out.println("SMS to " + to + ": " + text);
	}

	public String lastSms(String to) {
		return outbox.get(digits(to));
	}

	public Note notify(User to, String kind, String type, String message) {
		Note n = new Note();
		n.id = nextId("notes");
		n.to = to;
		n.kind = kind.toLowerCase();
		n.type = type;
		n.message = message;
		notes.add(n);
		return n;
	}

	/** Keeps an uploaded file and gives the URL it is served at (base = this server as the client reached it). */
	public String save(String base, String name, byte[] bytes) {
		Blob b = new Blob();
		b.name = name.replaceAll("[^A-Za-z0-9._-]", "_");
		b.bytes = bytes;
		String n = b.name.toLowerCase();
		b.type = n.endsWith(".png") ? "image/png" : n.endsWith(".pdf") ? "application/pdf"
				: n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
		String path = "/files/" + nextId("files") + "/" + b.name;
		files.put(path, b);
		return base + path;
	}

	public static String hash(User u, String password) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest((u.id + ":" + password).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public String hex(int n) {
		byte[] b = new byte[n];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}

	public static String digits(String s) {
		return s == null ? "" : s.replaceAll("[^0-9]", "");
	}

	/** UTC "yyyy-MM-dd HH:mm:ss", as the client parses created times. */
	public static String now() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date());
	}

	/** Local "yyyy-MM-dd HH:mm:ss", as the document screens parse a document's created time. */
	public static String local() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	private static final Map<String, JSONObject> json = new HashMap<String, JSONObject>();

	/** A data file as JSON, read once. */
	static synchronized JSONObject json(String name) throws Exception {
		if (!json.containsKey(name))
			json.put(name, new JSONObject(read(name)));
		return json.get(name);
	}

	/** Reads a data file from stubs/server/data (system property backend.data), else from the class path. */
	static String read(String name) throws Exception {
		File f = new File(System.getProperty("backend.data", "stubs/server/data"), name);
		InputStream in = f.exists() ? new FileInputStream(f) : Store.class.getResourceAsStream("/" + name);
		if (in == null)
			throw new IllegalStateException("Missing data file " + f);
		byte[] text = Server.readAll(in);
		in.close();
		return new String(text, "UTF-8");
	}
}
