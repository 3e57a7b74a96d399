/*
 * Stand-in for the organisation's business server: 9102002101, attendance. Check-in: the limits,
 * common points and phone binding (8), the named places near a fix (9), a check-in (0), the
 * check-in records of the user, of one subordinate or of all of them ("myEmpLocus") (2). Leave:
 * the leave types with their items (3), time off in lieu (4), leave detail (5), the years that
 * have leave (6) or time off in lieu (7). The person search of 9102003001/1 with infotype 9
 * finds among the same staff (staff).
 */
package standin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class Service9102002101 implements Service {

	@Override
	public Map<String, Object> handle(Call call) {
		switch (String.valueOf(call.transType())) {
		case "8":
			return settings(call);
		case "9":
			return nearby(call);
		case "0":
			return checkIn(call);
		case "2":
			return records(call);
		case "3":
			return leaveTypes(call);
		case "4":
			return entries(call, "transferHolidayList", "transferInfo", true);
		case "5":
			return entries(call, "holidayDetailList", "holidayDetailInfo", false);
		case "6":
			return years(call, false);
		case "7":
			return years(call, true);
		default:
			return Reply.unknownTransType(call);
		}
	}

	private static String key(Person person) {
		return person.nbase + person.a0100;
	}

	private Map<String, Object> settings(Call call) {
		KqData kq = call.data().kq;
		Map<String, Object> reply = Reply.ok(call);
		for (String name : new String[] { "locationLen", "checkInDescLen", "nearPoiNum", "pointRadius" }) {
			reply.put(name, kq.settings.get(name));
		}
		if (!kq.points.isEmpty()) {
			StringBuilder points = new StringBuilder();
			StringBuilder names = new StringBuilder();
			for (KqData.Place point : kq.points) {
				points.append(points.length() > 0 ? ";" : "").append(point.longitude).append(',').append(point.latitude);
				names.append(names.length() > 0 ? ";" : "").append(point.name);
			}
			reply.put("checkInPoints", points.toString());
			reply.put("pointNames", names.toString());
		}
		if ("true".equals(kq.settings.get("onPhoneBind"))) {
			KqData.Phone phone = kq.phones.get(key(call.person()));
			if (phone == null) {
				phone = new KqData.Phone();
				phone.unique = UUID.randomUUID().toString();
				kq.phones.put(key(call.person()), phone);
			}
			reply.put("onPhoneBind", "true");
			reply.put("unique", phone.unique);
			reply.put("phoneBindFlag", phone.bound ? "1" : "2");
		}
		return reply;
	}

	/** The named places within nearbyRadius of location "lng,lat", nearest first. */
	private Map<String, Object> nearby(Call call) {
		KqData kq = call.data().kq;
		String[] at = String.valueOf(call.param("location")).split(",");
		double longitude, latitude;
		try {
			longitude = Double.parseDouble(at[0]);
			latitude = Double.parseDouble(at[1]);
		} catch (RuntimeException e) {
			throw new Refused("Bad location: " + call.param("location"));
		}
		double radius = Double.parseDouble(kq.settings.get("nearbyRadius"));
		List<KqData.Place> near = new ArrayList<KqData.Place>();
		for (KqData.Place place : kq.places) {
			if (distance(place, longitude, latitude) <= radius) {
				near.add(place);
			}
		}
		near.sort((a, b) -> Double.compare(distance(a, longitude, latitude), distance(b, longitude, latitude)));
		List<Map<String, String>> info = new ArrayList<Map<String, String>>();
		for (KqData.Place place : near) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("location", place.longitude + "," + place.latitude);
			row.put("name", place.name);
			info.add(row);
		}
		Map<String, Object> reply = Reply.ok(call);
		reply.put("checkOutInfo", info);
		return reply;
	}

	/** Great-circle distance in metres. */
	private static double distance(KqData.Place place, double longitude, double latitude) {
		double lat1 = Math.toRadians(place.latitude), lat2 = Math.toRadians(latitude);
		double dLat = lat2 - lat1, dLon = Math.toRadians(longitude - place.longitude);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000.0 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	private Map<String, Object> checkIn(Call call) {
		KqData kq = call.data().kq;
		String person = key(call.person());
		String place = call.param("mylocation");
		String desc = call.param("checkInDesc") != null ? call.param("checkInDesc") : "";
		if ("1".equals(call.param("phoneBindFlag"))) {
			kq.phones.get(person).bound = true;
		}
		Date now = new Date();
		KqData.Record record = new KqData.Record();
		record.person = person;
		record.date = new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(now);
		record.time = new SimpleDateFormat("HH:mm:ss", Locale.US).format(now);
		record.addr = place;
		record.desc = desc;
		record.longitude = call.param("longitude");
		record.latitude = call.param("latitude");
		record.iscommon = call.param("isCommon") != null ? call.param("isCommon") : "";
		kq.records.add(record);
		return Reply.ok(call);
	}

	/** The user's direct reports whose name holds the keywords (any case; none or "": all). */
	static List<Person> staff(Call call) {
		String keywords = call.param("keywords") != null ? call.param("keywords").trim().toLowerCase(Locale.US) : "";
		List<Person> found = new ArrayList<Person>();
		for (Person person : subordinates(call)) {
			if (person.name.toLowerCase(Locale.US).contains(keywords)) {
				found.add(person);
			}
		}
		return found;
	}

	/** The user's direct reports. */
	private static List<Person> subordinates(Call call) {
		Person me = call.person();
		List<Person> list = new ArrayList<Person>();
		for (Person person : call.data().people) {
			if (person.nbase.equals(me.nbase) && me.a0100.equals(person.leader)) {
				list.add(person);
			}
		}
		return list;
	}

	private Map<String, Object> records(Call call) {
		Person me = call.person();
		String a0100 = call.param("a0100");
		List<Person> people = new ArrayList<Person>();
		if ("myEmpLocus".equals(a0100)) {
			people.addAll(subordinates(call));
		} else if (me.a0100.equals(a0100)) {
			people.add(me);
		} else {
			for (Person person : subordinates(call)) {
				if (person.a0100.equals(a0100)) {
					people.add(person);
				}
			}
			if (people.isEmpty()) {
				throw new Refused("No right to see this person's check-ins.");
			}
		}
		String start = call.param("startDate");
		String end = call.param("endDate");
		List<KqData.Record> found = new ArrayList<KqData.Record>();
		for (KqData.Record record : call.data().kq.records) {
			if ((start == null || record.date.compareTo(start) >= 0) && (end == null || record.date.compareTo(end) <= 0)) {
				for (Person person : people) {
					if (key(person).equals(record.person)) {
						found.add(record);
					}
				}
			}
		}
		found.sort((a, b) -> (b.date + b.time).compareTo(a.date + a.time));
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (KqData.Record record : found) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("date", record.date);
			row.put("week", week(record.date, "yyyy.MM.dd"));
			row.put("name", call.data().personByKey(record.person).name);
			row.put("addr", record.addr);
			row.put("time", record.time);
			row.put("desc", record.desc);
			row.put("longitude", record.longitude);
			row.put("latitude", record.latitude);
			row.put("iscommon", record.iscommon);
			rows.add(row);
		}
		Map<String, Object> reply = Reply.ok(call);
		reply.put("locusList", Paging.page(rows, call));
		return reply;
	}

	private static String week(String date, String format) {
		try {
			return new SimpleDateFormat("EEEE", Locale.US).format(new SimpleDateFormat(format, Locale.US).parse(date));
		} catch (ParseException e) {
			return "";
		}
	}

	/** The user's leave by year; only the user's own (a0100 and nbase as sent, when sent). */
	private static Map<String, KqData.LeaveYear> leave(Call call) {
		Person me = call.person();
		String a0100 = call.param("a0100");
		String nbase = call.param("nbase");
		if (a0100 != null && !a0100.equals(me.a0100) || nbase != null && !nbase.equals(me.nbase)) {
			throw new Refused("No right to see this person's leave.");
		}
		Map<String, KqData.LeaveYear> byYear = call.data().kq.leave.get(key(me));
		return byYear != null ? byYear : Collections.<String, KqData.LeaveYear> emptyMap();
	}

	private Map<String, Object> leaveTypes(Call call) {
		KqData.LeaveYear year = leave(call).get(call.param("year"));
		List<Map<String, String>> types = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> items = new ArrayList<List<Map<String, String>>>();
		if (year != null) {
			for (Map.Entry<String, Map<String, String>> type : year.types.entrySet()) {
				types.add(Collections.singletonMap("holidayType", type.getKey()));
				List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				for (Map.Entry<String, String> item : type.getValue().entrySet()) {
					Map<String, String> row = new LinkedHashMap<String, String>();
					row.put("fieldItem", item.getKey());
					row.put("fieldItemValue", item.getValue());
					rows.add(row);
				}
				items.add(rows);
			}
		}
		Map<String, Object> reply = Reply.ok(call);
		reply.put("holidayTypes", types);
		reply.put("holidayTypesData", items);
		return reply;
	}

	/** One page of the year's time off in lieu or leave detail. */
	private Map<String, Object> entries(Call call, String listName, String infoName, boolean lieu) {
		KqData.LeaveYear year = leave(call).get(call.param("year"));
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		if (year != null) {
			for (KqData.Entry entry : lieu ? year.lieu : year.detail) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("date", entry.date);
				row.put("week", week(entry.date, "yyyy-MM-dd"));
				row.put(infoName, entry.info);
				rows.add(row);
			}
		}
		Map<String, Object> reply = Reply.ok(call);
		reply.put(listName, Paging.page(rows, call));
		return reply;
	}

	/** The years with leave (types or detail) or with time off in lieu, newest first. */
	private Map<String, Object> years(Call call, boolean lieu) {
		List<String> years = new ArrayList<String>();
		for (Map.Entry<String, KqData.LeaveYear> year : leave(call).entrySet()) {
			KqData.LeaveYear data = year.getValue();
			if (lieu ? !data.lieu.isEmpty() : !data.types.isEmpty() || !data.detail.isEmpty()) {
				years.add(year.getKey());
			}
		}
		Collections.sort(years, Collections.reverseOrder());
		Map<String, Object> reply = Reply.ok(call);
		reply.put("years", years);
		return reply;
	}
}
