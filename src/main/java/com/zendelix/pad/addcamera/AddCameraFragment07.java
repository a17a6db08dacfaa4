/*
 * Shows the final setup steps and links to two other pages. onStart swaps the three step texts
 * when the host reports the ring module. It points the next button to fragment 9 and builds a
 * "press here" line in which only the rawText part is a tappable link to fragment 8. The module is
 * read from the host activity on each start, so the texts follow the latest selection.
 */
package com.zendelix.pad.addcamera;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.shared.DBLog;

public class AddCameraFragment07 extends Fragment {
    private String TAG = "AddCameraFragment07";

    private View mView;

    private LinearLayout mNextBtn;

    private TextView mPressHereText;
    private TextView mFirsText;
    private TextView mSecondText;
    private TextView mThirdText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.pad_add_camera_fragment07, container, false);

        mNextBtn = (LinearLayout) mView.findViewById(R.id.layout_next_btn);

        mPressHereText = (TextView) mView.findViewById(R.id.text_press_here);
        mFirsText = (TextView) mView.findViewById(R.id.firstext);
        mSecondText = (TextView) mView.findViewById(R.id.secondtext);
        mThirdText = (TextView) mView.findViewById(R.id.thirdtext);

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        int camModule = ((AddCameraInterface) getActivity()).getCamModule();

        // Only the ring module changes the texts; every other module keeps the ones set in the
        // layout.
        if (camModule == AddCameraActivity.SPOTCAM_RING) {
            mFirsText.setText(R.string.add_cam07_ringpage03_text);
            mSecondText.setText(R.string.add_cam07_ringpage04_text);
            mThirdText.setText(R.string.add_cam07_ringpage05_text);
        }

        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DBLog.d("Addcamera","((AddCameraInterface) getActivity()).setFragment(9)");
                ((AddCameraInterface) getActivity()).setFragment(9);
            }
        });

        String rawText = getString(R.string.add_cam07_page06_text);
        String finalText = getString(R.string.add_cam07_page07_text);
        String input;

        // Same value as camModule above, read again from the host.
        int index = ((AddCameraInterface) getActivity()).getCamModule();

        // the clickable part starts after the prefix text, which the ring text has not
        int spanStart;
        if (index == AddCameraActivity.SPOTCAM_RING) {
            input = rawText + " " + getString(R.string.add_cam07_ringpage07_text);
            spanStart = 0;
        } else {
            input = getString(R.string.add_cam07_page06s_text) + rawText + " " + finalText;
            // The clickable part starts right after the prefix; for example, a prefix of 10
            // characters and a rawText of 8 give a span over characters 10 to 17.
            spanStart = getString(R.string.add_cam07_page06s_text).length();
        }

        SpannableString spannable = new SpannableString(input);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // isAdded guards against a tap arriving after the fragment has left its activity,
                // when getActivity would return null.
                if (isAdded()) {
                    ((AddCameraInterface) getActivity()).setFragment(8);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                super.updateDrawState(ds);
                ds.setColor(Color.rgb(0x48, 0xb2, 0xd3));
                // Only the link text is colored; the background stays transparent so no highlight
                // box is drawn behind it.
                ds.bgColor = ContextCompat.getColor(getActivity(), android.R.color.transparent);
                ds.setUnderlineText(false); // no underline text
            }
        };

        // The end index is spanStart plus the rawText length, so the separating space and the
        // final text are never clickable; EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out
        // of the span.
        spannable.setSpan(clickableSpan, spanStart,
                spanStart+rawText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mPressHereText.setText(spannable);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        mPressHereText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
