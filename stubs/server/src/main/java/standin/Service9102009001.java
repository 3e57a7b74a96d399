/*
 * Stand-in for the organisation's business server: 9102009001, workflow. transType 1 to-do (or
 * handled) tasks, 2 handled tasks, 3 my applications, 4 the template catalogue, 6 the objects of a
 * form, 7 a form's pages, formula inputs, person picker and table, 8 delete an object, 9 submit a
 * form (a new application or the approval of a task), 10 add picked people to a form, 16 the
 * approval path, 18 select objects by condition, 20 merge and 21 transfer the units of a form, 22
 * the attendance application forms (kqMap), limited to the function ids the user has.
 */
package standin;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.WorkflowData.Instance;
import standin.WorkflowData.Task;
import standin.WorkflowData.Template;

public class Service9102009001 implements Service {

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	@Override
	public Map<String, Object> handle(Call call) {
		String transType = call.transType();
		if ("1".equals(transType)) {
			return tasks(call);
		} else if ("2".equals(transType)) {
			return handled(call);
		} else if ("3".equals(transType)) {
			return applications(call);
		} else if ("4".equals(transType)) {
			return templates(call);
		} else if ("6".equals(transType)) {
			return objects(call);
		} else if ("7".equals(transType)) {
			return formInfo(call);
		} else if ("8".equals(transType)) {
			return deleteObject(call);
		} else if ("9".equals(transType)) {
			return submit(call);
		} else if ("10".equals(transType)) {
			return addObjects(call);
		} else if ("16".equals(transType)) {
			return approvalPath(call);
		} else if ("18".equals(transType)) {
			return selectByCondition(call);
		} else if ("20".equals(transType)) {
			return merge(call);
		} else if ("21".equals(transType)) {
			return transfer(call);
		} else if ("22".equals(transType)) {
			return kqMenu(call);
		}
		return Reply.unknownTransType(call);
	}

	private Map<String, Object> kqMenu(Call call) {
		User user = call.user();
		Map<String, List<Map<String, String>>> kqMap = new LinkedHashMap<String, List<Map<String, String>>>();
		for (Map.Entry<String, List<Map<String, String>>> entry : call.data().workflow.kqMap.entrySet()) {
			if (user.hasFunc(entry.getKey())) {
				kqMap.put(entry.getKey(), entry.getValue());
			}
		}
		Map<String, Object> reply = Reply.ok(call);
		reply.put("kqMap", kqMap);
		return reply;
	}

