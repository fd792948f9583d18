/*
 * Lists system announcements with a bold title, creation time and body. Tapping an announcement's
 * content area opens its detail URL. URLs under one fixed files prefix are sent out through an
 * ACTION_VIEW intent, and any other URL opens in the app's own web view with the announcement
 * title.
 */
package com.gallavan.browser.app.Adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallavan.browser.app.Model.SystemNews;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.Utility.ActivityUtility;

public class SystemNewsListAdapter extends LoadMoreGroupedAdapter<SystemNews> {

    /**
     * Used to start activities from the click handler.
     */
    private Context context;

    public SystemNewsListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getItemView(SystemNews news, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null || view.getId() != R.id.system_news_list_item_view) {
            view = inflater.inflate(R.layout.system_news_list_item_view, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) view.findViewById(R.id.title);
            viewHolder.timeView = (TextView) view.findViewById(R.id.time);
            viewHolder.contentView = (TextView) view.findViewById(R.id.content);
            viewHolder.contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
            view.setTag(viewHolder);
        }
        viewHolder = (ViewHolder) view.getTag();

        viewHolder.titleView.setText(news.title);
        // Bold is set through the text paint on every bind. The paint synthesizes fake bold
        // instead of switching to a bold typeface.
        viewHolder.titleView.getPaint().setFakeBoldText(true);
        viewHolder.timeView.setText(news.create_time);
        viewHolder.contentView.setText(news.content);


        // Copied into finals so each listener keeps this row's URL and title after the view is
        // rebound to another item.
        final String url = news.detail_url;
        final String title = news.title;
        viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty detail_url makes the tap do nothing.
                if (!TextUtils.isEmpty(url)) {
                    // A prefix match decides the target. Matching URLs go to whatever activity
                    // resolves ACTION_VIEW for them.
                    if (url.startsWith("http://www.pricesite.example/files/")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(intent);
                    }else {
                        ActivityUtility.gotoMyWebViewActivity(context, url, title);
                    }
                }
            }
        });

        return view;
    }

    private class ViewHolder {
        TextView titleView;
        TextView timeView;
        TextView contentView;
        LinearLayout contentLayout;
    }

}
