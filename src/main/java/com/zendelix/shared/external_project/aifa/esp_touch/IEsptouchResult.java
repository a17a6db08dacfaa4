/*
 * Read-only view of one task result: its outcome, BSSID and address.
 */
package com.zendelix.shared.external_project.aifa.esp_touch;

import java.net.InetAddress;

public interface IEsptouchResult {
	boolean isSuc();

	boolean isCancelled();

	String getBssid();

	InetAddress getInetAddress();
}
