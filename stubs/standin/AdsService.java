/*
 * Answers the exact paths /ads and /ads/terms with fixed HTML pages, and any deeper path with 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the ad server whose page the painting screen shows under the canvas
 * (AdsenceView loads R.string.url_ads, /ads), and for the posting terms page that the post
 * screen links to (R.string.agreement_uri, /ads/terms). Plain pages; no ads are served.
 */
public final class AdsService {

	public static final String ADS_PATH = "/ads";

	private AdsService() {
	}

	static void register(HttpServer server) {
		server.createContext(ADS_PATH, AdsService::page);
	}

	static void page(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String body;
		if (path.equals(ADS_PATH)) {
			body = "<html><body style=\"margin:0;background:#eee;font:14px sans-serif\">"
					+ "<div style=\"padding:14px;text-align:center\">Ad space (stand-in)</div></body></html>";
		} else if (path.equals(ADS_PATH + "/terms")) {
			body = "<html><body><h3>Posting terms (stand-in)</h3>"
					+ "<p>Posted drawings are shown to everyone in the posts gallery.</p></body></html>";
		} else {
			StubServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		StubServer.send(ex, 200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}
}
