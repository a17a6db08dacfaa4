package com.zendelix.stubs.cloud;

import com.zendelix.stubs.cloud.CloudData.Account;
import com.zendelix.stubs.cloud.CloudData.Camera;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sharing a camera and making it public (server-api.md §9). Viewers who accepted are the
 * camera's shares and subscribers; invitations wait by e-mail until accepted; blocking keeps an
 * entry but hides the camera from that viewer. Only the owner may change them.
 */
final class ShareApi {
    private ShareApi() {
    }

    static void register() {
        CloudServer.route("setting/emailist_mobile", ShareApi::list);
        CloudServer.route("setting/invite", ShareApi::invite);
        CloudServer.route("setting/block", r -> block(r, true));
        CloudServer.route("setting/reopen_blocked_email", r -> block(r, false));
        CloudServer.route("setting/stopsharing", ShareApi::stop);
        CloudServer.route("camera_status/check_published", r -> {
            Camera c = SettingsApi.owned(r, r.arg(0));
            return new JSONObject().put("result", c != null && c.published != 0 ? 1 : 0);
        });
        CloudServer.route("onair/publication_mobile", ShareApi::publication);
        CloudServer.route("onair/camera_link", ShareApi::link);
    }

    private static String email(CloudServer.Request r) {
        return r.param("email") == null ? "" : r.param("email").trim();
    }

    /** The uid of the viewer with this e-mail among the camera's shares, or null. */
    private static String viewer(CloudServer.Request r, Camera c, String email) {
        Account a = r.data.accountByEmail(email);
        return a != null && c.shares.containsKey(a.uid) ? a.uid : null;
    }

    private static JSONObject result(boolean ok) throws Exception {
        return new JSONObject().put("result", ok ? 1 : 0);
    }

    /** Form cid: e-mails of the viewers, the open invitations and the blocked ones. */
    private static Object list(CloudServer.Request r) throws Exception {
        Camera c = SettingsApi.owned(r, r.param("cid"));
        JSONArray shared = new JSONArray();
        JSONArray notyet = new JSONArray();
        JSONArray blocked = new JSONArray();
        if (c != null) {
            for (String uid : c.shares.keySet()) {
                (c.blocked.contains(uid) ? blocked : shared).put(r.data.accounts.get(uid).email);
            }
            for (String email : c.invites.keySet()) (c.blocked.contains(email) ? blocked : notyet).put(email);
        }
        return new JSONObject().put("shared", shared).put("notyet", notyet).put("blocked", blocked);
    }

    /** Form email, cid, message, enabler (bits: 1 talk, 2 playback): records and mails the invitation. */
    private static Object invite(CloudServer.Request r) throws Exception {
        Camera c = SettingsApi.owned(r, r.param("cid"));
        String email = email(r);
        int bits;
        try {
            bits = Integer.parseInt(r.param("enabler"));
        } catch (NumberFormatException e) {
            bits = -1;
        }
        if (c == null || bits < 0 || bits > 3 || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
                || email.equalsIgnoreCase(r.account().email) || viewer(r, c, email) != null) {
            return result(false);
        }
        c.invites.put(email.toLowerCase(), bits);
        String message = r.param("message") == null ? "" : r.param("message");
        r.data.sendMail(email, r.account().name + " shares the camera " + c.name + " with you",
                message + "\nhttps://" + CloudServer.MAIN_HOST + "/onair/video/" + c.uid + "/" + c.cid);
        return result(true);
    }

    /** Form email, cid: blocks (or reopens) a viewer or an invitation. */
    private static Object block(CloudServer.Request r, boolean block) throws Exception {
        Camera c = SettingsApi.owned(r, r.param("cid"));
        if (c == null) return result(false);
        String email = email(r).toLowerCase();
        String uid = viewer(r, c, email);
        String key = uid != null ? uid : c.invites.containsKey(email) ? email : null;
        if (key == null || c.blocked.contains(key) == block) return result(false);
        if (block) {
            c.blocked.add(key);
            if (uid != null) c.subscribers.remove(uid);
        } else {
            c.blocked.remove(key);
            if (uid != null) c.subscribers.add(uid);
        }
        return result(true);
    }

    /** Form email, cid: the viewer or invitation is removed for good. */
    private static Object stop(CloudServer.Request r) throws Exception {
        Camera c = SettingsApi.owned(r, r.param("cid"));
        if (c == null) return result(false);
        String email = email(r).toLowerCase();
        String uid = viewer(r, c, email);
        boolean found = false;
        if (uid != null) {
            c.shares.remove(uid);
            c.subscribers.remove(uid);
            c.blocked.remove(uid);
            found = true;
        }
        if (c.invites.remove(email) != null) {
            c.blocked.remove(email);
            found = true;
        }
        return result(found);
    }

    /** Path {cid}/{n}: 0 private, 1 public, 2 public with the share screen's public box unticked. */
    private static Object publication(CloudServer.Request r) throws Exception {
        Camera c = SettingsApi.owned(r, r.arg(0));
        if (c == null || !r.arg(1).matches("[012]")) return result(false);
        c.published = Integer.parseInt(r.arg(1));
        return result(true);
    }

    /** Form cid: the on-air link of a public camera. */
    private static Object link(CloudServer.Request r) throws Exception {
        Camera c = SettingsApi.owned(r, r.param("cid"));
        if (c == null || c.published == 0) return result(false);
        return result(true).put("url", "https://" + CloudServer.MAIN_HOST + "/onair/video/" + c.uid + "/" + c.cid);
    }
}
