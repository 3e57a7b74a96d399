/*
 * Stand-in for the organisation's business server: paging of list replies by the request's
 * pageSize (default 10) and pageIndex (from 1): full pages, a short last page, [] past the end.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

public final class Paging {

	private Paging() {
	}

	public static <T> List<T> page(List<T> all, Call call) {
		int size = call.intParam("pageSize", 10);
		int index = call.intParam("pageIndex", 1);
		if (size <= 0) {
			size = 10;
		}
		if (index < 1) {
			index = 1;
		}
		long from = (long) (index - 1) * size;
		if (from >= all.size()) {
			return new ArrayList<T>();
		}
		int to = (int) Math.min(all.size(), from + size);
		return new ArrayList<T>(all.subList((int) from, to));
	}
}
