/* Back-end stand-in: the registry of service methods by side ("doctor": /DoctorServicesLive9/, "patient": /PatientServicesLive9/). */
package backend;

import java.util.HashMap;
import java.util.Map;

public class Methods {
	private final Map<String, Handler> map = new HashMap<String, Handler>();

	/** Registers h for each name on side "doctor", "patient" or "both"; a later add of a name replaces the earlier one. */
	public void add(String side, Handler h, String... names) {
		for (String n : names) {
			if (!side.equals("patient"))
				map.put("doctor/" + n, h);
			if (!side.equals("doctor"))
				map.put("patient/" + n, h);
		}
	}

	public Handler get(String side, String name) {
		return map.get(side + "/" + name);
	}
}
