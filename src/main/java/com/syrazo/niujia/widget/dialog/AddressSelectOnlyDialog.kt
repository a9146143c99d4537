/*
 * Offers a three-level picker where the province and city are fixed to those in an
 * ActivationEntity, and only the district is actually chosen. showSelect stores the entity and
 * requests districts from Api.Area, with parentCode set to its areaCode2. The completion callback
 * builds the picker with one province, one city and the loaded districts, lifts it above the
 * navigation bar and shows it. Only the chosen district's code and name are reported.
 */
package com.syrazo.niujia.widget.dialog

import android.app.Activity
import android.widget.FrameLayout
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.syrazo.niujia.entity.ActivationEntity
import com.syrazo.niujia.entity.AreaEntity
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.SimpleProgressRequestListener
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Systems

class AddressSelectOnlyDialog(val activity: Activity) {

    private val regionData: LoadData<MutableList<AreaEntity>> = LoadData<MutableList<AreaEntity>>(Api.Area, activity)
    private var listener: CallbackListener? = null
    private var dialog: OptionsPickerView<AreaEntity>? = null
    /**
     * Must be set before the request completes, because the completion callback reads it with !!
     * to build the fixed first two levels.
     */
    private var data: ActivationEntity? = null

    init {
        regionData._setOnLoadingListener(object : SimpleProgressRequestListener<MutableList<AreaEntity>>(activity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<MutableList<AreaEntity>>) {
                // The first two columns each hold one entry, so options1 and options2 are always
                // 0, and options3 indexes result.data directly.
                dialog = OptionsPickerBuilder(activity, OnOptionsSelectListener { options1, options2, options3, v ->
                    listener?.callback(result.data[options3].code, result.data[options3].name)
                }).build<AreaEntity>()
                // the first two levels are fixed to the given province and city
                dialog!!.setPicker(mutableListOf(AreaEntity(data!!.areaCode1, data!!.areaName1)), mutableListOf(mutableListOf(AreaEntity(data!!.areaCode2, data!!.areaName2))), mutableListOf(mutableListOf(result.data)))
                val params: FrameLayout.LayoutParams = dialog!!.dialogContainerLayout.layoutParams as FrameLayout.LayoutParams
                params.bottomMargin = _Systems.getNavigationBarHeight(activity)
                dialog!!.dialogContainerLayout.layoutParams = params
                dialog!!.show()
            }
        })
    }

    fun setListener(listener: CallbackListener) {
        this.listener = listener
    }

    fun showSelect(data: ActivationEntity) {
        // After the first load, the existing picker is shown as built. The province, city and
        // districts it was built with are kept, whatever entity is passed here.
        if (dialog != null) {
            dialog!!.show()
        } else {
            this.data = data
            this.regionData._refreshData("parentCode" to data.areaCode2)
        }
    }

    /**
     * Declared as a fun interface, so callers can pass a lambda.
     */
    fun interface CallbackListener {
        fun callback(areaId: String, areaName: String)
    }

}
