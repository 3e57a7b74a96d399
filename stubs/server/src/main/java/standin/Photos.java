/*
 * Stand-in for the organisation's business server: person photos. Replies name
 * <url param>/photo/<nbase><a0100>.png; GET of that path serves a small PNG of one colour
 * per person.
 */
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class Photos implements HttpHandler {

	static final String PATH = "/photo/";
	private static final int SIZE = 64;

	static {
		System.setProperty("java.awt.headless", "true");
	}

	private final StandInServer server;

	Photos(StandInServer server) {
		this.server = server;
	}

	/** The photo URL of a person, on the base the request names (photoUrl, else url, else Host). */
	public static String url(Call call, Person person) {
		return url(call, person.nbase, person.a0100);
	}

	public static String url(Call call, String nbase, String a0100) {
		String base = call.param("photoUrl");
		if (base == null || base.length() == 0) {
			base = call.param("url");
		}
		if (base == null || base.length() == 0) {
			base = call.baseUrl();
		}
		return base + PATH + nbase + a0100 + ".png";
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String name = path.substring(path.indexOf(PATH) + PATH.length());
		Person person = name.endsWith(".png")
				? server.data().personByKey(name.substring(0, name.length() - 4)) : null;
		if (person == null) {
			Http.notFound(exchange);
			return;
		}
		Http.send(exchange, 200, "image/png", png(person));
	}

	static byte[] png(Person person) throws IOException {
		BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB(((person.nbase + person.a0100).hashCode() & 0xff) / 256f, 0.5f, 0.85f);
		for (int y = 0; y < SIZE; y++) {
			for (int x = 0; x < SIZE; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}
}
