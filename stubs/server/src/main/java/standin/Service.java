/*
 * Stand-in for the organisation's business server: one service id.
 * Each service id has one class (ServiceNNNNNNNNNN) implementing this, registered in Services.
 */
package standin;

import java.util.Map;

public interface Service {

	/** Answers one request; the reply is built with Reply.ok / Reply.fail, or a Refused is thrown. */
	Map<String, Object> handle(Call call);

	/** Whether the request must come from a signed-in user (a session cookie, which only a sign-in from a bound device makes). */
	default boolean needsUser() {
		return true;
	}
}
