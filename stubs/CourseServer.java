/*
 * Stand-in for the course server, which can't be had here. Run from the project's root:
 *   java stubs/CourseServer.java [port]      (port 18461 by default, the app's course_server_url)
 * GET /course/list?app=NAME answers {"status_code":0,"data":{"timestamp":...,"courses":[...]}} with
 * the courses of stubs/courses/NAME.json ("{base}" in it becomes this server's address), or a
 * non-zero status_code for an app it doesn't know. GET /pic/FILE serves the course pictures in
 * stubs/pics. It is not compiled into the app.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class CourseServer {
    private static final Path DATA = Paths.get("stubs");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18461;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/course/list", CourseServer::courseList);
        server.createContext("/pic/", CourseServer::picture);
        server.start();
        System.out.println("course server on http://127.0.0.1:" + port + "/");
    }

    private static void courseList(HttpExchange exchange) throws IOException {
        String app = "";
        String query = exchange.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("app=")) {
                app = pair.substring(4);
            }
        }
        Path file = DATA.resolve("courses").resolve(app + ".json");
        String body;
        if (app.matches("[A-Za-z0-9_]+") && Files.isRegularFile(file)) {
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            String courses = Files.readString(file).replace("{base}", base).trim();
            long timestamp = System.currentTimeMillis() / 1000 + 2 * 60 * 60;
            body = "{\"status_code\":0,\"data\":{\"timestamp\":" + timestamp + ",\"courses\":" + courses + "}}";
        } else {
            body = "{\"status_code\":1,\"message\":\"unknown app\"}";
        }
        send(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void picture(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/pic/".length());
        Path file = DATA.resolve("pics").resolve(name);
        if (name.matches("[A-Za-z0-9_]+\\.png") && Files.isRegularFile(file)) {
            send(exchange, 200, "image/png", Files.readAllBytes(file));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
