/*
 * Flattens a sequence of named groups into the single position space a ListView expects. Each
 * ListGroup holds its own copy of the items plus an optional title and footer, each taking one row
 * when non-empty; ListGroups maps a flat position to a group and a local position by summing group
 * row counts in order. GroupedAdapter exposes this to the list, marks title and footer rows as
 * disabled, and routes each row to getTitleView, getFooterView or the subclass's getItemView. The
 * addGroup and clear methods invalidate the data set after changing the groups.
 */
package com.gallavan.browser.app.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallavan.browser.app.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class GroupedAdapter<T> extends BaseListAdapter {
	/**
	 * Groups in display order; every flat position is resolved against this.
	 */
	protected ListGroups<T> items = new ListGroups<T>();

	public GroupedAdapter(Context context) {
		super(context);
	}

	public void addGroup(String name, List<T> list, Object tag) {
		items.addGroup(name, list, tag);
		notifyDataSetInvalidated();
	}
	
	public void addGroup(String name, List<T> list) {
		items.addGroup(name, list);
		notifyDataSetInvalidated();
	}

	public void addGroup(String name, String footer, List<T> list, Object tag) {
		items.addGroup(name, footer, list, tag);
		notifyDataSetInvalidated();
	}

	public void addGroup(String name, String footer, List<T> list) {
		items.addGroup(name, footer, list);
		notifyDataSetInvalidated();
	}

	/**
	 * Indexes at or beyond the group count are ignored by ListGroups.
	 */
	public void removeGroupAt(int position) {
		items.removeGroupAt(position);
	}

	public List<T> getGroupItems(int group) {
		// Returns the group's own copied list, which is null if the group was added with a null
		// list.
		return items.groups.get(group).items;
	}

	public int getGroupId(int position) {
		// Returns the index of the group holding a flat position, or -1 past the last row.
		return items.findGroup(position);
	}

	public Object getGroupTag(int group) {
		return items.getGroup(group).tag;
	}

	public String[] getGroups() {
		String[] ret = new String[items.getGroupCount()];
		for (int i = 0; i < items.getGroupCount(); i++) {
			// A null title becomes an empty string, so the array has one entry per group, untitled
			// ones included.
			ret[i] = items.getGroup(i).title == null ? "" : items.getGroup(i).title;
		}
		return ret;
	}

	/**
	 * Sums the row counts, titles and footers included, of all groups before the given one; e.g.
	 * with groups of 3 and 2 rows, group 1 starts at position 3. An index past the last group
	 * yields the total count.
	 */
	public int getPositionForSection(int group) {
		int position = 0;
		for (int i = 0; i < items.getGroupCount(); i++) {
			if (i == group) {
				break;
			}
			position += items.getGroup(i).getCount();
		}
		return position;
	}

	public void clear() {
		items.clear();
		notifyDataSetInvalidated();
	}
	
	public int getItemCount() {
		return items.getItemCount();
	}

	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Title and footer rows cannot be selected; the non-short-circuit | simply evaluates both
		// checks.
		return !(items.isTitle(position) | items.isFooter(position));
	}

	@Override
	public int getCount() {
		return items.getCount();
	}

	@Override
	public Object getItem(int position) {
		return items.getItem(position);
	}
	
	public void setItem(int position, Object obj) {
		items.setItem(position, obj);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever groups are added or removed.
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each row type drops a convertView of another type by its root id, so a title layout is
		// never bound as an item and vice versa; item rows keep any other view and leave further
		// checks to getItemView.
		Object obj = getItem(position);
		if (items.isTitle(position)) {
			if (convertView != null && convertView.getId() != R.id.group_title) {
				convertView = null;
			}
			return getTitleView((String) obj, convertView, parent);
		} else if (items.isFooter(position))  {
			if (convertView != null && convertView.getId() != R.id.group_footer) {
				convertView = null;
			}
			return getFooterView((String) obj, convertView, parent);
		} else {
			if (convertView != null && (convertView.getId() == R.id.group_title || convertView.getId() == R.id.group_footer)) {
				convertView = null;
			}
			return getItemView((T) obj, convertView, parent);
		}
	}

	public abstract View getItemView(T item, View view, ViewGroup parent);

	protected View getTitleView(String title, View view, ViewGroup parent) {
		// getView reaches here only for rows isTitle reports, which ListGroup counts only when the
		// title is non-empty; this guard covers other callers.
		if (title == null || title.length() == 0) {
			return null;
		}

		if (view == null) {
			view = inflater.inflate(R.layout.list_group_title, parent, false);
		}
		TextView textView = (TextView) view.findViewById(R.id.group_title);
		textView.setText(title);
		return view;
	}
	
	protected View getFooterView(String footer, View view, ViewGroup parent) {
		if (footer == null || footer.length() == 0) {
			return null;
		}
		
		if (view == null) {
			view = inflater.inflate(R.layout.list_group_footer, parent, false);
		}
		// The footer layout's root is used as the TextView itself, unlike the title, which is
		// looked up by id.
		TextView textView = (TextView) view;
		textView.setText(footer);
		return view;
	}
	
	/**
	 * One group's rows in local order: the title at 0 if present, then the items, then the footer
	 * last if present.
	 */
	private static class ListGroup<T> {
		public List<T>		items;
		public Object		tag;
		public String		title;
		public String		footer;

		public ListGroup(String title, List<T> items, Object tag) {
			this(title, null, items, tag);
		}
		
		//items可能为null
		public ListGroup(String title, String footer, List<T> items, Object tag) {
			this.title = title;
			
			// A null list stays null and counts as zero items; otherwise the items are copied, so
			// later edits to the caller's list do not change the adapter.
			if (items == null) {
				this.items = null;
			} else {
				this.items = new ArrayList<T>(items.size());
				this.items.addAll(items);
			}
			
			this.tag = tag;
			this.footer = footer;
		}

		public ListGroup(String title, List<T> items) {
			this(title, null, items, null);
		}
		
		public ListGroup(String title, String footer, List<T> items) {
			this(title, footer, items, null);
		}

		public int getCount() {
			// E.g. a title, 2 items and a footer give 4 rows; no title, no footer and an empty or
			// null list give 0.
			return (hasTitle() ? 1 : 0) + (items == null ? 0 : items.size()) + (hasFooter() ? 1 : 0);
		}
		
		public int getItemCount() {
			return items == null ? 0 : items.size();
		}

		@SuppressWarnings("unchecked")
		public Object getItem(int position) {
			// A title row takes local position 0 and a footer the last position; anything else is
			// shifted past the title into the item list.
			if (hasTitle() && position == 0) {
				return title;
			}
			
			if (hasFooter() && position == getCount() - 1) {
				return footer;
			}
			return items.get(getRealPosition(position));
		}
		
		@SuppressWarnings("unchecked")
		public void setItem(int position, Object obj) {
			// Title and footer rows are not replaceable, so such positions are ignored.
			if ((hasTitle() && position == 0) || (hasFooter() && position == getCount() - 1)) {
				return;
			}
			
			items.set(getRealPosition(position), (T) obj);
		}

		public boolean hasTitle() {
			return !(TextUtils.isEmpty(title));
		}
		
		public boolean hasFooter() {
			return !(TextUtils.isEmpty(footer));
		}

		public int getRealPosition(int position) {
			// Converts a local row position to an item index: with a title, row 1 is item 0.
			return hasTitle() ? position - 1 : position;
		}
	}

	protected static class ListGroups<T> {
		private List<ListGroup<T>>	groups	= new LinkedList<ListGroup<T>>();

		public int getGroupCount() {
			return groups.size();
		}

		public int getCount() {
			int count = 0;
			for (ListGroup<T> list : groups) {
				count += list.getCount();
			}
			return count;
		}
		
		public int getItemCount() {
			int count = 0;
			for (ListGroup<T> list : groups) {
				count += list.getItemCount();
			}
			return count;
		}

		/**
		 * Walks the groups, subtracting each group's row count. Position 0 of a group is a title
		 * only if that group has one; a group without rows is passed over.
		 */
		public boolean isTitle(int position) {
			boolean result = false;
			int index = position;
			for (ListGroup<T> list : groups) {
				if (index == 0 && list.getCount() > 0) {
					result = list.hasTitle();
					break;
				}
				if (index < list.getCount()) {
					break;
				}
				index -= list.getCount();
			}
			return result;
		}
		
		/**
		 * Same walk as isTitle but compares with each group's last row; e.g. with groups of 3
		 * rows, then 2 rows with a footer, position 4 leaves index 1 in the second group, its last
		 * row, so it is a footer.
		 */
		public boolean isFooter(int position) {
			boolean result = false;
			int index = position;
			for (ListGroup<T> list : groups) {
				if (index == list.getCount() - 1) {
					result = list.hasFooter();
					break;
				}
				if (index < list.getCount() - 1) {
					break;
				}
				index -= list.getCount();
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		public Object getItem(int position) {
			// index holds the running end of the groups seen so far; position - index + count is
			// the offset inside the current group. E.g. with groups of 3 and 2 rows, position 3
			// gives index 5 and local 3-5+2 = 0. Positions past the end give null.
			int index = 0;
			for (ListGroup<T> list : groups) {
				index += list.getCount();
				if (position < index) {
					return list.getItem(position - index + list.getCount());
				}
			}
			return null;
		}
		
		public void setItem(int position, Object obj) {
			int index = 0;
			for (ListGroup<T> list : groups) {
				index += list.getCount();
				if (position < index) {
					int size = list.getCount();
					list.setItem(position - index + size, obj);
					break;
				}
			}
		}

		public int findGroup(int position) {
			int index = 0;
			int i = 0;
			for (ListGroup<T> list : groups) {
				index += list.getCount();
				if (position < index) {
					return i;
				}
				i++;
			}
			return -1;
		}

		public void addGroup(String name, List<T> list, Object tag) {
			groups.add(new ListGroup<T>(name, list, tag));
		}
		
		public void addGroup(String name, List<T> list) {
			groups.add(new ListGroup<T>(name, list));
		}
		
		public void addGroup(String name, String footer, List<T> list) {
			groups.add(new ListGroup<T>(name, footer, list));
		}

		public void addGroup(String name, String footer, List<T> list,
				Object tag) {
			groups.add(new ListGroup<T>(name, footer, list, tag));
		}

		public ListGroup<T> getGroup(int group) {
			return groups.get(group);
		}

		public void removeGroupAt(int position) {
			if (position < groups.size()) {
				groups.remove(position);
			}
		}

		public void clear() {
			groups.clear();
		}

	}
}
