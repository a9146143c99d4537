/*
 * Drives a merchant activation form that is opened with an ActivationEntity, shows its stored shop
 * details, uploads up to nine photos and then either submits the completed form or sends a
 * rejection reason. Each upload slot sets the shared index field before the photo picker opens,
 * and the upload completion reads that field back to decide which UploadImageView receives the
 * returned URL. The business-licence slot also starts an OCR request that fills in the licence
 * name and legal-person name fields. Whether the form is editable, which account-type section is
 * visible and which section tabs are highlighted all depend on view state (isEnabled, isSelected,
 * visibility), and onClick reads that state when it validates and builds the submit request.
 */
package com.syrazo.niujia.ui.user

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.bumptech.glide.Glide
import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseActivity
import com.syrazo.niujia.entity.ActivationEntity
import com.syrazo.niujia.entity.ArticleEntity
import com.syrazo.niujia.entity.OCREntity
import com.syrazo.niujia.entity.UploadEntity
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.SimpleProgressRequestListener
import com.syrazo.niujia.network.SimpleRequestListener
import com.syrazo.niujia.tools.DialogUtils
import com.syrazo.niujia.tools.Utils
import com.syrazo.niujia.tools.refererUrl
import com.syrazo.niujia.ui.common.PhotoViewActivity
import com.syrazo.niujia.ui.common.WebActivity
import com.syrazo.niujia.widget.UploadImageView
import com.syrazo.niujia.widget.dialog.AddressSelectOnlyDialog
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._EditTexts
import com.selsaza.core.utils._Span
import com.selsaza.core.utils._Strings
import com.selsaza.core.utils._Uris
import com.selsaza.core.widget.view._ImageView
import com.selsaza.core.widget.view._TextView
import com.selsaza.kotlin.dp
import com.selsaza.kotlin.internalStartActivity

class ActivationRegisterActivity : BaseActivity() {

    /**
     * Comes from the launching intent. The area dialog writes areaCode3 and areaName3 back into
     * it, and the submit request reads the shop, contact and area fields straight from it.
     */
    lateinit var data: ActivationEntity
    /**
     * Holds the upload slot, from 1 to 9, that the next finished upload fills. The start value 0
     * matches no branch in the upload completion, so an upload that finishes before any slot has
     * been clicked changes no view.
     */
    var index = 0
    /**
     * Assigned in initRequest after the upload listener is registered. It is only read inside that
     * listener's completion, which runs after initRequest has returned.
     */
    lateinit var ocrData: LoadData<OCREntity>

    /**
     * Each loader pairs an Api endpoint with one listener, and every later _refreshData call on
     * the same loader reports back to that listener.
     */
    private lateinit var areaDialog: AddressSelectOnlyDialog
    private lateinit var imageData: LoadData<ArticleEntity>
    private lateinit var rejectData: LoadData<Void>
    private lateinit var submitData: LoadData<Void>
    private lateinit var uploadData: LoadData<UploadEntity>

