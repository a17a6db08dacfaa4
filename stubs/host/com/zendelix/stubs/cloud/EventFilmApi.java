package com.zendelix.stubs.cloud;

import com.zendelix.stubs.cloud.CloudData.Account;
import com.zendelix.stubs.cloud.CloudData.Camera;
import com.zendelix.stubs.rtmp.ShadowRtmpLiveNative;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Events, recordings, films (export, time-lapse, list, rename, delete, stream) and visual search
 * (server-api.md §6.5-6.10, §6.12, §8). When the data loads, every camera with a plan gets a
 * recording piece in each hour of its plan days (the first 50 minutes) and an event in every third
 * piece, counted back from now; the seed's "films" are made relative to now as well. Exports make
 * films from the recorded time they cover.
 */
public final class EventFilmApi {
    /** Seconds recorded at the start of each hour. */
    static final int PIECE_SECONDS = 3000;
    /** Events event_mobile returns at most per request. */
    static final int EVENT_PAGE = 20;
    /** Film storage of an account, in seconds (the app counts on 3 hours). */
    static final int FILM_QUOTA = 3 * 3600;
    static final String STREAM_URL = "rtmp://" + CloudServer.MAIN_HOST + "/film/";

    /** One event: type (0 motion, 1 audio, 11-13 sensor values, 19 doorbell, 22 on demand). */
    public static final class Event {
        public final int type;
        /** Epoch seconds. */
        public final long time;
        /** The sensor value as text, else "". */
        public final String detail;

        Event(int type, long time, String detail) {
            this.type = type;
            this.time = time;
            this.detail = detail;
        }
    }

    /** A film in an account's My Films. */
    public static final class Film {
        public String vid;
        public String uid;
        public String cid;
        public String name;
        /** The recorded range it was made from, epoch seconds. */
        public long start;
        public long end;
        /** Playing length in seconds. */
        public long length;
        /** 0 normal, 1 time-lapse. */
        public int expType;
    }

    private static int streams;

    private EventFilmApi() {
    }

    static void register() {
        CloudServer.route("setting/sn_mobile", r -> {
            Camera c = r.data.camera(r.arg(0));
            return c == null ? "" : c.sn;
        });
        CloudServer.route("command_sending/event_mobile", EventFilmApi::events);
        CloudServer.route("command_sending/event_mobile_start_end", EventFilmApi::eventsBetween);
        CloudServer.route("command_sending/new_event_mobile", EventFilmApi::newEvents);
        CloudServer.route("command_sending/new_pieces_mobile_start_end", EventFilmApi::piecesBetween);
        CloudServer.route("command_sending/new_pieces_range", EventFilmApi::pieceRange);
        CloudServer.route("command_sending/latest_pieces_mobile", EventFilmApi::newPieces);
        CloudServer.route("myspotcam/new_myfilm_mobile", EventFilmApi::films);
        CloudServer.route("myspotcam/drop_video_mobile", EventFilmApi::deleteFilm);
        CloudServer.route("myspotcam/change_video_name_mobile", EventFilmApi::renameFilm);
        CloudServer.route("command_sending/film_stream_mobile_json", EventFilmApi::filmStream);
        CloudServer.route("command_sending/export", r -> export(r, r.arg(0), r.arg(1), r.arg(2), r.arg(3), null));
        CloudServer.route("filmexport/timelapse", r -> export(r, r.arg(0), r.arg(1), r.arg(2), r.arg(3), r.arg(4)));
        CloudServer.route("command_sending/export_mobile", r -> {
            Account a = r.account();
            return export(r, a == null ? "" : a.uid, r.arg(0), r.arg(1), r.arg(2), null);
        });
        CloudServer.route("onair/recording_days", EventFilmApi::recordingDays);
        CloudServer.route("onair/visual_search", EventFilmApi::visualSearch);
        CloudServer.route("stub/event", r -> Png.picture(320, 180, r.arg(0) + "/" + r.arg(1)));
        CloudServer.route("stub/vs", r -> Png.picture(160, 90, r.arg(0) + "/" + r.arg(1)));
        CloudServer.route("stub/film", r -> Png.picture(320, 180, "film " + r.arg(0)));
    }

    // ------------------------------------------------------------------ data

