/*
 * Keeps one relay connection, opened on demand, and matches replies to requests by a numeric id.
 * Each command builds a JSON request and hands it to request, which numbers it, records a Call and
 * its timeout when a callback is given, and queues connect-and-write on a single sender thread. A
 * reader thread per connection parses each line, sending replies by id to end and status pushes to
 * the status callback. end removes the Call from the shared map, so only the first of reply,
 * timeout or lost connection to get there is delivered. initial must run first, because opening
 * the connection and register/connect read the serial and MAC it stores.
 */
package com.zendelix.shared.external_project.aifa;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zendelix.shared.DBLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import tw.com.ixrofen.ictrllibrary.DeviceItem;
import tw.com.ixrofen.ictrllibrary.ServerItem;

/**
 * Talks to the IR air-conditioner controller through its relay over one TCP connection
 * (ServerItem, authenticated with the phone serial as user and the controller MAC as key).
 *
 * Wire format, one JSON object per line, UTF-8:
 * - request {"id":n,"cmd":...} plus "mac"/"serial" (register, connect), "key" (send_key,
 *   learn_key: power, fan, direction, sleep, freeze, fresh, timer, temp_up, temp_down, mode) or
 *   "code" (set_code); other cmds: learning_start, learning_stop, delete_keys, code_match_start,
 *   code_match_ok, code_match_next, get_status;
 * - reply {"id":n,"result":int, status fields...};
 * - status push {"push":"status", status fields...}, sent by the relay when the controller's state
 *   changes.
 * Status fields carry the Bundle keys and types the callers read (temperature, timer: int; mode_*,
 * direction_*, fan_*, sleep_mode, frozen_mode, fresh_mode, is_temperature_minus: boolean).
 *
 * Every call with a callback ends in exactly one of onComplete, onFail (relay unreachable or
 * connection lost) and onTimeout, delivered on the main thread. After release nothing is
 * delivered.
 */
public class AifaWebAPI {
    private static final String TAG = "AifaWebAPI";

    /** Relay address settings (system properties), pointed at this machine in runs and tests. */
    public static final String PROP_RELAY_HOST = "aifa.relay.host";
    public static final String PROP_RELAY_PORT = "aifa.relay.port";
    public static final String DEFAULT_RELAY_HOST = "aifa-relay.example";
    public static final int DEFAULT_RELAY_PORT = 9100;

    public interface AifaWebAPICallback {
        void onComplete(Bundle bundle);

        void onFail();

        void onTimeout();
    }

    public interface AifaWebAPIStatusCallback {
        void onComplete(Bundle bundle);
    }

    /**
     * How a call ended. end maps these to onComplete, onFail and onTimeout.
     */
    private static final int END_COMPLETE = 0;
    private static final int END_FAIL = 1;
    private static final int END_TIMEOUT = 2;

