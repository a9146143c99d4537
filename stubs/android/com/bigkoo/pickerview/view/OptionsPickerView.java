/* Stand-in for Android-PickerView (not served by any registry here): only the members the app calls. */
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.Collections;
import java.util.List;

/**
 * Three linked columns at the bottom of the activity's window: tapping an entry selects it (and
 * resets the columns after it), 确定 reports the three indexes, 取消 or a tap outside closes it.
 */
public class OptionsPickerView<T> {
    private final Activity activity;
    private final OnOptionsSelectListener listener;
    private final FrameLayout rootView;
    private final LinearLayout container;
    private final LinearLayout[] columns = new LinearLayout[3];
    private List<T> options1 = Collections.emptyList();
    private List<List<T>> options2 = Collections.emptyList();
    private List<List<List<T>>> options3 = Collections.emptyList();
    private final int[] selected = new int[3];

    public OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        this.activity = (Activity) context;
        this.listener = listener;
        rootView = new FrameLayout(context);
        rootView.setBackgroundColor(0x66000000);
        rootView.setOnClickListener(v -> dismiss());
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);
        container.setClickable(true);
        LinearLayout bar = new LinearLayout(context);
        Button cancel = new Button(context);
        // Here the buttons carry the platform ids button2 (取消) and button1 (确定), and the bar has
        // no title; the library's own layout uses its btnCancel and btnSubmit ids and has a title
        // between them.
        cancel.setId(android.R.id.button2);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> dismiss());
        bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button confirm = new Button(context);
        confirm.setId(android.R.id.button1);
        confirm.setText("确定");
        confirm.setOnClickListener(v -> {
            dismiss();
            listener.onOptionsSelect(selected[0], selected[1], selected[2], v);
        });
        bar.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        container.addView(bar);
        LinearLayout wheels = new LinearLayout(context);
        for (int i = 0; i < 3; i++) {
            // Each column here is a plain scroll list of tappable text rows, and a row is chosen
            // by tapping it; the library instead draws rolling wheels that select whichever item
            // sits under the centre line as they are scrolled.
            ScrollView scroll = new ScrollView(context);
            columns[i] = new LinearLayout(context);
            columns[i].setOrientation(LinearLayout.VERTICAL);
            scroll.addView(columns[i]);
            wheels.addView(scroll, new LinearLayout.LayoutParams(0, (int) (220 * context.getResources().getDisplayMetrics().density), 1));
        }
        container.addView(wheels);
        rootView.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
        selected[0] = selected[1] = selected[2] = 0;
        render();
    }

    public ViewGroup getDialogContainerLayout() {
        return container;
    }

    public void show() {
        if (rootView.getParent() == null) {
            ((ViewGroup) activity.getWindow().getDecorView()).addView(rootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        render();
    }

    private void dismiss() {
        if (rootView.getParent() != null) ((ViewGroup) rootView.getParent()).removeView(rootView);
    }

    private void render() {
        fill(0, options1);
        fill(1, selected[0] < options2.size() ? options2.get(selected[0]) : Collections.<T>emptyList());
        List<List<T>> third = selected[0] < options3.size() ? options3.get(selected[0]) : Collections.<List<T>>emptyList();
        fill(2, selected[1] < third.size() ? third.get(selected[1]) : Collections.<T>emptyList());
    }

    private void fill(int column, List<T> items) {
        columns[column].removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            TextView item = new TextView(activity);
            item.setId(android.R.id.text1);
            item.setText(String.valueOf(items.get(i)));
            item.setGravity(Gravity.CENTER);
            item.setPadding(8, 16, 8, 16);
            boolean on = selected[column] == i;
            item.setTextColor(on ? Color.parseColor("#320C60") : Color.GRAY);
            item.setTypeface(null, on ? Typeface.BOLD : Typeface.NORMAL);
            item.setOnClickListener(v -> {
                selected[column] = index;
                for (int c = column + 1; c < 3; c++) selected[c] = 0;
                render();
            });
            columns[column].addView(item);
        }
    }
}
