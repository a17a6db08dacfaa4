package com.zendelix.stubs.cloud;

import com.zendelix.stubs.cloud.CloudData.Camera;

/**
 * The web pages the app's WebView opens (server-api.md §12.1): the terms of service at the site's
 * root (R.string.sign_host_server_ip), the plan upgrade page of one camera (phone and pad), the
 * cloud recording page behind "Learn more" and the IFTTT applets page in each site language.
 */
final class AccountPageApi {
    private AccountPageApi() {
    }

    static void register() {
        CloudServer.route("", r -> page("Terms of Service",
                "<p>By creating an account you agree to these terms of service.</p>"));
        CloudServer.route("upgrade/mobile_upgrade_index", AccountPageApi::upgrade);
        CloudServer.route("upgrade/single", AccountPageApi::upgrade);
        CloudServer.route("welcome/cloud", r -> page("Cloud Recording",
                "<p>Cloud recording keeps your camera's video in the cloud for the days of its plan.</p>"));
        // The languages MySpotCamGlobalVariable.getLanguageWeb gives.
        for (String lang : new String[]{"en", "tc", "es-eu", "es-sa", "ru", "pt", "tr", "kr", "jp", "fr", "de", "se",
                "rs", "dk", "nl", "fi", "cz", "it", "il"}) {
            CloudServer.route(lang + "/welcome/embedded_applets", r -> page("IFTTT Applets",
                    "<p>Applets that connect your cameras with other services (" + lang + ").</p>"));
        }
    }

    /** Path {uid}/{cid}?lang=. The WebView has no app session, so the path names the owner. */
    private static Object upgrade(CloudServer.Request r) {
        Camera c = r.data.camera(r.arg(1));
        if (c == null || !c.uid.equals(r.arg(0))) {
            return page("Upgrade", "<p>This camera was not found in your account.</p>");
        }
        return page("Upgrade " + html(c.name), "<p>Camera: " + html(c.name) + "</p><p>Cloud recording: "
                + c.pbdays + " days</p><p>Current plan: " + c.curPid + "</p>");
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>\n";
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
