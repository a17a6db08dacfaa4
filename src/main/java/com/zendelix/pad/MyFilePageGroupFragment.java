/*
 * Shows one page of a paged grid of up to twelve clip groups, each slot giving the group name, its
 * clip count followed by "Clips", and the thumbnail of the group's last clip. create puts the page
 * number, a mode flag and the page's groups into the fragment arguments. onCreate restores them
 * and builds an image loader, and onCreateView inflates the grid and hands it to initViewItem,
 * which fills slot i from group i and hides the slots past the end of the list. In mode 0, a
 * thumbnail tap passes page times twelve plus slot to the fragment tagged tab3.
 */
package com.zendelix.pad;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.custom.MyFilmGroupListItem;
import com.zendelix.shared.custom.MyFilmListItem;
import com.zendelix.shared.imageloader.ImageLoader;

import java.util.ArrayList;

public class MyFilePageGroupFragment extends Fragment{

	public String TAG = "MyFilePageFragment";
	/**
	 * Slot count; the fixed twelve-cell lookup and the overall-index arithmetic in the tap handler
	 * both assume 12.
	 */
	private int ITEM_NUM = 12;
	/**
	 * Parallel slot arrays indexed 0 to 11, row by row from top-left to bottom-right.
	 */
	private TextView [] mFileName = new TextView[ITEM_NUM];
	private TextView [] mFileDate = new TextView[ITEM_NUM];
	private ImageView [] mFileViewImg = new ImageView[ITEM_NUM];
	private RelativeLayout [] mRelativeWindow = new RelativeLayout[ITEM_NUM];

	/**
	 * Groups for this page; group i goes to slot i, and any beyond index 11 are not shown.
	 */
	private ArrayList<MyFilmGroupListItem> mFilmList;
	private String mMyUid;

	public static final String ARG_PAGE = "page";
	private int mPageNumber;
    public ImageLoader mImageLoader;
    /**
     * Only 0 enables forwarding of thumbnail taps; other values leave taps without effect.
     */
    private int mFragmentMode;
    

    /**
     * Keeps the inputs in the arguments Bundle so they are still there when the framework
     * re-creates the fragment. The list must not be null, since onCreate loops over it.
     */
    public static MyFilePageGroupFragment create(int pageNumber, ArrayList<MyFilmGroupListItem> item, int mode) {
        MyFilePageGroupFragment fragment = new MyFilePageGroupFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        args.putInt("FRAGM_MODE", mode);
        args.putSerializable("LIST", item);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Required no-argument constructor; state is restored from the arguments in onCreate.
     */
    public MyFilePageGroupFragment() {
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);	
		
		// Throws if the application object is not a MySpotCamGlobalVariable.
		mMyUid = ((MySpotCamGlobalVariable)getActivity().getApplicationContext()).getMyUid();

		// getArguments() is non-null only when the fragment was made through create.
		mPageNumber = getArguments().getInt(ARG_PAGE);
		mFragmentMode = getArguments().getInt("FRAGM_MODE");
		
		ArrayList<MyFilmGroupListItem> addFilmList = (ArrayList<MyFilmGroupListItem>) getArguments().getSerializable("LIST");
		// Fresh list with the same group references, so changes to the list itself do not reach
		// the argument list.
		mFilmList = new ArrayList<MyFilmGroupListItem>();
		for(int idx=0; idx < addFilmList.size(); idx++){
			mFilmList.add(addFilmList.get(idx));
		}
        // Built before the view exists, since initViewItem needs it for each group thumbnail.
        mImageLoader = new ImageLoader(getActivity());
    	mImageLoader.clearCache();

	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		// Reuses the same twelve-cell grid layout as the film page; the container attaches the
		// view later, hence false.
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.pad_myfile_listview_item, container, false);

		initViewItem(rootView);
		
