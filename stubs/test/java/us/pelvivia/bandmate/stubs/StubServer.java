/*
 * Stand-in for the web services that BandMate calls (stubs/): one small HTTP server on this
 * machine that answers, from a data file (stubs/data/services.json), the requests the app sends to
 * the iTunes lookup service, the Facebook Graph service, Twitter (application-only sign-in and user
 * timelines) and the Bandsintown events service, and serves the video screenshots of
 * stubs/data/screenshots as the screenshot host, reached as the JVM's HTTP proxy.
 */
package us.pelvivia.bandmate.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import us.pelvivia.bandmate.api.bandsintown.BandsInTownEventsRequest;
import us.pelvivia.bandmate.api.facebook.FacebookFeedRequest;
import us.pelvivia.bandmate.api.itunes.iTunesAlbumTracksRequest;

public class StubServer {

    public static final Path DATA_FOLDER = Paths.get("stubs", "data");

    private final JSONObject data;
    private final HttpServer server;
    private final Set<String> issuedTokens = Collections.synchronizedSet(new HashSet<String>());

    public static JSONObject readSampleData() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(DATA_FOLDER.resolve("services.json")), StandardCharsets.UTF_8));
    }

    /**
     * Starts a server on a free port of this machine that answers from data, and points the app's
     * requests at it.
     */
    public static StubServer start(JSONObject data) throws IOException {
        StubServer stub = new StubServer(data);
        stub.server.start();
        String base = "http://127.0.0.1:" + stub.server.getAddress().getPort();
        System.setProperty(iTunesAlbumTracksRequest.SERVICE_URL_PROPERTY, base);
        System.setProperty(FacebookFeedRequest.SERVICE_URL_PROPERTY, base);
        System.setProperty(BandsInTownEventsRequest.SERVICE_URL_PROPERTY, base);
        System.setProperty("twitter4j.restBaseURL", base + "/1.1/");
        System.setProperty("twitter4j.oauth2.tokenURL", base + "/oauth2/token");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.server.getAddress().getPort()));
        return stub;
    }

    private StubServer(JSONObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/lookup", handler(this::iTunesLookup));
        server.createContext("/oauth2/token", handler(this::twitterToken));
        server.createContext("/1.1/statuses/user_timeline.json", handler(this::twitterTimeline));
        server.createContext("/artists/", handler(this::bandsInTownEvents));
        server.createContext("/vi/", this::screenshot);
        server.createContext("/", handler(this::graphPage));
    }

    public void stop() {
        server.stop(0);
    }

    /** A JSON answer: its HTTP status and body. */
    private static final class Answer {
        final int status;
        final Object body;

        Answer(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    private interface Service {
        Answer answer(HttpExchange exchange) throws Exception;
    }

    private static HttpHandler handler(final Service service) {
        return exchange -> {
            Answer answer;
            try {
                answer = service.answer(exchange);
            } catch (Exception ex) {
                answer = new Answer(500, "{\"error\": " + JSONObject.quote(String.valueOf(ex)) + "}");
            }
            send(exchange, answer.status, "application/json", answer.body.toString().getBytes(StandardCharsets.UTF_8));
        };
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        String rawQuery = "POST".equals(exchange.getRequestMethod())
                ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                : exchange.getRequestURI().getRawQuery();
        Map<String, String> parameters = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                parameters.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
            }
        }
        return parameters;
    }

    /** GET /lookup?id=<collection id>&entity=song: the collection, then its songs. */
    private Answer iTunesLookup(HttpExchange exchange) throws Exception {
        Map<String, String> parameters = query(exchange);
        JSONArray results = new JSONArray();
        JSONArray collections = data.getJSONObject("itunes").getJSONArray("collections");
        for (int i = 0; i < collections.length(); i++) {
            JSONObject collection = new JSONObject(collections.getJSONObject(i).toString());
            // Only a single id is matched here, while the real iTunes lookup service also accepts
            // several comma-separated ids in one request and returns results for each.
            if (!String.valueOf(collection.getLong("collectionId")).equals(parameters.get("id"))) {
                continue;
            }
            JSONArray songs = (JSONArray) collection.remove("songs");
            results.put(collection.put("wrapperType", "collection"));
            if ("song".equals(parameters.get("entity"))) {
                for (int j = 0; j < songs.length(); j++) {
                    results.put(songs.getJSONObject(j).put("wrapperType", "track").put("kind", "song")
                            .put("collectionId", collection.getLong("collectionId"))
                            .put("artistName", collection.optString("artistName")));
                }
            }
        }
        return new Answer(200, new JSONObject().put("resultCount", results.length()).put("results", results));
    }

    /** GET /<page name>?fields=posts: the page with its posts. */
    private Answer graphPage(HttpExchange exchange) throws Exception {
        // The fields parameter and any access token are ignored here, and the page name comes back
        // as the id, whereas the Graph service checks the access token and answers with the page's
        // numeric id.
        String pageName = URLDecoder.decode(exchange.getRequestURI().getPath().substring(1), "UTF-8");
        JSONObject pages = data.getJSONObject("facebook");
        if (!pages.has(pageName)) {
            return new Answer(404, new JSONObject().put("error", new JSONObject()
                    .put("message", "Unsupported get request.").put("type", "GraphMethodException").put("code", 100)));
        }
        return new Answer(200, new JSONObject().put("id", pageName)
                .put("posts", new JSONObject().put("data", pages.getJSONArray(pageName))));
    }

    /** POST /oauth2/token, Basic base64(key:secret), grant_type=client_credentials: a bearer token. */
    private Answer twitterToken(HttpExchange exchange) throws Exception {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        boolean known = false;
        if ("client_credentials".equals(query(exchange).get("grant_type"))
                && authorization != null && authorization.startsWith("Basic ")) {
            String[] keyAndSecret = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            JSONArray apps = data.getJSONObject("twitter").getJSONArray("apps");
            for (int i = 0; i < apps.length() && keyAndSecret.length == 2; i++) {
                known |= apps.getJSONObject(i).getString("key").equals(URLDecoder.decode(keyAndSecret[0], "UTF-8"))
                        && apps.getJSONObject(i).getString("secret").equals(URLDecoder.decode(keyAndSecret[1], "UTF-8"));
            }
        }
        if (!known) {
            return twitterError(403, 99, "Unable to verify your credentials");
        }
        // Each call issues a new random token and every issued token stays valid, whereas Twitter
        // hands back the same bearer token for an app until that token is invalidated.
        String token = UUID.randomUUID().toString();
        issuedTokens.add(token);
        return new Answer(200, new JSONObject().put("token_type", "bearer").put("access_token", token));
    }

    /** GET /1.1/statuses/user_timeline.json?screen_name=&count=&page=, with a bearer token. */
    private Answer twitterTimeline(HttpExchange exchange) throws Exception {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ") || !issuedTokens.contains(authorization.substring(7).trim())) {
            return twitterError(401, 89, "Invalid or expired token.");
        }
        Map<String, String> parameters = query(exchange);
        JSONObject timelines = data.getJSONObject("twitter").getJSONObject("timelines");
        // Only screen_name selects a timeline here, so a request that names the user by user_id,
        // which Twitter also accepts, gets a 404.
        String screenName = parameters.get("screen_name");
        if (screenName == null || !timelines.has(screenName)) {
            return twitterError(404, 34, "Sorry, that page does not exist.");
        }
        JSONArray timeline = timelines.getJSONArray(screenName);
        List<JSONObject> tweets = new ArrayList<>();
        for (int i = 0; i < timeline.length(); i++) {
            tweets.add(timeline.getJSONObject(i));
        }
        // Newest first: a later tweet has a larger id.
        tweets.sort((a, b) -> Long.compare(b.optLong("id"), a.optLong("id")));
        // Count is not capped here, unlike Twitter's v1.1 user timeline, which returns at most 200
        // tweets per request.
        int count = Integer.parseInt(parameters.getOrDefault("count", "20"));
        int page = Integer.parseInt(parameters.getOrDefault("page", "1"));
        JSONArray answer = new JSONArray();
        for (int i = (page - 1) * count; i >= 0 && i < Math.min(tweets.size(), page * count); i++) {
            answer.put(tweets.get(i));
        }
        return new Answer(200, answer);
    }

    private static Answer twitterError(int status, int code, String message) throws Exception {
        return new Answer(status, new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("code", code).put("message", message))));
    }

    /** GET /artists/<name>/events.json: the artist's events from now on, formatted for display. */
    private Answer bandsInTownEvents(HttpExchange exchange) throws Exception {
        String[] path = exchange.getRequestURI().getPath().split("/");
        JSONArray events = path.length == 4 ? data.getJSONObject("bandsintown").optJSONArray(URLDecoder.decode(path[2], "UTF-8")) : null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        SimpleDateFormat displayFormat = new SimpleDateFormat("EEEE, MMMM d, yyyy 'at' h:mma", Locale.US);
        Date now = new Date();
        JSONArray upcoming = new JSONArray();
        for (int i = 0; events != null && i < events.length(); i++) {
            JSONObject event = new JSONObject(events.getJSONObject(i).toString());
            Date date = dateFormat.parse(event.getString("datetime"));
            if (date.before(now)) {
                continue;
            }
            JSONObject venue = event.getJSONObject("venue");
            String region = venue.optString("region");
            event.put("formatted_datetime", displayFormat.format(date));
            event.put("formatted_location", venue.getString("city") + ", " + (region.isEmpty() ? venue.getString("country") : region));
            upcoming.put(event);
        }
        return new Answer(200, upcoming);
    }

    /** GET http://<screenshot host>/vi/<video id>/<name>.jpg, asked through the proxy. */
    private void screenshot(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        Path image = path.length == 4 ? DATA_FOLDER.resolve("screenshots").resolve(path[2] + ".png") : null;
        if (image == null || !Files.isRegularFile(image)) {
            send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "image/png", Files.readAllBytes(image));
    }
}
