/*
 * Shows the signed-in user's account details and one info card per camera. onCreate sends users
 * without a uid back to IndexActivity, loads the stored Property values and hides the
 * change-password button. addSpotCamFragment then clears existing fragments and fetches account
 * data through TestAPI.getSpotCamInfo. In its callback it fills in the name and email, reveals the
 * button only when fid is "false", and adds a SpotCamInfoFragment for each camera entry. The
 * change-password dialog sends the stored USERNAME value, the three typed fields and the device
 * language, then shows the server's reply text.
 */
package com.zendelix.phone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zendelix.IndexActivity;
import com.zendelix.R;
import com.zendelix.shared.Property;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.web.TestAPI;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountActivity extends AppCompatActivity {
	private String TAG = "MyAccountActivity";

	private TextView mTitle;
	private ImageButton mLeftActionBarItem;

	private MySpotCamGlobalVariable gAppDataMgr;

	private JSONObject mJsonObj;
	private JSONObject mTimeJsonObj;
	private JSONArray mTimeZoneArray;
	private JSONArray mSpotCamInfoArray;
	private TextView mUserNameText;
	private TextView mUserEMailText;
	private Button mChangePasswordButton;

	private String	mUserName;
	private String	mUserEmail;
	private String	mFacebookID;

	private Property	mProperty;

	/**
	 * Overwritten for each camera entry in the loop, so afterwards they hold only the last entry's
	 * values.
	 */
	private int	mCurrentPlanID;
	private int	mNextPlanID;

	private boolean	isFinish = false;

	private String	mLanguage;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		gAppDataMgr = (MySpotCamGlobalVariable) getApplicationContext();
		setContentView(R.layout.phone_myaccount);

		// Returning right after finish() keeps the rest of onCreate from building views and
		// requests for a session with no uid.
		if (gAppDataMgr.getMyUid() == null) {
			Intent startMain = new Intent(this, IndexActivity.class);
			startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(startMain);
			finish();
			return;
		}

		mProperty = new Property(this);
		// Loaded once here; the password dialog later reads its USERNAME value.
		mProperty.Load();

		createCustomActionBar();

		//User
		mUserNameText = (TextView)findViewById(R.id.Text_UserName_Content);
		mUserEMailText = (TextView)findViewById(R.id.Text_Email_Content);

		//Get Language
		mLanguage = Locale.getDefault().getLanguage();

		//Change Password Button
		mChangePasswordButton = (Button) findViewById(R.id.btn_change_password);
		// Stays hidden until the server reply is checked; INVISIBLE keeps the button's space in
		// the layout.
		mChangePasswordButton.setVisibility(View.INVISIBLE);

		//Change Password Event
		mChangePasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startChangePasswordDialog();
			}
		});

		addSpotCamFragment();

	}

	private void startChangePasswordDialog()
	{
		View promptsView;
		final EditText currentText;
		final EditText newText;
		final EditText confirmNewText;


		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.MyAccount_ChangePassword);
		LayoutInflater inflater = LayoutInflater.from(builder.getContext());
		promptsView = inflater.inflate(R.layout.change_password_dialog, null);
		builder.setView(promptsView);
		currentText = (EditText) promptsView.findViewById(R.id.changePasswordCurrentTextEdit);
		newText = (EditText) promptsView.findViewById(R.id.changePasswordNewTextEdit);
		confirmNewText = (EditText) promptsView.findViewById(R.id.changePasswordConfirmNewTextEdit);

		builder.setPositiveButton(getString(R.string.Dialog_Btn_OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// The stored USERNAME goes in as the email argument; the three typed fields are
				// passed as entered, with no local check that the new and confirm values match.
				changePassword(mProperty.getValue("USERNAME"), currentText.getText().toString(), newText.getText().toString(), confirmNewText.getText().toString());
				return;
			}
		});
		builder.setNegativeButton(getString(R.string.Dialog_Btn_Cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.cancel();
				return;
			}
		});
		builder.show();
	}

	private void changePassword(String email, String currentPwd, String newPwd, String confirmPwd)
	{
		// Without a connection no request is made and only a toast is shown.
		if(!gAppDataMgr.isConnectingToInternet())
		{
			Toast.makeText(gAppDataMgr, R.string.no_network_connection_login, Toast.LENGTH_LONG).show();
			return;
		}

		TestAPI api = new TestAPI();

		// The server's reply text is shown in a dialog with a single OK button. onFail shows
		// a toast, so a failed request still gives feedback.
		final AlertDialog.Builder mAlertDlgBuilder2 = new AlertDialog.Builder( MyAccountActivity.this );
		mAlertDlgBuilder2.setNegativeButton(getString(R.string.Dialog_Btn_OK),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});

		api.changePassword(email, currentPwd, newPwd, confirmPwd, mLanguage, new TestAPI.TestAPICallback<String>() {
			@Override
			public void onFail() {
				Toast.makeText(gAppDataMgr, "Change Password Failed.", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onComplete(String message) {
				mAlertDlgBuilder2.setMessage(message);
				mAlertDlgBuilder2.show();
			}
		});
	}

	private void createCustomActionBar()
	{
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);


		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(R.layout.backonly_custom_actionbar, null);

		mActionBar.setCustomView(mCustomView);

		mTitle = (TextView)mCustomView.findViewById(R.id.nvrItem2);
		mTitle.setText(this.getString(R.string.MyAccount_Title));

		mLeftActionBarItem = (ImageButton)mCustomView.findViewById(R.id.nvrItem1);
		mLeftActionBarItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				MyAccountActivity.this.finish();
			}
		});
	}

	public void addSpotCamFragment()
	{
		// Removes fragments from any earlier run so that calling this again does not stack
		// duplicate cards; each removal is committed in its own transaction.
		List<Fragment> fragments= getSupportFragmentManager().getFragments();
		if(fragments != null) {
			for (int i = 0; i < fragments.size(); i++)
				getSupportFragmentManager().beginTransaction().remove(fragments.get(i)).commit();
		}

		TestAPI api = new TestAPI();
		api.getSpotCamInfo(new TestAPI.TestAPICallback<JSONObject>() {
			@Override
			public void onFail() {
				Toast.makeText(gAppDataMgr, "Get SpotCam Information Failed.", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onComplete(JSONObject jsonData) {
				try {
					//JSONObject
					mUserName = jsonData.getString("name");
					mUserEmail  = jsonData.getString("email");
					mFacebookID  = jsonData.getString("fid");

					// Only the exact string "false" reveals the button; any other fid, such as
					// "12345", keeps it hidden.
					if(mFacebookID.equals("false"))
					{
						mChangePasswordButton.setVisibility(View.VISIBLE);
					}
					else
					{
						mChangePasswordButton.setVisibility(View.INVISIBLE);
					}

					mUserNameText.setText(mUserName);
					mUserEMailText.setText(mUserEmail);


					//JSONArray
					mSpotCamInfoArray  	= jsonData.getJSONArray("csplans");
					// Both arrays must be present; a missing one also ends in the outer catch
					// before any card is built.
					mTimeZoneArray  	= jsonData.getJSONArray("timezoneoffset");

					for (int i = 0; i < mSpotCamInfoArray.length(); ++i) {
						final SpotCamInfoFragment mSpotCamInfoFragment = new SpotCamInfoFragment();

						// A broken entry is still added, with whatever was filled in before the error
						try {
							mJsonObj = mSpotCamInfoArray.getJSONObject(i);

							mSpotCamInfoFragment.setCameraName(mJsonObj.getString("cname"));
							// timezone is an index into timezoneoffset, so a value of 3 picks the
							// fourth entry's DisplayName; an out-of-range index throws, and the
							// remaining setters for this card are skipped.
							mTimeJsonObj = mTimeZoneArray.getJSONObject(mJsonObj.getInt("timezone"));
							mSpotCamInfoFragment.setTimeZone(mTimeJsonObj.getString("DisplayName"));

							//service plan
							mCurrentPlanID = mJsonObj.getInt("cur_pid");
							mSpotCamInfoFragment.setCurrentPlan(mCurrentPlanID);
							mNextPlanID = mJsonObj.getInt("next_pid");
							// The flag is true only when the plans differ: cur_pid 2 with next_pid
							// 2 passes false, while next_pid 3 passes true.
							if(mNextPlanID == mCurrentPlanID)
								mSpotCamInfoFragment.setNextPlan(mNextPlanID, false);
							else
								mSpotCamInfoFragment.setNextPlan(mNextPlanID, true);

							// Only the last card drops its separator line; with three cameras, i
							// == 2 gets showLine(false).
							if(i == mSpotCamInfoArray.length()-1)
								mSpotCamInfoFragment.showLine(false);
							else
								mSpotCamInfoFragment.showLine(true);

							mSpotCamInfoFragment.setCameraImage(mJsonObj.getString("modeler"));
							//status
							if(mJsonObj.getInt("alive") == 1) mSpotCamInfoFragment.setCameraUIDandMidandAlive(mJsonObj.getString("uid"), mJsonObj.getString("cid"), true);
							else mSpotCamInfoFragment.setCameraUIDandMidandAlive(mJsonObj.getString("uid"), mJsonObj.getString("cid"), false);
						} catch (JSONException e) {
							e.printStackTrace();
						}


						/* Deploy 'SpotCamInfoFragment' into the info container */

						FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
						// Every card goes into the same container, each in its own committed
						// transaction, in array order.
						transaction.add(R.id.Layout2_SpotInfo_Fragment, mSpotCamInfoFragment);
						transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
						transaction.commit();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		});
	}

}
