/*
 * Stand-in for the organisation's business server: the form page the app's WebView shows,
 * /mob_template/mobile/template.jsp?tabid&taskid&objid&pagenum&infor_type&selfapply (session
 * cookie). GET: one page of the template with the selected object's fields from the data,
 * read-only unless the form is a new application or a task waiting for the user. POST
 * (action=save: the fields, and with flag "2" the check of required fields before the page calls
 * Android.workflowRun('2'); action=calculate: midValue "desc:value,..." from the formula inputs,
 * whose product goes to the template's target field): a JSON reply.
 */
package standin;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import standin.WorkflowData.Field;
import standin.WorkflowData.Instance;
import standin.WorkflowData.Template;

class FormPages implements HttpHandler {

	static final String PATH = "/mob_template/mobile/template.jsp";

	private final StandInServer server;

	FormPages(StandInServer server) {
		this.server = server;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		boolean post = "POST".equals(exchange.getRequestMethod());
		Map<String, Object> params = new LinkedHashMap<String, Object>(Http.query(exchange));
		if (post) {
			for (String pair : new String(Http.readBody(exchange), "UTF-8").split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		params.put("task_id", params.get("taskid"));
		Call call = new Call(server, "page", null, params, Http.cookie(exchange, "JSESSIONID"),
				Http.baseUrl(exchange, server.port()));
		try {
			if (!post) {
				Http.send(exchange, 200, "text/html; charset=UTF-8", page(call).getBytes("UTF-8"));
				return;
			}
			Map<String, Object> reply = "calculate".equals(call.param("action")) ? calculate(call) : save(call);
			reply.put("succeed", "true");
			send(exchange, reply);
		} catch (Refused e) {
			if (!post) {
				Http.send(exchange, 403, "text/plain; charset=UTF-8", e.getMessage().getBytes("UTF-8"));
				return;
			}
			Map<String, Object> reply = new LinkedHashMap<String, Object>();
			reply.put("succeed", "false");
			reply.put("message", e.getMessage());
			send(exchange, reply);
		}
	}

	private static void send(HttpExchange exchange, Map<String, Object> reply) throws IOException {
		String json = new GsonBuilder().disableHtmlEscaping().create().toJson(reply);
		Http.send(exchange, 200, "application/json; charset=UTF-8", json.getBytes("UTF-8"));
	}

	private String page(Call call) {
		Instance form = Service9102009001.form(call);
		Template template = server.data().workflow.template(form.tabid);
		String objid = call.param("objid");
		String pagenum = call.param("pagenum");
		boolean editable = Service9102009001.editable(call, call.param("task_id"));
		StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(template.name)
				+ "</title>\n<script>\nvar form={tabid:'" + js(form.tabid) + "',taskid:'" + js(call.param("task_id"))
				+ "',objid:'" + js(objid) + "',editable:" + editable + "};\n" + SCRIPT + "</script></head>\n<body>\n");
		String title = "";
		for (Map<String, String> page : template.pages) {
			if (page.get("pagenum").equals(pagenum)) {
				title = page.get("title");
			}
		}
		html.append("<h3>").append(esc(template.name)).append(" - ").append(esc(title)).append("</h3>\n");
		if (objid == null || !form.objects.contains(objid)) {
			return html.append("<p>No object selected.</p>\n</body></html>\n").toString();
		}
		Map<String, String> row = Service9102009001.objectRow(call, template, objid);
		html.append("<p id=\"object\">").append(esc(row.get("name"))).append(" (").append(esc(row.get("desc")))
				.append(")</p>\n<table>\n");
		Map<String, String> values = form.values.get(objid);
		for (Field field : template.fields) {
			if (!field.page.equals(pagenum)) {
				continue;
			}
			String value = values == null || values.get(field.id) == null ? "" : values.get(field.id);
			html.append("<tr><td><label for=\"").append(field.id).append("\">").append(esc(field.title))
					.append("true".equals(field.required) ? " *" : "").append("</label></td><td><input id=\"")
					.append(field.id).append("\" name=\"").append(field.id).append("\" value=\"").append(esc(value))
					.append("\"");
			if (!editable) {
				html.append(" disabled");
			} else if ("D".equals(field.type)) {
				html.append(" readonly onclick=\"Android.getDateForWeb(this.id,this.value,'true')\"");
			} else if ("N".equals(field.type)) {
				html.append(" type=\"number\"");
			}
			html.append("></td></tr>\n");
		}
		return html.append("</table>\n</body></html>\n").toString();
	}

	/** Stores the posted fields of the object; with flag "2" also checks the required fields. */
	private Map<String, Object> save(Call call) {
		Instance form = Service9102009001.editableForm(call);
		Template template = server.data().workflow.template(form.tabid);
		String objid = call.param("objid");
		if (form.objects.contains(objid)) {
			for (Field field : template.fields) {
				if (call.param(field.id) != null) {
					values(form, objid).put(field.id, call.param(field.id).trim());
				}
			}
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		if ("2".equals(call.param("flag"))) {
			for (String objectId : form.objects) {
				for (Field field : template.fields) {
					String value = values(form, objectId).get(field.id);
					if ("true".equals(field.required) && (value == null || value.length() == 0)) {
						reply.put("valid", "false");
						reply.put("message", "Fill in " + field.title + " of "
								+ Service9102009001.objectRow(call, template, objectId).get("name") + ".");
						return reply;
					}
				}
			}
			reply.put("valid", "true");
		}
		return reply;
	}

	/** Stores the formula inputs of the object and their product in the target field. */
	private Map<String, Object> calculate(Call call) {
		Instance form = Service9102009001.editableForm(call);
		Template template = server.data().workflow.template(form.tabid);
		String objid = call.param("objid");
		if (!form.objects.contains(objid) || template.calculate.isEmpty()) {
			throw new Refused("Nothing to calculate.");
		}
		Map<String, String> inputs = new LinkedHashMap<String, String>();
		for (String part : String.valueOf(call.param("midValue")).split(",")) {
			int colon = part.indexOf(':');
			if (colon > 0) {
				inputs.put(part.substring(0, colon), part.substring(colon + 1).trim());
			}
		}
		Map<String, String> result = new LinkedHashMap<String, String>();
		BigDecimal product = BigDecimal.ONE;
		for (Map<String, String> item : template.calculate) {
			String value = inputs.get(item.get("itemdesc"));
			if (value == null) {
				throw new Refused("Missing " + item.get("itemdesc") + ".");
			}
			result.put(item.get("field"), value);
			if ("N".equals(item.get("itemtype"))) {
				try {
					product = product.multiply(new BigDecimal(value.length() == 0 ? "0" : value));
				} catch (NumberFormatException e) {
					throw new Refused(item.get("itemdesc") + " is not a number.");
				}
			}
		}
		result.put(template.calculateTarget, product.stripTrailingZeros().toPlainString());
		values(form, objid).putAll(result);
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("values", result);
		return reply;
	}

	private static Map<String, String> values(Instance form, String objid) {
		Map<String, String> values = form.values.get(objid);
		if (values == null) {
			values = new LinkedHashMap<String, String>();
			form.values.put(objid, values);
		}
		return values;
	}

	/** Http.escape, and quotes for attribute values. */
	private static String esc(String text) {
		return Http.escape(text).replace("\"", "&quot;");
	}

	private static String js(String text) {
		return text == null ? "" : text.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c");
	}

	/** The functions the app calls (javascript:...) and their calls back to Android. */
	private static final String SCRIPT = "function enc(v){return encodeURIComponent(v);}\n"
			+ "function send(action,body){var x=new XMLHttpRequest();x.open('POST',location.pathname,false);"
			+ "x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');"
			+ "x.send('action='+action+'&tabid='+enc(form.tabid)+'&taskid='+enc(form.taskid)+'&objid='+enc(form.objid)+body);"
			+ "return JSON.parse(x.responseText);}\n"
			+ "function fields(){var s='',l=document.getElementsByTagName('input');"
			+ "for(var i=0;i<l.length;i++)s+='&'+enc(l[i].name)+'='+enc(l[i].value);return s;}\n"
			+ "function SaveTempletData(ins_id,tabid,taskid,infor_type,objid,pagenum,flag,selfapply){"
			+ "if(!form.editable)return;var r=send('save',fields()+'&flag='+enc(flag));"
			+ "if(r.succeed!='true'||r.valid=='false')Android.showToast(r.message);"
			+ "else if(flag=='2')Android.workflowRun('2');}\n"
			+ "function calculate(tabid,ins_id,selfapply,midValue){var r=send('calculate','&midValue='+enc(midValue));"
			+ "if(r.succeed!='true'){Android.showToast(r.message);return;}"
			+ "for(var k in r.values){var e=document.getElementById(k);if(e)e.value=r.values[k];}}\n"
			+ "function getValadateFlag(){}\n"
			+ "function setDateForWeb(objId,date){document.getElementById(objId).value=date;}\n";
}
