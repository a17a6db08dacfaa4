package com.zendelix.shared.external_project.aifa.esp_touch;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.nio.charset.StandardCharsets;

/**
 * Reads the Wi-Fi connection the phone is on.
 */
public class EspWifiAdminSimple {
	private final WifiManager mWifiManager;

	public EspWifiAdminSimple(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * The SSID as the bytes the access point sends, one char per byte. WifiInfo gives an SSID that
	 * is not valid UTF-8 as bare hex digits instead of a quoted name: those bytes are returned.
	 * Otherwise the given SSID (the quoted name without its quotes) is returned as it is.
	 */
	public String getWifiConnectedSsidAscii(String ssid) {
		WifiInfo info = mWifiManager.getConnectionInfo();
		String raw = info == null ? null : info.getSSID();
		if (raw != null && raw.matches("([0-9a-fA-F]{2})+")) {
			byte[] bytes = new byte[raw.length() / 2];
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] = (byte) Integer.parseInt(raw.substring(i * 2, i * 2 + 2), 16);
			}
			return new String(bytes, StandardCharsets.ISO_8859_1);
		}
		return ssid;
	}
}
