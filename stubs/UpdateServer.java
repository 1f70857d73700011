/*
 * Stand-in for the update server, which can't be had here. It answers
 * GET /icoupdate.jsp with "<version>\t<apk url>" and /<name> with the file <name>
 * of a folder. Run: java stubs/UpdateServer.java <port> <folder> <version> <apk name>
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class UpdateServer implements HttpHandler {
	final File folder;
	final String version;
	final String apkName;

	UpdateServer(File folder, String version, String apkName) {
		this.folder = folder;
		this.version = version;
		this.apkName = apkName;
	}

	public static HttpServer start(int port, File folder, String version, String apkName) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new UpdateServer(folder, version, apkName));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]), args[2], args[3]);
		System.out.println("update server on port " + args[0]);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
		String path = exchange.getRequestURI().getPath();
		File file = new File(folder, path.substring(1));
		byte[] body;
		if (path.equals("/icoupdate.jsp")) {
			body = (version + "\thttp://update.example/" + apkName).getBytes("UTF-8");
		} else if (file.isFile()) {
			body = Files.readAllBytes(file.toPath());
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}
}
