/*
 * Lists the reviews for one product sku in a pull-to-refresh list. onCreate builds the adapter
 * first because the list listener created in initRequest receives it. It then sets the skuId
 * parameter and starts an automatic refresh that fills the adapter. Each row shows the reviewer's
 * avatar, name, date, text and score, plus a nested grid of review photos that opens a photo
 * viewer at the tapped position.
 */
package com.syrazo.niujia.ui.goods

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseActivity
import com.syrazo.niujia.entity.GoodsCommentListEntity
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.SimpleListRequestListener
import com.syrazo.niujia.tools.refererUrl
import com.syrazo.niujia.ui.common.PhotoViewActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Views
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.dp
import com.selsaza.kotlin.glide.CircleCropBorder

class GoodsCommentListActivity : BaseActivity() {
	private lateinit var loadData: LoadData<GoodsCommentListEntity>
	private lateinit var adapter: _BaseRecyclerAdapter<GoodsCommentListEntity.Item>
	private lateinit var id: String

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_comment_list)

		// The non-null assertion makes the activity throw on start if the intent carries no id
		// extra.
		id = intent?.getStringExtra("EXTRA-ID")!!
		initView()
		initRequest()
	}

	private fun initRequest() {
		loadData = LoadData<GoodsCommentListEntity>(Api.GoodsCommentList, this).apply {
			_setOnLoadingListener(object : SimpleListRequestListener<GoodsCommentListEntity>(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout),this, adapter){
				// The base handling runs first. After that, only refresh responses put the total
				// into the title, so loading later pages leaves the title as it was set.
				override fun onLoadComplete(api: Api?, request: HttpRequest, result: IHttpResult<GoodsCommentListEntity>) {
					super.onLoadComplete(api, request, result)
					if (request.isRefresh){
						this@GoodsCommentListActivity.findViewById<TextView>(R.id.tv_titleBar_title).text = "评论（${result.data.total}）"
					}
				}
			})
			_setRequestParams("skuId" to id)
		}
		// Triggers the first load through the refresh layout rather than by calling the loader
		// directly.
		findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
	}

	private fun initView() {
		adapter = object : _BaseRecyclerAdapter<GoodsCommentListEntity.Item>(R.layout.item_list_comment) {
			override fun getEmptyLayoutResource() = R.layout.layout_empty

			override fun bindViewHolder(holder: _ViewHolder, position: Int, comment: GoodsCommentListEntity.Item) {
				val ivHeader = holder.getView<ImageView>(com.bolaa.niujia.R.id.iv_header)
				// The avatar is drawn as a circle with a 0.5 dp light gray border, and the same
				// default header drawable covers loading, failure and a null image value.
				Glide.with(ivHeader)
					.load(comment.memberImages?.refererUrl())
					.apply(RequestOptions.bitmapTransform(CircleCropBorder(_Views.dip2px(0.5f),Color.parseColor("#D9D9D9")))
						.error(R.drawable.ic_default_circle_header).placeholder(R.drawable.ic_default_circle_header).fallback(R.drawable.ic_default_circle_header))
					.into(ivHeader)
				holder.getView<TextView>(com.bolaa.niujia.R.id.tv_name).text = comment.memberName
				holder.getView<TextView>(com.bolaa.niujia.R.id.tv_date).text = comment.createTime
				holder.getView<TextView>(com.bolaa.niujia.R.id.tv_message).text = comment.reviewsContent?.trim()
				holder.getView<RatingBar>(R.id.ratingBar).rating = comment.score

				// Rows without photos hide the nested grid. Because rows are recycled, visibility
				// is set in both branches.
				if (comment.reviewsImages.isNullOrEmpty()){
					holder.getView<RecyclerView>(com.bolaa.niujia.R.id.recyclerView).visibility = View.GONE
				} else {
					holder.getView<RecyclerView>(com.bolaa.niujia.R.id.recyclerView).visibility = View.VISIBLE
					// The photo field is one comma-separated string, so for example "a.jpg,b.jpg"
					// yields two grid cells. A new adapter is attached to the nested list on every
					// bind.
					val images = comment.reviewsImages?.split(",")
					holder.getView<RecyclerView>(com.bolaa.niujia.R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<String>(R.layout.item_grid_image, images){
						override fun bindViewHolder(holder: _ViewHolder, position: Int, item: String?) {
							val ivImage = holder.getView<ImageView>(com.bolaa.niujia.R.id.iv_image)
								Glide.with(ivImage)
								.load(item?.refererUrl())
								.apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp())))
								.error(R.drawable.round_gray_8_bg).placeholder(R.drawable.round_gray_8_bg).fallback(R.drawable.round_gray_8_bg))
								.into(ivImage)

							holder.getView<ImageView>(com.bolaa.niujia.R.id.iv_image).setOnClickListener {
								// Passes the tapped index together with the whole photo list, so
								// the viewer can page through all photos of this review.
								Intents.internalStartActivity(this@GoodsCommentListActivity, PhotoViewActivity::class.java, arrayOf("ASDFASDFASF" to position, "SFSAFAFS" to images))
							}
						}
					}
				}
			}
		}
		findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
	}
}
