/*
 * Stand-in for the promotions back office, which cannot be had here: a small HTTP server that
 * answers the app's Sync calls from the JSON files of a data folder and keeps, one line a record,
 * what the app sends. Not the real service.
 *
 * Data folder: usuarios.json (the users: IdUsuario, CodUsuario, Password), one <kind>.json a
 * kind of record that the app downloads (campanyas, horarios, mensajes, formularios, promotores,
 * documentos: a JSON array each), documentos/ (the files that the documents' Path names, relative
 * to the server), min_version.txt (optional: the lowest app Version served). What the app sends
 * goes to <method>.log.
 *
 * Alone: java backoffice.BackOfficeStub <port> <data folder>; the app's url is then
 * http://127.0.0.1:<port>/api/
 */
package backoffice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.Strictness;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Map;

public class BackOfficeStub {

    /** The app's requests are read as the real service reads them: strict JSON. */
    private static final Gson STRICT = new GsonBuilder().setStrictness(Strictness.STRICT).create();
    private final Path data;
    private HttpServer server;

    public BackOfficeStub(Path data) {
        this.data = data.toAbsolutePath().normalize();
    }

    /** Starts on the loopback address; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = new BackOfficeStub(Paths.get(args[1])).start(Integer.parseInt(args[0]));
        System.out.println("Back office stand-in: http://127.0.0.1:" + port + "/api/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!path.contains(".svc/")) {
                sendFile(exchange, path);
                return;
            }
            String method = path.substring(path.lastIndexOf('/') + 1);
            boolean post = "POST".equals(exchange.getRequestMethod());
            JsonObject body = null;
            JsonObject login;
            if (post) {
                body = STRICT.fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
                login = body.getAsJsonObject("pLogin");
            } else {
                String query = exchange.getRequestURI().getRawQuery();
                query = query == null ? null : URLDecoder.decode(query, StandardCharsets.UTF_8);
                int at = query == null ? -1 : query.indexOf("PLogin=");
                login = at < 0 ? null : STRICT.fromJson(query.substring(at + "PLogin=".length()), JsonObject.class);
            }
            JsonObject user = login == null ? null : findUser(login.get("Login").getAsString());
            if (user == null) {
                refuse(exchange, 401, "Unknown login");
            } else if (olderThanMinimum(login.get("Version").getAsString())) {
                refuse(exchange, 505, "Version " + login.get("Version").getAsString() + " is no longer served");
            } else if (post) {
                JsonElement record = null;
                for (Map.Entry<String, JsonElement> member : body.entrySet()) {
                    if (!"pLogin".equals(member.getKey()) && member.getValue().isJsonObject())
                        record = member.getValue();
                }
                if (record == null) {
                    refuse(exchange, 400, "No record");
                } else {
                    keep(method, record.toString());
                    reply(exchange, 200, "{\"d\": 2}");
                }
            } else if (method.startsWith("Set")) {
                keep(method, path + " " + login);
                reply(exchange, 200, "{\"d\": 2}");
            } else if (method.startsWith("GetUsuario")) {
                reply(exchange, 200, "{\"d\": " + user + "}");
            } else {
                String service = path.substring(0, path.indexOf(".svc/"));
                String kind = service.substring(service.lastIndexOf("SrvSync") + "SrvSync".length()).toLowerCase();
                JsonArray records = read(kind + ".json");
                for (JsonElement record : records) {
                    JsonObject r = record.getAsJsonObject();
                    if (r.has("Path") && !r.get("Path").getAsString().startsWith("http"))
                        r.addProperty("Path", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + r.get("Path").getAsString());
                }
                JsonObject answer = new JsonObject();
                answer.add("d", records);
                reply(exchange, 200, answer.toString());
            }
        } catch (RuntimeException e) {
            refuse(exchange, 400, e.toString());
        }
    }

    private JsonObject findUser(String codUsuario) throws IOException {
        for (JsonElement user : read("usuarios.json")) {
            if (codUsuario.equals(user.getAsJsonObject().get("CodUsuario").getAsString()))
                return user.getAsJsonObject();
        }
        return null;
    }

    private boolean olderThanMinimum(String version) throws IOException {
        Path file = data.resolve("min_version.txt");
        if (!Files.exists(file))
            return false;
        String[] have = version.split("\\.");
        String[] least = Files.readString(file).trim().split("\\.");
        for (int i = 0; i < least.length; i++) {
            long a = i < have.length ? Long.parseLong(have[i]) : 0;
            long b = Long.parseLong(least[i]);
            if (a != b)
                return a < b;
        }
        return false;
    }

    private JsonArray read(String name) throws IOException {
        Path file = data.resolve(name);
        return Files.exists(file) ? JsonParser.parseString(Files.readString(file)).getAsJsonArray() : new JsonArray();
    }

    private void keep(String method, String record) throws IOException {
        Files.writeString(data.resolve(method + ".log"), record + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private void sendFile(HttpExchange exchange, String path) throws IOException {
        Path file = data.resolve(path.substring(1)).normalize();
        if (!file.startsWith(data.resolve("documentos")) || !Files.isRegularFile(file)) {
            reply(exchange, 404, "{\"error\": \"Not found\"}");
            return;
        }
        send(exchange, 200, Files.readAllBytes(file));
    }

    private void refuse(HttpExchange exchange, int status, String error) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("d", 3);
        answer.addProperty("error", error);
        reply(exchange, status, answer.toString());
    }

    private void reply(HttpExchange exchange, int status, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, status, json.getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
