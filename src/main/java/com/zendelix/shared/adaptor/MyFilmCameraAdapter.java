/*
 * Shows film entries in a RecyclerView, one card per MyFilmListData item. Type 1 items show a
 * camera name and a clip count; type 2 items show a name, a start time, a duration or time-lapse
 * label, and a delete icon. onBindViewHolder hands the holder the item at its position and
 * attaches fresh click and delete listeners that pass that item to the callbacks set through the
 * two setters. Each bind resets the card to a grey placeholder and starts an ImageLruLoader for
 * the item's URL. The loaded bitmap replaces the placeholder and reveals a zoom or play overlay
 * only if the holder still shows the same item.
 */
package com.zendelix.shared.adaptor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.custom.MyFilmListData;
import com.zendelix.shared.imagelruloader.ImageLruLoader;
import com.zendelix.shared.imagelruloader.OnImageLoadedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class MyFilmCameraAdapter extends RecyclerView.Adapter<MyFilmCameraAdapter.MyFilmHolder> {
    private String TAG = "MyFilmCameraAdapter";
    /**
     * Starts empty, so getItemCount is 0 until setMyFilmList is called; onBindViewHolder indexes
     * it directly by position.
     */
    private ArrayList<MyFilmListData> mDataList = new ArrayList<>();
    private Context mContext;
    /**
     * Placeholder thumbnail shared by all holders; each onCreateViewHolder decodes it again, and
     * holders read whatever the field holds at bind time.
     */
    private Bitmap mGreyBitmap;

    public MyFilmCameraAdapter (Context context) {
        mContext = context;
    }

    @Override
    public MyFilmHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.phone_my_film_camera_image_item, parent, false);

        mGreyBitmap = BitmapFactory.decodeResource(parent.getContext().getResources(), R.drawable.visual_search_grey);
        MyFilmHolder holder = new MyFilmHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyFilmHolder holder, int position) {
        DBLog.d(TAG, "[onBindViewHolder] position = " + position);
        MyFilmListData data = mDataList.get(position);
        holder.setMyFilmData(data);
        // Listeners are replaced on every bind and capture this bind's data, so a recycled card
        // reports its current item. The registered callback is looked up at click time, so a
        // callback set after binding still takes effect.
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, data);
                }
            }
        });
        holder.setDeleteOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnDeleteClickListener != null) {
                    mOnDeleteClickListener.onItemClick(view, data);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Swaps the reference without a change notification and without copying, so the caller's later
     * edits to the list show up at the next bind.
     */
    public void setMyFilmList(ArrayList<MyFilmListData> list) {
        mDataList = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        mOnDeleteClickListener = listener;
    }

    /**
     * Both callbacks start null, and clicks are ignored until they are set.
     */
    private OnItemClickListener mOnItemClickListener;
    private OnDeleteClickListener mOnDeleteClickListener;

    public class MyFilmHolder extends RecyclerView.ViewHolder {
        private String TAG = "MyFilmHolder";
        private ImageView mImageCamera;
        private ImageView mImagePlay;
        private ImageView mImageZoom;
        private ImageView mImageNone;
        private ImageView mImageDel;
        private TextView mLeftTxt;
        private TextView mRightTxt;
        private TextView mDurTxt;
        private FrameLayout mMainLayout;
        /**
         * The item this holder currently shows; the image callback compares against it by identity
         * to drop results from an earlier bind.
         */
        private MyFilmListData mMyFilmData;
        private TimeZone mTimeZone;

        public MyFilmHolder(View itemView) {
            super(itemView);

            mMainLayout = itemView.findViewById(R.id.layout_camera_image_item);
            mLeftTxt = itemView.findViewById(R.id.left_text);
            mRightTxt = itemView.findViewById(R.id.right_text);
            mDurTxt = itemView.findViewById(R.id.during_text);
            mImageCamera = itemView.findViewById(R.id.image_camera);
            mImagePlay = itemView.findViewById(R.id.image_play);
            mImageZoom = itemView.findViewById(R.id.image_zoom);
            mImageNone = itemView.findViewById(R.id.image_none);
            mImageDel = itemView.findViewById(R.id.image_delete);
        }

        /**
         * Null data leaves the card as it was. Otherwise overlays and thumbnail are reset first,
         * since a recycled card may still show the previous item's image and icons.
         */
        public void setMyFilmData(MyFilmListData data) {
            if (data != null) {
                mMyFilmData = data;
                mImageZoom.setVisibility(View.INVISIBLE);
                mImagePlay.setVisibility(View.INVISIBLE);
                mImageNone.setVisibility(View.VISIBLE);
                String url = data.getImageUrl();
                // An empty URL skips loading and keeps the placeholder.
                mImageCamera.setImageBitmap(mGreyBitmap);
                if (!url.isEmpty()) {
                    // A new loader is created on each bind; if its callback arrives after the
                    // holder was rebound to another item, the identity check below discards the
                    // bitmap.
                    ImageLruLoader loader = new ImageLruLoader(mContext, new OnImageLoadedListener() {
                        @Override
                        public void onImageLoaded(Bitmap bitmap) {
                            if (bitmap != null && data == mMyFilmData) {
                            mImageCamera.setImageBitmap(bitmap);
                            int tmpType = mMyFilmData.getType();
                            // Type 1 reveals the zoom overlay and type 2 the play overlay once a
                            // real image arrives; any other type keeps the none icon.
                            switch (tmpType) {
                                case 1:
                                    mImagePlay.setVisibility(View.INVISIBLE);
                                    mImageZoom.setVisibility(View.VISIBLE);
                                    mImageNone.setVisibility(View.INVISIBLE);
                                    break;
                                case 2:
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
                    loader.displayImage(url);
                }
                // Text setup runs immediately, independent of whether or when the image load
                // finishes.
                int tmpType = mMyFilmData.getType();
                switch (tmpType) {
                    case 1:
                        mDurTxt.setVisibility(View.INVISIBLE);
                        mImageDel.setVisibility(View.INVISIBLE);
                        mLeftTxt.setText(mMyFilmData.getCamName());
                        // Formatted with the default locale, so a count of 5 gives 5 Clips.
                        String photoNum = String.format("%d Clips", mMyFilmData.getClipsNum());
                        mRightTxt.setText(photoNum);
                        break;
                    case 2:
                        mDurTxt.setVisibility(View.VISIBLE);
                        mImageDel.setVisibility(View.VISIBLE);
                        mLeftTxt.setText(mMyFilmData.getName());
                        Calendar calendar = Calendar.getInstance();
                        // Start time is in seconds, and 1000L makes the product a long. Formatting
                        // in UTC shows the stored value without a device time-zone shift.
                        calendar.setTimeInMillis(mMyFilmData.getStartTime() * 1000L);
                        SimpleDateFormat month_date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
                        month_date.setTimeZone(TimeZone.getTimeZone("UTC"));
                        DBLog.d(TAG, "" + month_date.format(calendar.getTime()));
                        mRightTxt.setText("" + month_date.format(calendar.getTime()));
                        if(mMyFilmData.getExtType() == 1) {
                            mDurTxt.setText("Time-Lapse");
                        } else {
                            // The duration in seconds is split into hours, minutes and seconds, so
                            // 3725 gives 01:02:05.
                            mDurTxt.setText(
                                    String.format("%02d:%02d:%02d",
                                            mMyFilmData.getDuringTime() / 3600L,
                                            mMyFilmData.getDuringTime() % 3600L / 60L,
                                            mMyFilmData.getDuringTime() % 60L));
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        public void setOnClickListener(View.OnClickListener listener) {
            mMainLayout.setOnClickListener(listener);
        }

        public void setDeleteOnClickListener(View.OnClickListener listener) {
            mImageDel.setOnClickListener(listener);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, MyFilmListData data);
    }

    /**
     * Shares its method name with OnItemClickListener but is registered separately and fired only
     * by the delete icon.
     */
    public interface OnDeleteClickListener {
        void onItemClick(View v, MyFilmListData data);
    }
}
