package com.zendelix.stubs.cloud;

import com.zendelix.stubs.cloud.CloudData.Account;
import com.zendelix.stubs.cloud.CloudData.Camera;

import org.json.JSONObject;

/** A camera's configuration and removing a camera (server-api.md §7.1, §7.14). */
final class CameraSettingApi {
    private CameraSettingApi() {
    }

    static void register() {
        CloudServer.route("camera_status/camera_stat_mobile", CameraSettingApi::config);
        CloudServer.route("setting/drop_camera_json", CameraSettingApi::drop);
        CloudServer.route("setting/drop_camera_sn_without_camera_json", CameraSettingApi::drop);
    }

    /** The stored settings plus name, sn, timezone and firmware versions; session only. */
    private static Object config(CloudServer.Request r) throws Exception {
        Account a = r.account();
        Camera c = r.data.camera(r.arg(0));
        if (a == null || c == null || !c.canSee(a.uid)) return new JSONObject().put("res", 0);
        JSONObject o = new JSONObject(c.config.toString());
        o.put("name", c.name).put("sn", c.sn).put("sdcard", c.sdcard)
                .put("timezone", new JSONObject().put("tid", c.tid))
                .put("version", c.version).put("latest_version", c.latestVersion)
                .put("upgrade_firmware",
                        Double.parseDouble(c.latestVersion) > Double.parseDouble(c.version) ? 1 : 0);
        return o;
    }

    /** Path {uid}/{cid}: the owner removes the camera from the service. */
    private static Object drop(CloudServer.Request r) throws Exception {
        Account a = r.account();
        Camera c = r.data.camera(r.arg(1));
        String msg;
        if (a == null) {
            msg = "Please sign in again.";
        } else if (c == null || !c.uid.equals(r.arg(0))) {
            msg = "This camera was not found.";
        } else if (!c.uid.equals(a.uid)) {
            msg = "Only the camera's owner can deactivate it.";
        } else {
            r.data.cameras.remove(c.cid);
            msg = "The camera " + c.name + " has been deactivated.";
        }
        return new JSONObject().put("msg", msg);
    }
}
