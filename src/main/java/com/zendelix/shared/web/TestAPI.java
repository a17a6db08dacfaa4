/*
 * Wraps the camera service's HTTP API for the app. Each public method builds an Apache HttpPost
 * (one uses HttpGet) from the static host plus a relative path, adds path segments or a form body,
 * and hands it to a task class; the task's callback checks the JSON, array or plain-string reply
 * and reports to one of the three callback interfaces declared here. Most requests run through
 * executeByManager, whose UUID some methods return, while getMyUid, both playback30RtmpUrl
 * overloads, subcribeNowOnAirCam and registerGCMID block on execute().get for up to TIMEOUT
 * seconds. Some flows chain requests: event and record listings first call the cameraSN path and
 * only then send the listing request, and a found playback stream triggers playbackSecond. Live,
 * playback and playbackSecond requests are resent until three attempts fail, counted inside their
 * own task callback.
 */
package com.zendelix.shared.web;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.custom.CameraAlertSettingData;
import com.zendelix.shared.custom.CameraConfigData;
import com.zendelix.shared.custom.EventListItem;
import com.zendelix.shared.custom.MySpotCamListItem;
import com.zendelix.shared.custom.PlaybackItem;
import com.zendelix.shared.custom.RecordListItem;
import com.zendelix.shared.custom.ShareListData;
import com.zendelix.shared.custom.TimeZoneData;
import com.zendelix.shared.web.task.HttpGetCallbackAsyncTask;
import com.zendelix.shared.web.task.HttpGetForStringAsyncTask;
import com.zendelix.shared.web.task.HttpPostAsyncTask;
import com.zendelix.shared.web.task.HttpPostCallbackAsyncTask;
import com.zendelix.shared.tools.DeviceIdUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances share host, vshost and mRetryCount through static fields; of the instance fields, the
 * shown methods only read TAG, so any TestAPI instance sends the same requests.
 */
public class TestAPI {
	/**
	 * Callback for calls the caller may need to tell apart from a cancellation: isCanceled is
	 * passed on from the task's own onFail, while a failure this class detects itself (null reply,
	 * missing field, encoding error) is reported as onFail(false).
	 */
	public interface TestAPICancelCallback<T> {
		public void onComplete(T result);
		public void onFail(boolean isCanceled);
	};
	/**
	 * Failure callback that carries a message; createAccount is its only user here and passes an
	 * empty string on every failure path.
	 */
	public interface TestAPICallback1<T> {
		public void onComplete(T result);
		public void onFail(String msg);
	};
	/**
	 * Plain success/failure callback; onFail gives no reason, so a null reply, a JSON error and a
	 * network failure all look the same to the caller.
	 */
	public interface TestAPICallback<T> {
		public void onComplete(T result);
		public void onFail();
	};
	private String TAG = "TestAPI";
	/**
	 * Static, so one value is shared by every TestAPI instance. The live URL, playback URL and
	 * playbackSecond entry points reset it to 0; each retry chain counts its own attempts in its
	 * task callback.
	 */
	private static int mRetryCount = 0;
	private MySpotCamGlobalVariable gData;
	private String mChangeMyFilmName = "myspotcam/change_video_name_mobile";
	/**
	 * Seconds that the blocking calls wait in execute().get before giving up with a
	 * TimeoutException, which they catch and turn into a null or ignored result.
	 */
	private final static int TIMEOUT = 30;
	/**
	 * Static, so setWebHostMode changes it for every instance; linkurl reads it when a request is
	 * built, so requests built before a switch keep the old host.
	 */
	private static String host = "https://partner.videohub.example";
	/**
	 * Used only by getRingCameraStatusKey; setWebHostMode does not change it.
	 */
	private static String vshost = "https://vs.videohub.example:2686";
	/**
	 * Picks between two hosts for all later requests; there is no way back to the starting value
	 * of host once this is called.
	 */
	public static void setWebHostMode(boolean isWwwMode){
		if(isWwwMode){
			host = "https://www.videohub.example";
		}else{
			host = "https://test.videohub.example";
		}
	}

	/**
	 * Relative paths joined to host by linkurl. Methods append further path segments to several of
	 * them, so a trailing slash in a value here (as in mDropCameraJSON) changes the final URL;
	 * publication and makePublic hold the same path.
	 */
	private static String login = "account/login_mobile";
	private static String loginFb = "auth/fblogin_app";
	private static String logout = "account/logout_mobile";
	private static String registerGCMId = "mobile/AddToken";
	private static String liveRtmp = "command_sending/stream_info_json_lib/livesn";
	private static String filmRtmp = "command_sending/film_stream_mobile";
	private static String filmRtmpJSON = "command_sending/film_stream_mobile_json";
	private static String playbackRtmp = "command_sending/stream_info_json_lib/playback";
	private static String playbackSencond = "command_sending/playback";
	private static String playbackSpeedUp = "command_sending/speedup";
	private static String listEvents = "command_sending/event_mobile";
	private static String listEventsDuration = "command_sending/event_mobile_start_end";
	private static String listNowOnAir = "onair/nowonair_json";
	private static String listMySpotcam = "myspotcam/myspotcam_json";
	private static String mKeepAlive = "command_sending/alive";
	private static String listRecordsDuration = "command_sending/new_pieces_mobile_start_end";
	private static String listRecordsDurationRange = "command_sending/new_pieces_range";
	private static String subcribeCamera = "myspotcam/subscribe";
	private static String unsubcribeCamera = "myspotcam/unsubscribe";
	private static String resend_password = "account/resend_pw";
	private static String listMyFilm = "myspotcam/new_myfilm_mobile";
	private static String createAccount = "account/create";
	private static String getMyUid = "camera_status/get_uid";
	private static String updateCameraName = "camera_status/update_camera_name";
	private static String sendInvite = "setting/invite";
	private static String cameraSN = "setting/sn_mobile";
	private static String publication = "onair/publication_mobile";
	private static String block = "setting/block";
	private static String thumbnail = "5b99edb2df6d057a25ff44be82e64e587849fa4b";
	private static String mPlanDays = "command_sending/pbdays_mobile";
	private static String listTimeZone = "camera_status/camera_time_zone";
	private static String getCameraConfig = "camera_status/camera_stat_mobile";
	private static String reopenBlock = "setting/reopen_blocked_email";
	private static String setAlertConfig = "camera_status/update_alert_schedule_mobile";
	private static String setScheduleConfig = "camera_status/update_schedule_mobile";
	private static String setLogginger = "camera_status/logginger";
	private static String checkPublished = "camera_status/check_published";
	private static String stopSharing = "setting/stopsharing";
	private static String makePublic = "onair/publication_mobile";
	private static String createAccountFb = "auth/fb_registry_app";
	private static String mSpotCamInfo = "account/info_mobile";
	private static String mDropCameraJSON = "setting/drop_camera_json/";
	private static String mDropCameraWithoutJSON = "setting/drop_camera_sn_without_camera_json/";
	private static String mDeleteFilm = "myspotcam/drop_video_mobile";
	private static String mRenameFilm = "myspotcam/change_video_name_mobile";
	private static String mEnableOneDay = "upgrade/enable_one_day_mobile";
	private static String mExportFilm = "command_sending/export_mobile";
	private static String mGetUserInfo = "account/email_name";
	private static String mNewPiece = "command_sending/latest_pieces_mobile";
	private static String mNewEvent = "command_sending/new_event_mobile";
	private static String mCouponCheck = "store/coupon_select";
	private static String mPurchase = "upgrade/purchase_info_mobile";
	private static String setCameraConfig = "camera_status/communication_mobile";
	private static String setCameraConfigJSON = "camera_status/communication_mobile_json";
	private static String mUpgradeFirmware = "upgradefw/send_upgrade_request_to_camera";
	private static String mListMyFilms = "myspotcam/myfilm_mobile";
	private static String mChangePassword = "account/change_pw";
	private static String mUpstreamLogin = "account/upstream_login";
	private static String mUpstreamLogout = "account/upstream_logout";
	private static String mUpstreamInformation = "command_sending/upstream_info_json";
	private static String mGetShareLink = "onair/camera_link";
	private static String mReturnStep = "upgradefw/return_step";
	private static String mListShareItems = "setting/emailist_mobile";
	private static String mDonotRemindMe = "upgradefw/turn_fw_alert_off";
	private static String mUserAlert = "onair/user_alert";
	private static String mCheckCameraAliveStatus = "camera_status/alive_status_json";
	private static String mTwowayAudio = "command_sending/two_way_audio";
	private static String mSetSenseTemperature = "camera_status/range/temperature";
	private static String mSetSenseHumidity = "camera_status/range/humidity";
	private static String mSetSenseIllumination = "camera_status/range/brightness";
	private static String mSetSenseAlertSiren = "camera_status/control/siren";
	private static String mSetCameraAlertSetting = "camera_status/communication_alertype";
	private static String mGetSenseVitalChart = "camera_status/meters";
	private static String mPTZControl = "ptzcontrol/move";
	private static String mPTZConfig = "ptzcontrol/configpst";
	private static String mPTZSpeedo = "ptzcontrol/configspeed";
	private static String mPTZGoPST = "ptzcontrol/gopst";
	private static String playback30Rtmp = "command_sending/stream30_info_json_lib";
	private static String mPTZCheckIfPTZ = "ptzcontrol/check_if_the_camera_pt_eva_by_ucid";
	private static String mPTZTourGO = "ptzcontrol/tourgo";
	private static String casic_keys = "/v2/keys";
	private static String casic_watch = "/v1/watch";

	/**
	 * Posts the three fields as a form body; any reply, null included, is reported as
	 * onComplete(1), and only an encoding error or a task failure reaches onFail.
	 */
	public void logginger(String actifrag, String linenumber, String error, TestAPICallback<Integer> callback) {
		HttpPost httpPost = new HttpPost(linkurl(host, setLogginger));

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("actifrag", actifrag));
		nameValuePairs.add(new BasicNameValuePair("line_number", linenumber));
		nameValuePairs.add(new BasicNameValuePair("error", error));

