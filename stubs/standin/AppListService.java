package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Stand-in for the app list service (the "more apps" server that the app list library reads).
 * {@code GET /applist/applist.php?local=<language>} answers a JSON array of the apps, each with
 * {@code package}, {@code icon}, {@code title} and {@code description} in the asked language (English
 * when the data has none in it), built from the data file stubs/applist/apps.tsv;
 * {@code GET /applist/icons/<name>} serves the icons from stubs/applist/icons/.
 */
public final class AppListService {

	static final File DIR = new File("stubs/applist");

	private AppListService() {
	}

	static void register(HttpServer server) {
		server.createContext("/applist/applist.php", AppListService::list);
		server.createContext("/applist/icons/", AppListService::icon);
	}

	static void list(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		String language = "en";
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith("local=")) {
				language = URLDecoder.decode(pair.substring(6), "UTF-8");
			}
		}
		List<String> rows = Files.readAllLines(new File(DIR, "apps.tsv").toPath(), StandardCharsets.UTF_8);
		String json = json(rows, language);
		if (json.equals("[]")) {
			json = json(rows, "en");
		}
		StubServer.send(ex, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
	}

	/** The rows (package, icon, language, title, description) of one language as a JSON array. */
	static String json(List<String> rows, String language) {
		StringBuilder out = new StringBuilder("[");
		for (String row : rows) {
			String[] f = row.split("\t");
			if (f.length < 5 || !f[2].equals(language)) {
				continue;
			}
			out.append(out.length() > 1 ? "," : "").append("{\"package\":").append(quote(f[0]))
					.append(",\"icon\":").append(quote(f[1])).append(",\"title\":").append(quote(f[3]))
					.append(",\"description\":").append(quote(f[4])).append('}');
		}
		return out.append(']').toString();
	}

	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static void icon(HttpExchange ex) throws IOException {
		File file = new File(new File(DIR, "icons"), new File(ex.getRequestURI().getPath()).getName());
		if (!file.isFile()) {
			StubServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		StubServer.send(ex, 200, "image/png", Files.readAllBytes(file.toPath()));
	}
}
