/*
 * Stand-in for the organisation's business server: building replies. Every reply echoes the
 * request's transType; every scalar put into a reply should be a String.
 */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Reply {

	private Reply() {
	}

	/** {"succeed":"true","transType":<request's>}; add the reply's keys to it. */
	public static Map<String, Object> ok(Call call) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("succeed", "true");
		reply.put("transType", call.transType());
		return reply;
	}

	/** {"succeed":"true","message":...,"transType":...}. */
	public static Map<String, Object> ok(Call call, String message) {
		Map<String, Object> reply = ok(call);
		reply.put("message", message);
		return reply;
	}

	/** {"succeed":"false","message":...,"transType":...}. */
	public static Map<String, Object> fail(Call call, String message) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("succeed", "false");
		reply.put("message", message);
		reply.put("transType", call.transType());
		return reply;
	}

	/** The reply for a transType a service does not know. */
	public static Map<String, Object> unknownTransType(Call call) {
		return fail(call, "Unknown transType " + call.transType() + " for service " + call.serviceId());
	}
}
