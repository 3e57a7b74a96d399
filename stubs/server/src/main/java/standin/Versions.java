/*
 * Stand-in for the organisation's business server: app versions for the update check.
 * An update is offered when newest.code is higher than the app's versionCode.
 */
package standin;

public class Versions {

	/** The newest version on offer; a test may change its code. */
	public Version newest;

	public static class Version {
		public int code;
		public String name;
		public String desc;
	}
}
