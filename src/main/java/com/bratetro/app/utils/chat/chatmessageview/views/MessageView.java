/*
 * Builds chat bubbles as plain views in a vertical LinearLayout held by the ScrollView, adding one
 * view for each setMessage call with no recycling. The side comes from the message's class. The
 * top margin is read as each bubble is added, so it must be set first. Callers call scrollToEnd
 * after adding, and resetChat empties the list.
 */
package com.bratetro.app.utils.chat.chatmessageview.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bratetro.app.R;
import com.bratetro.app.utils.Utils;
import com.bratetro.app.utils.chat.chatmessageview.models.Message;
import com.bratetro.app.utils.chat.chatmessageview.models.RightMessage;
import com.bumptech.glide.Glide;

/**
 * A scrolling list of chat bubbles: the app user's messages on the right, the partner's on the
 * left. Text shows as text, a picture through Glide and a video as a placeholder; a tap on a
 * picture or video bubble goes to the OnBubbleClickListener.
 */
public class MessageView extends ScrollView {
    private static final int PICTURE_SIZE_DP = 180;

    /**
     * The only direct child, since a ScrollView takes one; every bubble goes in here.
     */
    private final LinearLayout bubbles;
    private int messageMarginTop;
    private OnKeyboardAppearListener onKeyboardAppearListener;
    private Message.OnBubbleClickListener onBubbleClickListener;

    public MessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bubbles = new LinearLayout(context);
        bubbles.setOrientation(LinearLayout.VERTICAL);
        addView(bubbles, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setMessage(final Message message) {
        // Any message that is not a RightMessage, a LeftMessage included, is laid out on the left
        // with the left colour.
        boolean right = message instanceof RightMessage;
        View bubble;
        if (message.getType() == Message.Type.TEXT) {
            TextView text = new TextView(getContext());
            text.setText(message.getMessageText());
            text.setTextColor(ContextCompat.getColor(getContext(), R.color.colorText));
            bubble = text;
        } else {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Picture and video bubbles are fixed squares of 180 dp, for example 540 px on a
            // screen with density 3.
            image.setLayoutParams(new LinearLayout.LayoutParams(dp(PICTURE_SIZE_DP), dp(PICTURE_SIZE_DP)));
            String url = message.getUrlPicture();
            if (message.getType() == Message.Type.VIDEO) {
                image.setImageResource(R.drawable.video_placeholder);
            } else if (url.contains("/")) {
                Glide.with(getContext()).load(url).centerCrop().into(image);
            } else {
                Glide.with(getContext()).load(Utils.urlImage(url)).centerCrop().into(image);
            }
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so one set after the bubble was added
                    // still gets the click.
                    if (onBubbleClickListener != null) {
                        onBubbleClickListener.onClick(message);
                    }
                }
            });
            bubble = image;
        }
        bubble.setBackgroundColor(ContextCompat.getColor(getContext(), right ? R.color.bubbleRight : R.color.bubbleLeft));
        bubble.setPadding(dp(8), dp(8), dp(8), dp(8));

        // Image bubbles already carry the 180 dp params set above, and these are reused so the
        // size holds. Text bubbles have none and get wrap-content params.
        LinearLayout.LayoutParams params = bubble.getLayoutParams() != null
                ? (LinearLayout.LayoutParams) bubble.getLayoutParams()
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Gravity in LinearLayout params aligns the child across the vertical axis, so END pushes
        // the bubble to the right edge.
        params.gravity = right ? Gravity.END : Gravity.START;
        params.topMargin = messageMarginTop;
        bubbles.addView(bubble, params);
    }

    public void scrollToEnd() {
        // Posted so the scroll runs after the pending layout pass that measures the new bubbles;
        // scrolling at once would stop short of them.
        post(new Runnable() {
            @Override
            public void run() {
                fullScroll(FOCUS_DOWN);
            }
        });
    }

    /**
     * The space above each bubble, in pixels.
     */
    public void setMessageMarginTop(int marginTop) {
        messageMarginTop = marginTop;
    }

    public void setOnKeyboardAppearListener(OnKeyboardAppearListener listener) {
        onKeyboardAppearListener = listener;
    }

    public void setOnBubbleClickListener(Message.OnBubbleClickListener listener) {
        onBubbleClickListener = listener;
    }

    /**
     * True once the chat screen has set the view up (its bubble listener is set).
     */
    public boolean isInit() {
        return onBubbleClickListener != null;
    }

    /**
     * Removes every bubble.
     */
    public void resetChat() {
        bubbles.removeAllViews();
    }

    /**
     * The view shrinks when the keyboard opens over the chat.
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Only a drop in height is reported; growing back, for example when the keyboard closes,
        // calls nothing.
        if (height < oldHeight && onKeyboardAppearListener != null) {
            onKeyboardAppearListener.onKeyboardAppeared(true);
        }
    }

    private int dp(int value) {
        // Converts density-independent pixels to pixels and truncates: dp(8) is 8 px at density 1
        // and 21 px at 2.625.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public interface OnKeyboardAppearListener {
        void onKeyboardAppeared(boolean requestLayout);
    }
}
