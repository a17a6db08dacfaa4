package com.zendelix.stubs.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The cloud stand-in's in-memory data, loaded from stubs/cloud-seed.json. Handlers run one at a
 * time while holding this object's lock; tests that change it directly should do the same.
 */
public final class CloudData {
    /** Model codes the app finds in an SN (server-api.md §2.6), as My Account's "modeler". */
    static final String[] MODELS = {"SWA000", "SWA002", "SWA010", "NSB000", "SWB000", "SWB002",
            "SWC001", "SWC002", "SWC003", "SWE002"};

    public static final class Account {
        public String uid;
        public String email;
        public String name;
        public String password;
        /** "false" for an account without Facebook login. */
        public String fid = "false";
        /** The push token sent with the last sign-in, or null. */
        public String token;
    }

    public static final class Camera {
        public String cid;
        /** The owner's uid. */
        public String uid;
        public String sn;
        public String name;
        public String description = "";
        public int pbdays;
        /** 0 offline, 1 online, 2 disconnected, 3 sleep. */
        public int alive = 1;
        public int power = 100;
        public int sdcard = -2;
        public int published;
        public int alertuser;
        public String version = "2.0066";
        public String latestVersion = "2.0066";
        public int tid;
        public int curPid = 1;
        public int nextPid = 1;
        /** Viewer uid -> permission bits (1 talk, 2 playback). */
        public final Map<String, Integer> shares = new LinkedHashMap<>();
        /** Viewers who have this camera in their list (shared or public cameras). */
        public final Set<String> subscribers = new LinkedHashSet<>();
        /** Settings as camera_stat_mobile returns them (name, sn, timezone, versions added there). */
        public JSONObject config;
        // Settings and sharing (SettingsApi, ShareApi).
        /** Invitations not yet accepted: e-mail -> permission bits. */
        public final Map<String, Integer> invites = new LinkedHashMap<>();
        /** Blocked viewers (uid) and blocked invitations (e-mail). */
        public final Set<String> blocked = new LinkedHashSet<>();
        /** The SD card reminder: 1 remind later, 0 never. */
        public int sdcardRemind = 1;

        public String model() {
            for (String m : MODELS) if (sn.contains(m)) return m;
            return "";
        }

        public boolean isSense() {
            return sn.contains("NSB000") || sn.contains("SWB002");
        }

        public boolean canSee(String viewer) {
            return uid.equals(viewer) || subscribers.contains(viewer);
        }

        // Live view (LiveApi): streams handed out, pan/tilt, the one-day trial, firmware upgrade.
        /** Streams by name. */
        public final Map<String, Stream> streams = new LinkedHashMap<>();
        /** Pan/tilt commands carried out, e.g. "left 30", "home 0", "preset 2", "tour 1". */
        public final List<String> ptzMoves = new ArrayList<>();
        public int ptzSpeed = 1;
        public final String[] presets = {"", "", "", ""};
        public boolean trialUsed;
        /** Firmware upgrade progress (0, 33, 66, 99, 100), -1 when no upgrade was asked for. */
        public int upgradeProgress = -1;
    }

    /** A stream handed out: live, playback, 30-second replay or film. */
    public static final class Stream {
        public String name;
        public String cid;
        /** The viewer it was given to. */
        public String uid;
        /** "live", "playback", "replay30" (LiveApi) or "film" (EventFilmApi). */
        public String kind;
        /** Playback position in epoch seconds (live: 0). */
        public long second;
        public int inDevice;
        /** Replay speed (0 normal, 2, 4, 8). */
        public int speed;
        /** Requests that kept it alive (live: repeated URL requests). */
        public int keepAlives;
    }

    public static final class TimeZone {
        public int tid;
        public String name;
        /** UTC offset in seconds. */
        public int offset;

        JSONObject json() throws JSONException {
            return new JSONObject().put("tid", tid).put("DisplayName", name).put("BaseUtcOffset", offset);
        }
    }

    public static final class Mail {
        public final String to;
        public final String subject;
        public final String body;

        Mail(String to, String subject, String body) {
            this.to = to;
            this.subject = subject;
            this.body = body;
        }
    }

