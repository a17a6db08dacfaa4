/*
 * First page of the install flow: on each start it blocks the screen with a progress dialog and
 * asks the server for the user's camera list, then either lets the user go on or closes the
 * activity. The host activity must implement OnChangeFragmentPageListener, and the Start button
 * hands it a Bundle asking for page 2. The request callback checks that the fragment still has an
 * activity before it touches dialogs. An empty list or a failed request shows a network toast and
 * finishes the activity. A list with no owned Sense or Sense Pro camera shows an alert whose OK
 * finishes it.
 */
package com.zendelix.shared.external_project.aifa;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.custom.MySpotCamListItem;
import com.zendelix.shared.web.TestAPI;

import java.util.ArrayList;

public class InstallFlow01Fragment extends Fragment {
    /**
     * Set in onAttach to the host activity; the Start button uses it to switch pages.
     */
    OnChangeFragmentPageListener mChangePageCallback;
    MySpotCamGlobalVariable mGlobalApplication;

    private ProgressDialog mProgressDialog;
    /**
     * One client for the whole fragment; every onStart sends a new listMySpotcam request through
     * it.
     */
    private TestAPI mTestAPI = new TestAPI();

    public InstallFlow01Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Fails as soon as the fragment is attached when the host cannot switch pages, instead
            // of failing later on a Start click.
            mChangePageCallback = (OnChangeFragmentPageListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnChangeFragmentPageListener");
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_aifa_install_flow01, container, false);
        // The request's uid and the toast's context both come from this object, so it must be set
        // here, before onStart runs.
        mGlobalApplication = (MySpotCamGlobalVariable)getActivity().getApplicationContext();
        initialWidget(v);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Neither back nor a touch outside closes this dialog, so it stays up until onComplete or
        // onFail of the request, or onStop, dismisses it. Each onStart creates a new dialog and
        // sends a new request.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.Message_PleaseWaiting));
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        getMySpotCamList();
    }

    @Override
    public void onStop() {
        // onStart shows a new dialog and asks again, so this one must not outlive the screen.
        mProgressDialog.dismiss();
        super.onStop();
    }

    private void getMySpotCamList() {
        mTestAPI.listMySpotcam(mGlobalApplication.getMyUid(),
                new TestAPI.TestAPICancelCallback<ArrayList<MySpotCamListItem>>() {
                    @Override
                    public void onComplete(ArrayList<MySpotCamListItem> camlist) {
                        // The reply can arrive after the fragment has left its activity; with no
                        // activity there is nothing to finish or build an alert on, so the reply
                        // is dropped.
                        if (getActivity() == null) return;
                        mProgressDialog.dismiss();
                        // An empty list is handled the same way as a network error.
                        if (!camlist.isEmpty()) {
                            try {
                                String myUid = mGlobalApplication.getMyUid();

                                // 1 when an own Sense or Sense Pro camera is found, otherwise 0.
                                int isSenseExisting = 0;
                                for (int i = 0; i < camlist.size(); i++) {
                                    // Cameras whose uid differs from the signed-in uid are
                                    // skipped.
                                    if (myUid.equals(camlist.get(i).getUid())) {
                                        // The camera type is worked out from the serial number,
                                        // and the first own camera of either Sense type ends the
                                        // scan.
                                        MySpotCamGlobalVariable.SPOTCAM_TYPE type = MySpotCamGlobalVariable.checkSpotCamType(camlist.get(i).getSN());
                                        if ( type == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_SENSE || type == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_SENSE_PRO ) {
                                            isSenseExisting = 1;
                                            break;
                                        }
                                    }
                                }

                                // When a Sense camera was found nothing more happens here: the
                                // progress dialog is already closed and the user stays on this
                                // page to press Start.
                                if (isSenseExisting == 0) {
                                    new AlertDialog.Builder(getActivity())
                                            .setMessage(getString(R.string.Aifa_Message_No_Sense))
                                            .setNegativeButton(getString(R.string.add_cam02_OK),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                            getActivity().finish();
                                                        }
                                                    }).create().show();
                                }
                            } catch (Exception e) {
                                // Any exception during the scan is handled like a failed request:
                                // toast, then finish.
                                e.printStackTrace();
                                onFail(false);
                            }
                        } else {
                            onFail(false);
                        }
                    }
                    @Override
                    public void onFail(boolean isCancelled) {
                        if (getActivity() == null) return;
                        mProgressDialog.dismiss();
                        // Built on the application context, so the toast does not depend on the
                        // activity that the next line finishes.
                        Toast.makeText(mGlobalApplication, R.string.no_network_connection_login, Toast.LENGTH_LONG).show();
                        getActivity().finish();
                    }
                });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initialWidget(View v) {
        Button btnStart = (Button) v.findViewById(R.id.aifa_btn_start);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChangePageCallback != null) {
                    Bundle bdl = new Bundle();
                    // The host reads page_id to choose the page to show next.
                    bdl.putInt("page_id", 2);
                    mChangePageCallback.changePage(bdl);
                } else
                    DBLog.i("InstallFlow02Fragment", "[btnStart - onClick] mChangePageCallback is null");
            }
        });
    }
}
