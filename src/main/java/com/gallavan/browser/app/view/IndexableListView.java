package com.gallavan.browser.app.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that may show an index to jump through its sections: the fast-scroll thumb, which
 * shows the section of an adapter that is a SectionIndexer.
 */
public class IndexableListView extends ListView {

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIndexableEnabled(boolean enabled) {
		setFastScrollEnabled(enabled);
	}
}