    /** By uid, in seed order. */
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** By cid, in seed order. */
    public final Map<String, Camera> cameras = new LinkedHashMap<>();
    public final List<TimeZone> timeZones = new ArrayList<>();
    /** E-mails the service has sent. */
    public final List<Mail> mails = new ArrayList<>();
    /** Session id -> {host, uid}. */
    final Map<String, String[]> sessions = new HashMap<>();
    // Add-camera wizard (SetupApi, CameraApStub): SN -> uid of the account a camera in setup was
    // given with its Wi-Fi settings; that account may then register it.
    public final Map<String, String> setupSns = new LinkedHashMap<>();
    // Smart control (AifaApi): controllers, button schedules and smart rules, in the order added.
    public final List<AifaApi.Device> aifaDevices = new ArrayList<>();
    public final List<AifaApi.Schedule> aifaSchedules = new ArrayList<>();
    public final List<AifaApi.Control> aifaControls = new ArrayList<>();
    int aifaNextId = 1;

    // Events, recordings and films (EventFilmApi), made when the data loads.
    /** By cid: recording pieces {start, end} in epoch seconds, oldest first. */
    public final Map<String, List<long[]>> pieces = new HashMap<>();
    /** By cid: events, oldest first. */
    public final Map<String, List<EventFilmApi.Event>> events = new HashMap<>();
    /** Every account's films, in the order made. */
    public final List<EventFilmApi.Film> films = new ArrayList<>();
    /** Film storage of an account, in seconds. */
    public int filmQuota;