	/** 1: the user's tasks, waiting (bs_flag "1") or handled ("3"), newest first. */
	private Map<String, Object> tasks(Call call) {
		WorkflowData wf = call.data().workflow;
		String a0100 = call.user().a0100;
		String state = "3".equals(call.param("bs_flag")) ? WorkflowData.DONE : WorkflowData.WAITING;
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Task task : newestFirst(wf.tasks)) {
			Instance instance = wf.instance(task.ins_id);
			if (task.receiver.equals(a0100) && task.state.equals(state) && matches(call, instance.topic, task.time)) {
				Map<String, String> row = formKeys(wf, instance, task);
				row.put("senduser", name(call, task.sender));
				row.put("receive_time", task.time);
				row.put("state", WorkflowData.WAITING.equals(task.state) ? "Waiting" : "Handled");
				row.put("task_pri", task.pri);
				rows.add(row);
			}
		}
		Map<String, Object> reply = Reply.ok(call);
		reply.put("inWaitingTaskList", Paging.page(rows, call));
		return reply;
	}

	/** 2: the tasks the user has handled, newest first. */
	private Map<String, Object> handled(Call call) {
		WorkflowData wf = call.data().workflow;
		String a0100 = call.user().a0100;
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Task task : newestFirst(wf.tasks)) {
			Instance instance = wf.instance(task.ins_id);
			if (task.receiver.equals(a0100) && WorkflowData.DONE.equals(task.state)
					&& matches(call, instance.topic, task.done_time)) {
				rows.add(resolvedRow(call, instance, task, name(call, task.sender), task.time + "~" + task.done_time));
			}
		}
		Map<String, Object> reply = Reply.ok(call);
		reply.put("resloveTaskList", Paging.page(rows, call));
		return reply;
	}

	/** 3: the user's applications, in progress (query_method "0") or finished ("1"). */
	private Map<String, Object> applications(Call call) {
		WorkflowData wf = call.data().workflow;
		User user = call.user();
		String state = "1".equals(call.param("query_method")) ? WorkflowData.FINISHED : WorkflowData.RUNNING;
		List<Instance> instances = new ArrayList<Instance>(wf.instances);
		Collections.reverse(instances);
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Instance instance : instances) {
			if (instance.applicant.equals(user.a0100) && instance.state.equals(state)
					&& matches(call, instance.topic, instance.time)) {
				rows.add(resolvedRow(call, instance, wf.lastTask(instance), user.fullname, instance.time));
			}
		}
		Map<String, Object> reply = Reply.ok(call);
		reply.put("resloveTaskList", Paging.page(rows, call));
		return reply;
	}

	private Map<String, String> resolvedRow(Call call, Instance instance, Task task, String user, String time) {
		WorkflowData wf = call.data().workflow;
		Map<String, String> row = formKeys(wf, instance, task);
		Task last = wf.lastTask(instance);
		boolean running = WorkflowData.RUNNING.equals(instance.state);
		row.put("title", instance.topic);
		row.put("user", user);
		row.put("time", time);
		row.put("curr_user", running && last != null ? name(call, last.receiver) : "");
		row.put("task_state", running ? "In progress" : "Finished");
		return row;
	}

	/** The keys a row needs to open its form. */
	private static Map<String, String> formKeys(WorkflowData wf, Instance instance, Task task) {
		Template template = wf.template(instance.tabid);
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("task_topic", instance.topic);
		row.put("tabid", instance.tabid);
		row.put("task_id", task == null ? "0" : task.task_id);
		row.put("ins_id", instance.ins_id);
		row.put("infor_type", template.infor_type);
		row.put("factorFlag", template.factorFlag);
		row.put("operationtype", template.operationtype);
		return row;
	}

	/** 4: self-service templates (selfapply "1"), else the categories or one category's templates. */
	private Map<String, Object> templates(Call call) {
		WorkflowData wf = call.data().workflow;
		Map<String, Object> reply = Reply.ok(call);
		boolean self = "1".equals(call.param("selfapply"));
		String category = call.param("id");
		if (!self && category == null) {
			reply.put("flag", "1");
			reply.put("firsttemplate", wf.categories);
			return reply;
		}
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Template template : wf.templates) {
			if (self ? "true".equals(template.self) : category.equals(template.category)) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("name", template.name);
				row.put("tabid", template.tabid);
				row.put("ins_id", "0");
				row.put("task_id", "0");
				row.put("infor_type", template.infor_type);
				row.put("factorFlag", template.factorFlag);
				row.put("operationtype", template.operationtype);
				list.add(row);
			}
		}
		reply.put("flag", "2");
		reply.put("nexttemplate", list);
		return reply;
	}

	/** 6: the objects of a form, paged, filtered by searchValue. */
	private Map<String, Object> objects(Call call) {
		Instance form = form(call);
		Template template = call.data().workflow.template(form.tabid);
		String search = call.param("searchValue");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (String objectId : form.objects) {
			Map<String, String> row = objectRow(call, template, objectId);
			if (search == null || row.get("name").contains(search)) {
				row.put("submitFlag", form.unchecked.contains(objectId) ? "0" : "1");
				rows.add(row);
			}
		}
		Map<String, Object> reply = Reply.ok(call);
		reply.put("businessDataList", Paging.page(rows, call));
		return reply;
	}

	static Map<String, String> objectRow(Call call, Template template, String objectId) {
		Data data = call.data();
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("objectId", objectId);
		row.put("infor_type", template.infor_type);
		row.put("target", "false");
		Person person = "1".equals(template.infor_type) ? data.personByKey(objectId) : null;
		if (person != null) {
			row.put("name", person.name);
			row.put("desc", data.unitName(person.department) + " / " + data.unitName(person.post));
			row.put("photo", Photos.url(call, person));
			row.put("groupid", data.unitName(person.unit));
		} else {
			Unit unit = data.unit(objectId);
			row.put("name", unit == null ? objectId : unit.name);
			row.put("desc", objectId);
			row.put("groupid", "");
			String start = data.workflow.unitStart.get(objectId);
			row.put("start_date", start == null ? "" : start);
		}
		row.put("groupId", row.get("groupid"));
		return row;
	}

	/**
	 * 7: the pages of a form, its formula inputs, its person picker, and the table of its units:
	 * the template's for a new application, with "_t<task_id>" for a task's.
	 */
	private Map<String, Object> formInfo(Call call) {
		Template template = call.data().workflow.template(form(call).tabid);
		String taskId = call.param("task_id");
		Map<String, Object> reply = Reply.ok(call);
		reply.put("pageList", template.pages);
		reply.put("calculateList", template.calculate);
		reply.put("table_name", template.table_name.length() == 0 || "0".equals(taskId) ? template.table_name
				: template.table_name + "_t" + taskId);
		reply.put("selectFlag", template.selectFlag);
		return reply;
	}

	/** 10: the picked people join the form; a one-person picker ("1") makes the person its only object. */
	private Map<String, Object> addObjects(Call call) {
		Instance form = editableForm(call);
		List<Object> ids = call.listParam("objectIds");
		if (ids == null || ids.isEmpty()) {
			throw new Refused("Pick at least one person.");
		}
		if ("1".equals(call.data().workflow.template(form.tabid).selectFlag)) {
			form.objects.clear();
		}
		for (Object id : ids) {
			if (call.data().personByKey(String.valueOf(id)) != null && !form.objects.contains(String.valueOf(id))) {
				form.objects.add(String.valueOf(id));
			}
		}
		return Reply.ok(call);
	}

	/** The form whose units a table_name (from 7) names. */
	private static Instance tableForm(Call call) {
		String name = String.valueOf(call.param("table_name"));
		for (Template template : call.data().workflow.templates) {
			String table = template.table_name;
			if (table.length() > 0 && (name.equals(table) || name.startsWith(table + "_t"))) {
				return editableForm(call, template.tabid, name.equals(table) ? "0" : name.substring(table.length() + 2));
			}
		}
		throw new Refused("Unknown table " + name + ".");
	}

	/**
	 * 20: the form's other units merge into combinecodeitemid, which takes the name
	 * tarcodeitemdesc: their children and people move to it and they are removed.
	 */
	private Map<String, Object> merge(Call call) {
		Instance form = tableForm(call);
		Data data = call.data();
		String target = call.param("combinecodeitemid");
		String name = call.param("tarcodeitemdesc");
		Unit into = data.unit(target);
		if (into == null || !form.objects.contains(target) || name == null || name.trim().length() == 0) {
			throw new Refused("Choose a unit of the form and the name after the merge.");
		}
		for (String id : new ArrayList<String>(form.objects)) {
			Unit unit = data.unit(id);
			if (unit == null || id.equals(target)) {
				continue;
			}
			for (Unit child : data.units) {
				if (child.parentid.equals(id)) {
					child.parentid = target;
				}
			}
			for (Person person : data.people) {
				person.unit = id.equals(person.unit) ? target : person.unit;
				person.department = id.equals(person.department) ? target : person.department;
				person.post = id.equals(person.post) ? target : person.post;
			}
			data.units.remove(unit);
			form.objects.remove(id);
		}
		into.name = name.trim();
		data.workflow.unitStart.put(target, call.param("end_date"));
		return Reply.ok(call);
	}

	/**
	 * 21: the form's units move under transfercodeitemid (transferMessage "saveok"), unless that
	 * is one of them or lies below one (transferMessage says so).
	 */
	private Map<String, Object> transfer(Call call) {
		Instance form = tableForm(call);
		Data data = call.data();
		String parent = call.param("transfercodeitemid");
		if (parent == null || data.unit(parent) == null) {
			throw new Refused("Choose the target organisation.");
		}
		Map<String, Object> reply = Reply.ok(call);
		for (String id : form.objects) {
			for (Unit up = data.unit(parent); up != null; up = data.unit(up.parentid)) {
				if (up.codeitemid.equals(id)) {
					reply.put("transferMessage", up.name + " cannot move under itself.");
					return reply;
				}
			}
		}
		for (String id : form.objects) {
			Unit unit = data.unit(id);
			if (unit != null) {
				unit.parentid = parent;
				data.workflow.unitStart.put(id, call.param("end_date"));
				Unit top = unit;
				while (!"UN".equals(top.codesetid) && data.unit(top.parentid) != null) {
					top = data.unit(top.parentid);
				}
				for (Person person : data.people) {
					if (id.equals(person.department)) {
						person.unit = top.codeitemid;
					}
				}
			}
		}
		reply.put("transferMessage", "saveok");
		return reply;
	}

	/** 8: removes an object from a form the user may change. */
	private Map<String, Object> deleteObject(Call call) {
		Instance form = editableForm(call);
		if (!form.objects.remove(call.param("objectId"))) {
			throw new Refused("The object is not in this form.");
		}
		form.values.remove(call.param("objectId"));
		return Reply.ok(call);
	}

	/** 18: flag "1" makes the people of the template's condition unit the form's objects. */
	private Map<String, Object> selectByCondition(Call call) {
		Template template = call.data().workflow.template(call.param("tabid"));
		if (template == null || !"true".equals(template.factorFlag)) {
			throw new Refused("This form has no condition selection.");
		}
		Instance form = call.data().workflow.draft(call.data(), call.user(), template.tabid);
		if ("1".equals(call.param("flag"))) {
			form.objects.clear();
			for (Person person : call.data().people) {
				if (person.unit.equals(template.conditionUnit)) {
					form.objects.add(person.nbase + person.a0100);
				}
			}
		}
		return Reply.ok(call);
	}

	/**
	 * 9: submits a form. A new application (task_id "0") becomes an instance with a task for its
	 * first approver; an approved task is done and the next approver gets one, or the instance ends.
	 */
	private Map<String, Object> submit(Call call) {
		WorkflowData wf = call.data().workflow;
		User user = call.user();
		Instance form = editableForm(call);
		String now = LocalDateTime.now().format(TIME);
		Map<String, String> entry = new LinkedHashMap<String, String>();
		entry.put("a0101", user.fullname);
		entry.put("end_date", now);
		entry.put("content", "");
		if ("0".equals(call.param("task_id"))) {
			List<Object> flags = call.listParam("submitList");
			for (Object flag : flags == null ? Collections.emptyList() : flags) {
				String[] parts = String.valueOf(flag).split("`");
				form.unchecked.remove(parts[0]);
				if (parts.length > 1 && "0".equals(parts[1])) {
					form.unchecked.add(parts[0]);
				}
			}
			form.objects.removeAll(form.unchecked);
			if (form.objects.isEmpty()) {
				throw new Refused("Select at least one object to submit.");
			}
			Template template = wf.template(form.tabid);
			List<String> ids = new ArrayList<String>();
			for (Instance instance : wf.instances) {
				ids.add(instance.ins_id);
			}
			form.ins_id = WorkflowData.nextId(ids);
			form.topic = template.name + " - " + user.fullname;
			form.time = now;
			form.unchecked.clear();
			form.approvers.addAll(template.approvers);
			entry.put("appuser", "Applicant");
			entry.put("sp_yj", "Submitted");
			form.history.add(entry);
			wf.instances.add(form);
			wf.drafts.values().remove(form);
			nextTask(wf, form, 0, user, now);
			return Reply.ok(call, "Submitted for approval.");
		}
		Task task = wf.task(call.param("task_id"));
		task.state = WorkflowData.DONE;
		task.done_time = now;
		entry.put("appuser", "Approver");
		entry.put("sp_yj", "Agree");
		form.history.add(entry);
		nextTask(wf, form, Integer.parseInt(task.step) + 1, user, now);
		return Reply.ok(call, "Approved.");
	}

	private static void nextTask(WorkflowData wf, Instance instance, int step, User sender, String now) {
		if (step >= instance.approvers.size()) {
			instance.state = WorkflowData.FINISHED;
			return;
		}
		List<String> ids = new ArrayList<String>();
		for (Task task : wf.tasks) {
			ids.add(task.task_id);
		}
		Task task = new Task();
		task.task_id = WorkflowData.nextId(ids);
		task.ins_id = instance.ins_id;
		task.step = String.valueOf(step);
		task.receiver = instance.approvers.get(step);
		task.sender = sender.a0100;
		task.time = now;
		wf.tasks.add(task);
	}

	/** 16: the applicant's entry, then each approver's, then the one still waiting. */
	private Map<String, Object> approvalPath(Call call) {
		WorkflowData wf = call.data().workflow;
		Task task = wf.task(call.param("taskid"));
		if (task == null) {
			throw new Refused("Unknown task.");
		}
		Instance instance = wf.instance(task.ins_id);
		List<Map<String, String>> others = new ArrayList<Map<String, String>>(
				instance.history.subList(1, instance.history.size()));
		Task last = wf.lastTask(instance);
		if (WorkflowData.RUNNING.equals(instance.state) && WorkflowData.WAITING.equals(last.state)) {
			Map<String, String> waiting = new LinkedHashMap<String, String>();
			waiting.put("appuser", "Approver");
			waiting.put("a0101", name(call, last.receiver));
			waiting.put("end_date", "");
			waiting.put("sp_yj", "Waiting");
			waiting.put("content", "");
			others.add(waiting);
		}
		Template template = wf.template(instance.tabid);
		StringBuilder names = new StringBuilder();
		for (String objectId : instance.objects) {
			names.append(names.length() > 0 ? ", " : "").append(objectRow(call, template, objectId).get("name"));
		}
		Map<String, Object> reply = Reply.ok(call);
		reply.put("title", instance.topic);
		reply.put("name", "1".equals(template.infor_type) ? name(call, instance.applicant) : names.toString());
		reply.put("firstmap", instance.history.get(0));
		reply.put("otherList", others);
		return reply;
	}

	/** The form a request names: the instance of its task, or the user's new application. */
	static Instance form(Call call) {
		return form(call, call.param("tabid"), call.param("task_id"));
	}

	static Instance form(Call call, String tabid, String taskId) {
		WorkflowData wf = call.data().workflow;
		Instance form = null;
		if (taskId == null || "0".equals(taskId)) {
			form = wf.draft(call.data(), call.user(), tabid);
		} else if (wf.task(taskId) != null) {
			form = wf.instance(wf.task(taskId).ins_id);
		}
		if (form == null) {
			throw new Refused("Unknown form.");
		}
		return form;
	}

	/** As form, but refused unless it is a new application or a task waiting for the user. */
	static Instance editableForm(Call call) {
		return editableForm(call, call.param("tabid"), call.param("task_id"));
	}

	static Instance editableForm(Call call, String tabid, String taskId) {
		Instance form = form(call, tabid, taskId);
		if (!editable(call, taskId)) {
			throw new Refused("This form can no longer be changed.");
		}
		return form;
	}

	static boolean editable(Call call, String taskId) {
		Task task = taskId == null || "0".equals(taskId) ? null : call.data().workflow.task(taskId);
		return task == null ? taskId == null || "0".equals(taskId)
				: task.receiver.equals(call.user().a0100) && WorkflowData.WAITING.equals(task.state);
	}

	/** Whether a topic and time ("yyyy-MM-dd HH:mm") pass the form name and period filters. */
	private static boolean matches(Call call, String topic, String time) {
		String name = call.param("taskFormName");
		if (name != null && !topic.toLowerCase().contains(name.trim().toLowerCase())) {
			return false;
		}
		String date = time.substring(0, 10);
		if ("2".equals(call.param("query_type"))) {
			String start = day(call.param("startDate"));
			String end = day(call.param("endDate"));
			return (start.length() == 0 || date.compareTo(start) >= 0) && (end.length() == 0 || date.compareTo(end) <= 0);
		}
		int days = call.intParam("days", 0);
		return days <= 0 || !LocalDate.parse(date).isBefore(LocalDate.now().minusDays(days));
	}

	private static String day(String date) {
		return date == null ? "" : date.trim().replace('.', '-');
	}

	private static List<Task> newestFirst(List<Task> tasks) {
		List<Task> list = new ArrayList<Task>(tasks);
		Collections.sort(list, new Comparator<Task>() {
			@Override
			public int compare(Task a, Task b) {
				return b.time.compareTo(a.time);
			}
		});
		return list;
	}

	static String name(Call call, String a0100) {
		Person person = call.data().person(null, a0100);
		return person == null ? a0100 : person.name;
	}
}
