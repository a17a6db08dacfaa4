/*
 * Presents a manual code-entry screen and the entry points to other pairing pages, all routed
 * through the host activity. The Done button parses the typed number and sends it with request 39;
 * a result of 2 shows a success toast and changes to page 0. The two search rows first show a
 * confirmation dialog, whose OK sends request 38 and, on a result of 2, moves to page 3 with
 * function 1 or to page 4. The code-match and code-list rows change page directly. setData stores
 * a code string that onStart copies into the entry field.
 */
package com.zendelix.shared.external_project.aifa;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.widget.ExtendedEditTextView;

public class ControllerPairFragment extends Fragment {
    /**
     * Both listeners are the host context, cast in onAttach; before each changePage, a null check
     * logs and skips the page change if the page listener is missing.
     */
    OnChangeFragmentPageListener mChangePageCallback;
    OnCallAifaWebAPIListener mAifaWebAPICallback;
    private ExtendedEditTextView mEditTextViewCode;
    private Button mBtnDone;
    private ImageButton mImgBtnEnterCode;
    private LinearLayout mLayoutCodeMatch;
    private LinearLayout mLayoutSearchByBrand;
    private LinearLayout mLayoutSearchAll;
    private LinearLayout mLayoutCodeList;
    /**
     * Set by setData and applied in onStart, so it has to be set before the fragment starts; it
     * then overwrites the field text on every start, including a return from the background.
     */
    private String mCode;
    private ProgressDialog mProgressDialog;

    /**
     * Built once per view in initialWidget and shown from the two search rows; each dialog has its
     * own OK listener.
     */
    private AlertDialog mRemoveSearchByBrandDialog;
    private AlertDialog mRemoveSearchAllDialog;