    synchronized void load(Path seed) {
        try {
            JSONObject s = new JSONObject(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
            accounts.clear();
            cameras.clear();
            timeZones.clear();
            mails.clear();
            sessions.clear();
            setupSns.clear();
            JSONArray tz = s.getJSONArray("timezones");
            for (int i = 0; i < tz.length(); i++) {
                JSONObject o = tz.getJSONObject(i);
                TimeZone z = new TimeZone();
                z.tid = o.getInt("tid");
                z.name = o.getString("DisplayName");
                z.offset = o.getInt("BaseUtcOffset");
                timeZones.add(z);
            }
            JSONArray acc = s.getJSONArray("accounts");
            for (int i = 0; i < acc.length(); i++) {
                JSONObject o = acc.getJSONObject(i);
                Account a = new Account();
                a.uid = o.getString("uid");
                a.email = o.getString("email");
                a.name = o.getString("name");
                a.password = o.getString("password");
                accounts.put(a.uid, a);
            }
            JSONArray cams = s.getJSONArray("cameras");
            for (int i = 0; i < cams.length(); i++) {
                JSONObject o = cams.getJSONObject(i);
                Camera c = new Camera();
                c.cid = o.getString("cid");
                c.uid = o.getString("uid");
                c.sn = o.getString("sn");
                c.name = o.getString("name");
                c.description = o.optString("description", "");
                c.pbdays = o.optInt("pbdays", 0);
                c.alive = o.optInt("alive", 1);
                c.power = o.optInt("power", 100);
                c.sdcard = o.optInt("sdcard", -2);
                c.published = o.optInt("published", 0);
                c.alertuser = o.optInt("alertuser", 0);
                c.version = o.optString("version", c.version);
                c.latestVersion = o.optString("latest_version", c.version);
                c.tid = o.optInt("tid", timeZones.get(0).tid);
                c.curPid = o.optInt("cur_pid", 1);
                c.nextPid = o.optInt("next_pid", c.curPid);
                JSONObject sh = o.optJSONObject("shares");
                if (sh != null) {
                    for (Iterator<String> k = sh.keys(); k.hasNext(); ) {
                        String viewer = k.next();
                        c.shares.put(viewer, sh.getInt(viewer));
                    }
                }
                JSONArray sub = o.optJSONArray("subscribers");
                for (int j = 0; sub != null && j < sub.length(); j++) c.subscribers.add(sub.getString(j));
                c.config = defaultConfig(c, accounts.get(c.uid));
                JSONObject over = o.optJSONObject("config");
                if (over != null) {
                    for (Iterator<String> k = over.keys(); k.hasNext(); ) {
                        String key = k.next();
                        c.config.put(key, over.get(key));
                    }
                }
                cameras.put(c.cid, c);
            }
            AifaApi.load(this, s);
            EventFilmApi.load(this, s);
        } catch (IOException e) {
            throw new UncheckedIOException("cloud seed " + seed.toAbsolutePath(), e);
        } catch (JSONException e) {
            throw new IllegalArgumentException("cloud seed " + seed.toAbsolutePath(), e);
        }
    }

    public Account accountByEmail(String email) {
        if (email == null) return null;
        for (Account a : accounts.values()) {
            if (a.email.equalsIgnoreCase(email.trim())) return a;
        }
        return null;
    }

    public Camera camera(String cid) {
        return cameras.get(cid);
    }

    /** The viewer's list: owned cameras first, then shared or public ones it subscribed to. */
    public List<Camera> camerasOf(String uid) {
        List<Camera> list = new ArrayList<>();
        for (Camera c : cameras.values()) if (c.uid.equals(uid)) list.add(c);
        for (Camera c : cameras.values()) if (!c.uid.equals(uid) && c.subscribers.contains(uid)) list.add(c);
        return list;
    }

    public List<Camera> ownedBy(String uid) {
        List<Camera> list = new ArrayList<>();
        for (Camera c : cameras.values()) if (c.uid.equals(uid)) list.add(c);
        return list;
    }

    /** The index of the zone with this tid in timeZones (0 when unknown). */
    public int timeZoneIndex(int tid) {
        for (int i = 0; i < timeZones.size(); i++) if (timeZones.get(i).tid == tid) return i;
        return 0;
    }

    public JSONArray timeZonesJson() throws JSONException {
        JSONArray a = new JSONArray();
        for (TimeZone z : timeZones) a.put(z.json());
        return a;
    }

    public Account addAccount(String name, String email, String password) {
        int max = 10000;
        for (String uid : accounts.keySet()) max = Math.max(max, Integer.parseInt(uid));
        Account a = new Account();
        a.uid = Integer.toString(max + 1);
        a.name = name;
        a.email = email;
        a.password = password;
        accounts.put(a.uid, a);
        return a;
    }

    public void sendMail(String to, String subject, String body) {
        mails.add(new Mail(to, subject, body));
    }

    /** The URL of the camera's thumbnail, served by CameraListApi. */
    public static String imageUrl(Camera c) {
        return "https://" + CloudServer.MAIN_HOST + "/stub/thumb/" + c.cid + ".png";
    }

    /** A camera's settings as the device reports them, with every key CameraConfigData reads. */
    static JSONObject defaultConfig(Camera c, Account owner) throws JSONException {
        JSONObject o = new JSONObject();
        String[] days = {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};
        o.put("led", 1).put("camera", 1).put("schedule_on", 0);
        // A day without a window is "0000-0000," (CameraScheduleFragment shows it unticked; "-," would read as -1).
        for (String d : days) o.put("schedule_" + d, "0000-0000,");
        o.put("hd", 1).put("img_quality", 1).put("img_pwrfreq", 0).put("audio_spk", 1).put("audio_mic", 1)
                .put("night_vision", 0).put("auto_night_vision", 1).put("alert_schedule", 0)
                .put("alert_on", 1).put("camera_alert_on", 1);
        for (String d : days) o.put("alert_" + d, "0000-0000,");
        o.put("vmd_email", 1).put("ad_email", 0).put("vmd", 1).put("ad", 0).put("offline", 1)
                .put("vmd_sen", 2).put("vmd_thres", 2).put("vmd_delay", 10).put("ad_sen", 1);
        o.put("alert_email", new JSONArray().put(owner == null ? "" : owner.email));
        o.put("inform", new JSONArray().put("1"));
        o.put("img_rotate", 0).put("audio_mic_vl", 5).put("audio_spk_vl", 5).put("chime_vl", 5).put("ring", 1);
        o.put("vmd_mask", 0);
        // Sense cameras use a 16-cell grid (2 bytes), the others a 240-cell bitmap (32 bytes).
        o.put("vmd_mask_config", c.isSense() ? "0000" : "0".repeat(64));
        o.put("power_email", 1).put("cover_email", 1).put("sdcard_email", 1).put("knock_email", 1)
                .put("range", 25).put("volume", 3);
        if (c.isSense()) {
            o.put("temperature_email", 0).put("humidity_email", 0).put("brightness_email", 0);
            o.put("siren", new JSONObject().put("audio", 0).put("motion", 0).put("temperature", 0)
                    .put("humidity", 0).put("brightness", 0));
            o.put("temperature", new JSONObject().put("lessthan", 15).put("largerthan", 30));
            o.put("humidity", new JSONObject().put("lessthan", 30).put("largerthan", 70));
            o.put("brightness", new JSONObject().put("lessthan", JSONObject.NULL).put("largerthan", JSONObject.NULL));
            o.put("unit", new JSONObject().put("temperature", "c"));
            o.put("sustain", 30);
        }
        return o;
    }
}
