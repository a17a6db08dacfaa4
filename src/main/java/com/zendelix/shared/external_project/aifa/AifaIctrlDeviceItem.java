/*
 * Plain holder for one iController's name, MAC address and serial id, with paired setters and
 * getters and no validation. Each field stays null until it is set.
 */
package com.zendelix.shared.external_project.aifa;

/**
 * Object for iController list.
 */

public class AifaIctrlDeviceItem {

    private String mName;
    private String mMacAddress;
    private String mSerialID;

    public void setName(String name){
        mName = name;
    }

    public String getName(){
        return mName;
    }

    public void setMacAddress(String macAddress){
        mMacAddress = macAddress;
    }

    public String getMacAddress(){
        return mMacAddress;
    }

    public void setSerialID(String serialID){
        mSerialID = serialID;
    }

    public String getSerialID(){
        return mSerialID;
    }
}
