package com.zendelix.shared.widget;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;

import com.zendelix.R;

/**
 * Fragment that hosts a GridView. The grid container stays hidden until an adapter is supplied.
 */
public class GridFragment extends Fragment {
    final private Handler mHandler = new Handler();

    /**
     * Posted once the grid is found so it runs after the current pass. It is removed in
     * onDestroyView because it dereferences mGrid.
     */
    final private Runnable mRequestFocus = new Runnable() {
        public void run() {
            mGrid.focusableViewAvailable(mGrid);
        }
    };

    final private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            onListItemClick((GridView) parent, v, position, id);
        }
    };

    /**
     * -1 selects fragment_grid_layout in onCreateView.
     */
    private int mResId = -1;

    private ListAdapter mAdapter;
    private GridView mGrid;
    private View mGridContainer;
    private boolean mGridShown;

    public GridFragment() {

    }

    /**
     * Inflate the default grid layout, or the layout set in mResId. The
     * returned view hierarchy should either be a GridView itself or contain
     * a GridView with ID R.id.grid inside a container with ID R.id.gridContainer.
     * @param inflater The LayoutInflater object that can be used to inflate the
     *                 views in the fragment,
     * @param container If non-null, this is the parent view that the fragment's UI
     *                  should be attached to. The fragment should not add the view itself,
     *                  but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the grid.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutResourceID = mResId == -1 ?
                com.zendelix.R.layout.fragment_grid_layout :
                mResId;
        return inflater.inflate(layoutResourceID, container, false);
    }

    /**
     * Called when an item in the grid is clicked. The default implementation
     * does nothing; subclasses override it.
     * @param v  The view that was clicked within the grid view
     * @param position  The position of the view in the grid
     * @param id The id of the item that was clicked
     */
    public void onListItemClick(GridView l, View v, int position, long id) {

    }

    /**
     * Detach from GridView.
     */
    @Override
    public void onDestroyView() {
        // The pending focus request must be removed before mGrid is nulled, or its run() would
        // dereference null.
        mHandler.removeCallbacks(mRequestFocus);
        mGrid = null;
        mGridContainer = null;
        // Cleared so the next ensureGrid on a new view recomputes visibility from scratch.
        mGridShown = false;
        super.onDestroyView();
    }

    //Called immediately after {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)} has returned, and before any saved state has been restored in to the view
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //call parent
        super.onViewCreated(view, savedInstanceState);
        //ensure grid exists
        ensureGrid();
    }

    private void setGridShown(boolean shown, boolean animate) {
        ensureGrid();
        // Returns early when the state is unchanged, so repeated calls don't restart the fade.
        if (mGridShown == shown) {
            return;
        }
        mGridShown = shown;
        if (shown) {
            if (animate) {
                mGridContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_in));
            } else {
                mGridContainer.clearAnimation();
            }
            mGridContainer.setVisibility(View.VISIBLE);
        } else {
            if (animate) {
                mGridContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_out));
            } else {
                mGridContainer.clearAnimation();
            }
            mGridContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Provide the adapter for the grid.
     */
    public void setListAdapter(ListAdapter adapter) {
        boolean hadAdapter = mAdapter != null;

        mAdapter = adapter;
        if (mGrid != null) {
            mGrid.setAdapter(adapter);
            // Shows the grid only for the first adapter. getView() is non-null here because mGrid
            // is set only while a view exists.
            if (!mGridShown && !hadAdapter) {
                // The grid was hidden, and previously didn't have an
                // adapter.  It is now time to show it.
                setGridShown(true, getView().getWindowToken() != null);
            }
        }
    }

    /**
     * Set the currently selected grid item to the specified
     * position with the adapter's data
     */
    public void setSelection(int position) {
        ensureGrid();
        mGrid.setSelection(position);
    }

    /**
     * Get the position of the currently
     * selected grid item.
     */
    public int getSelectedItemPosition() {
        ensureGrid();
        return mGrid.getSelectedItemPosition();
    }

    /**
     * Get the row ID of the currently selected grid item.
     */
    public long getSelectedItemId() {
        ensureGrid();
        return mGrid.getSelectedItemId();
    }

    /**
     * To get the grid view
     */
    public GridView getGridView() {
        ensureGrid();
        return mGrid;
    }

    public ListAdapter getListAdapter() {
        return mAdapter;
    }

    /**
     * Lazily binds to the created view. Before onCreateView or after onDestroyView, getView() is
     * null and this throws.
     */
    private void ensureGrid() {
        if (mGrid != null) {
            return;
        }
        View root = getView();
        if (root == null) {
            throw new IllegalStateException("Content view not yet created");
        }
        if (root instanceof GridView) {
            mGrid = (GridView) root;
            mGridShown = true;
        } else {
            mGridContainer = root.findViewById(R.id.gridContainer);
            View rawGridView = root.findViewById(R.id.grid);
            mGrid = (GridView) rawGridView;
            // Set to true first so the setGridShown(false, false) below actually hides the
            // container instead of returning early.
            mGridShown = true;


            mGrid.setOnItemClickListener(mOnClickListener);
            if (mAdapter != null) {
                // mAdapter is nulled first so setListAdapter sees hadAdapter == false and shows
                // the grid for an adapter supplied before the view existed.
                ListAdapter adapter = mAdapter;
                mAdapter = null;
                setListAdapter(adapter);
            } else {
                // We are starting without an adapter, so start
                // with the grid hidden.
                setGridShown(false, false);
            }
            mHandler.post(mRequestFocus);
        }
    }
}
