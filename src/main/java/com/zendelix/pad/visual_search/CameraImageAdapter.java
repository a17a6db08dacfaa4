/*
 * Fills a RecyclerView with camera snapshot rows from a list of CameraImageData. It shows a grey
 * placeholder image, date and time, and a zoom or play marker once the snapshot loads. The adapter
 * binds each row's data to a reused CameraImageHolder, which asks ImageLruLoader for the image.
 * Only a bitmap for the data still bound to that holder changes the row, and that bitmap also
 * marks the data as available. Taps on a row are passed to the registered OnItemClickListener
 * together with that row's data.
 */
package com.zendelix.pad.visual_search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.imagelruloader.ImageLruLoader;
import com.zendelix.shared.imagelruloader.OnImageLoadedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public class CameraImageAdapter extends RecyclerView.Adapter<CameraImageAdapter.CameraImageHolder> {

    /**
     * Callback for a tapped row, receiving the tapped view and the data bound to that row.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, CameraImageData cameraImageData);
    }

    private OnItemClickListener mOnItemClickListener;
    private Context mContext;
    /**
     * Starts empty, so getItemCount returns 0 until setCameraImageDataList is called.
     */
    private ArrayList<CameraImageData> mCameraImageDataList = new ArrayList<>();
    /**
     * Placeholder image shown before a snapshot loads and for rows without a URL.
     */
    private Bitmap mVisualSearchGreyBitmap;

    public CameraImageAdapter(Context context) {
        mContext = context;
    }

    @Override
    public CameraImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pad_visual_search_camera_image_item, parent, false);


        // The placeholder is decoded again each time a holder is created and is stored in the
        // adapter field, so all holders show whichever copy was decoded last.
        mVisualSearchGreyBitmap = BitmapFactory.decodeResource(parent.getContext().getResources(), R.drawable.visual_search_grey);
        return new CameraImageHolder(view);
    }

    @Override
    public void onBindViewHolder(CameraImageHolder holder, int position) {
        DBLog.d("CameraImageAdapter", "[onBindViewHolder] position = " + position);
        // The final local is captured by the click listener, so a tap reports the data bound at
        // this position, not a later one.
        final CameraImageData data = mCameraImageDataList.get(position);
        holder.setCameraImageData(data);

        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after binding still receives taps,
                // and taps are ignored while it is null.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, data);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCameraImageDataList.size();
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to it show up in
     * getItemCount and onBindViewHolder.
     */
    public void setCameraImageDataList(ArrayList<CameraImageData> dataList) {
        mCameraImageDataList = dataList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }


    public class CameraImageHolder extends RecyclerView.ViewHolder {
        private LinearLayout mMainLayout;
        private TextView mTextDate;
        private TextView mTextTime;
        private ImageView mImageCamera;
        private ImageView mImagePlay;
        private ImageView mImageZoom;
        private ImageView mImageNone;

        /**
         * Data currently bound to this holder; the image callback compares against it to drop
         * results meant for an earlier binding.
         */
        private CameraImageData mCameraImageData;
        private TimeZone mTimeZone;

        public CameraImageHolder(View itemView) {
            super(itemView);
            mMainLayout = (LinearLayout) itemView.findViewById(R.id.layout_camera_image_item);
            mTextDate = (TextView) itemView.findViewById(R.id.text_date);
            mTextTime = (TextView) itemView.findViewById(R.id.text_time);
            mImageCamera = (ImageView) itemView.findViewById(R.id.image_camera);
            mImagePlay = (ImageView) itemView.findViewById(R.id.image_play);
            mImageZoom = (ImageView) itemView.findViewById(R.id.image_zoom);
            mImageNone = (ImageView) itemView.findViewById(R.id.image_none);
        }

        /**
         * Null data returns at once and leaves the row showing whatever was bound before.
         */
        public void setCameraImageData(CameraImageData data) {
            if (data == null) {
                return;
            }
            mCameraImageData = data;
            // Holders are reused, so both markers are hidden and the "none" marker is shown again
            // before loading, clearing state left by an earlier row.
            mImageZoom.setVisibility(View.INVISIBLE);
            mImagePlay.setVisibility(View.INVISIBLE);
            mImageNone.setVisibility(View.VISIBLE);


            String url = data.getImageURL();
            final CameraImageData loadData = data;
            if (!(url.isEmpty())) {
                ImageLruLoader imageLruLoader = new ImageLruLoader(mContext, new OnImageLoadedListener() {
                    @Override
                    public void onImageLoaded(Bitmap bitmap) {
                        // A null bitmap, or one whose request belongs to data this holder no
                        // longer shows (such as after it was rebound to another row), changes
                        // nothing.
                        if (bitmap != null && mCameraImageData == loadData) {
                            mImageCamera.setImageBitmap(bitmap);

                            // This sets the flag on the shared data object, so it stays set after
                            // the holder is reused.
                            mCameraImageData.setIsAvailable(true);
                            // Hour-list rows show the zoom marker, minute-list rows show the play
                            // marker, and any other type keeps the "none" marker visible.
                            switch (mCameraImageData.getType()) {
                                case CameraImageData.TYPE_HOUR_LIST:
                                    mImagePlay.setVisibility(View.INVISIBLE);
                                    mImageZoom.setVisibility(View.VISIBLE);
                                    mImageNone.setVisibility(View.INVISIBLE);
                                    break;
                                case CameraImageData.TYPE_MINUTE_LIST:
                                    mImageZoom.setVisibility(View.INVISIBLE);
                                    mImagePlay.setVisibility(View.VISIBLE);
                                    mImageNone.setVisibility(View.INVISIBLE);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });

                // Grey placeholder until the image has loaded
                mImageCamera.setImageBitmap(mVisualSearchGreyBitmap);
                imageLruLoader.displayImage(url);
            } else {
                mImageCamera.setImageBitmap(mVisualSearchGreyBitmap);
            }


            DBLog.d("CameraImageHolder", "[setCameraImageData] TimeOffset = " + data.getTimeOffset());
            // -1 in either field is the unset value from CameraImageData, and both text fields are
            // then cleared.
            if (data.getTimeOffset() != -1 && data.getStartTimeForMsec() != -1) {
                mTimeZone = TimeZone.getTimeZone("UTC");
                // The offset is multiplied from seconds to milliseconds. For example 28800 becomes
                // 28800000 ms, so a start time of 0 is shown as 01/01/1970 08:00.
                mTimeZone.setRawOffset(data.getTimeOffset() * 1000);
                SimpleDateFormat dateSDF = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                dateSDF.setTimeZone(mTimeZone);
                SimpleDateFormat timeSDF = new SimpleDateFormat("HH:mm", Locale.getDefault());
                timeSDF.setTimeZone(mTimeZone);
                // SimpleDateFormat.format accepts the long millisecond value as a Number and
                // formats it as a point in time in the zone set above.
                mTextDate.setText(dateSDF.format(data.getStartTimeForMsec()));
                mTextTime.setText(timeSDF.format(data.getStartTimeForMsec()));
            } else {
                mTextDate.setText("");
                mTextTime.setText("");
            }
        }

        /**
         * The listener is attached to the row's outer layout, so a tap anywhere on the row
         * triggers it.
         */
        public void setOnClickListener(View.OnClickListener onClickListener) {
            mMainLayout.setOnClickListener(onClickListener);
        }

    }
}
