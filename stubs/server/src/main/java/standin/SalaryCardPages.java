/*
 * Stand-in for the organisation's business server: the pay slip pages under /ykcard/.
 * employeeselfcard.do (a0100, pre, tabid and the period parameters doAndroidParam sends) is
 * the card page the app shows: the person's pay items on one card for the period, with the
 * functions the app calls (doAndroidParam, changTabid, excecutePDF), calling
 * Android.setPer_year_list_str and Android.showToast back. payslip.pdf (same parameters) is
 * the PDF the page offers. Both need the session cookie.
 */
package standin;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

class SalaryCardPages implements HttpHandler {

	static final String PATH = "/ykcard/";
	static final String PAGE = PATH + "employeeselfcard.do";
	static final String PDF = PATH + "payslip.pdf";
	/** The period parameters, in the order doAndroidParam takes them. */
	private static final String[] PERIOD = { "queryflagtype", "cyyear", "cyear", "cmonth", "cdatestart",
			"cdateend", "csyear", "season" };

	private final StandInServer server;

	SalaryCardPages(StandInServer server) {
		this.server = server;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (!path.equals(PAGE) && !path.equals(PDF)) {
			Http.notFound(exchange);
			return;
		}
		Map<String, String> query = Http.query(exchange);
		try {
			User user = server.sessionUser(Http.cookie(exchange, "JSESSIONID"));
			if (user == null) {
				throw new Refused("Not signed in: please sign in again.");
			}
			SalaryData salary = server.data().salary;
			Person person = salary.cardPerson(server.data(), user, query.get("pre"), query.get("a0100"));
			SalaryData.Card card = card(salary.cards(person), query.get("tabid"), person);
			TreeMap<String, List<BigDecimal>> pay = salary.months(person, card);
			int[] period = period(query, pay);
			SortedMap<String, List<BigDecimal>> months = period[0] > period[1]
					? new TreeMap<String, List<BigDecimal>>()
					: pay.subMap(month(period[0]), true, month(period[1]), true);
			String label = period[0] == period[1] ? month(period[0])
					: period[0] % 12 == 0 && period[1] == period[0] + 11 ? String.valueOf(period[0] / 12)
							: month(period[0]) + " to " + month(period[1]);
			String heading = person.name + ", " + server.data().unitName(person.unit) + ": " + label;
			if (path.equals(PDF)) {
				exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"payslip.pdf\"");
				Http.send(exchange, 200, "application/pdf", pdf(card, heading, months));
				return;
			}
			String params = "a0100=" + encode(person.a0100) + "&pre=" + encode(person.nbase);
			StringBuilder periodQuery = new StringBuilder();
			for (String name : PERIOD) {
				if (query.containsKey(name)) {
					periodQuery.append('&').append(name).append('=').append(encode(query.get(name)));
				}
			}
			Set<String> years = new LinkedHashSet<String>();
			for (String month : pay.descendingKeySet()) {
				years.add(month.substring(0, 4));
			}
			StringBuilder html = new StringBuilder("<h3>" + Http.escape(card.name) + "</h3>\n<p>" + Http.escape(heading)
					+ "</p>\n");
			String message = months.isEmpty() ? "No pay items for " + label + "." : null;
			if (message != null) {
				html.append("<p>").append(Http.escape(message)).append("</p>\n");
			} else {
				html.append(table(card, months));
			}
			html.append("<script>\nvar params = '").append(params).append("', tabid = '").append(encode(card.id))
					.append("', period = '").append(periodQuery).append("';\nvar pdf = '").append(PDF).append('?')
					.append(params).append("&tabid=").append(encode(card.id)).append(periodQuery).append("';\n")
					.append("function go(tab, query) {\n")
					.append("\twindow.location.href = '").append(PAGE).append("?' + params + '&tabid=' + tab + query;\n}\n")
					.append("function doAndroidParam(queryflagtype, cyyear, cyear, cmonth, cdatestart, cdateend, csyear, season) {\n")
					.append("\tvar names = ['").append(String.join("', '", PERIOD)).append("'];\n")
					.append("\tvar query = '';\n")
					.append("\tfor (var i = 0; i < names.length; i++) query += '&' + names[i] + '=' + encodeURIComponent(arguments[i]);\n")
					.append("\tgo(tabid, query);\n}\n")
					.append("function changTabid(v) {\n\tgo(encodeURIComponent(v), period);\n}\n")
					.append("function excecutePDF() {\n\twindow.location.href = pdf;\n}\n")
					.append("if (window.Android) {\n\tAndroid.setPer_year_list_str('")
					.append(String.join(",", years)).append("');\n");
			if (message != null) {
				html.append("\tAndroid.showToast('").append(js(message)).append("');\n");
			}
			html.append("}\n</script>\n");
			Http.send(exchange, 200, "text/html; charset=UTF-8", page(html.toString()));
		} catch (Refused e) {
			Http.send(exchange, 403, "text/html; charset=UTF-8", page("<p>" + Http.escape(e.getMessage())
					+ "</p>\n<script>\nif (window.Android) Android.showToast('" + js(e.getMessage())
					+ "');\n</script>\n"));
		}
	}

	/** The card asked for (tabid), or the person's first. */
	private static SalaryData.Card card(List<SalaryData.Card> cards, String tabid, Person person) {
		if (cards.isEmpty()) {
			throw new Refused(person.name + " has no pay slip.");
		}
		for (SalaryData.Card card : cards) {
			if (card.id.equals(tabid)) {
				return card;
			}
		}
		if (tabid != null && tabid.length() > 0) {
			throw new Refused("No such card.");
		}
		return cards.get(0);
	}

	/**
	 * The first and last month (year * 12 + month - 1) of the period doAndroidParam asked for:
	 * queryflagtype 1 month (cmonth 13: the year), 2 range, 3 quarter (season 5: the year), 4
	 * year. Without one, the latest month with pay.
	 */
	private static int[] period(Map<String, String> query, TreeMap<String, List<BigDecimal>> pay) {
		String type = query.get("queryflagtype");
		if (type == null || type.length() == 0) {
			int latest = index(pay.isEmpty() ? new SimpleDateFormat("yyyy-MM").format(new Date()) : pay.lastKey());
			return new int[] { latest, latest };
		}
		int[] period;
		try {
			int year;
			switch (type) {
			case "1":
				year = Integer.parseInt(query.get("cyear")) * 12;
				int month = Integer.parseInt(query.get("cmonth"));
				period = month == 13 ? new int[] { year, year + 11 } : new int[] { year + month - 1, year + month - 1 };
				break;
			case "2":
				period = new int[] { index(query.get("cdatestart")), index(query.get("cdateend")) };
				break;
			case "3":
				year = Integer.parseInt(query.get("csyear")) * 12;
				int season = Integer.parseInt(query.get("season"));
				period = season == 5 ? new int[] { year, year + 11 } : new int[] { year + season * 3 - 3, year + season * 3 - 1 };
				break;
			case "4":
				year = Integer.parseInt(query.get("cyyear")) * 12;
				period = new int[] { year, year + 11 };
				break;
			default:
				period = null;
			}
		} catch (RuntimeException e) {
			period = null;
		}
		if (period == null) {
			throw new Refused("Invalid period.");
		}
		return period;
	}

	/** year * 12 + month - 1 of "yyyy-M" or "yyyy-M-d". */
	private static int index(String date) {
		String[] parts = date.trim().split("-");
		return Integer.parseInt(parts[0]) * 12 + Integer.parseInt(parts[1]) - 1;
	}

	private static String month(int index) {
		return String.format("%04d-%02d", index / 12, index % 12 + 1);
	}

	/** One row per item, one column per month, and a total column over several months. */
	private static String table(SalaryData.Card card, SortedMap<String, List<BigDecimal>> months) {
		StringBuilder html = new StringBuilder("<table border=\"1\">\n<tr><th>Item</th>");
		for (String month : months.keySet()) {
			html.append("<th>").append(month).append("</th>");
		}
		html.append(months.size() > 1 ? "<th>Total</th></tr>\n" : "</tr>\n");
		for (int i = 0; i < card.items.size(); i++) {
			html.append("<tr><td>").append(Http.escape(card.items.get(i))).append("</td>");
			for (List<BigDecimal> amounts : months.values()) {
				html.append("<td>").append(amount(amounts.get(i))).append("</td>");
			}
			if (months.size() > 1) {
				html.append("<td>").append(amount(total(months, i))).append("</td>");
			}
			html.append("</tr>\n");
		}
		return html.append("</table>\n").toString();
	}

	/** A one-page PDF: the card, the person and period, the months, and each item's total. */
	private static byte[] pdf(SalaryData.Card card, String heading, SortedMap<String, List<BigDecimal>> months)
			throws IOException {
		List<String> lines = new ArrayList<String>();
		lines.add(card.name);
		lines.add(heading);
		lines.add("Months: " + String.join(", ", months.keySet()));
		for (int i = 0; i < card.items.size(); i++) {
			lines.add(card.items.get(i) + ": " + amount(total(months, i)));
		}
		StringBuilder text = new StringBuilder("BT /F1 12 Tf 16 TL 50 790 Td");
		for (String line : lines) {
			text.append(" (").append(line.replaceAll("[^ -~]", "?").replaceAll("([\\\\()])", "\\\\$1"))
					.append(") Tj T*");
		}
		text.append(" ET");
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >>"
						+ " /Contents 5 0 R >>",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
				"<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
				.append(start).append("\n%%EOF\n");
		return pdf.toString().getBytes("US-ASCII");
	}

	private static BigDecimal total(SortedMap<String, List<BigDecimal>> months, int item) {
		BigDecimal total = BigDecimal.ZERO;
		for (List<BigDecimal> amounts : months.values()) {
			total = total.add(amounts.get(item));
		}
		return total;
	}

	private static String amount(BigDecimal amount) {
		return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static byte[] page(String body) throws IOException {
		return ("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>Pay slip</title></head>\n<body>\n"
				+ body + "</body></html>\n").getBytes("UTF-8");
	}

	private static String encode(String value) throws IOException {
		return URLEncoder.encode(value, "UTF-8");
	}

	/** Text for a JavaScript string in single quotes inside a script element. */
	private static String js(String text) {
		return text.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c");
	}
}
