/*
 * Stand-in for the organisation's business server: one request to /mobile/trans as a service
 * sees it: service id, params, the user (session cookie; the etoken at sign-in), and the reply's cookie.
 */
package standin;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Call {

	private final StandInServer server;
	private final String serviceId;
	private final String etoken;
	private final Map<String, Object> params;
	private final String sessionId;
	private final String baseUrl;
	private String setCookie;

	Call(StandInServer server, String serviceId, String etoken, Map<String, Object> params,
			String sessionId, String baseUrl) {
		this.server = server;
		this.serviceId = serviceId;
		this.etoken = etoken;
		this.params = params != null ? params : Collections.<String, Object> emptyMap();
		this.sessionId = sessionId;
		this.baseUrl = baseUrl;
	}

	public StandInServer server() {
		return server;
	}

	public Data data() {
		return server.data();
	}

	public String serviceId() {
		return serviceId;
	}

	public String transType() {
		return param("transType");
	}

	/** A param as a String (null when absent). */
	public String param(String name) {
		Object value = params.get(name);
		return value == null ? null : value instanceof String ? (String) value : String.valueOf(value);
	}

	/** A param as an int, or the default when absent or not a number. */
	public int intParam(String name, int defaultValue) {
		String value = param(name);
		if (value == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** A list param (e.g. nbaseA0100List, fieldlist), or null. */
	@SuppressWarnings("unchecked")
	public List<Object> listParam(String name) {
		Object value = params.get(name);
		return value instanceof List ? (List<Object>) value : null;
	}

	/**
	 * The user of the request: the session's. Sessions are made only by a sign-in from a device
	 * the user has bound, so device binding stays in force for every other service.
	 */
	public User userOrNull() {
		return server.sessionUser(sessionId);
	}

	/** As userOrNull, but refuses the request when there is none. */
	public User user() {
		User user = userOrNull();
		if (user == null) {
			throw new Refused("Not signed in: please sign in again.");
		}
		return user;
	}

	/** The user whose name and password the etoken ("user,password") gives, or null. */
	public User etokenUser() {
		if (etoken == null) {
			return null;
		}
		int comma = etoken.indexOf(',');
		if (comma < 0) {
			return null;
		}
		User user = data().user(etoken.substring(0, comma));
		return user != null && user.password != null && user.password.equals(etoken.substring(comma + 1))
				? user : null;
	}

	/** The signed-in user's own person row. */
	public Person person() {
		User user = user();
		return data().person(user.dbname, user.a0100);
	}

	/** http://<Host header> of the request. */
	public String baseUrl() {
		return baseUrl;
	}

	/** Sets the reply's Set-Cookie header. */
	public void setCookie(String cookie) {
		this.setCookie = cookie;
	}

	String setCookie() {
		return setCookie;
	}
}
