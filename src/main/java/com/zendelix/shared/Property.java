/*
 * Keeps two string maps of app settings, each saved to its own private internal file as one
 * tab-separated line of key, value, key, value. The main map holds credential and status entries;
 * the basic map holds the first-invite state. The constructor seeds defaults and loads only the
 * main file, so the basic map keeps its default until LoadBasicData is called. Setters change
 * memory only: Store or StoreBasicData must run to persist, and a later load puts file entries
 * over what is in memory.
 */
package com.zendelix.shared;

import android.app.Activity;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class Property {

    /**
     * Values of KEY_STATUS; the constructor and clearAll reset it to STATUS_NO_CREDENTIAL.
     */
    public static final String STATUS_SAVE_NORMAL= "1";
    public static final String STATUS_SAVE_FB    = "2";
    protected static final String STATUS_NO_CREDENTIAL  = "0";
    private static final String FILENAME = "property.txt";
    private static final String BASIC_FILENAME = "property_basic.txt";

    public static final String KEY_USERNAME 	= "USERNAME";
    public static final String KEY_PASSWORD 	= "PASSWORD";
    public static final String KEY_STATUS   	= "STATUS";
    public static final String KEY_FBID     	= "FBID";
    public static final String KEY_FIRST_INVITE     = "FIRSTINVITE";
    public static final String KEY_FIRST_INVITE_STATUS_NOTYET   = "NOTYET";
    public static final String KEY_FIRST_INVITE_STATUS_OK       = "OK";

    private Map<String,String> map = new HashMap<String,String>();
    private Map<String,String> basicMap = new HashMap<String,String>();
    /**
     * Used to open, read and delete the files; when it is null, reads return nothing and writes do
     * nothing.
     */
    private Activity mActivity;

    public Property(Activity activity){
        mActivity = activity;
        map.put(KEY_STATUS, STATUS_NO_CREDENTIAL);
        basicMap.put(KEY_FIRST_INVITE, KEY_FIRST_INVITE_STATUS_NOTYET);
        // Defaults go in first, so keys found in the file replace them and keys absent from the
        // file keep them.
        Load();
    }

    public void setValue(String key, String value){
        map.put(key, value);
    }

    public String getValue(String key){
        // Returns null for any key never set or loaded.
        return map.get(key);
    }

    public void setBasicValue(String key, String value){
        basicMap.put(key, value);
    }

    public String getBasicValue(String key){
        return basicMap.get(key);
    }

    public void LoadBasicData() {
        byte[] buf = readInternalStoragePrivate(mActivity,BASIC_FILENAME);
        if( buf == null){
            return;
        }

        // UTF-8 is always supported by the platform, so the decode succeeds and readData becomes
        // the file contents.
        String readData = "";
        try {
            readData = new  String(buf,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        DBLog.d(getClass().getName(), "Load==>");
        // Stored as tab-separated key/value pairs
        StringTokenizer st = new StringTokenizer(readData, "\t");
        int tokenSize = st.countTokens();
        // Each pass takes one key and one value, and tokenSize counts both, hence the step of 2.
        // StringTokenizer skips empty tokens, so keys and values must be non-empty and free of
        // tabs to stay paired.
        for( int i = 0; i < tokenSize; i+=2) {
            DBLog.d(getClass().getName(), "count=" + i);
            basicMap.put(st.nextToken(), st.nextToken());
        }

    }

    public void StoreBasicData() {
        StringBuilder sb = new StringBuilder();
        // Joins pairs with tabs and no trailing tab: {FIRSTINVITE=OK} becomes "FIRSTINVITE\tOK".
        // HashMap order is arbitrary, and loading does not depend on it.
        Iterator<Map.Entry<String, String>> it = basicMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            sb.append(entry.getKey());
            sb.append("\t");
            sb.append(entry.getValue());
            if (it.hasNext()) {
                sb.append("\t");
            }
        }

        DBLog.d(getClass().getName(), "Store==>");
        byte[] buf = sb.toString().getBytes(Charset.forName("UTF-8"));
        writeInternalStoragePrivate(mActivity,BASIC_FILENAME,buf);
    }

    public void Load(){
        byte[] buf = readInternalStoragePrivate(mActivity,FILENAME);
        if( buf == null){
            return;
        }

        String readData = "";
        try {
            readData = new  String(buf,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        DBLog.d(getClass().getName(), "Load==>");
        StringTokenizer st = new StringTokenizer(readData, "\t");
        int tokenSize = st.countTokens();
        // Same pairwise read as LoadBasicData, so the same rule of non-empty, tab-free keys and
        // values applies here.
        for( int i = 0; i < tokenSize; i+=2) {
            DBLog.d(getClass().getName(), "count=" + i);
            map.put(st.nextToken(), st.nextToken());
        }

    }

    public void Store(){
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            sb.append(entry.getKey());
            sb.append("\t");
            sb.append(entry.getValue());
            if (it.hasNext()) {
                sb.append("\t");
            }
        }

        DBLog.d(getClass().getName(), "Store==>");
        byte[] buf = sb.toString().getBytes(Charset.forName("UTF-8"));
        // Overwrites the whole main file with the current map; see writeInternalStoragePrivate.
        writeInternalStoragePrivate(mActivity,FILENAME,buf);
    }

	private void writeInternalStoragePrivate(Activity a,String fileName, byte[] data){
        if( a==null){
            return;
        }
		try {			
			// MODE_PRIVATE replaces the file rather than appending, so after each write the file
			// holds exactly the current map.
			FileOutputStream fos = a.openFileOutput(
					fileName,  
					Context.MODE_PRIVATE
					);
			fos.write(data);		
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    /**
     * Returns the whole file, or null when the activity is null, the file does not exist or
     * reading fails. A failing close also leaves the result null.
     */
    private byte[] readInternalStoragePrivate(Activity a, String fileName){

        if( a== null)
            return null;

        byte[] buf = new byte[1024];
        byte[] tmpData;
        FileInputStream fis;
        byte[] ret = null;
        int len;
        try {
            fis = a.openFileInput(fileName);

            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

            // Reads in 1024-byte chunks until -1; a 2500-byte file takes reads of 1024, 1024 and
            // 452 bytes.
            len = fis.read(buf, 0, 1024);
            while(len != -1){
                byteBuffer.write(buf,0,len);
                len = fis.read(buf, 0, 1024);
            }
            tmpData = byteBuffer.toByteArray();

            fis.close();
            ret = tmpData;

        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }

        return ret;
    }

    /**
     * Deletes only the main file and resets the main map to the no-credential status. Load then
     * finds no file and leaves that default. The basic map and its file are not touched.
     */
    public void clearAll(){
        File file = mActivity.getFileStreamPath(FILENAME);
        if(file != null)
            file.delete();
        map.clear();
        map.put(KEY_STATUS, STATUS_NO_CREDENTIAL);
        Load();
    }


}
