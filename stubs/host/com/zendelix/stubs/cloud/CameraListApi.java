package com.zendelix.stubs.cloud;

import com.zendelix.stubs.cloud.CloudData.Account;
import com.zendelix.stubs.cloud.CloudData.Camera;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Camera list, Now On Air, subscriptions, plan days, time zones and the list's firmware
 * reminder (server-api.md §4, §7.12), plus the thumbnails the lists point at.
 */
final class CameraListApi {
    private CameraListApi() {
    }

    static void register() {
        CloudServer.route("myspotcam/myspotcam_json", CameraListApi::myCameras);
        CloudServer.route("onair/nowonair_json", CameraListApi::nowOnAir);
        CloudServer.route("myspotcam/subscribe", r -> subscribe(r, true));
        CloudServer.route("myspotcam/unsubscribe", r -> subscribe(r, false));
        CloudServer.route("command_sending/pbdays_mobile", CameraListApi::planDays);
        CloudServer.route("camera_status/camera_time_zone", CameraListApi::cameraTimeZone);
        CloudServer.route(CloudServer.CAMERA_HOST, "camera_status/timezone", r -> r.data.timeZonesJson());
        CloudServer.route("onair/user_alert", CameraListApi::userAlert);
        CloudServer.route("upgradefw/turn_fw_alert_off", r -> {
            Camera c = r.data.camera(r.arg(1));
            if (c != null && r.account() != null && c.uid.equals(r.account().uid)) c.alertuser = 0;
            return "ok";
        });
        CloudServer.route("stub/thumb", r -> {
            Camera c = r.data.camera(r.arg(0).replace(".png", ""));
            return c == null ? null : Png.picture(320, 180, c.cid);
        });
    }

    /** The session's account, else the account named by the form's uid. */
    static Account viewer(CloudServer.Request r) {
        Account a = r.account();
        return a != null ? a : r.data.accounts.get(r.param("uid"));
    }

    private static Object myCameras(CloudServer.Request r) throws Exception {
        JSONArray list = new JSONArray();
        Account a = viewer(r);
        if (a == null) return list;
        for (Camera c : r.data.camerasOf(a.uid)) {
            boolean owner = c.uid.equals(a.uid);
            int bits = owner ? 3 : c.shares.getOrDefault(a.uid, 0);
            list.put(new JSONObject().put("cid", c.cid).put("uid", c.uid).put("sn", c.sn)
                    .put("cname", c.name).put("cdescription", c.description).put("pbdays", c.pbdays)
                    .put("alive", c.alive).put("power", c.power).put("sdcard", c.sdcard)
                    .put("playback_enable", (bits & 2) != 0 ? 1 : 0)
                    .put("two_way_audio_enable", (bits & 1) != 0 ? 1 : 0)
                    .put("published", c.published).put("img", CloudData.imageUrl(c))
                    .put("alertuser", owner ? c.alertuser : 0)
                    .put("version", Double.parseDouble(c.version))
                    .put("latest_version", Double.parseDouble(c.latestVersion)));
        }
        return list;
    }

    /** Public cameras matching the keyword, page = offset, page_num = page size. */
    private static Object nowOnAir(CloudServer.Request r) throws Exception {
        Account a = r.account();
        String keyword = r.param("keyword") == null ? ""
                : URLDecoder.decode(r.param("keyword"), "UTF-8").trim().toLowerCase(Locale.ROOT);
        List<Camera> found = new ArrayList<>();
        for (Camera c : r.data.cameras.values()) {
            if (c.published >= 1 && (c.name.toLowerCase(Locale.ROOT).contains(keyword)
                    || c.description.toLowerCase(Locale.ROOT).contains(keyword))) {
                found.add(c);
            }
        }
        int from = Math.max(0, parse(r.param("page"), 0));
        int to = Math.min(found.size(), from + Math.max(0, parse(r.param("page_num"), 20)));
        JSONArray list = new JSONArray();
        for (int i = from; i < to; i++) {
            Camera c = found.get(i);
            list.put(new JSONObject().put("cid", c.cid).put("uid", c.uid).put("sn", c.sn)
                    .put("cname", c.name).put("cdescription", c.description).put("alive", c.alive)
                    .put("published", c.published).put("pbdays", c.pbdays)
                    .put("subscribed", a != null && c.subscribers.contains(a.uid) ? 1 : 0)
                    .put("img", CloudData.imageUrl(c)));
        }
        return list;
    }

    /** Path {owner uid}/{cid}; the subscriber is the session's account. */
    private static Object subscribe(CloudServer.Request r, boolean on) throws Exception {
        Account a = r.account();
        Camera c = r.data.camera(r.arg(1));
        if (a == null || c == null || c.uid.equals(a.uid)
                || (on && c.published < 1 && !c.shares.containsKey(a.uid))) {
            return new JSONObject().put("result", 0);
        }
        if (on) c.subscribers.add(a.uid);
        else c.subscribers.remove(a.uid);
        return new JSONObject().put("result", 1);
    }

    private static Object planDays(CloudServer.Request r) throws Exception {
        Camera c = r.data.camera(r.param("cid"));
        if (c == null || !c.uid.equals(r.param("uid"))) return new JSONObject().put("res", 0);
        return new JSONObject().put("res", 1).put("playbackdays", c.pbdays);
    }

    /** "timezone" is the index of the camera's zone in "timezone_all". */
    private static Object cameraTimeZone(CloudServer.Request r) throws Exception {
        Camera c = r.data.camera(r.arg(0));
        int index = c == null ? 0 : r.data.timeZoneIndex(c.tid);
        return new JSONObject().put("timezone", index).put("timezone_all", r.data.timeZonesJson());
    }

    /** Path {uid}/{cid}: whether newer firmware exists and the owner still wants the reminder. */
    private static Object userAlert(CloudServer.Request r) throws Exception {
        Camera c = r.data.camera(r.arg(1));
        if (c == null) return new JSONObject().put("res", 0);
        int newer = Double.parseDouble(c.latestVersion) > Double.parseDouble(c.version) ? 1 : 0;
        return new JSONObject().put("newfw", newer).put("alertuser", c.alertuser);
    }

    static int parse(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
