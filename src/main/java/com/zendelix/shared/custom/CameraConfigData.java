/*
 * Builds a snapshot of one camera's settings from a JSON object. The constructor hands the object
 * to parse, which copies each key named in Keys through a mostly private setter. Along the way it
 * turns integer flags into booleans, day strings into SimpleTimeData ranges and JSON arrays into
 * lists. A second pass runs only when the serial number maps to one of the two SENSE device types;
 * it reads siren, sensor-email and threshold settings, using -10000 for absent thresholds and
 * converting temperatures when the unit lacks a lowercase "c". Both passes stop at the first
 * missing or mistyped key and leave the remaining fields as they were. Getters then expose the
 * fields, and SimpleTimeData is Parcelable and round-trips through its "HHMM-HHMM," text form.
 */
package com.zendelix.shared.custom;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraConfigData {
    /**
     * Log tag used by setInform's per-element debug line.
     */
    private static final String TAG = "CameraConfigData";

    private String name;
    private boolean led;
    /**
     * Kept as the raw integer from "camera"; isCamera treats any nonzero value, not just 1, as on.
     */
    private int camera;
    /**
     * True only when "schedule_on" holds exactly 1; any other integer, including 2, gives false.
     */
    private boolean schedule_on;
    /**
     * One range per weekday, Sunday through Saturday, each built by SimpleTimeData's string
     * constructor from the matching schedule_* key. They stay null on a fresh object if parse
     * failed before reaching them.
     */
    private SimpleTimeData schedule_sun;
    private SimpleTimeData schedule_mon;
    private SimpleTimeData schedule_tue;
    private SimpleTimeData schedule_wed;
    private SimpleTimeData schedule_thu;
    private SimpleTimeData schedule_fri;
    private SimpleTimeData schedule_sat;

    private boolean hd;

    private boolean audio_spk;
    private boolean audio_mic;
    private boolean night_vision;
    private boolean auto_night_vision;
    /**
     * Volume levels are stored as received, with no range check.
     */
    private int audio_mic_vl;
    private int audio_spk_vl;
    private int audio_chime_vl;

    /**
     * Like the other boolean flags here, each is true only when its key holds exactly 1.
     */
    private boolean mobile_alert_on;
    private boolean alert_on;
    private boolean alert_schedule;
    /**
     * Alert windows per weekday, parsed exactly like the schedule_* ranges.
     */
    private SimpleTimeData alert_sun;
    private SimpleTimeData alert_mon;
    private SimpleTimeData alert_tue;
    private SimpleTimeData alert_wed;
    private SimpleTimeData alert_thu;
    private SimpleTimeData alert_fri;
    private SimpleTimeData alert_sat;
    /**
     * Kept as integers rather than booleans so that isSleep_on can test for the value 2, while
     * isVmd_email and isAd_email collapse them to nonzero.
     */
    private int vmd_email;
    private int ad_email;
    private int vmd;
    private int ad;
    private int offline;
    private int vmd_sen;
    private int ad_sen;
    /**
     * Rebuilt as a new list on every parse, in JSON array order.
     */
    private ArrayList<String> alert_email;
    /**
     * One boolean per element of the "inform" array, so index i matches the i-th array entry.
     */
    private ArrayList<Boolean> inform;

    /**
     * The "tid" integer taken from the nested "timezone" object, not a top-level value.
     */
    private int timezone;
    private String sn;
    private boolean img_rotate;
    private boolean img_pwrfreq;
    private int mImgQuality;

    private boolean upgrade_firmware;
    private String version;
    private String latest_version;

    /**
     * Siren flags are filled only by the second parse pass; for other device types they stay 0 and
     * their getters return false.
     */
    private int mSirenEventMotion;
    private int mSirenEventAudio;
    private int mSirenEventTemperature;
    private int mSirenEventHumidity;
    private int mSirenEventIllumination;
    private int mSustainTime;

    /**
     * Temperature, humidity and illumination flags come from the *_email keys in the second pass.
     * Low battery, cover, SD card and doorbell come from power_email, cover_email, sdcard_email
     * and knock_email in the first pass.
     */
    private int mAlertEventTemperature;
    private int mAlertEventHumidity;
    private int mAlertEventIllumination;
    private int mAlertEventLowBattery;
    private int mAlertEventCoverRemoved;
    private int mAlertEventSdcardFailure;
    private int mAlertEventDoorBell;
    /**
     * Each threshold is -10000 when its JSON value is null or absent. Temperature bounds hold
     * whatever setAlertTemperatureValue produced: as received for a "c" unit, converted otherwise.
     */
    private int mAlertTemperatureHigherValue;
    private int mAlertTemperatureLowerValue;
    /**
     * Raw unit string; it stays null unless the second pass reached setAlertTemperatureValue.
     */
    private String mAlertTemperatureUnit;
    private int mAlertHumidityHigherValue;
    private int mAlertHumidityLowerValue;
    private int mAlertIlluminationHigherValue;
    private int mAlertIlluminationLowerValue;
    /**
     * Read from the "range" key, not a key named after battery.
     */
    private int mAlertLowBatteryAlertValue;

    private int mVmdMask;
    private String mVmdMaskConfig;

    private int mSirenVolume;

    private int mVmdThres;
    private int mVmdDelay;

    private int mRingSound;

    private int mSdcardInfo;

    /**
     * A from/to clock range held as four bytes, where -1 in every field marks an empty range. It
     * converts to and from the text form "HHMM-HHMM," and can travel in a Parcel.
     */
    public static class SimpleTimeData implements Parcelable {
        private static final String TAG = "SimpleTimeData";

        private byte fromHours;
        private byte fromMinutes;
        private byte toHours;
        private byte toMinutes;

        /**
         * Stores the four values as given, with no range check.
         */
        public SimpleTimeData(byte fromHours, byte fromMinutes, byte toHours, byte toMinutes) {
            this.fromHours = fromHours;
            this.fromMinutes = fromMinutes;
            this.toHours = toHours;
            this.toMinutes = toMinutes;
        }

        /**
         * Getters widen the byte to int, so an empty marker of -1 comes back as -1.
         */
        public int getFromHours() {
            return fromHours;
        }

        public int getFromMinutes() {
            return fromMinutes;
        }

        public int getToHours() {
            return toHours;
        }

        public int getToMinutes() {
            return toMinutes;
        }

        /**
         * Setters mutate in place. The outer class hands out these same objects, so a change here
         * also changes the owning config.
         */
        public void setFromHours(byte fromHours) {
            this.fromHours = fromHours;
        }

        public void setFromMinutes(byte fromMinutes) {
            this.fromMinutes = fromMinutes;
        }

        public void setToHours(byte toHours) {
            this.toHours = toHours;
        }

        public void setToMinutes(byte toMinutes) {
            this.toMinutes = toMinutes;
        }

        // format : 1999-1943,
        public SimpleTimeData(String time) {
            // Commas are removed and the text trimmed before splitting on "-", so "0830-1745,"
            // becomes ["0830", "1745"].
            String[] times = time.replace(",","").trim().split("-");
            // Zero parts occur only when the remaining text is made up of hyphens alone, such as
            // "-," (which is what toString writes for an empty range); that case yields all -1. An
            // empty string splits to one element, and three or more parts also match neither
            // branch, so all four fields stay 0.
            if (times.length == 0) {
                this.fromHours = -1;
                this.fromMinutes = -1;
                this.toHours = -1;
                this.toMinutes = -1;
            } else if (times.length == 2) {
                // Only the first four characters of each part are read, e.g. "0830" gives hour 8
                // and minute 30. A part shorter than four characters throws
                // StringIndexOutOfBoundsException, and non-digits throw NumberFormatException;
                // both are unchecked and escape parse's JSONException handlers.
                this.fromHours = Byte.parseByte(times[0].substring(0, 2));
                this.fromMinutes = Byte.parseByte(times[0].substring(2, 4));
                this.toHours = Byte.parseByte(times[1].substring(0, 2));
                this.toMinutes = Byte.parseByte(times[1].substring(2, 4));
            }
        }

        /**
         * Concatenates tens and units onto an empty string left to right, so 8 gives "0"+"8" =
         * "08" and 45 gives "45". Values 100 to 127 give three characters (127 gives "127"), and
         * negatives give "", so an all -1 range prints as "-,".
         */
        private String parseFormat(byte num) {
            return num < 0 ? "" : "" + num / 10 + num % 10;
        }

        @Override
        public String toString() {
            // Produces the same shape the string constructor accepts, e.g. 8:30 to 17:45 gives
            // "0830-1745,", and "-," reads back as all -1. Every call also writes the result to
            // the debug log under the tag "test".
            StringBuilder builder = new StringBuilder();
            builder.append(parseFormat(this.fromHours));
            builder.append(parseFormat(this.fromMinutes));
            builder.append("-");
            builder.append(parseFormat(this.toHours));
            builder.append(parseFormat(this.toMinutes));
            builder.append(",");
            DBLog.d("test", builder.toString());
            return builder.toString();
        }

        /**
         * Lets Android rebuild instances from a Parcel through the Parcel constructor.
         */
        public static final Parcelable.Creator<SimpleTimeData> CREATOR
                = new Parcelable.Creator<SimpleTimeData>() {
            public SimpleTimeData createFromParcel(Parcel in) {
                return new SimpleTimeData(in);
            }

            public SimpleTimeData[] newArray(int size) {
                return new SimpleTimeData[size];
            }
        };

        /**
         * Delegates to readFromParcel, so the field order is defined in one place for reading.
         */
        public SimpleTimeData(Parcel in) {
            readFromParcel(in);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes four bytes in the order fromHours, fromMinutes, toHours, toMinutes;
            // readFromParcel must read them in the same order, or hours and minutes would swap.
            dest.writeByte(fromHours);
            dest.writeByte(fromMinutes);
            dest.writeByte(toHours);
            dest.writeByte(toMinutes);
        }

        /**
         * Public, so an existing instance can be refilled. It consumes exactly the four bytes
         * writeToParcel wrote.
         */
        public void readFromParcel(Parcel in) {
            fromHours = in.readByte();
            fromMinutes = in.readByte();
            toHours = in.readByte();
            toMinutes = in.readByte();
        }
    }

    /**
     * JSON key names read by parse. Several strings repeat: "temperature", "humidity" and
     * "brightness" are read both inside the "siren" object and as top-level threshold objects,
     * "largerthan"/"lessthan" appear in each threshold object, and KEY_WAKEUP_VMD_AD equals
     * KEY_AD. Which object a key is looked up in decides its meaning.
     */
    public static class Keys {
        public static final String KEY_NAME = "name";
        public static final String KEY_LED = "led";
        public static final String KEY_CAMERA = "camera";

        public static final String KEY_SLEEP = "sleep";
        public static final String KEY_SCHEDULE_ON = "schedule_on";
        public static final String KEY_SCHEDULE_SUN = "schedule_sun";
        public static final String KEY_SCHEDULE_MON = "schedule_mon";
        public static final String KEY_SCHEDULE_TUE = "schedule_tue";
        public static final String KEY_SCHEDULE_WED = "schedule_wed";
        public static final String KEY_SCHEDULE_THR = "schedule_thu";
        public static final String KEY_SCHEDULE_FRI = "schedule_fri";
        public static final String KEY_SCHEDULE_SAT = "schedule_sat";

        public static final String KEY_HD = "hd";
        public static final String KEY_IMG_ROTATE = "img_rotate";
        public static final String KEY_IMG_PWRFREQ = "img_pwrfreq";
        public static final String KEY_IMG_QUALITY = "img_quality";

        public static final String KEY_AUDIO_SPK = "audio_spk";
        public static final String KEY_AUDIO_MIC = "audio_mic";
        public static final String KEY_AUDIO_MIC_VL = "audio_mic_vl";
        public static final String KEY_AUDIO_SPK_VL = "audio_spk_vl";
        /**
         * The chime volume key has no "audio_" prefix, unlike the other two volume keys.
         */
        public static final String KEY_AUDIO_CHIME_VL = "chime_vl";

        public static final String KEY_NIGHT_VISION = "night_vision";
        public static final String KEY_AUTO_NIGHT_VISION = "auto_night_vision";

        /**
         * Mobile alerts read the key "alert_on", while the alert_on field reads "camera_alert_on",
         * so field names and key names don't line up here.
         */
        public static final String KEY_MOBILE_ALERT_ON = "alert_on";
        public static final String KEY_ALERT_ON = "camera_alert_on";

        public static final String KEY_ALERT_SCHEDULE = "alert_schedule";
        public static final String KEY_ALERT_SUN = "alert_sun";
        public static final String KEY_ALERT_MON = "alert_mon";
        public static final String KEY_ALERT_TUE = "alert_tue";
        public static final String KEY_ALERT_WED = "alert_wed";
        public static final String KEY_ALERT_THR = "alert_thu";
        public static final String KEY_ALERT_FRI = "alert_fri";
        public static final String KEY_ALERT_SAT = "alert_sat";
        public static final String KEY_VMD_EMAIL = "vmd_email";
        public static final String KEY_AD_EMAIL = "ad_email";
        public static final String KEY_VMD = "vmd";
        public static final String KEY_AD = "ad";
        public static final String KEY_OFFLINE = "offline";

        public static final String KEY_UPGRADE_FIRMWARE = "upgrade_firmware";
        public static final String KEY_VERSION = "version";
        public static final String KEY_LATEST_VERSION = "latest_version";

        public static final String KEY_SIREN_EVENT = "siren";
        public static final String KEY_SIREN_EVENT_MOTION = "motion";
        public static final String KEY_SIREN_EVENT_AUDIO = "audio";
        public static final String KEY_SIREN_EVENT_TEMPERATURE = "temperature";
        public static final String KEY_SIREN_EVENT_HUMIDITY = "humidity";
        public static final String KEY_SIREN_EVENT_ILLUMINATION = "brightness";

        public static final String KEY_TEMPERATURE_EMAIL = "temperature_email";
        public static final String KEY_HUMIDITY_EMAIL = "humidity_email";
        public static final String KEY_ILLUMINATION_EMAIL = "brightness_email";

        public static final String KEY_ALERT_EVENT_TEMPERATURE = "temperature";
        /**
         * "largerthan" feeds the higher bound and "lessthan" the lower bound in each threshold
         * object.
         */
        public static final String KEY_ALERT_EVENT_TEMPERATURE_H = "largerthan";
        public static final String KEY_ALERT_EVENT_TEMPERATURE_L = "lessthan";
        public static final String KEY_ALERT_EVENT_HUMIDITY = "humidity";
        public static final String KEY_ALERT_EVENT_HUMIDITY_H = "largerthan";
        public static final String KEY_ALERT_EVENT_HUMIDITY_L = "lessthan";
        public static final String KEY_ALERT_EVENT_ILLUMINATION = "brightness";
        public static final String KEY_ALERT_EVENT_ILLUMINATION_H = "largerthan";
        public static final String KEY_ALERT_EVENT_ILLUMINATION_L = "lessthan";
        public static final String KEY_ALERT_EVENT_UNIT = "unit";
        /**
         * Looked up inside the "unit" object to get the temperature unit string.
         */
        public static final String KEY_ALERT_EVENT_UNIT_T = "temperature";

        public static final String KEY_SIREN_SUSTAIN = "sustain";

        public static final String KEY_POWER_EMAIL = "power_email";
        public static final String KEY_COVER_EMAIL = "cover_email";
        public static final String KEY_SDCARD_EMAIL = "sdcard_email";
        public static final String KEY_KNOCK_EMAIL = "knock_email";

        public static final String KEY_WAKEUP_VMD_AD = "ad";

        public static final String KEY_ALERT_VMD_MASK = "vmd_mask";
        public static final String KEY_ALERT_VMD_MASK_CONFIG = "vmd_mask_config";

        public static final String KEY_AUDIO_RING = "ring";

        public static final String KEY_SIREN_VOLUME = "volume";

        public static final String KEY_VMD_THRES = "vmd_thres";
        public static final String KEY_VMD_DELAY = "vmd_delay";

        public static final String KEY_ALERT_EMAIL = "alert_email";
        public static final String KEY_INFORM = "inform";

        public static final String KEY_SN = "sn";
        public static final String KEY_TIMEZONE = "timezone";
        public static final String KEY_TIMEZONE_DATA_TID = "tid";

        /**
         * "range" is stored as the low-battery alert value.
         */
        public static final String KEY_RANGE = "range";

        public static final String KEY_VMD_SEN = "vmd_sen";
        public static final String KEY_AD_SEN = "ad_sen";

        public static final String KEY_SDCARD = "sdcard";
    }

    /**
     * All state comes from parse. JSON errors there are printed, not thrown, so a new object can
     * be partly filled; unchecked errors from SimpleTimeData string parsing do propagate out of
     * the constructor.
     */
    public CameraConfigData(JSONObject data) {
        parse(data);
    }

    /**
     * Public and reusable on the same instance: a later call overwrites only the fields whose keys
     * it reaches, and the rest keep their earlier values.
     */
    public void parse(JSONObject data) {
        try {
            // getString and getInt throw JSONException on a missing key or an unconvertible value.
            // The first throw jumps to the catch and skips every later setter in this block; for
            // example, if "hd" is missing, the schedules are set but image, audio, alert, sn and
            // version fields are not.
            setName(data.getString(Keys.KEY_NAME));

            // Only the integer 1 maps to true; 0, 2 or any other value maps to false.
            setLed(data.getInt(Keys.KEY_LED) == 1);
            setCamera(data.getInt(Keys.KEY_CAMERA));

            setSchedule_on(data.getInt(Keys.KEY_SCHEDULE_ON) == 1);
            setSchedule_sun(data.getString(Keys.KEY_SCHEDULE_SUN));
            setSchedule_mon(data.getString(Keys.KEY_SCHEDULE_MON));
            setSchedule_tue(data.getString(Keys.KEY_SCHEDULE_TUE));
            setSchedule_wed(data.getString(Keys.KEY_SCHEDULE_WED));
            setSchedule_thu(data.getString(Keys.KEY_SCHEDULE_THR));
            setSchedule_fri(data.getString(Keys.KEY_SCHEDULE_FRI));
            setSchedule_sat(data.getString(Keys.KEY_SCHEDULE_SAT));

            setHd(data.getInt(Keys.KEY_HD) == 1);
            setImgQuality(data.getInt(Keys.KEY_IMG_QUALITY));
            setImg_pwrfreq(data.getInt(Keys.KEY_IMG_PWRFREQ) == 1);
            setAudio_spk(data.getInt(Keys.KEY_AUDIO_SPK) == 1);
            setAudio_mic(data.getInt(Keys.KEY_AUDIO_MIC) == 1);

            setNight_vision(data.getInt(Keys.KEY_NIGHT_VISION) == 1);
            setAuto_night_vision(data.getInt(Keys.KEY_AUTO_NIGHT_VISION) == 1);
            setAlert_schedule(data.getInt(Keys.KEY_ALERT_SCHEDULE) == 1);
            setMobileAlert_on(data.getInt(Keys.KEY_MOBILE_ALERT_ON) == 1);
            setAlert_on(data.getInt(Keys.KEY_ALERT_ON) == 1);

            setAlert_sun(data.getString(Keys.KEY_ALERT_SUN));
            setAlert_mon(data.getString(Keys.KEY_ALERT_MON));
            setAlert_tue(data.getString(Keys.KEY_ALERT_TUE));
            setAlert_wed(data.getString(Keys.KEY_ALERT_WED));
            setAlert_thu(data.getString(Keys.KEY_ALERT_THR));
            setAlert_fri(data.getString(Keys.KEY_ALERT_FRI));
            setAlert_sat(data.getString(Keys.KEY_ALERT_SAT));

            setVmd_email(data.getInt(Keys.KEY_VMD_EMAIL));
            setAd_email(data.getInt(Keys.KEY_AD_EMAIL));
            setVmd(data.getInt(Keys.KEY_VMD));
            setAd(data.getInt(Keys.KEY_AD));
            setOffline(data.getInt(Keys.KEY_OFFLINE));
            setVmd_sen(data.getInt(Keys.KEY_VMD_SEN));
            setVmdThres(data.getInt(Keys.KEY_VMD_THRES));
            setVmdDelay(data.getInt(Keys.KEY_VMD_DELAY));
            setAd_sen(data.getInt(Keys.KEY_AD_SEN));

            // Both arrays are required keys. Each parse replaces the lists with new ones rather
            // than appending.
            setAlert_email(data.getJSONArray(Keys.KEY_ALERT_EMAIL));
            setInform(data.getJSONArray(Keys.KEY_INFORM));

            // sn is set this late but drives the second block below. If the first block threw
            // before this point, sn keeps its previous value, which is null on a fresh object.
            setSn(data.getString(Keys.KEY_SN));
            setImgRotate(data.getInt(Keys.KEY_IMG_ROTATE) == 1);
            setAudio_mic_vl(data.getInt(Keys.KEY_AUDIO_MIC_VL));
            setAudio_spk_vl(data.getInt(Keys.KEY_AUDIO_SPK_VL));
            setAudio_chime_vl(data.getInt(Keys.KEY_AUDIO_CHIME_VL));
            setAudio_ring(data.getInt(Keys.KEY_AUDIO_RING));

            // The timezone is a nested object; a missing "timezone" or "tid" aborts the rest of
            // this block.
            setTimezone(data.getJSONObject(Keys.KEY_TIMEZONE).getInt(Keys.KEY_TIMEZONE_DATA_TID));

            setUpgrade_firmware(data.getInt(Keys.KEY_UPGRADE_FIRMWARE) == 1);
            setVersion(data.getString(Keys.KEY_VERSION));
            setLatestVersion(data.getString(Keys.KEY_LATEST_VERSION));

            setVmdMask(data.getInt(Keys.KEY_ALERT_VMD_MASK));
            setVmdMaskConfig(data.getString(Keys.KEY_ALERT_VMD_MASK_CONFIG));

            setAlertEventLowBattery(data.getInt(Keys.KEY_POWER_EMAIL));
            setAlertEventCoverRemoved(data.getInt(Keys.KEY_COVER_EMAIL));
            setAlertEventSdcardFailure(data.getInt(Keys.KEY_SDCARD_EMAIL));
            setAlertEventDoorBell(data.getInt(Keys.KEY_KNOCK_EMAIL));

            setAlertLowBatteryAlertValue(data.getInt(Keys.KEY_RANGE));

            setSirenVolume(data.getInt(Keys.KEY_SIREN_VOLUME));

            // The last key of the first pass, so any earlier failure leaves the SD card value at
            // its previous value, 0 on a fresh object.
            setSdcardInfo(data .getInt(Keys.KEY_SDCARD));

        } catch (JSONException e) {
            // The exception is only printed; callers get no signal that fields were skipped.
            e.printStackTrace();
        }

        // Sensor, siren and threshold settings are read only for the two SENSE types. For every
        // other type those fields stay 0 and the temperature unit stays null.
        if ( MySpotCamGlobalVariable.checkSpotCamType(this.sn)
                                            == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_SENSE_PRO ||
             MySpotCamGlobalVariable.checkSpotCamType(this.sn)
                                            == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_SENSE) {

            try {
                // The log argument itself calls getJSONObject on "humidity", so a missing humidity
                // object throws here before any field in this block is set.
                DBLog.d("RobinDebug", "[SetAlertActivity] isNull(Keys.KEY_ALERT_EVENT_HUMIDITY_L) = " +
                    data.getJSONObject(Keys.KEY_ALERT_EVENT_HUMIDITY)
                        .isNull(Keys.KEY_ALERT_EVENT_HUMIDITY_L));
                    setAlertEventTemperature(data.getInt(Keys.KEY_TEMPERATURE_EMAIL));
                    setAlertEventHumidity(data.getInt(Keys.KEY_HUMIDITY_EMAIL));
                    setAlertEventIllumination(data.getInt(Keys.KEY_ILLUMINATION_EMAIL));

                    // The five siren flags come from the nested "siren" object, not from the
                    // top-level objects with the same key names.
                    setSirenEventAudio(data.getJSONObject(Keys.KEY_SIREN_EVENT).getInt(Keys.KEY_SIREN_EVENT_AUDIO));
                    setSirenEventMotion(data.getJSONObject(Keys.KEY_SIREN_EVENT).getInt(Keys.KEY_SIREN_EVENT_MOTION));
                    setSirenEventTemperature(data.getJSONObject(Keys.KEY_SIREN_EVENT).getInt(Keys.KEY_SIREN_EVENT_TEMPERATURE));
                    setSirenEventHumidity(data.getJSONObject(Keys.KEY_SIREN_EVENT).getInt(Keys.KEY_SIREN_EVENT_HUMIDITY));
                    setSirenEventIllumination(data.getJSONObject(Keys.KEY_SIREN_EVENT).getInt(Keys.KEY_SIREN_EVENT_ILLUMINATION));

                    // Each bound becomes -10000 when the key is absent or JSON null (org.json's
                    // isNull is true for both), otherwise its integer. The unit string comes from
                    // the "unit" object and decides whether setAlertTemperatureValue converts the
                    // bounds.
                    setAlertTemperatureValue(data.getJSONObject(Keys.KEY_ALERT_EVENT_TEMPERATURE).isNull(Keys.KEY_ALERT_EVENT_TEMPERATURE_L) ? -10000 : data.getJSONObject(Keys.KEY_ALERT_EVENT_TEMPERATURE).getInt(Keys.KEY_ALERT_EVENT_TEMPERATURE_L),
                            data.getJSONObject(Keys.KEY_ALERT_EVENT_TEMPERATURE).isNull(Keys.KEY_ALERT_EVENT_TEMPERATURE_H) ? -10000 :data.getJSONObject(Keys.KEY_ALERT_EVENT_TEMPERATURE).getInt(Keys.KEY_ALERT_EVENT_TEMPERATURE_H),
                            data.getJSONObject(Keys.KEY_ALERT_EVENT_UNIT).getString(Keys.KEY_ALERT_EVENT_UNIT_T));
                    // Humidity bounds use the same -10000 sentinel but are stored without any unit
                    // conversion.
                    if ( data.getJSONObject(Keys.KEY_ALERT_EVENT_HUMIDITY)
                            .isNull(Keys.KEY_ALERT_EVENT_HUMIDITY_L) ) {
                    setAlertHumidityLowerValue(-10000);
                    } else {
                        setAlertHumidityLowerValue(data
                                .getJSONObject(Keys.KEY_ALERT_EVENT_HUMIDITY)
                                .getInt(Keys.KEY_ALERT_EVENT_HUMIDITY_L));
                    }
                    if ( data.getJSONObject(Keys.KEY_ALERT_EVENT_HUMIDITY)
                            .isNull(Keys.KEY_ALERT_EVENT_HUMIDITY_H) ) {
                        setAlertHumidityHigherValue(-10000);
                    } else {
                        setAlertHumidityHigherValue(data
                                .getJSONObject(Keys.KEY_ALERT_EVENT_HUMIDITY)
                                .getInt(Keys.KEY_ALERT_EVENT_HUMIDITY_H));
                    }
                    // Illumination bounds follow the same null-to-sentinel rule as humidity.
                    if ( data.getJSONObject(Keys.KEY_ALERT_EVENT_ILLUMINATION)
                            .isNull(Keys.KEY_ALERT_EVENT_ILLUMINATION_L) ) {
                        setAlertIlluminationLowerValue(-10000);
                    } else {
                        setAlertIlluminationLowerValue(data
                                .getJSONObject(Keys.KEY_ALERT_EVENT_ILLUMINATION)
                                .getInt(Keys.KEY_ALERT_EVENT_ILLUMINATION_L));
                    }
                    if ( data.getJSONObject(Keys.KEY_ALERT_EVENT_ILLUMINATION)
                            .isNull(Keys.KEY_ALERT_EVENT_ILLUMINATION_H) ) {
                        setAlertIlluminationHigherValue(-10000);
                    } else {
                        setAlertIlluminationHigherValue(data
                                .getJSONObject(Keys.KEY_ALERT_EVENT_ILLUMINATION)
                                .getInt(Keys.KEY_ALERT_EVENT_ILLUMINATION_H));
                    }

                    // Read last, so any failure earlier in this block leaves the sustain time
                    // unset.
                    setSirenSustainTime(data.getInt(Keys.KEY_SIREN_SUSTAIN));

            } catch (JSONException e) {
                // Printed and swallowed like the first block; fields already set before the
                // failure keep their new values.
                e.printStackTrace();
            }
        }
    }

    public String getName() {
        return name;
    }

    public boolean isLed() {
        return led;
    }

    /**
     * Any nonzero "camera" value counts as on.
     */
    public boolean isCamera() {
        return camera != 0;
    }

    public boolean isSchedule_on() {
        return schedule_on;
    }

    /**
     * True when either email code equals exactly 2. Because isVmd_email and isAd_email test
     * nonzero, a 2 also makes those true; e.g. vmd_email 2 and ad_email 0 give sleep true,
     * isVmd_email true, isAd_email false.
     */
    public boolean isSleep_on() {
        return (vmd_email == 2 || ad_email == 2);
    }

    /**
     * One of the few public setters. It changes only this in-memory copy; nothing in this class
     * writes values back to JSON.
     */
    public void setAlert_on(boolean alert_on) {
        this.alert_on = alert_on;
    }

    /**
     * Stores the raw integer; the getVmd and getAd getters return it unchanged.
     */
    public void setVmd(int vmd) {
        this.vmd = vmd;
    }

    public void setAd(int ad) {
        this.ad = ad;
    }

    /**
     * Returns a new list each call, with Sunday at index 0 through Saturday at index 6. The
     * elements are the live SimpleTimeData objects, and any may be null if parse stopped early.
     */
    public ArrayList<SimpleTimeData> getScheduleAll () {
        ArrayList<SimpleTimeData> schedules = new ArrayList<>();
        schedules.add(schedule_sun);
        schedules.add(schedule_mon);
        schedules.add(schedule_tue);
        schedules.add(schedule_wed);
        schedules.add(schedule_thu);
        schedules.add(schedule_fri);
        schedules.add(schedule_sat);
        return schedules;
    }

    /**
     * Same layout as getScheduleAll, Sunday at index 0, but over the alert windows.
     */
    public ArrayList<SimpleTimeData> getAlertScheduleAll () {
        ArrayList<SimpleTimeData> schedules = new ArrayList<>();
        schedules.add(alert_sun);
        schedules.add(alert_mon);
        schedules.add(alert_tue);
        schedules.add(alert_wed);
        schedules.add(alert_thu);
        schedules.add(alert_fri);
        schedules.add(alert_sat);
        return schedules;
    }

    public SimpleTimeData getSchedule_sun() {
        return schedule_sun;
    }

    public SimpleTimeData getSchedule_mon() {
        return schedule_mon;
    }

    public SimpleTimeData getSchedule_tue() {
        return schedule_tue;
    }

    public SimpleTimeData getSchedule_wed() {
        return schedule_wed;
    }

    public SimpleTimeData getSchedule_thu() {
        return schedule_thu;
    }

    public SimpleTimeData getSchedule_fri() {
        return schedule_fri;
    }

    public SimpleTimeData getSchedule_sat() {
        return schedule_sat;
    }

    public boolean isHd() {
        return hd;
    }

    public boolean isImg_pwrfreq() {
        return img_pwrfreq;
    }

    public boolean isAudio_spk() {
        return audio_spk;
    }

    public boolean isAudio_mic() {
        return audio_mic;
    }

    public boolean isNight_vision() {
        return night_vision;
    }

    public boolean isAuto_night_vision() {
        return auto_night_vision;
    }

    public int getAudio_mic_vl() {
        return audio_mic_vl;
    }

    public int getAudio_spk_vl() {
        return audio_spk_vl;
    }

    public int getAudio_chime_vl() {
        return audio_chime_vl;
    }

    public boolean isMobileAlert_on() {
        return mobile_alert_on;
    }

    public boolean isAlert_on() {
        return alert_on;
    }

    public boolean isAlert_schedule() {
        return alert_schedule;
    }

    public boolean isUpgrade_firmware() {
        return upgrade_firmware;
    }

    /**
     * Keys are Calendar constants, Sunday = 1 through Saturday = 7, so Monday is key 2 here but
     * index 1 in getAlertScheduleAll. A new HashMap is built on each call, but the values are the
     * live objects.
     */
    public Map<Integer, SimpleTimeData> getAlertAll() {
        Map<Integer, SimpleTimeData> alerts = new HashMap<>();
        alerts.put(Calendar.SUNDAY, alert_sun);
        alerts.put(Calendar.MONDAY, alert_mon);
        alerts.put(Calendar.TUESDAY, alert_tue);
        alerts.put(Calendar.WEDNESDAY, alert_wed);
        alerts.put(Calendar.THURSDAY, alert_thu);
        alerts.put(Calendar.FRIDAY, alert_fri);
        alerts.put(Calendar.SATURDAY, alert_sat);
        return alerts;
    }

    public SimpleTimeData getAlert_sun() {
        return alert_sun;
    }

    public SimpleTimeData getAlert_mon() {
        return alert_mon;
    }

    public SimpleTimeData getAlert_tue() {
        return alert_tue;
    }

    public SimpleTimeData getAlert_wed() {
        return alert_wed;
    }

    public SimpleTimeData getAlert_thu() {
        return alert_thu;
    }

    public SimpleTimeData getAlert_fri() {
        return alert_fri;
    }

    public SimpleTimeData getAlert_sat() {
        return alert_sat;
    }

    /**
     * Any nonzero code, including the value 2 that isSleep_on looks for, reads as true.
     */
    public boolean isVmd_email() {
        return vmd_email != 0;
    }

    public boolean isAd_email() {
        return ad_email != 0;
    }

    public int getVmd() {
        return vmd;
    }

    public int getAd() {
        return ad;
    }

    /**
     * Any nonzero "offline" value reads as true.
     */
    public boolean isOffline() {
        return offline != 0;
    }

    /**
     * Returns the raw sensitivity integer from "vmd_sen"; no boolean conversion happens despite
     * the prefix.
     */
    public int isVmd_sen() {
        return vmd_sen;
    }

    public int isAd_sen() {
        return ad_sen;
    }

    /**
     * Returns the field itself, so a caller's edits change this object's list until the next parse
     * replaces it.
     */
    public ArrayList<String> getAlert_email() {
        return alert_email;
    }

    /**
     * Also returns the live list; element i reflects the i-th "inform" entry after setInform's
     * "1"/"true" test.
     */
    public ArrayList<Boolean> getInform() {
        return inform;
    }

    public int getTimezone() {
        return timezone;
    }

    public String getSn() {
        return sn;
    }

    public boolean getImgRotate() {
        return img_rotate;
    }

    /**
     * Reads the same field as isImg_pwrfreq.
     */
    public boolean getImgPwrfreq() {
        return img_pwrfreq;
    }

    public String getVersion() {
        return version;
    }

    public String getLatestVersion() {
        return latest_version;
    }

    /**
     * Public, and also the setter parse uses for "img_pwrfreq".
     */
    public void setImg_pwrfreq(boolean img_pwrfreq) {
        this.img_pwrfreq = img_pwrfreq;
    }

    /**
     * Public, so callers can update the version fields after parse.
     */
    public void setVersion(String version) {
        this.version = version;
    }

    public void setLatestVersion(String latest_version) {
        this.latest_version = latest_version;
    }

    public void setUpgrade_firmware(boolean upgrade_firmware) {
        this.upgrade_firmware = upgrade_firmware;
    }

    /**
     * The private setters are reached only from parse.
     */
    private void setName(String name) {
        this.name = name;
    }

    private void setLed(boolean led) {
        this.led = led;
    }

    private void setCamera(int camera) {
        this.camera = camera;
    }

    private void setSchedule_on(boolean schedule_on) {
        this.schedule_on = schedule_on;
    }

    /**
     * Each schedule setter builds a new SimpleTimeData. A malformed day string throws an unchecked
     * exception that aborts the whole parse, not just this day.
     */
    private void setSchedule_sun(String schedule_sun) {
        this.schedule_sun = new SimpleTimeData(schedule_sun);
    }

    private void setSchedule_mon(String schedule_mon) {
        this.schedule_mon = new SimpleTimeData(schedule_mon);
    }

    private void setSchedule_tue(String schedule_tue) {
        this.schedule_tue = new SimpleTimeData(schedule_tue);
    }

    private void setSchedule_wed(String schedule_wed) {
        this.schedule_wed = new SimpleTimeData(schedule_wed);
    }

    private void setSchedule_thu(String schedule_thu) {
        this.schedule_thu = new SimpleTimeData(schedule_thu);
    }

    private void setSchedule_fri(String schedule_fri) {
        this.schedule_fri = new SimpleTimeData(schedule_fri);
    }

    private void setSchedule_sat(String schedule_sat) {
        this.schedule_sat = new SimpleTimeData(schedule_sat);
    }

    private void setHd(boolean hd) {
        this.hd = hd;
    }

    private void setAudio_spk(boolean audio_spk) {
        this.audio_spk = audio_spk;
    }

    private void setAudio_mic(boolean audio_mic) {
        this.audio_mic = audio_mic;
    }

    private void setNight_vision(boolean night_vision) {
        this.night_vision = night_vision;
    }

    private void setAuto_night_vision(boolean auto_night_vision) {
        this.auto_night_vision = auto_night_vision;
    }

    private void setAudio_mic_vl(int audio_mic_vl) {
        this.audio_mic_vl = audio_mic_vl;
    }

    private void setAudio_spk_vl(int audio_spk_vl) {
        this.audio_spk_vl = audio_spk_vl;
    }

    private void setAudio_chime_vl(int audio_chime_vl) {
        this.audio_chime_vl = audio_chime_vl;
    }

    private void setMobileAlert_on(boolean mobile_alert_on) {
        this.mobile_alert_on = mobile_alert_on;
    }

    private void setAlert_schedule(boolean alert_schedule) {
        this.alert_schedule = alert_schedule;
    }

    /**
     * Alert day setters share the schedule setters' parsing and failure behaviour.
     */
    private void setAlert_sun(String alert_sun) {
        this.alert_sun = new SimpleTimeData(alert_sun);
    }

    private void setAlert_mon(String alert_mon) {
        this.alert_mon = new SimpleTimeData(alert_mon);
    }

    private void setAlert_tue(String alert_tue) {
        this.alert_tue = new SimpleTimeData(alert_tue);
    }

    private void setAlert_wed(String alert_wed) {
        this.alert_wed = new SimpleTimeData(alert_wed);
    }

    private void setAlert_thu(String alert_thu) {
        this.alert_thu = new SimpleTimeData(alert_thu);
    }

    private void setAlert_fri(String alert_fri) {
        this.alert_fri = new SimpleTimeData(alert_fri);
    }

    private void setAlert_sat(String alert_sat) {
        this.alert_sat = new SimpleTimeData(alert_sat);
    }

    private void setVmd_email(int vmd_email) {
        this.vmd_email = vmd_email;
    }

    private void setAd_email(int ad_email) {
        this.ad_email = ad_email;
    }

    private void setOffline(int offline) {
        this.offline = offline;
    }

    private void setVmd_sen(int vmd_sen) {
        // Logs each sensitivity under the "sensitivity" tag before storing it.
        DBLog.d("sensitivity", "vmd_sen " + vmd_sen);
        this.vmd_sen = vmd_sen;
    }

    private void setAd_sen(int ad_sen) {
        DBLog.d("sensitivity", "ad_sen " + ad_sen);
        this.ad_sen = ad_sen;
    }

    /**
     * Starts a new list before reading, so if getString throws partway, the partly filled list
     * stays in place and the exception propagates to parse's catch.
     */
    private void setAlert_email(JSONArray array) throws JSONException {
        this.alert_email = new ArrayList<>();
        for(int i=0; i<array.length(); i++) {
            alert_email.add(array.getString(i));
        }
    }

    /**
     * An element is true only when it is "1" or "true" in any letter case; "0", "false" or "yes"
     * give false. Each raw element is also logged.
     */
    private void setInform(JSONArray array) throws JSONException {
        this.inform = new ArrayList<>();
        for(int i=0; i<array.length(); i++) {
            String value = array.getString(i);
            inform.add("1".equals(value) || "true".equalsIgnoreCase(value));
            DBLog.d(TAG, "setInform[" + i + "]=" + array.getString(i));
        }
    }

    private void setTimezone(int timezone) {
        this.timezone = timezone;
    }

    private void setSn(String sn) {
        this.sn = sn;
    }

    private void setImgRotate(boolean img_rotate) {
        this.img_rotate = img_rotate;
    }

    /**
     * Fed from the top-level "sustain" key in the second pass.
     */
    private void setSirenSustainTime(int sustainTime) {
        this.mSustainTime = sustainTime;
    }

    public int getSustainTime() {
        return this.mSustainTime;
    }

    private void setSirenEventAudio(int event) {
        this.mSirenEventAudio = event;
    }

    /**
     * Siren getters report nonzero as true; all stay false for device types the second pass skips.
     */
    public boolean isSirenEventAudio() {
        return this.mSirenEventAudio != 0;
    }

    private void setSirenEventMotion(int event) {
        this.mSirenEventMotion = event;
    }

    public boolean isSirenEventMotion() {
        return this.mSirenEventMotion != 0;
    }

    private void setSirenEventTemperature(int event) {
        this.mSirenEventTemperature = event;
    }

    public boolean isSirenEventTemperature() {
        return this.mSirenEventTemperature != 0;
    }

    private void setSirenEventHumidity(int event) {
        this.mSirenEventHumidity = event;
    }

    public boolean isSirenEventHumidity() {
        return this.mSirenEventHumidity != 0;
    }

    private void setSirenEventIllumination(int event) {
        this.mSirenEventIllumination = event;
    }

    public boolean isSirenEventIllumination() {
        return this.mSirenEventIllumination != 0;
    }

    /**
     * Event getters follow the same nonzero-is-true rule.
     */
    private void setAlertEventTemperature(int event) {
        this.mAlertEventTemperature = event;
    }

    public boolean isAlertEventTemperature() {
        return this.mAlertEventTemperature != 0;
    }

    private void setAlertEventHumidity(int event) {
        this.mAlertEventHumidity = event;
    }

    public boolean isAlertEventHumidity() {
        return this.mAlertEventHumidity != 0;
    }

    private void setAlertEventIllumination(int event) {
        this.mAlertEventIllumination = event;
    }

    public boolean isAlertEventIllumination() {
        return this.mAlertEventIllumination != 0;
    }

    private void setAlertEventLowBattery(int event) {
        this.mAlertEventLowBattery = event;
    }

    public boolean isAlertEventLowBattery() {
        return this.mAlertEventLowBattery != 0;
    }

    private void setAlertEventCoverRemoved(int event) {
        this.mAlertEventCoverRemoved = event;
    }

    public boolean isAlertEventCoverRemoved() {
        return this.mAlertEventCoverRemoved != 0;
    }

    private void setAlertEventSdcardFailure(int event) {
        this.mAlertEventSdcardFailure = event;
    }

    public boolean isAlertEventSdcardFailure() {
        return this.mAlertEventSdcardFailure != 0;
    }

    private void setAlertEventDoorBell(int event) {
        this.mAlertEventDoorBell = event;
    }

    public boolean isAlertEventDoorBell() {
        return this.mAlertEventDoorBell != 0;
    }

    /**
     * The unit is stored first. A unit containing a lowercase "c" keeps both bounds as received;
     * otherwise each non-sentinel bound is treated as Celsius and converted to Fahrenheit, then
     * truncated, e.g. 25 gives 25*1.8+32 = 77 and 1 gives 33.8, stored as 33. The -10000 sentinel
     * is copied unchanged, because converting it would give -17968.
     */
    private void setAlertTemperatureValue(int lower, int higher, String unit) {
        this.mAlertTemperatureUnit = unit;
        if (unit.contains("c")) {
            this.mAlertTemperatureLowerValue = lower;
            this.mAlertTemperatureHigherValue = higher;
        } else {
            if (lower != -10000) {
                this.mAlertTemperatureLowerValue = (int) (lower * 1.8f + 32);
            } else {
                this.mAlertTemperatureLowerValue = lower;
            }
            if (higher != -10000) {
                this.mAlertTemperatureHigherValue = (int) (higher * 1.8f + 32);
            } else {
                this.mAlertTemperatureHigherValue = higher;
            }
        }
    }

    public int getAlertTemperatureLowerValue() {
        return this.mAlertTemperatureLowerValue;
    }

    public int getAlertTemperatureHigherValue() {
        return this.mAlertTemperatureHigherValue;
    }

    /**
     * Uses the same lowercase "c" test as setAlertTemperatureValue. The unit is null unless the
     * second pass reached that setter, and then contains throws NullPointerException, so call it
     * only for the two SENSE types after a successful temperature parse.
     */
    public boolean isAlertTemperatureUnitCelsius() {
        if (this.mAlertTemperatureUnit.contains("c")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * May hold -10000 when the humidity bound was null or absent.
     */
    private void setAlertHumidityLowerValue(int value) {
        this.mAlertHumidityLowerValue = value;
    }

    public int getAlertHumidityLowerValue() {
        return this.mAlertHumidityLowerValue;
    }

    private void setAlertHumidityHigherValue(int value) {
        this.mAlertHumidityHigherValue = value;
    }

    public int getAlertHumidityHigherValue() {
        return this.mAlertHumidityHigherValue;
    }

    /**
     * Illumination bounds may likewise hold -10000 and are never converted.
     */
    private void setAlertIlluminationLowerValue(int value) {
        this.mAlertIlluminationLowerValue = value;
    }

    public int getAlertIlluminationLowerValue() {
        return this.mAlertIlluminationLowerValue;
    }

    private void setAlertIlluminationHigherValue(int value) {
        this.mAlertIlluminationHigherValue = value;
    }

    public int getAlertIlluminationHigherValue() {
        return this.mAlertIlluminationHigherValue;
    }

    /**
     * Holds the "range" value read in the first pass.
     */
    private void setAlertLowBatteryAlertValue(int value) {
        this.mAlertLowBatteryAlertValue = value;
    }

    public int getAlertLowBatteryAlertValue() {
        return this.mAlertLowBatteryAlertValue;
    }

    /**
     * Mask flag and mask config are stored exactly as received; this class does not interpret the
     * config string.
     */
    private void setVmdMask(int vmdMask) {
        this.mVmdMask = vmdMask;
    }

    public int getVmdMask() {
        return this.mVmdMask;
    }

    private void setVmdMaskConfig(String config) {
        this.mVmdMaskConfig = config;
    }

    public String getVmdMaskConfig() {
        return this.mVmdMaskConfig;
    }

    private void setSirenVolume(int volume) {
        this.mSirenVolume = volume;
    }

    public int getSirenVolume() {
        return this.mSirenVolume;
    }

    /**
     * Threshold and delay are raw integers from "vmd_thres" and "vmd_delay".
     */
    private void setVmdThres(int thres) {
        this.mVmdThres = thres;
    }

    public int getVmdThres() {
        return this.mVmdThres;
    }

    private void setVmdDelay(int delay) {
        this.mVmdDelay = delay;
    }

    public int getVmdDelay() {
        return this.mVmdDelay;
    }

    /**
     * Raw integer from "img_quality", with no range check.
     */
    private void setImgQuality(int quality) {
        this.mImgQuality = quality;
    }

    public int getImgQuality() {
        return this.mImgQuality;
    }

    /**
     * Stores the "ring" value in mRingSound; getAudio_ring returns it unchanged.
     */
    private void setAudio_ring(int ring) {
        this.mRingSound = ring;
    }

    public int getAudio_ring() {
        return this.mRingSound;
    }

    /**
     * Raw integer from "sdcard"; it stays 0 on a fresh object if any earlier first-pass key
     * failed.
     */
    private void setSdcardInfo(int sdcard) {
        this.mSdcardInfo = sdcard;
    }

    public int getSdcardInfo() {
        return this.mSdcardInfo;
    }
}
