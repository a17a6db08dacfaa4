package com.zendelix.stubs.cloud;

import com.zendelix.stubs.cloud.CloudData.Account;
import com.zendelix.stubs.cloud.CloudData.Camera;
import com.zendelix.stubs.cloud.CloudData.Stream;
import com.zendelix.stubs.rtmp.ShadowRtmpLiveNative;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * Live view, two-way audio, pan/tilt and presets, playback, the 30-second replay, replay speed,
 * the one-day trial and firmware upgrade (server-api.md §5, §6.1-6.4, §6.11, §7.12). Streams
 * are named per kind ("live-{cid}-{uid}", "playback-{cid}-{n}", "replay30-{cid}-{n}"); a
 * playback position is handed to the native player stand-in (ShadowRtmpLiveNative.seek), as the
 * stream server would start there.
 */
final class LiveApi {
    private static final String RTMP = "rtmp://" + CloudServer.MAIN_HOST;
    private static final List<String> MOVES = Arrays.asList("up", "down", "left", "right");
    private static final List<String> MODES = Arrays.asList("pan", "home", "stop");
    private static final List<Integer> SPEEDS = Arrays.asList(0, 2, 4, 8);
    private static int sequence;

    private LiveApi() {
    }

    static void register() {
        CloudServer.route("command_sending/stream_info_json_lib/livesn", LiveApi::live);
        CloudServer.route("command_sending/alive", LiveApi::keepAlive);
        CloudServer.route("command_sending/two_way_audio", LiveApi::twoWayAudio);
        CloudServer.route("ptzcontrol/move", LiveApi::move);
        CloudServer.route("ptzcontrol/configspeed", LiveApi::speed);
        CloudServer.route("ptzcontrol/configpst", LiveApi::savePreset);
        CloudServer.route("ptzcontrol/gopst", LiveApi::goPreset);
        CloudServer.route("ptzcontrol/tourgo", LiveApi::tour);
        CloudServer.route("ptzcontrol/check_if_the_camera_pt_eva_by_ucid", LiveApi::ptzConfig);
        CloudServer.route("command_sending/stream_info_json_lib/playback", LiveApi::playback);
        CloudServer.route("command_sending/playback", LiveApi::seek);
        CloudServer.route("command_sending/stream30_info_json_lib", LiveApi::replay30);
        CloudServer.route("command_sending/speedup", LiveApi::speedUp);
        CloudServer.route("upgrade/enable_one_day_mobile", LiveApi::enableOneDay);
        CloudServer.route("upgradefw/send_upgrade_request_to_camera", LiveApi::upgrade);
        CloudServer.route("upgradefw/return_step", LiveApi::upgradeStep);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static long seconds(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static boolean owns(Account a, Camera c) {
        return a != null && c != null && c.uid.equals(a.uid);
    }

    private static boolean canWatch(Account a, Camera c) {
        return a != null && c != null && (c.canSee(a.uid) || c.published >= 1);
    }

    /** Owner, a viewer granted playback, or anyone on a public camera. */
    private static boolean canReplay(Account a, Camera c) {
        return canWatch(a, c) && (owns(a, c) || c.published >= 1 || (c.shares.getOrDefault(a.uid, 0) & 2) != 0);
    }

    private static Stream newStream(Camera c, Account a, String kind, String name) {
        Stream s = new Stream();
        s.name = name;
        s.cid = c.cid;
        s.uid = a.uid;
        s.kind = kind;
        c.streams.put(name, s);
        return s;
    }

    private static Stream stream(CloudData data, String name) {
        for (Camera c : data.cameras.values()) {
            Stream s = c.streams.get(name);
            if (s != null) return s;
        }
        return null;
    }

    /** Path {cid}, form uid. Repeated requests keep the viewer's live stream going. */
    private static Object live(CloudServer.Request r) throws Exception {
        Camera c = r.data.camera(r.arg(0));
        Account a = CameraListApi.viewer(r);
        if (!canWatch(a, c) || c.alive != 1) return new JSONObject().put("res", "0");
        String name = "live-" + c.cid + "-" + a.uid;
        Stream s = c.streams.get(name);
        if (s == null) s = newStream(c, a, "live", name);
        s.keepAlives++;
        return new JSONObject().put("res", "1").put("url", RTMP + "/live/").put("name", name);
    }

    /** Path {stream name}, form in_device. */
    private static Object keepAlive(CloudServer.Request r) throws Exception {
        Stream s = stream(r.data, r.arg(0));
        if (s == null) return new JSONObject().put("result", "fail");
        s.keepAlives++;
        return new JSONObject().put("result", "ok");
    }

    /** Path {cid}, form uid: the owner or a viewer granted talk (never on a public camera). */
    private static Object twoWayAudio(CloudServer.Request r) throws Exception {
        Camera c = r.data.camera(r.arg(0));
        Account a = CameraListApi.viewer(r);
        boolean talk = owns(a, c) || (canWatch(a, c) && c.published < 1 && (c.shares.getOrDefault(a.uid, 0) & 1) != 0);
        if (!talk || c.alive != 1) return new JSONObject().put("res", "0");
        return new JSONObject().put("res", "1").put("url", CloudServer.MAIN_HOST).put("port", "1935");
    }

    /** Path {uid}/{cid}: the owner's pan/tilt camera (EVA), else null. */
    private static Camera ptzCamera(CloudServer.Request r) {
        Camera c = r.data.camera(r.arg(1));
        if (!owns(r.account(), c) || !c.uid.equals(r.arg(0)) || !c.model().equals("SWA010")) return null;
        return c;
    }

    private static int index(String s) {
        int i = CameraListApi.parse(s, 0);
        return i >= 1 && i <= 4 ? i : 0;
    }

    /** Form cmd (up/down/left/right with an angle in degrees, or pan/home/stop with "0"). */
    private static Object move(CloudServer.Request r) throws Exception {
        Camera c = ptzCamera(r);
        String cmd = r.param("cmd");
        int angle = CameraListApi.parse(r.param("angle"), -1);
        boolean ok = c != null && ((MOVES.contains(cmd) && angle > 0 && angle <= 360) || (MODES.contains(cmd) && angle == 0));
        if (ok) c.ptzMoves.add(cmd + " " + angle);
        return new JSONObject().put("result", ok ? 0 : 1);
    }

    private static Object speed(CloudServer.Request r) throws Exception {
        Camera c = ptzCamera(r);
        int speed = CameraListApi.parse(r.param("speed"), -1);
        boolean ok = c != null && speed >= 0 && speed <= 2;
        if (ok) c.ptzSpeed = speed;
        return new JSONObject().put("result", ok ? 0 : 1);
    }

    /** Form index 1-4, remove (0 save under name, 1 clear). */
    private static Object savePreset(CloudServer.Request r) throws Exception {
        Camera c = ptzCamera(r);
        int i = index(r.param("index"));
        String name = r.param("name") == null ? "" : r.param("name").trim();
        boolean remove = "1".equals(r.param("remove"));
        boolean ok = c != null && i > 0 && (remove || !name.isEmpty());
        if (ok) c.presets[i - 1] = remove ? "" : name;
        return new JSONObject().put("result", ok ? 0 : 1);
    }

    private static Object goPreset(CloudServer.Request r) throws Exception {
        Camera c = ptzCamera(r);
        int i = index(r.param("index"));
        boolean ok = c != null && i > 0 && !c.presets[i - 1].isEmpty();
        if (ok) c.ptzMoves.add("preset " + i);
        return new JSONObject().put("result", ok ? 0 : 1);
    }

    private static Object tour(CloudServer.Request r) throws Exception {
        Camera c = ptzCamera(r);
        boolean ok = c != null && index(r.param("index")) > 0;
        if (ok) c.ptzMoves.add("tour " + r.param("index"));
        return new JSONObject().put("result", ok ? 1 : 0);
    }

    /** result 1 with the speed and the four preset names for the owner's EVA, else result 0. */
    private static Object ptzConfig(CloudServer.Request r) throws Exception {
        Camera c = ptzCamera(r);
        if (c == null) return new JSONObject().put("result", 0);
        JSONObject o = new JSONObject().put("result", 1).put("speed", c.ptzSpeed);
        for (int i = 0; i < 4; i++) o.put("preset_" + (i + 1), c.presets[i]);
        return o;
    }

    /**
     * Path {cid}, form uid (absent for the owner on the pad), second: a stream from that second,
     * within the plan days (365 for a camera that records locally, plan 0; those play from the
     * camera, in_device 1).
     */
    private static Object playback(CloudServer.Request r) throws Exception {
        Camera c = r.data.camera(r.arg(0));
        Account a = CameraListApi.viewer(r);
        long second = seconds(r.param("second"));
        long days = c == null || c.pbdays == 0 ? 365 : c.pbdays;
        if (!canReplay(a, c) || second > now() || second < now() - days * 86400) {
            return new JSONObject().put("res", "0");
        }
        Stream s = newStream(c, a, "playback", "playback-" + c.cid + "-" + (++sequence));
        s.second = second;
        s.inDevice = c.pbdays == 0 ? 1 : 0;
        return new JSONObject().put("res", "1").put("url", RTMP + "/playback/").put("name", s.name)
                .put("in_device", s.inDevice);
    }

    /** Path {stream name}/{second}: the stream plays from there. */
    private static Object seek(CloudServer.Request r) throws Exception {
        Stream s = stream(r.data, r.arg(0));
        long second = seconds(r.arg(1));
        if (s == null || s.kind.equals("live") || second < 0) return new JSONObject().put("Status", "FAIL");
        s.second = second;
        ShadowRtmpLiveNative.seek(s.name, second);
        return new JSONObject().put("Status", "SUCCESS");
    }

    /** Path {cid}; form uid from viewers (the owner sends none): the last 30 s of an online camera. */
    private static Object replay30(CloudServer.Request r) throws Exception {
        Camera c = r.data.camera(r.arg(0));
        Account a = CameraListApi.viewer(r);
        if (!canReplay(a, c) || c.alive != 1) return new JSONObject().put("res", "0");
        Stream s = newStream(c, a, "replay30", "replay30-" + c.cid + "-" + (++sequence));
        s.second = now() - 30;
        s.inDevice = c.pbdays == 0 ? 1 : 0;
        return new JSONObject().put("res", "1").put("url", RTMP + "/replay/").put("name", s.name)
                .put("utc", s.second).put("in_device", s.inDevice);
    }

    /** Path {uid}/{cid}/{stream name}/{speed}: speed 0 (normal), 2, 4 or 8 of a playback stream. */
    private static Object speedUp(CloudServer.Request r) throws Exception {
        Stream s = stream(r.data, r.arg(2));
        int speed = CameraListApi.parse(r.arg(3), -1);
        if (s == null || !s.kind.equals("playback") || !s.cid.equals(r.arg(1)) || !SPEEDS.contains(speed)) {
            return new JSONObject().put("Status", "FAIL");
        }
        s.speed = speed;
        return new JSONObject().put("Status", "SUCCESS");
    }

    /** Path {uid}/{cid}: once per camera, a camera without a plan gets one day of cloud recording. */
    private static Object enableOneDay(CloudServer.Request r) throws Exception {
        Camera c = r.data.camera(r.arg(1));
        if (!owns(r.account(), c) || !c.uid.equals(r.arg(0)) || c.pbdays != 0 || c.trialUsed) {
            return new JSONObject().put("result", 0);
        }
        c.trialUsed = true;
        c.pbdays = 1;
        return new JSONObject().put("result", 1);
    }

    private static Camera ownCamera(CloudServer.Request r) {
        Camera c = r.data.camera(r.arg(1));
        return owns(r.account(), c) && c.uid.equals(r.arg(0)) ? c : null;
    }

    /** Path {uid}/{cid}: the owner's online camera with newer firmware starts upgrading. */
    private static Object upgrade(CloudServer.Request r) throws Exception {
        Camera c = ownCamera(r);
        boolean ok = c != null && c.alive == 1
                && Double.parseDouble(c.latestVersion) > Double.parseDouble(c.version);
        if (ok) c.upgradeProgress = 0;
        return new JSONObject().put("result", ok ? "1" : "0");
    }

    /** Path {uid}/{cid}: each poll moves the upgrade one step, 0 -> 33 -> 66 -> 99 -> 100. */
    private static Object upgradeStep(CloudServer.Request r) throws Exception {
        Camera c = ownCamera(r);
        if (c == null || c.upgradeProgress < 0) return new JSONObject().put("progress", -1);
        if (c.upgradeProgress < 99) {
            c.upgradeProgress += 33;
        } else if (c.upgradeProgress == 99) {
            c.upgradeProgress = 100;
            c.version = c.latestVersion;
            c.alertuser = 0;
        }
        return new JSONObject().put("progress", c.upgradeProgress);
    }
}
