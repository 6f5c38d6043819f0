package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the posts gallery service: its receiving side. Takes the multipart post of a drawing
 * (TITLE, PN, TAG, CATEGORY, DEVICE, IMG), keeps the image and its fields, and answers 200 as the
 * service does; a post without an image is refused with 400.
 */
public final class PostsService {

	public static final String POST_PATH = "/posts/post";

	/** One posted drawing. */
	public static final class Post {
		public final String fileName;
		public final String title;
		public final String penName;
		public final String tags;
		public final String category;
		public final String device;
		public final String date;
		public final byte[] image;
		public int likes;
		public int downloads;

		Post(String fileName, Map<String, String> fields, byte[] image) {
			this.fileName = fileName;
			this.title = fields.getOrDefault("TITLE", "");
			this.penName = fields.getOrDefault("PN", "");
			this.tags = fields.getOrDefault("TAG", "");
			this.category = fields.getOrDefault("CATEGORY", "0");
			this.device = fields.getOrDefault("DEVICE", "");
			this.date = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date());
			this.image = image;
		}
	}

	private static final List<Post> POSTS = new ArrayList<Post>();

	private PostsService() {
	}

	/** The posts stored so far, newest last. */
	public static synchronized List<Post> posts() {
		return new ArrayList<Post>(POSTS);
	}

	public static synchronized void clear() {
		POSTS.clear();
	}

	static void register(HttpServer server) {
		server.createContext(POST_PATH, PostsService::receive);
	}

	static void receive(HttpExchange ex) throws IOException {
		byte[] body = StubServer.readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher m = type == null ? null : Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (!"POST".equals(ex.getRequestMethod()) || m == null || !m.find()) {
			StubServer.send(ex, 400, "text/plain", "bad request".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Map<String, String> fields = new HashMap<String, String>();
		byte[] image = null;
		for (byte[] part : split(body, ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1))) {
			int head = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
			if (head < 0) {
				continue;
			}
			String headers = new String(part, 0, head, StandardCharsets.UTF_8);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (!name.find()) {
				continue;
			}
			byte[] content = Arrays.copyOfRange(part, head + 4, Math.max(head + 4, part.length - 2));
			if (headers.contains("filename=")) {
				image = content;
			} else {
				fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
			}
		}
		if (image == null || image.length == 0) {
			StubServer.send(ex, 400, "text/plain", "no image".getBytes(StandardCharsets.UTF_8));
			return;
		}
		synchronized (PostsService.class) {
			POSTS.add(new Post("p" + (POSTS.size() + 1) + ".png", fields, image));
		}
		StubServer.send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
	}

	private static List<byte[]> split(byte[] body, byte[] boundary) {
		List<byte[]> parts = new ArrayList<byte[]>();
		int at = indexOf(body, boundary, 0);
		while (at >= 0) {
			int start = at + boundary.length + 2;
			int next = indexOf(body, boundary, start);
			if (next < 0) {
				break;
			}
			parts.add(Arrays.copyOfRange(body, start, next));
			at = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] find, int from) {
		outer:
		for (int i = from; i <= data.length - find.length; i++) {
			for (int j = 0; j < find.length; j++) {
				if (data[i + j] != find[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
