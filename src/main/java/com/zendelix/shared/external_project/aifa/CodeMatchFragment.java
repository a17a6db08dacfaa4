/*
 * Runs a two-step code match with the device through the host's web API callback each time the
 * page resumes, showing a non-cancelable progress dialog while it waits. Step one sends request 40
 * with 10000L; a result of 2 starts request 41 with 5000L, and only that request's completion
 * shows the success dialog. Any other result, and any failure or timeout at either step, dismisses
 * the progress and shows the failed or timeout dialog. The OK button on those dialogs restarts the
 * whole match. Every callback returns early once the fragment has no activity, and the dialogs
 * built in onCreateView are dismissed in onDestroyView.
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
import android.view.Window;

import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.shared.DBLog;

public class CodeMatchFragment extends Fragment {

    OnChangeFragmentPageListener mChangePageCallback;
    OnCallAifaWebAPIListener mAifaWebAPICallback;

    private AlertDialog mSucceedDialog;
    private AlertDialog mTimeoutDialog;
    private AlertDialog mFailedDialog;
    private ProgressDialog mProgressDialog;

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            this.mChangePageCallback = (OnChangeFragmentPageListener)context;
            // Both casts share one try block, so the host must implement both interfaces or
            // attaching throws.
            this.mAifaWebAPICallback = (OnCallAifaWebAPIListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnChangeFragmentPageListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_aifa_code_match, container, false);

        // The dialogs must exist before onResume calls startMatch, since the match callbacks show
        // them.
        initialWidget();

        return rootView;
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onResume(){
        super.onResume();
        // The match reruns on every resume, including a return from the background, and not only
        // on first display.
        startMatch();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialogs would outlive the page's window on a rotation or when the page is left.
        if (mProgressDialog != null) mProgressDialog.dismiss();
        if (mSucceedDialog != null) mSucceedDialog.dismiss();
        if (mTimeoutDialog != null) mTimeoutDialog.dismiss();
        if (mFailedDialog != null) mFailedDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDetach(){
        super.onDetach();
    }

    private void initialWidget(){
        // One blank builder creates all three dialogs. Each create() returns a separate dialog,
        // and every message and button is set on that instance afterwards, so the dialogs share
        // nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        mSucceedDialog = builder.create();
        // The title feature is requested here, while the dialog has not yet been shown.
        mSucceedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSucceedDialog.setMessage(getString(R.string.Aifa_Code_Matching_Msg_Succeed));
        mSucceedDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.Aifa_Install_Flow_02_Btn_OK), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        mTimeoutDialog = builder.create();
        mTimeoutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mTimeoutDialog.setMessage(getString(R.string.Aifa_Code_Matching_Msg_Timeout));
        mTimeoutDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.Aifa_Install_Flow_02_Btn_OK), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // Retrying calls startMatch, which shows the progress dialog again and reissues
                // request 40 from the start.
                startMatch();
            }
        });
        mTimeoutDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.Aifa_Btn_Cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Cancel only closes the dialog; the page stays open and no new match starts.
                dialog.dismiss();
            }
        });

        mFailedDialog = builder.create();
        mFailedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mFailedDialog.setMessage(getString(R.string.Aifa_Code_Matching_Msg_Fail));
        mFailedDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.Aifa_Install_Flow_02_Btn_OK), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                startMatch();
            }
        });
        mFailedDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.Aifa_Btn_Cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Logs an error when no data is given.
     * @param data Page data.
     */
    public void setData(Bundle data){
        // Only logs when data is null; the page uses no fields from the data.
        if(data == null)
        {
            DBLog.e("ControllerPairFragment", "[setData] data is null");
        }
    }

    private void startMatch() {
        // The progress dialog goes up before the request and stays up across both steps, because
        // success at step one never dismisses it.
        showProgressDialog(true, null);

        mAifaWebAPICallback.callAifaWebAPI(40, 10000L, null, new AifaWebAPI.AifaWebAPICallback() {
            @Override
            public void onComplete(Bundle data) {
                // A reply can arrive after the fragment is detached, and showing dialogs or
                // reading strings then needs an activity.
                if (getActivity() == null) return;

                // A result of 2 moves on to step two. A result of 1, and any other value, goes to
                // this callback's own onFail, which shows the failed dialog.
                switch(data.getInt("result")){
                    case 1:
                        onFail();
                        break;
                    case 2:
                        // Step two runs only from inside step one's completion, so requests 41 and
                        // 40 never overlap within one match.
                        mAifaWebAPICallback.callAifaWebAPI(41, 5000L, null, new AifaWebAPI.AifaWebAPICallback() {
                            @Override
                            public void onComplete(Bundle data) {
                                if (getActivity() == null) return;

                                showProgressDialog(false, null);

                                // The isShowing check stops the same dialog being shown twice when
                                // results repeat or retries overlap.
                                if( mSucceedDialog != null && !mSucceedDialog.isShowing() )
                                    mSucceedDialog.show();
                            }

                            @Override
                            public void onFail() {
                                if (getActivity() == null) return;

                                showProgressDialog(false, null);

                                if ( mFailedDialog != null && !mFailedDialog.isShowing() )
                                    mFailedDialog.show();

                            }

                            @Override
                            public void onTimeout() {
                                if (getActivity() == null) return;

                                showProgressDialog(false, null);

                                if ( mTimeoutDialog != null && !mTimeoutDialog.isShowing() )
                                    mTimeoutDialog.show();
                            }
                        });
                        break;
                    default:
                        onFail();
                }
            }

            @Override
            public void onFail() {
                if (getActivity() == null) return;

                showProgressDialog(false, null);
                if( mFailedDialog != null && !mFailedDialog.isShowing() )
                    mFailedDialog.show();
            }

            @Override
            public void onTimeout() {
                if (getActivity() == null) return;

                showProgressDialog(false, null);
                if ( mTimeoutDialog != null && !mTimeoutDialog.isShowing() )
                    mTimeoutDialog.show();
            }
        });
    }

    /**
     * Shows/dismiss infinite progress dialog with specific message.
     * @param isShown true to show the dialog, false to dismiss the dialog.
     * @param message The message of the dialog.
     */
    private void showProgressDialog(boolean isShown, String message){
        // The dialog is created on first use. Since startMatch first calls this with true,
        // creation normally happens when the first match starts.
        if(mProgressDialog == null) {

            DBLog.e("AddScheduleFragment", "[showProgressDialog] - mProgressDialog is null.");

            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.setMessage(getString(R.string.dialog_please_wait));
            mProgressDialog
                    .setIndeterminate(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(false);
        }

        // A null message resets the text to the default wait message, so a custom message from an
        // earlier call does not carry over.
        if(message == null){
            mProgressDialog.setMessage(getString(R.string.dialog_please_wait));
        }
        else{
            mProgressDialog.setMessage(message);
        }

        // Showing or dismissing happens only on a change of state, so repeated calls with the same
        // flag do nothing.
        if(isShown) {
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }
        else{
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }
}
