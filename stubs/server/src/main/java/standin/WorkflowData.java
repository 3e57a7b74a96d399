/*
 * Stand-in for the organisation's business server: workflow data (section "workflow"): the kq
 * menu forms, the form templates and their categories, the form instances with their objects and
 * field values, the tasks of their approvers, and the new applications being filled in.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WorkflowData {

	public static final String WAITING = "waiting";
	public static final String DONE = "done";
	public static final String RUNNING = "running";
	public static final String FINISHED = "finished";

	/** func_id (0K0F/0K0G/0K0H) -> forms {tabid, task_id, ins_id, task_topic, infor_type}. */
	public Map<String, List<Map<String, String>>> kqMap = new LinkedHashMap<String, List<Map<String, String>>>();
	/** Template categories {id, categories} for operators (selfapply "0"). */
	public List<Map<String, String>> categories = new ArrayList<Map<String, String>>();
	public List<Template> templates = new ArrayList<Template>();
	public List<Instance> instances = new ArrayList<Instance>();
	public List<Task> tasks = new ArrayList<Task>();
	/** New applications being filled in, by "<a0100>/<tabid>". */
	public Map<String, Instance> drafts = new LinkedHashMap<String, Instance>();
	/** Latest start date (yyyy-MM-dd) of a unit or post, by codeitemid. */
	public Map<String, String> unitStart = new LinkedHashMap<String, String>();

	/** A form template. */
	public static class Template {
		public String tabid;
		public String name;
		/** Category id for operators; "" for self-service templates. */
		public String category = "";
		/** "true": a self-service form (the applicant is its only object). */
		public String self = "false";
		/** "1" persons, "2" units, "3" posts. */
		public String infor_type = "1";
		public String factorFlag = "false";
		/** "8" merge, "9" transfer of units or posts; "0" otherwise. */
		public String operationtype = "0";
		public String table_name = "";
		/** Unit whose people the condition selection (18) picks. */
		public String conditionUnit = "";
		/** Person picker of the form: "1" one person, "2" several, "" none. */
		public String selectFlag = "";
		/** a0100 of each approval step. */
		public List<String> approvers = new ArrayList<String>();
		/** Objects a new application by an operator starts with. */
		public List<String> objects = new ArrayList<String>();
		/** {pagenum, title}. */
		public List<Map<String, String>> pages = new ArrayList<Map<String, String>>();
		public List<Field> fields = new ArrayList<Field>();
		/** Formula inputs {itemdesc, itemtype, length, field}; the product goes to calculateTarget. */
		public List<Map<String, String>> calculate = new ArrayList<Map<String, String>>();
		public String calculateTarget = "";
	}

	/** A field of a template page; type "A" text, "N" number, "D" date. */
	public static class Field {
		public String id;
		public String title;
		public String page = "1";
		public String type = "A";
		public String required = "false";
	}

	/** A submitted form (or, in drafts, one being filled in). */
	public static class Instance {
		public String ins_id = "0";
		public String tabid;
		public String topic;
		/** a0100 of the applicant. */
		public String applicant;
		/** yyyy-MM-dd HH:mm. */
		public String time;
		public String state = RUNNING;
		public List<String> approvers = new ArrayList<String>();
		/** Object ids: "Usr00000001" for a person, a codeitemid for a unit or post. */
		public List<String> objects = new ArrayList<String>();
		/** Objects whose submit box is cleared. */
		public List<String> unchecked = new ArrayList<String>();
		/** objectId -> field id -> value. */
		public Map<String, Map<String, String>> values = new LinkedHashMap<String, Map<String, String>>();
		/** {appuser, a0101, end_date, sp_yj, content}; the first entry is the applicant's. */
		public List<Map<String, String>> history = new ArrayList<Map<String, String>>();
	}

	/** One approval step of an instance, waiting for or done by its receiver. */
	public static class Task {
		public String task_id;
		public String ins_id;
		public String step = "0";
		public String receiver;
		public String sender;
		public String time;
		public String done_time = "";
		/** "0" high, "1" normal, "2" low. */
		public String pri = "1";
		public String state = WAITING;
	}

	public Template template(String tabid) {
		for (Template template : templates) {
			if (template.tabid.equals(tabid)) {
				return template;
			}
		}
		return null;
	}

	public Instance instance(String insId) {
		for (Instance instance : instances) {
			if (instance.ins_id.equals(insId)) {
				return instance;
			}
		}
		return null;
	}

	public Task task(String taskId) {
		for (Task task : tasks) {
			if (task.task_id.equals(taskId)) {
				return task;
			}
		}
		return null;
	}

	/** The last task of an instance (its waiting one while it runs). */
	public Task lastTask(Instance instance) {
		Task last = null;
		for (Task task : tasks) {
			if (task.ins_id.equals(instance.ins_id)) {
				last = task;
			}
		}
		return last;
	}

	/** The user's new application of a template, made when first asked for. */
	public Instance draft(Data data, User user, String tabid) {
		String key = user.a0100 + "/" + tabid;
		Instance draft = drafts.get(key);
		Template template = template(tabid);
		if (draft == null && template != null) {
			draft = new Instance();
			draft.tabid = tabid;
			draft.applicant = user.a0100;
			draft.objects.addAll("true".equals(template.self)
					? Collections.singletonList(user.dbname + user.a0100) : template.objects);
			drafts.put(key, draft);
		}
		return draft;
	}

	/** Next free id among the given ones (numbers as strings). */
	static String nextId(List<String> ids) {
		long max = 0;
		for (String id : ids) {
			max = Math.max(max, Long.parseLong(id));
		}
		return String.valueOf(max + 1);
	}
}
