/*
 * Stand-in for the organisation's business server: the server itself (JDK HttpServer, loopback only).
 * Tests call start(0) in-process; the start command runs main with a port (default 8080).
 * Pages other than /mobile/trans are one createContext line each in the constructor.
 */
package standin;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpServer;

public class StandInServer {

	private final Data data;
	private final HttpServer http;
	/** JSESSIONID -> username. */
	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	private final SecureRandom random = new SecureRandom();

	private StandInServer(Data data, int port) throws IOException {
		this.data = data;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/mobile/trans", new TransHandler(this));
		VersionPages versionPages = new VersionPages(this);
		http.createContext(VersionPages.CHECK_PATH, versionPages);
		http.createContext(VersionPages.DOWNLOAD_PATH, versionPages);
		http.createContext(Photos.PATH, new Photos(this));
		http.createContext(SalaryCardPages.PATH, new SalaryCardPages(this));
		http.createContext(FormPages.PATH, new FormPages(this));
		http.start();
	}

	/** Starts a server with a fresh copy of the data on the port (0 = a free port). */
	public static StandInServer start(int port) throws IOException {
		return new StandInServer(Data.load(), port);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The in-memory data; tests may read and change it. */
	public Data data() {
		return data;
	}

	/** Approves a waiting binding request: the device becomes bound. False if none was waiting. */
	public boolean approveDevice(String username, String deviceid) {
		User user = data.user(username);
		if (user == null || !User.DEVICE_WAITING.equals(user.devices.get(deviceid))) {
			return false;
		}
		user.devices.put(deviceid, User.DEVICE_BOUND);
		return true;
	}

	/** Opens a session for the user and returns its id. */
	String newSession(User user) {
		String id = new BigInteger(128, random).toString(16).toUpperCase();
		sessions.put(id, user.username);
		return id;
	}

	/** The user of a session, or null. */
	User sessionUser(String sessionId) {
		String username = sessionId == null ? null : sessions.get(sessionId);
		return username == null ? null : data.user(username);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		StandInServer server = start(port);
		System.out.println("Stand-in server listening on port " + server.port());
	}
}
