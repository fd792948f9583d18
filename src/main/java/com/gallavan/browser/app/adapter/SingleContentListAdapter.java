/*
 * Lists plain strings. Tapping a row's add icon copies that row's string into the search box of
 * the hosting SearchActivity.
 */
package com.gallavan.browser.app.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallavan.browser.app.Activities.SearchActivity;
import com.gallavan.browser.app.R;

public class SingleContentListAdapter extends LoadMoreGroupedAdapter<String> {

    /**
     * Kept for the click handler, which casts it to SearchActivity. The adapter must be built with
     * that activity, or a click throws ClassCastException.
     */
    private Context context;

    public SingleContentListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getItemView(String s, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null || view.getId() != R.id.single_content_item_view) {
            view = inflater.inflate(R.layout.single_content_item_view, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) view.findViewById(R.id.name);
            viewHolder.addView = (ImageView) view.findViewById(R.id.add);
            view.setTag(viewHolder);
        }
        viewHolder = (ViewHolder) view.getTag();

        viewHolder.nameView.setText(s);
        // Captured as a final local so the listener, which is replaced on every bind, copies this
        // row's text and not an earlier item's.
        final String content = s;
        viewHolder.addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SearchActivity)context).setSearchEdit(content);
            }
        });

        return view;
    }

    private static class ViewHolder {
        public TextView nameView;
        public ImageView addView;
    }

}
