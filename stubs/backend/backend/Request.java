/*
 * Stand-in for the app's backend server: own code written from the app's callers. One request as the
 * backend received it: method, path and the query and form-body parameters merged.
 */
package backend;

import java.util.Collections;
import java.util.Map;

public final class Request {

	public final String method;
	public final String path;
	public final Map<String, String> form;
	public final Backend backend;

	Request(String method, String path, Map<String, String> form, Backend backend) {
		this.method = method;
		this.path = path;
		this.form = Collections.unmodifiableMap(form);
		this.backend = backend;
	}

	/** The form value, or null when the request did not send the key. */
	public String get(String key) {
		return form.get(key);
	}

	@Override
	public String toString() {
		return method + " " + path + " " + form;
	}
}
