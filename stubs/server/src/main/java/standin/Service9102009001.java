/*
 * Stand-in for the organisation's business server: 9102009001, workflow. transType 22: the
 * attendance application forms (kqMap), limited to the function ids the user has.
 */
package standin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Service9102009001 implements Service {

	@Override
	public Map<String, Object> handle(Call call) {
		String transType = call.transType();
		if ("22".equals(transType)) {
			return kqMenu(call);
		}
		return Reply.unknownTransType(call);
	}

	private Map<String, Object> kqMenu(Call call) {
		User user = call.user();
		Map<String, List<Map<String, String>>> kqMap = new LinkedHashMap<String, List<Map<String, String>>>();
		for (Map.Entry<String, List<Map<String, String>>> entry : call.data().workflow.kqMap.entrySet()) {
			if (user.hasFunc(entry.getKey())) {
				kqMap.put(entry.getKey(), entry.getValue());
			}
		}
		Map<String, Object> reply = Reply.ok(call);
		reply.put("kqMap", kqMap);
		return reply;
	}
}
