/*
 * Feeds a RecyclerView a fixed list of four share actions, each row showing an icon and a title
 * chosen by its position. onCreateViewHolder inflates item_share_action and keeps the row's two
 * child views in a ShareActionViewHolder. onBindViewHolder then fills those views, so binding
 * depends on the holder having found both ids.
 */
package com.gallavan.browser.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallavan.browser.app.R;

public class ShareActionAdapter extends RecyclerView.Adapter<ShareActionAdapter.ShareActionViewHolder> {

    private final LayoutInflater mLayoutInflater;

    /**
     * The inflater is taken from the given context once and reused for every row.
     */
    public ShareActionAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ShareActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the row take its layout params from the
        // RecyclerView while leaving the attaching to it.
        View view = mLayoutInflater.inflate(R.layout.item_share_action, parent,false);

        return new ShareActionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ShareActionViewHolder holder, int position) {
        // Positions 0 to 3 match the count of 4 from getItemCount. Any other position would leave
        // a recycled holder's old icon and title in place, so the two must change together.
        switch (position) {
            case 0:
                holder.image.setImageResource(R.mipmap.share_action_weibo);
                holder.title.setText(R.string.shareActionOne);
                break;
            case 1:
                holder.image.setImageResource(R.mipmap.share_action_wx);
                holder.title.setText(R.string.shareActionTwo);
                break;
            case 2:
                holder.image.setImageResource(R.mipmap.share_action_moments);
                holder.title.setText(R.string.shareActionThr);
                break;
            case 3:
                holder.image.setImageResource(R.mipmap.share_action_qq);
                holder.title.setText(R.string.shareActionFour);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Fixed at four, one for each case in onBindViewHolder.
        return 4;
    }

    public class ShareActionViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView title;

        public ShareActionViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.action_image);
            title = (TextView) itemView.findViewById(R.id.action_title);
        }
    }
}
