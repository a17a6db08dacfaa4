/*
 * Operations the add-camera fragments call on their host activity, reached by casting
 * getActivity(), such as moving to another numbered step.
 */
package com.zendelix.pad.addcamera;

/**
 * カメラ追加画面のFragmentからActivityを操作するためのインターフェース
 */
public interface AddCameraInterface {
   public void setFragment(int next);
   public void setSn(String sn);
   public boolean getAddMode();
   public void setWiFiSsid(String ssid, String cameraSerial);
   public void setCamModule(int cameraModule);
   public int getCamModule();
   public void callWebPageActivity( String url );
}
