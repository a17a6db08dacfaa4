package com.zendelix.stubs.cloud;

import com.zendelix.stubs.cloud.CloudData.Account;
import com.zendelix.stubs.cloud.CloudData.Camera;

import org.json.JSONArray;
import org.json.JSONObject;

/** Account endpoints (server-api.md §3, §12.3) on both hosts. */
final class AccountApi {
    private AccountApi() {
    }

    static void register() {
        for (String host : new String[]{CloudServer.MAIN_HOST, CloudServer.CAMERA_HOST}) {
            CloudServer.route(host, "account/login_mobile", AccountApi::login);
            CloudServer.route(host, "camera_status/get_uid", AccountApi::uid);
        }
        CloudServer.route("account/logout_mobile", r -> {
            r.endSession();
            return new JSONObject().put("result", 1);
        });
        CloudServer.route("account/resend_pw", AccountApi::resendPassword);
        CloudServer.route("account/change_pw", AccountApi::changePassword);
        CloudServer.route("account/create", AccountApi::create);
        CloudServer.route("account/info_mobile", AccountApi::info);
    }

    /** errcode 1: wrong e-mail or password. The push token (if sent) is kept on the account. */
    private static Object login(CloudServer.Request r) throws Exception {
        Account a = r.data.accountByEmail(r.param("email"));
        if (a == null || !a.password.equals(r.param("password"))) {
            return new JSONObject().put("result", 0).put("errcode", 1);
        }
        if (r.param("token") != null) a.token = r.param("token");
        r.startSession(a);
        return new JSONObject().put("result", 1).put("atok", CloudServer.token());
    }

    private static Object uid(CloudServer.Request r) throws Exception {
        Account a = r.account();
        return a == null ? new JSONObject().put("result", 0) : new JSONObject().put("userid", a.uid);
    }

    private static Object resendPassword(CloudServer.Request r) throws Exception {
        String email = r.param("email") == null ? "" : r.param("email").trim();
        if (email.isEmpty()) return new JSONObject().put("msg", "Please enter your e-mail address.");
        Account a = r.data.accountByEmail(email);
        if (a == null) return new JSONObject().put("msg", "This e-mail address is not registered.");
        r.data.sendMail(a.email, "Your password",
                "Hello " + a.name + ",\nyour password is: " + a.password);
        return new JSONObject().put("msg", "Your password has been sent to " + a.email + ".");
    }

    /** The form's uid is the account's e-mail; it must be the signed-in account. */
    private static Object changePassword(CloudServer.Request r) throws Exception {
        Account a = r.data.accountByEmail(r.param("uid"));
        Account me = r.account();
        String msg;
        if (a == null || a != me) {
            msg = "Please sign in again.";
        } else if (!a.password.equals(r.param("current_password"))) {
            msg = "The current password is incorrect.";
        } else if (r.param("new_password") == null || r.param("new_password").isEmpty()) {
            msg = "Please enter a new password.";
        } else if (!r.param("new_password").equals(r.param("confirmed_password"))) {
            msg = "The new passwords do not match.";
        } else {
            a.password = r.param("new_password");
            msg = "Your password has been changed.";
        }
        return new JSONObject().put("msg", msg);
    }

    /** errcode 1 invalid e-mail, 2 e-mail already registered, 3 missing name or password. */
    private static Object create(CloudServer.Request r) throws Exception {
        String name = r.param("username");
        String email = r.param("email") == null ? "" : r.param("email").trim();
        String password = r.param("password");
        int err = 0;
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            err = 1;
        } else if (r.data.accountByEmail(email) != null) {
            err = 2;
        } else if (name == null || name.trim().isEmpty() || password == null || password.isEmpty()
                || !password.equals(r.param("password_c"))) {
            err = 3;
        }
        if (err != 0) return new JSONObject().put("result", 0).put("errcode", err);
        r.data.addAccount(name.trim(), email, password);
        return new JSONObject().put("result", 1);
    }

    /** My Account: the signed-in account and one plan entry per camera it owns. */
    private static Object info(CloudServer.Request r) throws Exception {
        Account a = r.account();
        if (a == null) return new JSONObject().put("res", 0);
        CloudData d = r.data;
        JSONArray plans = new JSONArray();
        for (Camera c : d.ownedBy(a.uid)) {
            plans.put(new JSONObject().put("cname", c.name).put("timezone", d.timeZoneIndex(c.tid))
                    .put("cur_pid", c.curPid).put("next_pid", c.nextPid).put("modeler", c.model())
                    .put("alive", c.alive).put("uid", c.uid).put("cid", c.cid));
        }
        return new JSONObject().put("name", a.name).put("email", a.email).put("fid", a.fid)
                .put("csplans", plans).put("timezoneoffset", d.timeZonesJson());
    }
}
