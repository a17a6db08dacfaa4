package com.zendelix.stubs;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the smart IR controller while it waits to be installed (ESP-Touch provisioning;
 * a device: not rebuilt). It listens on a UDP port of the address it is given (127.0.0.1 by
 * default) for EsptouchTask's datagram
 * {"ssid","bssid","password","hidden"}, keeps the Wi-Fi settings it was given and, when the SSID
 * is not empty, answers the sender with {"bssid": BSSID} (its own MAC) from its address.
 */
public final class EsptouchDeviceStub {
    /** The controller's MAC, reported as its BSSID. */
    public static final String BSSID = "18fe34a1b2c3";

    private static DatagramSocket sSocket;
    private static volatile String sSsid;
    private static volatile String sApBssid;
    private static volatile String sPassword;

    private EsptouchDeviceStub() {
    }

    /** Listens on 127.0.0.1:port (0 = any free port) and returns the port. */
    public static int start(int port) throws IOException {
        return start("127.0.0.1", port);
    }

    /** Listens on host:port (0 = any free port) and returns the port. */
    public static synchronized int start(String host, int port) throws IOException {
        sSsid = null;
        sApBssid = null;
        sPassword = null;
        sSocket = new DatagramSocket(new InetSocketAddress(host, port));
        final DatagramSocket socket = sSocket;
        Thread t = new Thread(() -> {
            byte[] buffer = new byte[1024];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket in = new DatagramPacket(buffer, buffer.length);
                    socket.receive(in);
                    JSONObject config = new JSONObject(
                            new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8));
                    String ssid = config.optString("ssid");
                    if (ssid.isEmpty()) {
                        continue;
                    }
                    sSsid = ssid;
                    sApBssid = config.optString("bssid");
                    sPassword = config.optString("password");
                    byte[] answer = new JSONObject().put("bssid", BSSID).toString()
                            .getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(answer, answer.length, in.getSocketAddress()));
                } catch (JSONException e) {
                    // not a settings datagram
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "EsptouchDeviceStub");
        t.setDaemon(true);
        t.start();
        return socket.getLocalPort();
    }

    public static synchronized void stop() {
        if (sSocket != null) {
            sSocket.close();
            sSocket = null;
        }
    }

    /** The SSID the controller was given, null before any. */
    public static String ssid() {
        return sSsid;
    }

    /** The access point's BSSID the controller was given. */
    public static String apBssid() {
        return sApBssid;
    }

    public static String password() {
        return sPassword;
    }
}
