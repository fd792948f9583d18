/*
 * Renders the reminder feed, picking one of three row layouts by remind_type. "1" is a followed
 * user's entry with avatar, nickname and time; "2" is a reply with the replier's avatar, name and
 * text; "3" is a price drop with the product image, text and current price. Each branch reuses or
 * inflates its own layout, keyed by root id, and fills a holder for that layout. It then sets the
 * image URL and passes only the view to ImageLoader. For any other remind_type the incoming view
 * is returned unchanged.
 */
package com.gallavan.browser.app.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallavan.browser.app.GallaVanBrowser;
import com.gallavan.browser.app.Image.ImageLoader;
import com.gallavan.browser.app.Network.WebOperations.GetMyRemindInfoOperation;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.View.WebImageView;

public class RemindNewsListAdapter extends LoadMoreGroupedAdapter<GetMyRemindInfoOperation.RemindNews> {

    public RemindNewsListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getItemView(GetMyRemindInfoOperation.RemindNews news, View view, ViewGroup parent) {

        // A recycled view from another remind type has a different root id, so each branch
        // inflates its own layout instead of casting a holder of the wrong class.
        if (news.remind_type.equals("1")) {
            FollowingViewHolder followingViewHolder;
            if (view == null || view.getId() != R.id.remind_news_following_view) {
                view = inflater.inflate(R.layout.remind_news_following_view, parent, false);
                followingViewHolder = new FollowingViewHolder();
                followingViewHolder.imageView = (WebImageView) view.findViewById(R.id.image_view);
                followingViewHolder.nicknameView = (TextView) view.findViewById(R.id.nickname);
                followingViewHolder.contentView = (TextView) view.findViewById(R.id.content);
                view.setTag(followingViewHolder);
            }
            followingViewHolder = (FollowingViewHolder) view.getTag();

            followingViewHolder.imageView.setNeedEncrypt(false);

            // Every density branch, the fallback included, requests the same _75 avatar URL, so
            // IMAGE_PPI has no effect on this row.
            if (GallaVanBrowser.IMAGE_PPI == GallaVanBrowser.IMAGE_PPI_HIGH) {
                followingViewHolder.imageView.setImageURL(news.getFollowingUserImgUrl_75());
            }else if (GallaVanBrowser.IMAGE_PPI == GallaVanBrowser.IMAGE_PPI_MIDDLE) {
                followingViewHolder.imageView.setImageURL(news.getFollowingUserImgUrl_75());
            }else if (GallaVanBrowser.IMAGE_PPI == GallaVanBrowser.IMAGE_PPI_LOW) {
                followingViewHolder.imageView.setImageURL(news.getFollowingUserImgUrl_75());
            }else {
                followingViewHolder.imageView.setImageURL(news.getFollowingUserImgUrl_75());
            }

            // Clears the bitmap left by the previous row so a reused view does not show the old
            // avatar. The URL must already be set, because showImage receives only the view.
            followingViewHolder.imageView.setImageDrawable(null);
            ImageLoader.getInstance(context).showImage(followingViewHolder.imageView);

            // The nickname gets two spaces and 在 appended, and the content line shows the time, so
            // the two read as one phrase.
            followingViewHolder.nicknameView.setText(news.follow_nickname + "  在");
            followingViewHolder.contentView.setText(news.time);

        }else if (news.remind_type.equals("2")) {
            ReplyViewHolder replyViewHolder;
            if (view == null || view.getId() != R.id.remind_news_reply_view) {
                view = inflater.inflate(R.layout.remind_news_reply_view, parent, false);
                replyViewHolder = new ReplyViewHolder();
                replyViewHolder.imageView = (WebImageView) view.findViewById(R.id.image_view);
                replyViewHolder.nicknameView = (TextView) view.findViewById(R.id.nickname);
                replyViewHolder.contentView = (TextView) view.findViewById(R.id.content);
                view.setTag(replyViewHolder);
            }
            replyViewHolder = (ReplyViewHolder) view.getTag();

            replyViewHolder.imageView.setNeedEncrypt(false);

            // As in follow rows, every branch picks the same _75 replier avatar.
            if (GallaVanBrowser.IMAGE_PPI == GallaVanBrowser.IMAGE_PPI_HIGH) {
                replyViewHolder.imageView.setImageURL(news.getReplyUserImgUrl_75());
            }else if (GallaVanBrowser.IMAGE_PPI == GallaVanBrowser.IMAGE_PPI_MIDDLE) {
                replyViewHolder.imageView.setImageURL(news.getReplyUserImgUrl_75());
            }else if (GallaVanBrowser.IMAGE_PPI == GallaVanBrowser.IMAGE_PPI_LOW) {
                replyViewHolder.imageView.setImageURL(news.getReplyUserImgUrl_75());
            }else {
                replyViewHolder.imageView.setImageURL(news.getReplyUserImgUrl_75());
            }

            replyViewHolder.imageView.setImageDrawable(null);
            ImageLoader.getInstance(context).showImage(replyViewHolder.imageView);

            replyViewHolder.nicknameView.setText(news.from_nickname);
            replyViewHolder.contentView.setText(news.from_reply_content);

        }else if (news.remind_type.equals("3")) {
            ProductViewHolder productViewHolder;
            if (view == null || view.getId() != R.id.remind_news_sale_product_view) {
                view = inflater.inflate(R.layout.remind_news_sale_product_view, parent, false);
                productViewHolder = new ProductViewHolder();
                productViewHolder.imageView = (WebImageView) view.findViewById(R.id.image_view);
                productViewHolder.contentView = (TextView) view.findViewById(R.id.content);
                productViewHolder.priceView = (TextView) view.findViewById(R.id.price);
                view.setTag(productViewHolder);
            }
            productViewHolder = (ProductViewHolder) view.getTag();

            productViewHolder.imageView.setNeedEncrypt(false);

            // The product image does follow density: high and unrecognised settings use the 160
            // variant, middle uses 90 and low uses 60.
            if (GallaVanBrowser.IMAGE_PPI == GallaVanBrowser.IMAGE_PPI_HIGH) {
                productViewHolder.imageView.setImageURL(news.getProductImageUrl_160());
            }else if (GallaVanBrowser.IMAGE_PPI == GallaVanBrowser.IMAGE_PPI_MIDDLE) {
                productViewHolder.imageView.setImageURL(news.getProductImageUrl_90());
            }else if (GallaVanBrowser.IMAGE_PPI == GallaVanBrowser.IMAGE_PPI_LOW) {
                productViewHolder.imageView.setImageURL(news.getProductImageUrl_60());
            }else {
                productViewHolder.imageView.setImageURL(news.getProductImageUrl_160());
            }

            // Cleared and loaded the same way as in the avatar branches.
            productViewHolder.imageView.setImageDrawable(null);
            ImageLoader.getInstance(context).showImage(productViewHolder.imageView);

            productViewHolder.contentView.setText(news.remind_content);
            // now_price is in hundredths and follows the fixed drop label, so "4990" shows as 49.9
            // and "5000" as 50.0.
            productViewHolder.priceView.setText("降价了         现价:" + Double.parseDouble(news.now_price)/100);
        }

        return view;
    }

    /**
     * There is one holder class per layout; the tag set at inflation matches that layout's root
     * id.
     */
    private class FollowingViewHolder {
        WebImageView imageView;
        TextView nicknameView;
        TextView contentView;
    }

    private class ReplyViewHolder {
        WebImageView imageView;
        TextView nicknameView;
        TextView contentView;
    }

    private class ProductViewHolder {
        WebImageView imageView;
        TextView contentView;
        TextView priceView;
    }

}
