/*
 * Shows a clear icon as the right compound drawable of an EditText while the field is focused,
 * enabled and not empty. Otherwise it puts back the right drawable the field had when the helper
 * was built. The helper registers itself as a text watcher, so each edit re-runs update(). The
 * owning view must call update() on focus and enabled changes, and must route touches through
 * onTouchEvent. That method follows a press from down to up and clears the text when the press
 * ends over the icon.
 */
package com.selsaza.core.widget;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.selsaza.core.R;

/**
 * 输入框右侧的清除按钮：获得焦点且有内容时显示（R.drawable.lib_ic_clear），点击清空内容；不显示时恢复原有的右侧图标
 */
final class _CleanableHelper implements TextWatcher {

    private final EditText editText;
    private final Drawable clearDrawable;
    private final Drawable originalRight;
    private boolean isTouchDown;

    _CleanableHelper(EditText editText) {
        this.editText = editText;
        // Index 2 of getCompoundDrawables is the right drawable; it is captured once and is the
        // drawable restored whenever the icon hides.
        this.originalRight = editText.getCompoundDrawables()[2];
        Drawable drawable = ContextCompat.getDrawable(editText.getContext(), R.drawable.lib_ic_clear);
        // mutate() gives this field its own drawable state, so changes made to it do not reach
        // other users of the same resource.
        this.clearDrawable = drawable == null ? null : drawable.mutate();
        if (clearDrawable != null) {
            // Explicit bounds are required because setCompoundDrawables uses each drawable's
            // current bounds as they are.
            clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        }
        editText.addTextChangedListener(this);
        update();
    }

    void update() {
        // Without the icon resource the helper never touches the compound drawables.
        if (clearDrawable == null) return;
        Drawable[] drawables = editText.getCompoundDrawables();
        boolean show = editText.isFocused() && editText.isEnabled() && editText.length() > 0;
        Drawable right = show ? clearDrawable : originalRight;
        // The identity check avoids resetting the drawables on every keystroke when the visible
        // icon does not change.
        if (drawables[2] != right) {
            editText.setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
        }
    }

    /**
     * @return true 点击在清除按钮上，已处理
     */
    boolean onTouchEvent(MotionEvent event) {
        // A touch counts as on the icon only while the icon is showing and x lies in the
        // right-edge strip. For example, width 600, right padding 24, icon 48 and drawable padding
        // 8 give x >= 520.
        boolean inClear = clearDrawable != null && editText.getCompoundDrawables()[2] == clearDrawable
                && event.getX() >= editText.getWidth() - editText.getPaddingRight() - clearDrawable.getBounds().width() - editText.getCompoundDrawablePadding();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a gesture that starts on the icon is tracked and consumed until up or
                // cancel.
                isTouchDown = inClear;
                return inClear;
            case MotionEvent.ACTION_UP:
                if (isTouchDown) {
                    isTouchDown = false;
                    // Releasing away from the icon still consumes the up but leaves the text, so
                    // dragging off cancels the tap. Clearing fires afterTextChanged, which hides
                    // the icon again.
                    if (inClear) {
                        editText.setText("");
                    }
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                boolean handled = isTouchDown;
                isTouchDown = false;
                return handled;
            default:
                // Moves and other actions inside a gesture that began on the icon are consumed as
                // well.
                return isTouchDown;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        update();
    }
}
