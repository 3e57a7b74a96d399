/*
 * Stand-in for the organisation's business server: 9102010001, pay slips. transType 1: the
 * salary cards of the person asked for (the user's own, or a member of the user's team), as
 * cardidlist {dataName, dataValue}. The card pages themselves are SalaryCardPages.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Service9102010001 implements Service {

	@Override
	public Map<String, Object> handle(Call call) {
		if ("1".equals(call.transType())) {
			return cards(call);
		}
		return Reply.unknownTransType(call);
	}

	private Map<String, Object> cards(Call call) {
		SalaryData salary = call.data().salary;
		Person person = salary.cardPerson(call.data(), call.user(), call.param("dbname"), call.param("a0100"));
		List<Map<String, String>> cardidlist = new ArrayList<Map<String, String>>();
		for (SalaryData.Card card : salary.cards(person)) {
			Map<String, String> entry = new LinkedHashMap<String, String>();
			entry.put("dataName", card.name);
			entry.put("dataValue", card.id);
			cardidlist.add(entry);
		}
		Map<String, Object> reply = Reply.ok(call);
		reply.put("cardidlist", cardidlist);
		return reply;
	}
}
