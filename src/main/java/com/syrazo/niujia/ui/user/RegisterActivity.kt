/*
 * A merchant registration screen: it collects contact, store, license, legal-person and
 * bank-account details, uploads photos, and submits everything in one request. Each server call
 * has its own LoadData object, built in initRequest, and the listener on each one writes results
 * back into the views. Photo picking and uploading share the field index, which the tapped image
 * view sets before selectPhoto and the upload callback reads to pick the target view. Saved data,
 * whether passed in the intent or fetched for a logged-in user, is poured into the form by
 * initData, and the server status it carries can lock the whole form.
 */
package com.syrazo.niujia.ui.user

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.widget.NestedScrollView
import com.bumptech.glide.Glide
import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseActivity
import com.syrazo.niujia.entity.ArticleEntity
import com.syrazo.niujia.entity.OCREntity
import com.syrazo.niujia.entity.RegisterInfoEntity
import com.syrazo.niujia.entity.UploadEntity
import com.syrazo.niujia.manager.UserInfoManager
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.SimpleRequestListener
import com.syrazo.niujia.tools.Utils
import com.syrazo.niujia.tools.refererUrl
import com.syrazo.niujia.ui.common.PhotoViewActivity
import com.syrazo.niujia.ui.common.WebActivity
import com.syrazo.niujia.widget.dialog.AddressSelectDialog
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._EditTexts
import com.selsaza.core.utils._Span
import com.selsaza.core.utils._Strings
import com.selsaza.core.utils._Uris
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.dp
import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity : BaseActivity() {

    // Taken from the intent and replaced by initData when saved data arrives; it is sent unchanged
    // as the smsCode field on submit.
    private var smsCode: String? = null
    // Shown in tv_phone and sent on submit and with the OCR request; it is set before initView
    // runs so the phone label shows it.
    var userName: String? = null

    // Order matters here: initView registers the click listener that performClick relies on, and
    // builds areaDialog. initRequest creates the LoadData objects that callbacks use. Only then
    // can initData fill and select views.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        userName = intent?.getStringExtra("userName")
        smsCode = intent?.getStringExtra("smsCode")
        // A RegisterInfoEntity passed by the caller under this extra key; the safe cast leaves
        // data null when the extra is missing or of another type, and then nothing is prefilled
        // from the intent.
        val data = intent?.getSerializableExtra("SFSAFAFS") as? RegisterInfoEntity

        // initView has already selected the private-account tab by then, so initData's bank-type
        // branch can switch away from it.
        initView()
        initRequest()
        // For a logged-in user, initRequest also starts a RegisterInfo request. When that returns,
        // its result goes through initData again and replaces whatever the intent supplied.
        data?.let { initData(it) }
    }

    // Builds the LoadData objects and their callbacks, then fires the article request and, if
    // logged in, the saved-registration request. The upload, OCR and submit objects only run
    // later, in response to user actions.
    private fun initRequest() {
        imageData = LoadData(Api.ArticleInfo, this)
        imageData._setOnLoadingListener(object : SimpleRequestListener<ArticleEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<ArticleEntity>) {
                // Images are shown only when sysType equals "1"; any other value, or a null data,
                // leaves the two views with their layout content and their initView click
                // handling.
                result.data?.let { article ->
                    if (article.sysType == "1") {
                        if (!article.image1.isNullOrBlank())
                            // Setting a listener here replaces the one from initView, so once an
                            // image has loaded, a tap opens the downloaded image string rather
                            // than the bundled drawable branch in onClick.
                            Glide.with(iv_authTemplate).load(article.image1?.refererUrl()).into(iv_authTemplate)
                                .apply { iv_authTemplate.setOnClickListener { _ -> Intents.internalStartActivity(this@RegisterActivity, PhotoViewActivity::class.java, arrayOf("SFSAFAFS" to mutableListOf(article.image1))) } }
                        if (!article.image2.isNullOrBlank())
                            Glide.with(iv_authDemo).load(article.image2?.refererUrl()).into(iv_authDemo)
                                .apply { iv_authDemo.setOnClickListener { _ -> Intents.internalStartActivity(this@RegisterActivity, PhotoViewActivity::class.java, arrayOf("SFSAFAFS" to mutableListOf(article.image2))) } }
                    }
                }
            }
        })
        // Fetches the article with id "4", whose image1 and image2 fill the template and demo
        // views.
        imageData._refreshData("id" to "4")

        // Called from onSelectPhotoForResult with a single file path; on success the returned
        // fileUrl goes into the view chosen by index.
        uploadData = LoadData(Api.UploadFile, this)
        uploadData._setOnLoadingListener(object : SimpleRequestListener<UploadEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<UploadEntity>) {
                // The url may be null if the response has no data; loadUrlImage then receives
                // null.
                val url = result.data?.fileUrl
                // index was set by the image view that opened the photo picker
                when (index) {
                    // Each index matches the value set in onClick for that view, for example
                    // tapping iv_front sets 4, so its upload lands back in iv_front. With index
                    // still 0, no branch matches and the url is dropped.
                    1 -> iv_storeHeader.loadUrlImage(url)
                    2 -> iv_store.loadUrlImage(url)
                    3 -> {
                        iv_business.loadUrlImage(url)
                        // Only the business-license upload starts OCR. ocrData is assigned further
                        // down in this method, and this callback reads it only when an upload
                        // finishes.
                        ocrData._refreshData("shopLicenseImg" to url, "userName" to userName)
                    }
                    4 -> iv_front.loadUrlImage(url)
                    5 -> iv_back.loadUrlImage(url)
                    6 -> iv_face.loadUrlImage(url)
                    7 -> iv_authorization.loadUrlImage(url)
                    8 -> iv_faceFront.loadUrlImage(url)
                    9 -> iv_faceBack.loadUrlImage(url)
                }
            }
        })

        // Only an error listener is attached; a non-empty server message is shown as the error on
        // the invite-code field, and empty messages leave the field unmarked.
        checkCodeData = LoadData(Api.CheckRegisterCode, this)
        checkCodeData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<Void>?, others: Boolean, message: String) {
                if (message.isNotEmpty()) {
                    edit_registerCode.error = message
                }
            }
        })

        // Its result overwrites the license name, license number and legal-person name with the
        // recognized values, replacing anything the user typed there.
        ocrData = LoadData(Api.RegisterOCR, this)
        ocrData._setOnLoadingListener(object : SimpleRequestListener<OCREntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<OCREntity>) {
                result.data?.let { ocr ->
                    edit_businessName.setText(ocr.shopLicenseName)
                    edit_businessCode.setText(ocr.shopLicenseNumber)
                    edit_legalName.setText(ocr.legalPersonName)
                }
            }
        })

        // On success, opens the status screen, reports RESULT_OK to the caller and closes this
        // screen.
        submitData = LoadData(Api.Register, this)
        submitData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                internalStartActivity<RegisterStatusActivity>()
                setResult(RESULT_OK)
                finish()
            }
        })

        // Saved registration data is fetched only for a logged-in user; a null data in the result
        // leaves the form as it is.
        if (UserInfoManager.isLogin()) {
            val info = LoadData<RegisterInfoEntity>(Api.RegisterInfo, this)
            info._setOnLoadingListener(object : SimpleRequestListener<RegisterInfoEntity>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<RegisterInfoEntity>) {
                    result.data?.let { initData(it) }
                }
            })
            info._refreshData()
        }
    }

    // Every tappable view sends its clicks to this activity's onClick. The template image's
    // listener is later replaced if the article image loads.
    private fun initView() {
        iv_show.setOnClickListener(this)
        iv_show2.setOnClickListener(this)
        tv_private.setOnClickListener(this)
        tv_public.setOnClickListener(this)
        tv_address.setOnClickListener(this)
        iv_storeHeader.setOnClickListener(this)
        iv_store.setOnClickListener(this)
        iv_business.setOnClickListener(this)
        iv_front.setOnClickListener(this)
        iv_back.setOnClickListener(this)
        iv_face.setOnClickListener(this)
        iv_authorization.setOnClickListener(this)
        iv_authDemo.setOnClickListener(this)
        iv_authTemplate.setOnClickListener(this)
        tv_submit.setOnClickListener(this)
        iv_faceFront.setOnClickListener(this)
        iv_faceBack.setOnClickListener(this)
        iv_agree.setOnClickListener(this)
        layout_protocol.setOnClickListener(this)
        iv_faceDemo.setOnClickListener(this)

        // The callback keeps both ids and names for each of the three area levels; submit needs
        // the codes and the names, and areaCode1 being empty blocks submission.
        areaDialog = AddressSelectDialog(this)
        areaDialog.setListener(object : AddressSelectDialog.CallbackListener {
            override fun callback(provinceId: String?, provinceName: String?, cityId: String?, cityName: String?, areaId: String?, areaName: String?) {
                areaCode1 = provinceId
                areaCode2 = cityId
                areaCode3 = areaId
                this@RegisterActivity.areaName1 = provinceName
                this@RegisterActivity.areaName2 = cityName
                this@RegisterActivity.areaName3 = areaName
                // With names "A", "B", "C" the label reads "A B C".
                tv_address.text = "$areaName1 $areaName2 $areaName3"
            }
        })

        // userName was read from the intent before initView was called, so it is already set here.
        tv_phone.text = userName

        // Wires the scroll-linked tab highlighting and marks tab_1 selected.
        initScroll()

        // Goes through onClick, which selects the private tab and shows the private layout,
        // agreement row and protocol row, so private is the default account type.
        tv_private.performClick()

        // Links each password field to its eye toggle; the toggle's show and hide behaviour lives
        // in onClick.
        Utils.checkEditCleanEye(edit_pwd, null, iv_show)
        Utils.checkEditCleanEye(edit_pwd2, null, iv_show2)

        // The leading text toggles iv_agree, like tapping iv_agree itself. Each of the three
        // bracketed titles, in the given colour, opens WebActivity for an article with EXTRA-ID
        // 26, 27 or 28 and that title.
        tv_agree.text = _Span.newSpan("我已同意并阅读").setOnClickListener(tv_agree) { iv_agree.isSelected = !iv_agree.isSelected }
                .append("《云帆隐私政策》").setTextColor(Color.parseColor("#320C60")).setOnClickListener { Intents.internalStartActivity(this, WebActivity::class.java, arrayOf("ASDA" to "article", "android.intent.extra.TITLE" to "云帆隐私政策", "EXTRA-ID" to "26")) }
                .append("、")
                .append("《云帆平台注册协议》").setTextColor(Color.parseColor("#320C60")).setOnClickListener { Intents.internalStartActivity(this, WebActivity::class.java, arrayOf("ASDA" to "article", "android.intent.extra.TITLE" to "云帆平台注册协议", "EXTRA-ID" to "27")) }
                .append("和")
                .append("《云帆平台须知》").setTextColor(Color.parseColor("#320C60")).setOnClickListener { Intents.internalStartActivity(this, WebActivity::class.java, arrayOf("ASDA" to "article", "android.intent.extra.TITLE" to "云帆平台须知", "EXTRA-ID" to "28")) }
                .build()

    }

    // Public because it is called both from onCreate with intent data and from the RegisterInfo
    // callback. It sets the fields that submit reads (registerInfoId, userName, smsCode, area
    // codes and names), then fills the views, picks the bank tab, and shows or locks the form by
    // status.
    fun initData(result: RegisterInfoEntity) {
        // A non-null id here is sent back as "id" on submit, so the server receives the same
        // record id.
        registerInfoId = result.id
        userName = result.userName
        smsCode = result.smsCode
        this.areaName1 = result.areaName1
        this.areaName2 = result.areaName2
        this.areaName3 = result.areaName3
        areaCode1 = result.areaCode1
        areaCode2 = result.areaCode2
        areaCode3 = result.areaCode3
        edit_name.setText(result.contacts)
        tv_phone.setText(result.userName)
        edit_pwd.setText(result.password)
        edit_pwd2.setText(result.confirmPassword)
        edit_registerCode.setText(result.inviteCode)
        edit_storeName.setText(result.shopName)
        tv_address.setText(result.areaName1 + " " + result.areaName2 + " " + result.areaName3)
        edit_address.setText(result.address)
        iv_storeHeader.loadUrlImage(result.shopHeaderImg)
        iv_store.loadUrlImage(result.shopInsideImg)
        iv_business.loadUrlImage(result.shopLicenseImg)
        edit_businessName.setText(result.shopLicenseName)
        edit_businessCode.setText(result.shopLicenseNumber)
        edit_legalName.setText(result.legalPersonName)
        edit_legalNumber.setText(result.idCardNumber)
        iv_front.loadUrlImage(result.idCardFrontImage)
        iv_back.loadUrlImage(result.idCardBackImage)

        // bankType "1" selects the public tab through onClick, and only the bank line number is
        // filled. "2" selects the private tab and fills the account holder's ID, photos, phone and
        // authorization image. Any other value leaves the default private tab from initView and
        // fills neither group.
        if (result.bankType == "1") {
            tv_public.performClick()
            edit_bankLine.setText(result.paymentBankNumber)
        } else if (result.bankType == "2") {
            tv_private.performClick()
            edit_bankLegalNumber.setText(result.idCardNumberBank)
            iv_faceFront.loadUrlImage(result.idCardFrontImageBank)
            iv_faceBack.loadUrlImage(result.idCardBackImageBank)
            edit_phone.setText(result.mobile)
            iv_face.loadUrlImage(result.personCardImage)
            iv_authorization.loadUrlImage(result.authorizeFileUrl)
        }

        // These three bank fields are common to both account types, so they are filled whatever
        // bankType is.
        edit_bankNo.setText(result.bankAccountCode)
        edit_bankOpen.setText(result.bankAccountName)
        edit_bankName.setText(result.bankName)
        // Statuses 0, 2 and 4 show fixed text, and 3 and 5 show the server's message. Only 4 also
        // disables the inputs, image pickers, both tabs and the submit button. Any other status,
        // including 1, leaves the message view as it is.
        when (result.status) {
            0 -> {
                tv_errorMessage.text = "账户已禁用"
                tv_errorMessage.visibility = View.VISIBLE
            }
            2 -> {
                tv_errorMessage.text = "平台审核中，请耐心等待"
                tv_errorMessage.visibility = View.VISIBLE
            }
            3 -> {
                tv_errorMessage.text = result.message
                tv_errorMessage.visibility = View.VISIBLE
            }
            4 -> {
                tv_errorMessage.text = "待开通，请耐心等待"
                tv_errorMessage.visibility = View.VISIBLE
                edit_name.isEnabled = false
                tv_phone.isEnabled = false
                edit_pwd.isEnabled = false
                edit_pwd2.isEnabled = false
                edit_registerCode.isEnabled = false
                edit_storeName.isEnabled = false
                tv_address.isEnabled = false
                edit_address.isEnabled = false
                iv_storeHeader.isEnabled = false
                iv_store.isEnabled = false
                iv_business.isEnabled = false
                edit_businessName.isEnabled = false
                edit_businessCode.isEnabled = false
                edit_legalName.isEnabled = false
                edit_legalNumber.isEnabled = false
                iv_front.isEnabled = false
                iv_back.isEnabled = false
                tv_public.isEnabled = false
                tv_private.isEnabled = false
                edit_bankNo.isEnabled = false
                edit_bankOpen.isEnabled = false
                edit_bankName.isEnabled = false
                iv_face.isEnabled = false
                edit_bankLegalNumber.isEnabled = false
                iv_faceFront.isEnabled = false
                iv_faceBack.isEnabled = false
                edit_phone.isEnabled = false
                iv_authorization.isEnabled = false
                edit_bankLine.isEnabled = false
                tv_submit.isEnabled = false
            }
            5 -> {
                tv_errorMessage.text = result.message
                tv_errorMessage.visibility = View.VISIBLE
            }
        }
    }

    // Image views set index before selectPhoto, so the upload callback knows which view receives
    // the URL. The two tab views toggle which bank section is visible. tv_submit checks the fields
    // in order, stops at the first failure with a toast, and sends a single request.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_agree -> {
                iv_agree.isSelected = !iv_agree.isSelected
            }
            // The dialog reports the chosen province, city and district through the listener set
            // in initView.
            R.id.tv_address -> {
                areaDialog.showSelect()
            }
            // isSelected on the eye icon tracks whether the password is visible; each tap flips it
            // and shows or hides the text to match.
            R.id.iv_show -> {
                iv_show.isSelected = !iv_show.isSelected
                if (iv_show.isSelected)
                    _EditTexts.showPassword(edit_pwd)
                else
                    _EditTexts.hidePassword(edit_pwd)
            }
            R.id.iv_show2 -> {
                iv_show2.isSelected = !iv_show2.isSelected
                if (iv_show2.isSelected)
                    _EditTexts.showPassword(edit_pwd2)
                else
                    _EditTexts.hidePassword(edit_pwd2)
            }
            // iv_check is the consent flag that submit requires on the private path.
            R.id.layout_protocol -> {
                iv_check.isSelected = !iv_check.isSelected
            }
            // The photo picker result arrives in onSelectPhotoForResult, and the upload callback
            // maps index 1 back to this view.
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
            R.id.iv_authorization -> {
                index = 7
                selectPhoto()
            }
            // Opens the bundled demo drawable as a one-element list. After the article's image2
            // loads, the listener set there handles taps instead.
            R.id.iv_authDemo -> {
                Intents.internalStartActivity(this, PhotoViewActivity::class.java, arrayOf("SFSAFAFS" to mutableListOf(_Uris.fromResource(this, R.drawable.ic_auth_demo).toString())))
            }
            R.id.iv_authTemplate -> {
                Intents.internalStartActivity(this, PhotoViewActivity::class.java, arrayOf("SFSAFAFS" to mutableListOf(_Uris.fromResource(this, R.drawable.ic_auth_template).toString())))
            }
            R.id.iv_faceDemo -> {
                Intents.internalStartActivity(this, PhotoViewActivity::class.java, arrayOf("SFSAFAFS" to mutableListOf(_Uris.fromResource(this, R.drawable.ic_upload_demo_big_1).toString())))
            }
            R.id.iv_faceFront -> {
                index = 8
                selectPhoto()
            }
            R.id.iv_faceBack -> {
                index = 9
                selectPhoto()
            }
            // Private accounts show the holder's ID, photos and the two consent rows; both consent
            // checks are enforced only on this path.
            R.id.tv_private -> {
                tv_private.isSelected = true
                tv_public.isSelected = false
                layout_private.visibility = View.VISIBLE
                layout_public.visibility = View.GONE
                layout_agree.visibility = View.VISIBLE
                layout_protocol.visibility = View.VISIBLE
            }
            // Public accounts hide the consent rows and show the bank line number field instead.
            R.id.tv_public -> {
                tv_private.isSelected = false
                tv_public.isSelected = true
                layout_private.visibility = View.GONE
                layout_public.visibility = View.VISIBLE
                layout_agree.visibility = View.GONE
                layout_protocol.visibility = View.GONE
            }
            // Checks run in a fixed order and the first failure returns with a toast. For example,
            // a filled form whose address is "12345" stops at the length check before any photo is
            // examined.
            R.id.tv_submit -> {
                val name = edit_name.text.toString()
                if (name.isBlank()) {
                    showToast("请输入联系人")
                    return
                }
                val pwd = edit_pwd.text.toString()
                if (pwd.isBlank()) {
                    showToast("请输入密码")
                    return
                }
                val pwd2 = edit_pwd2.text.toString()
                // Compared exactly, so passwords that differ only in spaces count as different.
                if (pwd != pwd2) {
                    showToast("输入的两次密码不一致")
                    return
                }
                val registerCode = edit_registerCode.text.toString()
                if (registerCode.isBlank()) {
                    showToast("请输入邀请码")
                    return
                }
                val storeName = edit_storeName.text.toString()
                if (storeName.isEmpty()) {
                    showToast("请输入门店名称")
                    return
                }
                // Only the province code is checked; city and district codes are sent as they are.
                if (areaCode1.isNullOrEmpty()) {
                    showToast("请选择门店区域")
                    return
                }
                val address = edit_address.text.toString()
                if (address.isEmpty()) {
                    showToast("请输入详细地址")
                    return
                }
                // Five characters or fewer are rejected: "abcde" fails here, and "123456" passes
                // this check but fails the digits-only check below.
                if (address.length <= 5) {
                    showToast("请输入完整详细地址")
                    return
                }
                if (TextUtils.isDigitsOnly(address)) {
                    showToast("详细地址输入有误")
                    return
                }
                // imageUrl is filled when an upload result or saved data is loaded into the view,
                // so an empty value means no photo has been set.
                val shopHeaderImg = iv_storeHeader.imageUrl
                if (shopHeaderImg.isNullOrEmpty()) {
                    showToast("请上传门店正面照")
                    return
                }
                val shopInsideImg = iv_store.imageUrl
                if (shopInsideImg.isNullOrEmpty()) {
                    showToast("请上传门店内部照")
                    return
                }
                val shopLicenseImg = iv_business.imageUrl
                if (shopLicenseImg.isNullOrEmpty()) {
                    showToast("请上传主体营业执照")
                    return
                }
                val businessName = edit_businessName.text.toString()
                if (businessName.isEmpty()) {
                    showToast("请输入营业执照")
                    return
                }
                val businessCode = edit_businessCode.text.toString()
                if (businessCode.isEmpty()) {
                    showToast("请输入营业执照编号")
                    return
                }
                val legalName = edit_legalName.text.toString()
                if (legalName.isEmpty()) {
                    showToast("请输入法人姓名")
                    return
                }
                val legalNumber = edit_legalNumber.text.toString()
                if (legalNumber.isEmpty()) {
                    showToast("请输入法人身份证号")
                    return
                }
                // The legal-person ID number must pass _Strings.isIdentityCardNo; the same check
                // is applied to the account holder's ID on the private path.
                if (!_Strings.isIdentityCardNo(legalNumber)) {
                    showToast("输入的法人身份证号有误")
                    return
                }
                val identityCardForward = iv_front.imageUrl
                if (identityCardForward.isNullOrEmpty()) {
                    showToast("请上传身份证人像面")
                    return
                }
                val identityCardBack = iv_back.imageUrl
                if (identityCardBack.isNullOrEmpty()) {
                    showToast("请上传身份证国徽面")
                    return
                }
                // Maps the selected tab to the server's bankType: private is "2" and public is
                // "1", the reverse of the mapping that initData reads back.
                val bankType: String
                if (tv_private.isSelected) {
                    bankType = "2"
                } else if (tv_public.isSelected) {
                    bankType = "1"
                } else {
                    showToast("请选择账户类型")
                    return
                }
                val bankNo = edit_bankNo.text.toString()
                if (bankNo.isEmpty()) {
                    showToast("请输入银行卡号")
                    return
                }
                val bankOpen = edit_bankOpen.text.toString()
                if (bankOpen.isEmpty()) {
                    showToast("请输入开户名")
                    return
                }
                val bankName = edit_bankName.text.toString()
                if (bankName.isEmpty()) {
                    showToast("请输入开户行")
                    return
                }
                // Fields for the type that is not selected stay null, so each request carries only
                // one of the two groups.
                var idCardBackImageBank: String? = null
                var idCardFrontImageBank: String? = null
                var idCardNumberBank: String? = null
                var mobile: String? = null
                var authorizeFileUrl: String? = null
                var paymentBankNumber: String? = null
                var personCardImage: String? = null
                // The order in this branch is ID number, back photo, front photo, phone, then the
                // two agreements. personCardImage is taken as it is, with no emptiness check.
                if (tv_private.isSelected) {
                    idCardNumberBank = edit_bankLegalNumber.text.toString()
                    if (idCardNumberBank.isEmpty()) {
                        showToast("请输入开户银行卡身份证号码")
                        return
                    }
                    if (!_Strings.isIdentityCardNo(idCardNumberBank)) {
                        showToast("开户银行卡身份证号码有误")
                        return
                    }
                    idCardBackImageBank = iv_faceBack.imageUrl
                    if (idCardBackImageBank.isNullOrEmpty()) {
                        showToast("请上传开户人身份证国徽面")
                        return
                    }
                    idCardFrontImageBank = iv_faceFront.imageUrl
                    if (idCardFrontImageBank.isNullOrEmpty()) {
                        showToast("请上传开户人身份证人像面")
                        return
                    }
                    mobile = edit_phone.text.toString()
                    if (mobile.isEmpty()) {
                        showToast("请输入预留手机号")
                        return
                    }
                    personCardImage = iv_face.imageUrl
                    // A missing authorization image is sent as an empty string instead of null.
                    authorizeFileUrl = iv_authorization.imageUrl ?: ""
                    if (!iv_agree.isSelected) {
                        showToast("请阅读并同意《云帆隐私政策》、《云帆平台注册协议》和《云帆平台须知》")
                        return
                    }
                    if (!iv_check.isSelected) {
                        showToast("请同意平台收集相关信息")
                        return
                    }
                } else if (tv_public.isSelected) {
                    // The public path needs only the bank line number; no agreement check applies
                    // here.
                    paymentBankNumber = edit_bankLine.text.toString()
                    if (paymentBankNumber.isEmpty()) {
                        showToast("请输入联行号")
                        return
                    }
                }

                // confirmPassword is sent as pwd, since the two were already checked to be equal.
                // registerInfoId is null for a new registration and holds the server id when editing
                // loaded data.
                submitData._refreshData("id" to registerInfoId
                        , "contacts" to name
                        , "userName" to userName
                        , "confirmPassword" to pwd
                        , "password" to pwd
                        , "smsCode" to smsCode
                        , "inviteCode" to registerCode
                        , "shopName" to storeName
                        , "areaCode1" to areaCode1
                        , "areaCode2" to areaCode2
                        , "areaCode3" to areaCode3
                        , "areaName1" to areaName1
                        , "areaName2" to areaName2
                        , "areaName3" to areaName3
                        , "address" to address
                        , "shopHeaderImg" to shopHeaderImg
                        , "shopInsideImg" to shopInsideImg
                        , "shopLicenseImg" to shopLicenseImg
                        , "shopLicenseName" to businessName
                        , "shopLicenseNumber" to businessCode
                        , "legalPersonName" to legalName
                        , "idCardNumber" to legalNumber
                        , "idCardFrontImage" to identityCardForward
                        , "idCardBackImage" to identityCardBack
                        , "bankType" to bankType
                        , "bankAccountCode" to bankNo
                        , "bankAccountName" to bankOpen
                        , "bankName" to bankName
                        , "personCardImage" to personCardImage
                        , "mobile" to mobile
                        , "idCardNumberBank" to idCardNumberBank
                        , "idCardBackImageBank" to idCardBackImageBank
                        , "idCardFrontImageBank" to idCardFrontImageBank
                        , "authorizeFileUrl" to authorizeFileUrl
                        , "paymentBankNumber" to paymentBankNumber)
            }
        }
    }

    // Highlights section tabs from the scroll position. A tab counts as reached once the scroll
    // comes within 15dp of its section's top. tab_1 is selected once and never cleared.
    private fun initScroll() {
        val dp15 = dp(15)
        scrollView.setOnScrollChangeListener { _: NestedScrollView?, _: Int, scrollY: Int, _: Int, _: Int ->
            when {
                // The deeper threshold is checked first so it wins when both hold. For example,
                // with layout_2.top at 600px, layout_3.top at 1500px and 15dp at 45px, scrollY 560
                // selects tab_2 only and 1460 selects both tabs.
                scrollY >= layout_3.top - dp15 -> if (!tab_3.isSelected) {
                    tab_2.isSelected = true
                    tab_3.isSelected = true
                }
                // States are changed only when they differ, so repeated scroll events in the same
                // zone do not reset the tabs.
                scrollY >= layout_2.top - dp15 -> when {
                    !tab_2.isSelected -> {
                        tab_2.isSelected = true
                        tab_3.isSelected = false
                    }
                    tab_3.isSelected -> {
                        tab_3.isSelected = false
                    }
                }
                else -> if (tab_2.isSelected) {
                    tab_2.isSelected = false
                    tab_3.isSelected = false
                }
            }
        }

        // tab_1 stays selected in every scroll zone because the listener never touches it.
        tab_1.isSelected = true
    }

    // Only the first chosen file is uploaded, so the list must not be empty, as first() throws on
    // an empty list; the upload callback then routes the URL by index.
    override fun onSelectPhotoForResult(filePath: MutableList<String>) {
        uploadData._refreshData(filePath.first())
    }


    // 0 until an image view is tapped, then 1 to 9, one per uploadable image view. The value stays
    // set after the upload, so it always points at the last tapped view.
    var index = 0
    // Null for a new registration; initData sets it from saved data, and submit sends it as "id".
    private var registerInfoId: String? = null

    /* 地址Dialog */
    private lateinit var areaDialog: AddressSelectDialog
    // Set only through the address dialog callback or initData; areaCode1 being null or empty
    // blocks submit.
    private var areaCode1: String? = null
    private var areaCode2: String? = null
    private var areaCode3: String? = null
    private var areaName1: String? = null
    private var areaName2: String? = null
    private var areaName3: String? = null

    // Public and assigned in initRequest after uploadData's listener, which uses it once a
    // business-license upload completes.
    lateinit var ocrData: LoadData<OCREntity>
    private lateinit var uploadData: LoadData<UploadEntity>
    // Its listener only reports errors onto the invite-code field; no request is started on it in
    // this class.
    private lateinit var checkCodeData: LoadData<Void>
    private lateinit var submitData: LoadData<Void>
    private lateinit var imageData: LoadData<ArticleEntity>
}
