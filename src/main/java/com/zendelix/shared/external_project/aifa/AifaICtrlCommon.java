/*
 * Keeps two numberings of the same ten air-conditioner buttons: the app's button types and the
 * device's web command ids. It builds lookup maps in both directions and a localized label array
 * in app button-type order. Each map call returns a new ConcurrentHashMap, so changes a caller
 * makes to one copy never reach another caller.
 */
package com.zendelix.shared.external_project.aifa;

import android.content.Context;

import com.zendelix.R;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Common variables, maps or functions for iController project.
 */

public class AifaICtrlCommon {
    // iController button type on app.
    public static final int AIR_BUTTON_TYPE_POWER = 0;
    /**
     * These values also serve as indexes into getButtonStringArray, whose labels follow the same
     * order from power at 0 to timer at 9.
     */
    public static final int AIR_BUTTON_TYPE_FAN = 1;
    public static final int AIR_BUTTON_TYPE_DIRECTION = 2;
    public static final int AIR_BUTTON_TYPE_SLEEP = 3;
    public static final int AIR_BUTTON_TYPE_FREEZE = 4;
    public static final int AIR_BUTTON_TYPE_FRESH = 5;
    public static final int AIR_BUTTON_TYPE_TEMP_UP = 6;
    public static final int AIR_BUTTON_TYPE_TEMP_DOWN = 7;
    public static final int AIR_BUTTON_TYPE_MODE = 8;
    public static final int AIR_BUTTON_TYPE_TIMER = 9;
    // iController button command id on device via web API.
    public static final int WEB_COMMAND_ID_BUTTON_POWER = 0;
    /**
     * Web command ids number the same buttons in a different order, so the two sets must never be
     * swapped. For example, fan is 1 as an app type but 2 as a web id, and direction is 2 as an
     * app type but 1 as a web id.
     */
    public static final int WEB_COMMAND_ID_BUTTON_DIRECTION = 1;
    public static final int WEB_COMMAND_ID_BUTTON_FAN = 2;
    public static final int WEB_COMMAND_ID_BUTTON_TEMP_UP = 3;
    public static final int WEB_COMMAND_ID_BUTTON_TEMP_DOWN = 4;
    public static final int WEB_COMMAND_ID_BUTTON_MODE = 5;
    public static final int WEB_COMMAND_ID_BUTTON_TIMER = 6;
    public static final int WEB_COMMAND_ID_BUTTON_FREEZE = 7;
    public static final int WEB_COMMAND_ID_BUTTON_SLEEP = 8;
    public static final int WEB_COMMAND_ID_BUTTON_FRESH = 9;
    // iController control type on device via web API.
    public static final int WEB_CONTROL_TYPE_TEMPERATURE = 0;
    public static final int WEB_CONTROL_TYPE_HUMIDITY = 1;
    public static final int WEB_CONTROL_TYPE_BRIGHTNESS = 2;

    /**
     * Get <iController Button Type -> Web Command ID> mapping table.
     * @return Mapping table.
     */
    public static ConcurrentMap<Integer,Integer> getToWebCmdIDMap(){
        // All ten app types from 0 to 9 are keys, so a lookup for any of them returns a web id,
        // and any other key returns null. Example: AIR_BUTTON_TYPE_FAN (1) maps to
        // WEB_COMMAND_ID_BUTTON_FAN (2).
        ConcurrentMap<Integer,Integer> mapToWebCmdID = new ConcurrentHashMap<Integer, Integer>();

        mapToWebCmdID.put(AIR_BUTTON_TYPE_POWER, WEB_COMMAND_ID_BUTTON_POWER);
        mapToWebCmdID.put(AIR_BUTTON_TYPE_FAN, WEB_COMMAND_ID_BUTTON_FAN);
        mapToWebCmdID.put(AIR_BUTTON_TYPE_DIRECTION, WEB_COMMAND_ID_BUTTON_DIRECTION);
        mapToWebCmdID.put(AIR_BUTTON_TYPE_SLEEP, WEB_COMMAND_ID_BUTTON_SLEEP);
        mapToWebCmdID.put(AIR_BUTTON_TYPE_FREEZE, WEB_COMMAND_ID_BUTTON_FREEZE);
        mapToWebCmdID.put(AIR_BUTTON_TYPE_FRESH, WEB_COMMAND_ID_BUTTON_FRESH);
        mapToWebCmdID.put(AIR_BUTTON_TYPE_TEMP_UP, WEB_COMMAND_ID_BUTTON_TEMP_UP);
        mapToWebCmdID.put(AIR_BUTTON_TYPE_TEMP_DOWN, WEB_COMMAND_ID_BUTTON_TEMP_DOWN);
        mapToWebCmdID.put(AIR_BUTTON_TYPE_MODE, WEB_COMMAND_ID_BUTTON_MODE);
        mapToWebCmdID.put(AIR_BUTTON_TYPE_TIMER, WEB_COMMAND_ID_BUTTON_TIMER);

        return mapToWebCmdID;
    }

