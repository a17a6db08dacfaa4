package com.zendelix.shared.external_project.aifa.esp_touch;

import android.content.Context;

import com.zendelix.shared.DBLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Hands the Wi-Fi settings to a controller waiting to be installed. It sends the datagram
 * {"ssid":...,"bssid":...,"password":...,"hidden":bool} to the target address every
 * SEND_INTERVAL ms and collects the controllers' answers {"bssid":"<their MAC>"} (the answer's
 * source address is the controller's address), until the expected count or the timeout.
 *
 * Settings (system properties): aifa.esptouch.host (default the broadcast address
 * 255.255.255.255; runs set 127.0.0.1), aifa.esptouch.port (default 7001), aifa.esptouch.timeout
 * in ms (default 60000).
 */
public class EsptouchTask implements IEsptouchTask {
	private static final String TAG = "EsptouchTask";

	public static final String PROP_HOST = "aifa.esptouch.host";
	public static final String PROP_PORT = "aifa.esptouch.port";
	public static final String PROP_TIMEOUT = "aifa.esptouch.timeout";
	public static final String DEFAULT_HOST = "255.255.255.255";
	public static final int DEFAULT_PORT = 7001;
	public static final long DEFAULT_TIMEOUT = 60000L;
	private static final int SEND_INTERVAL = 500;

	private final String mApSsid;
	private final String mApBssid;
	private final String mApPassword;
	private final boolean mIsSsidHidden;
	private volatile IEsptouchListener mListener;
	private volatile boolean mIsCancelled;
	private volatile DatagramSocket mSocket;

	public EsptouchTask(String apSsid, String apBssid, String apPassword, boolean isSsidHidden, Context context) {
		mApSsid = apSsid;
		mApBssid = apBssid;
		mApPassword = apPassword;
		mIsSsidHidden = isSsidHidden;
	}

	@Override
	public void setEsptouchListener(IEsptouchListener listener) {
		mListener = listener;
	}

	@Override
	public void interrupt() {
		mIsCancelled = true;
		DatagramSocket socket = mSocket;
		if (socket != null) {
			socket.close();
		}
	}

	@Override
	public boolean isCancelled() {
		return mIsCancelled;
	}

	@Override
	public IEsptouchResult executeForResult() throws RuntimeException {
		return executeForResults(1).get(0);
	}

	/**
	 * Blocks until expectTaskResultCount controllers answered (all answers until the timeout when
	 * it is 0 or less), the timeout passed or interrupt was called. The list is never empty: with
	 * no answer it holds one unsuccessful result, marked cancelled after interrupt.
	 */
	@Override
	public List<IEsptouchResult> executeForResults(int expectTaskResultCount) throws RuntimeException {
		List<IEsptouchResult> results = new ArrayList<>();
		String host = System.getProperty(PROP_HOST, DEFAULT_HOST);
		int port = Integer.getInteger(PROP_PORT, DEFAULT_PORT);
		long timeout = Long.getLong(PROP_TIMEOUT, DEFAULT_TIMEOUT);

		try (DatagramSocket socket = new DatagramSocket()) {
			mSocket = socket;
			socket.setBroadcast(true);
			socket.setSoTimeout(SEND_INTERVAL);

			JSONObject config = new JSONObject();
			config.put("ssid", mApSsid);
			config.put("bssid", mApBssid);
			config.put("password", mApPassword);
			config.put("hidden", mIsSsidHidden);
			byte[] data = config.toString().getBytes(StandardCharsets.UTF_8);
			DatagramPacket out = new DatagramPacket(data, data.length, InetAddress.getByName(host), port);

			byte[] buffer = new byte[512];
			long deadline = System.currentTimeMillis() + timeout;
			while (!mIsCancelled && System.currentTimeMillis() < deadline
					&& (expectTaskResultCount <= 0 || results.size() < expectTaskResultCount)) {
				socket.send(out);
				DatagramPacket in = new DatagramPacket(buffer, buffer.length);
				try {
					socket.receive(in);
				} catch (SocketTimeoutException e) {
					continue;
				}
				String bssid;
				try {
					bssid = new JSONObject(new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8))
							.getString("bssid");
				} catch (JSONException e) {
					DBLog.w(TAG, "[executeForResults] not an answer: " + e);
					continue;
				}
				if (!hasBssid(results, bssid)) {
					IEsptouchResult result = new EsptouchResult(true, false, bssid, in.getAddress());
					results.add(result);
					IEsptouchListener listener = mListener;
					if (listener != null) {
						listener.onEsptouchResultAdded(result);
					}
				}
			}
		} catch (IOException | JSONException e) {
			// interrupt closes the socket, which ends a blocking receive here.
			if (!mIsCancelled) {
				DBLog.e(TAG, "[executeForResults] " + e);
			}
		} finally {
			mSocket = null;
		}

		if (results.isEmpty()) {
			results.add(new EsptouchResult(false, mIsCancelled, null, null));
		}
		return results;
	}

	private static boolean hasBssid(List<IEsptouchResult> results, String bssid) {
		for (IEsptouchResult result : results) {
			if (result.getBssid().equals(bssid)) {
				return true;
			}
		}
		return false;
	}
}
