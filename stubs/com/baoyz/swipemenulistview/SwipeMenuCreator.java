// Replacement for SwipeMenuListView (com.baoyz, not served by any registry): fills the menu of one row.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
