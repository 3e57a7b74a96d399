/*
 * Stand-in for the organisation's business server: 9102001001, sign-in (transType 1) and
 * device binding request (transType 2).
 */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

public class Service9102001001 implements Service {

	@Override
	public boolean needsUser() {
		return false;
	}

	@Override
	public Map<String, Object> handle(Call call) {
		String transType = call.transType();
		if ("1".equals(transType)) {
			return signIn(call);
		}
		if ("2".equals(transType)) {
			return bindingRequest(call);
		}
		return Reply.unknownTransType(call);
	}

	/** Checks the etoken; a session (cookie) only for a device the user has bound. */
	private Map<String, Object> signIn(Call call) {
		User user = call.etokenUser();
		if (user == null) {
			throw new Refused("Wrong user name or password.");
		}
		Data data = call.data();
		String bindingStatus = user.bindingStatus(call.param("deviceid"));
		Map<String, Object> reply = Reply.ok(call);
		reply.put("userview", userview(user));
		reply.put("license_module", data.license_module);
		reply.put("ctr_staffsalary", data.ctr_staffsalary);
		reply.put("bindingStatus", bindingStatus);
		reply.put("manual", data.manual);
		reply.put("sms", data.sms);
		if (User.DEVICE_BOUND.equals(bindingStatus)) {
			call.setCookie("JSESSIONID=" + call.server().newSession(user) + "; Path=/");
		}
		return reply;
	}

	private static Map<String, String> userview(User user) {
		Map<String, String> view = new LinkedHashMap<String, String>();
		view.put("a0100", user.a0100);
		view.put("dbname", user.dbname);
		view.put("fullname", user.fullname);
		view.put("email", user.email);
		view.put("phone", user.phone);
		view.put("fieldpriv", user.fieldpriv);
		view.put("tablepriv", user.tablepriv);
		view.put("funcpriv", user.funcpriv);
		view.put("token", user.token);
		view.put("bsuper", user.bsuper);
		view.put("isBThree", user.isBThree);
		view.put("status", user.status);
		return view;
	}

	/** Records the device as waiting for approval (StandInServer.approveDevice approves it). */
	private Map<String, Object> bindingRequest(Call call) {
		// No session yet: the device is not bound, so the user is the etoken's.
		User user = call.etokenUser();
		if (user == null) {
			throw new Refused("Wrong user name or password.");
		}
		Data data = call.data();
		String deviceid = call.param("deviceid");
		if (deviceid == null || deviceid.length() == 0) {
			throw new Refused("The device id is missing.");
		}
		String bindType = call.param("bindType");
		boolean allowed;
		if ("manual".equals(bindType)) {
			allowed = "1".equals(data.manual);
		} else if ("sms".equals(bindType)) {
			allowed = "1".equals(data.sms);
			String phone = call.param("phone");
			if (allowed && (phone == null || phone.length() == 0)) {
				throw new Refused("The phone number is missing.");
			}
		} else {
			allowed = false;
		}
		if (!allowed) {
			throw new Refused("This way of binding a device is not allowed.");
		}
		if (User.DEVICE_BOUND.equals(user.devices.get(deviceid))) {
			throw new Refused("This device is already bound.");
		}
		user.devices.put(deviceid, User.DEVICE_WAITING);
		return Reply.ok(call, "The binding request was sent; it waits for the administrator's approval.");
	}
}
