/*
 * Builds a bottom-anchored share sheet from the share_dialog_view layout and routes each tap to
 * one of five caller-supplied callback interfaces. The constructor fixes which items are visible;
 * getDialog inflates a new Dialog, hides items according to the two flags and wires click handlers
 * that dismiss the dialog before calling the matching listener. The handlers read the listener
 * fields only when tapped, so the setters may be called before or after getDialog, as long as this
 * happens before the user taps.
 */
package com.gallavan.browser.app.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.gallavan.browser.app.R;

public class ShareDialog {

    private Context context;

    /**
     * When false, both share_weixin and share_friend_circle are hidden, whatever isWXCircleActive
     * holds.
     */
    private boolean isWXActive;
    /**
     * Consulted only when isWXActive is true; false then hides just share_friend_circle.
     */
    private boolean isWXCircleActive;

    /**
     * Replaced by each getDialog call; the click handlers dismiss whatever this field holds at tap
     * time.
     */
    private Dialog dialog;

    public interface OnWeiboItemClickListener {
        void onWeiboShare();
    }

    public interface OnWeixinItemClickListener {
        void onWeixinShare();
    }

    public interface OnWeixinCircleItemClickListener {
        void onWeixinCircleShare();
    }

    public interface OnSmsItemClickListener {
        void shareSms();
    }

    public interface OnEmailItemClickListener {
        void shareEmail();
    }

    private OnWeiboItemClickListener weiboListener;
    private OnWeixinItemClickListener weixinListener;
    private OnWeixinCircleItemClickListener weixinCircleListener;
    private OnSmsItemClickListener smsListener;
    private OnEmailItemClickListener emailListener;

    public void setOnWeiboItemClickListener(OnWeiboItemClickListener weiboListener) {
        this.weiboListener = weiboListener;
    }

    public void setOnWeixinShareItemClickListener(OnWeixinItemClickListener weixinListener) {
        this.weixinListener = weixinListener;
    }

    public void setOnWeixinCircleShareItemClickListener(OnWeixinCircleItemClickListener weixinCircleListener) {
        this.weixinCircleListener = weixinCircleListener;
    }

    public void setOnSmsItemClickListener(OnSmsItemClickListener smsListener) {
        this.smsListener = smsListener;
    }

    public void setOnEmailItemClickListener(OnEmailItemClickListener emailListener) {
        this.emailListener = emailListener;
    }

    public ShareDialog(Context context, boolean isWXActive, boolean isWXCircleActive) {
        this.context = context;
        this.isWXActive = isWXActive;
        this.isWXCircleActive = isWXCircleActive;
    }

    /**
     * Rebuilds the dialog on every call instead of reusing an earlier one, and returns the new
     * instance without showing it.
     */
    public Dialog getDialog() {
        dialogInitial();
        return dialog;
    }

    private void dialogInitial() {
        dialog = new Dialog(context, R.style.SelectScreenDialog);
        dialog.setContentView(R.layout.share_dialog_view);

        // Full width and content height, placed at the bottom centre, so the sheet spans the
        // screen from edge to edge.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        // Example: (isWXActive=false, isWXCircleActive=true) hides both items; (true, false) hides
        // only share_friend_circle; (true, true) hides nothing.
        if (!isWXActive) {
            ((LinearLayout) dialog.findViewById(R.id.share_weixin)).setVisibility(View.GONE);
            ((LinearLayout) dialog.findViewById(R.id.share_friend_circle)).setVisibility(View.GONE);
        } else if (!isWXCircleActive) {
            ((LinearLayout) dialog.findViewById(R.id.share_friend_circle)).setVisibility(View.GONE);
        }

        dialog.findViewById(R.id.share_weibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each handler dismisses first, so the sheet is gone before the callback runs.
                dialog.dismiss();
                weiboListener.onWeiboShare();
            }
        });

        dialog.findViewById(R.id.share_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                weixinListener.onWeixinShare();
            }
        });

        dialog.findViewById(R.id.share_friend_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                weixinCircleListener.onWeixinCircleShare();
            }
        });

        dialog.findViewById(R.id.share_sms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                smsListener.shareSms();
            }
        });

        dialog.findViewById(R.id.share_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                emailListener.shareEmail();
            }
        });

        // The bottom animation style is applied after the content and window layout are set.
        dialog.getWindow().setWindowAnimations(R.style.dialogWindowBottomAnim);
    }
}
