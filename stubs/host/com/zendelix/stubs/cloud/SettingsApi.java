/*
 * Handles the settings routes added by register: each handler finds the camera through owned,
 * ownedByPath or senseBySn and checks its input, using number for integer ranges and regular
 * expressions for schedules, masks and e-mails. Accepted changes go into the camera's config or
 * fields, and the reply is plain text or a small JSON result. The meters route writes nothing and
 * instead builds seven days of hourly readings from the camera's time zone offset. The alert_email
 * and inform arrays stay aligned index for index through the add, remove and suspend handlers.
 */
package com.zendelix.stubs.cloud;

import com.zendelix.stubs.cloud.CloudData.Account;
import com.zendelix.stubs.cloud.CloudData.Camera;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * A camera's settings (server-api.md §7.2–§7.11): rename, single values, schedules, alert types,
 * motion mask, alert e-mails, siren, the vitals chart and the SD card reminder. Everything set is
 * kept in the camera's config, which camera_stat_mobile returns. Only the owner may change a
 * camera; commands for the device itself fail while the camera is offline.
 */
final class SettingsApi {
    private static final String[] DAYS = {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};
    /** Keys of communication_mobile with their lowest and highest value (timezone: a known tid). */
    private static final List<String> TEXT_KEYS = Arrays.asList("camera", "led", "img_quality",
            "auto_night_vision", "night_vision", "img_rotate", "alert_on", "alert_schedule", "schedule_on",
            "audio_mic_vl", "audio_spk_vl", "chime_vl", "ring", "timezone");
    private static final int[][] TEXT_RANGES = {{0, 1}, {0, 1}, {0, 2}, {0, 1}, {0, 1}, {0, 1}, {0, 1},
            {0, 1}, {0, 1}, {0, 5}, {0, 5}, {0, 5}, {1, 3}, {0, Integer.MAX_VALUE}};
    private static final List<String> JSON_KEYS = Arrays.asList("hd", "img_pwrfreq", "camera_alert_on",
            "sleep", "audio_mic_vl", "format_sd", "vmd", "ad");
    private static final int[][] JSON_RANGES = {{0, 1}, {0, 1}, {0, 1}, {1, 1}, {0, 5}, {1, 1}, {1, 2}, {1, 2}};
    /** Alert types taken from communication_alertype's data as they are. */
    private static final String[] ALERT_KEYS = {"vmd_email", "ad_email", "offline", "power_email", "cover_email",
            "sdcard_email", "knock_email", "vmd_sen", "ad_sen", "vmd_thres", "vmd_delay", "range"};
    private static final String[] SENSE_ALERT_KEYS = {"temperature_email", "humidity_email", "brightness_email"};

    private SettingsApi() {
    }

    static void register() {
        CloudServer.route("camera_status/update_camera_name", SettingsApi::rename);
        CloudServer.route("camera_status/communication_mobile", SettingsApi::setText);
        CloudServer.route("camera_status/communication_mobile_json", SettingsApi::setJson);
        CloudServer.route("camera_status/update_alert_schedule_mobile", r -> schedule(r, "alert_"));
        CloudServer.route("camera_status/update_schedule_mobile", r -> schedule(r, "schedule_"));
        CloudServer.route("camera_status/communication_alertype", SettingsApi::alertTypes);
        CloudServer.route("setting/update_vmd_mask", SettingsApi::motionMask);
        CloudServer.route("camera_status/alert_emailist", SettingsApi::emailList);
        CloudServer.route("camera_status/alert_append_mobile", SettingsApi::addEmail);
        CloudServer.route("camera_status/removemail_mobile", SettingsApi::removeEmail);
        CloudServer.route("camera_status/email_suspend_mobile", SettingsApi::suspendEmail);
        CloudServer.route("camera_status/control/siren", SettingsApi::siren);
        CloudServer.route("camera_status/meters", SettingsApi::meters);
        CloudServer.route("onair/sdcard_remind_off", SettingsApi::sdcardRemind);
    }

    /** The camera if the session's account owns it, else null. */
    static Camera owned(CloudServer.Request r, String cid) {
        Account a = r.account();
        Camera c = r.data.camera(cid);
        return a != null && c != null && c.uid.equals(a.uid) ? c : null;
    }

    /** Path {uid}/{cid}: the camera if the path's uid is the session's and owns it. */
    private static Camera ownedByPath(CloudServer.Request r) {
        Account a = r.account();
        return a != null && a.uid.equals(r.arg(0)) ? owned(r, r.arg(1)) : null;
    }

