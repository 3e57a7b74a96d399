/*
 * Stand-in for the organisation's business server: POST /mobile/trans. Reads
 * {"serviceId","etoken","params"}, hands it to the service registered for serviceId and
 * answers its reply as JSON (always HTTP 200; errors as succeed "false" with a message).
 */
package standin;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

class TransHandler implements HttpHandler {

	private static final Type PARAMS_TYPE = new TypeToken<Map<String, Object>>() {
	}.getType();

	private final StandInServer server;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	TransHandler(StandInServer server) {
		this.server = server;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, Object> reply;
		Call call = null;
		try {
			JsonObject body = gson.fromJson(new String(Http.readBody(exchange), "UTF-8"), JsonObject.class);
			if (body == null) {
				throw new Refused("Empty request.");
			}
			JsonElement params = body.get("params");
			call = new Call(server, string(body.get("serviceId")), string(body.get("etoken")),
					params == null || params.isJsonNull() ? null
							: gson.<Map<String, Object>> fromJson(params, PARAMS_TYPE),
					Http.cookie(exchange, "JSESSIONID"), Http.baseUrl(exchange, server.port()));
			Service service = Services.get(call.serviceId());
			if (service == null) {
				throw new Refused("Unknown service " + call.serviceId() + ".");
			}
			if (service.needsUser()) {
				call.user();
			}
			reply = service.handle(call);
		} catch (Refused e) {
			reply = failure(call, e.getMessage());
		} catch (JsonParseException e) {
			reply = failure(call, "Bad request: " + e.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = failure(call, "Server error: " + e);
		}
		if (call != null && call.setCookie() != null) {
			exchange.getResponseHeaders().add("Set-Cookie", call.setCookie());
		}
		Http.send(exchange, 200, "application/json; charset=UTF-8", gson.toJson(reply).getBytes("UTF-8"));
	}

	private static Map<String, Object> failure(Call call, String message) {
		if (call != null) {
			return Reply.fail(call, message);
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("succeed", "false");
		reply.put("message", message);
		return reply;
	}

	private static String string(JsonElement element) {
		return element == null || element.isJsonNull() ? null : element.getAsString();
	}
}
