/*
 * Answers search requests from a fixed catalogue by plain title substring, without the ranking or
 * paging of the real search endpoint.
 */
package com.syrovio.system;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the YouTube Data API server, which can't be reached here: it serves GET
 * /youtube/v3/search on 127.0.0.1 and a free port from its own catalogue (youtube-catalogue.tsv:
 * video id, tab, title), answering in the API's JSON form the videos whose titles hold every word
 * of q, at most maxResults (5 without it). Without a key it answers 403, as the real API does.
 * One server a process: YoutubeHelper, too, builds one client a process.
 */
public class YoutubeApiStandIn {

    private static HttpServer server;

    /** Starts the server once and returns its root URL, for YOUTUBE_API_ROOT_URL. */
    public static synchronized String rootUrl() throws IOException {
        if (server == null) {
            List<String[]> catalogue = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    YoutubeApiStandIn.class.getResourceAsStream("/youtube-catalogue.tsv"), StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null; )
                    if (!line.isEmpty())
                        catalogue.add(line.split("\t", 2));
            }
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/youtube/v3/search", exchange -> search(exchange, catalogue));
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private static void search(HttpExchange exchange, List<String[]> catalogue) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }

        JsonObject body = new JsonObject();
        int status = 200;
        // Any key value passes here, whereas the real API checks that the key is valid; a non-GET
        // request also gets this 403.
        if (!"GET".equals(exchange.getRequestMethod()) || params.get("key") == null) {
            status = 403;
            JsonObject error = new JsonObject();
            error.addProperty("code", status);
            error.addProperty("message", "The request is missing a valid API key.");
            body.add("error", error);
        } else {
            String[] words = params.getOrDefault("q", "").toLowerCase(Locale.ROOT).split("\\s+");
            int maxResults = Integer.parseInt(params.getOrDefault("maxResults", "5"));
            JsonArray items = new JsonArray();
            for (String[] video : catalogue) {
                String title = video[1].toLowerCase(Locale.ROOT);
                boolean all = true;
                for (String word : words)
                    all &= title.contains(word);
                if (all && items.size() < maxResults) {
                    JsonObject id = new JsonObject();
                    id.addProperty("kind", "youtube#video");
                    id.addProperty("videoId", video[0]);
                    JsonObject snippet = new JsonObject();
                    snippet.addProperty("title", video[1]);
                    JsonObject item = new JsonObject();
                    item.addProperty("kind", "youtube#searchResult");
                    item.add("id", id);
                    item.add("snippet", snippet);
                    items.add(item);
                }
            }
            // Only kind and items are sent, while the real API also returns etag, pageInfo and
            // page tokens, and snippets with more fields than title.
            body.addProperty("kind", "youtube#searchListResponse");
            body.add("items", items);
        }

        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
