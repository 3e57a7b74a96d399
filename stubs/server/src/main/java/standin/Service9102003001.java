/*
 * Stand-in for the organisation's business server: 9102003001, personnel lists and files.
 * transType 1 lists people (paged), 2/3 information subsets and their records, 4 person
 * libraries, 5 contacts, 6 business counts, 7 the file's header, 8 the search hint, 9 saved
 * conditions. Subsets follow the user's tablepriv, main-set fields the user's fieldpriv.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Service9102003001 implements Service {

	@Override
	public Map<String, Object> handle(Call call) {
		String transType = call.transType();
		if ("1".equals(transType)) {
			return list(call);
		}
		if ("2".equals(transType)) {
			return subsets(call);
		}
		if ("3".equals(transType)) {
			return records(call);
		}
		if ("4".equals(transType)) {
			Map<String, Object> reply = Reply.ok(call);
			reply.put("libraryList", personnel(call).libraries);
			return reply;
		}
		if ("5".equals(transType)) {
			return contacts(call);
		}
		if ("6".equals(transType)) {
			return business(call);
		}
		if ("7".equals(transType)) {
			return header(call);
		}
		if ("8".equals(transType)) {
			Map<String, Object> reply = Reply.ok(call);
			reply.put("hintinfo", personnel(call).hint);
			return reply;
		}
		if ("9".equals(transType)) {
			return conditions(call);
		}
		return Reply.unknownTransType(call);
	}

	private static PersonnelData personnel(Call call) {
		return call.data().personnel;
	}

	/**
	 * transType 1: the people of one list, paged. Each kind of list is one branch here; other
	 * parts add theirs (e.g. infotype 9, querytype "statis") before the querytype branches.
	 */
	private Map<String, Object> list(Call call) {
		String querytype = call.param("querytype");
		List<Person> people;
		if ("9".equals(call.param("infotype"))) { // check-in: the user's staff by name
			people = Service9102002101.staff(call);
		} else if ("statis".equals(querytype)) {
			people = new ArrayList<Person>();
			for (Person person : Service9102006001.statisPeople(call)) {
				if (keywordsMatch(call, person)) {
					people.add(person);
				}
			}
		} else if ("leader".equals(querytype) || "staff".equals(querytype) || "staffadd".equals(querytype)
				|| "staffminus".equals(querytype)) {
			people = new ArrayList<Person>();
			for (Person person : team(call, querytype)) {
				if (keywordsMatch(call, person)) {
					people.add(person);
				}
			}
		} else if ("0".equals(querytype) || "1".equals(querytype) || "2".equals(querytype)) {
			people = query(call, querytype);
		} else {
			throw new Refused("Unknown querytype " + querytype + ".");
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Person person : Paging.page(people, call)) {
			rows.add(PersonnelData.row(call, person));
		}
		Map<String, Object> reply = Reply.ok(call);
		reply.put("personInfoList", rows);
		return reply;
	}

	/** Business drill-down: the leader(s), staff, staff added or staff left of person prea0100. */
	private List<Person> team(Call call, String querytype) {
		return team(call, personnel(call).viewable(call, call.param("mpre"), call.param("prea0100")), querytype);
	}

	private List<Person> team(Call call, Person of, String querytype) {
		Data data = call.data();
		List<Person> people = new ArrayList<Person>();
		if ("leader".equals(querytype)) {
			Person leader = data.person(of.nbase, of.leader);
			if (leader != null) {
				people.add(leader);
			}
		} else if ("staff".equals(querytype)) {
			for (Person person : data.people) {
				if (person.nbase.equals(of.nbase) && of.a0100.equals(person.leader)) {
					people.add(person);
				}
			}
		} else {
			String change = "staffadd".equals(querytype) ? "add" : "minus";
			for (PersonnelData.Change c : personnel(call).changes) {
				Person person = data.personByKey(c.person);
				if (person != null && of.a0100.equals(c.leader) && change.equals(c.change)) {
					people.add(person);
				}
			}
		}
		return people;
	}

	/**
	 * Employee query (0K03): querytype 0 by keywords (null: all; "": nobody), 1 by saved condition
	 * lexprid, 2 by the quick-query fieldlist; in person library mpre ("", "null": all), with
	 * former values when mhistory, contains-matching when mlike, and within the user's last
	 * result when msecond is "false". The result becomes the user's last result.
	 */
	private List<Person> query(Call call, String querytype) {
		User user = call.user();
		if (!user.hasFunc("0K03")) {
			throw new Refused("You have no right to query employees.");
		}
		Data data = call.data();
		PersonnelData personnel = personnel(call);
		String pre = call.param("mpre");
		boolean history = "true".equals(call.param("mhistory"));
		boolean fuzzy = "true".equals(call.param("mlike"));
		List<String> last = "false".equals(call.param("msecond")) ? personnel.lastResult.get(user.username) : null;
		PersonnelData.Condition condition = null;
		if ("1".equals(querytype)) {
			for (PersonnelData.Condition c : personnel.conditions) {
				if (c.id.equals(call.param("lexprid"))) {
					condition = c;
				}
			}
			if (condition == null) {
				throw new Refused("No such query condition.");
			}
		}
		List<Object> fieldlist = "2".equals(querytype) ? call.listParam("fieldlist") : null;
		List<Person> people = new ArrayList<Person>();
		List<String> keys = new ArrayList<String>();
		for (Person person : data.people) {
			if (!PersonnelData.blank(pre) && !"null".equals(pre) && !pre.equals(person.nbase)) {
				continue;
			}
			if (last != null && !last.contains(PersonnelData.key(person))) {
				continue;
			}
			if (!keywordsMatch(call, person)) {
				continue;
			}
			if (condition != null && !personnel.matches(data, person, item(personnel, condition.itemid),
					condition.value, condition.viewvalue, fuzzy, history)) {
				continue;
			}
			if (fieldlist != null && !matchesAll(call, person, fieldlist, fuzzy, history)) {
				continue;
			}
			people.add(person);
			keys.add(PersonnelData.key(person));
		}
		personnel.lastResult.put(user.username, keys);
		return people;
	}

	/** Keywords (name or mobile; contains when mlike, else starts with): null keeps everyone, "" no one. */
	private static boolean keywordsMatch(Call call, Person person) {
		String keywords = call.param("keywords");
		boolean fuzzy = "true".equals(call.param("mlike"));
		return keywords == null || keywords.trim().length() > 0 && (PersonnelData.text(person.name, keywords, fuzzy)
				|| PersonnelData.text(person.mobile, keywords, fuzzy));
	}

	/** Whether a person matches every filled field of a quick query. */
	private boolean matchesAll(Call call, Person person, List<Object> fieldlist, boolean fuzzy, boolean history) {
		PersonnelData personnel = personnel(call);
		for (Object entry : fieldlist) {
			Map<?, ?> field = (Map<?, ?>) entry;
			PersonnelData.Item item = item(personnel, (String) field.get("itemid"));
			if (!personnel.matches(call.data(), person, item, (String) field.get("value"),
					(String) field.get("viewvalue"), fuzzy, history)) {
				return false;
			}
		}
		return true;
	}

	private static PersonnelData.Item item(PersonnelData personnel, String itemid) {
		PersonnelData.Item item = personnel.item(itemid);
		if (item == null) {
			throw new Refused("Unknown field " + itemid + ".");
		}
		return item;
	}

	/** transType 2: the subsets the user may read, with the records of the first. */
	private Map<String, Object> subsets(Call call) {
		Person person = personnel(call).viewable(call, call.param("mNbase"), call.param("mA0100"));
		List<Map<String, String>> names = new ArrayList<Map<String, String>>();
		String first = null;
		for (PersonnelData.Subset subset : personnel(call).subsets) {
			if (mayRead(call.user(), subset.setid)) {
				Map<String, String> name = new LinkedHashMap<String, String>();
				name.put("id", subset.setid);
				name.put("title", subset.title);
				names.add(name);
				first = first == null ? subset.setid : first;
			}
		}
		Map<String, Object> reply = Reply.ok(call);
		reply.put("subSetNameList", names);
		reply.put("subSetDetailedList", first == null ? new ArrayList<Object>() : records(call, person, first));
		return reply;
	}

	/** transType 3: the records of subset setid. */
	private Map<String, Object> records(Call call) {
		Person person = personnel(call).viewable(call, call.param("mNbase"), call.param("mA0100"));
		String setid = call.param("setid");
		if (!mayRead(call.user(), setid)) {
			throw new Refused("You have no right to read this information set.");
		}
		Map<String, Object> reply = Reply.ok(call);
		reply.put("subSetDetailedList", records(call, person, setid));
		return reply;
	}

	private static boolean mayRead(User user, String setid) {
		return user.tablepriv != null && user.tablepriv.contains("," + setid + ",");
	}

	/** A subset's records: the main set's one record from the person (fields in fieldpriv), else the stored records. */
	private List<List<Map<String, String>>> records(Call call, Person person, String setid) {
		PersonnelData personnel = personnel(call);
		List<List<Map<String, String>>> records = new ArrayList<List<Map<String, String>>>();
		for (PersonnelData.Subset subset : personnel.subsets) {
			if (subset.setid.equals(setid) && subset.fields != null) {
				String fieldpriv = call.user().fieldpriv == null ? "" : call.user().fieldpriv;
				List<Map<String, String>> record = new ArrayList<Map<String, String>>();
				for (String itemid : subset.fields) {
					PersonnelData.Item item = personnel.item(itemid);
					if (item != null && fieldpriv.contains("," + itemid + ",")) {
						record.add(titleValue(item.itemdesc, personnel.attr(person, item.attr)));
					}
				}
				records.add(record);
				return records;
			}
		}
		Map<String, List<List<Map<String, String>>>> own = personnel.records.get(PersonnelData.key(person));
		if (own != null && own.get(setid) != null) {
			records.addAll(own.get(setid));
		}
		return records;
	}

	private static Map<String, String> titleValue(String title, String value) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("title", title);
		map.put("value", value);
		return map;
	}

	/** transType 5: the person's ways of contact {way, content}. */
	private Map<String, Object> contacts(Call call) {
		Person person = personnel(call).viewable(call, call.param("dbpre"), call.param("a0100"));
		List<Map<String, String>> contact = new ArrayList<Map<String, String>>();
		for (String way : new String[] { "mobile", "telephone", "email", "qq", "wechat" }) {
			if (!PersonnelData.blank(PersonnelData.contact(person, way))) {
				Map<String, String> map = new LinkedHashMap<String, String>();
				map.put("way", way);
				map.put("content", PersonnelData.contact(person, way));
				contact.add(map);
			}
		}
		Map<String, Object> reply = Reply.ok(call);
		reply.put("contact", contact);
		return reply;
	}

	/**
	 * transType 6: the business counts of a person: leader (when the person has one), and for a
	 * leader (someone with staff or team changes) staff, staff added and staff left.
	 */
	private Map<String, Object> business(Call call) {
		Person person = personnel(call).viewable(call, call.param("dbpre"), call.param("a0100"));
		Map<String, Object> beans = new LinkedHashMap<String, Object>();
		if (call.data().person(person.nbase, person.leader) != null) {
			beans.put("leader", bean(person, "leader", 1));
		}
		int staff = team(call, person, "staff").size();
		int added = team(call, person, "staffadd").size();
		int left = team(call, person, "staffminus").size();
		if (staff + added + left > 0) {
			beans.put("staff", bean(person, "staff", staff));
			beans.put("staff_add", bean(person, "staffadd", added));
			beans.put("staff_minus", bean(person, "staffminus", left));
		}
		Map<String, Object> reply = Reply.ok(call);
		reply.put("mBusesslist", beans);
		return reply;
	}

	private static Map<String, String> bean(Person person, String type, int count) {
		Map<String, String> bean = new LinkedHashMap<String, String>();
		bean.put("content", String.valueOf(count));
		bean.put("type", type);
		bean.put("mpre", person.nbase);
		bean.put("prea0100", person.a0100);
		return bean;
	}

	/** transType 7: the file's header. */
	private Map<String, Object> header(Call call) {
		Data data = call.data();
		Person person = personnel(call).viewable(call, call.param("dbpre"), call.param("a0100"));
		Map<String, String> info = new LinkedHashMap<String, String>();
		info.put("name", person.name);
		info.put("posname", data.unitName(person.post));
		info.put("unitdeptname", PersonnelData.org(data, person));
		info.put("info", person.sex + ", joined " + person.entryDate);
		info.put("photo", Photos.url(call, person));
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		list.add(info);
		Map<String, Object> reply = Reply.ok(call);
		reply.put("personInfoList", list);
		return reply;
	}

	/** transType 9: saved conditions grouped by category (catelist and lexprlist of equal size). */
	private Map<String, Object> conditions(Call call) {
		List<Map<String, String>> catelist = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> lexprlist = new ArrayList<List<Map<String, String>>>();
		List<String> categories = new ArrayList<String>();
		for (PersonnelData.Condition condition : personnel(call).conditions) {
			int index = categories.indexOf(condition.category);
			if (index < 0) {
				index = categories.size();
				categories.add(condition.category);
				Map<String, String> category = new LinkedHashMap<String, String>();
				category.put("categories", condition.category);
				catelist.add(category);
				lexprlist.add(new ArrayList<Map<String, String>>());
			}
			Map<String, String> lexpr = new LinkedHashMap<String, String>();
			lexpr.put("id", condition.id);
			lexpr.put("name", condition.name);
			lexprlist.get(index).add(lexpr);
		}
		Map<String, Object> reply = Reply.ok(call);
		reply.put("catelist", catelist);
		reply.put("lexprlist", lexprlist);
		return reply;
	}
}
