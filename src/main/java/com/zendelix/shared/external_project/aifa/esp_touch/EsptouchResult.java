package com.zendelix.shared.external_project.aifa.esp_touch;

import java.net.InetAddress;

/**
 * One answer of a provisioned controller, or the single unsuccessful entry of a run that got none.
 */
public class EsptouchResult implements IEsptouchResult {
	private final boolean mIsSuc;
	private final boolean mIsCancelled;
	private final String mBssid;
	private final InetAddress mInetAddress;

	public EsptouchResult(boolean isSuc, boolean isCancelled, String bssid, InetAddress inetAddress) {
		mIsSuc = isSuc;
		mIsCancelled = isCancelled;
		mBssid = bssid;
		mInetAddress = inetAddress;
	}

	@Override
	public boolean isSuc() {
		return mIsSuc;
	}

	@Override
	public boolean isCancelled() {
		return mIsCancelled;
	}

	@Override
	public String getBssid() {
		return mBssid;
	}

	@Override
	public InetAddress getInetAddress() {
		return mInetAddress;
	}
}
