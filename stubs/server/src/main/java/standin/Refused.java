/*
 * Stand-in for the organisation's business server: thrown by a service to refuse a request;
 * the dispatcher answers {"succeed":"false","message":...}.
 */
package standin;

public class Refused extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public Refused(String message) {
		super(message);
	}
}
