/*
 * Steps through a list of numeric codes on a timer, sending each one in turn to the host's web API
 * while animating a "searching" label. The host activity supplies both listeners in onAttach.
 * setData must run before onCreateView, because initialData reads the brand flag and the indexes
 * setData stores to pick the code list. The Start/Stop button toggles between startProcess and
 * stopProcess; each timer tick runs on a background thread, posts label changes to the UI thread,
 * and every eighth tick sends the next code. onStop cancels the timer so that no tick runs once
 * the screen is stopped.
 */
package com.zendelix.shared.external_project.aifa;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.shared.DBLog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CodeSearchFragment extends Fragment {
    /**
     * Both listeners are the same host context, cast in onAttach; mAifaWebAPICallback issues the
     * requests and mChangePageCallback switches pages.
     */
    OnCallAifaWebAPIListener mAifaWebAPICallback;
    OnChangeFragmentPageListener mChangePageCallback;

    private Timer mSearchTimer;
    private TimerTask mSearchTimerTask;

    /**
     * The timer first fires 500 ms after Start and then every 1000 ms; with SEARCH_COUNT_ONCE at
     * 8, the first code goes out on the eighth tick at 500 + 7 × 1000 = 7500 ms, and each later
     * code follows 8 s after the previous one.
     */
    private final int TIMER_DELAY = 500;
    private final int TIMER_INTERVAL = 1000;
    private final long SEARCH_COUNT_ONCE = 8;
    private TextView mTextCode;
    private TextView mTextSearch;
    /**
     * Tick counter, reset to 0 on each start and after each send; it is read and written only
     * inside the timer task.
     */
    private int mCurrentCount;
    private Button mStopButton;
    private ArrayList<String> mCodeList;
    /**
     * Position of the next code to send in mCodeList; startProcess resets it, so stopping and
     * starting again begins from the first code.
     */
    private int mCodeIndex = 0;
    /**
     * Set by setData, and true only when its "function" key is 1; mLetterIndex and mBrandIndex
     * matter only in that case.
     */
    private boolean mIsSearchByBrand;
    private int mLetterIndex;
    private int mBrandIndex;
    private boolean mIsExiting = false;
    /**
     * Mirrors the button's state: false means the button shows Start and the label is hidden, true
     * means it shows Stop and the timer runs.
     */
    private boolean mIsStartSearch = false;

    @Override
    public void onAttach(Context context) {
        // The log tag is the same one ControllerPairFragment uses, so log lines from both screens
        // share it.
        DBLog.i("ControllerPairFragment",  "[onAttach]");
        super.onAttach(context);
        // The host must implement both interfaces; if either cast fails, a new ClassCastException
        // carrying the context's text is thrown, so attaching to any other host fails at once.
        try {
            mAifaWebAPICallback = (OnCallAifaWebAPIListener) context;
            mChangePageCallback = (OnChangeFragmentPageListener) context;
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
        // Widgets are bound first, and then the code list is chosen again each time the view is
        // rebuilt, from whatever setData last stored.
        View view =  inflater.inflate(R.layout.fragment_aifa_code_search, container, false);
        initialWidget(view);
        initialData();
        return view;
    }

    @Override
    public void onStart() {
        DBLog.i("ControllerPairFragment",  "[onStart]");
        super.onStart();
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
        // Cancelling here stops ticks after the fragment leaves the screen, since each tick calls
        // getActivity() and touches views. Both fields are nulled because a cancelled Timer cannot
        // schedule again, so the next start must build new objects.
        if (mSearchTimerTask != null) {
            mSearchTimerTask.cancel();
            mSearchTimerTask = null;
        }
        if (mSearchTimer != null) {
            mSearchTimer.purge();
            mSearchTimer.cancel();
            mSearchTimer = null;
        }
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

    /**
     * Builds a new Timer and task on every start because a cancelled Timer can't be reused. The
     * task runs on the Timer's own thread, so every view update is posted through runOnUiThread.
     */
    private void startProcess() {
        mCurrentCount = 0;
        mCodeIndex = 0;
        mSearchTimer = new Timer();
        mSearchTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Cycles the label through zero to three trailing dots: counts 0, 1, 2, 3 give "",
                // ".", "..", "..." and count 4 wraps back to "", so eight ticks show two full
                // cycles.
                switch (mCurrentCount%4) {
                    case 0:
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTextSearch.setText(getString(R.string.Aifa_Code_Searching_Search));
                            }
                        });
                        break;
                    case 1:
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTextSearch.setText(getString(R.string.Aifa_Code_Searching_Search)+".");
                            }
                        });
                        break;
                    case 2:
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTextSearch.setText(getString(R.string.Aifa_Code_Searching_Search)+"..");
                            }
                        });
                        break;
                    case 3:
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTextSearch.setText(getString(R.string.Aifa_Code_Searching_Search)+"...");
                            }
                        });
                        break;
                    default:
                        break;
                }

                // The counter is incremented only after the label update; on the eighth tick it
                // reaches 8, is reset, and triggers a send.
                mCurrentCount++;
                if (mCurrentCount >= SEARCH_COUNT_ONCE) {
                    mCurrentCount = 0;

                    // Once every code has been sent, the index stays at the list size, so the
                    // timer keeps animating the label but sends nothing more until it is stopped.
                    if (mCodeIndex < mCodeList.size()) {
                        final String code = mCodeList.get(mCodeIndex++);
                        DBLog.d("CodeSearchFragment","Set Code : "+code);

                        Bundle data = new Bundle();
                        // The code string is parsed to an int and stored under the key "code", the
                        // same key ControllerPairFragment uses when it sends request 39.
                        data.putInt("code", Integer.valueOf(code));
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTextCode.setText(getString(R.string.Aifa_Code_Searching_Code)+code);
                            }
                        });
                        // Sends request 39 with 5000L and the code. Only a result of 2 leads on to
                        // request 6, sent with no data; any other result falls through to onFail
                        // and its toast.
                        mAifaWebAPICallback.callAifaWebAPI(39,
                                5000L, data,
                                new AifaWebAPI.AifaWebAPICallback() {

                                    @Override
                                    public void onComplete (Bundle msg) {
                                        if (msg.getInt("result") ==  2) {
                                            mAifaWebAPICallback.callAifaWebAPI(6,
                                                    5000L, null,
                                                    new AifaWebAPI.AifaWebAPICallback() {

                                                        @Override
                                                        public void onComplete (Bundle msg) {
                                                            // A result other than 3 goes to this inner
                                                            // callback's onFail, which takes no action, as does
                                                            // its onTimeout, so the search simply moves on to
                                                            // the next code.
                                                            if (msg.getInt("result") != 3) {
                                                                onFail();
                                                            }
                                                        }

                                                        @Override
                                                        public void onFail() {

                                                        }

                                                        @Override
                                                        public void onTimeout() {

                                                        }
                                                    });
                                        } else {
                                            onFail();
                                        }
                                    }

                                    @Override
                                    public void onFail() {
                                        // The callback can arrive after the fragment has been
                                        // detached; with no activity, the toast is skipped rather
                                        // than calling getString on a detached fragment.
                                        if (getActivity() == null) return;
                                        Toast.makeText(getActivity(), getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onTimeout() {
                                        if (getActivity() == null) return;
                                        Toast.makeText(getActivity(), getString(R.string.Message_ConnectionTimeOut), Toast.LENGTH_SHORT).show();
                                    }
                                });

                    }
                }

            }
        };
        mSearchTimer.schedule(mSearchTimerTask, TIMER_DELAY, TIMER_INTERVAL);
    }

    /**
     * Cancels the task and the timer and clears both fields; mCodeIndex and mCurrentCount keep
     * their values until startProcess resets them.
     */
    private void stopProcess() {
        if (mSearchTimerTask != null) {
            mSearchTimerTask.cancel();
            mSearchTimerTask = null;
        }
        if (mSearchTimer != null) {
            mSearchTimer.purge();
            mSearchTimer.cancel();
            mSearchTimer = null;
        }
    }

    private void exitProcess() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!mIsExiting) {
                    mIsExiting = true;
                    if (mSearchTimerTask != null) {
                        mSearchTimerTask.cancel();
                        mSearchTimerTask = null;
                    }
                    if (mSearchTimer != null) {
                        mSearchTimer.purge();
                        mSearchTimer.cancel();
                        mSearchTimer = null;
                    }

                    if (mChangePageCallback != null) {
                        Bundle page = new Bundle();
                        page.putInt("page_id", 1);
                        mChangePageCallback.changePage(page);
                    } else {
                        DBLog.e("CodeListFragment", "[mExListViewCode AlertDialog - OnClick] mChangePageCallback is null");
                    }
                }
            }
        });
    }
    /**
     * Picks the brand list for mLetterIndex and mBrandIndex, or the full list, from the flags
     * setData left behind. It also clears mIsStartSearch, so a rebuilt view starts idle, matching
     * the Start text that initialWidget sets.
     */
    private void initialData() {
        mIsStartSearch = false;
        if (mIsSearchByBrand) {
            mCodeList = AirConditionBrand.getBrandCodeList(mLetterIndex, mBrandIndex);
        } else {
            mCodeList = AirConditionBrand.getAllCodeList();
        }
    }
    private void initialWidget(View view) {
        mTextCode = view.findViewById(R.id.text_code);
        mTextSearch = view.findViewById(R.id.text_searching);
        // The label stays hidden until a search starts.
        mTextSearch.setVisibility(View.INVISIBLE);

        mStopButton = view.findViewById(R.id.aifa_btn_save);
        mStopButton.setText(R.string.Aifa_Code_Searching_Btn_Start);
        mStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press flips between starting and stopping; starting again after a stop
                // calls startProcess, which resets both the counter and the index.
                if (!mIsStartSearch) {
                    mIsStartSearch = true;
                    mStopButton.setText(R.string.Aifa_Code_Searching_Btn_Stop);
                    mTextSearch.setVisibility(View.VISIBLE);
                    startProcess();
                } else {
                    mIsStartSearch = false;
                    mStopButton.setText(R.string.Aifa_Code_Searching_Btn_Start);
                    mTextSearch.setVisibility(View.INVISIBLE);
                    stopProcess();
                }
            }
        });
    }


    /**
     * Keys
     * 1. "function"  - type:int
     * 2. "brand_index" - type:int
     * 3. "letter_index" - type:int
     */
    public void setData(Bundle bundle) {
        // A null bundle is logged and ignored, leaving the earlier flags in place.
        if (bundle == null) {
            DBLog.e("ControllerPairFragment", "[setData] data is null");
            return;
        }

        DBLog.d("CodeListFragment", "[setData] function = "+bundle.getInt("function"));

        // Bundle.getInt returns 0 for a missing key, so a bundle without "function" selects the
        // full list, and so does any value other than 1, such as 2.
        if (bundle.getInt("function") == 1)
            mIsSearchByBrand = true;
        else
            mIsSearchByBrand = false;

        // The indexes are updated only for a brand search; otherwise the earlier values stay, and
        // initialData ignores them.
        if (mIsSearchByBrand) {
            mLetterIndex = bundle.getInt("letter_index");
            mBrandIndex = bundle.getInt("brand_index");
        }
    }
}
