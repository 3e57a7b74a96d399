/*
 * Stand-in for the organisation's business server: 9102006001, statistics. transType 4 with
 * dim "0" or "1" counts the people (or units) of a definition by its horizontal or vertical
 * dimension (oneList, then {sum}); dim "2" gives the table of both (rows vertical, columns
 * horizontal; values by column), with a total row (vtotal) and column (htotal). Counts cover the
 * range the request gives: unit (mOrg, ids joined by "`"), and for people the person library
 * (mBase), a saved condition (mCondID) and the user's last query result (lastResult "true").
 * statisPeople lists the people behind a point or cell for 9102003001/1 querytype "statis".
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Service9102006001 implements Service {

	static final String TOTAL = "Total";

	@Override
	public Map<String, Object> handle(Call call) {
		if ("4".equals(call.transType())) {
			return statis(call);
		}
		return Reply.unknownTransType(call);
	}

	private Map<String, Object> statis(Call call) {
		Data data = call.data();
		StatisData.Statis item = item(data, call.param("condid"));
		List<Object> scope = scope(call, item, call.param("mOrg"), call.param("mBase"), call.param("mCondID"),
				"true".equals(call.param("lastResult")));
		String dim = call.param("dim");
		Map<String, Object> reply = Reply.ok(call);
		if ("2".equals(dim)) {
			List<StatisData.Legend> rows = legends(data, dimension(item, "1"));
			List<StatisData.Legend> cols = legends(data, dimension(item, "0"));
			if ("1".equals(call.param("vtotal"))) {
				rows.add(new StatisData.Legend("", TOTAL, null));
			}
			if ("1".equals(call.param("htotal"))) {
				cols.add(new StatisData.Legend("", TOTAL, null));
			}
			List<String> rowList = new ArrayList<String>();
			List<String> rowParameterList = new ArrayList<String>();
			List<String> colList = new ArrayList<String>();
			List<String> colParameterList = new ArrayList<String>();
			List<List<String>> values = new ArrayList<List<String>>();
			for (StatisData.Legend row : rows) {
				rowList.add(row.name);
				rowParameterList.add(row.id);
			}
			for (StatisData.Legend col : cols) {
				colList.add(col.name);
				colParameterList.add(col.id);
				List<String> column = new ArrayList<String>();
				for (StatisData.Legend row : rows) {
					int count = 0;
					for (Object o : scope) {
						if (matches(data, item.v, row, o) && matches(data, item.h, col, o)) {
							count++;
						}
					}
					column.add(String.valueOf(count));
				}
				values.add(column);
			}
			reply.put("rowList", rowList);
			reply.put("colList", colList);
			reply.put("rowParameterList", rowParameterList);
			reply.put("colParameterList", colParameterList);
			reply.put("values", values);
			return reply;
		}
		StatisData.Dimension dimension = dimension(item, dim);
		List<Map<String, String>> oneList = new ArrayList<Map<String, String>>();
		int sum = 0;
		for (StatisData.Legend legend : legends(data, dimension)) {
			int count = 0;
			for (Object o : scope) {
				if (matches(data, dimension, legend, o)) {
					count++;
				}
			}
			sum += count;
			Map<String, String> point = new LinkedHashMap<String, String>();
			point.put("name", legend.name);
			point.put("value", String.valueOf(count));
			point.put("id", legend.id + "," + item.id);
			oneList.add(point);
		}
		Map<String, String> total = new LinkedHashMap<String, String>();
		total.put("sum", String.valueOf(sum));
		oneList.add(total);
		reply.put("oneList", oneList);
		return reply;
	}

	/**
	 * The people behind a point ("legend,condid", statisDim "0"/"1") or a cell ("row,column,condid",
	 * statisDim "2"; an empty part is a total) within the range statisOgr, mpre, lexprid and
	 * msecond ("false": in the last result), as the list sends the chart's range.
	 */
	public static List<Person> statisPeople(Call call) {
		Data data = call.data();
		String dim = call.param("statisDim");
		String id = call.param("statisSLegendID");
		String[] parts = id == null ? new String[0] : id.split(",", -1);
		int n = "2".equals(dim) ? 3 : 2;
		if (parts.length != n) {
			throw new Refused("Unknown statistics point " + id + ".");
		}
		StatisData.Statis item = item(data, parts[n - 1]);
		if (!"1".equals(item.infokind)) {
			throw new Refused("This statistic does not count people.");
		}
		List<Person> people = new ArrayList<Person>();
		for (Object o : scope(call, item, call.param("statisOgr"), call.param("mpre"), call.param("lexprid"),
				"false".equals(call.param("msecond")))) {
			boolean in;
			if (n == 3) {
				in = matches(data, item.v, legend(data, dimension(item, "1"), parts[0]), o)
						&& matches(data, item.h, legend(data, dimension(item, "0"), parts[1]), o);
			} else {
				StatisData.Dimension dimension = dimension(item, dim);
				in = matches(data, dimension, legend(data, dimension, parts[0]), o);
			}
			if (in) {
				people.add((Person) o);
			}
		}
		return people;
	}

	private static StatisData.Statis item(Data data, String condid) {
		StatisData.Statis item = data.statis.item(condid);
		if (item == null) {
			throw new Refused("Unknown statistics " + condid + ".");
		}
		return item;
	}

	/** dim "0" the horizontal dimension, "1" the vertical one. */
	private static StatisData.Dimension dimension(StatisData.Statis item, String dim) {
		StatisData.Dimension dimension = "0".equals(dim) ? item.h : "1".equals(dim) ? item.v : null;
		if (dimension == null) {
			throw new Refused("The statistics " + item.name + " has no dimension " + dim + ".");
		}
		return dimension;
	}

	private static List<StatisData.Legend> legends(Data data, StatisData.Dimension dimension) {
		List<StatisData.Legend> legends = new ArrayList<StatisData.Legend>();
		if ("org".equals(dimension.field)) {
			for (Unit unit : data.units) {
				if (unit.codesetid.equals(dimension.codesetid)) {
					legends.add(new StatisData.Legend(unit.codeitemid, unit.name, null));
				}
			}
		} else {
			legends.addAll(dimension.legends);
		}
		return legends;
	}

	/** The legend of the id; "" stands for all (a total). */
	private static StatisData.Legend legend(Data data, StatisData.Dimension dimension, String id) {
		if (id.length() == 0) {
			return new StatisData.Legend("", TOTAL, null);
		}
		for (StatisData.Legend legend : legends(data, dimension)) {
			if (legend.id.equals(id)) {
				return legend;
			}
		}
		throw new Refused("Unknown statistics point " + id + ".");
	}

	/**
	 * The people (or units) the definition counts, within the units given and, for people, the
	 * person library, the saved condition and the last result.
	 */
	private static List<Object> scope(Call call, StatisData.Statis item, String org, String base, String condid,
			boolean last) {
		Data data = call.data();
		PersonnelData.Condition condition = null;
		for (PersonnelData.Condition c : data.personnel.conditions) {
			if (set(condid) && c.id.equals(condid)) {
				condition = c;
			}
		}
		if (set(condid) && condition == null) {
			throw new Refused("No such query condition.");
		}
		List<String> lastResult = last ? data.personnel.lastResult.get(call.user().username) : null;
		List<Object> scope = new ArrayList<Object>();
		List<?> all = "2".equals(item.infokind) ? data.units : data.people;
		for (Object o : all) {
			if (o instanceof Person) {
				Person person = (Person) o;
				if (set(base) && !base.equals(person.nbase)
						|| last && (lastResult == null || !lastResult.contains(PersonnelData.key(person)))
						|| condition != null && !data.personnel.matches(data, person,
								data.personnel.item(condition.itemid), condition.value, condition.viewvalue, false, false)) {
					continue;
				}
			}
			if (set(org)) {
				boolean in = false;
				for (String id : org.split("`")) {
					in |= id.length() > 0 && orgCode(o).startsWith(id);
				}
				if (!in) {
					continue;
				}
			}
			scope.add(o);
		}
		return scope;
	}

	private static boolean set(String value) {
		return value != null && value.length() > 0 && !"null".equals(value);
	}

	private static boolean matches(Data data, StatisData.Dimension dimension, StatisData.Legend legend, Object o) {
		if (legend.id.length() == 0) {
			return true;
		}
		if ("org".equals(dimension.field)) {
			return orgCode(o).startsWith(legend.id);
		}
		try {
			return legend.value.equals(o.getClass().getField(dimension.field).get(o));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("No field " + dimension.field, e);
		}
	}

	/** Where a person or unit sits in the tree: its deepest code (codes extend their parents'). */
	private static String orgCode(Object o) {
		if (o instanceof Unit) {
			return ((Unit) o).codeitemid;
		}
		Person person = (Person) o;
		return set(person.post) ? person.post : set(person.department) ? person.department : person.unit;
	}
}
