/*
 * Stand-in for the organisation's business server: attendance data (section "kq"): the check-in
 * settings and places, the phones bound for check-in, the check-in records, and each person's
 * leave by year. People are keyed by nbase + a0100, e.g. "Usr00000001".
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KqData {

	/**
	 * locationLen, checkInDescLen (a text is too long at that many characters, a non-ASCII one
	 * counting twice), nearPoiNum, pointRadius (metres around a common point), nearbyRadius
	 * (metres around a fix for the named places), onPhoneBind ("true": check in from a bound phone).
	 */
	public Map<String, String> settings = new LinkedHashMap<String, String>();
	/** The common check-in points. */
	public List<Place> points = new ArrayList<Place>();
	/** Other named places, offered near a fix. */
	public List<Place> places = new ArrayList<Place>();
	/** Person -> the phone bound (or being bound) for check-in. */
	public Map<String, Phone> phones = new LinkedHashMap<String, Phone>();
	public List<Record> records = new ArrayList<Record>();
	/** Person -> year ("2026") -> that year's leave. */
	public Map<String, Map<String, LeaveYear>> leave = new LinkedHashMap<String, Map<String, LeaveYear>>();

	public static class Place {
		public String name;
		public double longitude;
		public double latitude;
	}

	public static class Phone {
		public String unique;
		public boolean bound;
	}

	/** A check-in; date yyyy.MM.dd, time HH:mm:ss, iscommon "1"/"0" ("" when no common points). */
	public static class Record {
		public String person;
		public String date;
		public String time;
		public String addr;
		public String desc;
		public String longitude;
		public String latitude;
		public String iscommon;
	}

	public static class LeaveYear {
		/** Leave type -> its items in order, e.g. "Annual leave" -> {"Entitled": "10 days", ...}. */
		public Map<String, Map<String, String>> types = new LinkedHashMap<String, Map<String, String>>();
		/** Time off in lieu. */
		public List<Entry> lieu = new ArrayList<Entry>();
		/** Leave taken. */
		public List<Entry> detail = new ArrayList<Entry>();
	}

	/** date yyyy-MM-dd. */
	public static class Entry {
		public String date;
		public String info;
	}
}
