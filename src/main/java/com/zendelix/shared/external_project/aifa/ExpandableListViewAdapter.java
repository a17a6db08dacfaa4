/*
 * Binds two parallel lists to an ExpandableListView: group i's header shows groups.get(i), and its
 * rows show the strings in childs.get(i), so both lists must have the same length and order. The
 * view calls getGroupCount and getChildrenCount to size the tree, then getGroupView and
 * getChildView to fill each header and row. Both of those reuse a recycled view when one is passed
 * in. The lists are kept by reference, not copied. The only state set after construction is the
 * brand-search flag, which decides whether each row shows its right arrow.
 */
package com.zendelix.shared.external_project.aifa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendelix.R;
import com.zendelix.shared.application.MySpotCamGlobalVariable;

import java.util.List;

/*
 * Supports for ExpandableListView.
 * Handles key things such as getGroupView, getChildView and so on.
 */
public class ExpandableListViewAdapter extends BaseExpandableListAdapter {
    //=============
    // CALL BY THE GROUP POSITION. PLEASE BE CAREFUL!!!
    //=============

    private android.content.Context mExContext;
    private java.util.List<String> mExGroupList;
    private java.util.List<java.util.List<String>> mExChildList;
    private boolean mIsSearchByBrand;
    private MySpotCamGlobalVariable mGlobalApplication;

    private boolean mIsMeasured;
    private int[] mChildStatusMaxWidth;

    public ExpandableListViewAdapter(android.content.Context context, java.util.List<String> groups, java.util.List<java.util.List<String>> childs) {
        // The cast requires the context's application object to be MySpotCamGlobalVariable;
        // getGroupView reads the screen density from it.
        mGlobalApplication = (MySpotCamGlobalVariable)context.getApplicationContext();
        mExContext = context;
        mExGroupList = groups;
        mExChildList = childs;

        mChildStatusMaxWidth = new int[4];
        mIsMeasured = false;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mExChildList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are only positions within the group, and hasStableIds returns false, so the list
        // does not rely on an id staying with one item.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater childLayoutInflater = (LayoutInflater) mExContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row keeps whatever visibility it had before, so both steps below must set the
        // arrow and the gray region every time.
        if(convertView == null)
            convertView = childLayoutInflater.inflate(R.layout.listview_aifa_code_list_child, null);

        ImageView arrow = (ImageView)convertView.findViewById(R.id.arrow_right);
        convertView.findViewById(R.id.top_grayregion);
        View bottomGrayRegion = convertView.findViewById(R.id.bottom_grayregion);
        TextView itemName = (TextView)convertView.findViewById(R.id.text_brand_name);

        // 當搜尋結果是使用品牌搜尋的情況下，隱藏Item右邊的箭頭圖示 (因為搜尋結果輸出的Item就只是品牌，所以不需要再點開)。
        if (mIsSearchByBrand)
            arrow.setVisibility(View.INVISIBLE);
        else
            arrow.setVisibility(View.VISIBLE);

        // Only the last row of a group shows the bottom gray region; GONE also removes its space
        // from every other row.
        if (!isLastChild)
            bottomGrayRegion.setVisibility(View.GONE);
        else
            bottomGrayRegion.setVisibility(View.VISIBLE);

        itemName.setText(mExChildList.get(groupPosition).get(childPosition));

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws if childs has no entry at groupPosition, so every group index needs a child list,
        // even an empty one.
        return mExChildList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        return mExGroupList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if(convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mExContext.getSystemService(mExContext.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.listview_aifa_code_list_group, null);
        }

        // Turns 60 dp into pixels: with a density of 320, 320 / 160 * 60 = 120 px, and the int
        // cast drops any fraction.
        int hight = (int) (mGlobalApplication.getDPI() / 160.0F * 60.0F);
        convertView.setMinimumHeight(hight);

        TextView title = (TextView) convertView.findViewById(R.id.group_title);
        ImageView setup_button = (ImageView) convertView.findViewById(R.id.expand_list_button);
        // The arrow points up while the group is open and down while it is closed.
        if(isExpanded)
            setup_button.setImageResource(R.drawable.btn_arrowup);
        else
            setup_button.setImageResource(R.drawable.btn_arrowdown);

        title.setText(mExGroupList.get(groupPosition));

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * getChildView reads this on every row, so the change only reaches rows bound after the call.
     */
    public void setIsSearchByBrand(boolean isSearchByBrand) {
        mIsSearchByBrand = isSearchByBrand;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
