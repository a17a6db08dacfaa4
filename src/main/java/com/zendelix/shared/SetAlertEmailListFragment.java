/*
 * Lists the alert email addresses of one camera, lets the user enable, disable and delete them,
 * and starts adding a new one. Each onStart shows a wait dialog and reloads the list from
 * getAlertEmailList. mEmailList is the same ArrayList that EmailListViewAdapter displays, so each
 * change to it is followed by notifyDataSetChanged. The adapter calls back onCheckClick and
 * onDeleteClick, which send suspendAlertEmail or delAlertEmail for that row's address. The add
 * button asks the host activity, whose pad or phone variant is chosen by mIsPad, to switch to
 * fragment index 0.
 */
package com.zendelix.shared;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.zendelix.R;
import com.zendelix.pad.SetAlertEmailActivity;
import com.zendelix.shared.adaptor.EmailListViewAdapter;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.custom.EmailListItem;
import com.zendelix.shared.web.TestAPI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetAlertEmailListFragment extends ListFragment implements EmailListViewAdapter.OnButtonClickListener {
	private final static String TAG = "SetAlertEmailListFragment";
	private TestAPI mTestAPI = new TestAPI();
	MySpotCamGlobalVariable gAppDataMgr;
	private String mUid, mCid, mSN;
	private MySpotCamGlobalVariable.SPOTCAM_TYPE mSpotCamType;
	private ImageButton mAddBtn;
	private EmailListViewAdapter mAdapter;
	/**
	 * Created in onCreate, before onCreateView hands it to the adapter, so the adapter and the
	 * reply callbacks share this one instance.
	 */
	private ArrayList<EmailListItem> mEmailList;
	private ProgressDialog mProgressDialog;
	private boolean mIsPad = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gAppDataMgr = (MySpotCamGlobalVariable)this.getActivity().getApplicationContext();
		Bundle args = getArguments();
		if (args != null) {
			mUid = args.getString("uid");
			mCid = args.getString("cid");
			mSN = args.getString("sn");
			mSpotCamType = MySpotCamGlobalVariable.checkSpotCamType(mSN);
		}
		mIsPad = getActivity().getResources().getBoolean(R.bool.has_two_panes);
		mEmailList = new ArrayList<>();
		mEmailList.clear();

		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgressDialog.setMessage(getString(R.string.dialog_please_wait));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_set_alert_email_list, container, false);
		initialWidget(view);
		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onStart() {
		super.onStart();
		if(mProgressDialog!=null)
			mProgressDialog.show();
		// Runs on every start, so returning to this screen from another one reloads the list from
		// the server.
		mTestAPI.getAlertEmailList(mUid, mCid, new TestAPI.TestAPICancelCallback<JSONArray>() {
			@Override
			public void onComplete(JSONArray result) {
				// Cleared inside the reply rather than before the request, so the old rows stay
				// visible while waiting.
				mEmailList.clear();
				for(int i=0;i<result.length();i++){
					try {

						JSONObject obj = result.getJSONObject(i);
						if(obj != null){
							EmailListItem item = new EmailListItem();
							item.setEmail(obj.getString("alert_email"));
							// getString throws JSONException when alert_email or inform is
							// missing; inform is compared as text, so 1 enables the row and any
							// other value, such as 0, disables it.
							if(obj.getString("inform").equals("1"))
								item.setEnable(true);
							else
								item.setEnable(false);
							mEmailList.add(item);
							mAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A bad entry stops the loop: rows parsed before it stay in the list,
						// later ones are dropped, and onFail closes the wait dialog.
						onFail(false);
						return;
					}
				}
				if(mProgressDialog!=null)
					mProgressDialog.dismiss();
			}

			@Override
			public void onFail(boolean isCancel) {
				if(mProgressDialog!=null)
					mProgressDialog.dismiss();
			}
		});

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void initialWidget(View view) {
		mAddBtn = (ImageButton) view.findViewById(R.id.add_image);
		mAddBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(mIsPad)
					((SetAlertEmailActivity)getActivity()).setFragment(0);
				else
					((com.zendelix.phone.SetAlertEmailActivity)getActivity()).setFragment(0);
			}
		});

		// The adapter must exist before the reply from onStart notifies it; onCreateView runs
		// before onStart, so this holds.
		mAdapter = new EmailListViewAdapter(getActivity(), mEmailList);
		setListAdapter(mAdapter);
		mAdapter.setOnButtonClickListener(this);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		final EmailListItem item = mEmailList.get(position);
		DBLog.d(TAG, "onListItemClick:" + position);
	}

	@Override
	public void onCheckClick(int position, final boolean isCheck) {
		final EmailListItem item = mEmailList.get(position);
		DBLog.d(TAG, "onCheckClick:" + position + " ischeck:" + isCheck);
		// The row changes before the request, so the checkbox keeps the tapped state while
		// waiting; the request carries only the address, not isCheck.
		item.setEnable(isCheck);
		mTestAPI.suspendAlertEmail(mUid, mCid, item.getEmail(), new TestAPI.TestAPICancelCallback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				DBLog.d(TAG, "result:" + result.toString());

			}

			@Override
			public void onFail(boolean isCancel) {
				// Rolls the row back to its state before the tap and redraws it when the request
				// fails or is cancelled.
				item.setEnable(!isCheck);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onDeleteClick(final int pos) {
		final EmailListItem item = mEmailList.get(pos);
		// The row is removed only after the server replies; on failure or cancel the list is left
		// unchanged.
		mTestAPI.delAlertEmail(mUid, mCid, item.getEmail(), new TestAPI.TestAPICancelCallback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				DBLog.d(TAG, "result:" + result.toString());
				// Removes the captured item rather than index pos, so if rows shifted while
				// waiting, a different row is not removed.
				mEmailList.remove(item);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFail(boolean isCancel) {
			}
		});
	}
}
