/*
 * Serves one feed document over HTTP on every path, on the loopback address and at the port of the
 * Rss84467 feed address from the app's strings, which the tests' hosts file points that host to.
 * Each request bumps a counter and gets the current body as UTF-8 XML. A test may swap the body
 * between fetches. The constructor binds and starts the server, so two instances cannot be open at
 * once, and one must be closed before another is built.
 */
package org.syroren.Gazimustafakemal;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.RuntimeEnvironment;

/**
 * Serves a feed document on every path from 127.0.0.1 at the configured feeds' port, which the
 * tests' hosts file maps their host to, and counts the requests.
 */
class RssFeedServer implements AutoCloseable {
	/**
	 * Three items out of date order, so a list sorted by date differs from feed order; the first
	 * item's description carries escaped HTML.
	 */
	static final String RSS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<rss version=\"2.0\"><channel><title>Test feed</title><link>http://feeds.example.test/</link>\n"
			+ "<item><title>Second entry</title><link>https://news.example.test/2.html</link><guid>id-2</guid>"
			+ "<description>&lt;p&gt;Body of the &lt;b&gt;second&lt;/b&gt; entry&lt;/p&gt;</description>"
			+ "<pubDate>Tue, 10 Nov 2026 09:30:00 +0100</pubDate></item>\n"
			+ "<item><title>Newest entry</title><link>https://news.example.test/3.html</link><guid>id-3</guid>"
			+ "<description>Body of the newest entry</description>"
			+ "<pubDate>Wed, 11 Nov 2026 08:00:00 GMT</pubDate></item>\n"
			+ "<item><title>Oldest entry</title><link>https://news.example.test/1.html</link><guid>id-1</guid>"
			+ "<description>Body of the oldest entry</description>"
			+ "<pubDate>Mon, 09 Nov 2026 23:15:00 -0500</pubDate></item>\n"
			+ "</channel></rss>\n";

	/**
	 * Incremented once per served request on the pool's threads; atomic because requests may be
	 * handled concurrently.
	 */
	final AtomicInteger requests = new AtomicInteger();
	/** The document served, which a test may swap. */
	volatile String body;

	/**
	 * Only the port of this address is used for binding, and url keeps its scheme, host and port.
	 */
	private final URI feed = URI.create(RuntimeEnvironment.getApplication().getString(R.string.Rss84467_rss_feed_url));
	private final HttpServer server;

	RssFeedServer(String body) throws IOException {
		this.body = body;
		// A backlog of 0 leaves the queue length to the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), feed.getPort()), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			// The body is read per request, so a swap takes effect at the next fetch. The length
			// sent is the byte count, not the character count.
			byte[] bytes = this.body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/**
	 * Resolves the path against the feed address; a path starting with a slash replaces the whole
	 * path and keeps the scheme, host and port.
	 */
	String url(String path) {
		return feed.resolve(path).toString();
	}

	@Override
	public void close() {
		// Stops at once, without waiting for exchanges in progress.
		server.stop(0);
	}
}
