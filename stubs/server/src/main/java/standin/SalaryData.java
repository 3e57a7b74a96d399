/*
 * Stand-in for the organisation's business server: pay slip data (section "salary"): the
 * salary cards, and each person's monthly pay items per card.
 */
package standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SalaryData {

	public List<Card> cards = new ArrayList<Card>();
	/** "Usr00000001" -> card id -> month "yyyy-MM" -> amounts in the order of the card's items. */
	public Map<String, Map<String, Map<String, List<BigDecimal>>>> pay =
			new LinkedHashMap<String, Map<String, Map<String, List<BigDecimal>>>>();

	public static class Card {
		public String id;
		public String name;
		public List<String> items = new ArrayList<String>();
	}

	/**
	 * The person whose pay the user asks for: the user's own, or, with my team (0K04), a member of
	 * the user's team (a person under the user's unit, as 9102008001 lists them). Pay slips need
	 * the right 0K05.
	 */
	Person cardPerson(Data data, User user, String nbase, String a0100) {
		if (!user.hasFunc("0K05")) {
			throw new Refused("No right to pay slips.");
		}
		Person person = data.person(nbase, a0100);
		if (person == null) {
			throw new Refused("No such person.");
		}
		Person own = data.person(user.dbname, user.a0100);
		if (person == own || user.hasFunc("0K04") && own != null
				&& data.personnel.under(data, "UN", person.unit, own.unit)) {
			return person;
		}
		throw new Refused(person.name + " is not in your team.");
	}

	/** The cards that hold pay of the person, in data order. */
	List<Card> cards(Person person) {
		Map<String, Map<String, List<BigDecimal>>> byCard = pay.get(person.nbase + person.a0100);
		List<Card> list = new ArrayList<Card>();
		for (Card card : cards) {
			if (byCard != null && byCard.containsKey(card.id)) {
				list.add(card);
			}
		}
		return list;
	}

	/** The person's pay on a card by month, months in order. */
	TreeMap<String, List<BigDecimal>> months(Person person, Card card) {
		return new TreeMap<String, List<BigDecimal>>(pay.get(person.nbase + person.a0100).get(card.id));
	}
}
