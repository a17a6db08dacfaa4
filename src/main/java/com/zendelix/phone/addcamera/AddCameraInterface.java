/*
 * Host-activity contract; the fragments cast getActivity() to it to switch steps by number, read
 * the model and open web pages.
 */
package com.zendelix.phone.addcamera;

public interface AddCameraInterface {
	public void setFragment(int fragNo);
	public void setWiFiSsid(String ssid, String pwd);
	public void setSn(String sn);
	public void setCamModule(int model);
	public int getCamModule();
	public boolean getAddMode();
	public void callWebPageActivity(String url);
}
