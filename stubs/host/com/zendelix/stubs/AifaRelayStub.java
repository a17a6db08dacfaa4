/*
 * Runs a local TCP test server that stands in for an air-conditioner controller's relay. `start`
 * opens the listener and an accept thread, and each connection gets its own daemon thread that
 * reads one JSON request per line. `stop` closes every socket and wipes the per-controller state.
 * Device and session changes run under the class lock, while replies and status pushes are written
 * after that lock is released. Each session's `send` is synchronized, so two writes to one socket
 * never interleave.
 */
package com.zendelix.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the smart IR air-conditioner controller and its relay server (a device and its
 * vendor's service: not rebuilt). It speaks the line protocol of AifaWebAPI / ServerItem on a TCP
 * port of the address it is given (127.0.0.1 by default) and keeps, per controller MAC, the air
 * conditioner's state (power, mode, temperature, fan, direction, timer, sleep, freeze, fresh), the
 * learned keys, the controller code and the phones registered with it.
 *
 * Session: auth (user = 14-char phone serial, else 8) -> register (binds serial to MAC; 7 for a
 * MAC that is not 12 hex digits) -> connect (0, 7, or 8 when the serial is not registered) ->
 * commands (6 before connect). A key is sent only when a controller code is set or the key was
 * learned (else 1); it answers the key's code (3 power .. 12 mode) and pushes the new status to
 * every phone connected to that controller. Keys other than power change nothing while off.
 */
public final class AifaRelayStub {
    private static final String[] KEYS = {"power", "fan", "direction", "sleep", "freeze", "fresh",
            "timer", "temp_up", "temp_down", "mode"};
    private static final String[] MODES = {"auto", "cool", "dry", "fan", "heat"};
    private static final String[] FANS = {"auto", "weak", "median", "strong"};
    /** The codes the controller tries, in order, during a code match. */
    private static final int[] MATCH_CODES = {1001, 1101, 1201, 1301, 1401};

    private static final class Device {
        boolean power;
        int mode;
        int temperature = 25;
        int fan;
        boolean directionAuto = true;
        int timer;
        boolean sleep;
        boolean freeze;
        boolean fresh;
        final Set<String> learned = new LinkedHashSet<>();
        int code;
        int matchIndex = -1;
        final Set<String> serials = new LinkedHashSet<>();
    }

    private static final class Session {
        final Socket socket;
        String user;
        String mac;

        Session(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(JSONObject msg) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write((msg.toString() + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                close(socket);
            }
        }
    }

    private static ServerSocket sServer;
    private static final Map<String, Device> sDevices = new HashMap<>();
    private static final List<Session> sSessions = new CopyOnWriteArrayList<>();

    private AifaRelayStub() {
    }

    /** Listens on 127.0.0.1:port (0 = any free port) and returns the port. */
    public static int start(int port) throws IOException {
        return start("127.0.0.1", port);
    }

    /** Listens on host:port (0 = any free port) and returns the port. */
    public static synchronized int start(String host, int port) throws IOException {
        sServer = new ServerSocket(port, 50, InetAddress.getByName(host));
        final ServerSocket server = sServer;
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Session session = new Session(socket);
                    sSessions.add(session);
                    Thread t = new Thread(() -> serve(session), "AifaRelayStub-session");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "AifaRelayStub-accept");
        accept.setDaemon(true);
        accept.start();
        return server.getLocalPort();
    }

    /** Closes every connection and forgets all controllers. */
    public static synchronized void stop() {
        if (sServer != null) {
            try {
                sServer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            sServer = null;
        }
        for (Session session : sSessions) {
            close(session.socket);
        }
        sSessions.clear();
        sDevices.clear();
    }

    /**
     * The controller's state for tests: power, mode, temperature, fan, direction, timer, sleep,
     * freeze, fresh, code, learned (array), serials (array); null for a controller never seen.
     */
    public static synchronized JSONObject state(String mac) {
        Device d = sDevices.get(normalize(mac));
        if (d == null) {
            return null;
        }
        try {
            JSONObject o = new JSONObject();
            o.put("power", d.power);
            o.put("mode", MODES[d.mode]);
            o.put("temperature", d.temperature);
            o.put("fan", FANS[d.fan]);
            o.put("direction", d.directionAuto ? "auto" : "manual");
            o.put("timer", d.timer);
            o.put("sleep", d.sleep);
            o.put("freeze", d.freeze);
            o.put("fresh", d.fresh);
            o.put("code", d.code);
            o.put("learned", new JSONArray(d.learned));
            o.put("serials", new JSONArray(d.serials));
            return o;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void serve(Session session) {
        try {
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(session.socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                JSONObject req = new JSONObject(line);
                if (session.user == null) {
                    String user = req.optString("user");
                    boolean ok = "auth".equals(req.optString("cmd")) && user.length() == 14;
                    session.send(new JSONObject().put("result", ok ? 0 : 8));
                    if (!ok) {
                        break;
                    }
                    session.user = user;
                    continue;
                }
                handle(session, req);
            }
        } catch (IOException | JSONException e) {
            // connection closed or bad line: drop the session
        }
        sSessions.remove(session);
        close(session.socket);
    }

    private static void handle(Session session, JSONObject req) throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put("id", req.opt("id"));
        Device pushFrom = null;
        synchronized (AifaRelayStub.class) {
            String cmd = req.optString("cmd");
            String mac = normalize(req.optString("mac"));
            Device d = session.mac == null ? null : sDevices.get(session.mac);
            switch (cmd) {
                case "register":
                    if (mac == null) {
                        reply.put("result", 7);
                    } else if (!session.user.equals(req.optString("serial"))) {
                        reply.put("result", 8);
                    } else {
                        device(mac).serials.add(session.user);
                        reply.put("result", 0);
                    }
                    break;
                case "connect":
                    if (mac == null) {
                        reply.put("result", 7);
                    } else if (!device(mac).serials.contains(req.optString("serial"))) {
                        reply.put("result", 8);
                    } else {
                        session.mac = mac;
                        reply.put("result", 0);
                    }
                    break;
                default:
                    if (d == null) {
                        reply.put("result", 6);
                    } else {
                        int result = command(d, cmd, req);
                        reply.put("result", result);
                        if (cmd.equals("get_status") || cmd.equals("send_key")) {
                            putStatus(d, reply);
                        }
                        if (cmd.equals("send_key") && result != 1) {
                            pushFrom = d;
                        }
                    }
                    break;
            }
        }
        session.send(reply);
        if (pushFrom != null) {
            JSONObject push = new JSONObject().put("push", "status");
            synchronized (AifaRelayStub.class) {
                putStatus(pushFrom, push);
            }
            for (Session s : sSessions) {
                if (session.mac.equals(s.mac)) {
                    s.send(push);
                }
            }
        }
    }

    private static int command(Device d, String cmd, JSONObject req) {
        String key = req.optString("key");
        int keyIndex = -1;
        for (int i = 0; i < KEYS.length; i++) {
            if (KEYS[i].equals(key)) {
                keyIndex = i;
            }
        }
        switch (cmd) {
            case "send_key":
                if (keyIndex < 0 || (d.code == 0 && !d.learned.contains(key))) {
                    return 1;
                }
                pressKey(d, key);
                return 3 + keyIndex;
            case "learning_start":
                return 2;
            case "learning_stop":
                return 15;
            case "learn_key":
                if (keyIndex < 0) {
                    return 1;
                }
                d.learned.add(key);
                return 16;
            case "delete_keys":
                d.learned.clear();
                return 2;
            case "set_code":
                int code = req.optInt("code");
                if (code <= 0) {
                    return 1;
                }
                d.code = code;
                return 2;
            case "code_match_start":
                d.matchIndex = 0;
                return 2;
            case "code_match_ok":
                if (d.matchIndex < 0) {
                    return 1;
                }
                d.code = MATCH_CODES[d.matchIndex];
                d.matchIndex = -1;
                return 2;
            case "code_match_next":
                if (d.matchIndex < 0 || d.matchIndex + 1 >= MATCH_CODES.length) {
                    d.matchIndex = -1;
                    return 1;
                }
                d.matchIndex++;
                return 2;
            case "get_status":
                return 26;
            default:
                return 1;
        }
    }

    private static void pressKey(Device d, String key) {
        if (key.equals("power")) {
            d.power = !d.power;
            return;
        }
        if (!d.power) {
            return;
        }
        switch (key) {
            case "fan":
                d.fan = (d.fan + 1) % FANS.length;
                break;
            case "direction":
                d.directionAuto = !d.directionAuto;
                break;
            case "sleep":
                d.sleep = !d.sleep;
                break;
            case "freeze":
                d.freeze = !d.freeze;
                break;
            case "fresh":
                d.fresh = !d.fresh;
                break;
            case "timer":
                d.timer = (d.timer + 1) % 11;
                break;
            case "temp_up":
                d.temperature = Math.min(30, d.temperature + 1);
                break;
            case "temp_down":
                d.temperature = Math.max(16, d.temperature - 1);
                break;
            case "mode":
                d.mode = (d.mode + 1) % MODES.length;
                break;
            default:
                break;
        }
    }

    /** The status keys ControlPanelFragment reads; while off, no mode, fan, direction or option. */
    private static void putStatus(Device d, JSONObject o) throws JSONException {
        boolean on = d.power;
        o.put("temperature", d.temperature);
        o.put("is_temperature_minus", d.temperature < 0);
        o.put("timer", d.timer);
        for (int i = 0; i < MODES.length; i++) {
            o.put("mode_" + MODES[i], on && d.mode == i);
        }
        o.put("direction_auto", on && d.directionAuto);
        o.put("direction_manual", on && !d.directionAuto);
        o.put("fan_auto", on && d.fan == 0);
        o.put("fan_manual", on && d.fan != 0);
        for (int i = 1; i < FANS.length; i++) {
            o.put("fan_" + FANS[i], on && d.fan == i);
        }
        o.put("sleep_mode", on && d.sleep);
        o.put("frozen_mode", on && d.freeze);
        o.put("fresh_mode", on && d.fresh);
    }

    private static Device device(String mac) {
        Device d = sDevices.get(mac);
        if (d == null) {
            d = new Device();
            sDevices.put(mac, d);
        }
        return d;
    }

    /** 12 hex digits, colons allowed, as lower case; null for anything else. */
    private static String normalize(String mac) {
        if (mac == null) {
            return null;
        }
        String m = mac.replace(":", "").toLowerCase();
        return m.matches("[0-9a-f]{12}") ? m : null;
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
