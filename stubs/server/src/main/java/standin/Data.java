/*
 * Stand-in for the organisation's business server: its data, loaded from data.json (system
 * property standin.data, else stubs/server/data.json under the working directory). Each server
 * start loads a fresh copy; changes live in memory only. A part with its own data adds one
 * field here (its section in data.json) in a class of its own, like WorkflowData.
 */
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;

public class Data {

	public static final String DEFAULT_PATH = "stubs/server/data.json";

	/** Module licence string, e.g. ",01,". */
	public String license_module;
	public String ctr_staffsalary;
	/** Allowed device binding ways: "1" allowed, else not. */
	public String manual;
	public String sms;
	public Versions versions;
	/** Organisation tree: units (UN), departments (UM), posts (@K). */
	public List<Unit> units = new ArrayList<Unit>();
	public List<Person> people = new ArrayList<Person>();
	public List<User> users = new ArrayList<User>();
	public WorkflowData workflow;
	public KqData kq;
	public PersonnelData personnel;
	public ContactsData contacts;
	public StatisData statis;
	public SalaryData salary;

	public static Data load() throws IOException {
		String path = System.getProperty("standin.data");
		return load(new File(path != null && path.length() > 0 ? path : DEFAULT_PATH));
	}

	public static Data load(File file) throws IOException {
		Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8");
		try {
			return new Gson().fromJson(in, Data.class);
		} finally {
			in.close();
		}
	}

	public User user(String username) {
		for (User user : users) {
			if (user.username.equals(username)) {
				return user;
			}
		}
		return null;
	}

	public Person person(String nbase, String a0100) {
		for (Person person : people) {
			if (person.a0100.equals(a0100) && (nbase == null || person.nbase.equals(nbase))) {
				return person;
			}
		}
		return null;
	}

	/** The person whose nbase + a0100 is the given key, e.g. "Usr00000001". */
	public Person personByKey(String nbaseA0100) {
		for (Person person : people) {
			if ((person.nbase + person.a0100).equals(nbaseA0100)) {
				return person;
			}
		}
		return null;
	}

	public Unit unit(String codeitemid) {
		for (Unit unit : units) {
			if (unit.codeitemid.equals(codeitemid)) {
				return unit;
			}
		}
		return null;
	}

	/** The name of a unit, department or post, or "" when unknown. */
	public String unitName(String codeitemid) {
		Unit unit = codeitemid == null ? null : unit(codeitemid);
		return unit == null ? "" : unit.name;
	}
}
