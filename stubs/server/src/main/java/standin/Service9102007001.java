/*
 * Stand-in for the organisation's business server: 9102007001, the address book. transType 1:
 * a page of contacts filtered by unit (mUnitID "codesetid`id") and name (keywords), or "0" when
 * no contact fields are configured; 2: the people of nbaseA0100List for saving to the phone;
 * 3: the same for forwarding, with the field order; 4: one person's card; 5: the search hint.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Service9102007001 implements Service {

	private static final String ADDRESS_BOOK = "0K01";

	@Override
	public Map<String, Object> handle(Call call) {
		String transType = call.transType();
		if ("5".equals(transType)) {
			return hint(call);
		}
		if (!"1".equals(transType) && !"2".equals(transType) && !"3".equals(transType)
				&& !"4".equals(transType)) {
			return Reply.unknownTransType(call);
		}
		if (!call.user().hasFunc(ADDRESS_BOOK)) {
			throw new Refused("You have no right to the address book.");
		}
		if ("1".equals(transType)) {
			return page(call);
		}
		if ("4".equals(transType)) {
			return card(call);
		}
		return batch(call);
	}

	/** The search box hint: what is searched, with an example from the directory. */
	private Map<String, Object> hint(Call call) {
		List<Person> people = call.data().people;
		Map<String, Object> reply = Reply.ok(call);
		reply.put("hintinfo", people.isEmpty() ? "Name" : "Name, e.g. " + people.get(0).name);
		return reply;
	}

	private Map<String, Object> page(Call call) {
		Data data = call.data();
		if (fields(call).isEmpty()) {
			Map<String, Object> reply = Reply.ok(call);
			reply.put("transType", "0");
			return reply;
		}
		String unitId = PersonnelData.unitParam(call);
		String keywords = call.param("keywords");
		keywords = keywords == null ? "" : keywords.trim().toLowerCase(Locale.ROOT);
		List<Person> found = new ArrayList<Person>();
		for (Person person : data.people) {
			boolean inUnit = unitId.length() == 0 || unitId.equals(person.unit)
					|| unitId.equals(person.department) || unitId.equals(person.post);
			if (inUnit && person.name.toLowerCase(Locale.ROOT).contains(keywords)) {
				found.add(person);
			}
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Person person : Paging.page(found, call)) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("name", person.name);
			row.put("pos", data.unitName(person.post));
			row.put("org", PersonnelData.org(data, person));
			row.put("photo", Photos.url(call, person));
			row.put("a0100", person.a0100);
			row.put("dbpre", person.nbase);
			row.put("phone", PersonnelData.contact(person, "mobile"));
			row.put("email", PersonnelData.contact(person, "email"));
			rows.add(row);
		}
		Map<String, Object> reply = Reply.ok(call);
		reply.put("mContactList", rows);
		return reply;
	}

	private Map<String, Object> card(Call call) {
		Data data = call.data();
		Person person = data.person(call.param("nbase"), call.param("a0100"));
		if (person == null) {
			throw new Refused("No such person.");
		}
		Map<String, String> info = new LinkedHashMap<String, String>();
		info.put("name", person.name);
		info.put("pos_name", data.unitName(person.post));
		info.put("unit_dept_name", PersonnelData.org(data, person));
		info.put("photo", Photos.url(call, person));
		List<Map<String, String>> contacts = new ArrayList<Map<String, String>>();
		for (String field : fields(call)) {
			if (PersonnelData.contact(person, field).length() > 0) {
				Map<String, String> contact = new LinkedHashMap<String, String>();
				contact.put("contactType", field);
				contact.put("content", PersonnelData.contact(person, field));
				contacts.add(contact);
			}
		}
		Map<String, Object> reply = Reply.ok(call);
		reply.put("personInfoMap", info);
		reply.put("contactInfoList", contacts);
		return reply;
	}

	/** transType 2 (savedContactsList) or 3 (batchForwardContactsList + contactsOrderList). */
	private Map<String, Object> batch(Call call) {
		Data data = call.data();
		List<Object> keys = call.listParam("nbaseA0100List");
		if (keys == null || keys.isEmpty()) {
			throw new Refused("No contacts chosen.");
		}
		boolean save = "2".equals(call.transType());
		List<Map<String, String>> people = new ArrayList<Map<String, String>>();
		for (Object key : keys) {
			Person person = data.personByKey(String.valueOf(key).replace("`", ""));
			if (person == null) {
				throw new Refused("No such person: " + key);
			}
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("name", person.name);
			if (save) {
				row.put("unit", PersonnelData.org(data, person));
			}
			for (String field : fields(call)) {
				row.put(field, PersonnelData.contact(person, field));
			}
			if (save) {
				row.put("nbaseA0100", person.nbase + person.a0100);
			}
			people.add(row);
		}
		Map<String, Object> reply = Reply.ok(call);
		if (save) {
			reply.put("savedContactsList", people);
		} else {
			reply.put("batchForwardContactsList", people);
			reply.put("contactsOrderList", fields(call));
		}
		return reply;
	}

	private static List<String> fields(Call call) {
		ContactsData contacts = call.data().contacts;
		return contacts == null ? new ArrayList<String>() : contacts.fields;
	}
}
