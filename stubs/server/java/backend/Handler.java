/* Back-end stand-in: a group of service methods; Request.method tells which one was called. */
package backend;

import org.json.JSONObject;

public interface Handler {
	/** The reply: Request.ok / Request.no plus the method's data. A Request.Fail thrown answers FAILURE. */
	JSONObject handle(Request r) throws Exception;
}
