/*
 * Feeds an expandable list from ScreenItemData groups, whose children are reached through
 * getChildItem and getChildCount. Group and child ids are simply their positions. hideGroup stores
 * one group position. That group's header is drawn invisible only when its parent is an
 * ExpandableListView, so a header built for any other parent stays visible.
 */
package com.gallavan.browser.app.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallavan.browser.app.Model.ScreenChildItemData;
import com.gallavan.browser.app.Model.ScreenItemData;
import com.gallavan.browser.app.R;

import java.util.ArrayList;

/**
 * Filter menu of ScreenItemData groups: a header per group (title and arrow) and a row per child
 * (name and, when given, its count).
 */
public class ScreenExpandableListAdapter extends BaseExpandableListAdapter {
	private Context context;
	private ArrayList<ScreenItemData> groupList;
	/**
	 * -1 hides no group, since no position is negative.
	 */
	private int hideGroupPos = -1;

	public ScreenExpandableListAdapter(Context context, ArrayList<ScreenItemData> groupList) {
		this.context = context;
		this.groupList = groupList;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groupList.get(groupPosition).getChildItem(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// A recycled child view is reused as it is; both of its text views are rewritten below, so
		// no earlier child's text survives.
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.screen_child_item_view, parent, false);
		}
		// An empty or null sum leaves the sum view blank, and a sum of "12" reads "(12)".
		ScreenChildItemData child = groupList.get(groupPosition).getChildItem(childPosition);
		((TextView) view.findViewById(R.id.name)).setText(child.getChildItemName());
		((TextView) view.findViewById(R.id.sum)).setText(TextUtils.isEmpty(child.getChildItemSum()) ? "" : "(" + child.getChildItemSum() + ")");
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groupList.get(groupPosition).getChildCount();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.screen_group_item_view, parent, false);
		}
		((TextView) view.findViewById(R.id.title)).setText(groupList.get(groupPosition).getGroupItemTitle());
		((ImageView) view.findViewById(R.id.icon)).setImageResource(isExpanded ? R.drawable.searchlist_filter_arrow : R.drawable.searchlist_filter_arrow1);
		// The group pinned over the list by ScreenExpandableListView is hidden in the list itself.
		view.setVisibility(hideGroupPos == groupPosition && parent instanceof ExpandableListView ? View.INVISIBLE : View.VISIBLE);
		return view;
	}

	@Override
	public boolean hasStableIds() {
		// The ids are positions, so they change whenever groupList changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Only stores the position; group views already drawn keep their visibility until getGroupView
	 * builds them again, and -1 clears the setting.
	 */
	public void hideGroup(int groupPos) {
		hideGroupPos = groupPos;
	}
}
