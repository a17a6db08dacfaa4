/*
 * Drives camera onboarding from the phone in two ways: requests to a cloud service for login, user
 * id lookup, registration, time zones and a setup-live URL, and a raw TCP exchange with the camera
 * over its own access point. The HTTP methods build a URL with linkurl, hand the request to a
 * helper task, and turn the JSON or text reply into an AddCameraAPICallback call.
 * checkUidFromIpcam and setWifiAp pack a fixed 272-byte little-endian packet and store the target
 * host in the static mCamSocketAddr. They then pass the packet to AddCameraCallbackAsyncTask,
 * which sends it and returns the camera's 44-byte reply for decoding. getMyUid and getSetupLiveUrl
 * block the calling thread on the task result for up to TIMEOUT seconds.
 */
package com.zendelix.shared.web;

import android.os.AsyncTask;
import android.os.Build;

import com.zendelix.shared.DBLog;
import com.zendelix.shared.custom.TimeZoneData;
import com.zendelix.shared.web.task.HttpGetForStringAsyncTask;
import com.zendelix.shared.web.task.HttpPostAsyncTask;
import com.zendelix.shared.web.task.HttpPostCallbackAsyncTask;
import com.zendelix.shared.tools.DeviceIdUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCameraApi {
	private static String TAG = "AddCameraApi";

	private static String host = "https://camera-api.example";
	private static String login = "account/login_mobile";
	private static String loginFb = "auth/fblogin_app";
	private static String getMyUid = "camera_status/get_uid";
	private static String mGetTimeZone = "camera_status/timezone";
	private static String mSetCamera = "setup/personalise_mobile";
	private static String getSetupLive = "command_sending/setup_live_lib";
	/**
	 * Default camera addresses on its setup access point; the system properties camera.ap.host and
	 * camera.ap.ring.host override them, and camera.ap.port overrides ipcamPort.
	 */
	private static String ipcamAddr = "192.168.234.1";
	private static String ipcamRingAddr = "192.168.99.1";
	private static int ipcamPort = 5501;
	/**
	 * Host picked by the most recent checkUidFromIpcam or setWifiAp call; the background task
	 * reads it when it connects, so it must be set before the task is executed.
	 */
	private static String mCamSocketAddr = "";
	/**
	 * In seconds, for the blocking task.get waits; the socket methods shadow it with local
	 * timeouts in milliseconds.
	 */
	private final static int TIMEOUT = 30;
	/**
	 * Request packet is 4 magic + 4 size + 4 command + 64 SSID + 128 password + 64 UID + 4 auth =
	 * 272 bytes; the reply is 4 magic + 4 size + 32 serial + 4 error code = 44 bytes.
	 */
	private int CLIENT_DATA_LENGTH = 272;
	private int SERVER_DATA_LENGTH = 44;

	private int SETUP_INFO_SSID_LEN = 64;
	private int SETUP_INFO_PASSWD_LEN = 128;
	private int SETUP_INFO_UID_LEN = 64;
	private int SETUP_INFO_SN_LEN = 32;

	/**
	 * Command word written at offset 8 of the request packet.
	 */
	private int SETUP_INFO_CHECKUID = 1;
	private int SETUP_INFO_FILLWIFI = 2;

	/**
	 * Values of the error-code field in the camera's reply; only SETUP_ERR_OK is tested here, in
	 * setWifiAp.
	 */
	public static int SETUP_ERR_OK = 0;
	public static int SETUP_ERR_RECV = 1;
	public static int SETUP_ERR_SEND = 2;
	public static int SETUP_ERR_CONFIG = 3;
	public static int SETUP_ERR_UID_ERROR = 4;
	public static int SETUP_ERR_UID_EMPTY = 5;
	public static int SETUP_ERR_UID_THESAME = 6;
	public static int SETUP_ERR_UID_CONFLICT = 7;
	public static int SETUP_ERR_UNKNOWN = 8;

	public AddCameraApi() {

	}

	private String linkurl(String... params) {
		StringBuilder sb = new StringBuilder();
		int i;
		for (i = 0; i < params.length - 1; i++)
			sb.append(params[i] + "/");
		sb.append(params[i]);
		return sb.toString();
	}

	public void login(String email, String token, String password, String mac,
			String build_serial, final AddCameraAPICallback<Boolean> callback) {
		// With no callback nothing is sent, since the outcome could not be reported.
		if (callback == null) {
			return;
		}
		HttpPost post = new HttpPost(linkurl(host, login));
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("mac", mac));
		// The build_serial source depends on the API level. Above 28 the caller's value is sent,
		// on 26 to 28 getSerial() is used (without the phone-state permission Build.UNKNOWN is sent),
		// and below 26 the Build.SERIAL field is used.
		if(Build.VERSION.SDK_INT>28) {
			params.add(new BasicNameValuePair("build_serial", build_serial));
		}else
		if (android.os.Build.VERSION.SDK_INT >= 26) {
			String seri = DeviceIdUtil.getSerial();
			params.add(new BasicNameValuePair("build_serial", seri));
		} else {
			String seri = android.os.Build.SERIAL;
			params.add(new BasicNameValuePair("build_serial", seri));
		}

		// token and ostype are sent together or not at all.
		if (token != null) {
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("ostype", "1"));
		}
		try {
			post.setEntity(new UrlEncodedFormEntity(params));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail();
		}

		HttpPostCallbackAsyncTask.Callback<JSONObject> postCallback = new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject arg0) {
				// A null reply and a transport failure both end in onFail(); a reply whose result
				// is not 1, or has no integer result, ends in onComplete(false).
				if (arg0 == null) {
					callback.onFail();
					return;
				}
				Boolean bRet = false;
				try {
					if (arg0 != null) {
						if ((arg0.getInt("result") == 1))
							bRet = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callback.onComplete(bRet);
			}

			@Override
			public void onFail(boolean bNetError) {
				callback.onFail();
			}
		};

		new HttpPostCallbackAsyncTask(post, postCallback).execute();
	}

	public void loginByFb(String fbid, String token, String mac,
			String build_serial, final AddCameraAPICallback<Boolean> callback) {
		if (callback == null) {
			return;
		}
		// fbid goes into the path, not the form, e.g. host/auth/fblogin_app/<fbid>.
		HttpPost post = new HttpPost(linkurl(host, loginFb, fbid));
		DBLog.d("TEST", "fbid=" + fbid);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mac", mac));

		if (token != null) {
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("ostype", "1"));
		}
		if(Build.VERSION.SDK_INT>28) {
			params.add(new BasicNameValuePair("build_serial", build_serial));
		}else
		if (android.os.Build.VERSION.SDK_INT >= 26) {
			String seri = DeviceIdUtil.getSerial();
			params.add(new BasicNameValuePair("build_serial", seri));
		} else {
			String seri = android.os.Build.SERIAL;
			params.add(new BasicNameValuePair("build_serial", seri));
		}
		try {
			post.setEntity(new UrlEncodedFormEntity(params));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail();
		}

		HttpPostCallbackAsyncTask.Callback<JSONObject> postCallback = new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject arg0) {
				if (arg0 == null) {
					callback.onFail();
					return;
				}
				Boolean bRet = false;
				try {
					if (arg0 != null) {
						if ((arg0.getInt("result") == 1))
							bRet = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callback.onComplete(bRet);
			}

			@Override
			public void onFail(boolean bNetError) {
				callback.onFail();
			}
		};

		new HttpPostCallbackAsyncTask(post, postCallback).execute();
	}

	/**
	 * Blocks the calling thread for up to TIMEOUT (30) seconds and returns the reply's userid, or
	 * null on timeout, interruption, task failure, a null reply or a missing userid.
	 */
	public String getMyUid() {
		HttpPost post = new HttpPost(linkurl(host, getMyUid));
		JSONObject obj = null;
		String ret = null;
		try {
			AsyncTask task = new HttpPostAsyncTask(
					post).execute(new String[0]);
			obj = (JSONObject) task.get(TIMEOUT, TimeUnit.SECONDS);
			if (obj == null)
				DBLog.d("test1", "obj==null");
			if (obj != null)
				ret = obj.getString("userid");
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public void registerCamera(String name, int timezone, String couponcode,
			String sn, final AddCameraAPICallback<Boolean> callback) {
		if (callback == null) {
			return;
		}
		HttpPost post = new HttpPost(linkurl(host, mSetCamera));
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("timezone", Integer
				.toString(timezone)));
		params.add(new BasicNameValuePair("coupon_code", couponcode));
		params.add(new BasicNameValuePair("sn", sn));
		try {
			// Encoded as UTF-8, unlike the login forms, which use the entity's default charset.
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail();
		}
		HttpPostCallbackAsyncTask.Callback<JSONObject> postCallback = new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject arg0) {
				if (arg0 == null) {
					callback.onFail();
					return;
				}
				boolean bRet = false;
				try {
					if (arg0 != null) {
						int iResult = arg0.getInt("result");

						// Any result below 3 counts as success: 0, 1 and 2 give true, 3 and above
						// give false.
						if (iResult < 3)
							bRet = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callback.onComplete(bRet);
			}

			@Override
			public void onFail(boolean bNetError) {
				callback.onFail();
			}
		};
		new HttpPostCallbackAsyncTask(post, postCallback).execute();
	}

	public void listTimeZone(final AddCameraAPICallback<TimeZoneData> callback) {
		if (callback == null) {
			return;
		}
		HttpPost post = new HttpPost(linkurl(host, mGetTimeZone));

		HttpPostCallbackAsyncTask.Callback<JSONArray> postCallback = new HttpPostCallbackAsyncTask.Callback<JSONArray>() {
			@Override
			public void onComplete(JSONArray arg0) {
				if (arg0 == null) {
					callback.onFail();
					return;
				}
				DBLog.d(TAG, "Step 1 111111111111");
				TimeZoneData data = null;
				if (arg0 != null)
					data = new TimeZoneData(arg0);
				DBLog.d(TAG, "Step 2 222222222222");
				callback.onComplete(data);
			}

			@Override
			public void onFail(boolean bNetError) {
				callback.onFail();
			}
		};

		new HttpPostCallbackAsyncTask(post, postCallback).executeByManager();
	}

	/**
	 * Synchronous despite the callback: it waits up to TIMEOUT seconds and calls the callback on
	 * the calling thread before returning.
	 */
	public void getSetupLiveUrl(String sn,
			final AddCameraAPICallback<String> callback) {
		if (callback == null) {
			return;
		}
		HttpPost post = new HttpPost(linkurl(host, getSetupLive, sn));
		DBLog.d("AddCameraApi", "[getSetupLiveUrl] sn = " + sn);

		try {
			AsyncTask task = new HttpGetForStringAsyncTask(
					post).execute(new String[0]);

			String retStr = (String) task.get(TIMEOUT, TimeUnit.SECONDS);
			DBLog.d("AddCameraApi", "[getSetupLiveUrl] retStr = " + retStr);
			// The reply is split on '|' and its first two pieces are joined with no separator,
			// e.g. "abc|def|x" gives "abcdef"; an empty reply, a single piece or an exception all
			// end in onFail().
			if (retStr.length() > 0) {
				String[] splitStr = retStr.split("\\|");
				if (splitStr.length >= 2) {
					String requestBuilder = splitStr[0] + splitStr[1];
					callback.onComplete(requestBuilder);
				} else
					callback.onFail();
				return;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		}
		callback.onFail();
	}

	/**
	 * Asks the camera on its access point about a UID and passes the raw error code to onComplete
	 * whatever its value; only a failed exchange reaches onFail().
	 */
	public void checkUidFromIpcam(String uid, int deviceType,
			final AddCameraAPICallback<Integer> callback) {
		ByteBuffer buffer = ByteBuffer.allocate(CLIENT_DATA_LENGTH);
		byte byteBuffer[] = new byte[CLIENT_DATA_LENGTH];
		// Every multi-byte integer in the packet is little-endian, e.g. the size 272 is written as
		// bytes 10 01 00 00.
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.put((byte) 'S');
		buffer.put((byte) 'U');
		buffer.put((byte) 'I');
		buffer.put((byte) 'C');
		int ucSize = CLIENT_DATA_LENGTH;

		buffer.putInt(ucSize);
		buffer.putInt(SETUP_INFO_CHECKUID);

		// SSID and password are left zeroed for this command.
		byte ucSsid[] = new byte[SETUP_INFO_SSID_LEN]; // 64
		buffer.put(ucSsid);
		byte ucPasswd[] = new byte[SETUP_INFO_PASSWD_LEN]; // 128
		buffer.put(ucPasswd);
		byte ucUid[];
		byte padUid[];
		ucUid = uid.getBytes();
		if (uid.length() < SETUP_INFO_UID_LEN) {
			padUid = new byte[SETUP_INFO_UID_LEN - uid.length()];
		}

		buffer.put(ucUid);

		buffer.putInt(0); // ucAuth

		buffer.rewind();
		buffer.get(byteBuffer);

		// Milliseconds, used as both the connect and the read timeout for each of up to three
		// attempts, so a silent camera can take about 60 seconds to fail.
		final int TIMEOUT = 10000;
		// Device type 6 uses the ring address; the matching system property overrides either
		// default.
		if (deviceType == 6) {
			mCamSocketAddr = System.getProperty("camera.ap.ring.host", ipcamRingAddr);
		} else {
			mCamSocketAddr = System.getProperty("camera.ap.host", ipcamAddr);
		}
		Callback<byte[]> camCallback = new Callback<byte[]>() {
			@Override
			public void onComplete(byte arg0[]) {
				DBLog.d("Debug", "[AddCamApi] sendData onComplete");

				// arg0 is the 44-byte reply buffer; the 4-byte magic is only logged.
				byte magicBytes[] = new byte[4];
				for (int i = 0; i < 4; i++) {
					magicBytes[i] = arg0[i];
				}
				String magic = new String(magicBytes);
				DBLog.d(TAG, "Magic: " + magic);

				// Size
				int size = (arg0[4] & 0xFF)
						+ ((arg0[5] & 0xFF) << 8)
						+ ((arg0[6] & 0xFF) << 16)
						+ ((arg0[7] & 0xFF) << 24);

				DBLog.d(TAG, "Size: " + size);

				// Sn
				byte[] snBytes = new byte[SETUP_INFO_SN_LEN];
				// count is the number of non-zero serial bytes, and that many leading bytes become
				// the string, so "AB" followed by 30 zero bytes gives "AB".
				int count = 0;
				for (int i = 0; i < SETUP_INFO_SN_LEN; i++) {
					snBytes[i] = arg0[8 + i];
					if (arg0[8 + i] != 0) {
						count++;
					}
				}
				String sn = new String(snBytes, 0, count);
				DBLog.d(TAG, "Sn: " + sn);

				// The error code follows the serial at offsets 40 to 43, little-endian: bytes 04
				// 00 00 00 give 4.
				int errCode = (arg0[8 + SETUP_INFO_SN_LEN] & 0xFF)
						| ((arg0[8 + SETUP_INFO_SN_LEN + 1] & 0xFF) << 8)
						| ((arg0[8 + SETUP_INFO_SN_LEN + 2] & 0xFF) << 16)
						| ((arg0[8 + SETUP_INFO_SN_LEN + 3] & 0xFF) << 24);
				DBLog.d(TAG, "errCode" + errCode);

				callback.onComplete(errCode);

			}

			@Override
			public void onFail() {

				DBLog.d("Debug", "[AddCamApi] sendData onFail");
				callback.onFail();
			}
		};

		new AddCameraCallbackAsyncTask(byteBuffer, TIMEOUT, camCallback)
				.execute();
	}

	/**
	 * Sends SSID, password, UID and auth to the camera; each string is encoded with the platform
	 * default charset and zero-padded to its field width, so each must fit 64, 128 and 64 bytes. A
	 * longer value shifts the later fields, and one that pushes past 272 bytes makes put throw
	 * BufferOverflowException.
	 */
	public void setWifiAp(String ssid, String password, String uid, int auth,
			int deviceType, final AddCameraAPICallback<String> callback) {
		ByteBuffer buffer = ByteBuffer.allocate(CLIENT_DATA_LENGTH);
		byte byteBuffer[] = new byte[CLIENT_DATA_LENGTH];
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.put((byte) 'S');
		buffer.put((byte) 'U');
		buffer.put((byte) 'I');
		buffer.put((byte) 'C');
		int ucSize = CLIENT_DATA_LENGTH;

		buffer.putInt(ucSize);
		buffer.putInt(SETUP_INFO_FILLWIFI);

		byte ucSsid[];
		byte padSsid[] = null;
		ucSsid = ssid.getBytes();
		// E.g. a 10-byte SSID gets 54 zero bytes to fill its 64-byte field.
		if (ucSsid.length < SETUP_INFO_SSID_LEN) {
			padSsid = new byte[SETUP_INFO_SSID_LEN - ucSsid.length];
		}

		buffer.put(ucSsid);
		if (padSsid != null && padSsid.length > 0)
			buffer.put(padSsid);

		byte ucPasswd[];
		byte padPasswd[] = null;
		ucPasswd = password.getBytes();
		if (ucPasswd.length < SETUP_INFO_PASSWD_LEN) {
			padPasswd = new byte[SETUP_INFO_PASSWD_LEN - ucPasswd.length];
		}

		buffer.put(ucPasswd);
		if (padPasswd != null && padPasswd.length > 0)
			buffer.put(padPasswd);

		byte ucUid[];
		byte padUid[] = null;
		ucUid = uid.getBytes();
		if (ucUid.length < SETUP_INFO_UID_LEN) {
			padUid = new byte[SETUP_INFO_UID_LEN - ucUid.length];
		}

		buffer.put(ucUid);
		if (padUid != null && padUid.length > 0)
			buffer.put(padUid);
		buffer.putInt(auth); // ucAuth

		// rewind returns to offset 0 so get copies the whole 272-byte packet into byteBuffer.
		buffer.rewind();
		buffer.get(byteBuffer);

		// Twice the UID check's wait: 20 seconds each for connect and for the read.
		final int TIMEOUT = 20000;
		if (deviceType == 6) {
			mCamSocketAddr = System.getProperty("camera.ap.ring.host", ipcamRingAddr);
		} else {
			mCamSocketAddr = System.getProperty("camera.ap.host", ipcamAddr);
		}

		Callback<byte[]> camCallback = new Callback<byte[]>() {
			@Override
			public void onComplete(byte arg0[]) {
				DBLog.d("DevDebug",
						"setWifiAp resut = " + new String(arg0));
				DBLog.d(TAG, "data length = " + arg0.length);
				for (int i = 0; i < arg0.length; i++) {
					DBLog.d(TAG, "data: " + arg0[i]);
				}

				byte magicBytes[] = new byte[4];
				for (int i = 0; i < 4; i++) {
					magicBytes[i] = arg0[i];
				}
				String magic = new String(magicBytes);
				DBLog.d(TAG, "Magic: " + magic);

				// Size
				int size = (arg0[4] & 0xFF)
						+ ((arg0[5] & 0xFF) << 8)
						+ ((arg0[6] & 0xFF) << 16)
						+ ((arg0[7] & 0xFF) << 24);

				DBLog.d(TAG, "Size: " + size);

				// Sn
				byte[] snBytes = new byte[SETUP_INFO_SN_LEN];
				int count = 0;
				for (int i = 0; i < SETUP_INFO_SN_LEN; i++) {
					snBytes[i] = arg0[8 + i];
					if (arg0[8 + i] != 0) {
						count++;
					}
				}
				String sn = new String(snBytes, 0, count);
				DBLog.d(TAG, "Sn: " + sn);

				int errCode = (arg0[8 + SETUP_INFO_SN_LEN] & 0xFF)
						| ((arg0[8 + SETUP_INFO_SN_LEN + 1] & 0xFF) << 8)
						| ((arg0[8 + SETUP_INFO_SN_LEN + 2] & 0xFF) << 16)
						| ((arg0[8 + SETUP_INFO_SN_LEN + 3] & 0xFF) << 24);
				DBLog.d(TAG, "errCode" + errCode);

				// Only error code 0 counts as success and passes on the camera's serial; any other
				// code goes to onFail(errCode).
				if (errCode == SETUP_ERR_OK)
					callback.onComplete(sn);
				else
					callback.onFail(errCode);

			}

			@Override
			public void onFail() {
				callback.onFail();
			}
		};
		DBLog.d("DevDebug", "setWifiAp send buffer = " + buffer.toString());
		new AddCameraCallbackAsyncTask(byteBuffer, TIMEOUT, camCallback)
				.execute();
	}

	/**
	 * Runs the socket exchange off the UI thread; onPostExecute then reports to the callback on
	 * the UI thread.
	 */
	private class AddCameraCallbackAsyncTask extends
			AsyncTask<Void, Void, Object> {
		private Callback mCallback;
		private byte[] mData;
		private int mTimeout;

		public AddCameraCallbackAsyncTask(byte[] data, int timeout,
				Callback<?> callback) {
			mData = data;
			mTimeout = timeout;
			mCallback = callback;
		}

		@Override
		protected Object doInBackground(Void... arg0) {
			// Up to three attempts to exchange the setup packet with the camera
			for (int i = 0; i < 3; i++) {
				// A fresh socket per attempt, since a closed socket cannot be reconnected.
				Socket clientSocket = new Socket();

				try {

					DBLog.d(TAG, "ipcamAddr = " + mCamSocketAddr);
					DBLog.d(TAG, "ipcamPort = " + ipcamPort);
					DBLog.d(TAG, "mTimeout = " + mTimeout);

					clientSocket.setSoTimeout(mTimeout);
					SocketAddress sockaddr = new InetSocketAddress(
							mCamSocketAddr, Integer.getInteger("camera.ap.port", ipcamPort));
					clientSocket.connect(sockaddr, mTimeout);

					OutputStream outputStream = clientSocket
							.getOutputStream();
					DataOutputStream socketWriter = new DataOutputStream(
							outputStream);

					socketWriter.write(mData, 0, mData.length);
					socketWriter.flush();

					byte[] serData = new byte[SERVER_DATA_LENGTH];
					InputStream in = clientSocket.getInputStream();
					try {
						// A single read into the 44-byte buffer, so bytes past readLen stay zero.
						// A result of -1 (the camera closed without replying) falls through to the
						// next attempt, as do a read timeout and any IOException.
						int readLen = in.read(serData);
						if (readLen != -1) {
							DBLog.d(TAG, "readLen " + readLen);
							clientSocket.close();
							return serData;
						}
					} catch (SocketTimeoutException e) {
						clientSocket.close();
						e.printStackTrace();
					}

				} catch (IOException e) {
					e.printStackTrace();
				}

				try {
					// Closes the socket of a failed attempt; closing an already closed socket has
					// no effect.
					clientSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// All three attempts failed; onPostExecute turns null into onFail().
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (mCallback == null) {
				return;
			}
			if (this.isCancelled()) {
				mCallback.onFail();
			}
			if (result == null) {

				DBLog.d(TAG, "Step444 ");
				mCallback.onFail();

			} else {
				DBLog.d(TAG, "Step555 ");
				mCallback.onComplete(result);
			}
		}
	}

	/**
	 * onFail(int) carries a camera error code and is used in this class only by setWifiAp;
	 * onFail() covers every other failure.
	 */
	public interface AddCameraAPICallback<T> {
		void onComplete(T result);

		void onFail(int errCode);

		void onFail();
	}

	/**
	 * Internal result channel between AddCameraCallbackAsyncTask and the two packet methods.
	 */
	public interface Callback<T> {
		void onComplete(T result);

		void onFail();
	}

}
