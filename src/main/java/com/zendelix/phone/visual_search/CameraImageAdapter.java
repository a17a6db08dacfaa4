/*
 * Shows a list of CameraImageData items as thumbnails with a date and time. Each bind hands the
 * item to its holder. The holder shows a grey placeholder and starts an ImageLruLoader fetch. When
 * the image arrives, the holder swaps it in, marks the item available and shows a zoom icon for
 * hour items or a play icon for minute items. The date and time text come from the item's start
 * time shifted by its offset. A tap on a row goes to the listener set through
 * setOnItemClickListener. setCameraImageDataList swaps in the caller's list without calling any
 * notify method.
 */
package com.zendelix.phone.visual_search;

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
    public interface OnItemClickListener{
        void onItemClick(View attachView, CameraImageData data);
    }

    /**
     * Passed to each ImageLruLoader the holders create.
     */
    private Context mContext;
    private ArrayList<CameraImageData> mCameraImageDataList = new ArrayList<CameraImageData>();
    /**
     * Decoded again on every onCreateViewHolder call, each time replacing the last one. Holders
     * read it only when bound, which always comes after at least one creation.
     */
    private Bitmap mVisualSearchGreyBitmap;

    private OnItemClickListener mOnItemClickListener;

    public CameraImageAdapter(Context context) {
        mContext = context;
    }

    @Override
    public CameraImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.phone_visual_search_camera_image_item, parent, false);

        // Load visual_search_grey bitmap
        mVisualSearchGreyBitmap = BitmapFactory.decodeResource(parent.getContext().getResources(), R.drawable.visual_search_grey);

        // Return a view holder with the view.
        return new CameraImageHolder(view);
    }

    @Override
    public void onBindViewHolder(CameraImageHolder holder, int position) {
        DBLog.d("CameraImageAdapter", "[onBindViewHolder] position = " + position);

        // The position must be a valid index into the current list.
        final CameraImageData data = mCameraImageDataList.get(position);

        holder.setCameraImageData(data);
        // A new listener is made on every bind and captures this position's data, so a recycled
        // row reports the item it was bound to last.
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnItemClickListener != null){
                    mOnItemClickListener.onItemClick(view,data);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCameraImageDataList.size();
    }

    public class CameraImageHolder extends RecyclerView.ViewHolder {
        /**
         * The item currently bound. The image callback compares against it to drop results meant
         * for an earlier item.
         */
        private CameraImageData mCameraImageData;
        private LinearLayout mMainLayout;
        private TextView mTextDate, mTextTime;
        private ImageView mImageCamera, mImagePlay, mImageZoom, mImageNone;

        private TimeZone mTimeZone;

        public CameraImageHolder(View itemView) {
            super(itemView);

            mMainLayout = itemView.findViewById(R.id.layout_camera_image_item);
            mTextDate = itemView.findViewById(R.id.text_date);
            mTextTime = itemView.findViewById(R.id.text_time);
            mImageCamera = itemView.findViewById(R.id.image_camera);
            mImagePlay = itemView.findViewById(R.id.image_play);
            mImageZoom = itemView.findViewById(R.id.image_zoom);
            mImageNone = itemView.findViewById(R.id.image_none);
        }


        public void setCameraImageData(CameraImageData data) {
            if (data != null) {
                mCameraImageData = data;
                // Holders are recycled, so the icons are reset first. Otherwise a previous item's
                // zoom or play icon would stay visible until the new image loads.
                mImageZoom.setVisibility(View.INVISIBLE);
                mImagePlay.setVisibility(View.INVISIBLE);
                mImageNone.setVisibility(View.VISIBLE);

                // Load image
                String imageURL = data.getImageURL();

                // With a null or empty URL, nothing is loaded and the image view shows the
                // placeholder.
                if (imageURL != null && !imageURL.isEmpty()) {
                    ImageLruLoader imageLruLoader = new ImageLruLoader(mContext, new OnImageLoadedListener() {
                        @Override
                        public void onImageLoaded(Bitmap bitmap) {
                            // The identity check matters for recycled rows. If this holder has
                            // been rebound to item B before item A's image arrives,
                            // mCameraImageData is B, so A's bitmap is ignored and A is not marked
                            // available.
                            if (bitmap != null && mCameraImageData == data) {
                                mImageCamera.setImageBitmap(bitmap);
                                mCameraImageData.setIsAvailable(true);

                                // Any type other than hour or minute keeps the reset state, with
                                // only the "none" icon visible.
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

                    // The placeholder is set before displayImage. This clears the recycled row's
                    // old bitmap, and it means a result delivered during the call itself is not
                    // overwritten afterwards.
                    mImageCamera.setImageBitmap(mVisualSearchGreyBitmap);
                    imageLruLoader.displayImage(imageURL);
                } else {
                    mImageCamera.setImageBitmap(mVisualSearchGreyBitmap);
                }

                // Load date & time
                DBLog.d("CameraImageHolder", "[setCameraImageData] TimeOffset = " + data.getTimeOffset());
                // -1 is the unset value from CameraImageData's constructor. If either value is
                // unset, the date and time text are cleared.
                if (data.getTimeOffset() != -1 && data.getStartTimeForMsec() != -1) {
                    // The offset is in seconds and setRawOffset takes milliseconds. For example,
                    // an offset of 28800 becomes 28,800,000 ms (UTC+8), so a start time of 0 ms
                    // shows as 01/01/1970 and 08:00.
                    mTimeZone = TimeZone.getTimeZone("UTC");
                    mTimeZone.setRawOffset(data.getTimeOffset() * 1000);        // !!!: timezone offset is set by setRawOffset().

                    SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                    dateFormatter.setTimeZone(mTimeZone);
                    SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
                    timeFormatter.setTimeZone(mTimeZone);

                    // DateFormat.format accepts a Number and treats it as epoch milliseconds, so
                    // the long is passed without wrapping it in a Date.
                    mTextDate.setText(dateFormatter.format(data.getStartTimeForMsec()));
                    mTextTime.setText(timeFormatter.format(data.getStartTimeForMsec()));
                } else {
                    mTextDate.setText("");
                    mTextTime.setText("");
                }
            }
        }

        public void setOnClickListener(View.OnClickListener listener) {
            // Only the item's main layout takes taps, not the whole itemView.
            mMainLayout.setOnClickListener(listener);
        }
    }


    public void setCameraImageDataList(ArrayList<CameraImageData> dataList) {
        // The list is kept by reference, and the adapter is not notified of the change.
        mCameraImageDataList = dataList;
    }


    public void setOnItemClickListener(OnItemClickListener listener){
        mOnItemClickListener = listener;
    }
}
