/*
 * Stand-in for the organisation's business server: statistics definitions (section "statis").
 * A definition (condid) counts people (infokind "1") or units ("2") by a horizontal dimension
 * (the columns; the 1-D chart with dim "0") and, optionally, a vertical one (the rows; dim "1").
 */
package standin;

import java.util.ArrayList;
import java.util.List;

public class StatisData {

	public List<Statis> items = new ArrayList<Statis>();

	public Statis item(String condid) {
		for (Statis item : items) {
			if (item.id.equals(condid)) {
				return item;
			}
		}
		return null;
	}

	public static class Statis {
		public String id;
		public String name;
		/** "1" people, "2" units. */
		public String infokind;
		public Dimension h;
		public Dimension v;
	}

	/**
	 * field "org": one legend per unit of codesetid, matching what lies under it in the tree;
	 * another field: a public field of the person (or unit), matching each legend's value.
	 */
	public static class Dimension {
		public String field;
		public String codesetid;
		public List<Legend> legends;
	}

	public static class Legend {
		public String id;
		public String name;
		public String value;

		Legend() {
		}

		Legend(String id, String name, String value) {
			this.id = id;
			this.name = name;
			this.value = value;
		}
	}
}