    @Override
    public void onAttach(Context context) {
        DBLog.i("ControllerPairFragment",  "[onAttach]");
        super.onAttach(context);
        // The host must implement both interfaces; if either cast fails, a new ClassCastException
        // naming the context is thrown, so attachment fails immediately.
        try {
            mChangePageCallback = (OnChangeFragmentPageListener) context;
            mAifaWebAPICallback = (OnCallAifaWebAPIListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnChangeFragmentPageListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DBLog.i("ControllerPairFragment",  "[onCreate]");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DBLog.i("ControllerPairFragment",  "[onCreateView]");
        View view =  inflater.inflate(R.layout.fragment_aifa_controller_pair, container, false);
        initialWidget(view);
        return view;
    }

    @Override
    public void onStart() {
        DBLog.i("ControllerPairFragment",  "[onStart]");
        super.onStart();
        // Runs after onCreateView, so mEditTextViewCode is already bound; a null code leaves any
        // typed text untouched.
        if (mCode != null) {
            DBLog.d("ControllerPairFragment", "[initialWidget] mCode = " + mCode);
            mEditTextViewCode.setText(mCode);
        }
    }

    @Override
    public void onResume() {
        DBLog.i("ControllerPairFragment",  "[onResume]");
        super.onResume();
    }

    @Override
    public void onPause() {
        DBLog.i("ControllerPairFragment",  "[onPause]");
        super.onPause();
    }

    @Override
    public void onStop() {
        DBLog.i("ControllerPairFragment",  "[onStop]");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        DBLog.i("ControllerPairFragment",  "[onDestroyView]");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        DBLog.i("ControllerPairFragment",  "[onDestroy]");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        DBLog.i("ControllerPairFragment",  "[onDetach]");
        super.onDetach();
    }

    private void initialWidget(View view) {

        // Each press builds a fresh dialog whose only button, OK, just dismisses it.
        mImgBtnEnterCode = view.findViewById(R.id.entercode_image);
        mImgBtnEnterCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertDialog.setMessage(getString(R.string.Aifa_Message_Enter_Code));
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.Aifa_Install_Flow_02_Btn_OK),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
            }
        });

        // One builder serves both removal dialogs; each create() call returns a separate dialog,
        // and the message and button are set on the dialog itself, so the two dialogs differ only
        // in the page their OK opens.
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(getActivity());
        mRemoveSearchByBrandDialog = builder.create();
        mRemoveSearchByBrandDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mRemoveSearchByBrandDialog.setMessage(getString(R.string.Aifa_Message_Remove_02));
        mRemoveSearchByBrandDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.Aifa_Install_Flow_02_Btn_OK),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The progress dialog is shown before request 38 and hidden on every
                        // outcome: in onFail, in onTimeout, and just before the page change.
                        showProgressDialog(true);
                        mAifaWebAPICallback.callAifaWebAPI(38,
                                5000L, null,
                                new AifaWebAPI.AifaWebAPICallback() {

                                    @Override
                                    public void onComplete (Bundle msg) {
                                        // Only a result of 2 with a page listener present changes
                                        // the page; any other result, or a missing listener, ends
                                        // in onFail with its toast, leaving the user on this
                                        // screen.
                                        if (msg.getInt("result") ==  2) {
                                            if (mChangePageCallback != null) {
                                                showProgressDialog(false);
                                                Bundle page = new Bundle();
                                                // Page 3 is opened here with function 1, while the
                                                // code-list row opens page 3 with function 2, so the
                                                // receiving page tells the two apart by that key.
                                                page.putInt("page_id", 3);
                                                page.putInt("function", 1);
                                                mChangePageCallback.changePage(page);
                                            } else {
                                                DBLog.e("ControllerPairFragment", "[mLayoutCodeMatch - OnClick] mChangePageCallback is null");
                                                onFail();
                                            }
                                        } else {
                                            onFail();
                                        }
                                    }

                                    @Override
                                    public void onFail() {
                                        showProgressDialog(false);
                                        Toast.makeText(getActivity(), getString(R.string.no_network_connection_login), Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onTimeout() {
                                        showProgressDialog(false);
                                        Toast.makeText(getActivity(), getString(R.string.no_network_connection_login), Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                });

        mRemoveSearchAllDialog = builder.create();
        mRemoveSearchAllDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mRemoveSearchAllDialog.setMessage(getString(R.string.Aifa_Message_Remove_02));
        mRemoveSearchAllDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.Aifa_Install_Flow_02_Btn_OK),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showProgressDialog(true);
                        mAifaWebAPICallback.callAifaWebAPI(38,
                                5000L, null,
                                new AifaWebAPI.AifaWebAPICallback() {

                                    @Override
                                    public void onComplete (Bundle msg) {
                                        if (msg.getInt("result") ==  2) {
                                            if (mChangePageCallback != null) {
                                                showProgressDialog(false);
                                                Bundle page = new Bundle();
                                                // Search all moves to page 4 with no extra keys.
                                                page.putInt("page_id", 4);
                                                mChangePageCallback.changePage(page);
                                            } else {
                                                DBLog.e("ControllerPairFragment", "[mLayoutCodeMatch - OnClick] mChangePageCallback is null");
                                                onFail();
                                            }
                                        } else {
                                            onFail();
                                        }
                                    }

                                    @Override
                                    public void onFail() {
                                        showProgressDialog(false);
                                        Toast.makeText(getActivity(), getString(R.string.no_network_connection_login), Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onTimeout() {
                                        showProgressDialog(false);
                                        Toast.makeText(getActivity(), getString(R.string.no_network_connection_login), Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                });

        mEditTextViewCode = view.findViewById(R.id.edittext_code);
        // The number input type limits the keyboard to digits, but a number outside int range can
        // still reach the parse below.
        mEditTextViewCode.setInputType(InputType.TYPE_CLASS_NUMBER);

        mBtnDone = view.findViewById(R.id.btn_done);
        mBtnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text shows "No code is found." and sends no request.
                if (!mEditTextViewCode.getText().isEmpty()) {
                    Bundle data = new Bundle();
                    // Integer.valueOf throws NumberFormatException for text outside int range; for
                    // example, 3000000000 exceeds 2147483647, so "Invalid code." is shown and the
                    // method returns before any request.
                    try {
                        data.putInt("code", Integer.valueOf(mEditTextViewCode.getText()));
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), "Invalid code.", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Sends request 39 with the code under "code"; unlike the removal requests, no
                    // progress dialog is shown here.
                    mAifaWebAPICallback.callAifaWebAPI(39,
                            5000L, data,
                            new AifaWebAPI.AifaWebAPICallback() {

                                @Override
                                public void onComplete (Bundle msg) {
                                    // A result of 2 counts as success: a toast, then page 0. Any
                                    // other result, or a missing listener, falls through to
                                    // onFail.
                                    if (msg.getInt("result") ==  2) {
                                        if (mChangePageCallback != null) {
                                            Toast.makeText(getActivity(), getString(R.string.Message_Succeed), Toast.LENGTH_SHORT).show();
                                            Bundle page = new Bundle();
                                            page.putInt("page_id", 0);
                                            mChangePageCallback.changePage(page);
                                        } else {
                                            DBLog.e("ControllerPairFragment", "[AIFA_SET_CONTROLLER_CODE] mChangePageCallback is null");
                                            onFail();
                                        }
                                    } else {
                                        onFail();
                                    }
                                }

                                @Override
                                public void onFail() {
                                    // Failure and timeout show different messages here, unlike the
                                    // removal callbacks, which use one message for both.
                                    Toast.makeText(getActivity(), getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onTimeout() {
                                    Toast.makeText(getActivity(), getString(R.string.Message_ConnectionTimeOut), Toast.LENGTH_SHORT).show();
                                }
                            });
                } else {
                    Toast.makeText(getActivity(), "No code is found.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mLayoutCodeMatch = view.findViewById(R.id.layout_code_match);
        mLayoutCodeMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Code match goes straight to page 2 without sending any request.
                if (mChangePageCallback != null) {
                    Bundle page = new Bundle();
                    page.putInt("page_id", 2);
                    mChangePageCallback.changePage(page);
                } else {
                    DBLog.e("ControllerPairFragment", "[mLayoutCodeMatch - OnClick] mChangePageCallback is null");
                }
            }
        });

        mLayoutSearchByBrand = view.findViewById(R.id.layout_search_by_brand);
        mLayoutSearchByBrand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search rows only open their confirmation dialog; the request and the page
                // change happen in that dialog's OK listener.
                mRemoveSearchByBrandDialog.show();
            }
        });

        mLayoutSearchAll = view.findViewById(R.id.layout_search_all);
        mLayoutSearchAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRemoveSearchAllDialog.show();
            }
        });

        mLayoutCodeList = view.findViewById(R.id.layout_code_list);
        mLayoutCodeList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Code list opens page 3 with function 2, sending no request, unlike search by
                // brand.
                if (mChangePageCallback != null) {
                    Bundle page = new Bundle();
                    page.putInt("page_id", 3);
                    page.putInt("function", 2);
                    mChangePageCallback.changePage(page);
                } else {
                    DBLog.e("ControllerPairFragment", "[mLayoutCodeMatch - OnClick] mChangePageCallback is null");
                }
            }
        });

    }

    /**
     * Keys
     * 1. "code"  - type:String
     */
    public void setData(Bundle bundle) {
        // A null bundle is logged and ignored, keeping any earlier code; a bundle without "code"
        // makes getString return null, so onStart then leaves the field alone.
        if (bundle == null) {
            DBLog.e("ControllerPairFragment", "[setData] data is null");
            return;
        }
        mCode = bundle.getString("code");
        if (mCode != null) {
            DBLog.d("ControllerPairFragment", "[setData] mCode = " + mCode);
        }
    }

    /**
     * Shows or hides the progress dialog only when its current state differs, so repeated calls do
     * nothing extra; when mProgressDialog is null, it logs and returns.
     */
    private void showProgressDialog(boolean isShow) {
        if (mProgressDialog == null) {
            DBLog.e("GoLiveFragment", "[showProgressDialog] - mProgressDialog is null.");
            return;
        }
        if (isShow) {
            if (!mProgressDialog.isShowing()) mProgressDialog.show();
        } else {
            if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
        }
    }
}
