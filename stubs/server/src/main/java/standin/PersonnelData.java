/*
 * Stand-in for the organisation's business server: personnel data (section "personnel") and the
 * rules the personnel services (9102003001, 9102004001, 9102004002, 9102008001) and the address
 * book (9102007001) share: who may see whose file, how a person matches a field value, the list
 * rows of a person and their contact fields.
 */
package standin;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PersonnelData {

	/** A field of a person: its item id, label, type (A text/code, N number, D date), code set and the Person attribute or fact it reads. */
	public static class Item {
		public String itemid;
		public String itemdesc;
		public String itemtype;
		public String codesetid;
		public Double decimalwidth;
		public String attr;
	}

	/** An information set; the main set (A01) lists its fields, the others have records. */
	public static class Subset {
		public String setid;
		public String title;
		public List<String> fields;
	}

	/** A saved query condition: a field and its value (dates: value from, viewvalue to). */
	public static class Condition {
		public String id;
		public String name;
		public String category;
		public String itemid;
		public String value;
		public String viewvalue;
	}

	/** A change of a leader's team: person key, the leader's a0100, "add" or "minus". */
	public static class Change {
		public String person;
		public String leader;
		public String change;
	}

	/** Search-box hint. */
	public String hint;
	/** Person libraries: {pre, name}. */
	public List<Map<String, String>> libraries = new ArrayList<Map<String, String>>();
	public List<Item> fields = new ArrayList<Item>();
	/** Item ids offered by the quick query, in order. */
	public List<String> quickFields = new ArrayList<String>();
	public List<Subset> subsets = new ArrayList<Subset>();
	public List<Condition> conditions = new ArrayList<Condition>();
	public List<Change> changes = new ArrayList<Change>();
	/** Person key -> facts beyond the people rows, e.g. "grade"; "former.<attr>" is a former value. */
	public Map<String, Map<String, String>> facts = new LinkedHashMap<String, Map<String, String>>();
	/** Person key -> setid -> records; a record is a list of {title, value}. */
	public Map<String, Map<String, List<List<Map<String, String>>>>> records = new LinkedHashMap<String, Map<String, List<List<Map<String, String>>>>>();
	/** Username -> the person keys of the user's last employee query (not in the data file). */
	transient Map<String, List<String>> lastResult = new ConcurrentHashMap<String, List<String>>();

	public Item item(String itemid) {
		for (Item item : fields) {
			if (item.itemid.equals(itemid)) {
				return item;
			}
		}
		return null;
	}

	public static String key(Person person) {
		return person.nbase + person.a0100;
	}

	/** A Person attribute, else a fact of the person; "" when it has none. */
	public String attr(Person person, String attr) {
		try {
			Field field = Person.class.getField(attr);
			Object value = field.get(person);
			return value == null ? "" : value.toString();
		} catch (NoSuchFieldException e) {
			Map<String, String> own = facts.get(key(person));
			String value = own == null ? null : own.get(attr);
			return value == null ? "" : value;
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Whether a code is the ancestor code or lies under it, in the organisation tree. */
	public boolean under(Data data, String codesetid, String code, String ancestor) {
		int guard = 0;
		while (code != null && code.length() > 0 && guard++ < 50) {
			if (code.equals(ancestor)) {
				return true;
			}
			Unit node = node(data, codesetid, code);
			code = node == null ? null : node.parentid;
		}
		return false;
	}

	/** A node of the tree of a code set: the organisation tree for UN/UM/@K. */
	public Unit node(Data data, String codesetid, String code) {
		for (Unit unit : tree(data, codesetid)) {
			if (unit.codeitemid.equals(code)) {
				return unit;
			}
		}
		return null;
	}

	/** All nodes of a code set's tree: the organisation tree for UN, UM and @K; the data has no other code set. */
	public List<Unit> tree(Data data, String codesetid) {
		return isOrganisation(codesetid) ? data.units : new ArrayList<Unit>();
	}

	public static boolean isOrganisation(String codesetid) {
		return "UN".equals(codesetid) || "UM".equals(codesetid) || "@K".equals(codesetid);
	}

	/**
	 * Whether a person matches a field's value. Text: starts with it, or contains it when fuzzy
	 * (case ignored). Codes ("c1`c2"): the person's code lies under one of them. Numbers: equal.
	 * Dates: from value to viewvalue, either end open. With history, a former value
	 * ("former.<attr>" fact) matches too. An empty value matches everyone.
	 */
	public boolean matches(Data data, Person person, Item item, String value, String viewvalue,
			boolean fuzzy, boolean history) {
		if (blank(value) && (!"D".equals(item.itemtype) || blank(viewvalue))) {
			return true;
		}
		if (matchesValue(data, attr(person, item.attr), item, value, viewvalue, fuzzy)) {
			return true;
		}
		String former = attr(person, "former." + item.attr);
		return history && former.length() > 0 && matchesValue(data, former, item, value, viewvalue, fuzzy);
	}

	private boolean matchesValue(Data data, String own, Item item, String value, String viewvalue,
			boolean fuzzy) {
		if ("D".equals(item.itemtype)) {
			String from = date(value);
			String to = date(viewvalue);
			return own.length() > 0 && (from.length() == 0 || own.compareTo(from) >= 0)
					&& (to.length() == 0 || own.compareTo(to) <= 0);
		}
		if ("N".equals(item.itemtype)) {
			try {
				return own.length() > 0 && Double.parseDouble(own) == Double.parseDouble(value.trim());
			} catch (NumberFormatException e) {
				return false;
			}
		}
		if (item.codesetid != null && !"0".equals(item.codesetid)) {
			for (String code : value.split("`")) {
				if (under(data, item.codesetid, own, code.trim())) {
					return true;
				}
			}
			return false;
		}
		return text(own, value, fuzzy);
	}

	/** Text match: starts with the value, or contains it when fuzzy; case ignored. */
	public static boolean text(String own, String value, boolean fuzzy) {
		String a = own == null ? "" : own.toLowerCase();
		String b = value.trim().toLowerCase();
		return fuzzy ? a.contains(b) : a.startsWith(b);
	}

	private static String date(String value) {
		return value == null ? "" : value.trim().replace('.', '-');
	}

	static boolean blank(String value) {
		return value == null || value.trim().length() == 0;
	}

	/** The unit id a request names in mUnitID ("codesetid`id", or the id alone); "" when none. */
	static String unitParam(Call call) {
		String unitId = call.param("mUnitID");
		return unitId == null ? "" : unitId.substring(unitId.indexOf('`') + 1);
	}

	/**
	 * Whether the user may read a person's file: their own, with employee query (0K03) or my team
	 * (0K04) rights, or as a leader above the person.
	 */
	public boolean mayView(Data data, User user, Person person) {
		if (person.a0100.equals(user.a0100) && person.nbase.equals(user.dbname)) {
			return true;
		}
		if (user.hasFunc("0K03") || user.hasFunc("0K04")) {
			return true;
		}
		Person leader = data.person(person.nbase, person.leader);
		for (int guard = 0; leader != null && guard < 50; guard++) {
			if (leader.a0100.equals(user.a0100)) {
				return true;
			}
			leader = data.person(leader.nbase, leader.leader);
		}
		return false;
	}

	/** The person a request names (nbase, a0100), if the user may read the file; else refused. */
	public Person viewable(Call call, String nbase, String a0100) {
		Person person = call.data().person(nbase, a0100);
		if (person == null) {
			throw new Refused("No such person.");
		}
		if (!mayView(call.data(), call.user(), person)) {
			throw new Refused("You have no right to view this person's file.");
		}
		return person;
	}

	/** "Unit / Department" of a person. */
	public static String org(Data data, Person person) {
		return data.unitName(person.unit) + " / " + data.unitName(person.department);
	}

	/** A contact field of a person ("telephone" is the phone), "" when none. */
	public static String contact(Person person, String field) {
		String value = "mobile".equals(field) ? person.mobile : "telephone".equals(field) ? person.phone
				: "email".equals(field) ? person.email : "qq".equals(field) ? person.qq
						: "wechat".equals(field) ? person.wechat : null;
		return value == null ? "" : value;
	}

	/** A row of the employee lists (9102003001 transType 1). */
	public static Map<String, String> row(Call call, Person person) {
		Data data = call.data();
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("name", person.name);
		row.put("org", org(data, person));
		row.put("info", data.unitName(person.post));
		row.put("photo", Photos.url(call, person));
		row.put("a0100", person.a0100);
		row.put("dbpre", person.nbase);
		row.put("posname", data.unitName(person.post));
		row.put("unitdeptname", org(data, person));
		return row;
	}
}