    /** Makes the pieces and events of every camera and the seed's films, relative to now. */
    static void load(CloudData d, JSONObject seed) throws JSONException {
        d.pieces.clear();
        d.events.clear();
        d.films.clear();
        d.filmQuota = FILM_QUOTA;
        long now = System.currentTimeMillis() / 1000;
        for (Camera c : d.cameras.values()) {
            List<long[]> pieces = new ArrayList<>();
            List<Event> events = new ArrayList<>();
            if (c.pbdays > 0) {
                long first = now - c.pbdays * 86400L;
                int phase = Math.abs(c.cid.hashCode()) % 3;
                int i = 0;
                for (long h = first / 3600 * 3600; h < now; h += 3600, i++) {
                    long s = Math.max(h, first);
                    long e = Math.min(h + PIECE_SECONDS, now);
                    if (e <= s) continue;
                    pieces.add(new long[]{s, e});
                    long t = h + 60L * (5 + (i * 7) % 40);
                    if ((i + phase) % 3 == 0 && t >= s && t < e) events.add(event(c, i / 3, t));
                }
            }
            d.pieces.put(c.cid, pieces);
            d.events.put(c.cid, events);
        }
        JSONArray films = seed.optJSONArray("films");
        for (int i = 0; films != null && i < films.length(); i++) {
            JSONObject o = films.getJSONObject(i);
            Camera c = d.camera(o.getString("cid"));
            long start = now - o.getLong("ago");
            long span = o.getLong("span");
            Film f = addFilm(d, c, start, start + span, o.optLong("length", span), o.optInt("exp_type", 0));
            f.name = o.getString("name");
        }
    }

    /** The camera's kinds of event in turn: sensors, doorbell or motion and audio. */
    private static Event event(Camera c, int n, long t) {
        if (c.isSense()) {
            int[] types = {0, 1, 11, 12, 13};
            int type = types[n % types.length];
            String detail = type == 11 ? String.valueOf(20 + n % 8) + ".5"
                    : type == 12 ? String.valueOf(40 + n % 30) : type == 13 ? String.valueOf(100 + n % 200) : "";
            return new Event(type, t, detail);
        }
        if (c.sn.contains("SWC")) return new Event(new int[]{19, 0, 22}[n % 3], t, "");
        return new Event(n % 2, t, "");
    }

    static Film addFilm(CloudData d, Camera c, long start, long end, long length, int expType) {
        int max = 30000;
        for (Film f : d.films) max = Math.max(max, Integer.parseInt(f.vid));
        Film f = new Film();
        f.vid = Integer.toString(max + 1);
        f.uid = c.uid;
        f.cid = c.cid;
        f.start = start;
        f.end = end;
        f.length = length;
        f.expType = expType;
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        f.name = c.name + " " + fmt.format(new Date((start + offset(d, c)) * 1000));
        d.films.add(f);
        return f;
    }

    /** The camera's UTC offset in seconds. */
    static int offset(CloudData d, Camera c) {
        return d.timeZones.get(d.timeZoneIndex(c.tid)).offset;
    }

    /** Seconds of recording between start and end. */
    static long recorded(CloudData d, Camera c, long start, long end) {
        long sum = 0;
        for (long[] p : pieces(d, c)) sum += Math.max(0, Math.min(end, p[1]) - Math.max(start, p[0]));
        return sum;
    }

    /** The first recorded second in [start, end), or -1. */
    static long firstRecorded(CloudData d, Camera c, long start, long end) {
        for (long[] p : pieces(d, c)) {
            long s = Math.max(start, p[0]);
            if (s < Math.min(end, p[1])) return s;
        }
        return -1;
    }

    /** The camera's pieces {start, end}, oldest first (none for a camera added since the load). */
    static List<long[]> pieces(CloudData d, Camera c) {
        return d.pieces.getOrDefault(c.cid, new ArrayList<>());
    }

    static List<Event> events(CloudData d, Camera c) {
        return d.events.getOrDefault(c.cid, new ArrayList<>());
    }

