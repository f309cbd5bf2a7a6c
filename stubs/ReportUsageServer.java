/*
 * Stand-in for the usage-log upload server that LharReportUsage talks to (the real one can't be
 * had here). Run it with: java stubs/ReportUsageServer.java <port> <storage folder>
 * and point the library at it with -Dza.co.tellalix.tools.reportUsageUrl=http://127.0.0.1:<port>
 *
 * GET  /uploadStatus/?<name>  answers {"completed": N}, the bytes it holds under that name.
 * PUT  /upload                stores the body under x-filename + x-modified (the name the status
 *                             query asks for); when the body completes what it holds (N + body is
 *                             x-filesize) it is appended after N, else it replaces it. Answers 200.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ReportUsageServer
{
	public static void main(String[] args) throws IOException
	{
		int port = Integer.parseInt(args[0]);
		File folder = new File(args[1]);
		folder.mkdirs();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/uploadStatus/", exchange -> {
			String name = exchange.getRequestURI().getRawQuery();
			File stored = new File(folder, new File(name == null ? "" : name).getName());
			reply(exchange, 200, "{\"completed\": " + (stored.isFile() ? stored.length() : 0) + "}");
		});
		server.createContext("/upload", exchange -> {
			if (!"PUT".equals(exchange.getRequestMethod()))
			{
				reply(exchange, 405, "PUT only");
				return;
			}
			String name = exchange.getRequestHeaders().getFirst("x-filename") + exchange.getRequestHeaders().getFirst("x-modified");
			long size = Long.parseLong(exchange.getRequestHeaders().getFirst("x-filesize"));
			File stored = new File(folder, new File(name).getName());
			byte[] body;
			try (InputStream in = exchange.getRequestBody())
			{
				body = in.readAllBytes();
			}
			boolean resume = stored.isFile() && stored.length() + body.length == size;
			try (OutputStream out = new FileOutputStream(stored, resume))
			{
				out.write(body);
			}
			reply(exchange, 200, "stored " + body.length + " bytes");
		});
		server.start();
		System.out.println("ReportUsageServer listening on 127.0.0.1:" + port);
	}

	static void reply(HttpExchange exchange, int code, String text) throws IOException
	{
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
