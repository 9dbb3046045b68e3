/*
 * Stand-in for the scores server the app reads its data from (that server can't be had here).
 * A small HTTP server on the JDK's com.sun.net.httpserver, for tests and the start command only.
 * It answers the app's calls from the data file stubs/server/scores.json, read again on every
 * request, so an edit there shows at the app's next refresh. Game days in the file are offsets from
 * the server's today, so today always has games in every state.
 *
 *   GET /leagues/{key}             the league (sport, conferences, divisions)
 *   GET /leagues/{key}/teams       its teams with their records
 *   GET /leagues/{key}/games       the schedule
 *   GET /leagues/{key}/games/live  today's games that have started (live or final)
 *   GET /games/{id}                one game with its detail (venue, player stats unless called off)
 *   GET /app/update?version=N      the app's server settings
 */
package com.selterex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoresServer {

    /** The data file used when none is given, relative to the project directory. */
    public static final Path DEFAULT_DATA = Paths.get("stubs", "server", "scores.json");

    private final HttpServer server;
    private final Path dataFile;

    private ScoresServer(Path dataFile) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free loopback port, serving {@link #DEFAULT_DATA}. */
    public static ScoresServer start() throws IOException {
        return start(DEFAULT_DATA);
    }

    /** Starts a server on a free loopback port, serving the given data file. */
    public static ScoresServer start(Path dataFile) throws IOException {
        return new ScoresServer(dataFile);
    }

    /** The base URL, e.g. "http://127.0.0.1:PORT". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String body;
        try {
            JSONObject answer = answer(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()));
            if (answer == null) {
                code = 404;
                body = new JSONObject().put("error", "not found").toString();
            } else {
                body = answer.toString();
            }
        } catch (IOException | JSONException | RuntimeException e) {
            code = 500;
            body = "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The answer to a GET of path, or null for an unknown path or id. */
    private JSONObject answer(String path, Map<String, String> query) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        String[] parts = path.replaceAll("^/+|/+$", "").split("/");

        if (parts.length == 2 && parts[0].equals("app") && parts[1].equals("update")) {
            return appUpdate(data.getJSONObject("appUpdate"), query);
        }
        if (parts.length == 2 && parts[0].equals("games")) {
            for (int i = 0; i < data.getJSONArray("leagues").length(); i++) {
                JSONObject league = new LeagueData(data.getJSONArray("leagues").getJSONObject(i)).gameDetail(Integer.parseInt(parts[1]));
                if (league != null) return league;
            }
            return null;
        }
        if (parts.length < 2 || !parts[0].equals("leagues")) return null;
        LeagueData league = null;
        for (int i = 0; i < data.getJSONArray("leagues").length(); i++) {
            JSONObject entry = data.getJSONArray("leagues").getJSONObject(i);
            if (entry.getJSONObject("league").getString("key").equals(parts[1])) league = new LeagueData(entry);
        }
        if (league == null) return null;
        if (parts.length == 2) return league.league;
        if (parts.length == 3 && parts[2].equals("teams")) return new JSONObject().put("teams", league.teams());
        if (parts.length == 3 && parts[2].equals("games")) return new JSONObject().put("games", league.games(false));
        if (parts.length == 4 && parts[2].equals("games") && parts[3].equals("live")) {
            return new JSONObject().put("games", league.games(true));
        }
        return null;
    }

    /** The settings from the file, with the server's clock and an upgrade flag for an older app version. */
    private static JSONObject appUpdate(JSONObject settings, Map<String, String> query) throws JSONException {
        JSONObject answer = new JSONObject(settings.toString());
        int version = Integer.parseInt(query.getOrDefault("version", "0"));
        answer.remove("latestVersion");
        answer.put("showUpgrade", version < settings.getInt("latestVersion"));
        answer.put("serverTime", System.currentTimeMillis());
        return answer;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    /** One league's entry of the data file, with the games dated from today and the records counted. */
    private static final class LeagueData {
        final JSONObject league;
        final Map<String, JSONObject> teamsByKey = new HashMap<>();
        final List<JSONObject> games = new ArrayList<>();
        /** Running won-lost per team key while the finals are counted. */
        final Map<String, int[]> records = new HashMap<>();

        LeagueData(JSONObject entry) throws JSONException {
            league = entry.getJSONObject("league");
            JSONArray teams = entry.getJSONArray("teams");
            for (int i = 0; i < teams.length(); i++) {
                JSONObject team = teams.getJSONObject(i);
                teamsByKey.put(team.getString("key"), team);
                records.put(team.getString("key"), new int[] {team.optInt("wins"), team.optInt("losses")});
            }
            JSONArray list = entry.getJSONArray("games");
            for (int i = 0; i < list.length(); i++) {
                JSONObject game = list.getJSONObject(i);
                game.put("_start", start(game));
                games.add(game);
            }
            games.sort(Comparator.comparing(g -> (ZonedDateTime) g.opt("_start")));
            // Each game carries the records as of it: after it for a final, before it otherwise.
            for (JSONObject game : games) {
                if (game.getString("status").startsWith("final")) {
                    boolean homeWon = game.optInt("homeScore") > game.optInt("awayScore");
                    records.get(game.getString(homeWon ? "home" : "away"))[0]++;
                    records.get(game.getString(homeWon ? "away" : "home"))[1]++;
                }
                game.put("_homeRecord", record(game.getString("home")));
                game.put("_awayRecord", record(game.getString("away")));
            }
        }

        /** The start: today plus "day" days, at "time" ("HH:mm", or "now+Nm" / "now-Nm" from now). */
        private static ZonedDateTime start(JSONObject game) throws JSONException {
            String time = game.getString("time");
            int day = game.getInt("day");
            if (time.startsWith("now")) {
                return ZonedDateTime.now().plusDays(day).plusMinutes(Integer.parseInt(time.substring(3, time.length() - 1).replace("+", "")))
                        .truncatedTo(ChronoUnit.MINUTES);
            }
            return LocalDate.now().plusDays(day).atTime(LocalTime.parse(time)).atZone(java.time.ZoneId.systemDefault());
        }

        private String record(String teamKey) {
            int[] r = records.get(teamKey);
            return r[0] + "-" + r[1];
        }

        JSONArray teams() throws JSONException {
            JSONArray answer = new JSONArray();
            for (JSONObject team : teamsByKey.values().stream().sorted(Comparator.comparingInt(t -> t.optInt("id"))).toList()) {
                answer.put(new JSONObject()
                        .put("id", team.getInt("id"))
                        .put("key", team.getString("key"))
                        .put("name", team.getString("name"))
                        .put("location", team.getString("location"))
                        .put("fullName", team.getString("location") + " " + team.getString("name"))
                        .put("shortName", team.getString("shortName"))
                        .put("conferenceId", team.opt("conferenceId"))
                        .put("divisionId", team.opt("divisionId"))
                        .put("record", record(team.getString("key"))));
            }
            return answer;
        }

        /** All games, or with liveOnly today's games that have started. */
        JSONArray games(boolean liveOnly) throws JSONException {
            JSONArray answer = new JSONArray();
            for (JSONObject game : games) {
                String status = game.getString("status");
                boolean started = !status.equals("scheduled") && !status.equals("postponed") && !status.equals("cancelled");
                if (!liveOnly || (game.getInt("day") == 0 && started)) answer.put(listEntry(game));
            }
            return answer;
        }

        JSONObject gameDetail(int id) throws JSONException {
            for (JSONObject game : games) {
                if (game.getInt("id") != id) continue;
                JSONObject home = teamsByKey.get(game.getString("home"));
                JSONObject away = teamsByKey.get(game.getString("away"));
                JSONObject detail = listEntry(game).put("venue", game.optString("venue", home.optString("venue")));
                // A game that won't be played has no matchup to show.
                String status = game.getString("status");
                if (status.equals("postponed") || status.equals("cancelled")) return detail;
                return detail.put("stats", new JSONObject().put("away", away.getJSONArray("players")).put("home", home.getJSONArray("players")));
            }
            return null;
        }

        private JSONObject listEntry(JSONObject game) throws JSONException {
            ZonedDateTime start = (ZonedDateTime) game.get("_start");
            JSONObject home = teamsByKey.get(game.getString("home"));
            JSONObject away = teamsByKey.get(game.getString("away"));
            JSONObject entry = new JSONObject()
                    .put("id", game.getInt("id"))
                    .put("leagueId", league.getInt("id"))
                    .put("status", game.getString("status"))
                    .put("start", start.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME))
                    .put("startDay", LocalDate.now().plusDays(game.getInt("day")).toString())
                    .put("timeTbd", game.optBoolean("timeTbd"))
                    .put("gameNumber", game.optInt("gameNumber", 1))
                    .put("homeTeamId", home.getInt("id"))
                    .put("awayTeamId", away.getInt("id"))
                    .put("homeScore", game.optInt("homeScore"))
                    .put("awayScore", game.optInt("awayScore"))
                    .put("homeRecord", game.get("_homeRecord"))
                    .put("awayRecord", game.get("_awayRecord"))
                    .put("period", game.opt("period"))
                    .put("tv", game.optString("tv", home.optString("tv")))
                    .put("radio", game.optString("radio", home.optString("radio")))
                    .put("hasPlays", game.optBoolean("hasPlays"))
                    .put("odds", game.opt("odds"));
            JSONObject preview = new JSONObject()
                    .put("awayProbable", pitcher(away, game.optString("awayProbable")))
                    .put("homeProbable", pitcher(home, game.optString("homeProbable")));
            if (game.has("weather")) preview.put("weather", new JSONObject().put("blurb", game.getString("weather")));
            if (preview.length() > 0) entry.put("preview", preview);
            if (game.has("winningPitcher")) {
                boolean homeWon = game.optInt("homeScore") > game.optInt("awayScore");
                entry.put("pitchers", new JSONObject()
                        .put("winning", pitcher(homeWon ? home : away, game.getString("winningPitcher")))
                        .put("losing", pitcher(homeWon ? away : home, game.getString("losingPitcher"))));
            }
            JSONObject live = game.optJSONObject("live");
            if (live != null) {
                entry.put("live", new JSONObject()
                        .put("field", new JSONObject()
                                .put("inning", live.optString("inning"))
                                .put("count", live.optString("count"))
                                .put("runners", live.optJSONArray("runners")))
                        .put("ticker", live.opt("ticker"))
                        .put("statusLine1", live.opt("statusLine1")));
            }
            return entry;
        }

        /** The team's pitcher of that name with his season line, or null. */
        private static JSONObject pitcher(JSONObject team, String name) throws JSONException {
            JSONArray pitchers = team.getJSONArray("pitchers");
            for (int i = 0; i < pitchers.length(); i++) {
                if (pitchers.getJSONObject(i).getString("name").equals(name)) return pitchers.getJSONObject(i);
            }
            return null;
        }
    }
}