		// An encoding error here returns early, so nothing is sent when the body could not be
		// built.
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail();
			return;
		}
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				callback.onComplete(1);
			}

			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		}).executeByManager();
	}

	/**
	 * Drops a camera; isJSON chooses between the two drop paths, and uid and cid are appended as
	 * path segments, e.g. "U1" and "C9" give host + "/setting/drop_camera_json/U1/C9". The reply's
	 * "msg" string is passed on.
	 */
	public void dropCamera(String mUid, String mCid, boolean isJSON, final TestAPICallback<String> callback) {
		if (callback == null) {
			return;
		}
		DBLog.d(TAG, "[TestAPI-dropCamera]: start");
		HttpPost httpPost;
		// The path constants end in "/", so mUid is appended without another separator.
		if (isJSON) {
			httpPost = new HttpPost(linkurl(host, mDropCameraJSON + mUid + "/" + mCid));
		}else {
			httpPost = new HttpPost(linkurl(host, mDropCameraWithoutJSON + mUid + "/" + mCid));
		}
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				if (result == null) {
					DBLog.d(TAG, "[TestAPI-dropCamera]: result = null");
					callback.onFail();
					return;
				}
				try {
					// A reply without "msg" throws JSONException and is reported as failure.
					String retVal = result.getString("msg");
					callback.onComplete(retVal);
				} catch (JSONException e) {
					DBLog.d(TAG, "getUserInfo JSONException e");
					e.printStackTrace();
					callback.onFail();
				}
			}

			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		}).executeByManager();
		DBLog.d(TAG, "[TestAPI-dropCamera]: finish");
	}

	/**
	 * Posts with no body and passes the whole JSON reply on; only a null reply or task failure
	 * reaches onFail.
	 */
	public void getSpotCamInfo(final TestAPICallback<JSONObject> callback) {
		if (callback == null) {
			return;
		}
		DBLog.d(TAG, "[TestAPI-getSpotCamInfo]: start");
		HttpPost httpPost = new HttpPost(linkurl(host, mSpotCamInfo));
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				if (result == null) {
					DBLog.d(TAG, "[TestAPI-getSpotCamInfo]: result = null");
					callback.onFail();
					return;
				}

				callback.onComplete(result);
			}

			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		}).executeByManager();
		DBLog.d(TAG, "[TestAPI-getSpotCamInfo]: finish");

	}

	/**
	 * Fetches the account's name and email and reports them as a new object with keys name, email
	 * and FBresult.
	 */
	public void getUserInfo(final TestAPICallback<JSONObject> callback) {
		if (callback == null) {
			return;
		}
		DBLog.d(TAG, "[TestAPI-getUserInfo] start");
		HttpPost httpPost = new HttpPost(linkurl(host, mGetUserInfo));
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				if (result == null) {
					DBLog.d(TAG, "getUserInfo result == null");
					callback.onFail();
					return;
				}
				try {
					// A "res" of "0" means failure; org.json returns "0" here for a numeric 0 as
					// well, so both forms fail.
					if (result.has("res")){
						if (result.getString("res").equals("0")) {
							DBLog.d(TAG, "getUserInfo obj.getString('res') " + result.getString("res"));
							callback.onFail();
							return;
						}
					}
				} catch (JSONException e) {
					DBLog.d(TAG, "getUserInfo JSONException e");
					e.printStackTrace();
					callback.onFail();
					return;
				}

				JSONObject retVal = new JSONObject();
				if (result != null && result instanceof JSONObject) {
					String name = "";
					String email = "";
					int FBresult = 0;
					try {
						// The log line reads "name" and "email" before they are stored, so a
						// missing key already throws here and ends in onFail.
						DBLog.d(TAG, "getUserInfo name: " + result.getString("name") + " email: " + result.getString("email"));
						name = result.getString("name");
						email = result.getString("email");
						// getInt("res") throws when the key is absent, so a reply must carry "res"
						// to succeed even though the check above treats it as optional.
						FBresult = result.getInt("res");
						retVal.put("name", name);
						retVal.put("email", email);
						retVal.put("FBresult", FBresult);
						DBLog.d(TAG, "getUserInfo");

					} catch (JSONException e) {
						DBLog.d(TAG, "getUserInfo JSONException e");
						e.printStackTrace();
						callback.onFail();
						return;
					}
					// Either field empty counts as failure, so onComplete only sees an object with
					// both values set.
					if (!name.isEmpty() && !email.isEmpty()) {
						callback.onComplete(retVal);
					}else{
						DBLog.d(TAG, "getUserInfo Nothing");
						callback.onFail();
					}
				}
			}

			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		}).executeByManager();
	}

	/**
	 * Asks the server to resend the password for email in the given language; the reply's "msg" is
	 * passed on.
	 */
	public void resendPassword(String email, String lang, final TestAPICallback<String> callback) {
		if (callback == null) {
			return;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, resend_password));

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("lang", lang));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail();
		}
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				if(result == null){
					callback.onFail();
					return;
				}
				// A reply without "msg" still succeeds, with "Nothing" as the message, so callers
				// must compare against that string to notice it.
				String resend_msg = "Nothing";
				if (result != null) {
					try {
						resend_msg = result.getString("msg");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				callback.onComplete(resend_msg);
			}
			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		}).executeByManager();
	}

	/**
	 * Sends the current, new and confirmed passwords as form fields and passes the reply's "msg",
	 * or "Nothing" when it is missing.
	 */
	public void changePassword(String uid, String current_password, String new_password, String confirmed_password, String lang, final TestAPICallback<String> callback) {
		if (callback == null) {
			return;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, mChangePassword));

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("uid", uid));
		nameValuePairs.add(new BasicNameValuePair("current_password", current_password));
		nameValuePairs.add(new BasicNameValuePair("new_password", new_password));
		nameValuePairs.add(new BasicNameValuePair("confirmed_password", confirmed_password));
		nameValuePairs.add(new BasicNameValuePair("lang", lang));

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail();
		}
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				if(result == null){
					callback.onFail();
					return;
				}
				String changePW_msg = "Nothing";
				if (result != null) {
					try {
						changePW_msg = result.getString("msg");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				callback.onComplete(changePW_msg);
			}
			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		}).executeByManager();
	}

	/**
	 * Logs in with email and password and returns the task's UUID, or null when no callback is
	 * given.
	 */
	public UUID login(String mEmail, String token, String mPassword, String mac, String lang, String deviceId, final TestAPICancelCallback<JSONObject> callback){
		if(callback == null){
			return null;
		}
		HttpPost httpPost = new HttpPost(linkurl(host,  login));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("email", mEmail));
		nameValuePairs.add(new BasicNameValuePair("password", mPassword));
		nameValuePairs.add(new BasicNameValuePair("mac", mac));
		// From API 29 (SDK_INT > 28) the caller's deviceId is sent as build_serial. API 26 to 28
		// use Build.getSerial(), which throws SecurityException without the READ_PHONE_STATE
		// permission; Build.UNKNOWN is sent then. Older releases read the Build.SERIAL field.
		if(Build.VERSION.SDK_INT > 28) {
			nameValuePairs.add(new BasicNameValuePair("build_serial", deviceId));
		}else{
			if(Build.VERSION.SDK_INT >= 26) {
				nameValuePairs.add(new BasicNameValuePair("build_serial", DeviceIdUtil.getSerial()));
			}else{
				nameValuePairs.add(new BasicNameValuePair("build_serial", Build.SERIAL));
			}
		}
		// When a token is given it is sent with ostype "2"; without one both fields are left out.
		if(token != null) {
			nameValuePairs.add(new BasicNameValuePair("token", token));
			nameValuePairs.add(new BasicNameValuePair("ostype", "2"));
		}
		nameValuePairs.add(new BasicNameValuePair("lang", lang));

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail(false);
		}
		Log.d(TAG, "Login Path = " + linkurl(host,  login));
		// The reply is passed on unchecked, so onComplete can receive null; isCanceled from the
		// task is forwarded as is.
		return new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				callback.onComplete(result);
			}

			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail(isCanceled);
			}
		}).executeByManager();
	}

	/**
	 * Posts with no body; any reply, null included, is reported as onComplete(1).
	 */
	public void logout(final TestAPICallback<Integer> callback){
		if(callback == null){
			return;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, logout));
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				callback.onComplete(1);
			}

			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		}).executeByManager();
	}

	/**
	 * fbid becomes a path segment through the three-part linkurl call, e.g. host +
	 * "/auth/fblogin_app/" + fbid.
	 */
	public void loginByFb(String fbid, String mEmail, String token, String mac, final TestAPICallback<JSONObject> callback){
		if(callback == null){
			return;
		}
		HttpPost httpPost = new HttpPost(linkurl(host,  loginFb , fbid));
		DBLog.d(TAG, "fbid=" + fbid);
		DBLog.d(TAG, "token=" + token);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		if (mEmail != null) {
			nameValuePairs.add(new BasicNameValuePair("email", mEmail));
		}
		nameValuePairs.add(new BasicNameValuePair("mac", mac));
		// A null token is sent as the literal text "(null)" rather than left out, so the field is
		// present in every request.
		if(token != null){
			nameValuePairs.add(new BasicNameValuePair("token", token));
		}else{
			nameValuePairs.add(new BasicNameValuePair("token", "(null)"));
		}
		// ostype is "1" here, while login sends "2" and only when a token exists.
		nameValuePairs.add(new BasicNameValuePair("ostype", "1"));

		// There is no API 29+ branch as in login: DeviceIdUtil.getSerial() is used for every
		// release from 26 up.
		if (Build.VERSION.SDK_INT >= 26) {
			nameValuePairs.add(new BasicNameValuePair("build_serial", DeviceIdUtil.getSerial()));
		} else {
			nameValuePairs.add(new BasicNameValuePair("build_serial", Build.SERIAL));
		}

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail();
		}
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				if(result == null){
					callback.onFail();
					return;
				}

				callback.onComplete(result);
			}

			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		}).executeByManager();
	}

	/**
	 * Creates an account and reports an integer code: 0 when the server's "result" is neither 0
	 * nor -1, the server's "errcode" when it is 0 or -1, and -1 when "result" or "errcode" cannot
	 * be read.
	 */
	public void createAccount(String mUserName, String mEmail, String mPassword, final TestAPICallback1<Integer> callback){
		if(callback == null){
			return;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, createAccount));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("username", mUserName));
		nameValuePairs.add(new BasicNameValuePair("email", mEmail));
		nameValuePairs.add(new BasicNameValuePair("password", mPassword));
		// The confirmation field receives the same password, so the server's match check cannot
		// fail on this form.
		nameValuePairs.add(new BasicNameValuePair("password_c", mPassword));

		try {
			// Encoded as UTF-8 explicitly, unlike most forms here which use the library's default
			// charset.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail("");
		}
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				if(result == null){
					callback.onFail("");
					return;
				}
				// Trace: {"result":0,"errcode":5} gives 5; {"result":1} gives 0; a reply with no
				// "result" throws, the catch leaves ret at -1, and onComplete(-1) is called.
				int ret = -1;
				if (result != null) {
					try {
						if (result.getInt("result") == 0) {
							ret = result.getInt("errcode");
						}else if(result.getInt("result") == -1) {
							ret = result.getInt("errcode");
						}else{
							ret = 0;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ret = 0;
				}
				callback.onComplete(ret);
			}

			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail("");
			}
		}).executeByManager();
	}

	/**
	 * Blocking call; the calling thread waits up to TIMEOUT seconds and gets the reply's "userid",
	 * or null on timeout, interruption, task error, null reply or missing key.
	 */
	public String getMyUid(){
		HttpPost httpPost = new HttpPost(linkurl(host, getMyUid));
		JSONObject obj = null;
		String mUid = null;
		try {
			// The task result is cast to JSONObject, so a reply of another type ends in a
			// ClassCastException, which is not among the caught exceptions.
			obj = (JSONObject) new HttpPostAsyncTask(httpPost).execute().get(TIMEOUT, TimeUnit.SECONDS);
			if(obj == null){
				DBLog.d(TAG, "obj==null");
			}
			if(obj != null){
				mUid = obj.getString("userid");
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mUid;
	}

	/**
	 * Renames a camera; uid and cid are path segments and the new name is a UTF-8 form field.
	 */
	public void editCameraName(String mUid, String mCid, String mCameraNameShow, final TestAPICallback<Boolean> callback){
		HttpPost httpPost = new HttpPost(linkurl(host, updateCameraName, mUid, mCid));

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("name", mCameraNameShow));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			DBLog.d(TAG, "[editCameraName] - UnsupportedEncodingException");
			e.printStackTrace();
			callback.onFail();
		}

		HttpPostCallbackAsyncTask.Callback<String> taskCallback = new HttpPostCallbackAsyncTask.Callback<String>() {
			@Override
			public void onComplete(String result) {
				DBLog.d(TAG, "[editCameraName] - onComplete");
				DBLog.d(TAG, "[editCameraName] - result :" + result);
				Boolean retVal = false;
				if(result == null){
					DBLog.d(TAG, "[editCameraName] - result = null");
					callback.onFail();
					return;
				}
				if (result != null) {
					try {
						// The plain-text reply must parse as an integer: "1" gives true, any other
						// integer gives false, and text such as "ok" or " 1" throws
						// NumberFormatException and reaches onFail.
						if (Integer.valueOf(result) == 1){
							retVal = true;
						};
					} catch (NumberFormatException e) {
						callback.onFail();
						return;
					}
				}
				callback.onComplete(retVal);
			}

			@Override
			public void onFail(boolean isCanceled) {
				DBLog.d(TAG, "[editCameraName] - onFail isCanceled:" + isCanceled);
				callback.onFail();
			}
		};
		// The three-argument constructor with true is the form used throughout this class wherever
		// the task callback takes a String reply.
		new HttpPostCallbackAsyncTask(httpPost, true, taskCallback).executeByManager();
	}

	/**
	 * Invites email to camera cid with a custom message; the reply's "result" of 1 gives true.
	 */
	public void sendInvite(String email, String cid, String customMsg, String language, final TestAPICallback<Boolean> callback){
		HttpPost httpPost = new HttpPost(linkurl(host, sendInvite));

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("message", customMsg));
		// The language argument is sent under the field name "enabler".
		nameValuePairs.add(new BasicNameValuePair("enabler", language));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			DBLog.d(TAG, "[sendInvite] - UnsupportedEncodingException");
			e.printStackTrace();
			callback.onFail();
		}
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				DBLog.d(TAG, "[sendInvite] - onComplete");
				Boolean retVal = false;
				if(result == null){
					DBLog.d(TAG, "[sendInvite] - result = null");
					callback.onFail();
					return;
				}
				try {
					// A reply without an integer "result" is caught and reported as
					// onComplete(false), not as failure.
					if (result != null && result.getInt("result") == 1){
						retVal = true;
					};
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callback.onComplete(retVal);
			}

			@Override
			public void onFail(boolean isCanceled) {
				DBLog.d(TAG, "[sendInvite] - onFail");
				callback.onFail();
			}
		}).executeByManager();
	}

	/**
	 * Asks whether camera cid is published; "result" of 1 gives true, anything else (including a
	 * missing key) gives false.
	 */
	public void checkPublished(String cid, final TestAPICallback<Boolean> callback){
		if(callback == null){
			return;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, checkPublished, cid));
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				Boolean retVal = false;
				if(result == null){
					callback.onFail();
					return;
				}
				try {
					if (result != null){
						if(result.getInt("result") == 1){
							retVal = true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callback.onComplete(retVal);
			}

			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		}).executeByManager();
	}

	/**
	 * isPublush becomes a path segment, e.g. cid "C9" and 1 give
	 * ".../onair/publication_mobile/C9/1"; the whole reply is passed on, so the caller reads
	 * "result" itself.
	 */
	public void makePublic(String cid, int isPublush, final TestAPICallback<JSONObject> callback){
		if(callback == null){
			return;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, makePublic, cid, Integer.toString(isPublush)));
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				Boolean retVal = false;
				if(result == null){
					callback.onFail();
					return;
				}
				try {
					if (result != null){
						if(result.getInt("result") == 1){
							retVal = true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callback.onComplete(result);
			}

			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		}).executeByManager();
	}

	/**
	 * Blocks email from camera cid; "result" of 1 gives true, any other value or a missing key
	 * gives false.
	 */
	public void sendBlock(String email, String cid, final TestAPICallback<Boolean> callback){
		if(callback == null){
			return;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, block));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail();
		}
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				Boolean retVal = false;
				if(result == null){
					callback.onFail();
					return;
				}
				try {
					if (result != null && result.getInt("result") == 1){
						retVal = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callback.onComplete(retVal);
			}

			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		}).executeByManager();
	}

	/**
	 * Only a reply with "result" equal to 1 is passed to onComplete; every other reply, including
	 * one without the key, ends in onFail.
	 */
	public void enableOneDay(String cid, String uid, final TestAPICallback<JSONObject> callback){
		if(callback == null){
			return;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, mEnableOneDay, cid, uid));

		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				if(result == null){
					callback.onFail();
					return;
				}

				try {
					if (result != null && result.getInt("result") == 1){
						callback.onComplete(result);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				callback.onFail();
			}

			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		}).executeByManager();
	}
	
	/**
	 * Sends the coupon under the field "code" and passes the whole reply on.
	 */
	public void checkCoupon(String coupon, final TestAPICallback<JSONObject> callback) {
		if (callback == null) {
			return;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, mCouponCheck));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("code", coupon));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail();
		}
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				if (result == null) {
					callback.onFail();
					return;
				}
				callback.onComplete(result);
			}

			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		}).executeByManager();
	}

	/**
	 * Reopens access for a blocked email on camera cid; "result" of 1 gives true, otherwise false.
	 */
	public void sendReopenBlock(String email, String cid, final TestAPICallback<Boolean> callback){
		HttpPost httpPost = new HttpPost(linkurl(host, reopenBlock));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail();
		}
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				Boolean retVal = false;
				if(result == null){
					callback.onFail();
					return;
				}
				try {
					if (result != null && result.getInt("result") == 1){
						retVal = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callback.onComplete(retVal);
			}

			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		}).executeByManager();
	}

	/**
	 * Same request shape as sendBlock, but here an unreadable "result" ends in onFail instead of
	 * onComplete(false).
	 */
	public void sendStopSharing(String email, String cid, final TestAPICallback<Boolean> callback){
		HttpPost httpPost = new HttpPost(linkurl(host, stopSharing));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail();
		}
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				if(result == null){
					callback.onFail();
					return;
				}
				Boolean retVal = false;
				try {
					if (result != null && result.getInt("result") == 1){
						retVal = true;
					}
				} catch (JSONException e) {
					callback.onFail();
					return;
				}
				callback.onComplete(retVal);
			}

			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		}).executeByManager();
	}

	/**
	 * isOffAir is sent as a path segment, "1" for true and "0" for false; "result" of 1 gives
	 * true.
	 */
	public void publication(String cid, boolean isOffAir, final TestAPICallback<Boolean> callback){
		if(callback == null){
			return;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, publication, cid, isOffAir ? "1" : "0"));
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				Boolean retVal = false;
				if(result == null){
					callback.onFail();
					return;
				}
				try {
					if (result != null){
						if(result.getInt("result") == 1){
							retVal = true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callback.onComplete(retVal);
			}

			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		}).executeByManager();
	}

	/**
	 * Asks for a shareable link for camera cid; only "result" of 1 with a "url" string succeeds,
	 * and that string is passed on.
	 */
	public void getShareLink(String cid, final TestAPICallback<String> callback){
		if(callback == null){
			return;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, mGetShareLink));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail();
		}
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				if(result == null){
					callback.onFail();
					return;
				}

				try {
					if (result != null && result.getInt("result") == 1) {
						String url = result.getString("url");
						callback.onComplete(url);
					}
					else {
						callback.onFail();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onFail();
				}
			}

			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		}).executeByManager();
	}

	/**
	 * Registers an account from fb_id and email; the third argument is sent under the field
	 * "name". "result" of 1 gives true.
	 */
	public void createAccountByFb(String fb_id, String email, String fb_token, final TestAPICallback<Boolean> callback){

		if(callback == null){
			return;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, createAccountFb));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("fid", fb_id));
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("name", fb_token));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail();
		}
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				Boolean retVal = false;
				if(result == null){
					callback.onFail();
					return;
				}
				try {
					if (result != null){
						if(result.getInt("result") == 1){
							retVal = true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callback.onComplete(retVal);
			}

			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		}).executeByManager();
	}

	/**
	 * Subscribes or unsubscribes the user to a camera by path, e.g.
	 * ".../myspotcam/subscribe/U1/C9"; the reply is only logged, and no result reaches the caller.
	 */
	public void subcribeNowOnAirCam(String UID, String mCid, boolean isSubscribe){
		StringBuilder command = new StringBuilder();
		if(isSubscribe){
			command.append(subcribeCamera + "/");
		}else{
			command.append(unsubcribeCamera + "/");
		}

		command.append(UID + "/" + mCid);
		DBLog.d(TAG, command.toString());
		HttpPost httpPost = new HttpPost(linkurl(host, command.toString()));
		String result = null;

		try {
			// Blocks the calling thread for up to TIMEOUT seconds; timeouts and task errors are
			// caught and only printed.
			result = (String) new HttpGetForStringAsyncTask(httpPost).execute().get(TIMEOUT, TimeUnit.SECONDS);
			DBLog.d(TAG, result);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lists the cameras for UID as MySpotCamListItem objects and returns the task's UUID, or null
	 * without a callback.
	 */
	public UUID listMySpotcam(String UID, final TestAPICancelCallback<ArrayList<MySpotCamListItem>> callback){
		if(callback == null){
			return null;
		}  
		HttpPost httpPost = new HttpPost(linkurl(host, listMySpotcam));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("uid", UID));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail(false);
		}
		return new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONArray>() {
			@Override
			public void onComplete(JSONArray result) {
				// A null array is a failure; an empty array succeeds with an empty list.
				if (result != null ) {
					JSONObject dataObj;
					MySpotCamListItem Item;
					ArrayList<MySpotCamListItem> alItems = new ArrayList<MySpotCamListItem>();
					alItems.clear();
					for (int i = 0; i < result.length(); i++) {
						try {
							dataObj = result.getJSONObject(i);
							if (dataObj != null) {
								Item = new MySpotCamListItem();
								Item.setCid(dataObj.getString("cid"));
								Item.setUid(dataObj.getString("uid"));
								Item.setSN(dataObj.getString("sn"));
								Item.setName(dataObj.getString("cname"));
								Item.setDesc(dataObj.getString("cdescription"));
								Item.setPlanDays(dataObj.getInt("pbdays"));
								Item.setAlive( dataObj.getInt("alive"));
								Item.setBatteryLevel(dataObj.getInt("power"));
								Item.setSdcardInfo(dataObj.getInt("sdcard"));
								// Server flags are 1 for enabled; any other value, 0 included,
								// maps to false.
								if( dataObj.getInt("playback_enable") ==  1){
									Item.setPlayBackAuthority(true);
								}else{
									Item.setPlayBackAuthority(false);
								}
								if (dataObj.getInt("two_way_audio_enable") ==  1) {
									Item.setTwoWayAudioAuthority(true);
								} else {
									Item.setTwoWayAudioAuthority(false);
								}
								// Only rows whose "uid" equals the UID argument read the firmware
								// and alert fields; for other rows the firmware reminder is false
								// and those keys are not required.
								if( dataObj.getString("uid").equals(UID) == false) {
									Item.setFirmwareReminder(false);
								}else{
									if(dataObj.getInt("alertuser") == 1){
										Item.setFirmwareReminder(true);
									}else{
										Item.setFirmwareReminder(false);
									}
									Item.setFirmwareVersionNow((float) dataObj.getDouble("version"));
									Item.setFirmwareVersionLatest((float) dataObj.getDouble("latest_version"));
									Item.setSdcardInform(true);
								}
								if( dataObj.getInt("alive") == 1){
									Item.setShowPicture(true);
								}else{
									Item.setShowPicture(false);
								}

								// Any "published" value of 1 or more counts as published, so 2 is
								// treated the same as 1.
								if( dataObj.getInt("published") >= 1){
									Item.setPublished(true);
								}else{
									Item.setPublished(false);
								}

								// Every camera in this list is marked subscribed, unlike
								// listNowOnAir which reads the flag per row.
								Item.setSubcribed(true);
								Item.setImageUrl(dataObj.getString("img"));
							} else {
								continue;
							}
							alItems.add(Item);
						} catch (JSONException e) {
							e.printStackTrace();
							callback.onFail(false);
							return;
						}
					}
					callback.onComplete(alItems);
				}else{
					DBLog.d(TAG, "Obj is null");
					callback.onFail(false);
				}
			}

			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail(isCanceled);
			}
		}).executeByManager();
	}

	/**
	 * Overload with no uid: the request has no body, and the row parsing below differs from the
	 * other overload in which rows read firmware fields.
	 */
	public UUID listMySpotcam(final TestAPICancelCallback<ArrayList<MySpotCamListItem>> callback){
		if(callback == null){
			return null; 
		}
		HttpPost httpPost = new HttpPost(linkurl(host, listMySpotcam));
		return new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONArray>() {
			@Override
			public void onComplete(JSONArray result) {
				if (result != null) {
					JSONObject dataObj;
					MySpotCamListItem Item;
					ArrayList<MySpotCamListItem> alItems = new ArrayList<MySpotCamListItem>();
					alItems.clear();
					for (int i = 0; i < result.length(); i++) {
						try {
							dataObj = result.getJSONObject(i);
							DBLog.d(TAG, "i = " + i);
							DBLog.d(TAG, result.toString());
							if (dataObj != null) {
								Item = new MySpotCamListItem();
								Item.setCid(dataObj.getString("cid"));
								Item.setUid(dataObj.getString("uid"));
								Item.setSN(dataObj.getString("sn"));
								Item.setName(dataObj.getString("cname"));
								Item.setDesc(dataObj.getString("cdescription"));
								Item.setPlanDays(dataObj.getInt("pbdays"));
								Item.setAlive( dataObj.getInt("alive"));
								if( dataObj.getInt("playback_enable") ==  1){
									Item.setPlayBackAuthority(true);
								}else{
									Item.setPlayBackAuthority(false);
								}

								if (dataObj.getInt("two_way_audio_enable") ==  1) {
									Item.setTwoWayAudioAuthority(true);
								} else {
									Item.setTwoWayAudioAuthority(false);
								}

								// Published rows skip the firmware fields and get no reminder;
								// unpublished rows must carry "alertuser", "version" and
								// "latest_version" or the whole call fails.
								if(dataObj.getInt("published") >= 1){
									Item.setPublished(true);
									Item.setFirmwareReminder(false);
								}else{
									Item.setPublished(false);
									if( dataObj.getInt("alertuser") == 1){
										Item.setFirmwareReminder(true);
									}else{
										Item.setFirmwareReminder(false);
									}
									Item.setFirmwareVersionNow((float) dataObj.getDouble("version"));
									Item.setFirmwareVersionLatest((float) dataObj.getDouble("latest_version"));
								}

								if( dataObj.getInt("alive") == 1){
									Item.setShowPicture(true);
								}else{
									Item.setShowPicture(false);
								}

								if( dataObj.getInt("published") >= 1){
									Item.setPublished(true);
								}else{
									Item.setPublished(false);
								}

								Item.setSubcribed(true);
								Item.setImageUrl(dataObj.getString("img"));
							} else {
								continue;
							}
							alItems.add(Item);
						} catch (JSONException e) {
							e.printStackTrace();
							callback.onFail(false);
							return;
						}
					}
					callback.onComplete(alItems);
				}else{
					DBLog.d(TAG, "Obj is null");
					callback.onFail(false);
				}
			}

			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail(isCanceled);
			}
		}).executeByManager();
	}

	/**
	 * Lists public cameras page by page, optionally filtered by keyWord, and returns the task's
	 * UUID; there is no null check on callback here.
	 */
	public UUID listNowOnAir(int page, int page_num, String keyWord, final TestAPICancelCallback<ArrayList<MySpotCamListItem>> callback){
		HttpPost httpPost = new HttpPost(linkurl(host, listNowOnAir));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();		
		nameValuePairs.add(new BasicNameValuePair("page", Integer.toString(page)));
		nameValuePairs.add(new BasicNameValuePair("page_num", Integer.toString(page_num)));
		if(keyWord != null && keyWord.length() > 0){

			try {
				// The keyword is URL-encoded here and then encoded again by the form entity, so "a
				// b" goes out as "a%2Bb".
				nameValuePairs.add(new BasicNameValuePair("keyword", URLEncoder.encode(keyWord,"utf-8")));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail(false);
		}

		try {
			DBLog.d(TAG, "URLEncoder.encode(keyword, 'utf-8') " + URLEncoder.encode(keyWord,"utf-8"));
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONArray>() {
			@Override
			public void onComplete(JSONArray result) {
				if (result == null) {
					callback.onFail(false);
					return;
				}
				JSONObject dataObj;
				MySpotCamListItem Item;
				ArrayList<MySpotCamListItem> alItems = new ArrayList<MySpotCamListItem>();
				alItems.clear();
				for (int i = 0; i < result.length(); i++) {
					try {
						dataObj = result.getJSONObject(i);

						if (dataObj != null) {
							Item = new MySpotCamListItem();
							Item.setCid(dataObj.getString("cid"));
							Item.setUid(dataObj.getString("uid"));
							Item.setSN(dataObj.getString("sn"));
							Item.setName(dataObj.getString("cname"));
							Item.setDesc(dataObj.getString("cdescription"));
							Item.setAlive( dataObj.getInt("alive"));

							if( dataObj.getInt("alive") == 1){
								Item.setShowPicture(true);
							}else{
								Item.setShowPicture(false);
							}

							if( dataObj.getInt("published") >= 1){
								Item.setPublished(true);
							}else{
								Item.setPublished(false);
							}

							DBLog.d(TAG, "dataObj.getString('cname') " + dataObj.getString("cname")+ " dataObj.getString('subscribed') " + dataObj.getString("subscribed"));
							// "subscribed" is compared as text, so only the exact string "1" marks
							// a row subscribed.
							if(dataObj.getString("subscribed").equals("1")){
								Item.setSubcribed(true);
							}else{
								Item.setSubcribed(false);
							}

							DBLog.d(TAG, "dataObj.getString('cname') " + dataObj.getString("cname") + " item.getSubcribed() " + Item.getSubcribed());
							Item.setImageUrl(dataObj.getString("img"));
						} else {
							continue;
						}
						alItems.add(Item);
					} catch (JSONException e) {
						e.printStackTrace();
						callback.onFail(false);
						return;
					}
				}
				callback.onComplete(alItems);
			}

			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail(isCanceled);
			}
		}).executeByManager();
	}

	/**
	 * Two requests in sequence: the first posts to the cameraSN path for cid and gets a plain-text
	 * value; only when it is non-null is the event request sent, and that value is stored in every
	 * EventListItem.
	 */
	public void listCameraEvents(String cid, String UID, long sTime, final TestAPICallback<ArrayList<EventListItem>> callback){
		if(callback == null){
			return;
		}
		StringBuilder command = new StringBuilder();
		command.append(cameraSN + "/");
		command.append(cid);

		HttpPost httpPostSn = new HttpPost(linkurl(host, command.toString()));
		HttpPostCallbackAsyncTask.Callback<String> taskSnCallback = new HttpPostCallbackAsyncTask.Callback<String>(){
			@Override
			public void onComplete(String sn) {
				if (sn == null){
					callback.onFail();
					return;
				}
				if(sn != null){
					HttpPost httpPost = new HttpPost(linkurl(host, listEvents));
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("cid", cid));
					// sTime is divided by 1000 before sending, so 90500 is sent as "90"; the
					// remainder is dropped.
					nameValuePairs.add(new BasicNameValuePair("second", Long.toString(sTime/1000)));
					nameValuePairs.add(new BasicNameValuePair("uid", UID));
					DBLog.d(TAG, "cid " + cid + " second " + Long.toString(sTime/1000) + " " + UID);
					try {
						httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						callback.onFail();
						return;
					}
					HttpPostCallbackAsyncTask.Callback<JSONObject> taskCallback = new HttpPostCallbackAsyncTask.Callback<JSONObject>(){
						@Override
						public void onComplete(JSONObject result) {
							if (result == null){
								callback.onFail();
								return;
							}
							try {
								// A "res" of "0" means no data and is reported as failure before
								// "event" is read.
								if (result.has("res")){
									if (result.getString("res").equals("0")){
										callback.onFail();
										return;
									}
								}
							} catch (JSONException e) {
								callback.onFail();
								return;
							}
							try{
								if(result != null){
									ArrayList<EventListItem> alItems = new ArrayList<EventListItem>();
									JSONArray eventsJson = result.getJSONArray("event");

									DBLog.d(TAG, "eventsJson " + eventsJson);

									for(int i = 0; i < eventsJson.length(); i++){
										JSONObject dataObj = eventsJson.getJSONObject(i);
										if (dataObj != null) {
											int eventType  = dataObj.getInt("event_type");
											long eventTime = dataObj.getLong("event_time");

											String url = dataObj.getString("imgurl");
											String details = dataObj.getString("detail");
											// The text from the first request fills the second
											// constructor argument of each item; the event time is
											// stored as text.
											alItems.add(new EventListItem(eventType, sn, Long.toString(eventTime), url, details));

										}else{
											continue;
										}
										DBLog.d(TAG, "aa"+ alItems.get(i).showEventByIndex());
									}
									callback.onComplete(alItems);
								}else{
									callback.onFail();
								}
							}
							catch(JSONException e){
								DBLog.d(TAG, e.toString());
								e.printStackTrace();
								callback.onFail();
							}
						}
						@Override
						public void onFail(boolean isCanceled) {
							callback.onFail();
						}
					};

					new HttpPostCallbackAsyncTask(httpPost, taskCallback).executeByManager();
				}else{
					callback.onFail();
				}
			}
			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		};
		// This starts the chain; the event request is only built inside taskSnCallback once the
		// first reply arrives.
		new HttpPostCallbackAsyncTask(httpPostSn, true, taskSnCallback).executeByManager();
	}

	/**
	 * Range overload: same two-step chain, but start and end are sent unchanged, without the
	 * division by 1000 used by the single-time overload.
	 */
	public void listCameraEvents(String cid, String UID, long sTime, long eTime, final TestAPICallback<ArrayList<EventListItem>> callback){
		if(callback == null){
			return;
		}
		StringBuilder command = new StringBuilder();
		command.append(cameraSN + "/");
		command.append(cid);

		HttpPost httpPostSn = new HttpPost(linkurl(host, command.toString()));

		HttpPostCallbackAsyncTask.Callback<String> taskSnCallback = new HttpPostCallbackAsyncTask.Callback<String>(){
			@Override
			public void onComplete(String sn) {
				if (sn == null){
					callback.onFail();
					return;
				}
				if(sn != null){
					HttpPost httpPost = new HttpPost(linkurl(host, listEventsDuration));
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("cid", cid));
					nameValuePairs.add(new BasicNameValuePair("start", Long.toString(sTime)));
					nameValuePairs.add(new BasicNameValuePair("end", Long.toString(eTime)));
					nameValuePairs.add(new BasicNameValuePair("uid", UID));

					DBLog.d(TAG, "command_sending/event_mobile_start_end tUid " + UID + " tCid " + cid + " Long.toString(sTime / 1000) " + Long.toString(sTime/1000) + " Long.toString(tTime / 1000) " + Long.toString(eTime / 1000));

					try {
						httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						callback.onFail();
						return;
					}

					HttpPostCallbackAsyncTask.Callback<JSONObject> taskCallback = new HttpPostCallbackAsyncTask.Callback<JSONObject>(){
						@Override
						public void onComplete(JSONObject result) {
							if (result == null){
								callback.onFail();
								return;
							}
							try {
								if (result.has("res")){
									if (result.getString("res").equals("0")){
										callback.onFail();
										return;
									}
								}
							} catch (JSONException e) {
								callback.onFail();
								return;
							}
							try{
								if(result != null){
									ArrayList<EventListItem> alItems = new ArrayList<EventListItem>();
									JSONArray eventsJson = result.getJSONArray("event");
									for(int i = 0; i < eventsJson.length(); i++){
										JSONObject dataObj = eventsJson.getJSONObject(i);
										if (dataObj != null) {
											int eventType  = dataObj.getInt("event_type");
											long eventTime = dataObj.getLong("event_time");
											String url = dataObj.getString("imgurl");
											String details = dataObj.getString("detail");
											alItems.add(new EventListItem(eventType, sn, Long.toString(eventTime), url, details));
										}else{
											continue;
										}
									}
									DBLog.d(TAG, "eventsJson " + eventsJson.length() + " list " + alItems.size());
									callback.onComplete(alItems);
								}else{
									callback.onFail();
								}
							}
							catch(JSONException e){
								callback.onFail();
							}
						}
						@Override
						public void onFail(boolean isCanceled) {
							callback.onFail();
						}
					};
					new HttpPostCallbackAsyncTask(httpPost, taskCallback).executeByManager();
				}else{
					callback.onFail();
				}
			}
			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		};
		new HttpPostCallbackAsyncTask(httpPostSn, true, taskSnCallback).executeByManager();
	}

	/**
	 * Posts with no body and passes the reply on unchecked, null included; callback is not
	 * null-checked here.
	 */
	public void listMyFilm(final TestAPICallback<JSONObject> callback){
		HttpPost httpPost = new HttpPost(linkurl(host, listMyFilm));
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>(){
			@Override
			public void onComplete(JSONObject result) {
				callback.onComplete(result);
			}

			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		}).executeByManager();
	}

	/**
	 * Fetches the recording span for a camera; range is sent as the field "half". The reply's
	 * start, end and head are copied with "playbackdays" renamed to "pbdays".
	 */
	public void listCameraRecordsDurationRange(String cid, String uid, int range, final TestAPICallback<JSONObject> callback){
		if(callback == null){
			return;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, listRecordsDurationRange));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("half", Integer.toString(range)));
		nameValuePairs.add(new BasicNameValuePair("uid", uid));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail();
			return;
		}

		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>(){
			@Override
			public void onComplete(JSONObject result) {
				if (result == null){
					callback.onFail();
					return;
				}
				try {
					if (result.has("res")){
						if (result.getString("res").equals("0")){
							callback.onFail();
							return;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onFail();
					return;
				}
				if (result != null && result instanceof JSONObject) {
					JSONObject retVal = new JSONObject();
					long start = 0;
					long end = 0;
					long head = 0;
					int playbackdays = 0;
					try {
						start = result.getLong("start");
						end = result.getLong("end");
						head = result.getLong("head");
						playbackdays = result.getInt("playbackdays");
						retVal.put("start", start);
						retVal.put("end", end);
						retVal.put("head", head);
						retVal.put("pbdays", playbackdays);
					} catch (JSONException e) {
						e.printStackTrace();
						callback.onFail();
						return;
					}
					// A start or end of 0 is treated as no recordings and reported as failure.
					if (start == 0 || end == 0) {
						callback.onFail();
						return;
					}
					callback.onComplete(retVal);
				}
			}

			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		}).executeByManager();
	}

	/**
	 * Two-step like listCameraEvents: the cameraSN reply is only checked for null and is not used
	 * in the record request.
	 */
	public void listCameraRecordsDuration(String cid, String UID, long sTime, long eTime, final TestAPICallback<ArrayList<RecordListItem>> callback){
		if(callback == null){
			return;
		}
		StringBuilder command = new StringBuilder();
		command.append(cameraSN + "/");
		command.append(cid);
		HttpPost httpPostSn = new HttpPost(linkurl(host, command.toString()));

		HttpPostCallbackAsyncTask.Callback<String> taskSnCallback = new HttpPostCallbackAsyncTask.Callback<String>() {
			@Override
			public void onComplete(String result) {
				if (result == null) {
					callback.onFail();
					return;
				}
				if (result != null) {
					HttpPost httpPost = new HttpPost(linkurl(host, listRecordsDuration));
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("cid", cid));
					nameValuePairs.add(new BasicNameValuePair("start", Long.toString(sTime)));
					nameValuePairs.add(new BasicNameValuePair("end", Long.toString(eTime)));
					nameValuePairs.add(new BasicNameValuePair("uid", UID));
					try {
						httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						callback.onFail();
						return;
					}

					HttpPostCallbackAsyncTask.Callback<JSONObject> taskCallback = new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
						@Override
						public void onComplete(JSONObject result) {
							if (result == null) {
								callback.onFail();
								return;
							}
							try {
								if (result.has("res")){
									if (result.getString("res").equals("0")){
										callback.onFail();
										return;
									}
								}
							} catch (JSONException e) {
								callback.onFail();
								return;
							}
							if (result != null && result instanceof JSONObject) {
								JSONArray aryPieces = null;
								try {
									aryPieces = result.getJSONArray("pieces");
								} catch (JSONException e) {
									callback.onFail();
									return;
								}
								if (aryPieces == null) {
									callback.onFail();
									return;
								}
								ArrayList<RecordListItem> alItems = new ArrayList<RecordListItem>();
								// Rows that RecordListItem cannot parse are skipped silently, so
								// the list can be shorter than "pieces".
								for (int i = 0; i < aryPieces.length(); i++) {
									try {
										alItems.add(new RecordListItem(aryPieces.getJSONObject(i)));
									} catch (JSONException e) {
									}
								}
								callback.onComplete(alItems);
							}
						}

						@Override
						public void onFail(boolean isCanceled) {
							callback.onFail();
						}
					};
					new HttpPostCallbackAsyncTask(httpPost, taskCallback).executeByManager();
				} else {
					callback.onFail();
				}
			}

			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		};
		new HttpPostCallbackAsyncTask(httpPostSn, true, taskSnCallback).executeByManager();
	}

	/**
	 * Lists the emails a camera is shared with; the JSON reply is handed to ShareListData and the
	 * task's UUID is returned.
	 */
	public UUID listShareItems(String cid, final TestAPICancelCallback<ShareListData> callback){
		if(callback == null){
			return null;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, mListShareItems));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail(false);
		}
		return new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				if(result == null){
					callback.onFail(false);
					return;
				}
				ShareListData retVal = new ShareListData(result);
				callback.onComplete(retVal);
			}

			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail(isCanceled);
			}
		}).executeByManager();
	}
	
	// Joins the given parts with "/".
	private String linkurl(String... values){
		StringBuilder builder = new StringBuilder();

		// Needs at least one part: the loop appends every part but the last with a "/", e.g. ("H",
		// "a", "b") gives "H/a/b". With no parts, values[values.length - 1] indexes -1 and throws.
		for (int i = 0; i < values.length - 1; i++) {
			builder.append(values[i] + "/");
		}
		builder.append(values[values.length - 1]);
		return builder.toString();
	}

	/**
	 * Fetches record pieces newer than second; uid, cid and second are sent both as path segments
	 * and as form fields.
	 */
	public void newPieceURL(String uid, String cid, long second, final TestAPICallback<ArrayList<RecordListItem>> callback){
		DBLog.d(TAG, "[newPieceURL] - Start");
		if(callback == null){
			return;
		}
		String cmd = mNewPiece;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		HttpPost httpPost = new HttpPost(linkurl(host, cmd +"/" + uid + "/" + cid + "/" + second));
		nameValuePairs.add(new BasicNameValuePair("uid", uid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("start", String.valueOf(second)));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail();
			return;
		}
		DBLog.d(TAG, httpPost.toString());
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>(){
			@Override
			public void onComplete(JSONObject result) {
				if (result == null){
					callback.onFail();
					return;
				}
				try {
					// A reply without "pieces" is a failure; rows that fail to parse are skipped
					// as in listCameraRecordsDuration.
					if (result.has("pieces")){
						JSONArray aryPieces = null;
						aryPieces = result.getJSONArray("pieces");
						ArrayList<RecordListItem> alItems = new ArrayList<RecordListItem>();
						for(int i = 0; i < aryPieces.length(); i++){
							try {
								alItems.add(new RecordListItem(aryPieces.getJSONObject(i)));
							} catch (JSONException e) {
							}
						}
						callback.onComplete(alItems);
					}else{
						callback.onFail();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onFail();
					return;
				}
			}

			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		}).executeByManager();
	}

	/**
	 * Fetches events newer than second; uid, cid and second go only in the path.
	 */
	public void newEventURL(String uid, String cid, long second, final TestAPICallback<ArrayList<EventListItem>> callback){
		DBLog.d(TAG, "[newEventURL] - Start");
		if(callback == null){
			return;
		}
		String cmd = mNewEvent;
		HttpPost httpPost = new HttpPost(linkurl(host, cmd + "/" + uid + "/" + cid + "/" + second));
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>(){
			@Override
			public void onComplete(JSONObject result) {
				ArrayList<EventListItem> alItems = new ArrayList<EventListItem>();
				if (result == null){
					callback.onFail();
					return;
				}
				try {
					if (result.has("res")){
						int getPicNum = result.getInt("res");
						String sn = result.getString("sn");
						JSONArray eventsJson = result.getJSONArray("event");
						// The loop runs "res" times rather than over the array length, so "res" of
						// 3 reads items 0 to 2; a "res" larger than the array makes getJSONObject
						// throw and the call fails.
						for (int i = 0; i < getPicNum; i++) {
							JSONObject dataObj = eventsJson.getJSONObject(i);
							if (dataObj != null) {
								int eventType  = dataObj.getInt("event_type");
								long eventTime = dataObj.getLong("event_time");
								String url = dataObj.getString("imgurl");
								alItems.add(new EventListItem(eventType, sn, Long.toString(eventTime), url));

							} else {
								continue;
							}
							DBLog.d(TAG, "aa"+ alItems.get(i).showEventByIndex());
						}
						callback.onComplete(alItems);
					}else{
						callback.onFail();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onFail();
					return;
				}
			}

			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		}).executeByManager();
	}

	/**
	 * Sends httpPost and resends it until it succeeds or three attempts have failed. The same
	 * callback instance is passed to each new task, so retryCount keeps counting across attempts.
	 */
	private void liveRtmpUrlRetry(final HttpPost httpPost, final TestAPICallback<String> callback) {
		HttpPostCallbackAsyncTask.Callback<JSONObject> task = new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			// Per chain, so two concurrent liveRtmpUrl calls never share a count.
			private int retryCount = 0;
			@Override
			public void onComplete(JSONObject result) {
				StringBuilder retVal = new StringBuilder();
				String url = "", name = "";

				if (result == null) {
					// Null replies, "res" of "0" and missing keys are routed through onFail(true)
					// so they are retried like network failures; the true value is never
					// forwarded.
					onFail(true);
					return;
				}
				try {
					if (result.has("res")) {
						if (result.getString("res").equals("0")) {
							onFail(true);
							return;
						}
					}
					url = result.getString("url");
					name = result.getString("name");
				} catch (JSONException e) {
					e.printStackTrace();
					onFail(true);
					return;
				}
				// The stream address is url followed directly by name, e.g. url "A/" and name "B"
				// give "A/B", so url must end with its own separator.
				callback.onComplete(retVal.append(url).append(name).toString());
			}
			@Override
			public void onFail(boolean isCanceled) {
				// Trace: first failure sets 1 and resends, second sets 2 and resends, third sets 3
				// and reports onFail, so the request is sent three times at most.
				retryCount++;
				if (retryCount >= 3) {
					callback.onFail();
				} else {
					new HttpPostCallbackAsyncTask(httpPost, this).executeByManager();
				}
			}
		};
		new HttpPostCallbackAsyncTask(httpPost, task).executeByManager();
	}

	/**
	 * Asks for the live stream address of sn, e.g. ".../stream_info_json_lib/livesn/" + sn with
	 * uid in the body, and hands the request to liveRtmpUrlRetry.
	 */
	public void liveRtmpUrl(final String sn, String uid, final TestAPICallback<String> callback){
		if (callback == null) {
			return;
		}
		// The shared counter is reset here; the retry chain counts its own attempts.
		mRetryCount = 0;
		DBLog.d("TestAPI", "[liveRtmpUrl] Start");
		StringBuilder getName = new StringBuilder();
		getName.append(liveRtmp + "/");
		getName.append(sn);
		HttpPost httpPost = new HttpPost(linkurl(host, getName.toString()));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("uid", uid));		//uid
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail();
			return;
		}
		liveRtmpUrlRetry(httpPost, callback);
	}

	/**
	 * Blocking call that returns a PlaybackItem for id, or null when the reply is null, "res" is
	 * "0", a key is missing, or the wait fails or times out.
	 */
	public PlaybackItem playback30RtmpUrl(String id) {
		StringBuilder retVal = new StringBuilder();
		StringBuilder getName = new StringBuilder();
		String url = "", name = "";
		getName.append(playback30Rtmp + "/");
		getName.append(id);
		HttpPost httpPost = new HttpPost(linkurl(host, getName.toString()));
		PlaybackItem playbackItem = null;
		try {
			JSONObject obj = (JSONObject) new HttpPostAsyncTask(httpPost).execute().get(TIMEOUT, TimeUnit.SECONDS);
			if(obj == null){
				DBLog.d(TAG, "obj==null");
			}else{
				DBLog.d(TAG, "obj.getString('res') " + obj.getString("res"));
			}
			// Here "res" is required: a reply without it throws JSONException already in the log
			// line above, and null is returned.
			if(obj != null && !obj.getString("res").equals("0")) {
				url = obj.getString("url");
				name = obj.getString("name");
				long utc = obj.getLong("utc");
				int in_device = obj.getInt("in_device");
				// The item gets name, the address url + name, and the "in_device" value; "utc"
				// becomes its start time.
				playbackItem = new PlaybackItem(name, retVal.append(url).append(name).toString(), in_device);
				playbackItem.setStartTime(utc);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		DBLog.d(TAG, "result " + playbackItem);
		return playbackItem;
	}

	/**
	 * Overload that adds uid as a form field and does not check "res", so a "res" of "0" reply
	 * with the other keys present still yields an item.
	 */
	public PlaybackItem playback30RtmpUrl(String uid, String id){
		StringBuilder retVal = new StringBuilder();
		StringBuilder getName = new StringBuilder();
		String url = "", name = "";
		getName.append(playback30Rtmp + "/");
		getName.append(id);
		HttpPost httpPost = new HttpPost(linkurl(host, getName.toString()));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("uid", uid));		//uid
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		PlaybackItem playbackItem = null;
		try {
			JSONObject obj = (JSONObject) new HttpPostAsyncTask(httpPost).execute().get(TIMEOUT, TimeUnit.SECONDS);
			if(obj == null){
				DBLog.d(TAG, "obj==null");
			}
			if(obj != null){
				url = obj.getString("url");
				name = obj.getString("name");
				long utc = obj.getLong("utc");
				int in_device = obj.getInt("in_device");
				playbackItem = new PlaybackItem(name, retVal.append(url).append(name).toString(), in_device);
				playbackItem.setStartTime(utc);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return playbackItem;
	}

	/**
	 * Same retry scheme as liveRtmpUrlRetry, three attempts at most, but on success it also starts
	 * playbackSecond for the stream before reporting the item.
	 */
	private void playbackRtmpUrlRetry(final HttpPost httpPost, final long second, final TestAPICallback<PlaybackItem> callback) {
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			private int retryCount = 0;
			@Override
			public void onComplete(JSONObject result) {
				StringBuilder retVal = new StringBuilder();
				String url = "", name = "";
				int in_device = 0;
				PlaybackItem playbackItem = null;

				if (result == null) {
					onFail(true);
					return;
				}
				if (result != null) {
					try {
						if (result.has("res")) {
							// Stricter than the live check: when "res" is present, anything but
							// "1" is retried; when it is absent, the reply is read as a success.
							if (!result.getString("res").equals("1")) {
								onFail(true);
								return;
							}
						}
						url = result.getString("url");
						name = result.getString("name");
						in_device = result.getInt("in_device");
						// playbackSecond starts its own request chain and does not wait for it, so
						// onComplete below runs whether or not the seek succeeds.
						playbackItem = new PlaybackItem(name, retVal.append(url).append(name).toString(), in_device);
						// Ask CAM to play at time sec...
						playbackSecond(playbackItem.getName(), second, in_device);
					} catch (JSONException e) {
						// A missing "url", "name" or "in_device" ends the chain at once with
						// onFail, without a retry.
						e.printStackTrace();
						callback.onFail();
						return;
					}
				}
				callback.onComplete(playbackItem);
			}
			@Override
			public void onFail(boolean isCanceled) {
				retryCount++;
				if (retryCount >= 3) {
					callback.onFail();
				} else {
					new HttpPostCallbackAsyncTask(httpPost, this).executeByManager();
				}
			}
		}).executeByManager();
	}
	/**
	 * Asks for the playback stream of sn at second, sent as a form field, and hands the request to
	 * playbackRtmpUrlRetry.
	 */
	public void playbackRtmpUrl(final String sn, final long second, final TestAPICallback<PlaybackItem> callback) {
		if (callback == null) {
			return;
		}
		mRetryCount = 0;

		StringBuilder getName = new StringBuilder();
		getName.append(playbackRtmp + "/");
		getName.append(sn);
		HttpPost httpPost = new HttpPost(linkurl(host, getName.toString()));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("second", Long.toString(second)));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}
		playbackRtmpUrlRetry(httpPost, second, callback);
	}

	/**
	 * Same as the overload above with uid added to the form body.
	 */
	public void playbackRtmpUrl(String uid, final String sn, final long second, final TestAPICallback<PlaybackItem> callback) {
		if (callback == null) {
			return;
		}
		mRetryCount = 0;
		StringBuilder getName = new StringBuilder();
		getName.append(playbackRtmp + "/");
		getName.append(sn);
		HttpPost httpPost = new HttpPost(linkurl(host, getName.toString()));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("uid", uid));
		nameValuePairs.add(new BasicNameValuePair("second", Long.toString(second)));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}
		playbackRtmpUrlRetry(httpPost, second, callback);
	}

	/**
	 * Sends a playback speed command purely by path, e.g. sn "S", speed "2", Command "c", Value
	 * "v" give ".../command_sending/speedup/S/2/c/v"; the reply's "Status" is passed on, or
	 * "Nothing" when it is missing.
	 */
	public UUID playbackRtmpUrlSpeedUp(String sn, String speed, String Command, String Value,
									   final TestAPICancelCallback<String> callback){
		if(callback == null){
			return null;
		}
		StringBuilder Cmd = new StringBuilder();
		Cmd.append(playbackSpeedUp + "/");
		Cmd.append(sn + "/");
		Cmd.append(speed + "/");
		Cmd.append(Command + "/");
		Cmd.append(Value);
		DBLog.d(TAG, "playbackCmd = " + Cmd);
		HttpPost httpPost = new HttpPost(linkurl(host, Cmd.toString()));
		return new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>(){
			@Override
			public void onComplete(JSONObject result) {
				DBLog.d(TAG, "playbackRtmpUrlSpeedUp result = " + result);
				if (result == null) {
					callback.onFail(false);
					return;
				}
				String msg = "Nothing";
				if (result != null) {
					try {
						msg = result.getString("Status");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				callback.onComplete(msg);
			}
			@Override
			public void onFail(boolean isCanceled) {
				DBLog.d(TAG, "playbackRtmpUrlSpeedUp onFail");
				callback.onFail(isCanceled);
			}
		}).executeByManager();
	}

	/**
	 * Gets the stream for a saved film by uid and cid path segments; the item gets name, address
	 * url + name and the reply's "length".
	 */
	public void playbackFilmRtmpUrl(String uid, String cid, final TestAPICallback<PlaybackItem> callback) {
		if (callback == null) {
			return;
		}
		StringBuilder getName = new StringBuilder();
		getName.append(filmRtmpJSON + "/");
		getName.append(uid).append("/");
		getName.append(cid);
		HttpPost httpPost = new HttpPost(linkurl(host, getName.toString()));
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				StringBuilder retVal = new StringBuilder();
				String url = "", name = "";
				long length = 0;
				PlaybackItem playbackItem = null;

				if (result == null) {
					callback.onFail();
					return;
				}
				if (result != null) {
					try {
						if (result.has("res")) {
							if (result.getString("res").equals("0")) {
								callback.onFail();
								return;
							}
						}
						url = result.getString("url");
						name = result.getString("name");
						length = result.getLong("length");
						playbackItem = new PlaybackItem(name, retVal.append(url).append(name).toString(), length);
					} catch (JSONException e) {
						e.printStackTrace();
						callback.onFail();
						return;
					}
				}
				callback.onComplete(playbackItem);
			}
			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		}).execute();
	}

	/**
	 * With a null uid no body is set and the request goes out with only cid in the path.
	 */
	public void listTimeZone(String cid, String uid, final TestAPICallback<TimeZoneData> callback){
		if(callback == null){
			return;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, listTimeZone, cid));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		if(uid != null)
		{
			nameValuePairs.add(new BasicNameValuePair("uid", uid));
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return;
			}
		}
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				if (result == null) {
					callback.onFail();
					return;
				}
				TimeZoneData retVal = null;
				if (result != null){
					try {
						if (result.has("res")) {
							if (result.getString("res").equals("0")) {
								callback.onFail();
								return;
							}
						}
					} catch (Exception e) {
						callback.onFail();
						return;
					}
				// TimeZoneData is built from the whole reply once a "res" of "0" has been ruled
				// out.
				retVal = new TimeZoneData(result);
				}
				callback.onComplete(retVal);
			}
			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		}).executeByManager();
	}

	/**
	 * Fetches the camera status for cid and wraps the whole reply in CameraConfigData.
	 */
	public void getCameraConfig(String cid, final TestAPICallback<CameraConfigData> callback){
		if(callback == null){
			return;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, getCameraConfig, cid));
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				if (result == null) {
					callback.onFail();
					return;
				}
				CameraConfigData retVal = null;
				if (result != null){
					retVal = new CameraConfigData(result);
				}
				callback.onComplete(retVal);
			}
			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		}).executeByManager();
	}
	
	/**
	 * Start and end are divided by 1000 and sent as path segments, e.g. 1500 becomes "1"; any
	 * reply, null included, is reported as success.
	 */
	public void exportFilm(String cid, long start_time, long end_time, final TestAPICallback<Boolean> callback){
		if(callback == null){
			return;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, mExportFilm, cid, Long.toString(start_time/1000) , Long.toString(end_time/1000)));
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				callback.onComplete(true);
			}
			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		}).executeByManager();
	}
	
	/**
	 * cid, uid and vid go in the path; any reply counts as success.
	 */
	public void deleteFilm(String cid, String uid, String vid, final TestAPICallback<Boolean> callback){
		if(callback == null){
			return;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, mDeleteFilm, cid, uid, vid));
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				callback.onComplete(true);
			}
			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		}).executeByManager();
	}
	
	/**
	 * Sends name, cid and vid as form fields; any string reply, null included, is reported as
	 * success.
	 */
	public void renameFilm(String name, String cid, String vid, final TestAPICallback<Boolean> callback){
		if(callback == null){
			return;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, mRenameFilm));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();		
		nameValuePairs.add(new BasicNameValuePair("name", name));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("vid", vid));

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}
		new HttpPostCallbackAsyncTask(httpPost, true, new HttpPostCallbackAsyncTask.Callback<String>() {
			@Override
			public void onComplete(String result) {
				callback.onComplete(true);
			}
			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		}).executeByManager();
	}
	
	/**
	 * Sends arbitrary key/value pairs to the alert path when isAlive is true and to the schedule
	 * path otherwise.
	 */
	public void setCameraConfig(final boolean isAlive, String cid, ArrayList<String> keyArray, ArrayList<String> valueArray, 
									final TestAPICallback<Boolean> callback){
		if(callback == null){
			return;
		}	
		String cmd = isAlive ? setAlertConfig : setScheduleConfig;
		String url = linkurl(host, cmd, cid);
		HttpPost httpPost = new HttpPost(url);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Keys and values are paired by index, so valueArray must be at least as long as keyArray;
		// e.g. ["a","b"] and ["1","2"] send a=1&b=2.
		for(int index = 0;index < keyArray.size();index++){
			String key = keyArray.get(index);
			String value = valueArray.get(index);
			nameValuePairs.add(new BasicNameValuePair(key, value));
		}
		
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail();
		}
		HttpPostCallbackAsyncTask.Callback<String> task = new HttpPostCallbackAsyncTask.Callback<String>() {
			@Override
			public void onComplete(String result) {
				Boolean retVal = false;
				if (result == null) {
					callback.onFail();
					return;
				}
				try{
					// Any plain-text reply except exactly "failed" counts as success.
					if(result != null && !result.equals("failed")) {
						retVal = true;
					}else{
						callback.onFail();
						return;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				callback.onComplete(retVal);
			}
			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		};
		new HttpPostCallbackAsyncTask(httpPost, task).executeByManager();
	}

	/**
	 * Asks the camera to upgrade its firmware; only a "result" whose text is "1" succeeds.
	 */
	public void sendUpgradeFWRequest(String uid, String cid, final TestAPICallback<Boolean> callback){
		if(callback == null){
			return;
		}	
		HttpPost httpPost = new HttpPost(linkurl(host, mUpgradeFirmware, uid, cid));
		DBLog.d(TAG, "linkurl(host, mUpgradeFirmware, uid, cid) = " + linkurl(host, mUpgradeFirmware, uid, cid));
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				Boolean retVal = true;
				try {
					// A null reply throws NullPointerException here, which catch(Exception) turns
					// into onFail, as it does a missing "result".
					DBLog.d(TAG, "obj.getString('result') = " + result.getString("result"));
					if (!result.getString("result").equals("1")) {
						DBLog.d(TAG, "obj.getString('result') != 1");
						callback.onFail();
						return;
					}
				}catch(Exception e) {
					e.printStackTrace();
					callback.onFail();
					return;
				}
				DBLog.d(TAG, "callback.onComplete(status)" + retVal);
				callback.onComplete(retVal);
			}
			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		}).executeByManager();
	}

	/**
	 * Sends a command by path, uid/cid/cmd; "result" of 1 gives true, and any other value or
	 * missing key gives false.
	 */
	public void setCameraConfigJSON(String uid, String cid, String cmd, final TestAPICallback<Boolean> callback){
		if(callback == null){
			return;
		}	
		HttpPost httpPost = new HttpPost(linkurl(host, setCameraConfigJSON, uid, cid, cmd));
		DBLog.d(TAG, linkurl(host, setCameraConfigJSON, uid, cid, cmd));
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				boolean isState = false;
				DBLog.d(TAG, "result " + result + " status " + isState);
				if (result == null) {
					callback.onFail();
					return;
				}
				try{
					if(result != null ) {
						if(result.getInt("result") == 1){
							isState = true;
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				callback.onComplete(isState);
			}
			@Override
			public void onFail(boolean isCanceled) {
				DBLog.d(TAG, "onfail ");
				callback.onFail();
			}
		}).executeByManager();
	}

	/**
	 * Starts a camera movement tour with index fixed at "1"; a "result" other than 1 is a failure,
	 * and on success the whole reply is passed on.
	 */
	public void ptztourgo(String uid, String cid, final TestAPICallback<JSONObject> callback){
		if(callback == null){
			return;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, mPTZTourGO, cid, uid));
		DBLog.d(TAG, linkurl(host, mPTZTourGO, cid, uid));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("index", "1"));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail();
		}
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				boolean isState = false;
				DBLog.d(TAG, "result " + result + " status " + isState);
				if (result == null) {
					callback.onFail();
					return;
				}
				try{
					if(result != null) {
						if(result.getInt("result") == 1){
							isState = true;
						}else{
							callback.onFail();
							return;
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				callback.onComplete(result);
			}
			@Override
			public void onFail(boolean isCanceled) {
				DBLog.d(TAG, "onfail ");
				callback.onFail();
			}
		}).executeByManager();
	}

	/**
	 * Passes the whole reply on only when "result" is 1; any other value, a missing key or a null
	 * reply is a failure.
	 */
	public void ptcheckconfig(String uid, String cid, final TestAPICallback<JSONObject> callback){
		if(callback == null){
			return;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, mPTZCheckIfPTZ, cid, uid));
		DBLog.d(TAG, linkurl(host, mPTZCheckIfPTZ, cid, uid));
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				boolean isState = false;
				DBLog.d(TAG, "yoyo result " + result + " status " + isState + " obj " + result);
				if (result == null) {
					callback.onFail();
					return;
				}
				try{
					if(result != null) {
						if(result.getInt("result") == 1){
							callback.onComplete(result);
						}else{
							callback.onFail();
						}
					}
				}catch(Exception e){
					e.printStackTrace();
					callback.onFail();
				}
			}
			@Override
			public void onFail(boolean isCanceled) {
				DBLog.d(TAG, "onfail ");
				callback.onFail();
			}
		}).executeByManager();
	}

	/**
	 * Saves or removes a camera position slot: index, modeAdd (sent as "remove") and name go in
	 * the body, cid and uid in the path.
	 */
	public void pstconfig(String uid, String cid, String name, int index, int modeAdd, final TestAPICallback<Boolean> callback){
		if(callback == null){
			return;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, mPTZConfig, cid, uid));
		DBLog.d(TAG, linkurl(host, mPTZConfig, cid, uid));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("index", Integer.toString(index)));
		nameValuePairs.add(new BasicNameValuePair("remove", Integer.toString(modeAdd)));
		nameValuePairs.add(new BasicNameValuePair("name", name));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail();
		}
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				boolean status = false;
				DBLog.d(TAG, "result " + result + " status " + status);
				if (result == null) {
					callback.onFail();
					return;
				}
				try{
					if(result != null ) {
						// For these movement endpoints success is a "result" of 0, unlike most
						// endpoints here where 1 means success.
						if(result.getInt("result") == 0){
							status = true;
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				callback.onComplete(status);
			}
			@Override
			public void onFail(boolean isCanceled) {
				DBLog.d(TAG, "onfail ");
				callback.onFail();
			}
		}).executeByManager();
	}

	/**
	 * Moves the camera to the saved position index; success is "result" 0.
	 */
	public void gopst(String uid, String cid, int index, final TestAPICallback<Boolean> callback){
		if(callback == null){
			return;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, mPTZGoPST, cid, uid));
		DBLog.d(TAG, linkurl(host, mPTZGoPST, cid, uid));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("index", Integer.toString(index)));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail();
		}
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				boolean status = false;
				DBLog.d(TAG, "result " + result + " status " + status);
				if (result == null) {
					callback.onFail();
					return;
				}
				try{
					if(result != null) {
						if(result.getInt("result") == 0){
							status = true;
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				callback.onComplete(status);
			}
			@Override
			public void onFail(boolean isCanceled) {
				DBLog.d(TAG, "onfail ");
				callback.onFail();
			}
		}).executeByManager();
	}

	/**
	 * Sends the movement speed as text; success is "result" 0.
	 */
	public void setSpeed(String uid, String cid, String speed, final TestAPICallback<Boolean> callback){
		if(callback == null){
			return;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, mPTZSpeedo, cid, uid));
		DBLog.d(TAG, linkurl(host, mPTZSpeedo, cid, uid));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("speed", speed));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail();
		}
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				boolean status = false;
				DBLog.d(TAG, "result " + result + " status " + status);
				if (result == null) {
					callback.onFail();
					return;
				}
				try{
					if(result != null ) {
						if(result.getInt("result") == 0){
							status = true;
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				callback.onComplete(status);
			}
			@Override
			public void onFail(boolean isCanceled) {
				DBLog.d(TAG, "onfail ");
				callback.onFail();
			}
		}).executeByManager();
	}

	/**
	 * Sends one movement command with its angle; success is "result" 0.
	 */
	public void setPTZ(String uid, String cid, String cmd, String angle, final TestAPICallback<Boolean> callback){
		if(callback == null){
			return;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, mPTZControl, cid, uid));
		DBLog.d(TAG, linkurl(host, mPTZControl, cid, uid));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("cmd", cmd));
		nameValuePairs.add(new BasicNameValuePair("angle", angle));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail();
		}
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				boolean status = false;
				DBLog.d(TAG, "result " + result + " status " + status);
				if (result == null) {
					callback.onFail();
					return;
				}
				try{
					if(result != null ) {
						if(result.getInt("result") == 0){
							status = true;
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				callback.onComplete(status);
			}
			@Override
			public void onFail(boolean isCanceled) {
				DBLog.d(TAG, "onfail ");
				callback.onFail();
			}
		}).executeByManager();
	}

	/**
	 * Overload that sends uid, cid and cid_list only in the path; any plain-text reply other than
	 * "failed" gives true.
	 */
	public void setCameraConfig(String uid, String cid, String cid_list, final TestAPICallback<Boolean> callback){
		if(callback == null){
			return;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, setCameraConfig, uid, cid, cid_list));
		DBLog.d(TAG, linkurl(host, setCameraConfig, uid, cid, cid_list));
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<String>() {
			@Override
			public void onComplete(String result) {
				boolean status = false;
				DBLog.d(TAG, "result " + result + " status " + status);
				if (result == null) {
					callback.onFail();
					return;
				}
				try{
					if(result != null && !result.equals("failed")) {
						status = true;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				callback.onComplete(status);
			}
			@Override
			public void onFail(boolean isCanceled) {
				DBLog.d(TAG, "onfail ");
				callback.onFail();
			}
		}).executeByManager();
	}

	/**
	 * Forwards the bundle's entries as form fields and reports true when "result" is 1.
	 */
	public void Purchase(Bundle bundle, final TestAPICallback<Boolean> callback){
		if(callback == null){
			return;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, mPurchase));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		Set<String> keys = bundle.keySet();
		Iterator<String> it = keys.iterator();
		while (it.hasNext()){
			String key = it.next();
			String value = bundle.getString(key);
			// Keys whose value is missing, empty or not a String (for which Bundle.getString
			// returns null) are left out of the form.
			if(value != null && !value.equals("")) {
				nameValuePairs.add(new BasicNameValuePair(key, value));
			}
		}

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail();
		}
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				Boolean retVal = false;
				if(result == null){
					callback.onFail();
					return;
				}
				try {
					if (result != null && result.getInt("result") == 1){
						retVal = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callback.onComplete(retVal);
			}

			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		}).executeByManager();
	}

	/**
	 * Nobody is told the outcome. Success is a "Status" of "SUCCESS". Anything else, including a
	 * null or unreadable reply, is retried until the chain's own count reaches 3 and is then dropped
	 * silently.
	 */
	private void playbackSecondRetry(final HttpPost httpPost) {
		HttpPostCallbackAsyncTask.Callback<JSONObject> task = new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			private int retryCount = 0;
			@Override
			public void onComplete(JSONObject result) {
				if (result == null) {
					onFail(true);
					return;
				}
				if (result != null) {
					try {
						if(result.getString("Status").equals("SUCCESS")){
							return;
						}else{
							onFail(true);
							return;
						}
					} catch (JSONException e){
						e.printStackTrace();
						onFail(true);
						return;
					}
				}
			}
			@Override
			public void onFail(boolean isCanceled) {
				// Trace: after the third failed attempt the chain stops with no report, since this
				// chain has no caller callback.
				retryCount++;
				if (retryCount >= 3) {
					return;
				}
				new HttpPostCallbackAsyncTask(httpPost, this).executeByManager();
			}
		};
		new HttpPostCallbackAsyncTask(httpPost, task).executeByManager();
	}

	/**
	 * Asks the camera to seek to second: sn and second form the path, e.g.
	 * ".../command_sending/playback/S/120", and in_device goes in the body.
	 */
	public void playbackSecond(String sn, long second, int inDevice) {
		mRetryCount = 0;
		StringBuilder playbackCmd = new StringBuilder();
		playbackCmd.append(playbackSencond + "/");
		String tmp = sn + "/" + Long.toString(second);
		playbackCmd.append(tmp);

		HttpPost httpPost = new HttpPost(linkurl(host, playbackCmd.toString()));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("in_device", Integer.toString(inDevice)));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}
		playbackSecondRetry(httpPost);
	}

	/**
	 * Fetches the firmware upgrade progress for uid and cid; the reply is passed on unchecked, and
	 * "progress" is only read for the log.
	 */
	public void return_step(String uid, String cid, final TestAPICallback<JSONObject> callback){
		if(callback == null){
			return;
		}
		StringBuilder Cmd = new StringBuilder();
		Cmd.append(mReturnStep + "/");
		Cmd.append(uid + "/");
		Cmd.append(cid);
		System.out.println(Cmd.toString());
		HttpPost httpPost = new HttpPost(linkurl(host, Cmd.toString()));
		DBLog.d(TAG, "linkurl(host, Cmd.toString()) " + linkurl(host, Cmd.toString()));
		new HttpPostCallbackAsyncTask(httpPost, false, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				boolean status = false;
				if(result != null){
					try {
						DBLog.d(TAG, "obj.getInt('progress') " + result.getInt("progress"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				callback.onComplete(result);
			}
			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		}).executeByManager();
	}

	/**
	 * Pings the camera cid; a reply whose "result" is not "fail" gives true. A null reply or
	 * missing key gives onComplete(false) rather than onFail.
	 */
	public void keepAlive(String cid, int inDevice, final TestAPICallback<Boolean> callback){
		if(callback == null){
			return;
		}
		StringBuilder playbackCmd = new StringBuilder();
		playbackCmd.append(mKeepAlive + "/");
		playbackCmd.append(cid);

		HttpPost httpPost = new HttpPost(linkurl(host, playbackCmd.toString()));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("in_device", Integer.toString(inDevice)));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}
		new HttpPostCallbackAsyncTask(httpPost, false, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				boolean status = false;
				if(result != null){
					try {
						if(!result.getString("result").equals("fail")){
							status = true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				callback.onComplete(status);
			}
			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		}).executeByManager();
	}

	/**
	 * Registers the push token by path and only logs the reply; the calling thread waits up to
	 * TIMEOUT seconds.
	 */
	public void registerGCMID(String GCMID){
		StringBuilder Cmd = new StringBuilder();
		Cmd.append(registerGCMId + "/");
		Cmd.append(GCMID);
		HttpPost httpPost = new HttpPost(linkurl(host, Cmd.toString()));
		String retVal = null;
		try {
			retVal = (String) new HttpGetForStringAsyncTask(httpPost).execute().get(TIMEOUT, TimeUnit.SECONDS);
			DBLog.d(TAG, retVal);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		}
	}

	/**
	 * token and ostype are sent both as path segments and as form fields; a "result" of 1 yields
	 * the reply's "upid".
	 */
	public void upstreamLogin(String token, int ostype, final TestAPICallback<String> callback){
		if(callback == null){
			return;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, mUpstreamLogin,token, Integer.toString(ostype)));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("token", token));
		nameValuePairs.add(new BasicNameValuePair("ostype", Integer.toString(ostype)));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail();
		}
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				if (result == null) {
					callback.onFail();
					return;
				}
				try {
					if (result.getInt("result") == 1) {
						String upid = result.getString("upid");
						callback.onComplete(upid);
					}
					else {
						callback.onFail();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onFail();
				}
			}
			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		}).executeByManager();
	}

	/**
	 * On "result" 1 the list is [url, port, cid] in that order; a missing key is caught and
	 * reaches the final onFail.
	 */
	public void upstreamInformation(String upid, final TestAPICallback<ArrayList<String>> callback){
		if(callback == null){
			return;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, mUpstreamInformation));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("upid", upid));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail();
		}
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				ArrayList<String> alItems = new ArrayList<String>();
				if (result == null) {
					callback.onFail();
					return;
				}
				try {
					if (result != null) {
						if (result.getInt("result") == 1) {
							String cid = result.getString("cid");
							String url = result.getString("url");
							String port = result.getString("port");
							alItems.add(url);
							alItems.add(port);
							alItems.add(cid);
							callback.onComplete(alItems);
							return;
						}else{
							callback.onFail();
							return;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callback.onFail();
			}
			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		}).executeByManager();
	}

	/**
	 * cid and uid go in the path, and the plain-text reply is passed on unchecked, null included.
	 */
	public void setNoReminder(String uid, String cid, TestAPICallback<String> callback){
		if(callback == null){
			return;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, mDonotRemindMe + "/", cid + "/", uid));
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<String>() {
			@Override
			public void onComplete(String result) {
				callback.onComplete(result);
			}
			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		}).executeByManager();
	}

	/**
	 * A reply counts as valid only if it carries "newfw" or "alertuser"; otherwise, or when null,
	 * onFail is called.
	 */
	public void getUserAlert(String uid, String cid, final TestAPICallback<JSONObject> callback){
		if(callback == null){
			return;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, mUserAlert + "/", cid + "/", uid));
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				if (result != null && (result.has("newfw") || result.has("alertuser"))) {
					callback.onComplete(result);
				}else{
					callback.onFail();
				}
			}
			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		}).executeByManager();
	}

	/**
	 * Gets the two-way audio endpoint for sn; the result list is [url, port], and a "res" of "0"
	 * or a missing key is a failure.
	 */
	public void getTwowayAudioUrl(final String sn, String uid, final TestAPICallback<ArrayList<String>> callback){
		if (callback == null) {
			return;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, mTwowayAudio, sn));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("uid", uid));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail();
		}
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				ArrayList<String> alItems = new ArrayList<String>();
				if (result == null) {
					callback.onFail();
					return;
				}
				try {
					if (result.has("res")) {
						if (result.getString("res").equals("0")) {
							callback.onFail();
							return;
						}
					}
				} catch (JSONException e) {
					callback.onFail();
					return;
				}
				if (result != null) {
					try {
						String url = result.getString("url");
						String port = result.getString("port");
						alItems.add(url);
						alItems.add(port);
						callback.onComplete(alItems);
						return;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				callback.onFail();
			}

			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		}).executeByManager();
	}

	/**
	 * Sets the temperature alert range with the unit sent as "c" or "f"; the reply is passed on
	 * whole.
	 */
	public void setSenseAlertTemperature(String UID, String SN, int lessThan, int largerThan, boolean isUnitCelsius, final TestAPICallback<JSONObject> callback){
		if(callback == null){
			return;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, mSetSenseTemperature));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("uid", UID));
		nameValuePairs.add(new BasicNameValuePair("sn", SN));
		nameValuePairs.add(new BasicNameValuePair("lessthan", String.valueOf(lessThan)));
		nameValuePairs.add(new BasicNameValuePair("largerthan", String.valueOf(largerThan)));
		nameValuePairs.add(new BasicNameValuePair("unit", isUnitCelsius ? "c" : "f"));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail();
		}
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				if (result == null) {
					callback.onFail();
					return;
				}
				callback.onComplete(result);
			}
			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		}).executeByManager();
	}

	/**
	 * Same shape as the temperature call, without a unit field.
	 */
	public void setSenseAlertHumidity(String UID, String SN, int lessThan, int largerThan, final TestAPICallback<JSONObject> callback){
		if(callback == null){
			return;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, mSetSenseHumidity));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("uid", UID));
		nameValuePairs.add(new BasicNameValuePair("sn", SN));
		nameValuePairs.add(new BasicNameValuePair("lessthan", String.valueOf(lessThan)));
		nameValuePairs.add(new BasicNameValuePair("largerthan", String.valueOf(largerThan)));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail();
		}
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				if (result == null) {
					callback.onFail();
					return;
				}
				callback.onComplete(result);
			}
			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		}).executeByManager();
	}

	/**
	 * Same shape, posted to the brightness path.
	 */
	public void setSenseAlertIllumination(String UID, String SN, int lessThan, int largerThan, final TestAPICallback<JSONObject> callback){
		if(callback == null){
			return;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, mSetSenseIllumination));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("uid", UID));
		nameValuePairs.add(new BasicNameValuePair("sn", SN));
		nameValuePairs.add(new BasicNameValuePair("lessthan", String.valueOf(lessThan)));
		nameValuePairs.add(new BasicNameValuePair("largerthan", String.valueOf(largerThan)));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail();
		}
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				if (result == null) {
					callback.onFail();
					return;
				}
				callback.onComplete(result);
			}
			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		}).executeByManager();
	}

	/**
	 * Fetches sensor chart data for UID and SN and returns the task's UUID.
	 */
	public UUID getSenseVitalChart(String UID, String SN, final TestAPICancelCallback<JSONObject> callback){
		if(callback == null){
			return null;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, mGetSenseVitalChart));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("uid", UID));
		nameValuePairs.add(new BasicNameValuePair("sn", SN));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail(false);
		}
		try {
			// UrlEncodedFormEntity is repeatable, so reading it here for the log leaves the body
			// intact for the real send.
			DBLog.d(TAG, EntityUtils.toString(httpPost.getEntity()));
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				if (result == null) {
					callback.onFail(false);
					return;
				}
				callback.onComplete(result);
			}
			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail(isCanceled);
			}
		}).executeByManager();
	}

	/**
	 * Each flag is sent as "1" or "0"; the temperature flag comes from isUrgency. sustain and
	 * volume are sent as numbers in text.
	 */
	public void setSenseAlertSiren(String UID, String SN, boolean isUrgency, boolean isHumidity, boolean isIllumination, boolean isMotion, boolean isAudioReport, int sustain, int volume, final TestAPICallback<JSONObject> callback){
		if(callback == null){
			return;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, mSetSenseAlertSiren));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("uid", UID));
		nameValuePairs.add(new BasicNameValuePair("sn", SN));
		nameValuePairs.add(new BasicNameValuePair("temperature", isUrgency ? "1" : "0"));
		nameValuePairs.add(new BasicNameValuePair("humidity", isHumidity ? "1" : "0"));
		nameValuePairs.add(new BasicNameValuePair("brightness", isIllumination ? "1" : "0"));
		nameValuePairs.add(new BasicNameValuePair("motion", isMotion ? "1" : "0"));
		nameValuePairs.add(new BasicNameValuePair("audio", isAudioReport ? "1" : "0"));
		nameValuePairs.add(new BasicNameValuePair("sustain", String.valueOf(sustain)));
		nameValuePairs.add(new BasicNameValuePair("volume", String.valueOf(volume)));

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail();
		}
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				if (result == null) {
					callback.onFail();
					return;
				}
				callback.onComplete(result);
			}
			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		}).executeByManager();
	}

	/**
	 * Packs the alert settings into one JSON object, sent as the single form field "data", e.g.
	 * data={"vmd_email":1,...,"temperature":{...}}.
	 */
	public void setCameraAlertSetting(String uid, String cid, CameraAlertSettingData CameraAlertSettingData, final TestAPICallback<JSONObject> callback){
		if(callback == null){
			return;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, mSetCameraAlertSetting, uid, cid));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		JSONObject jsonObject = null;
		jsonObject = new JSONObject();
		JSONObject jsonObjectTemperature = new JSONObject();
		JSONObject jsonObjectHumidity = new JSONObject();
		JSONObject jsonObjectIllumination = new JSONObject();
		try {
			// Each enable flag becomes 1 or 0 under its own key.
			if (CameraAlertSettingData.getMotionEnable()) {
				jsonObject.put("vmd_email", 1);
			} else {
				jsonObject.put("vmd_email", 0);
			}
			if (CameraAlertSettingData.getAudioEnable()) {
				jsonObject.put("ad_email", 1);
			} else {
				jsonObject.put("ad_email", 0);
			}
			if (CameraAlertSettingData.getOfflineEnable()) {
				jsonObject.put("offline", 1);
			} else {
				jsonObject.put("offline", 0);
			}
			if (CameraAlertSettingData.getTemperatureEnable()) {
				jsonObject.put("temperature_email", 1);
			} else {
				jsonObject.put("temperature_email", 0);
			}
			if (CameraAlertSettingData.getHumidityEnable()) {
				jsonObject.put("humidity_email", 1);
			} else {
				jsonObject.put("humidity_email", 0);
			}
			if (CameraAlertSettingData.getIlluminationEnable()) {
				jsonObject.put("brightness_email", 1);
			} else {
				jsonObject.put("brightness_email", 0);
			}
			if (CameraAlertSettingData.getLowBatteryEnable()) {
				jsonObject.put("power_email", 1);
			} else {
				jsonObject.put("power_email", 0);
			}
			if (CameraAlertSettingData.getCoverRemovedEnable()) {
				jsonObject.put("cover_email", 1);
			} else {
				jsonObject.put("cover_email", 0);
			}
			if (CameraAlertSettingData.getMicrosdFailureEnable()) {
				jsonObject.put("sdcard_email", 1);
			} else {
				jsonObject.put("sdcard_email", 0);
			}
			if (CameraAlertSettingData.getDoorBellEnable()) {
				jsonObject.put("knock_email", 1);
			} else {
				jsonObject.put("knock_email", 0);
			}
			// Motion sensitivity maps low, normal, high and custom to 0 to 3; a value not listed
			// leaves "vmd_sen" out of the payload.
			switch (CameraAlertSettingData.getMotionSensitivity()) {
				case SENSITIVITY_LOW: {
					jsonObject.put("vmd_sen", 0);
				} break;

				case SENSITIVITY_NORMAL: {
					jsonObject.put("vmd_sen", 1);
				}break;

				case SENSITIVITY_HIGH: {
					jsonObject.put("vmd_sen", 2);
				}break;
				case SENSITIVITY_CUSTOM: {
					jsonObject.put("vmd_sen", 3);
				}break;
			}
			// Audio sensitivity has no custom case, so that value leaves "ad_sen" out.
			switch (CameraAlertSettingData.getAudioSensitivity()) {
				case SENSITIVITY_LOW: {
					jsonObject.put("ad_sen", 0);
				} break;

				case SENSITIVITY_NORMAL: {
					jsonObject.put("ad_sen", 1);
				}break;

				case SENSITIVITY_HIGH: {
					jsonObject.put("ad_sen", 2);
				}break;
			}
			jsonObject.put("vmd_thres", CameraAlertSettingData.getMotionThresValue());
			jsonObject.put("vmd_delay", CameraAlertSettingData.getMotionDelayValue());
			jsonObjectTemperature.put("lessthan", CameraAlertSettingData.getTemperatureLowerValue());
			jsonObjectTemperature.put("largerthan", CameraAlertSettingData.getTemperatureHigherValue());

			if (CameraAlertSettingData.getIsCelsius()) {
				jsonObjectTemperature.put("unit", "c");
				jsonObjectTemperature.put("lessthan", CameraAlertSettingData.getTemperatureLowerValue());
				jsonObjectTemperature.put("largerthan", CameraAlertSettingData.getTemperatureHigherValue());
			} else {
				jsonObjectTemperature.put("unit", "f");
				float fT1 = CameraAlertSettingData.getTemperatureLowerValue();
				float fT2 = CameraAlertSettingData.getTemperatureHigherValue();
				fT1 = (fT1 - 32)*5/9f;
				fT2 = (fT2 - 32)*5/9f;
				jsonObjectTemperature.put("lessthan", (int)fT1);
				jsonObjectTemperature.put("largerthan", (int)fT2);
			}
			jsonObject.put("temperature", jsonObjectTemperature);
			jsonObjectHumidity.put("lessthan", CameraAlertSettingData.getHumidityLowerValue());
			jsonObjectHumidity.put("largerthan", CameraAlertSettingData.getHumidityHigherValue());
			jsonObject.put("humidity", jsonObjectHumidity);
			jsonObjectIllumination.put("lessthan", CameraAlertSettingData.getIlluminationLowerValue());
			jsonObjectIllumination.put("largerthan", CameraAlertSettingData.getIlluminationHigherValue());
			jsonObject.put("brightness", jsonObjectIllumination);
			jsonObject.put("range", CameraAlertSettingData.getLowBatteryLevelValue());
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		DBLog.d(TAG, "setCameraAlertSetting data = " + jsonObject.toString());
		nameValuePairs.add(new BasicNameValuePair("data", jsonObject.toString()));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail();
		}
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				if (result == null) {
					callback.onFail();
					return;
				}
				callback.onComplete(result);
			}
			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		}).executeByManager();
	}

	/**
	 * uid and cid are written into the path as a query string,
	 * "command_sending/pbdays_mobile/?uid=U&cid=C", without URL encoding.
	 */
	public void getPlanDays(String UID, String cid, final TestAPICallback<JSONObject> callback){
		if(callback == null){
			return;
		}
		String command_mobile = mPlanDays + "/?";
		String UID_command = "uid=" + UID;
		String cid_command = "&cid=" + cid;

		HttpPost httpPost = new HttpPost(linkurl(host, command_mobile + UID_command + cid_command));
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				if (result == null) {
					callback.onFail();
					return;
				}
				callback.onComplete(result);
			}
			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		}).executeByManager();
	}

	/**
	 * Fetches the command list and passes the reply on whole.
	 */
	public void getAifaICtrlCommandList(final TestAPICallback<JSONObject> callback){
		if(callback == null){
			return;
		}
		String command = "tpdevice/aifa/ictrl/cmd_list";

		HttpPost httpPost = new HttpPost(linkurl(host, command));
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				if (result == null) {
					callback.onFail();
					return;
				}
				callback.onComplete(result);
			}
			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		}).executeByManager();
	}

	/**
	 * Adds a device by name, mac and phone info; a "res" of 1 gives true, any other value gives
	 * onComplete(false), and a missing "res" gives onFail(false).
	 */
	public void addAifaICtrlDevice(final String name, final String mac, final String phoneInfo, final TestAPICancelCallback<Boolean> callback){
		if(callback == null){
			return;
		}
		String command = "tpdevice/aifa/ictrl/add";

		HttpPost httpPost = new HttpPost(linkurl(host, command));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("name", name));
		nameValuePairs.add(new BasicNameValuePair("mac", mac));
		nameValuePairs.add(new BasicNameValuePair("phone_info", phoneInfo));

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail(false);
		}
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				if (result == null) {
					callback.onFail(false);
					return;
				}
				try {
					if (result.getInt("res") == 1) {
						callback.onComplete(true);
					}else{
						callback.onComplete(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onFail(false);
				}
			}
			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail(isCanceled);
			}
		}).executeByManager();
	}

	/**
	 * Removes the device by mac and returns the task's UUID; same "res" mapping as
	 * addAifaICtrlDevice.
	 */
	public UUID deleteAifaICtrlDevice(final String mac, final TestAPICancelCallback<Boolean> callback){
		if(callback == null){
			return null;
		}
		String command = "tpdevice/aifa/ictrl/drop";

		HttpPost httpPost = new HttpPost(linkurl(host, command));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("mac", mac));

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail(false);
		}
		return new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				try {
					if (result.getInt("res") == 1) {
						callback.onComplete(true);
					}else{
						callback.onComplete(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onFail(false);
				}
			}
			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail(isCanceled);
			}
		}).executeByManager();
	}

	/**
	 * Fetches the device list and returns the task's UUID; the reply is passed on whole.
	 */
	public UUID getAifaICtrlDevice(final TestAPICancelCallback<JSONObject> callback){
		if(callback == null){
			return null;
		}
		String command = "tpdevice/aifa/ictrl/device_list";

		HttpPost httpPost = new HttpPost(linkurl(host, command));
		return new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				if (result == null) {
					callback.onFail(false);
					return;
				}
				callback.onComplete(result);
			}
			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail(isCanceled);
			}
		}).executeByManager();
	}

	/**
	 * Adds a schedule for a device: enable is "1" or "0", weeks joined into one text field, minute
	 * sent as a number in text.
	 */
	public void addAifaICtrlSchedule(final String mac, final String cmdID, final boolean isEnable, final int[] weeks, final int minute, final TestAPICancelCallback<Boolean> callback){
		if(callback == null){
			return;
		}
		String command = "tpdevice/aifa/ictrl/schedule";

		HttpPost httpPost = new HttpPost(linkurl(host, command));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("mac", mac));
		nameValuePairs.add(new BasicNameValuePair("cmd_id", cmdID));
		if(isEnable){
			nameValuePairs.add(new BasicNameValuePair("enable", "1"));
		}else{
			nameValuePairs.add(new BasicNameValuePair("enable", "0"));
		}

		// Comma-separated list of week days
		String weektmp = "";
		// {1,3,5} gives "1,3,5"; an empty array sends an empty string.
		if(weeks.length != 0) {
			weektmp = weektmp + String.valueOf(weeks[0]);
			for (int index = 1; index < weeks.length; index++) {
				weektmp = weektmp + "," + String.valueOf(weeks[index]);
			}
		}
		nameValuePairs.add(new BasicNameValuePair("week", weektmp));

		String Minute = String.valueOf(minute);
		nameValuePairs.add(new BasicNameValuePair("minute", Minute));

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail(false);
		}
		HttpPostCallbackAsyncTask.Callback<JSONObject> taskCallback = new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				if (result == null) {
					callback.onFail(false);
					return;
				}
				try {
					if (result.getInt("res") == 1) {
						callback.onComplete(true);
					}else{
						callback.onComplete(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onFail(false);
				}
			}
			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail(isCanceled);
			}
		};
		new HttpPostCallbackAsyncTask(httpPost, taskCallback).executeByManager();
	}

	/**
	 * Same fields as addAifaICtrlSchedule, keyed by dsid instead of mac.
	 */
	public void updateAifaICtrlSchedule(final int dsid, final String cmdID, final boolean isEnable, final int[] weeks, final int minute, final TestAPICancelCallback<Boolean> callback){
		if(callback == null){
			return;
		}
		String command = "tpdevice/aifa/ictrl/update_schedule";

		HttpPost httpPost = new HttpPost(linkurl(host, command));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		String dsID = String.valueOf(dsid);
		nameValuePairs.add(new BasicNameValuePair("dsid", dsID));
		nameValuePairs.add(new BasicNameValuePair("cmd_id", cmdID));
		if(isEnable){
			nameValuePairs.add(new BasicNameValuePair("enable", "1"));
		}else{
			nameValuePairs.add(new BasicNameValuePair("enable", "0"));
		}

		// Comma-separated list of week days
		String weektmp = "";
		if(weeks.length != 0) {
			weektmp = weektmp + String.valueOf(weeks[0]);
			for (int index = 1; index < weeks.length; index++) {
				weektmp = weektmp + "," + String.valueOf(weeks[index]);
			}
		}
		nameValuePairs.add(new BasicNameValuePair("week", weektmp));

		String Minute = String.valueOf(minute);
		nameValuePairs.add(new BasicNameValuePair("minute", Minute));

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail(false);
		}
		HttpPostCallbackAsyncTask.Callback<JSONObject> taskCallback = new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				if (result == null) {
					callback.onFail(false);
					return;
				}
				try {
					if (result.getInt("res") == 1) {
						callback.onComplete(true);
					}else{
						callback.onComplete(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onFail(false);
				}
			}
			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail(isCanceled);
			}
		};
		new HttpPostCallbackAsyncTask(httpPost, taskCallback).executeByManager();
	}

	/**
	 * Fetches the schedules for mac and passes the reply on whole.
	 */
	public UUID getAifaICtrlScheduleList(final String mac, final TestAPICancelCallback<JSONObject> callback){
		if(callback == null){
			return null;
		}
		String command = "tpdevice/aifa/ictrl/schedule_list";

		HttpPost httpPost = new HttpPost(linkurl(host, command));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("mac", mac));

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail(false);
		}
		HttpPostCallbackAsyncTask.Callback<JSONObject> taskCallback = new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				if (result == null) {
					callback.onFail(false);
					return;
				}
				callback.onComplete(result);
			}
			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail(isCanceled);
			}
		};
		return new HttpPostCallbackAsyncTask(httpPost, taskCallback).executeByManager();
	}

	/**
	 * Deletes the schedule dsid; "res" 1 gives true, otherwise false.
	 */
	public UUID deleteAifaICtrlSchedule(final int dsid, final TestAPICancelCallback<Boolean> callback){
		if(callback == null){
			return null;
		}
		String command = "tpdevice/aifa/ictrl/drop_schedule";

		HttpPost httpPost = new HttpPost(linkurl(host, command));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("dsid", String.valueOf(dsid)));

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail(false);
		}
		HttpPostCallbackAsyncTask.Callback<JSONObject> taskCallback = new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				if (result == null) {
					callback.onFail(false);
					return;
				}
				try {
					if (result.getInt("res") == 1) {
						callback.onComplete(true);
					}else{
						callback.onComplete(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onFail(false);
				}
			}
			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail(isCanceled);
			}
		};
		return new HttpPostCallbackAsyncTask(httpPost, taskCallback).executeByManager();
	}

	/**
	 * Adds a control rule: type and the larger-than/less-than thresholds go with sn, mac and
	 * cmdID; "res" 1 gives true.
	 */
	public void addAifaICtrlSmartControl(final String sn, final String mac, final String cmdID, final boolean isEnable, final int largeThan, final int lessThan, final String type, final TestAPICancelCallback<Boolean> callback){
		if(callback == null){
			return;
		}
		String command = "tpdevice/aifa/ictrl/control";

		HttpPost httpPost = new HttpPost(linkurl(host, command));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("sn", sn));
		nameValuePairs.add(new BasicNameValuePair("mac", mac));
		nameValuePairs.add(new BasicNameValuePair("cmd_id", cmdID));
		nameValuePairs.add(new BasicNameValuePair("type", type));

		if(isEnable){
			nameValuePairs.add(new BasicNameValuePair("enable", "1"));
		}else{
			nameValuePairs.add(new BasicNameValuePair("enable", "0"));
		}

		nameValuePairs.add(new BasicNameValuePair("largerthan", String.valueOf(largeThan)));
		nameValuePairs.add(new BasicNameValuePair("lessthan", String.valueOf(lessThan)));

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail(false);
		}
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				if (result == null) {
					callback.onFail(false);
					return;
				}
				try {
					if (result.getInt("res") == 1) {
						callback.onComplete(true);
					}else{
						callback.onComplete(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onFail(false);
				}
			}
			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail(isCanceled);
			}
		}).executeByManager();
	}

	/**
	 * Same as addAifaICtrlSmartControl, keyed by dcid instead of mac.
	 */
	public void updateAifaICtrlSmartControl(final String sn, final int dcid, final String cmdID, final boolean isEnable, final int largeThan, final int lessThan, final String type, final TestAPICancelCallback<Boolean> callback){
		if(callback == null){
			return;
		}
		String command = "tpdevice/aifa/ictrl/update_control";

		HttpPost httpPost = new HttpPost(linkurl(host, command));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("sn", sn));
		nameValuePairs.add(new BasicNameValuePair("dcid", String.valueOf(dcid)));
		nameValuePairs.add(new BasicNameValuePair("cmd_id", cmdID));
		nameValuePairs.add(new BasicNameValuePair("type", type));

		if(isEnable){
			nameValuePairs.add(new BasicNameValuePair("enable", "1"));
		}else{
			nameValuePairs.add(new BasicNameValuePair("enable", "0"));
		}

		nameValuePairs.add(new BasicNameValuePair("largerthan", String.valueOf(largeThan)));
		nameValuePairs.add(new BasicNameValuePair("lessthan", String.valueOf(lessThan)));

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail(false);
		}
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				if (result == null) {
					callback.onFail(false);
					return;
				}
				try {
					if (result.getInt("res") == 1) {
						callback.onComplete(true);
					}else{
						callback.onComplete(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onFail(false);
				}
			}
			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail(isCanceled);
			}
		}).executeByManager();
	}

	/**
	 * Fetches the control rules for mac and passes the reply on whole.
	 */
	public UUID getAifaICtrlSmartControlList(final String mac, final TestAPICancelCallback<JSONObject> callback){
		if(callback == null){
			return null;
		}
		String command = "tpdevice/aifa/ictrl/control_list";

		HttpPost httpPost = new HttpPost(linkurl(host, command));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("mac", mac));

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail(false);
		}
		HttpPostCallbackAsyncTask.Callback<JSONObject> taskCallback = new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				if (result == null) {
					callback.onFail(false);
					return;
				}
				callback.onComplete(result);
			}
			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail(isCanceled);
			}
		};
		return new HttpPostCallbackAsyncTask(httpPost, taskCallback).executeByManager();
	}

	/**
	 * Deletes the control rule dcid; "res" 1 gives true, otherwise false.
	 */
	public UUID deleteAifaICtrlSmartControl(final int dcid, final TestAPICancelCallback<Boolean> callback){
		if(callback == null){
			return null;
		}
		String command = "tpdevice/aifa/ictrl/drop_control";

		HttpPost httpPost = new HttpPost(linkurl(host, command));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("dcid", String.valueOf(dcid)));

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail(false);
		}
		HttpPostCallbackAsyncTask.Callback<JSONObject> taskCallback = new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				if (result == null) {
					callback.onFail(false);
					return;
				}
				try {
					if (result.getInt("res") == 1) {
						callback.onComplete(true);
					}else{
						callback.onComplete(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onFail(false);
				}
			}
			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail(isCanceled);
			}
		};
		return new HttpPostCallbackAsyncTask(httpPost, taskCallback).executeByManager();
	}

	/**
	 * Fetches images for cid between startTime and endTime, sent unchanged as form fields, and
	 * passes the reply on whole.
	 */
	public UUID getVisualSearchImageList(final String uid, final String cid, final long startTime, final long endTime, final TestAPICancelCallback<JSONObject> callback){
		if(callback == null){
			return null;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, "onair/visual_search"));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("uid", uid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("start", String.valueOf(startTime)));
		nameValuePairs.add(new BasicNameValuePair("end", String.valueOf(endTime)));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail(false);
		}

		try {
			DBLog.d(TAG, EntityUtils.toString(httpPost.getEntity()));
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				if (result == null) {
					callback.onFail(false);
				}else {
					callback.onComplete(result);
				}
			}
			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail(isCanceled);
			}
		}).executeByManager();
	}

	/**
	 * Fetches the days with recordings for cid and passes the reply on whole.
	 */
	public UUID getVisualSearchAvailableDays(final String uid, final String cid, final TestAPICancelCallback<JSONObject> callback){
		if(callback == null){
			return null;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, "onair/recording_days"));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("uid", uid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail(false);
		}

		try {
			DBLog.d(TAG, EntityUtils.toString(httpPost.getEntity()));
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				if (result == null) {
					callback.onFail(false);
					return;
				}else{
					callback.onComplete(result);
				}
			}
			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail(isCanceled);
			}
		}).executeByManager();
	}

	/**
	 * Times are divided by 1000 and sent as path segments, e.g. 1500 becomes "1"; the reply is
	 * passed on whole.
	 */
	public void setTimeLineExport(final String uid, final String cid, long startTime, long endTime, TestAPICancelCallback<JSONObject> callback){
		if(callback == null){
			return;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, "command_sending/export", uid, cid, Long.toString(startTime / 1000), Long.toString(endTime / 1000)));
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				DBLog.d(TAG, "setTimeLineExport onComplete");
				if(result == null){
					callback.onFail(false);
					return;
				}
				callback.onComplete(result);
			}
			@Override
			public void onFail(boolean isCanceled) {
				DBLog.d(TAG, "setTimeLineExport onFail isCanceled:"+isCanceled);
				callback.onFail(isCanceled);
			}
		}).executeByManager();
	}

	/**
	 * Start, end and play_time are each divided by 1000 before going into the path.
	 */
	public void setTimeLapseExport(final String uid, final String cid, long startTime, long endTime, long play_time, final TestAPICancelCallback<JSONObject> callback){
		if(callback == null){
			return;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, "filmexport/timelapse", uid, cid, Long.toString(startTime / 1000), Long.toString(endTime / 1000), Long.toString(play_time / 1000)));
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				if(result == null){
					callback.onFail(false);
					return;
				}
				callback.onComplete(result);
			}
			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail(isCanceled);
			}
		}).executeByManager();
	}

	/**
	 * Sends the mask count and the mask configuration text as form fields.
	 */
	public void setMotionMask(final String uid, final String cid, final int maskCount, final String maskCode, final TestAPICancelCallback<JSONObject> callback){
		if(callback == null){
			return;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, "setting/update_vmd_mask", uid, cid));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("vmd_mask", Integer.toString(maskCount)));
		nameValuePairs.add(new BasicNameValuePair("vmd_mask_config", maskCode));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail(false);
		}
		try {
			DBLog.d(TAG, EntityUtils.toString(httpPost.getEntity()));
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				if(result == null){
					callback.onFail(false);
					return;
				}
				callback.onComplete(result);
			}
			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail(isCanceled);
			}
		}).executeByManager();
	}

	/**
	 * Emails url to email and passes the reply on whole.
	 */
	public void shareEmail(String url, String email, TestAPICancelCallback<JSONObject> callback){
		if(callback == null){
			return;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, "command_sending/email_film"));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("url", url));
		nameValuePairs.add(new BasicNameValuePair("email", email));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail(false);
		}
		try {
			DBLog.d(TAG, EntityUtils.toString(httpPost.getEntity()));
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				if(result == null){
					callback.onFail(false);
					return;
				}
				callback.onComplete(result);
			}
			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail(isCanceled);
			}
		}).executeByManager();
	}

	/**
	 * Sends a GET to vshost with an Authorization "Bearer" header made from amazonID, started with
	 * execute() rather than executeByManager.
	 */
	public void getRingCameraStatusKey(String keyid, String amazonID, TestAPICancelCallback<JSONObject> callback){
		if(callback == null){
			return;
		}
		HttpGet httpget = new HttpGet(linkurl(vshost, casic_keys, keyid));
		httpget.addHeader("Authorization","Bearer " + amazonID);

		new HttpGetCallbackAsyncTask(httpget, new HttpGetCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				if(result == null){
					callback.onFail(false);
					return;
				}
				callback.onComplete(result);
			}
			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail(isCanceled);
			}
		}).execute();
	}

	/**
	 * Adds email to the alert list of camera cid; a non-null reply is passed on whole.
	 */
	public void addAlertEmail(String uid, String cid, String email, TestAPICancelCallback<JSONObject> callback){
		if(callback == null){
			return;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, "camera_status/alert_append_mobile", uid, cid));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("email", email));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail(false);
		}
		try {
			DBLog.d(TAG, EntityUtils.toString(httpPost.getEntity()));
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				if(result != null){
					callback.onComplete(result);
					return;
				}
				callback.onFail(false);
			}
			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail(isCanceled);
			}
		}).executeByManager();
	}

	/**
	 * Removes email from the alert list; same reply handling as addAlertEmail.
	 */
	public void delAlertEmail(String uid, String cid, String email, TestAPICancelCallback<JSONObject> callback){
		if(callback == null){
			return;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, "camera_status/removemail_mobile", uid, cid));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("email", email));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail(false);
		}
		try {
			DBLog.d(TAG, EntityUtils.toString(httpPost.getEntity()));
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				if(result != null){
					callback.onComplete(result);
					return;
				}
				callback.onFail(false);
			}
			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail(isCanceled);
			}
		}).executeByManager();
	}

	/**
	 * Suspends alerts for email; same reply handling as addAlertEmail.
	 */
	public void suspendAlertEmail(String uid, String cid, String email, TestAPICancelCallback<JSONObject> callback){
		if(callback == null){
			return;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, "camera_status/email_suspend_mobile", uid, cid));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("email", email));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onFail(false);
		}
		try {
			DBLog.d(TAG, EntityUtils.toString(httpPost.getEntity()));
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				if(result != null){
					callback.onComplete(result);
					return;
				}
				callback.onFail(false);
			}
			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail(isCanceled);
			}
		}).executeByManager();
	}

	/**
	 * The reply is a JSON array, passed on whole when non-null.
	 */
	public void getAlertEmailList(String uid, String cid, TestAPICancelCallback<JSONArray> callback){
		if(callback == null){
			return;
		}
		HttpPost httpPost = new HttpPost(linkurl(host, "camera_status/alert_emailist", uid, cid));
		new HttpPostCallbackAsyncTask(httpPost, new HttpPostCallbackAsyncTask.Callback<JSONArray>() {
			@Override
			public void onComplete(JSONArray result) {
				if(result != null){
					callback.onComplete(result);
					return;
				}
				callback.onFail(false);
			}
			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail(isCanceled);
			}
		}).executeByManager();
	}

	/**
	 * uid, cid and removcimail go in the path; a "res" of 1 gives true, and any other value or
	 * missing key gives false.
	 */
	public void setSdcardRemindOff(String uid, String cid, String removcimail, TestAPICallback<Boolean> callback){
		if(callback == null){
			return;
		}
		HttpPost httppost = new HttpPost(linkurl(host, "onair/sdcard_remind_off", uid, cid, removcimail));

		new HttpPostCallbackAsyncTask(httppost, new HttpPostCallbackAsyncTask.Callback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				Boolean retVal = false;
				DBLog.d(TAG, "result " + result + " status " + retVal);
				if (result == null) {
					callback.onFail();
					return;
				}
				try {
					if (result != null) {
						if (result.getInt("res") == 1) {
							retVal = true;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				callback.onComplete(retVal);
			}

			@Override
			public void onFail(boolean isCanceled) {
				callback.onFail();
			}
		}).executeByManager();
	}
}