    /**
     * State of one request. It is stored in mCalls under its id only while a callback waits.
     */
    private static class Call {
        AifaWebAPICallback callback;
        // registerDevice's caller reads "result" with getString.
        boolean resultAsString;
        ScheduledFuture<?> timeout;
        /**
         * The connection this request was written on, set just before the write. connectionLost
         * fails only the calls whose server is the one that dropped.
         */
        ServerItem server;
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single sender thread, so requests go out in call order and only one connect attempt runs
     * at a time.
     */
    private final ExecutorService mSender = Executors.newSingleThreadExecutor(r -> daemon(r, "AifaWebAPI-sender"));
    /**
     * Daemon threads keep these executors from holding the process open.
     */
    private final ScheduledExecutorService mTimer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "AifaWebAPI-timer"));
    private final Map<Integer, Call> mCalls = new ConcurrentHashMap<>();
    /**
     * Ids start at 1 and grow for the object's life; replies are matched by them.
     */
    private final AtomicInteger mNextId = new AtomicInteger(1);

    private String mSerial;
    private DeviceItem mDevice;
    /**
     * The open, authenticated connection, or null. It is guarded by this object's lock because the
     * sender, reader and release threads all change it.
     */
    private ServerItem mServer;
    private volatile AifaWebAPIStatusCallback mStatusCallback;
    /**
     * volatile because release runs on the caller's thread while the sender, the reader and
     * main-thread posts read it.
     */
    private volatile boolean mReleased;

    public AifaWebAPI() {
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    /**
     * @param serial the phone's 14-character serial
     * @param deviceMac the controller's MAC
     */
    public void initial(String serial, String deviceMac) {
        mSerial = serial;
        mDevice = new DeviceItem(deviceMac);
    }

    public void release() {
        // Set first, so callbacks already posted to the main thread see it and deliver nothing,
        // and new requests return at once.
        mReleased = true;
        mStatusCallback = null;
        for (Call call : mCalls.values()) {
            if (call.timeout != null) {
                // Waiting calls get no callback at all: their timeouts are cancelled and the map
                // is cleared.
                call.timeout.cancel(false);
            }
        }
        mCalls.clear();
        // shutdownNow also drops sends that are still queued.
        mTimer.shutdownNow();
        mSender.shutdownNow();
        ServerItem server;
        // The field is taken and cleared under the lock, and the socket is closed outside it.
        // Closing ends the reader, whose connectionLost then finds the field already null.
        synchronized (this) {
            server = mServer;
            mServer = null;
        }
        close(server);
    }

    public void setStatusCallback(AifaWebAPIStatusCallback callback) {
        mStatusCallback = callback;
    }

    public void removeStatusCallback() {
        mStatusCallback = null;
    }

    public void registerDevice(long timeout, AifaWebAPICallback callback) {
        JSONObject req = new JSONObject();
        try {
            req.put("mac", mDevice.getDeviceMac());
            req.put("serial", mSerial);
        } catch (JSONException e) {
            DBLog.e(TAG, "[registerDevice] " + e);
        }
        // Passing true also gives the reply's result as a String, e.g. 0 becomes "0".
        request("register", req, timeout, callback, true);
    }

    /** Result 0 OK, 6 controller not connected, 7 no such controller, 8 auth error. */
    public void connectServer(long timeout, AifaWebAPICallback callback) {
        JSONObject req = new JSONObject();
        try {
            req.put("mac", mDevice.getDeviceMac());
            req.put("serial", mSerial);
        } catch (JSONException e) {
            DBLog.e(TAG, "[connectServer] " + e);
        }
        request("connect", req, timeout, callback, false);
    }

    /**
     * All send and learn commands go through key and differ only in the command and key name sent.
     */
    public void sendKeyPower(long timeout, AifaWebAPICallback callback) {
        key("send_key", "power", timeout, callback);
    }

    public void sendKeyFan(long timeout, AifaWebAPICallback callback) {
        key("send_key", "fan", timeout, callback);
    }

    public void sendKeyDirection(long timeout, AifaWebAPICallback callback) {
        key("send_key", "direction", timeout, callback);
    }

    public void sendKeySleep(long timeout, AifaWebAPICallback callback) {
        key("send_key", "sleep", timeout, callback);
    }

    public void sendKeyFreeze(long timeout, AifaWebAPICallback callback) {
        key("send_key", "freeze", timeout, callback);
    }

    public void sendKeyFresh(long timeout, AifaWebAPICallback callback) {
        key("send_key", "fresh", timeout, callback);
    }

    public void sendKeyTimer(long timeout, AifaWebAPICallback callback) {
        key("send_key", "timer", timeout, callback);
    }

    public void sendKeyTempUp(long timeout, AifaWebAPICallback callback) {
        key("send_key", "temp_up", timeout, callback);
    }

    public void sendKeyTempDown(long timeout, AifaWebAPICallback callback) {
        key("send_key", "temp_down", timeout, callback);
    }

    public void sendKeyMode(long timeout, AifaWebAPICallback callback) {
        key("send_key", "mode", timeout, callback);
    }

    public void startLearningMode(long timeout, AifaWebAPICallback callback) {
        request("learning_start", new JSONObject(), timeout, callback, false);
    }

    /**
     * Sent with no callback, so no id is recorded and onLine drops any reply.
     */
    public void stopLearningMode() {
        request("learning_stop", new JSONObject(), 0, null, false);
    }

    public void learnKeyPower(long timeout, AifaWebAPICallback callback) {
        key("learn_key", "power", timeout, callback);
    }

    public void learnKeyFan(long timeout, AifaWebAPICallback callback) {
        key("learn_key", "fan", timeout, callback);
    }

    public void learnKeyDirection(long timeout, AifaWebAPICallback callback) {
        key("learn_key", "direction", timeout, callback);
    }

    public void learnKeySleep(long timeout, AifaWebAPICallback callback) {
        key("learn_key", "sleep", timeout, callback);
    }

    public void learnKeyFreeze(long timeout, AifaWebAPICallback callback) {
        key("learn_key", "freeze", timeout, callback);
    }

    public void learnKeyFresh(long timeout, AifaWebAPICallback callback) {
        key("learn_key", "fresh", timeout, callback);
    }

    public void learnKeyTimer(long timeout, AifaWebAPICallback callback) {
        key("learn_key", "timer", timeout, callback);
    }

    public void learnKeyTempUp(long timeout, AifaWebAPICallback callback) {
        key("learn_key", "temp_up", timeout, callback);
    }

    public void learnKeyTempDown(long timeout, AifaWebAPICallback callback) {
        key("learn_key", "temp_down", timeout, callback);
    }

    public void learnKeyMode(long timeout, AifaWebAPICallback callback) {
        key("learn_key", "mode", timeout, callback);
    }

    public void deleteKeyAll(long timeout, AifaWebAPICallback callback) {
        request("delete_keys", new JSONObject(), timeout, callback, false);
    }

    public void setControllerCode(long timeout, int code, AifaWebAPICallback callback) {
        JSONObject req = new JSONObject();
        try {
            req.put("code", code);
        } catch (JSONException e) {
            DBLog.e(TAG, "[setControllerCode] " + e);
        }
        request("set_code", req, timeout, callback, false);
    }

    public void startCodeMatch(long timeout, AifaWebAPICallback callback) {
        request("code_match_start", new JSONObject(), timeout, callback, false);
    }

    public void setCodeMatchOk(long timeout, AifaWebAPICallback callback) {
        request("code_match_ok", new JSONObject(), timeout, callback, false);
    }

    public void setCodeMatchNext(long timeout, AifaWebAPICallback callback) {
        request("code_match_next", new JSONObject(), timeout, callback, false);
    }

    public void getStatus(long timeout, AifaWebAPICallback callback) {
        request("get_status", new JSONObject(), timeout, callback, false);
    }

    private void key(String cmd, String key, long timeout, AifaWebAPICallback callback) {
        JSONObject req = new JSONObject();
        try {
            req.put("key", key);
        } catch (JSONException e) {
            DBLog.e(TAG, "[key] " + e);
        }
        request(cmd, req, timeout, callback, false);
    }

    private void request(String cmd, final JSONObject req, long timeout, AifaWebAPICallback callback,
                         boolean resultAsString) {
        if (mReleased) {
            return;
        }
        final int id = mNextId.getAndIncrement();
        final Call call = new Call();
        call.callback = callback;
        call.resultAsString = resultAsString;
        // Without a callback nothing is stored or timed, but the request is still sent.
        if (callback != null) {
            mCalls.put(id, call);
            // The timeout starts now, before connecting, so time spent opening the connection
            // counts against it.
            call.timeout = mTimer.schedule(() -> end(id, END_TIMEOUT, null), timeout, TimeUnit.MILLISECONDS);
        }
        try {
            // id and cmd are written last, so they override any fields of the same name that the
            // caller put in req.
            req.put("id", id);
            req.put("cmd", cmd);
        } catch (JSONException e) {
            DBLog.e(TAG, "[request] " + e);
        }
        mSender.execute(() -> {
            // Runs on the sender thread, so the connect and the write of one request finish before
            // the next request starts.
            int auth = connect();
            if (auth == -1) {
                end(id, END_FAIL, null);
                return;
            }
            if (auth != 0) {
                // The relay refused the credentials: answer with its code (8 = auth error).
                JSONObject reply = new JSONObject();
                try {
                    reply.put("result", auth);
                } catch (JSONException e) {
                    DBLog.e(TAG, "[request] " + e);
                }
                // A refusal is delivered as an ordinary reply. E.g. code 8 gives a Bundle with
                // result 8, or "8" for registerDevice. No connection is kept, so the next request
                // tries again.
                end(id, END_COMPLETE, toBundle(reply, call.resultAsString));
                return;
            }
            ServerItem server;
            synchronized (AifaWebAPI.this) {
                server = mServer;
            }
            if (server == null) {
                // The connection was lost between opening it and sending.
                end(id, END_FAIL, null);
                return;
            }
            // Recorded before writing, so if the reader drops during the write, connectionLost can
            // also fail this call; end lets only one outcome through.
            call.server = server;
            try {
                OutputStream out = server.getOutputStream();
                out.write((req.toString() + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                DBLog.e(TAG, "[request] " + cmd + " send failed: " + e);
                // A write error is treated as a dead connection, which fails every call sent on
                // it, not only this one.
                connectionLost(server);
                end(id, END_FAIL, null);
            }
        });
    }

    /**
     * Opens and authenticates the relay connection if none is open. Runs on the sender thread.
     * @return 0 when connected, -1 when the relay is unreachable, else the relay's refusal code
     */
    private int connect() {
        // Only the sender thread calls connect, so checking here and publishing later cannot open
        // two connections at once.
        synchronized (this) {
            if (mServer != null) {
                return 0;
            }
        }
        // System properties override the relay address, e.g. -Daifa.relay.port=9200 picks port
        // 9200. A missing or non-numeric port falls back to the default.
        String host = System.getProperty(PROP_RELAY_HOST, DEFAULT_RELAY_HOST);
        int port = Integer.getInteger(PROP_RELAY_PORT, DEFAULT_RELAY_PORT);
        ServerItem server = new ServerItem(host, port, mSerial, mDevice.getDeviceMac());
        int result = server.connectServer();
        DBLog.d(TAG, "[connect] " + host + ":" + port + " result = " + result);
        if (result == 0) {
            synchronized (this) {
                // release may have run while connectServer blocked. In that case the new
                // connection is closed instead of published, and -1 makes the request fail.
                if (mReleased) {
                    close(server);
                    return -1;
                }
                mServer = server;
            }
            // The reader starts only after mServer is set, so its connectionLost can clear that
            // field.
            startReader(server);
        }
        return result;
    }

    private void startReader(final ServerItem server) {
        daemon(() -> {
            try {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
                String line;
                // readLine returns null when the relay closes the stream; both that and an
                // IOException end in connectionLost.
                while ((line = in.readLine()) != null) {
                    onLine(line);
                }
            } catch (IOException e) {
                DBLog.d(TAG, "[reader] " + e);
            }
            connectionLost(server);
        }, "AifaWebAPI-reader").start();
    }

    private void onLine(String line) {
        try {
            JSONObject msg = new JSONObject(line);
            // A reply whose call has already ended, or had no callback, is dropped.
            if (msg.has("id")) {
                Call call = mCalls.get(msg.getInt("id"));
                if (call != null) {
                    end(msg.getInt("id"), END_COMPLETE, toBundle(msg, call.resultAsString));
                }
            } else if ("status".equals(msg.optString("push"))) {
                final Bundle status = toBundle(msg, false);
                // The callback is read on the main thread at delivery, so a callback removed or
                // released in between gets nothing.
                mMainHandler.post(() -> {
                    AifaWebAPIStatusCallback callback = mStatusCallback;
                    if (callback != null && !mReleased) {
                        callback.onComplete(status);
                    }
                });
            }
        } catch (JSONException e) {
            // A malformed line is logged and skipped, and the connection stays up.
            DBLog.e(TAG, "[onLine] bad line: " + e);
        }
    }

    /** Fails the calls that are waiting for a reply on this connection. */
    private void connectionLost(ServerItem server) {
        synchronized (this) {
            // Identity check, so that an older connection's reader ending late does not clear a
            // newer connection.
            if (mServer == server) {
                mServer = null;
            }
        }
        close(server);
        for (Map.Entry<Integer, Call> entry : mCalls.entrySet()) {
            // Calls still queued on the sender have no server yet and are not failed here; they
            // connect again when their turn comes.
            if (entry.getValue().server == server) {
                end(entry.getKey(), END_FAIL, null);
            }
        }
    }

    private static void close(ServerItem server) {
        if (server != null && server.getSocket() != null) {
            try {
                server.getSocket().close();
            } catch (IOException e) {
                DBLog.e(TAG, "[close] " + e);
            }
        }
    }

    /** The first end of a call wins; later ones find it gone. */
    private void end(int id, final int how, final Bundle bundle) {
        // remove is atomic on the ConcurrentHashMap, so when a reply, a timeout and a lost
        // connection race, only one of them gets the Call.
        final Call call = mCalls.remove(id);
        if (call == null) {
            return;
        }
        if (call.timeout != null) {
            // Cancelling has no effect when end is itself running as the timeout task.
            call.timeout.cancel(false);
        }
        mMainHandler.post(() -> {
            if (mReleased) {
                return;
            }
            switch (how) {
                case END_COMPLETE:
                    call.callback.onComplete(bundle);
                    break;
                case END_FAIL:
                    call.callback.onFail();
                    break;
                default:
                    call.callback.onTimeout();
                    break;
            }
        });
    }

    private static Bundle toBundle(JSONObject msg, boolean resultAsString) {
        Bundle bundle = new Bundle();
        Iterator<String> keys = msg.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = msg.opt(key);
            // The framing keys are not passed to callers.
            if (key.equals("id") || key.equals("push")) {
                continue;
            }
            if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Number) {
                // Numbers become ints, e.g. 25.5 becomes 25.
                bundle.putInt(key, ((Number) value).intValue());
            } else if (value instanceof String) {
                bundle.putString(key, (String) value);
            }
        }
        if (resultAsString) {
            // This replaces the int "result" put above; a reply without a result gives "0".
            bundle.putString("result", String.valueOf(msg.optInt("result")));
        }
        return bundle;
    }
}
