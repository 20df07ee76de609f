/*
 * Flattens sections into rows: each section contributes one header row followed by its items.
 * Subclasses give counts and views per section. The base class maps a flat position to a section
 * and an index by scanning sections from the start on every call.
 */
package com.veltezo.aiyi_android.aiyishuo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 分组列表的适配器：每组先是一行组头，再是该组的条目。组头和条目使用不同的视图类型，互不复用。
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

	private static final int HEADER_VIEW_TYPE = 0;
	private static final int ITEM_VIEW_TYPE = 1;

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	@Override
	public int getCount() {
		int count = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			// Each section adds one row for its header, so sections of 2 and 3 items give 7 rows.
			count += getCountForSection(i) + 1;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// For a header row this passes -1 as the position, so the subclass getItem and getItemId
		// must accept it.
		return getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public long getItemId(int position) {
		return getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		if (isSectionHeader(position)) {
			return getSectionHeaderView(section, convertView, parent);
		}
		return getItemView(section, getPositionInSectionForPosition(position), convertView, parent);
	}

	@Override
	public int getItemViewType(int position) {
		return isSectionHeader(position) ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
	}

	@Override
	public int getViewTypeCount() {
		// ListView then recycles header and item views separately, so convertView always matches
		// the requested kind.
		return 2;
	}

	/**
	 * 该行是否为组头
	 */
	public boolean isSectionHeader(int position) {
		return getPositionInSectionForPosition(position) == -1;
	}

	/**
	 * 该行所在的组
	 */
	public int getSectionForPosition(int position) {
		int start = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			int end = start + getCountForSection(i) + 1;
			if (position < end) {
				return i;
			}
			start = end;
		}
		// Positions past the last row fall back to section 0.
		return 0;
	}

	/**
	 * 该行在组内的位置，组头为-1
	 */
	public int getPositionInSectionForPosition(int position) {
		int start = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			int end = start + getCountForSection(i) + 1;
			if (position < end) {
				// With sections of 2 and 3 items, positions 0 and 3 give -1 (headers), 1 gives 0
				// and 6 gives 2.
				return position - start - 1;
			}
			start = end;
		}
		// Past the end this returns 0, so such a position is not treated as a header.
		return 0;
	}
}
