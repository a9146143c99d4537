/*
 * Helpers for EditText input: filters that reject a whole insertion holding disallowed characters
 * and show a toast, and a watcher that enables a target view only while every given field is
 * non-empty. A filter plus watcher pair keeps a fixed suffix after a number and caps its decimals.
 * The rest toggle password masking, put the caret at the end, simulate a delete key press, and
 * hide or show the soft keyboard.
 */
package com.selsaza.core.utils;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class _EditTexts {

    /**
     * 过滤表情, 特殊字符
     */
    public static InputFilter createInputFilterForAll() {

        // The class is negated, so any character outside letters, digits and the listed symbols
        // matches.
        String speChat="[^a-zA-Z0-9\\u4E00-\\u9FA5_,.?!:;\u2026~_\\-\"\"/@*+'()<>{}/[/]()<>{}\\[\\]=%&$|\\/\u2640\u2642#\u00a5\u00a3\u00a2\u20ac\"^` \uff0c\u3002\uff1f\uff01\uff1a\uff1b\u2026\u2026\uff5e\u201c\u201d\u3001\u201c\uff08\uff09\u201d\u3001\uff08\u2014\u2014\uff09\u2018\u2019\uff20\u2018\u00b7\u2019\uff06\uff0a\uff03\u300a\u300b\uffe5\u300a\u3008\u3009\u300b\u3008\uff04\u3009\uff3b\uff3d\uffe1\uff3b\uff3d\uff5b\uff5d\uff5b\uff5d\uffe0\u3010\u3011\u3010\u3011\uff05\u3016\u3017\u3016\u3017\uff0f\u3014\u3015\u3014\u3015\uff3c\u300e\u300f\u300e\u300f\uff3e\u300c\u300d\u300c\u300d\uff5c\ufe41\ufe42\uff40\uff0e]";

        final Pattern allSpecialChar = Pattern.compile(speChat);

        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // The whole inserted source is checked, so a paste with one disallowed character
                // is dropped entirely. Returning "" discards the insertion and null keeps it.
                // Deletions have an empty source and always pass.
                Matcher emojiMatcher = allSpecialChar.matcher(source);
                if (emojiMatcher.find()) {
                    _Toast._show("不能包含表情或者特殊字符");
                    return "";
                }
                return null;
            }
        };
    }

    /**
     * 过滤所有表情, 特殊字符
     */
    public static InputFilter createFilterForEmoji() {

        final Pattern emoji = Pattern.compile ("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",Pattern.UNICODE_CASE |Pattern.CASE_INSENSITIVE);

        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                Matcher emojiMatcher = emoji.matcher(source);
                if (emojiMatcher.find()) {
                    _Toast._show("不能包含表情或者特殊字符");
                    return "";
                }
                return null;
            }
        };
    }

    /**
     * 校验editText输入框是否有空,来设置某个view是否setEnabled
     *
     * @param targetView targetView
     * @param editTexts  editTexts
     */
    public static void checkEmptyForTextViewEnable(final View targetView, final EditText... editTexts) {

        // Each field gets its own watcher, but every watcher rechecks all fields, so typing in any
        // of them updates targetView. Nothing runs before the first text change, so targetView
        // keeps whatever state it had until then.
        for (final EditText editText : editTexts) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    for (EditText field : editTexts) {
                        String text = field.getText().toString();
                        // Only length zero counts as empty; a field holding only spaces enables
                        // the view.
                        if (text.length() == 0) {
                            targetView.setEnabled(false);
                            return;
                        }
                    }

                    targetView.setEnabled(true);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }


    /**
     * 输入框尾部后缀
     * @param editText editText
     */
    public static void addNumberSuffix(final EditText editText, final String suffix, final int maxDecimalLength) {

        //init
        if (TextUtils.isEmpty(suffix)) {
            // With a null or empty suffix, no filter or watcher is installed.
            return;
        }

        //禁止在 suffix 之后输入
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // Acts only once the suffix is present and text is being inserted. Example with
                // suffix "kg" on "12kg": the suffix index is 2, so typing at position 2 is
                // allowed, while typing at 3, between k and g, moves the caret to 2 and is
                // rejected.
                String destStr = dest.toString();
                //suffix存在 并且不清空时
                if (destStr.contains(suffix)) {
                    int index = destStr.indexOf(suffix);
                    if (source.length() != 0) {
                        //suffix之后禁止输入
                        if (dend > index) {
                            editText.setSelection(index);
                            return "";
                        }
                        //小数位最大输入maxDecimalLength
                        if (maxDecimalLength > 0) {
                            // Example with maxDecimalLength 2 and suffix "kg": "1.2kg" gives 5 - 1
                            // = 4, not above 2 + 2, so a digit may go in. "1.23kg" gives 6 - 1 = 5
                            // > 4, so more digits after the dot are rejected. Input before the dot
                            // is not limited.
                            int dotIndex = destStr.indexOf(".");
                            if (dotIndex != -1 && dstart > dotIndex) {
                                if (dest.length() - dotIndex > maxDecimalLength + suffix.length()) {
                                    return "";
                                }
                            }
                        }
                    }
                }
                return null;
            }
        };

        // setFilters replaces every filter already on the EditText, including any length limit set
        // earlier.
        editText.setFilters(new InputFilter[]{inputFilter});

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Each setText below re-enters this method with the edit starting at 0; the new
                // text is then longer than the suffix, so neither rebuild condition holds and the
                // recursion stops after one step.
                String inputStr = s.toString();

                if (inputStr.contains(suffix)) {
                    // Only the suffix is left, as after deleting the last digit, so the field is
                    // cleared; the suffix comes back with the next typed character.
                    if (inputStr.length() == suffix.length()) {
                        editText.setText("");
                    } else if (before == 1) {
                        //删除
                        if (inputStr.length() < start + suffix.length()) {
                            // Runs when the edit position falls within the last suffix.length
                            // characters. Stripping every occurrence of the suffix and appending
                            // it once leaves exactly one suffix at the end, with the caret just
                            // before it.
                            editText.setText(inputStr.replace(suffix, "") + suffix);
                            editText.setSelection(inputStr.length() - suffix.length());
                        }
                    } else {
                        //添加
                        if (inputStr.length() <= start + suffix.length()) {
                            editText.setText(inputStr.replace(suffix, "") + suffix);
                            editText.setSelection(inputStr.length() - suffix.length());
                        }
                    }
                } else if (!TextUtils.isEmpty(inputStr)) {
                    // The first typed text gets the suffix appended, and the caret is placed
                    // right before the suffix.
                    editText.setText(inputStr + suffix);
                    editText.setSelection(inputStr.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /*-------------------------------helper method ----------------------------------------------*/

    /**
     * 显示密码
     */
    public static void showPassword(EditText editText) {

        editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

        // Swapping the transformation method only changes masking; the caret is then put back at
        // the end.
        setSelection(editText);
    }

    /**
     * 设置密码不可见
     */
    public static void hidePassword(EditText editText) {

        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());

        setSelection(editText);
    }

    /**
     * editText setSelection
     */
    public static void setSelection(EditText editText) {
        Editable editable = editText.getText();
        // Passing one index collapses any selection into a caret after the last character.
        Selection.setSelection(editable, editable.length());
    }

    public static void setText(EditText editText, String text) {
        editText.setText(text);
        setSelection(editText);
    }

    /**
     * 点击EditText 删除键
     */
    public static void performClickDel(EditText editText) {
        // The down and up events go straight to the view's key handlers, acting like one press of
        // delete at the caret.
        editText.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        editText.onKeyUp(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
    }

    /**
     * hide inputMethod
     */
    public static void hideInputMethod(Activity activity) {

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Nothing is hidden when no view has focus, because the window token is taken from the
        // focused view.
        if (imm.isActive()) {
            View focusView = activity.getCurrentFocus();
            if (focusView != null)
                imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 点击后隐藏键盘
     * @param editText editText
     */
    public static void hideInputMethod(EditText editText) {

        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public static void showInputMethod(EditText editText) {
        showInputMethod(editText, 500);
    }

    /**
     * 显示键盘
     * @param mEditText mEditText
     * @param delayMillis delayMillis
     */
    public static void showInputMethod(final EditText mEditText, long delayMillis) {

        // Runs on the view's message queue after delayMillis. An unfocused field is made focusable
        // first, since requestFocus does nothing for a view that cannot take focus; then the
        // keyboard is requested and the caret moved to the end.
        mEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mEditText.isFocused()) {
                    mEditText.setFocusable(true);
                    mEditText.setFocusableInTouchMode(true);
                    mEditText.requestFocus();
                }
                InputMethodManager imm = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEditText, 0);
                setSelection(mEditText);
            }
        }, delayMillis);
    }


}
