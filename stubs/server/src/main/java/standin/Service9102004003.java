/*
 * Stand-in for the organisation's business server: 9102004003, the user picker. transType "1"
 * (or "2"): the people of the unit, department or post unitID names ("codesetid`id", "" for all)
 * whose name or a0100 contains keywords, paged: usersList {name, pos, org, photo, a0100, dbpre}.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Service9102004003 implements Service {

	@Override
	public Map<String, Object> handle(Call call) {
		if (!"1".equals(call.transType()) && !"2".equals(call.transType())) {
			return Reply.unknownTransType(call);
		}
		Data data = call.data();
		String unitID = call.param("unitID") == null ? "" : call.param("unitID");
		String[] unit = unitID.split("`", 2);
		String keywords = call.param("keywords") == null ? "" : call.param("keywords").trim().toLowerCase();
		List<Map<String, String>> users = new ArrayList<Map<String, String>>();
		for (Person person : data.people) {
			String code = unit.length < 2 ? null
					: "UN".equals(unit[0]) ? person.unit : "@K".equals(unit[0]) ? person.post : person.department;
			if ((code == null || code.equals(unit[1]))
					&& (person.name.toLowerCase().contains(keywords) || person.a0100.contains(keywords))) {
				Map<String, String> user = new LinkedHashMap<String, String>();
				user.put("name", person.name);
				user.put("pos", data.unitName(person.post));
				user.put("org", data.unitName(person.unit) + " / " + data.unitName(person.department));
				user.put("photo", Photos.url(call, person));
				user.put("a0100", person.a0100);
				user.put("dbpre", person.nbase);
				users.add(user);
			}
		}
		Map<String, Object> reply = Reply.ok(call);
		reply.put("usersList", Paging.page(users, call));
		return reply;
	}
}