    /**
     * Get <Web Command ID -> iController Button Type> mapping table.
     * @return Mapping table.
     */
    public static ConcurrentMap<Integer,Integer> getToAppButtonTypeMap(){
        // This is the exact inverse of getToWebCmdIDMap, since both pair the same ten buttons one
        // to one. Example: web id 1 maps back to AIR_BUTTON_TYPE_DIRECTION (2), and feeding that
        // into getToWebCmdIDMap gives 1 again.
        ConcurrentMap<Integer,Integer> mapToButtonType = new ConcurrentHashMap<Integer, Integer>();

        mapToButtonType.put(WEB_COMMAND_ID_BUTTON_POWER, AIR_BUTTON_TYPE_POWER);
        mapToButtonType.put(WEB_COMMAND_ID_BUTTON_DIRECTION, AIR_BUTTON_TYPE_DIRECTION);
        mapToButtonType.put(WEB_COMMAND_ID_BUTTON_FAN, AIR_BUTTON_TYPE_FAN);
        mapToButtonType.put(WEB_COMMAND_ID_BUTTON_TEMP_UP, AIR_BUTTON_TYPE_TEMP_UP);
        mapToButtonType.put(WEB_COMMAND_ID_BUTTON_TEMP_DOWN, AIR_BUTTON_TYPE_TEMP_DOWN);
        mapToButtonType.put(WEB_COMMAND_ID_BUTTON_FRESH, AIR_BUTTON_TYPE_FRESH);
        mapToButtonType.put(WEB_COMMAND_ID_BUTTON_SLEEP, AIR_BUTTON_TYPE_SLEEP);
        mapToButtonType.put(WEB_COMMAND_ID_BUTTON_FREEZE, AIR_BUTTON_TYPE_FREEZE);
        mapToButtonType.put(WEB_COMMAND_ID_BUTTON_MODE, AIR_BUTTON_TYPE_MODE);
        mapToButtonType.put(WEB_COMMAND_ID_BUTTON_TIMER, AIR_BUTTON_TYPE_TIMER);

        return mapToButtonType;
    }

    /**
     * Get iController button names in string array.
     * @param context Weak reference of current application's context.
     * @return iController button names.
     */
    public static String[] getButtonStringArray(WeakReference<Context> context){
        // A null reference yields a null array, so callers must handle null instead of an empty
        // array.
        String[] buttonStringArray = null;
        if(context != null){
            // The null check covers only the reference and not its referent, and get() is called
            // again for each label. The context must therefore still be alive for the whole call.
            // Entry i is the label for app button type i.
            buttonStringArray = new String[]{context.get().getString(R.string.Aifa_Schedule_Select_Power),
                    context.get().getString(R.string.Aifa_Schedule_Select_Fan),
                    context.get().getString(R.string.Aifa_Schedule_Select_Direction),
                    context.get().getString(R.string.Aifa_Schedule_Select_Sleep),
                    context.get().getString(R.string.Aifa_Schedule_Select_Freeze),
                    context.get().getString(R.string.Aifa_Schedule_Select_Fresh),
                    context.get().getString(R.string.Aifa_Schedule_Select_Temp_Up),
                    context.get().getString(R.string.Aifa_Schedule_Select_Temp_Down),
                    context.get().getString(R.string.Aifa_Schedule_Select_Mode),
                    context.get().getString(R.string.Aifa_Schedule_Select_Timer)};
        }

        return buttonStringArray;
    }
}
