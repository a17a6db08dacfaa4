package com.zendelix.stubs.cloud;

import com.zendelix.stubs.cloud.CloudData.Account;
import com.zendelix.stubs.cloud.CloudData.Camera;

import org.json.JSONObject;

/**
 * Add-camera wizard endpoints on camera-api.example (server-api.md §10.1). Sign-in is AccountApi's,
 * the time zone list CameraListApi's. A camera in setup becomes known here when it is given its
 * Wi-Fi settings (CloudData.setupSns, filled by CameraApStub).
 */
final class SetupApi {
    private SetupApi() {
    }

    static void register() {
        CloudServer.route(CloudServer.CAMERA_HOST, "command_sending/setup_live_lib", SetupApi::liveUrl);
        CloudServer.route(CloudServer.CAMERA_HOST, "setup/personalise_mobile", SetupApi::personalise);
    }

    /** Path {sn}: "url|stream" of the camera's preview for the account it was set up for, else "". */
    private static Object liveUrl(CloudServer.Request r) {
        Account a = r.account();
        String sn = r.arg(0);
        if (a == null || !a.uid.equals(r.data.setupSns.get(sn))) return "";
        return "rtmp://" + CloudServer.CAMERA_HOST + "/setup/|" + sn;
    }

    /**
     * Adds the camera in setup to the session's account; timezone is an index into the time zone
     * list. result 1 = added, 3 = refused (the app counts results below 3 as success).
     */
    private static Object personalise(CloudServer.Request r) throws Exception {
        Account a = r.account();
        CloudData d = r.data;
        String sn = r.param("sn");
        String name = r.param("name") == null ? "" : r.param("name").trim();
        int tz = CameraListApi.parse(r.param("timezone"), -1);
        if (a == null || sn == null || !a.uid.equals(d.setupSns.get(sn)) || name.isEmpty()
                || tz < 0 || tz >= d.timeZones.size()) {
            return new JSONObject().put("result", 3);
        }
        for (Camera c : d.cameras.values()) {
            if (c.sn.equals(sn)) return new JSONObject().put("result", 3);
        }
        int max = 20000;
        for (String cid : d.cameras.keySet()) max = Math.max(max, Integer.parseInt(cid));
        Camera c = new Camera();
        c.cid = Integer.toString(max + 1);
        c.uid = a.uid;
        c.sn = sn;
        c.name = name;
        c.tid = d.timeZones.get(tz).tid;
        c.config = CloudData.defaultConfig(c, a);
        d.cameras.put(c.cid, c);
        d.setupSns.remove(sn);
        return new JSONObject().put("result", 1);
    }
}
