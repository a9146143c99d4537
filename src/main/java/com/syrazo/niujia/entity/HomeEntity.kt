/*
 * Groups banner adverts, messages and opening adverts, and turns a tap on a banner advert into
 * starting an activity. HomeEntity holds three lists, opening adverts sharing the BannerAdvert
 * type with banners. Each BannerAdvert carries a LinkTool whose linkType picks the target screen.
 * clickAdvert starts that screen through internalStartActivity on the tapped view's context,
 * passing LinkTool fields and the advert name as extras.
 */
package com.syrazo.niujia.entity

import android.content.Intent
import android.view.View
import com.syrazo.niujia.Constant
import com.syrazo.niujia.ui.common.WebActivity
import com.syrazo.niujia.ui.common.WebInfoActivity
import com.syrazo.niujia.ui.goods.GoodsDetailActivity
import com.selsaza.kotlin.internalStartActivity

data class HomeEntity(val bannerAdvertList : List<BannerAdvert>,
                      val messageList: List<Message>,
                      val openAdvertList: List<BannerAdvert>){
    /**
     * Link target of an advert; clickAdvert reads only linkType, url, id1 and id2, so the
     * remaining fields are passed along unused here.
     */
    data class LinkTool(val id:String,
                        val id1:String,
                        val id2:String,
                        val id3:String,
                        val linkToolRemark:String,
                        val linkToolUrl: String,
                        val linkType: String,
                        val url:String,
                        val var1:String,
                        val var2:String,
                        val var3:String)
    data class BannerAdvert(val adFrontCoverImage: String,
                            val adName:String,
                            val id: String,
                            val linkTool: LinkTool,
                            val linkToolId:String,
                            val isNotice: String,
                            val noticeContent: String){
        /**
         * Takes a View so it can serve as a click handler; the view is used only for its context.
         */
        fun clickAdvert(view:View){
            if( linkTool != null ){
                // An empty or unrecognised linkType falls to the else branch and starts nothing;
                // in cases 1 and 3 adName becomes the page title.
                when( linkTool.linkType ?: "" ){
                    "1" -> {
                        view.context.internalStartActivity(WebActivity::class.java,
                            Constant.EXTRA_MODE to "web",
                            Intent.EXTRA_TITLE to adName,
                            Constant.EXTRA_DATA to linkTool.url)
                    }
                    "2" -> {
                        view.context.internalStartActivity(GoodsDetailActivity::class.java,
                            Constant.EXTRA_ID to linkTool.id1,
                            Constant.EXTRA_DATA to linkTool.id2)
                    }
                    "3" -> {
                        view.context.internalStartActivity(WebActivity::class.java,
                            Constant.EXTRA_MODE to "material",
                            Constant.EXTRA_ID to linkTool.id1 ,
                            Intent.EXTRA_TITLE to adName)
                    }
                    "4" -> {
                        view.context.internalStartActivity(WebInfoActivity::class.java,
                            Constant.EXTRA_ID to linkTool.id1 )
                    }
                    else ->{}
                }
            }
        }
    }
    data class Message(val content:String,
                       val createTime:String,
                       val id:String,
                       val readStatus:String,
                       val title:String)
}
