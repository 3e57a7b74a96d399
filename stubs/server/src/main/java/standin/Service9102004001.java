/*
 * Stand-in for the organisation's business server: 9102004001, code and organisation trees (no
 * transType; flag "0" the roots, or the node itemid names, "1" the children of itemid, "3" the
 * nodes whose description contains itemid). Code sets: UN units, UM ("um", "parentid") units and
 * departments, @K also posts, "manager" units and departments with the operator users under
 * their departments (codesetid "0"), any other none (the data has no other code set). Replies
 * codelist {codeitemid, parentid (a root's is its own id), codesetid, codeitemdesc, hc ("1" has
 * children)} and echo level. privflag is not applied: the data has no management scopes.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Service9102004001 implements Service {

	@Override
	public Map<String, Object> handle(Call call) {
		List<Unit> tree = tree(call);
		String flag = call.param("flag");
		String itemid = call.param("itemid");
		List<Unit> nodes = new ArrayList<Unit>();
		if ("0".equals(flag)) {
			if (itemid == null) {
				throw new Refused("itemid missing (\"\" for the whole tree).");
			}
			for (Unit unit : tree) {
				if (itemid.length() == 0 ? isRoot(tree, unit) : unit.codeitemid.equals(itemid)) {
					nodes.add(unit);
				}
			}
		} else if ("1".equals(flag)) {
			for (Unit unit : tree) {
				if (unit.parentid.equals(itemid) && !isRoot(tree, unit)) {
					nodes.add(unit);
				}
			}
		} else if ("3".equals(flag)) {
			for (Unit unit : tree) {
				if (itemid != null && PersonnelData.text(unit.name, itemid, true)) {
					nodes.add(unit);
				}
			}
		} else {
			throw new Refused("Unknown flag " + flag + ".");
		}
		List<Map<String, String>> codelist = new ArrayList<Map<String, String>>();
		for (Unit unit : nodes) {
			Map<String, String> code = new LinkedHashMap<String, String>();
			code.put("codeitemid", unit.codeitemid);
			code.put("parentid", isRoot(tree, unit) ? unit.codeitemid : unit.parentid);
			code.put("codesetid", unit.codesetid);
			code.put("codeitemdesc", unit.name);
			code.put("hc", hasChildren(tree, unit) ? "1" : "0");
			codelist.add(code);
		}
		Map<String, Object> reply = Reply.ok(call);
		reply.put("codelist", codelist);
		reply.put("level", call.param("level"));
		return reply;
	}

	/** The nodes of the requested code set, in data order. */
	private static List<Unit> tree(Call call) {
		Data data = call.data();
		String codesetid = call.param("codesetid");
		if ("um".equals(codesetid) || "parentid".equals(codesetid)) {
			codesetid = "UM";
		}
		if (!PersonnelData.isOrganisation(codesetid) && !"manager".equals(codesetid)) {
			return data.personnel.tree(data, codesetid);
		}
		List<Unit> tree = new ArrayList<Unit>();
		for (Unit unit : data.units) {
			if ("UN".equals(unit.codesetid) || "UM".equals(unit.codesetid) && !"UN".equals(codesetid)
					|| "@K".equals(codesetid)) {
				tree.add(unit);
			}
		}
		if ("manager".equals(codesetid)) {
			for (User user : data.users) {
				Person person = data.person(user.dbname, user.a0100);
				Unit node = new Unit();
				node.codeitemid = user.username;
				node.name = user.fullname;
				node.parentid = person == null ? "" : person.department;
				node.codesetid = "0";
				tree.add(node);
			}
		}
		return tree;
	}

	/** A root: no parent within the tree. */
	private static boolean isRoot(List<Unit> tree, Unit unit) {
		for (Unit other : tree) {
			if (other.codeitemid.equals(unit.parentid)) {
				return false;
			}
		}
		return true;
	}

	private static boolean hasChildren(List<Unit> tree, Unit unit) {
		for (Unit other : tree) {
			if (other.parentid.equals(unit.codeitemid)) {
				return true;
			}
		}
		return false;
	}
}
