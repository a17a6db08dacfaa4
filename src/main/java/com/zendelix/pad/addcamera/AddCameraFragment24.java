/*
 * Failure step of the add-camera flow with two ways onward. Try again returns the host activity to
 * step 22, and the click-here text moves it to step 25, both by casting getActivity() to
 * AddCameraInterface.
 */
package com.zendelix.pad.addcamera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendelix.R;

/**
 * 新カメラを追加する手順を表示する画面（失敗画面）
 */
public class AddCameraFragment24 extends Fragment {
    private String TAG = "AddCameraFragment24";
    private LinearLayout mTryBtn;
    private TextView mClickHereText;
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.pad_add_camera_fragment24, container, false);

        mTryBtn = (LinearLayout) mView.findViewById(R.id.layout_tryagain_btn);
        mClickHereText = (TextView) mView.findViewById(R.id.text_click_here);
        return mView;
    }

    /**
     * Fragment  一連のライフサイクルの中で Acitivity.onCreate() が完了した後に呼び出されるコールバック
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Fragment Acitivity.onStart() が完了した後に呼び出されるコールバック
     */
    @Override
    public void onStart() {
        // Listeners are attached in onStart, after onCreateView has found both views, and are set
        // again each time the fragment starts.
        super.onStart();
        //「もう一度試す」ボタンをクリックした時
        mTryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddCameraInterface addCameraInterface = (AddCameraInterface) getActivity();
                // Returns to the live-preview wait step.
                addCameraInterface.setFragment(22);
            }
        });
        //「ここをクリック」をクリックしたとき
        mClickHereText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddCameraInterface addCameraInterface = (AddCameraInterface) getActivity();
                // Moves on to the other help step.
                addCameraInterface.setFragment(25);
            }
        });
    }

    /**
     * Fragment Acitivity.onResume() が完了した後に呼び出されるコールバック
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Fragment Acitivity.onPause() が完了する準備に呼び出されるコールバック
     */
    @Override
    public void onPause() {
        super.onPause();
    }
}
