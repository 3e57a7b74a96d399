/*
 * Stand-in for the organisation's business server: 9102008001, transType 1: my team (0K04), the
 * people under the user's unit, the user left out; filtered by unit (mUnitID "codesetid`id", the
 * people under it; "" keeps everyone) and keywords (name or mobile, contains; "" keeps everyone) and paged. Rows mEmplist {name,
 * info (post), org, photo, a0100, dbpre, b0110 (unit)}.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Service9102008001 implements Service {

	@Override
	public Map<String, Object> handle(Call call) {
		if (!"1".equals(call.transType())) {
			return Reply.unknownTransType(call);
		}
		User user = call.user();
		if (!user.hasFunc("0K04")) {
			throw new Refused("You have no right to see a team.");
		}
		Data data = call.data();
		Person own = call.person();
		if (own == null) {
			throw new Refused("You are not in the personnel directory.");
		}
		String keywords = call.param("keywords");
		String unitId = PersonnelData.unitParam(call);
		List<Person> members = new ArrayList<Person>();
		for (Person person : data.people) {
			boolean self = person.a0100.equals(user.a0100) && person.nbase.equals(user.dbname);
			String place = person.post.length() > 0 ? person.post : person.department.length() > 0 ? person.department : person.unit;
			if (!self && data.personnel.under(data, "@K", place, own.unit)
					&& (unitId.length() == 0 || data.personnel.under(data, "@K", place, unitId))
					&& (PersonnelData.blank(keywords) || PersonnelData.text(person.name, keywords, true)
							|| PersonnelData.text(person.mobile, keywords, true))) {
				members.add(person);
			}
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Person person : Paging.page(members, call)) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("name", person.name);
			row.put("info", data.unitName(person.post));
			row.put("org", PersonnelData.org(data, person));
			row.put("photo", Photos.url(call, person));
			row.put("a0100", person.a0100);
			row.put("dbpre", person.nbase);
			row.put("b0110", person.unit);
			rows.add(row);
		}
		Map<String, Object> reply = Reply.ok(call);
		reply.put("mEmplist", rows);
		return reply;
	}
}
