package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the MDM server, which can't be had here: GET /public/platform-versions/ answers
 * {"android":"<versionCode>"} and GET /<file name> serves the APK file; anything else is a 404.
 * Arguments: port (0 picks a free one), version code, APK file. It listens on 127.0.0.1 only.
 */
public final class MdmServer {
    private final HttpServer server;
    private final String versionCode;
    private final Path apk;
    /** The paths asked for, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public MdmServer(int port, String versionCode, Path apk) throws IOException {
        this.versionCode = versionCode;
        this.apk = apk;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL, ending in a slash, as Retrofit takes it. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public String apkUrl() {
        return baseUrl() + apk.getFileName();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        System.out.println("server: GET " + path);
        byte[] body;
        if (path.equals("/public/platform-versions/")) {
            body = ("{\"android\":\"" + versionCode + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        } else if (path.equals("/" + apk.getFileName()) && Files.isReadable(apk)) {
            body = Files.readAllBytes(apk);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        MdmServer server = new MdmServer(Integer.parseInt(args[0]), args[1], Path.of(args[2]));
        System.out.println("MDM server stand-in at " + server.baseUrl() + ", APK at " + server.apkUrl());
    }
}