    /**
     * The calls run in this order so that data is set before initView's area-dialog listener and
     * initData read it. The loaders exist before any click can start an upload, reject or submit.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activation_register)
        // The cast is to a non-null type, so a missing or wrongly typed extra throws here. The
        // activity cannot start without this entity.
        data = intent?.getSerializableExtra("SFSAFAFS") as ActivationEntity
        initView()
        initRequest()
        initData()
    }

    /**
     * Creates five loaders. Only the article request is sent at once; upload, OCR, reject and
     * submit are sent later from onClick, the upload completion or onSelectPhotoForResult.
     */
    private fun initRequest() {
        imageData = LoadData<ArticleEntity>(Api.ArticleInfo, this)
        imageData._setOnLoadingListener(object : SimpleRequestListener<ArticleEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<ArticleEntity>) {
                result.data?.let { article ->
                    if (article.sysType == "1") {
                        // Only an article whose sysType is "1" and whose image fields are not
                        // blank replaces the template and demo thumbnails. In any other case the
                        // bundled drawables stay, and so do their click handlers in onClick.
                        if (!article.image1.isNullOrBlank()) {
                            val view = findViewById<ImageView>(R.id.iv_authTemplate)
                            Glide.with(view).load(article.image1?.refererUrl()).into(view)
                            // This listener replaces the activity-wide handler set in initView, so
                            // once the article loads, a tap previews the server image instead of
                            // the bundled ic_auth_template drawable.
                            findViewById<ImageView>(R.id.iv_authTemplate).setOnClickListener {
                                internalStartActivity(PhotoViewActivity::class.java, "SFSAFAFS" to mutableListOf(article.image1))
                            }
                        }
                        if (!article.image2.isNullOrBlank()) {
                            val view = findViewById<ImageView>(R.id.iv_authDemo)
                            Glide.with(view).load(article.image2?.refererUrl()).into(view)
                            // Replaces the onClick handler for iv_authDemo in the same way, so the
                            // preview shows the server URL from image2.
                            findViewById<ImageView>(R.id.iv_authDemo).setOnClickListener {
                                internalStartActivity(PhotoViewActivity::class.java, "SFSAFAFS" to mutableListOf(article.image2))
                            }
                        }
                    }
                }
            }
        })
        // Sent during onCreate, so the thumbnails can load while the user is still filling in the
        // form.
        imageData._refreshData("id" to "4")

        uploadData = LoadData<UploadEntity>(Api.UploadFile, this)
        uploadData._setOnLoadingListener(object : SimpleProgressRequestListener<UploadEntity>(this) {
            // Maps the slot number set in onClick to its view. For example, tapping iv_front sets
            // index to 4, so the returned fileUrl goes to iv_front. Submit later reads these URLs
            // back through each view's imageUrl.
            override fun __onComplete(request: HttpRequest, result: IHttpResult<UploadEntity>) {
                when (index) {
                    1 -> findViewById<UploadImageView>(R.id.iv_storeHeader).loadUrlImage(result.data.fileUrl)
                    2 -> findViewById<UploadImageView>(R.id.iv_store).loadUrlImage(result.data.fileUrl)
                    3 -> {
                        findViewById<UploadImageView>(R.id.iv_business).loadUrlImage(result.data.fileUrl)
                        // A licence upload also sends the uploaded URL and the entity's phone to
                        // OCR. When OCR returns, it overwrites anything the user has already typed
                        // in the licence name and legal name fields.
                        ocrData._refreshData(
                            "shopLicenseImg" to result.data.fileUrl,
                            "userName" to data.phone
                        )
                    }
                    4 -> findViewById<UploadImageView>(R.id.iv_front).loadUrlImage(result.data.fileUrl)
                    5 -> findViewById<UploadImageView>(R.id.iv_back).loadUrlImage(result.data.fileUrl)
                    6 -> findViewById<UploadImageView>(R.id.iv_face).loadUrlImage(result.data.fileUrl)
                    7 -> findViewById<UploadImageView>(R.id.iv_authorization).loadUrlImage(result.data.fileUrl)
                    8 -> findViewById<UploadImageView>(R.id.iv_faceFront).loadUrlImage(result.data.fileUrl)
                    9 -> findViewById<UploadImageView>(R.id.iv_faceBack).loadUrlImage(result.data.fileUrl)
                }
            }
        })
        ocrData = LoadData<OCREntity>(Api.RegisterOCR, this)
        ocrData._setOnLoadingListener(object : SimpleRequestListener<OCREntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<OCREntity>) {
                // A null result data leaves both fields untouched. Otherwise both are set, even if
                // an OCR value is null or empty.
                result.data?.let { ocr ->
                    findViewById<EditText>(R.id.edit_businessName).setText(ocr.shopLicenseName)
                    findViewById<EditText>(R.id.edit_legalName).setText(ocr.legalPersonName)
                }
            }
        })
        rejectData = LoadData<Void>(Api.ActivationReject, this)
        rejectData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            // A successful rejection opens the status screen with false under "ASDA", returns
            // RESULT_OK to the caller and closes this form.
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                internalStartActivity(ActivationStatusActivity::class.java, "ASDA" to false)
                setResult(RESULT_OK)
                finish()
            }
        })
        submitData = LoadData<Void>(Api.ActivationSubmit, this)
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            // Same as the reject path, but it passes true under "ASDA", so the status screen can
            // tell submission apart from rejection.
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                internalStartActivity(ActivationStatusActivity::class.java, "ASDA" to true)
                setResult(RESULT_OK)
                finish()
            }
        })
    }

    /**
     * All clickable views share onClick through the activity, apart from the span links set up
     * below. The tv_private click at the end therefore runs onClick's private branch and sets the
     * default account type before initData runs.
     */
    private fun initView() {
        findViewById<TextView>(R.id.tv_addressArea).setOnClickListener(this)
        findViewById<_ImageView>(R.id.iv_show).setOnClickListener(this)
        findViewById<_ImageView>(R.id.iv_show2).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_private).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_public).setOnClickListener(this)
        findViewById<UploadImageView>(R.id.iv_storeHeader).setOnClickListener(this)
        findViewById<UploadImageView>(R.id.iv_store).setOnClickListener(this)
        findViewById<UploadImageView>(R.id.iv_business).setOnClickListener(this)
        findViewById<UploadImageView>(R.id.iv_front).setOnClickListener(this)
        findViewById<UploadImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<UploadImageView>(R.id.iv_face).setOnClickListener(this)
        findViewById<UploadImageView>(R.id.iv_authorization).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_authDemo).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_authTemplate).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<UploadImageView>(R.id.iv_faceFront).setOnClickListener(this)
        findViewById<UploadImageView>(R.id.iv_faceBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_faceDemo).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_protocol).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_agree).setOnClickListener(this)

        initScroll()
        // Preselects the private account type, so one of the two type tabs is selected from the
        // start, and the private layout, agreement row and protocol row are shown.
        findViewById<_TextView>(R.id.tv_private).performClick()
        Utils.checkEditCleanEye(
            findViewById<EditText>(R.id.edit_pwd),
            null,
            findViewById<_ImageView>(R.id.iv_show)
        )
        Utils.checkEditCleanEye(
            findViewById<EditText>(R.id.edit_pwd2),
            null,
            findViewById<_ImageView>(R.id.iv_show2)
        )

        areaDialog = AddressSelectOnlyDialog(this)
        // The dialog reports only the third-level area. The first two area names come unchanged
        // from data, so the label joins the stored names 1 and 2 with the new name 3.
        areaDialog.setListener { areaId, areaName ->
            data.areaCode3 = areaId
            data.areaName3 = areaName
            findViewById<TextView>(R.id.tv_addressArea).text = "${data.areaName1} ${data.areaName2} ${data.areaName3}"
        }

        // Tapping the leading plain text toggles iv_agree, just like tapping iv_agree itself. Each
        // bracketed title is coloured #320C60 and has its own click handler.
        findViewById<TextView>(R.id.tv_agree).text = _Span.newSpan("我已同意并阅读")
            .setOnClickListener(findViewById<TextView>(R.id.tv_agree)) {
                findViewById<ImageView>(R.id.iv_agree).isSelected = !findViewById<ImageView>(R.id.iv_agree).isSelected
            }
            .append("《好活隐私政策》").setTextColor(Color.parseColor("#320C60"))
            .setOnClickListener {
                // Each title opens WebActivity in "article" mode with its own EXTRA-ID (26, 27 and
                // 28 in turn) and uses the bracketed text as the page title.
                internalStartActivity(WebActivity::class.java,
                    "ASDA" to "article",
                    "android.intent.extra.TITLE" to "好活隐私政策",
                    "EXTRA-ID" to "26"
                )
            }
            .append("、").append("《好活平台注册协议》").setTextColor(Color.parseColor("#320C60"))
            .setOnClickListener {
                internalStartActivity(WebActivity::class.java,
                    "ASDA" to "article",
                    "android.intent.extra.TITLE" to "好活平台注册协议",
                    "EXTRA-ID" to "27"
                )
            }
            .append("和").append("《好活平台须知》").setTextColor(Color.parseColor("#320C60"))
            .setOnClickListener {
                internalStartActivity(WebActivity::class.java,
                    "ASDA" to "article",
                    "android.intent.extra.TITLE" to "好活平台须知",
                    "EXTRA-ID" to "28"
                )
            }
            .build()
    }

    /**
     * Fills the read-only labels from the entity and then locks the form for some audit statuses.
     * The phone and area labels are filled here, after initView has set up their listeners.
     */
    private fun initData() {
        findViewById<TextView>(R.id.tv_name).text = data.contacts
        findViewById<TextView>(R.id.tv_phone).text = data.phone
        findViewById<TextView>(R.id.tv_storeName).text = data.shopName
        findViewById<TextView>(R.id.tv_addressArea).text = "${data.areaName1} ${data.areaName2} ${data.areaName3}"
        findViewById<TextView>(R.id.tv_address).text = data.address
        findViewById<TextView>(R.id.tv_businessCode).text = data.businessLicenseNo
        // The when has no else, so statuses not listed, as well as SECOND_AUDIT_PASS and
        // RESUBMIT_AUDIT_WAIT, leave every field editable and both buttons visible.
        when (data.registerAuditStatus) {
            "FIRST_AUDIT_WAIT",
            "SECOND_AUDIT_WAIT", // 二审待，已经提交（显示审核状态）
            "FIRST_AUDIT_REJECT", // 一审驳回（显示驳回原因）
            "SECOND_AUDIT_REJECT",
            "REFUSE_ACTIVE"
            -> {
                // For the waiting, rejected and refused statuses, the server's status description
                // is shown above the form.
                findViewById<TextView>(R.id.tv_errorMessage).text = data.registerAuditStatusDesc
                findViewById<TextView>(R.id.tv_errorMessage).visibility = View.VISIBLE

                // Disabling a view keeps it from receiving clicks, so the upload slots, area
                // picker and account-type tabs stop reaching onClick. The tab selection state set
                // by initView stays as it was.
                findViewById<TextView>(R.id.tv_phone).isEnabled = false
                findViewById<EditText>(R.id.edit_pwd).isEnabled = false
                findViewById<EditText>(R.id.edit_pwd2).isEnabled = false
                findViewById<TextView>(R.id.tv_addressArea).isEnabled = false
                findViewById<UploadImageView>(R.id.iv_storeHeader).isEnabled = false
                findViewById<UploadImageView>(R.id.iv_store).isEnabled = false
                findViewById<UploadImageView>(R.id.iv_business).isEnabled = false
                findViewById<EditText>(R.id.edit_businessName).isEnabled = false
                findViewById<EditText>(R.id.edit_legalName).isEnabled = false
                findViewById<EditText>(R.id.edit_legalNumber).isEnabled = false
                findViewById<UploadImageView>(R.id.iv_front).isEnabled = false
                findViewById<UploadImageView>(R.id.iv_back).isEnabled = false
                findViewById<_TextView>(R.id.tv_public).isEnabled = false
                findViewById<_TextView>(R.id.tv_private).isEnabled = false
                findViewById<EditText>(R.id.edit_bankNo).isEnabled = false
                findViewById<EditText>(R.id.edit_bankOpen).isEnabled = false
                findViewById<EditText>(R.id.edit_bankName).isEnabled = false
                findViewById<UploadImageView>(R.id.iv_face).isEnabled = false
                findViewById<EditText>(R.id.edit_bankLegalNumber).isEnabled = false
                findViewById<UploadImageView>(R.id.iv_faceFront).isEnabled = false
                findViewById<UploadImageView>(R.id.iv_faceBack).isEnabled = false
                findViewById<EditText>(R.id.edit_phone).isEnabled = false
                findViewById<UploadImageView>(R.id.iv_authorization).isEnabled = false
                findViewById<EditText>(R.id.edit_bankLine).isEnabled = false

                // Both action buttons are disabled and also hidden, so a locked form can neither
                // be submitted nor rejected from this screen.
                findViewById<TextView>(R.id.tv_cancel).isEnabled = false
                findViewById<TextView>(R.id.tv_submit).isEnabled = false
                findViewById<TextView>(R.id.tv_cancel).visibility = View.GONE
                findViewById<TextView>(R.id.tv_submit).visibility = View.GONE
            }
            "SECOND_AUDIT_PASS",
            "RESUBMIT_AUDIT_WAIT"
            -> {
            }
        }
    }

    /**
     * The single click dispatcher for every view registered in initView, and also for the
     * tv_private click that initView performs.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // The icon's selected state records whether the password is visible, and each tap
            // flips it. The second eye works the same way for the confirmation field.
            R.id.iv_show -> {
                val eye = findViewById<_ImageView>(R.id.iv_show)
                eye.isSelected = !eye.isSelected
                if (eye.isSelected) {
                    _EditTexts.showPassword(findViewById<EditText>(R.id.edit_pwd))
                } else {
                    _EditTexts.hidePassword(findViewById<EditText>(R.id.edit_pwd))
                }
            }
            R.id.iv_show2 -> {
                val eye = findViewById<_ImageView>(R.id.iv_show2)
                eye.isSelected = !eye.isSelected
                if (eye.isSelected) {
                    _EditTexts.showPassword(findViewById<EditText>(R.id.edit_pwd2))
                } else {
                    _EditTexts.hidePassword(findViewById<EditText>(R.id.edit_pwd2))
                }
            }
            // Private mode shows the private bank section together with the agreement and protocol
            // rows. The iv_agree and iv_check checks on submit only apply in this mode.
            R.id.tv_private -> {
                findViewById<_TextView>(R.id.tv_private).isSelected = true
                findViewById<_TextView>(R.id.tv_public).isSelected = false
                findViewById<LinearLayout>(R.id.layout_private).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layout_public).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_agree).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layout_protocol).visibility = View.VISIBLE
            }
            // Public mode hides the agreement and protocol rows, so on submit only the bank line
            // number is checked as an extra field.
            R.id.tv_public -> {
                findViewById<_TextView>(R.id.tv_private).isSelected = false
                findViewById<_TextView>(R.id.tv_public).isSelected = true
                findViewById<LinearLayout>(R.id.layout_private).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_public).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layout_agree).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_protocol).visibility = View.GONE
            }
            // Passes the entity so the dialog can work from the areas already stored in data. The
            // result comes back through the listener set in initView.
            R.id.tv_addressArea -> {
                areaDialog.showSelect(data)
            }
            // Each upload slot stores its number before the picker opens. The chosen file comes
            // back through onSelectPhotoForResult, and the upload completion then uses this number
            // to pick the target view.
            R.id.iv_storeHeader -> {
                index = 1
                selectPhoto()
            }
            R.id.iv_store -> {
                index = 2
                selectPhoto()
            }
            R.id.iv_business -> {
                index = 3
                selectPhoto()
            }
            R.id.iv_front -> {
                index = 4
                selectPhoto()
            }
            R.id.iv_back -> {
                index = 5
                selectPhoto()
            }
            R.id.iv_face -> {
                index = 6
                selectPhoto()
            }
            // Previews a bundled drawable by turning its resource into a URI string, using the
            // same "SFSAFAFS" list extra as the other previews.
            R.id.iv_faceDemo -> {
                internalStartActivity(PhotoViewActivity::class.java,
                    "SFSAFAFS" to mutableListOf(_Uris.fromResource(this@ActivationRegisterActivity, R.drawable.ic_upload_demo_big_1).toString())
                )
            }
            // Used only until a matching article loads. After that, the listener set in
            // initRequest replaces this branch for iv_authTemplate.
            R.id.iv_authTemplate -> {
                internalStartActivity(PhotoViewActivity::class.java,
                    "SFSAFAFS" to mutableListOf(_Uris.fromResource(this@ActivationRegisterActivity, R.drawable.ic_auth_template).toString())
                )
            }
            R.id.iv_authDemo -> {
                internalStartActivity(PhotoViewActivity::class.java,
                    "SFSAFAFS" to mutableListOf(_Uris.fromResource(this@ActivationRegisterActivity, R.drawable.ic_auth_demo).toString())
                )
            }
            R.id.iv_authorization -> {
                index = 7
                selectPhoto()
            }
            R.id.iv_faceFront -> {
                index = 8
                selectPhoto()
            }
            R.id.iv_faceBack -> {
                index = 9
                selectPhoto()
            }
            // Toggles the same agreement flag that the span text toggles, and submit reads this
            // flag in private mode.
            R.id.iv_agree -> {
                findViewById<ImageView>(R.id.iv_agree).isSelected = !findViewById<ImageView>(R.id.iv_agree).isSelected
            }
            // Tapping anywhere on the protocol row toggles iv_check, which is a separate flag from
            // iv_agree. Private submission requires both flags to be selected.
            R.id.layout_protocol -> {
                val check = findViewById<ImageView>(R.id.iv_check)
                check.isSelected = !check.isSelected
            }
            // The reason entered in the dialog is sent with the entity's phone as userName.
            // Success is handled by the reject listener in initRequest.
            R.id.tv_cancel -> {
                DialogUtils.showInputReject(this) { reason ->
                    rejectData._refreshData(
                        "userName" to data.phone,
                        "reason" to reason
                    )
                }
            }
            // Checks fields from top to bottom and returns at the first failure with its own
            // toast, so only one message is shown per tap. A string that is only spaces fails the
            // password check, but every other text field only rejects an empty string.
            R.id.tv_submit -> {
                val password = findViewById<EditText>(R.id.edit_pwd).text.toString()
                if (password.isBlank()) return showToast("请输入密码")
                val repeatPassword = findViewById<EditText>(R.id.edit_pwd2).text.toString()
                if (password != repeatPassword) return showToast("输入的两次密码不一致")
                val shopHeaderImg = findViewById<UploadImageView>(R.id.iv_storeHeader).imageUrl
                if (shopHeaderImg.isNullOrEmpty()) return showToast("请上传门店正面照")
                val shopInsideImg = findViewById<UploadImageView>(R.id.iv_store).imageUrl
                if (shopInsideImg.isNullOrEmpty()) return showToast("请上传门店内部照")
                val shopLicenseImg = findViewById<UploadImageView>(R.id.iv_business).imageUrl
                if (shopLicenseImg.isNullOrEmpty()) return showToast("请上传主体营业执照")
                val shopLicenseName = findViewById<EditText>(R.id.edit_businessName).text.toString()
                if (shopLicenseName.isEmpty()) return showToast("请输入营业执照名称")
                val legalPersonName = findViewById<EditText>(R.id.edit_legalName).text.toString()
                if (legalPersonName.isEmpty()) return showToast("请输入法人姓名")
                val idCardNumber = findViewById<EditText>(R.id.edit_legalNumber).text.toString()
                if (idCardNumber.isEmpty()) return showToast("请输入法人身份证号")
                // The legal-person ID number has to pass the format check in _Strings as well as
                // being non-empty.
                if (!_Strings.isIdentityCardNo(idCardNumber)) return showToast("验证不通过，请确认法人身份证号码是否正确")
                val idCardFrontImage = findViewById<UploadImageView>(R.id.iv_front).imageUrl
                if (idCardFrontImage.isNullOrEmpty()) return showToast("请输入身份证人像面")
                val idCardBackImage = findViewById<UploadImageView>(R.id.iv_back).imageUrl
                if (idCardBackImage.isNullOrEmpty()) return showToast("请输入身份证国徽面")
                // Private maps to "2" and public to "1". The toast branch is only reached when
                // neither tab is selected.
                val bankType = when {
                    findViewById<_TextView>(R.id.tv_private).isSelected -> "2"
                    findViewById<_TextView>(R.id.tv_public).isSelected -> "1"
                    else -> return showToast("请选择账户类型")
                }
                val bankAccountCode = findViewById<EditText>(R.id.edit_bankNo).text.toString()
                if (bankAccountCode.isEmpty()) return showToast("请输入银行卡号")
                val bankAccountName = findViewById<EditText>(R.id.edit_bankOpen).text.toString()
                if (bankAccountName.isEmpty()) return showToast("请输入开户名")
                val bankName = findViewById<EditText>(R.id.edit_bankName).text.toString()
                if (bankName.isEmpty()) return showToast("请输入开户行")

                // These start as null. The account-type branch below fills only its own fields, so
                // the request sends null for the fields of the other type.
                var paymentBankNumber: String? = null
                var idCardNumberBank: String? = null
                var idCardFrontImageBank: String? = null
                var idCardBackImageBank: String? = null
                var mobile: String? = null
                var authorizeFileUrl: String? = null
                var personCardImage: String? = null

                // The private branch also requires the account holder's ID number, which must pass
                // the same format check, both holder ID photos, a reserved mobile number and both
                // agreement flags.
                if (findViewById<_TextView>(R.id.tv_private).isSelected) {
                    idCardNumberBank = findViewById<EditText>(R.id.edit_bankLegalNumber).text.toString()
                    if (idCardNumberBank.isEmpty()) return showToast("请输入开户银行卡身份证号码")
                    if (!_Strings.isIdentityCardNo(idCardNumberBank)) {
                        return showToast("验证不通过，请确认开户银行卡身份证号码是否正确")
                    }
                    idCardBackImageBank = findViewById<UploadImageView>(R.id.iv_faceBack).imageUrl
                    if (idCardBackImageBank.isNullOrEmpty()) return showToast("请上传开户人身份证国徽面")
                    idCardFrontImageBank = findViewById<UploadImageView>(R.id.iv_faceFront).imageUrl
                    if (idCardFrontImageBank.isNullOrEmpty()) return showToast("请上传开户人身份证人像面")
                    mobile = findViewById<EditText>(R.id.edit_phone).text.toString()
                    if (mobile.isEmpty()) return showToast("请输入预留手机号")
                    // The face photo is read without a check, so it may be submitted as null.
                    personCardImage = findViewById<UploadImageView>(R.id.iv_face).imageUrl
                    // The authorisation photo is optional: a missing URL is sent as an empty
                    // string, not null.
                    authorizeFileUrl = findViewById<UploadImageView>(R.id.iv_authorization).imageUrl ?: ""
                    if (!findViewById<ImageView>(R.id.iv_agree).isSelected) {
                        return showToast("请阅读并同意《好活隐私政策》、《好活平台注册协议》和《好活平台须知》")
                    }
                    if (!findViewById<ImageView>(R.id.iv_check).isSelected) {
                        return showToast("请同意平台收集相关信息")
                    }
                } else if (findViewById<_TextView>(R.id.tv_public).isSelected) {
                    // The public branch adds only the bank line number to the common bank fields.
                    paymentBankNumber = findViewById<EditText>(R.id.edit_bankLine).text.toString()
                    if (paymentBankNumber.isEmpty()) return showToast("请输入联行号")
                }

                // The password is sent as both password and confirmPassword, since they were
                // already checked to match. smsCode is always null from this screen.
                submitData._refreshData(
                    "activeFromTK" to "1",
                    "contacts" to data.contacts,
                    "userName" to data.phone,
                    "registryNo" to data.registryNo,
                    "confirmPassword" to password,
                    "password" to password,
                    "smsCode" to null,
                    "shopName" to data.shopName,
                    "areaCode1" to data.areaCode1,
                    "areaCode2" to data.areaCode2,
                    "areaCode3" to data.areaCode3,
                    "areaName1" to data.areaName1,
                    "areaName2" to data.areaName2,
                    "areaName3" to data.areaName3,
                    "address" to data.address,
                    "shopHeaderImg" to shopHeaderImg,
                    "shopInsideImg" to shopInsideImg,
                    "shopLicenseImg" to shopLicenseImg,
                    "shopLicenseName" to shopLicenseName,
                    "shopLicenseNumber" to data.businessLicenseNo,
                    "legalPersonName" to legalPersonName,
                    "idCardNumber" to idCardNumber,
                    "idCardFrontImage" to idCardFrontImage,
                    "idCardBackImage" to idCardBackImage,
                    "bankType" to bankType,
                    "bankAccountCode" to bankAccountCode,
                    "bankAccountName" to bankAccountName,
                    "bankName" to bankName,
                    "personCardImage" to personCardImage,
                    "mobile" to mobile,
                    "idCardNumberBank" to idCardNumberBank,
                    "idCardBackImageBank" to idCardBackImageBank,
                    "idCardFrontImageBank" to idCardFrontImageBank,
                    "authorizeFileUrl" to authorizeFileUrl,
                    "paymentBankNumber" to paymentBankNumber
                )
            }
        }
    }

    /**
     * Highlights section tabs as the page scrolls. tab_1 stays selected throughout, tab_2 is
     * selected once layout_2 comes within 15dp of the top, and tab_3 is selected once layout_3
     * does.
     */
    private fun initScroll() {
        val offset = dp(15)
        // Worked example: with 15dp equal to 45px, and layout_2.top at 900 and layout_3.top at
        // 1800, scrollY 860 selects only tab_2, scrollY 1760 selects tab_2 and tab_3, and scrollY
        // 800 clears both. The isSelected checks avoid setting a state that is already in place.
        findViewById<NestedScrollView>(R.id.scrollView).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            if (scrollY >= findViewById<LinearLayout>(R.id.layout_3).top - offset) {
                if (!findViewById<LinearLayout>(R.id.tab_3).isSelected) {
                    findViewById<LinearLayout>(R.id.tab_2).isSelected = true
                    findViewById<LinearLayout>(R.id.tab_3).isSelected = true
                }
            } else if (scrollY >= findViewById<LinearLayout>(R.id.layout_2).top - offset) {
                if (!findViewById<LinearLayout>(R.id.tab_2).isSelected) {
                    findViewById<LinearLayout>(R.id.tab_2).isSelected = true
                    findViewById<LinearLayout>(R.id.tab_3).isSelected = false
                } else if (findViewById<LinearLayout>(R.id.tab_3).isSelected) {
                    findViewById<LinearLayout>(R.id.tab_3).isSelected = false
                }
            } else if (findViewById<LinearLayout>(R.id.tab_2).isSelected) {
                findViewById<LinearLayout>(R.id.tab_2).isSelected = false
                findViewById<LinearLayout>(R.id.tab_3).isSelected = false
            }
        })
        // Set once here, because the scroll listener never changes tab_1.
        findViewById<LinearLayout>(R.id.tab_1).isSelected = true
    }

    /**
     * Only the first path from the picker is uploaded. When the upload finishes, its completion
     * places the URL in the view chosen by the index set in onClick.
     */
    override fun onSelectPhotoForResult(filePath: MutableList<String>) {
        uploadData._refreshData(filePath.first())
    }
}
