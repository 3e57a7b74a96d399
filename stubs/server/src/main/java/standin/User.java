/*
 * Stand-in for the organisation's business server: a user account, its rights and devices.
 */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

public class User {

	public static final String DEVICE_BOUND = "1";
	public static final String DEVICE_WAITING = "2";
	public static final String DEVICE_REVOKED = "3";

	public String username;
	public String password;
	public String a0100;
	public String dbname;
	public String fullname;
	public String email;
	public String phone;
	public String fieldpriv;
	public String tablepriv;
	/** Comma-wrapped function ids, e.g. ",0K00,0K01,". */
	public String funcpriv;
	public String token;
	public String bsuper;
	public String isBThree;
	public String status;
	/** deviceid -> "1" bound, "2" binding request waiting, "3" revoked. */
	public Map<String, String> devices = new LinkedHashMap<String, String>();

	public boolean hasFunc(String funcId) {
		return funcpriv != null && funcpriv.contains("," + funcId + ",");
	}

	/** The sign-in bindingStatus of a device: its state, or "0" when the user has not bound it. */
	public String bindingStatus(String deviceid) {
		String state = deviceid == null ? null : devices.get(deviceid);
		return state == null ? "0" : state;
	}
}
