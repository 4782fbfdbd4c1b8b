/*
 * Stand-in for Muve's web API (api.app.example), which can't be reached here. GET /v1/mov/genre/{n}
 * and /v1/tv/genre/{n} answer one title of that kind and genre, picked at random from titles.tsv
 * (kind, genre id, id, name, name_ru, genre, genre_ru, year, duration, rating), as a JSON object;
 * anything else answers 404. Run from the project's root: java stubs/ApiServer.java 8080
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ApiServer {
    private static final String[] KEYS = {"id", "name", "name_ru", "genre", "genre_ru", "year", "duration", "rating"};

    public static HttpServer start(int port, Path titlesFile) throws IOException {
        List<String[]> titles = new ArrayList<>();
        for (String line : Files.readAllLines(titlesFile, StandardCharsets.UTF_8)) {
            titles.add(line.split("\t"));
        }
        Random random = new Random();
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/v1/", exchange -> {
            // "/v1/mov/genre/2" splits into "", "v1", "mov", "genre", "2"
            String[] path = exchange.getRequestURI().getPath().split("/");
            List<String[]> found = new ArrayList<>();
            for (String[] title : titles) {
                if (path.length == 5 && path[3].equals("genre") && title[0].equals(path[2]) && title[1].equals(path[4])) {
                    found.add(title);
                }
            }
            if (found.isEmpty()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            String[] title = found.get(random.nextInt(found.size()));
            StringBuilder json = new StringBuilder("{");
            for (int i = 0; i < KEYS.length; i++) {
                String value = title[i + 2].replace("\\", "\\\\").replace("\"", "\\\"");
                json.append(i == 0 ? "" : ",").append('"').append(KEYS[i]).append("\":\"").append(value).append('"');
            }
            byte[] body = json.append("}").toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Paths.get("stubs", "titles.tsv"));
        System.out.println("API stand-in on port " + args[0]);
    }
}