    /** The camera named by the form's cid, if the session's account may see it. */
    private static Camera visible(CloudServer.Request r, String cid) {
        Account a = r.account();
        Camera c = r.data.camera(cid);
        return a != null && c != null && c.canSee(a.uid) ? c : null;
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static JSONObject json(Camera c, Event e) throws JSONException {
        return new JSONObject().put("event_type", e.type).put("event_time", e.time)
                .put("imgurl", "https://" + CloudServer.MAIN_HOST + "/stub/event/" + c.cid + "/" + e.time + ".png")
                .put("detail", e.detail);
    }

    private static JSONObject json(long[] p) throws JSONException {
        return new JSONObject().put("start", p[0]).put("end", p[1]);
    }

    // ------------------------------------------------------------------ events and recordings

    /** Form cid, second, uid: the newest EVENT_PAGE events at or before second, newest first. */
    private static Object events(CloudServer.Request r) throws Exception {
        Camera c = visible(r, r.param("cid"));
        if (c == null) return new JSONObject().put("res", "0");
        long second = number(r.param("second"));
        JSONArray list = new JSONArray();
        List<Event> all = events(r.data, c);
        for (int i = all.size() - 1; i >= 0 && list.length() < EVENT_PAGE; i--) {
            if (all.get(i).time <= second) list.put(json(c, all.get(i)));
        }
        return new JSONObject().put("res", "1").put("event", list);
    }

    /** Form cid, start, end (seconds): the events in between, oldest first. */
    private static Object eventsBetween(CloudServer.Request r) throws Exception {
        Camera c = visible(r, r.param("cid"));
        if (c == null) return new JSONObject().put("res", "0");
        long start = number(r.param("start"));
        long end = number(r.param("end"));
        JSONArray list = new JSONArray();
        for (Event e : events(r.data, c)) if (e.time >= start && e.time <= end) list.put(json(c, e));
        return new JSONObject().put("res", "1").put("event", list);
    }

    /** Path {uid}/{cid}/{second}: events after second; res is their number. */
    private static Object newEvents(CloudServer.Request r) throws Exception {
        Camera c = visible(r, r.arg(1));
        if (c == null) return new JSONObject().put("result", 0);
        long second = number(r.arg(2));
        JSONArray list = new JSONArray();
        for (Event e : events(r.data, c)) if (e.time > second) list.put(json(c, e));
        return new JSONObject().put("res", list.length()).put("sn", c.sn).put("event", list);
    }

    /** Form cid, start, end (seconds): the pieces that overlap them. */
    private static Object piecesBetween(CloudServer.Request r) throws Exception {
        Camera c = visible(r, r.param("cid"));
        if (c == null) return new JSONObject().put("res", "0");
        long start = number(r.param("start"));
        long end = number(r.param("end"));
        JSONArray list = new JSONArray();
        for (long[] p : pieces(r.data, c)) if (p[1] > start && p[0] < end) list.put(json(p));
        return new JSONObject().put("res", "1").put("pieces", list);
    }

    /** Path {uid}/{cid}/{second}: the pieces that end after second. */
    private static Object newPieces(CloudServer.Request r) throws Exception {
        Camera c = visible(r, r.arg(1));
        if (c == null) return new JSONObject().put("res", "0");
        long second = number(r.arg(2));
        JSONArray list = new JSONArray();
        for (long[] p : pieces(r.data, c)) if (p[1] > second) list.put(json(p));
        return new JSONObject().put("pieces", list);
    }

    /**
     * Form cid, half, uid: head is where the plan starts, end the last recorded second and start
     * half seconds before it (not before the first piece). 0 when nothing is recorded.
     */
    private static Object pieceRange(CloudServer.Request r) throws Exception {
        Camera c = visible(r, r.param("cid"));
        if (c == null) return new JSONObject().put("res", "0");
        List<long[]> pieces = pieces(r.data, c);
        long now = System.currentTimeMillis() / 1000;
        long end = pieces.isEmpty() ? 0 : pieces.get(pieces.size() - 1)[1];
        long start = pieces.isEmpty() ? 0 : Math.max(pieces.get(0)[0], end - number(r.param("half")));
        return new JSONObject().put("start", start).put("end", end).put("head", now - c.pbdays * 86400L)
                .put("playbackdays", c.pbdays);
    }

    // ------------------------------------------------------------------ films

    /** The session account's films, newest first; max is the storage in seconds. */
    private static Object films(CloudServer.Request r) throws Exception {
        Account a = r.account();
        JSONArray list = new JSONArray();
        for (int i = r.data.films.size() - 1; a != null && i >= 0; i--) {
            Film f = r.data.films.get(i);
            if (!f.uid.equals(a.uid)) continue;
            Camera c = r.data.camera(f.cid);
            list.put(new JSONObject().put("uid", f.uid).put("cid", f.cid).put("vid", f.vid)
                    .put("startime", f.start).put("endtime", f.end).put("length", f.length)
                    .put("name", f.name)
                    .put("imgurl", "https://" + CloudServer.MAIN_HOST + "/stub/film/" + f.vid + ".png")
                    .put("exp_type", f.expType).put("ext", 1)
                    .put("camera_name", c == null ? "" : c.name)
                    .put("mp4", "https://" + CloudServer.MAIN_HOST + "/stub/mp4/" + f.vid + ".mp4"));
        }
        return new JSONObject().put("max", a == null ? 0 : r.data.filmQuota).put("list", list);
    }

    private static Film film(CloudServer.Request r, String cid, String vid) {
        Account a = r.account();
        for (Film f : r.data.films) {
            if (a != null && f.vid.equals(vid) && f.cid.equals(cid) && f.uid.equals(a.uid)) return f;
        }
        return null;
    }

    /** Path {uid}/{cid}/{vid}. */
    private static Object deleteFilm(CloudServer.Request r) throws Exception {
        Film f = film(r, r.arg(1), r.arg(2));
        if (f == null || !f.uid.equals(r.arg(0))) return new JSONObject().put("result", 0);
        r.data.films.remove(f);
        return new JSONObject().put("result", 1);
    }

    /** Form name, cid, vid; a plain-text reply. */
    private static Object renameFilm(CloudServer.Request r) {
        Film f = film(r, r.param("cid"), r.param("vid"));
        String name = r.param("name");
        if (f == null || name == null || name.trim().isEmpty()) return "fail";
        f.name = name.trim();
        return "ok";
    }

    /**
     * Path {cid}/{vid}: a stream of the film (kind "film" among the camera's streams, so LiveApi's
     * seek and keep-alive serve it) that starts at its second 0.
     */
    private static Object filmStream(CloudServer.Request r) throws Exception {
        Film f = film(r, r.arg(0), r.arg(1));
        Camera c = r.data.camera(r.arg(0));
        if (f == null || c == null) return new JSONObject().put("res", "0");
        CloudData.Stream s = new CloudData.Stream();
        s.name = "film-" + f.vid + "-" + (++streams);
        s.cid = c.cid;
        s.uid = f.uid;
        s.kind = "film";
        c.streams.put(s.name, s);
        ShadowRtmpLiveNative.seek(s.name, 0);
        return new JSONObject().put("res", "1").put("url", STREAM_URL).put("name", s.name).put("length", f.length);
    }

    /**
     * The owner makes a film of the recording from start to end (seconds): a normal film as long
     * as the range, or a time-lapse (play = its length in seconds) of at least 120 s of range.
     * Status SUCCESS, NODATA when nothing was recorded then, FAIL otherwise (also when the films
     * would pass the storage).
     */
    private static Object export(CloudServer.Request r, String uid, String cid, String from, String to, String play)
            throws Exception {
        Account a = r.account();
        Camera c = r.data.camera(cid);
        long start = number(from);
        long end = number(to);
        long length = play == null ? end - start : number(play);
        JSONObject fail = new JSONObject().put("Status", "FAIL");
        if (a == null || c == null || !a.uid.equals(uid) || !c.uid.equals(uid) || start <= 0 || end <= start
                || length <= 0 || (play != null && end - start < 120)) {
            return fail;
        }
        if (recorded(r.data, c, start, end) == 0) return new JSONObject().put("Status", "NODATA");
        long used = 0;
        for (Film f : r.data.films) if (f.uid.equals(uid)) used += f.length;
        if (used + length > r.data.filmQuota) return fail;
        addFilm(r.data, c, start, end, length, play == null ? 0 : 1);
        return new JSONObject().put("Status", "SUCCESS");
    }

    // ------------------------------------------------------------------ visual search

    /** Form uid, cid: each camera-local day of the plan (its midnight), data 1 if recorded. */
    private static Object recordingDays(CloudServer.Request r) throws Exception {
        Camera c = visible(r, r.param("cid"));
        if (c == null) return new JSONObject().put("res", 0);
        long now = System.currentTimeMillis() / 1000;
        int off = offset(r.data, c);
        JSONArray days = new JSONArray();
        if (c.pbdays > 0) {
            long last = Math.floorDiv(now + off, 86400L) * 86400 - off;
            for (long day = Math.floorDiv(now - c.pbdays * 86400L + off, 86400L) * 86400 - off; day <= last; day += 86400) {
                days.put(new JSONObject().put("time", day).put("data", recorded(r.data, c, day, day + 86400) > 0 ? 1 : 0));
            }
        }
        return new JSONObject().put("res", days);
    }

    /**
     * Form uid, cid, start, end (seconds): a snapshot per recorded hour when the range is longer
     * than an hour, else per recorded minute, each at its first recorded second.
     */
    private static Object visualSearch(CloudServer.Request r) throws Exception {
        Camera c = visible(r, r.param("cid"));
        if (c == null) return new JSONObject().put("res", 0);
        long start = number(r.param("start"));
        long end = number(r.param("end"));
        long step = end - start > 3600 ? 3600 : 60;
        JSONArray list = new JSONArray();
        for (long t = start; t < end; t += step) {
            long first = firstRecorded(r.data, c, t, Math.min(t + step, end));
            if (first < 0) continue;
            list.put(new JSONObject().put("time", first)
                    .put("imgurl", "https://" + CloudServer.MAIN_HOST + "/stub/vs/" + c.cid + "/" + first + ".png"));
        }
        return new JSONObject().put("res", list);
    }
}
