package com.zendelix.phone;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.widget.RtmpStatusTextView;
import com.zendelix.shared.widget.RtmpSurfaceView;
import com.zendelix.shared.widget.TimelineView;

public class GoLiveFragment extends Fragment implements TimelineView.Callback, RtmpSurfaceView.RtmpSurfaceViewCallback, RtmpStatusTextView.RtmpStatusTextCallback {

    private static String TAG = "GoLiveFragment";

    @Override
    public void onActivityCreated(Bundle saveInstanceState) {
        // Skipping this super call makes Fragment throw SuperNotCalledException.
        super.onActivityCreated(saveInstanceState);
        DBLog.d(TAG, "[LifeCycle] - onActivityCreated");
    }

    @Override
    public void onViewStateRestored(Bundle bundle) {
        // Logged before super, so the entry appears even when restoring view state throws.
        DBLog.d(TAG, "[LifeCycle] - onViewStateRestored");
        super.onViewStateRestored(bundle);
    }

}
