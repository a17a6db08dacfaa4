package com.zendelix.stubs.cloud;

import com.zendelix.stubs.cloud.CloudData.Account;
import com.zendelix.stubs.cloud.CloudData.Camera;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Smart IR controllers (server-api.md §14.1): each account's controllers, their button schedules
 * and their smart rules (an own Sense camera's temperature or humidity triggers a button). The
 * session cookie names the account. Every change answers {"res":1}, or {"res":0} when there is no
 * session, the account does not own what the form names or a field is missing or out of range.
 * The lists hold every entry of the account; the app keeps those of the controller it shows.
 * Seed: optional "aifa_devices" [{uid, name, mac, phone_info}].
 */
public final class AifaApi {
    public static final class Device {
        public String uid;
        public String name;
        public String mac;
        public String phoneInfo;
    }

    public static final class Schedule {
        public int dsid;
        public String uid;
        public String mac;
        public int cmdId;
        public int enable;
        /** Weekdays as sent, e.g. "1,3,5" (Sun = 0). */
        public String week;
        /** Minutes since midnight. */
        public int minute;
    }

    public static final class Control {
        public int dcid;
        public String uid;
        public String mac;
        public String sn;
        public int cmdId;
        /** 0 temperature, 1 humidity. */
        public int type;
        public int enable;
        public int largerThan;
        public int lessThan;
    }

    private AifaApi() {
    }

    static void register() {
        CloudServer.route("tpdevice/aifa/ictrl/add", AifaApi::add);
        CloudServer.route("tpdevice/aifa/ictrl/drop", AifaApi::drop);
        CloudServer.route("tpdevice/aifa/ictrl/device_list", AifaApi::deviceList);
        CloudServer.route("tpdevice/aifa/ictrl/schedule", r -> saveSchedule(r, false));
        CloudServer.route("tpdevice/aifa/ictrl/update_schedule", r -> saveSchedule(r, true));
        CloudServer.route("tpdevice/aifa/ictrl/schedule_list", AifaApi::scheduleList);
        CloudServer.route("tpdevice/aifa/ictrl/drop_schedule", AifaApi::dropSchedule);
        CloudServer.route("tpdevice/aifa/ictrl/control", r -> saveControl(r, false));
        CloudServer.route("tpdevice/aifa/ictrl/update_control", r -> saveControl(r, true));
        CloudServer.route("tpdevice/aifa/ictrl/control_list", AifaApi::controlList);
        CloudServer.route("tpdevice/aifa/ictrl/drop_control", AifaApi::dropControl);
    }

    /** Empties the lists and loads the seed's controllers. */
    static void load(CloudData d, JSONObject seed) throws JSONException {
        d.aifaDevices.clear();
        d.aifaSchedules.clear();
        d.aifaControls.clear();
        d.aifaNextId = 1;
        JSONArray list = seed.optJSONArray("aifa_devices");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            Device dev = new Device();
            dev.uid = o.getString("uid");
            dev.name = o.getString("name");
            dev.mac = o.getString("mac");
            dev.phoneInfo = o.getString("phone_info");
            d.aifaDevices.add(dev);
        }
    }

    private static JSONObject res(boolean ok) throws JSONException {
        return new JSONObject().put("res", ok ? 1 : 0);
    }

    private static Device device(CloudData d, String mac) {
        for (Device dev : d.aifaDevices) {
            if (mac != null && dev.mac.equalsIgnoreCase(mac)) return dev;
        }
        return null;
    }

    /** The account's own controller with this MAC, or null. */
    private static Device own(CloudServer.Request r, Account a, String mac) {
        Device dev = device(r.data, mac);
        return dev != null && dev.uid.equals(a.uid) ? dev : null;
    }

    /** The field as an int within [min, max], or null. */
    private static Integer number(CloudServer.Request r, String name, int min, int max) {
        try {
            int v = Integer.parseInt(r.param(name).trim());
            return v >= min && v <= max ? v : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A new controller, or the account's own one installed again (name and phone updated). */
    private static Object add(CloudServer.Request r) throws Exception {
        Account a = r.account();
        String name = r.param("name");
        String mac = r.param("mac");
        String phone = r.param("phone_info");
        if (a == null || name == null || name.isEmpty() || mac == null || !mac.matches("[0-9a-fA-F]{12}")
                || phone == null || phone.length() != 14) {
            return res(false);
        }
        Device dev = device(r.data, mac);
        if (dev != null && !dev.uid.equals(a.uid)) return res(false);
        if (dev == null) {
            dev = new Device();
            dev.uid = a.uid;
            dev.mac = mac;
            r.data.aifaDevices.add(dev);
        }
        dev.name = name;
        dev.phoneInfo = phone;
        return res(true);
    }

    /** Removes the controller with its schedules and smart rules. */
    private static Object drop(CloudServer.Request r) throws Exception {
        Account a = r.account();
        Device dev = a == null ? null : own(r, a, r.param("mac"));
        if (dev == null) return res(false);
        r.data.aifaDevices.remove(dev);
        r.data.aifaSchedules.removeIf(s -> s.mac.equalsIgnoreCase(dev.mac));
        r.data.aifaControls.removeIf(c -> c.mac.equalsIgnoreCase(dev.mac));
        return res(true);
    }

    private static Object deviceList(CloudServer.Request r) throws Exception {
        Account a = r.account();
        if (a == null) return res(false);
        JSONArray list = new JSONArray();
        for (Device dev : r.data.aifaDevices) {
            if (dev.uid.equals(a.uid)) {
                list.put(new JSONObject().put("name", dev.name).put("ictrl_mac", dev.mac)
                        .put("phone_info", dev.phoneInfo));
            }
        }
        return res(true).put("device", list);
    }

    private static Object saveSchedule(CloudServer.Request r, boolean update) throws Exception {
        Account a = r.account();
        if (a == null) return res(false);
        Schedule s = null;
        Device dev = null;
        if (update) {
            Integer dsid = number(r, "dsid", 1, Integer.MAX_VALUE);
            for (Schedule x : r.data.aifaSchedules) {
                if (dsid != null && x.dsid == dsid && x.uid.equals(a.uid)) s = x;
            }
        } else {
            dev = own(r, a, r.param("mac"));
        }
        Integer cmd = number(r, "cmd_id", 0, 9);
        Integer enable = number(r, "enable", 0, 1);
        Integer minute = number(r, "minute", 0, 24 * 60 - 1);
        String week = r.param("week");
        if ((update ? s == null : dev == null) || cmd == null || enable == null || minute == null
                || week == null || !week.matches("([0-6](,[0-6])*)?")) {
            return res(false);
        }
        if (!update) {
            s = new Schedule();
            s.dsid = r.data.aifaNextId++;
            s.uid = a.uid;
            s.mac = dev.mac;
            r.data.aifaSchedules.add(s);
        }
        s.cmdId = cmd;
        s.enable = enable;
        s.week = week;
        s.minute = minute;
        return res(true);
    }

    private static Object scheduleList(CloudServer.Request r) throws Exception {
        Account a = r.account();
        if (a == null) return res(false);
        JSONArray list = new JSONArray();
        for (Schedule s : r.data.aifaSchedules) {
            if (s.uid.equals(a.uid)) {
                list.put(new JSONObject().put("ictrl_mac", s.mac).put("dsid", s.dsid).put("cmd_id", s.cmdId)
                        .put("enable", s.enable).put("week", s.week).put("minute", s.minute));
            }
        }
        return res(true).put("schedule", list);
    }

    private static Object dropSchedule(CloudServer.Request r) throws Exception {
        Account a = r.account();
        Integer dsid = number(r, "dsid", 1, Integer.MAX_VALUE);
        boolean removed = a != null && dsid != null
                && r.data.aifaSchedules.removeIf(s -> s.dsid == dsid && s.uid.equals(a.uid));
        return res(removed);
    }

    /** The bounds are stored as sent (add and update send them in opposite order). */
    private static Object saveControl(CloudServer.Request r, boolean update) throws Exception {
        Account a = r.account();
        if (a == null) return res(false);
        Control c = null;
        Device dev = null;
        if (update) {
            Integer dcid = number(r, "dcid", 1, Integer.MAX_VALUE);
            for (Control x : r.data.aifaControls) {
                if (dcid != null && x.dcid == dcid && x.uid.equals(a.uid)) c = x;
            }
        } else {
            dev = own(r, a, r.param("mac"));
        }
        Camera cam = null;
        for (Camera x : r.data.ownedBy(a.uid)) {
            if (x.sn.equals(r.param("sn")) && x.isSense()) cam = x;
        }
        Integer cmd = number(r, "cmd_id", 0, 9);
        Integer type = number(r, "type", 0, 1);
        Integer enable = number(r, "enable", 0, 1);
        Integer larger = number(r, "largerthan", Integer.MIN_VALUE, Integer.MAX_VALUE);
        Integer less = number(r, "lessthan", Integer.MIN_VALUE, Integer.MAX_VALUE);
        if ((update ? c == null : dev == null) || cam == null || cmd == null || type == null
                || enable == null || larger == null || less == null) {
            return res(false);
        }
        if (!update) {
            c = new Control();
            c.dcid = r.data.aifaNextId++;
            c.uid = a.uid;
            c.mac = dev.mac;
            r.data.aifaControls.add(c);
        }
        c.sn = cam.sn;
        c.cmdId = cmd;
        c.type = type;
        c.enable = enable;
        c.largerThan = larger;
        c.lessThan = less;
        return res(true);
    }

    private static Object controlList(CloudServer.Request r) throws Exception {
        Account a = r.account();
        if (a == null) return res(false);
        JSONArray list = new JSONArray();
        for (Control c : r.data.aifaControls) {
            if (c.uid.equals(a.uid)) {
                list.put(new JSONObject().put("ictrl_mac", c.mac).put("dcid", c.dcid).put("type", c.type)
                        .put("sn", c.sn).put("largerthan", c.largerThan).put("lessthan", c.lessThan)
                        .put("cmd_id", c.cmdId).put("enable", c.enable));
            }
        }
        return res(true).put("control", list);
    }

    private static Object dropControl(CloudServer.Request r) throws Exception {
        Account a = r.account();
        Integer dcid = number(r, "dcid", 1, Integer.MAX_VALUE);
        boolean removed = a != null && dcid != null
                && r.data.aifaControls.removeIf(c -> c.dcid == dcid && c.uid.equals(a.uid));
        return res(removed);
    }
}
