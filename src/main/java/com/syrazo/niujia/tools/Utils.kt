/*
 * Attaches form helpers to EditTexts through TextWatchers. One helper enables a submit view only
 * while every given field has non-blank text. The other shows or hides the clear and
 * password-toggle views as the field's content changes. Both helpers act only in onTextChanged and
 * leave the before and after hooks empty.
 */
package com.syrazo.niujia.tools

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.selsaza.core.utils._EditTexts

object Utils {

    fun checkSubmit(tvSubmit: TextView, vararg edittexts: EditText) {
        // The enabled state is first set on a text change; nothing here sets it when the watchers
        // are registered.
        edittexts.forEach { edittext ->
            edittext.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Each change rechecks all fields, not just the one edited. For example, with
                    // fields "a" and "  " the second is blank, so the list has one entry and the
                    // button stays disabled.
                    val list = ArrayList<EditText>()
                    edittexts.forEach {
                        if (it.text.toString().isBlank()) {
                            list.add(it)
                        }
                    }
                    tvSubmit.isEnabled = list.isEmpty()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun afterTextChanged(s: Editable?) {

                }


            })
        }
    }

    /**
     * 检查EditText是否是空，如果有值显示清空和显示内容按钮
     */
    fun checkEditCleanEye(edit: EditText, ivClean: View?, ivEye: View?) {
        edit.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isNotEmpty()) {
                    ivClean?.visibility = View.VISIBLE
                    ivEye?.visibility = View.VISIBLE
                } else {
                    ivClean?.visibility = View.GONE
                    ivEye?.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        ivClean?.setOnClickListener {
            // Clearing the text fires onTextChanged with empty text, which hides both views.
            edit.setText("")
        }

        ivEye?.setOnClickListener {
            // The selected state doubles as the visibility flag: selected shows the password,
            // unselected hides it.
            ivEye.isSelected = !ivEye.isSelected
            if (ivEye.isSelected) {
                _EditTexts.showPassword(edit)
            } else {
                _EditTexts.hidePassword(edit)
            }
        }

        // Sets the starting visibility for text that is already present, because the watcher fires
        // only on later changes.
        if (edit.text.toString().isBlank()) {
            ivClean?.visibility = View.GONE
            ivEye?.visibility = View.GONE
        } else {
            ivClean?.visibility = View.VISIBLE
            ivEye?.visibility = View.VISIBLE
        }

    }

}
