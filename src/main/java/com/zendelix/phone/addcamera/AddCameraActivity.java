/*
 * Hosts the add-camera wizard, whose steps are numbered fragments swapped into the
 * main_add_camera_layout container. Fragments drive it through AddCameraInterface: they call
 * setFragment(n) to move on and store the camera model, Wi-Fi SSID and capability, and serial
 * here. The activity passes those values to later steps as fragment arguments. The "addMode" extra
 * picks the first step, the stored values survive recreation through the saved state, and a
 * signed-in uid is required.
 */
package com.zendelix.phone.addcamera;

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
    private static final boolean ENABLE_BACKSTACK = false;
    /**
     * Static and shared by all instances; it is assigned only on API levels above 28 and otherwise
     * keeps its earlier value, null at first.
     */
    public static String mBuildSerial;
    /**
     * onActivityResult closes the wizard when a request with this code comes back cancelled.
     */
    public static final int REQUEST_LOCATION = 1;
    private int mCamModel;
    /**
     * Model codes kept in mCamModel; fragments compare against them, for example
     * AddCameraFragment0101 checks SPOTCAM_RING.
     */
    public static int SPOTCAM_HD = 1;
    public static int SPOTCAM_HD_PRO = 2;
    public static int SPOTCAM_HD_EVA = 3;
    public static int SPOTCAM_SENSE = 4;
    public static int SPOTCAM_SENSE_PRO = 5;
    public static int SPOTCAM_RING = 6;
    public static int SPOTCAM_RING_PRO = 7;
    public static int SPOTCAM_SOLO = 8;

    MySpotCamGlobalVariable gAppDataMgr;

    private boolean mIsAddMode;
    /**
     * The SSID, capability and serial are filled in through setWiFiSsid and setSn and handed to
     * steps 15, 17, 22 and 26.
     */
    private String mWifiSsid;
    private String mWifiCapability;
    private String mSn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_add_camera_activity);

        gAppDataMgr = ((MySpotCamGlobalVariable) getApplicationContext());

        if(gAppDataMgr.getMyUid() == null )
        {
            Intent mIntent = new Intent(AddCameraActivity.this, IndexActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            AddCameraActivity.this.startActivity(mIntent);
            finish();
            return;
        }

        // When the extra is absent, the wizard runs in add mode.
        mIsAddMode = getIntent().getBooleanExtra("addMode",true);
        // SPOTCAM_SENSE stays the model until a fragment calls setCamModule.
        mCamModel = SPOTCAM_SENSE;

        getSupportActionBar().hide();
        // API 29 and later correspond to Android 10 and up.
        if(Build.VERSION.SDK_INT > 28) {
            mBuildSerial = DeviceIdUtil.getDeviceId(this);
        }

        // The FragmentManager has already restored the visible step in super.onCreate, so
        // returning early keeps the restored fragment from being replaced by the first step.
        if (savedInstanceState != null) {
            mCamModel = savedInstanceState.getInt("camModel", SPOTCAM_SENSE);
            mWifiSsid = savedInstanceState.getString("wifiSsid");
            mWifiCapability = savedInstanceState.getString("wifiCap");
            mSn = savedInstanceState.getString("sn");
            return;
        }

        // Add mode starts at step 1; otherwise it starts at step 101, AddCameraFragment0101.
        if (mIsAddMode) {
            AddCameraFragment01 fragment = new AddCameraFragment01();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            transaction.replace(R.id.main_add_camera_layout, fragment);
            transaction.commit();
        } else {
            AddCameraFragment0101 fragment = new AddCameraFragment0101();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            transaction.replace(R.id.main_add_camera_layout, fragment);
            transaction.commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putInt("camModel", mCamModel);
        outState.putString("wifiSsid", mWifiSsid);
        outState.putString("wifiCap", mWifiCapability);
        outState.putString("sn", mSn);
    }

    @Override
    public void onBackPressed() {
        // popBackStack is asynchronous, so the count checked next is the count before the pop. No
        // transaction in this activity adds to the back stack, so the count is normally 0 and back
        // closes the wizard.
        getSupportFragmentManager().popBackStack();
        if (getSupportFragmentManager().getBackStackEntryCount() == 0)
            super.onBackPressed();
    }

    @Override
    public boolean getAddMode() {
        return mIsAddMode;
    }

    @Override
    public void setCamModule(int model) {
        mCamModel = model;
    }

    @Override
    public int getCamModule() {
        return mCamModel;
    }

    @Override
    public void setFragment(int fragmentId) {
        Fragment fragment = null;
        Bundle bundle = new Bundle();

        switch (fragmentId) {
            case 1:
                fragment = new AddCameraFragment01();
                break;
            case 2:
                fragment = new AddCameraFragment02();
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
                fragment = new AddCameraFragment15();
                bundle.putString("ssid", mWifiSsid);
                bundle.putString("cap", mWifiCapability);
                fragment.setArguments(bundle);
                break;
            case 16:
                fragment = new AddCameraFragment16();

                break;
            case 17:
                fragment = new AddCameraFragment17();
                bundle.putString("sn", mSn);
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
                fragment = new AddCameraFragment22();
                bundle.putString("sn", mSn);
                fragment.setArguments(bundle);
                break;
            case 24:
                fragment = new AddCameraFragment24();
                break;
            case 25:
                fragment = new AddCameraFragment25();
                break;
            case 26:
                fragment = new AddCameraFragment26();
                bundle.putString("sn", mSn);
                fragment.setArguments(bundle);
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
            default:
                return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_add_camera_layout, fragment);
        // commit is asynchronous and throws IllegalStateException if it runs after
        // onSaveInstanceState.
        transaction.commit();
    }

    @Override
    public void callWebPageActivity(String szUrl) {
        Intent mIntent = new Intent(AddCameraActivity.this, WebViewActivity.class);
        mIntent.putExtra("url", szUrl);
        startActivity(mIntent);
    }

    @Override
    public void setWiFiSsid(String ssid, String capability) {
        mWifiSsid = ssid;
        mWifiCapability = capability;
    }

    @Override
    public void setSn(String sn) {
        mSn = sn;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or result is ignored, and super is not called.
        if (requestCode == REQUEST_LOCATION && resultCode == RESULT_CANCELED) {
            finish();
        }
    }
}