		return rootView;
	}
	

    /**
     * Looks up the twelve cells, then binds group i to slot i or blanks the slot. With 13 groups,
     * slots 0 to 11 show groups 0 to 11 and group 12 is not shown.
     */
    private void initViewItem(View view){

		mFileName[0] = (TextView)view.findViewById(R.id.camera_name_top_left);
		mFileDate[0] = (TextView)view.findViewById(R.id.camera_date_top_left);
		mFileViewImg[0] = (ImageView)view.findViewById(R.id.camera_view_image_top_left);
		mRelativeWindow[0] = (RelativeLayout)view.findViewById(R.id.relaytiveLayout_top_left);

		mFileName[1] = (TextView)view.findViewById(R.id.camera_name_top_center);
		mFileDate[1] = (TextView)view.findViewById(R.id.camera_date_top_center);
		mFileViewImg[1] = (ImageView)view.findViewById(R.id.camera_view_image_top_center);
		mRelativeWindow[1] = (RelativeLayout)view.findViewById(R.id.relaytiveLayout_top_center);

		mFileName[2] = (TextView)view.findViewById(R.id.camera_name_top_center2);
		mFileDate[2] = (TextView)view.findViewById(R.id.camera_date_top_center2);
		mFileViewImg[2] = (ImageView)view.findViewById(R.id.camera_view_image_top_center2);
		mRelativeWindow[2] = (RelativeLayout)view.findViewById(R.id.relaytiveLayout_top_center2);

		mFileName[3] = (TextView)view.findViewById(R.id.camera_name_top_right);
		mFileDate[3] = (TextView)view.findViewById(R.id.camera_date_top_right);
		mFileViewImg[3] = (ImageView)view.findViewById(R.id.camera_view_image_top_right);
		mRelativeWindow[3] = (RelativeLayout)view.findViewById(R.id.relaytiveLayout_top_right);

		mFileName[4] = (TextView)view.findViewById(R.id.camera_name_mid_left);
		mFileDate[4] = (TextView)view.findViewById(R.id.camera_date_mid_left);
		mFileViewImg[4] = (ImageView)view.findViewById(R.id.camera_view_image_mid_left);
		mRelativeWindow[4] = (RelativeLayout)view.findViewById(R.id.relaytiveLayout_mid_left);

		mFileName[5] = (TextView)view.findViewById(R.id.camera_name_mid_center);
		mFileDate[5] = (TextView)view.findViewById(R.id.camera_date_mid_center);
		mFileViewImg[5] = (ImageView)view.findViewById(R.id.camera_view_image_mid_center);
		mRelativeWindow[5] = (RelativeLayout)view.findViewById(R.id.relaytiveLayout_mid_center);

		mFileName[6] = (TextView)view.findViewById(R.id.camera_name_mid_center2);
		mFileDate[6] = (TextView)view.findViewById(R.id.camera_date_mid_center2);
		mFileViewImg[6] = (ImageView)view.findViewById(R.id.camera_view_image_mid_center2);
		mRelativeWindow[6] = (RelativeLayout)view.findViewById(R.id.relaytiveLayout_mid_center2);

		mFileName[7] = (TextView)view.findViewById(R.id.camera_name_mid_right);
		mFileDate[7] = (TextView)view.findViewById(R.id.camera_date_mid_right);
		mFileViewImg[7] = (ImageView)view.findViewById(R.id.camera_view_image_mid_right);
		mRelativeWindow[7] = (RelativeLayout)view.findViewById(R.id.relaytiveLayout_mid_right);

		mFileName[8] = (TextView)view.findViewById(R.id.camera_name_bottom_left);
		mFileDate[8] = (TextView)view.findViewById(R.id.camera_date_bottom_left);
		mFileViewImg[8] = (ImageView)view.findViewById(R.id.camera_view_image_bottom_left);
		mRelativeWindow[8] = (RelativeLayout)view.findViewById(R.id.relaytiveLayout_bottom_left);

		mFileName[9] = (TextView)view.findViewById(R.id.camera_name_bottom_center);
		mFileDate[9] = (TextView)view.findViewById(R.id.camera_date_bottom_center);
		mFileViewImg[9] = (ImageView)view.findViewById(R.id.camera_view_image_bottom_center);
		mRelativeWindow[9] = (RelativeLayout)view.findViewById(R.id.relaytiveLayout_bottom_center);

		mFileName[10] = (TextView)view.findViewById(R.id.camera_name_bottom_center2);
		mFileDate[10] = (TextView)view.findViewById(R.id.camera_date_bottom_center2);
		mFileViewImg[10] = (ImageView)view.findViewById(R.id.camera_view_image_bottom_center2);
		mRelativeWindow[10] = (RelativeLayout)view.findViewById(R.id.relaytiveLayout_bottom_center2);

		mFileName[11] = (TextView)view.findViewById(R.id.camera_name_bottom_right);
		mFileDate[11] = (TextView)view.findViewById(R.id.camera_date_bottom_right);
		mFileViewImg[11] = (ImageView)view.findViewById(R.id.camera_view_image_bottom_right);
		mRelativeWindow[11] = (RelativeLayout)view.findViewById(R.id.relaytiveLayout_bottom_right);
		
		for(int nIdx = 0; nIdx < ITEM_NUM; nIdx++){
			if(nIdx < mFilmList.size()){
				mFileName[nIdx].setText(mFilmList.get(nIdx).getName());
				// The count is joined to "Clips" with no space, so a group of 4 shows "4Clips".
				mFileDate[nIdx].setText(mFilmList.get(nIdx).getClipsNum() + "Clips");
				
				
				// Listener attached only to filled slots.
				mFileViewImg[nIdx].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(mFragmentMode == 0){
							// Expects the tab3 fragment to be present and of type MyFilmFragment;
							// otherwise this line or the call below throws.
							MyFilmFragment myFilmFrag = (MyFilmFragment) getFragmentManager().findFragmentByTag("tab3");
							
							// Recovers the slot by view identity; slot 3 on page 1 reports 1 * 12
							// + 3 = 15.
							for(int nIdx = 0; nIdx < ITEM_NUM; nIdx++){
								if(view.equals(mFileViewImg[nIdx]) == true){
									myFilmFrag.onItemClick(mPageNumber * ITEM_NUM + nIdx);
									break;
								}
							}
						}
					}
				});
				
				// the group thumbnail is the image of its last clip
				int fileSize = mFilmList.get(nIdx).getFilmItemArry().size();
				// fileSize - 1 must be a valid index, so each group needs at least one clip; with
				// 3 clips the clip at index 2 supplies the URL.
				mImageLoader.DisplayImage(mFilmList.get(nIdx).getFilmItemArry().get(fileSize - 1).getImageUrl(), mFileViewImg[nIdx]);
				
			}else{
				mFileName[nIdx].setText("");
				mFileDate[nIdx].setText("");
				mFileViewImg[nIdx].setImageBitmap(null);
				// Hidden with INVISIBLE so the empty cell still takes its space and the remaining
				// cells keep their grid positions.
				mRelativeWindow[nIdx].setVisibility(View.INVISIBLE);
			}
		}
    	
    }

	/**
	 * Returns the page index that was given to create.
	 */
	public int getPageNumber() {
        return mPageNumber;
    }
	
}
