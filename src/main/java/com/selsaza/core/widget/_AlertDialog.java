/*
 * An alert dialog with a rounded white panel that is sized to 80% of screen width when shown.
 * Builder collects title, message, button texts, listeners and cancel behaviour; show() creates a
 * new dialog from them and binds each button, hiding any whose text is null and the divider unless
 * both buttons show.
 */
package com.selsaza.core.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.selsaza.core.R;
import com.selsaza.core.app._BaseDialog;
import com.selsaza.core.utils._Views;

/**
 * 提示弹窗：标题、内容、取消和确定按钮（布局R.layout.lib_alert_dialog），通过{@link Builder}创建。
 * 点击按钮时回调监听器，由监听器决定是否关闭；没有监听器时直接关闭。
 */
public class _AlertDialog extends _BaseDialog {

    /**
     * The white background with 8dp corners is set on the layout's root panel.
     */
    private _AlertDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.lib_alert_dialog);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(_Views.dip2px(8));
        findViewById(R.id.lib_layout_alert).setBackground(background);
    }

    @Override
    public void show() {
        // Attributes are changed after super.show(); the width becomes 80% of the screen, so 1080
        // px gives 864 px, and the height is left alone.
        super.show();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8f);
            window.setAttributes(params);
        }
    }

    public static class Builder {

        /**
         * Texts, listeners and flags are only stored here; nothing is built until show().
         */
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        /**
         * Defaults to true, letting back and outside taps close the dialog.
         */
        private boolean cancelable = true;
        private String okText;
        private DialogInterface.OnClickListener okListener;
        private String cancelText;
        private DialogInterface.OnClickListener cancelListener;
        /**
         * null means the cancel button keeps the color from the layout.
         */
        private Integer cancelTextColor;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * 是否可通过返回键和点击外部关闭
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * 确定按钮，which为{@link DialogInterface#BUTTON_POSITIVE}
         */
        public Builder setOkButton(String text, DialogInterface.OnClickListener listener) {
            this.okText = text;
            this.okListener = listener;
            return this;
        }

        /**
         * 取消按钮，which为{@link DialogInterface#BUTTON_NEGATIVE}
         */
        public Builder setCancelButton(String text, DialogInterface.OnClickListener listener) {
            this.cancelText = text;
            this.cancelListener = listener;
            return this;
        }

        public Builder setCancelTextColor(@ColorInt int color) {
            this.cancelTextColor = color;
            return this;
        }

        private _AlertDialog create() {
            final _AlertDialog dialog = new _AlertDialog(context);
            // One flag drives both the back key and outside taps.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            TextView titleView = dialog.findViewById(R.id.lib_tv_title);
            titleView.setText(title);
            // The title row is hidden when the title is null or empty.
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.lib_tv_message)).setText(message);
            bindButton(dialog, dialog.findViewById(R.id.lib_tv_ok), okText, okListener, DialogInterface.BUTTON_POSITIVE);
            TextView cancelView = dialog.findViewById(R.id.lib_tv_cancel);
            bindButton(dialog, cancelView, cancelText, cancelListener, DialogInterface.BUTTON_NEGATIVE);
            if (cancelTextColor != null) {
                cancelView.setTextColor(cancelTextColor);
            }
            // The divider between the buttons shows only when both button texts are set.
            dialog.findViewById(R.id.lib_view_divider).setVisibility(okText != null && cancelText != null ? View.VISIBLE : View.GONE);
            return dialog;
        }

        /**
         * A null text hides the button; otherwise its tap calls the listener with which, or
         * dismisses the dialog when no listener is set.
         */
        private static void bindButton(final _AlertDialog dialog, TextView button, String text, final DialogInterface.OnClickListener listener, final int which) {
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setVisibility(View.VISIBLE);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }

        /**
         * Each call creates and shows a new dialog, so one Builder can show several.
         */
        public _AlertDialog show() {
            _AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