    private static Integer number(String s, int min, int max) {
        try {
            int v = Integer.parseInt(s);
            return v >= min && v <= max ? v : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Raw text "1" when renamed, "0" otherwise. */
    private static Object rename(CloudServer.Request r) {
        Camera c = ownedByPath(r);
        String name = r.param("name") == null ? "" : r.param("name").trim();
        if (c == null || name.isEmpty() || name.length() > 64) return "0";
        c.name = name;
        return "1";
    }

    /** Path {cid}/{key}/{value}; the reply is plain text (the app reads it as text). */
    private static Object setText(CloudServer.Request r) throws Exception {
        Camera c = owned(r, r.arg(0));
        int k = TEXT_KEYS.indexOf(r.arg(1));
        if (c == null || c.alive == 0 || k < 0) return "failed";
        Integer v = number(r.arg(2), TEXT_RANGES[k][0], TEXT_RANGES[k][1]);
        if (v == null) return "failed";
        if (r.arg(1).equals("timezone")) {
            if (r.data.timeZones.get(r.data.timeZoneIndex(v)).tid != v) return "failed";
            c.tid = v;
        } else {
            c.config.put(r.arg(1), v);
        }
        return "ok";
    }

    /** Path {cid}/{key}/{value}; {"result":1} when the device took it. */
    private static Object setJson(CloudServer.Request r) throws Exception {
        Camera c = owned(r, r.arg(0));
        int k = JSON_KEYS.indexOf(r.arg(1));
        Integer v = k < 0 ? null : number(r.arg(2), JSON_RANGES[k][0], JSON_RANGES[k][1]);
        if (c == null || c.alive == 0 || v == null) return new JSONObject().put("result", 0);
        switch (r.arg(1)) {
            case "sleep":
                // Waking the camera turns both wake-up triggers off.
                c.config.put("vmd", 1).put("ad", 1);
                break;
            case "format_sd":
                // Only a new or failed card can be formatted.
                if (c.sdcard != 0 && c.sdcard != -1) return new JSONObject().put("result", 0);
                c.sdcard = -3;
                break;
            default:
                c.config.put(r.arg(1), v);
        }
        return new JSONObject().put("result", 1);
    }

    /** Path {cid}; the form holds the days that have a window, the others are cleared ("0000-0000,"). */
    private static Object schedule(CloudServer.Request r, String prefix) throws Exception {
        Camera c = owned(r, r.arg(0));
        if (c == null) return "failed";
        String[] week = new String[DAYS.length];
        for (int i = 0; i < DAYS.length; i++) {
            String v = r.param(prefix + DAYS[i]);
            if (v != null && !v.matches("-,|([01]\\d|2[0-4])[0-5]\\d-([01]\\d|2[0-4])[0-5]\\d,")) return "failed";
            week[i] = v == null ? "0000-0000," : v;
        }
        for (int i = 0; i < DAYS.length; i++) c.config.put(prefix + DAYS[i], week[i]);
        return "ok";
    }

    /** Path {uid}/{cid}, form data = the alert types as JSON. */
    private static Object alertTypes(CloudServer.Request r) throws Exception {
        Camera c = ownedByPath(r);
        JSONObject d;
        try {
            d = new JSONObject(r.param("data"));
        } catch (Exception e) {
            d = null;
        }
        if (c == null || d == null || number(d.optString("vmd_sen"), 0, 3) == null) return new JSONObject().put("res", 0);
        for (String key : ALERT_KEYS) if (d.has(key)) c.config.put(key, d.getInt(key));
        if (c.isSense()) {
            for (String key : SENSE_ALERT_KEYS) c.config.put(key, d.getInt(key));
            JSONObject t = d.getJSONObject("temperature");
            c.config.put("temperature", new JSONObject().put("lessthan", t.get("lessthan")).put("largerthan", t.get("largerthan")));
            c.config.put("unit", new JSONObject().put("temperature", t.getString("unit")));
            c.config.put("humidity", d.getJSONObject("humidity"));
            c.config.put("brightness", d.getJSONObject("brightness"));
        }
        return new JSONObject().put("res", 1);
    }

    /** Path {uid}/{cid}, form vmd_mask (0/1) and vmd_mask_config (hex: 2 bytes on Sense, else 32). */
    private static Object motionMask(CloudServer.Request r) throws Exception {
        Camera c = ownedByPath(r);
        Integer on = number(r.param("vmd_mask"), 0, 1);
        String hex = r.param("vmd_mask_config");
        if (c == null || on == null || hex == null || !hex.matches("[0-9a-fA-F]{" + (c.isSense() ? 4 : 64) + "}")) {
            return new JSONObject().put("result", "fail");
        }
        c.config.put("vmd_mask", on).put("vmd_mask_config", hex.toLowerCase(Locale.ROOT));
        return new JSONObject().put("result", "ok");
    }

    private static Object emailList(CloudServer.Request r) throws Exception {
        Camera c = ownedByPath(r);
        JSONArray list = new JSONArray();
        if (c == null) return list;
        JSONArray mails = c.config.getJSONArray("alert_email");
        JSONArray inform = c.config.getJSONArray("inform");
        for (int i = 0; i < mails.length(); i++) {
            list.put(new JSONObject().put("alert_email", mails.getString(i)).put("inform", inform.getString(i)));
        }
        return list;
    }

    private static int emailIndex(Camera c, String email) throws Exception {
        JSONArray mails = c.config.getJSONArray("alert_email");
        for (int i = 0; i < mails.length(); i++) if (mails.getString(i).equalsIgnoreCase(email)) return i;
        return -1;
    }

    /** Form email: a new, well-formed address is added and informed. */
    private static Object addEmail(CloudServer.Request r) throws Exception {
        Camera c = ownedByPath(r);
        String email = r.param("email") == null ? "" : r.param("email").trim();
        if (c == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || emailIndex(c, email) >= 0) {
            return new JSONObject().put("result", 0);
        }
        c.config.getJSONArray("alert_email").put(email);
        c.config.getJSONArray("inform").put("1");
        return new JSONObject().put("result", 1);
    }

    private static Object removeEmail(CloudServer.Request r) throws Exception {
        Camera c = ownedByPath(r);
        int i = c == null ? -1 : emailIndex(c, r.param("email") == null ? "" : r.param("email"));
        if (i < 0) return new JSONObject().put("result", 0);
        c.config.getJSONArray("alert_email").remove(i);
        c.config.getJSONArray("inform").remove(i);
        return new JSONObject().put("result", 1);
    }

    /** Turns the address's alerts off, or back on. */
    private static Object suspendEmail(CloudServer.Request r) throws Exception {
        Camera c = ownedByPath(r);
        int i = c == null ? -1 : emailIndex(c, r.param("email") == null ? "" : r.param("email"));
        if (i < 0) return new JSONObject().put("result", 0);
        JSONArray inform = c.config.getJSONArray("inform");
        inform.put(i, inform.getString(i).equals("1") ? "0" : "1");
        return new JSONObject().put("result", 1);
    }

    /** The owner's Sense camera with this SN, or null. */
    private static Camera senseBySn(CloudServer.Request r) {
        Account a = r.account();
        for (Camera c : r.data.cameras.values()) {
            if (c.sn.equals(r.param("sn")) && c.isSense() && a != null && c.uid.equals(a.uid)) return c;
        }
        return null;
    }

    /** Form uid, sn, the five triggers (0/1), sustain (3–30 s) and volume (0–5). */
    private static Object siren(CloudServer.Request r) throws Exception {
        Camera c = senseBySn(r);
        String[] triggers = {"temperature", "humidity", "brightness", "motion", "audio"};
        JSONObject siren = new JSONObject();
        for (String t : triggers) {
            Integer v = number(r.param(t), 0, 1);
            if (v == null) return new JSONObject().put("res", 0);
            siren.put(t, v);
        }
        Integer sustain = number(r.param("sustain"), 3, 30);
        Integer volume = number(r.param("volume"), 0, 5);
        if (c == null || sustain == null || volume == null) return new JSONObject().put("res", 0);
        c.config.put("siren", siren).put("sustain", sustain).put("volume", volume);
        return new JSONObject().put("res", 1);
    }

    /**
     * Form uid, sn: seven days of hourly readings up to the last full hour, oldest first. The
     * values follow the camera's local time of day (warmer, drier and lighter by day).
     */
    private static Object meters(CloudServer.Request r) throws Exception {
        Camera c = senseBySn(r);
        if (c == null) return new JSONObject().put("res", 0);
        int offset = r.data.timeZones.get(r.data.timeZoneIndex(c.tid)).offset;
        long last = System.currentTimeMillis() / 1000 / 3600 * 3600;
        int hours = 7 * 24;
        JSONArray chart = new JSONArray();
        for (int i = 0; i < hours; i++) {
            long t = last - (long) (hours - 1 - i) * 3600;
            long local = t + offset;
            int hour = (int) (local / 3600 % 24);
            int day = (int) (local / 86400 % 7);
            double sun = Math.sin(2 * Math.PI * (hour - 9) / 24.0);
            double light = hour >= 6 && hour < 18 ? 20 + 480 * Math.sin(Math.PI * (hour - 6) / 12.0) : 2;
            chart.put(new JSONObject().put("time", t)
                    .put("temperature", String.format(Locale.ROOT, "%.1f", 21 + 3 * sun + day * 0.3))
                    .put("humidity", String.format(Locale.ROOT, "%.1f", 55 - 8 * sun + day))
                    .put("brightness", String.format(Locale.ROOT, "%.1f", light))
                    .put("audio", String.valueOf(hour == 7 || hour == 19 ? 60 : 20))
                    .put("motion", String.valueOf(hour >= 8 && hour <= 21 && hour % 4 == 0 ? 1 : 0)));
        }
        return new JSONObject().put("chart", chart);
    }

    /** Path {uid}/{cid}/{0|1}: 0 never remind of the card again, 1 remind later. */
    private static Object sdcardRemind(CloudServer.Request r) throws Exception {
        Camera c = ownedByPath(r);
        Integer v = number(r.arg(2), 0, 1);
        if (c == null || v == null) return new JSONObject().put("res", 0);
        c.sdcardRemind = v;
        return new JSONObject().put("res", 1);
    }
}
