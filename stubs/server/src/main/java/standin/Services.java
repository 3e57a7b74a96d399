/*
 * Stand-in for the organisation's business server: the registry of services by service id.
 * A new service is one line here.
 */
package standin;

import java.util.HashMap;
import java.util.Map;

public final class Services {

	static final Map<String, Service> ALL = new HashMap<String, Service>();

	static {
		ALL.put("9102001001", new Service9102001001()); // sign-in, device binding
		ALL.put("9102003001", new Service9102003001()); // personnel lists and files
		ALL.put("9102004001", new Service9102004001()); // code and organisation trees
		ALL.put("9102004002", new Service9102004002()); // quick-query fields
		ALL.put("9102004003", new Service9102004003()); // user picker
		ALL.put("9102008001", new Service9102008001()); // my team
		ALL.put("9102007001", new Service9102007001()); // address book
		ALL.put("9102009001", new Service9102009001()); // workflow
		ALL.put("9102002101", new Service9102002101()); // attendance: check-in, leave
		ALL.put("9102006001", new Service9102006001()); // statistics
		ALL.put("9102010001", new Service9102010001()); // pay slips
	}

	private Services() {
	}

	static Service get(String serviceId) {
		return ALL.get(serviceId);
	}
}
