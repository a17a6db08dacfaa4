/*
 * Hosts the steps of the add-camera flow as fragments swapped into one container, and serves as
 * their AddCameraInterface. Through it, steps read the add mode and camera model, store the model,
 * the Wi-Fi SSID with its capability string and the serial number, and ask for the next step by
 * number. setFragment passes the stored SSID, capability or serial to the steps that need them as
 * arguments, so those values must be stored before the reading step is shown. The stored values
 * and the model survive activity recreation through the saved state. Without a signed-in uid the
 * activity hands over to IndexActivity instead.
 */
package com.zendelix.pad.addcamera;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zendelix.IndexActivity;
import com.zendelix.R;
import com.zendelix.phone.WebViewActivity;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.tools.DeviceIdUtil;

public class AddCameraActivity extends AppCompatActivity implements AddCameraInterface {

    MySpotCamGlobalVariable gAppDataMgr;
    private boolean mIsAddMode;
    /**
     * Model codes the steps compare against getCamModule(); SPOTCAM_SOLO, declared further down,
     * is 8.
     */
    public static int SPOTCAM_HD = 1;
    public static int SPOTCAM_HD_PRO = 2;
    public static int SPOTCAM_HD_EVA = 3;
    public static int SPOTCAM_SENSE = 4;
    public static int SPOTCAM_SENSE_PRO = 5;
    public static int SPOTCAM_RING = 6;
    public static int SPOTCAM_RING_PRO = 7;

    public static final int REQUEST_LOCATION = 1;
    /**
     * Filled from DeviceIdUtil only on Android versions above P; on older versions it keeps its
     * previous value, null at first. Being static, it is shared by every instance.
     */
    public static String mBuildSerial;
    public static int SPOTCAM_SOLO = 8;

    private String mWifiCapability;

    private int mCamModel;

    private String mWifiSsid;
    private String mSn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_add_camera_activity);

        gAppDataMgr = ((MySpotCamGlobalVariable) getApplicationContext());

        // Without a uid the user goes to IndexActivity and no step fragment is added.
        if (gAppDataMgr.getMyUid() == null) {
            Intent mIntent = new Intent(this, IndexActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mIntent);
            finish();
        } else {
            // Add mode is on unless the caller passes false. It picks the first step below and is
            // reported to steps through getAddMode.
            mIsAddMode = getIntent().getBooleanExtra("addMode", true);
            // SPOTCAM_SENSE is the model until a step calls setCamModule or saved state restores
            // one.
            mCamModel = SPOTCAM_SENSE;

            getSupportActionBar().hide();

            // SDK_INT above P means API 29 or later.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                mBuildSerial = DeviceIdUtil.getDeviceId(this);
            }

            // On recreation only the fields are restored. No step fragment is added, because the
            // fragment manager brings back the one that was showing and a second one would stack
            // in the container.
            if (savedInstanceState != null) {
                mCamModel = savedInstanceState.getInt("camModel", SPOTCAM_SENSE);
                mWifiSsid = savedInstanceState.getString("wifiSsid");
                mWifiCapability = savedInstanceState.getString("wifiCap");
                mSn = savedInstanceState.getString("sn");
            } else if (mIsAddMode) {
                AddCameraFragment01 fragment = new AddCameraFragment01();
                FragmentTransaction transaction = getSupportFragmentManager()
                        .beginTransaction();
                transaction.replace(R.id.main_add_camera_layout, fragment);
                transaction.commit();
            } else {
                AddCameraFragment0101 fragment = new AddCameraFragment0101();
                FragmentTransaction transaction = getSupportFragmentManager()
                        .beginTransaction();
                transaction.replace(R.id.main_add_camera_layout, fragment);
                transaction.commit();
            }
        }
    }

    private static final boolean ENABLE_BACKSTACK = false;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("camModel", mCamModel);
        outState.putString("wifiSsid", mWifiSsid);
        outState.putString("wifiCap", mWifiCapability);
        outState.putString("sn", mSn);
    }

    /**
     * popBackStack is queued rather than run at once, so the count read next still includes any
     * entry being popped. Only with an empty stack does Back fall to the default behaviour; no
     * transaction in this class adds to the back stack.
     */
    @Override
    public void onBackPressed() {
        getSupportFragmentManager().popBackStack();
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean getAddMode() {
        return mIsAddMode;
    }

    @Override
    public void setCamModule(int cam_module) {
        mCamModel = cam_module;
    }

    @Override
    public int getCamModule() {
        return mCamModel;
    }

    @Override
    public void setFragment(int step) {
        Fragment fragment;
        Bundle bundle = new Bundle();
        switch (step) {
            case 1:
                fragment = new AddCameraFragment01();
                break;
            case 2:
                fragment = new AddCameraFragment02();
                break;
            case 100:
                fragment = new AddCameraFragment100();
                break;
            case 101:
                fragment = new AddCameraFragment0101();
                break;
            case 1602:
                fragment = new AddCameraFragment1602();
                break;
            case 7:
                fragment = new AddCameraFragment07();
                break;
            case 8:
                fragment = new AddCameraFragment08();
                break;
            case 9:
                fragment = new AddCameraFragment09();
                break;
            case 10:
                fragment = new AddCameraFragment10();
                break;
            case 11:
                fragment = new AddCameraFragment11();
                break;
            case 12:
                fragment = new AddCameraFragment12();
                break;
            case 13:
                fragment = new AddCameraFragment13();
                break;
            case 14:
                fragment = new AddCameraFragment14();
                break;
            case 15:
                bundle.putString("ssid", mWifiSsid);
                bundle.putString("cap", mWifiCapability);
                fragment = new AddCameraFragment15();
                fragment.setArguments(bundle);
                break;
            case 16:
                fragment = new AddCameraFragment16();
                break;
            case 17:
                bundle.putString("sn", mSn);
                fragment = new AddCameraFragment17();
                fragment.setArguments(bundle);
                break;
            case 18:
                fragment = new AddCameraFragment18();
                break;
            case 19:
                fragment = new AddCameraFragment19();
                break;
            case 20:
                fragment = new AddCameraFragment20();
                break;
            case 21:
                fragment = new AddCameraFragment21();
                break;
            case 22:
                bundle.putString("sn", mSn);
                fragment = new AddCameraFragment22();
                fragment.setArguments(bundle);
                break;
            case 24:
                fragment = new AddCameraFragment24();
                break;
            case 25:
                fragment = new AddCameraFragment25();
                break;
            case 26:
                bundle.putString("sn", mSn);
                fragment = new AddCameraFragment26();
                fragment.setArguments(bundle);
                break;
            default:
                return;
        }

        // The replace is committed without addToBackStack, so Back does not return to the previous
        // step, and commit() throws if it runs after the state has been saved.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_add_camera_layout, fragment); // Replace the UI with the new fragment
        transaction.commit();
    }

    @Override
    public void callWebPageActivity(String url) {
        Intent mIntent = new Intent(this, WebViewActivity.class);
        mIntent.putExtra("url", url);
        startActivity(mIntent);
    }

    @Override
    public void setWiFiSsid(String ssid, String wifiCapability) {
        mWifiSsid = ssid;
        mWifiCapability = wifiCapability;
    }

    @Override
    public void setSn(String sn) {
        mSn = sn;
    }
}
