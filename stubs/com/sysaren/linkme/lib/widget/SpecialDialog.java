// Stand-in for the host's styled dialog: title, close mark, message and one or two buttons.
package com.sysaren.linkme.lib.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog built in code. A button click (or the close mark, with which = 0) goes to the listener
 * with DialogInterface.BUTTON_POSITIVE / BUTTON_NEGATIVE, then the dialog dismisses itself. With a
 * context that is not an Activity the window is an application overlay.
 */
public class SpecialDialog extends Dialog {
    private final TextView title;
    private final TextView close;
    private final TextView message;
    private final LinearLayout body;
    private final Button positive;
    private final Button negative;
    private boolean oneButton;
    private boolean positiveShown = true;
    private DialogInterface.OnClickListener listener;

    public SpecialDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (!(context instanceof Activity)) {
            getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE);
        }
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

        FrameLayout header = new FrameLayout(context);
        title = new TextView(context);
        title.setTextSize(18);
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER);
        title.setPadding(pad, pad, pad, 0);
        header.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        close = new TextView(context);
        close.setText("×");
        close.setTextSize(20);
        close.setPadding(pad, pad / 2, pad, pad / 2);
        close.setOnClickListener(v -> click(0));
        header.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END));

        message = new TextView(context);
        message.setTextSize(15);
        message.setTextColor(Color.DKGRAY);
        message.setGravity(Gravity.CENTER);
        body = new LinearLayout(context);
        body.setPadding(pad, pad, pad, pad);
        body.addView(message, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        negative = new Button(context);
        negative.setText("取消");
        negative.setOnClickListener(v -> click(DialogInterface.BUTTON_NEGATIVE));
        positive = new Button(context);
        positive.setText("确定");
        positive.setOnClickListener(v -> click(DialogInterface.BUTTON_POSITIVE));
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(negative, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(positive, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(header);
        root.addView(body);
        root.addView(buttons);
        setContentView(root);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void click(int which) {
        if (listener != null) {
            listener.onClick(this, which);
        }
        dismiss();
    }

    @Override
    public void setTitle(CharSequence text) {
        super.setTitle(text);
        title.setText(text);
    }

    public void setCloseButtonInvisible() {
        close.setVisibility(View.INVISIBLE);
    }

    public void setNoTitle() {
        title.setVisibility(View.GONE);
    }

    /** Padding of the message area. */
    public void setPadding(int left, int top, int right, int bottom) {
        body.setPadding(left, top, right, bottom);
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    public void setMessage(int resId) {
        message.setText(resId);
    }

    /** A button given no text keeps its word. */
    public void setPositiveButton(String text) {
        positive.setText(TextUtils.isEmpty(text) ? "确定" : text);
    }

    public void setNegativeButton(String text) {
        negative.setText(TextUtils.isEmpty(text) ? "取消" : text);
    }

    /** With one button, only the positive one shows, or only the negative one after showPositiveButton(false). */
    public void showOneButton(boolean one) {
        oneButton = one;
        updateButtons();
    }

    public void showPositiveButton(boolean show) {
        positiveShown = show;
        updateButtons();
    }

    private void updateButtons() {
        positive.setVisibility(!oneButton || positiveShown ? View.VISIBLE : View.GONE);
        negative.setVisibility(oneButton && positiveShown ? View.GONE : View.VISIBLE);
    }

    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }
}
