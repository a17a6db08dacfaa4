/*
 * Builds POST requests to a fixed main host for login, user-id lookup and password resend, and
 * sends them asynchronously through one static OkHttp client that every instance shares. Each
 * request method returns false when no callback is given. Otherwise it joins host and endpoint
 * path with linkURL, builds a form body, logs the request and enqueues it, returning true once the
 * call is queued; the outcome arrives only through the callback. The client's cookie jar keeps the
 * latest cookies per host, so later requests, such as the field-less uid lookup, carry cookies set
 * by earlier responses. parseJSONFormatStringData turns a response string into a JSON array or
 * object.
 */
package com.zendelix.shared.web;

import android.os.Build;

import com.zendelix.shared.DBLog;
import com.zendelix.shared.tools.DeviceIdUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpAPI {
    private static final boolean DEBUG_MODE = true;

    // URLs & APIs
    private static String mainHost         = "https://main.example";
	private static String testHost         = "https://test.example";
	private static String loginFb          = "auth/fblogin_app";
	private static String createAccount    = "account/create";
	private static String createAccountFb  = "auth/fb_registry_app";
	private static String tokenLogin       = "account/login_mobile";
	private static String tokenResendPassword 
		= "account/resend_pw";
	private static String mTwitterLogin    = "auth/twitter_login";
    private static String listEvents       = "command_sending/event_mobile";
    private static String mGetUserInfo     = "account/email_name";
    private static String listMyFilm       = "myspotcam/myfilm_mobile";
    private static String listMySpotcam    = "myspotcam/myspotcam_json";
	private static String invite           = "setting/invite";
	private static String playbackRtmp     = "command_sending/stream_info_json_lib/playback";
	private static String playback30Rtmp   = "command_sending/stream30_info_json_lib";
	private static String liveRtmp         = "command_sending/stream_info_json_lib/livesn";
	private static String filmRtmp         = "command_sending/film_stream_mobile";
	private static String filmRtmpJSON     = "command_sending/film_stream_mobile_json";
	private static String listNowOnAir     = "onair/nowonair_json";
	private static String listRecordsDurationRange 
		                                   = "command_sending/new_pieces_range";
	private static String listTimeZone     = "camera_status/camera_time_zone";
	private static String reopenBlock      = "setting/reopen_blocked_email";
	private static String block = "setting/block";
	private static String stopSharing = "setting/stopsharing";
	private static String cameraSN = "setting/sn_mobile";
	private static String subcribeCamera = "myspotcam/subscribe";
	private static String unsubcribeCamera = "myspotcam/unsubscribe";
	private static String publication = "onair/publication_mobile";
	
	private static String playbackSencond  = "command_sending/playback";
	private static String listRecordsDuration       
								 		   = "command_sending/new_pieces_mobile_start_end";
	private static String listEventsDuration       
		 							       = "command_sending/event_mobile_start_end";
	private static String playbackSpeedUp = "command_sending/speedup";
	private static String getCameraConfig  = "camera_status/camera_stat_mobile";
	private static String setCameraConfig  = "camera_status/communication_mobile";
	private static String setCameraConfigJSON  = "camera_status/communication_mobile_json";
	private static String setAlertConfig   = "camera_status/update_alert_schedule_mobile"; 
	private static String setScheduleConfig   = "camera_status/update_schedule_mobile"; 
	private static String setLogginger = "camera_status/logginger";
	private static String tokenGetMyUid = "camera_status/get_uid";
	private static String logout = "account/logout_mobile";
	private static String mChangePassword = "account/change_pw";
	private static String thumbnail = "5b99edb2df6d057a25ff44be82e64e587849fa4b";
	private static String mRenameFilm = "myspotcam/change_video_name_mobile";
	private static String mDeleteFilm = "myspotcam/drop_video_mobile";
	private static String makePublic = "onair/publication_mobile";
	private static String mExportFilm = "command_sending/export_mobile";
	private static String mListMyFilms = "myspotcam/myfilm_mobile";
	private static String mListShareItems = "setting/emailist_mobile";
	private static String mNewEvent = "command_sending/new_event_mobile";
	private static String mNewPiece = "command_sending/latest_pieces_mobile";
	private static String mKeepAlive = "command_sending/alive";
	private static String registerGCMId = "mobile/AddToken";
	private static String mSpotCamInfo = "account/info_mobile";
	private static String mPurchase = "upgrade/purchase_info_mobile";
	private static String mCurrentPlan = "upgrade/now_plans_mobile";
	
	private static String mCouponCheck = "store/coupon_select";
	private static String mEnableOneDay = "upgrade/enable_one_day_mobile";
	private static String mTwowayAudio = "command_sending/two_way_audio";
	private static String mPTZControl = "ptzcontrol/move";
	private static String mPTZSpeedo = "ptzcontrol/configspeed";
	private static String mPTZTourGO = "ptzcontrol/tourgo";
	private static String mPTZConfig = "ptzcontrol/configpst";
	private static String mPTZCheckIfPTZ = "ptzcontrol/check_if_the_camera_pt_eva_by_ucid";
	private static String mPTZGoPST = "ptzcontrol/gopst";
	private static String mUserAlert = "onair/user_alert";
	
	private static String mDonotRemindMe = "upgradefw/turn_fw_alert_off";
	private static String mReturnStep = "upgradefw/return_step";
	private static String mUpgradeFirmware = "upgradefw/send_upgrade_request_to_camera";
	
	private static String checkPublished = "camera_status/check_published";
	
    private static String mDropCameraJSON = "setting/drop_camera_json/";
	private static String mDropCameraWithoutJSON = "setting/drop_camera_sn_without_camera_json/";
	
	// Upstream
	private static String mUpstreamLogin = "account/upstream_login";
	private static String mUpstreamLogout = "account/upstream_logout";
	
    private static String mGetShareLink = "onair/camera_link";
    
    private static String mUpstreamInformation = "command_sending/upstream_info_json";
    
    /**
     * In-memory cookie store keyed only by host name; cookie domain and path are not consulted,
     * and everything is lost when the process ends. Both methods are synchronized because OkHttp
     * calls them from its worker threads.
     */
    private static CookieJar mCookieJar = new CookieJar() {
		
    	private final HashMap<String, List<Cookie>> cookieStore = new HashMap<String, List<Cookie>>();
    	
		@Override
		public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
			List<Cookie> newCookies = new ArrayList<>();
			for (int i = 0; i < cookies.size(); i++) {
				newCookies.add(cookies.get(i));
			}
			
			// Walk from the end of the (shrinking) list; for each cookie, drop
			// earlier cookies with the same name so the last one wins
			for (int fromEnd = 1; newCookies.size() - fromEnd >= 1; fromEnd++) {
				// Worked example: for [a1, b, a2] the first pass takes a2 at i = 2 and removes a1,
				// leaving [b, a2]; the next pass would need i = 0, which fails the loop test
				// because index 0 has nothing before it.
				int i = newCookies.size() - fromEnd;
				Cookie currentCookie = newCookies.get(i);
				
				for (int j = i - 1; j >= 0; j--) {
					Cookie checkCookie = newCookies.get(j);
					if (currentCookie.name().equals(checkCookie.name())) {
						// remove(Object) deletes the first equal element, and everything after it
						// shifts down by one, currentCookie included. The next outer pass still
						// lands correctly because i is recomputed from the new size.
						newCookies.remove(checkCookie);
					}
				}
			}
			
			cookieStore.put(url.host(), newCookies);
		}

		@Override
		public synchronized List<Cookie> loadForRequest(HttpUrl url) {
			// Returns the stored list for the host, or a new empty list when nothing was saved, so
			// the client never receives null.
			List<Cookie> cookies = cookieStore.get(url.host());
			
			cookies = (cookies != null ? cookies : new ArrayList<Cookie>());
			
			return cookies;
		}
	};
	/**
	 * Created once when the class loads and shared, together with its connection pool and cookie
	 * jar, by every caller.
	 */
	private static OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
		.cookieJar(mCookieJar)
		.build();
	
	private String linkURL(String... arg) {
		StringBuilder url = new StringBuilder();
		for (int i = 0; i < arg.length - 1; i++) {
			url.append(arg[i] + "/");
		}
		
		url.append(arg[arg.length - 1]);
		
		return url.toString();
	}
	
	public Object parseJSONFormatStringData(String data) {
		Object parsedData;
		
		try {
			// Only the first character decides the type, so leading whitespace or any other text
			// gives null, as does a JSONException. A null data throws NullPointerException.
			// Callers must check the returned type with instanceof before casting.
			if (data.startsWith("[")) {
				parsedData = new JSONArray(data);
			}
			else if (data.startsWith("{")) {
				parsedData = new JSONObject(data);
			}
			else {
				parsedData = null;
			}
		} 
		catch (JSONException e) {
			parsedData = null;
			e.printStackTrace();
		}
		
		return parsedData;
	}
	
	/**
	 * Posts email, token, password, mac, a device serial and ostype "1" to the login endpoint; a
	 * null callback returns false without sending anything.
	 */
	public boolean webLogin(String email, String token, String password, String mac, Callback callback) {
		
		if (callback == null) {
			return false;
		}

		// Link URL
		String url = linkURL(mainHost, tokenLogin);
		DBLog.d("OkHttp", "URL = " + url);


		// Form Body + Post
		FormBody formBody;

		// For android 8.0
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			formBody = new FormBody.Builder()
					.add("email", email)
					.add("token", token)
					.add("password", password)
					.add("mac", mac)
					.add("build_serial", DeviceIdUtil.getSerial())
					.add("ostype", "1")
					.build();
		}else{
			formBody = new FormBody.Builder()
					.add("email", email)
					.add("token", token)
					.add("password", password)
					.add("mac", mac)
					.add("build_serial", Build.SERIAL)
					.add("ostype", "1")
					.build();
		}

		Request request = new Request.Builder()
				.url(url)
				.post(formBody)
				.build();

		DBLog.d("OkHttp", "Request = " + request.toString());

		// enqueue returns at once and runs the call on OkHttp's dispatcher threads, so the
		// callback fires off the calling thread, and true here means only that the request was
		// queued.
		mOkHttpClient.newCall(request).enqueue(callback);

		return true;
	}
	

	/**
	 * Posts to the uid endpoint with no fields; whatever identifies the user must come from
	 * cookies the shared jar holds for the main host.
	 */
	public boolean webGetMyUid(Callback callback) {
		
		if (callback == null) {
			return false;
		}

		// Link URL
		String url = linkURL(mainHost, tokenGetMyUid);
		DBLog.d("OkHttp", "URL = " + url);

		// Form Body + Post
		FormBody formBody = new FormBody.Builder()
				.build();

		Request request = new Request.Builder()
				.url(url)
				.post(formBody)
				.build();
		
		DBLog.d("OkHttp", "Request = " + request.toString());

		mOkHttpClient.newCall(request).enqueue(callback);
		
		return true;
	}
	
	/**
	 * Posts email and lang to the resend-password endpoint and logs the URL, headers and request
	 * before enqueueing; returns false only when callback is null.
	 */
	public boolean webResendPassword(String email, String lang, Callback callback) {
		
		if (callback == null) {
			return false;
		}
		
		// Link URL
		String url = linkURL(mainHost, tokenResendPassword);
		
		FormBody formBody = new FormBody.Builder()
				.add("email", email)
				.add("lang", lang)
				.build();

		Request request = new Request.Builder()
				.url(url)
				.post(formBody)
				.build();

		DBLog.d("OkHttp", "URL = " + request.url().toString());

		// Lists the headers set on the Request object itself; headers OkHttp adds while sending
		// are not part of this list.
		Headers headers = request.headers();
		DBLog.d("OkHttp", "Header = ");
		for (int i = 0; i < headers.size(); i++) {
			DBLog.d("OkHttp", "[ " + headers.name(i) + "]:" + headers.value(i));
		}
		
		DBLog.d("OkHttp", "Request Body= " + request.body().toString());
		DBLog.d("OkHttp", "Request = " + request.toString());

		mOkHttpClient.newCall(request).enqueue(callback);
		return true;
	}
}
