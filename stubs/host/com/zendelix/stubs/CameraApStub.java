package com.zendelix.stubs;

import com.zendelix.stubs.cloud.CloudData;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stand-in for a camera in setup mode, reached over its own access point (a device: not rebuilt).
 * It speaks the setup protocol of server-api.md §10.2 on a TCP port of the given address: one
 * 272-byte "SUIC" request per connection, one 44-byte reply with its SN and an error code.
 * CHECKUID compares the uid it is sent with the account it is bound to (none when new). FILLWIFI
 * joins one of the Wi-Fi networks in its reach (SSID -> password) with the password it is sent,
 * keeps the settings, binds the uid and reports its SN to the cloud (CloudData.setupSns).
 */
public final class CameraApStub implements AutoCloseable {
    public static final int OK = 0;
    public static final int RECV = 1;
    public static final int CONFIG = 3;
    public static final int UID_ERROR = 4;
    public static final int UID_EMPTY = 5;
    public static final int UID_THESAME = 6;
    public static final int UID_CONFLICT = 7;
    public static final int UNKNOWN = 8;

    public final String sn;
    private final Map<String, String> networks;
    private final CloudData cloud;
    private final ServerSocket server;
    private volatile String uid;
    private volatile String ssid;
    private volatile String password;
    private volatile int auth;

    /** Listens on host at a free port. uid: the account it is bound to, "" for a new camera. */
    public CameraApStub(String host, String sn, String uid, Map<String, String> networks, CloudData cloud)
            throws IOException {
        this.sn = sn;
        this.uid = uid;
        this.networks = networks;
        this.cloud = cloud;
        server = new ServerSocket(0, 5, InetAddress.getByName(host));
        Thread t = new Thread(this::serve, "CameraApStub");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The Wi-Fi the camera was given, null before any. */
    public String ssid() {
        return ssid;
    }

    public int auth() {
        return auth;
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                s.setSoTimeout(5000);
                InputStream in = s.getInputStream();
                byte[] request = in.readNBytes(272);
                s.getOutputStream().write(reply(answer(request)));
            } catch (IOException e) {
                // closed, or the app gave up
            }
        }
    }

    private int answer(byte[] q) {
        ByteBuffer b = ByteBuffer.wrap(q).order(ByteOrder.LITTLE_ENDIAN);
        if (q.length < 272 || !new String(q, 0, 4, StandardCharsets.US_ASCII).equals("SUIC")
                || b.getInt(4) != 272) {
            return RECV;
        }
        String user = text(q, 204, 64);
        if (user.isEmpty()) return UID_ERROR;
        switch (b.getInt(8)) {
            case 1:
                return uid.isEmpty() ? UID_EMPTY : uid.equals(user) ? UID_THESAME : UID_CONFLICT;
            case 2:
                if (!uid.isEmpty() && !uid.equals(user)) return UID_CONFLICT;
                String name = text(q, 12, 64);
                String key = text(q, 76, 128);
                int mode = b.getInt(268);
                if (mode < 0 || !key.equals(networks.get(name))) return CONFIG;
                ssid = name;
                password = key;
                auth = mode;
                uid = user;
                synchronized (cloud) {
                    cloud.setupSns.put(sn, user);
                }
                return OK;
            default:
                return UNKNOWN;
        }
    }

    private byte[] reply(int code) {
        ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        b.put("SUIC".getBytes(StandardCharsets.US_ASCII)).putInt(44);
        byte[] s = sn.getBytes(StandardCharsets.US_ASCII);
        b.put(s, 0, Math.min(32, s.length));
        b.putInt(40, code);
        return b.array();
    }

    /** A NUL-padded field as text. */
    private static String text(byte[] q, int from, int size) {
        int end = from;
        while (end < from + size && q[end] != 0) end++;
        return new String(q, from, end - from, StandardCharsets.UTF_8);
    }
}
