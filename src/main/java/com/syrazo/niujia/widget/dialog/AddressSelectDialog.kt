/*
 * Lets the user pick a province, city and district from a three-level picker filled by the
 * Api.AreaAll request. The first showSelect call starts the request. On completion, each
 * province's children are copied into the nested list2 and list3 tables the picker expects, and
 * the picker is built, lifted above the navigation bar and shown. Later calls reuse the built
 * picker without reloading. On selection, the three chosen indexes are mapped back through the
 * same tables to report the code and name of each level.
 */
package com.syrazo.niujia.widget.dialog

import android.app.Activity
import android.widget.FrameLayout
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.syrazo.niujia.entity.AreaAllEntity
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.SimpleProgressRequestListener
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Systems

class AddressSelectDialog(val activity: Activity) {

    private val regionData: LoadData<MutableList<AreaAllEntity>> = LoadData<MutableList<AreaAllEntity>>(Api.AreaAll, activity)
    private var listener: CallbackListener? = null
    /**
     * list1[i] is a province, list2[i][j] a city within it, and list3[i][j][k] a district within
     * that city. The indexes must line up with the picker's columns.
     */
    private val list1: MutableList<AreaAllEntity> = mutableListOf()
    private val list2: MutableList<MutableList<AreaAllEntity>> = mutableListOf()
    private val list3: MutableList<MutableList<MutableList<AreaAllEntity>>> = mutableListOf()
    /**
     * Stays null until the first load completes. Once it is non-null, showSelect shows it instead
     * of requesting again.
     */
    private var dialog: OptionsPickerView<AreaAllEntity>? = null

    init {
        regionData._setOnLoadingListener(object : SimpleProgressRequestListener<MutableList<AreaAllEntity>>(activity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<MutableList<AreaAllEntity>>) {
                for (province in result.data) {
                    list1.add(province)
                    val districts: MutableList<MutableList<AreaAllEntity>> = mutableListOf()
                    // A province with no children gets one placeholder with an empty name in list2
                    // and list3. This keeps both tables the same length as list1, so picker
                    // indexes stay aligned.
                    if (province.childList.isNullOrEmpty()) {
                        // a region without children gets one empty entry for both lower levels
                        val emptyArea = AreaAllEntity(null, "", province.level, "", province.parentCode, province.sapCode)
                        list2.add(mutableListOf(emptyArea))
                        list3.add(mutableListOf(mutableListOf(emptyArea)))
                    } else {
                        list2.add(province.childList!!.toMutableList())
                        for (city in province.childList!!) {
                            // Every city must have a non-null childList, because the !! here
                            // throws for any city without one.
                            districts.add(city.childList!!.toMutableList())
                        }
                        list3.add(districts)
                    }
                }
                // For example, choosing indexes (2, 0, 3) reports list1[2], list2[2][0] and
                // list3[2][0][3], in province, city, district order.
                dialog = OptionsPickerBuilder(activity, OnOptionsSelectListener { options1, options2, options3, v ->
                    listener?.callback(list1[options1].code, list1[options1].name, list2[options1][options2].code, list2[options1][options2].name, list3[options1][options2][options3].code, list3[options1][options2][options3].name)
                }).build<AreaAllEntity>()
                // The first column uses result.data, which holds the same province objects as
                // list1, so the indexes match.
                dialog!!.setPicker(result.data, list2, list3)
                val params: FrameLayout.LayoutParams = dialog!!.dialogContainerLayout.layoutParams as FrameLayout.LayoutParams
                // A bottom margin equal to the navigation bar height keeps the picker from being
                // drawn under that bar.
                params.bottomMargin = _Systems.getNavigationBarHeight(activity)
                dialog!!.dialogContainerLayout.layoutParams = params
                dialog!!.show()
            }
        })
    }

    fun setListener(listener: CallbackListener) {
        this.listener = listener
    }

    /**
     * dialog is assigned only in the completion callback, so every call made before the first load
     * finishes starts another request.
     */
    fun showSelect() {
        if (dialog != null) {
            dialog!!.show()
        } else {
            this.regionData._refreshData()
        }
    }

    interface CallbackListener {
        fun callback(provinceId: String?, provinceName: String?, cityId: String?, cityName: String?, areaId: String?, areaName: String?)
    }

}
