/*
 * Lets the user add, view, edit or delete one bank account, choosing between a public mode
 * (tv_public) and a private mode (tv_private) that each show a different set of fields. onCreate
 * wires the views first, then builds four LoadData objects whose listeners write server results
 * back into the views or close the screen with RESULT_OK. The shared index field links a tapped
 * image slot to the later upload result, and the selection state of tv_private decides which
 * fields onClick checks and which parameters it sends. An existing account is loaded only when an
 * EXTRA-ID string arrives with the intent.
 */
package com.syrazo.niujia.ui.user

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseActivity
import com.syrazo.niujia.entity.AccountInfoEntity
import com.syrazo.niujia.entity.UploadEntity
import com.syrazo.niujia.manager.UserInfoManager
import com.syrazo.niujia.network.Api
import com.syrazo.niujia.network.LoadData
import com.syrazo.niujia.network.SimpleProgressRequestListener
import com.syrazo.niujia.tools.DialogUtils
import com.syrazo.niujia.tools.WXUtils
import com.syrazo.niujia.ui.common.PhotoViewActivity
import com.syrazo.niujia.ui.common.WebActivity
import com.syrazo.niujia.widget.UploadImageView
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Span
import com.selsaza.core.utils._Uris
import com.selsaza.core.widget.view._TextView
import com.selsaza.kotlin.Intents

/**
 * The screen's state lives in its views (selection flags, EditText text,
 * UploadImageView.imageUrl), and onClick reads it back when saving.
 */
class BankAccountEditActivity : BaseActivity() {
    /**
     * Assigned only when accountId is non-empty, so it must not be read on the add path, where it
     * stays uninitialized and reading it would throw.
     */
    private lateinit var infoData: LoadData<AccountInfoEntity>
    private lateinit var saveData: LoadData<Void>
    internal lateinit var deleteData: LoadData<Void>

    /**
     * Shared by all three image slots; index records which slot the next result belongs to.
     */
    private lateinit var uploadData: LoadData<UploadEntity>
    /**
     * Null or empty means a new account; any other value selects edit mode and is sent as "id"
     * with save and delete.
     */
    private var accountId: String? = null
    // Image slot the next upload fills: 0 auth file, 1 ID card front, 2 ID card back
    private var index = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_bank_edit)
        // The safe call leaves accountId null when the activity has no intent.
        accountId = intent?.getStringExtra("EXTRA-ID")
        // initView runs first because it may call performClick on tv_private, and the info
        // listener's performClick relies on the click listeners it registers.
        initView()
        initRequest()
    }

    private fun initRequest() {
        // On completion, the returned fileUrl goes to the view that matches index at that moment,
        // e.g. index 2 fills iv_faceBack.
        uploadData = LoadData<UploadEntity>(Api.UploadFile, this).apply {
            _setOnLoadingListener(object : SimpleProgressRequestListener<UploadEntity>(this@BankAccountEditActivity) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<UploadEntity>) {
                    when(index) {
                        0 -> findViewById<UploadImageView>(R.id.iv_image).loadUrlImage(result.data!!.fileUrl)
                        1 -> findViewById<UploadImageView>(R.id.iv_faceFront).loadUrlImage(result.data!!.fileUrl)
                        2 -> findViewById<UploadImageView>(R.id.iv_faceBack).loadUrlImage(result.data!!.fileUrl)
                    }
                }
            })
        }
        // Save and delete share one outcome: show the server message, set RESULT_OK so the caller
        // can react, then finish.
        saveData = LoadData<Void>(Api.AccountEdit, this).apply {
            _setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this@BankAccountEditActivity) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                    showToast(result.message)
                    this@BankAccountEditActivity.setResult(Activity.RESULT_OK)
                    finish()
                }
            })
        }
        deleteData = LoadData<Void>(Api.AccountDel, this).apply {
            _setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this@BankAccountEditActivity) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                    showToast(result.message)
                    this@BankAccountEditActivity.setResult(Activity.RESULT_OK)
                    finish()
                }
            })
        }
        // Only edit mode fetches existing data; add mode starts from the private form chosen in
        // initView.
        if (!accountId.isNullOrEmpty()) {
            infoData = LoadData<AccountInfoEntity>(Api.AccountInfo, this).apply {
                _setOnLoadingListener(object : SimpleProgressRequestListener<AccountInfoEntity>(this@BankAccountEditActivity) {
                    override fun __onComplete(request: HttpRequest, result: IHttpResult<AccountInfoEntity>) {
                        // A result with null data leaves the form unchanged.
                        val data = result.data ?: return
                        // bankType "1" fills the public form and "2" the private one, each by
                        // clicking its tab so the layouts switch as with a user tap. Any other
                        // value selects neither tab, and only the three shared fields below are
                        // filled.
                        if (data.bankType == "1") {
                            findViewById<_TextView>(R.id.tv_public).performClick()
                            findViewById<EditText>(R.id.edit_bankCode).setText(data.paymentBankNumber)
                        } else if (data.bankType == "2") {
                            findViewById<_TextView>(R.id.tv_private).performClick()
                            findViewById<EditText>(R.id.edit_idCard).setText(data.idCardNumber)
                            findViewById<EditText>(R.id.edit_phone).setText(data.mobile)
                            findViewById<UploadImageView>(R.id.iv_faceFront).loadUrlImage(data.idCardFrontImage)
                            findViewById<UploadImageView>(R.id.iv_faceBack).loadUrlImage(data.idCardBackImage)
                            findViewById<UploadImageView>(R.id.iv_image).loadUrlImage(data.bankCardAuthFileUrl)
                        }
                        // These three fields are filled for every bankType, because both modes
                        // share them.
                        findViewById<EditText>(R.id.edit_bankNo).setText(data.bankAccountCode)
                        findViewById<EditText>(R.id.edit_bank).setText(data.bankAccountName)
                        findViewById<EditText>(R.id.edit_bankName).setText(data.bankName)
                    }
                })
            }
            // Passes the account id as the request parameter; the form is filled by the listener
            // above when the result comes back.
            infoData._refreshData("id" to accountId)
        }
    }

    /**
     * Every click listener is the activity itself, so all taps go through onClick.
     */
    private fun initView() {
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<UploadImageView>(R.id.iv_image).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_private).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_public).setOnClickListener(this)
        findViewById<UploadImageView>(R.id.iv_faceFront).setOnClickListener(this)
        findViewById<UploadImageView>(R.id.iv_faceBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_demo).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_agree).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_protocol).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_download).setOnClickListener(this)
        // A new account gets the add title and starts in private mode; the edit title is set here,
        // and the mode is set later from the loaded bankType.
        if (accountId.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_titleBar_title).setText("添加账户")
            findViewById<_TextView>(R.id.tv_private).performClick()
        } else {
            findViewById<TextView>(R.id.tv_titleBar_title).setText("账户信息")
        }
        // Builds one clickable line: tapping the leading text toggles iv_agree just like tapping
        // the icon, and each linked title opens WebActivity with its own title and EXTRA-ID value.
        findViewById<TextView>(R.id.tv_agree).setText(_Span.newSpan("我已同意并阅读")
            .setOnClickListener(findViewById(R.id.tv_agree)) {
                findViewById<ImageView>(R.id.iv_agree).isSelected = !findViewById<ImageView>(R.id.iv_agree).isSelected
            }
            .append("《好活隐私政策》").setTextColor(Color.parseColor("#320C60")).setOnClickListener {
                Intents.internalStartActivity(this, WebActivity::class.java, Pair("ASDA", "article"), Pair(Intent.EXTRA_TITLE, "好活隐私政策"), Pair("EXTRA-ID", "26"))
            }
            .append("、").append("《好活平台注册协议》").setTextColor(Color.parseColor("#320C60")).setOnClickListener {
                Intents.internalStartActivity(this, WebActivity::class.java, Pair("ASDA", "article"), Pair(Intent.EXTRA_TITLE, "好活平台注册协议"), Pair("EXTRA-ID", "27"))
            }
            .append("和").append("《好活平台须知》").setTextColor(Color.parseColor("#320C60")).setOnClickListener {
                Intents.internalStartActivity(this, WebActivity::class.java, Pair("ASDA", "article"), Pair(Intent.EXTRA_TITLE, "好活平台须知"), Pair("EXTRA-ID", "28"))
            }
            .build())
        // For a main store account whose store shopType is "2", the bottom bar is hidden and every
        // mode tab, text field and image slot is disabled, so the form can only be viewed.
        if (UserInfoManager.isStoreMainAccount()) {
            if (UserInfoManager.store?.shopType == "2") {
                findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.GONE
                findViewById<_TextView>(R.id.tv_private).isEnabled = false
                findViewById<_TextView>(R.id.tv_public).isEnabled = false
                findViewById<EditText>(R.id.edit_bankNo).isEnabled = false
                findViewById<EditText>(R.id.edit_bank).isEnabled = false
                findViewById<EditText>(R.id.edit_bankName).isEnabled = false
                findViewById<EditText>(R.id.edit_idCard).isEnabled = false
                findViewById<EditText>(R.id.edit_bankCode).isEnabled = false
                findViewById<EditText>(R.id.edit_phone).isEnabled = false
                findViewById<UploadImageView>(R.id.iv_image).isEnabled = false
                findViewById<UploadImageView>(R.id.iv_faceFront).isEnabled = false
                findViewById<UploadImageView>(R.id.iv_faceBack).isEnabled = false
            }
        }
    }

    /**
     * The ids registered in initView and the title bar's right button (layout_title_bar routes it
     * here with android:onClick) arrive here; any other id falls through the when with no effect.
     */
    override fun onClick(v: View) {
        // Each case acts only on views that initView or the layout registered, so the ids here
        // must match the layout's ids.
        when (v.id) {
            R.id.iv_agree -> findViewById<ImageView>(R.id.iv_agree).isSelected = !findViewById<ImageView>(R.id.iv_agree).isSelected
            // Passes a one-item list with the URI string of a bundled drawable to
            // PhotoViewActivity under the key "SFSAFAFS".
            R.id.iv_demo -> Intents.internalStartActivity(this, PhotoViewActivity::class.java, Pair("SFSAFAFS",  mutableListOf(_Uris.fromResource(this, R.drawable.ic_agree_content).toString())))
            R.id.iv_download -> WXUtils.shareAgreeUrl(this)
            // Toggles iv_check, the flag that the private save path requires before it sends
            // anything.
            R.id.layout_protocol -> findViewById<ImageView>(R.id.iv_check).isSelected = !findViewById<ImageView>(R.id.iv_check).isSelected
            // Deletion runs only after the user confirms in the dialog; the block passes the
            // current accountId as "id".
            R.id.tv_titleBar_right -> DialogUtils.showAlertDialog2(this, "确认删除该账户吗？") {
                deleteData._refreshData(Pair("id", accountId))
            }
            // The checks run in screen order and stop at the first failure with a toast. Example:
            // with an empty card number, only that message shows, and nothing is sent.
            R.id.tv_confirm -> {
                val bankAccountCode = findViewById<EditText>(R.id.edit_bankNo).text.toString()
                if (bankAccountCode.isEmpty()) {
                    showToast("请输入银行卡号")
                    return
                }
                val bankAccountName = findViewById<EditText>(R.id.edit_bank).text.toString()
                if (bankAccountName.isEmpty()) {
                    showToast("请输入开户名")
                    return
                }
                val bankName = findViewById<EditText>(R.id.edit_bankName).text.toString()
                if (bankName.isEmpty()) {
                    showToast("请输入开户行")
                    return
                }
                // The mode comes from tv_private's selection, not tv_public's, so a form with
                // neither tab selected falls through to the public checks below.
                if (findViewById<_TextView>(R.id.tv_private).isSelected) {
                    val idCardNumber = findViewById<EditText>(R.id.edit_idCard).text.toString()
                    if (idCardNumber.isEmpty()) {
                        showToast("请输入银行卡开卡身份证号")
                        return
                    }
                    val idCardFrontImage = findViewById<UploadImageView>(R.id.iv_faceFront).imageUrl
                    if (idCardFrontImage.isNullOrEmpty()) {
                        showToast("请上传身份证人像面")
                        return
                    }
                    val idCardBackImage = findViewById<UploadImageView>(R.id.iv_faceBack).imageUrl
                    if (idCardBackImage.isNullOrEmpty()) {
                        showToast("请上传身份证国徽面")
                        return
                    }
                    val mobile = findViewById<EditText>(R.id.edit_phone).text.toString()
                    if (mobile.isEmpty()) {
                        showToast("请输入预留手机号")
                        return
                    }
                    // The auth file is optional: unlike the two ID images, a missing URL is sent
                    // as an empty string.
                    val bankCardAuthFileUrl = findViewById<UploadImageView>(R.id.iv_image).imageUrl ?: ""
                    // Applies only to the private path; layout_protocol, which holds iv_check, is
                    // hidden in public mode.
                    if (!findViewById<ImageView>(R.id.iv_check).isSelected) {
                        showToast("请阅读并同意平台收集相关信息")
                        return
                    }
                    // Private accounts are sent with bankType 2 and isDefault 1, together with the
                    // ID card data, the phone number and the image URLs.
                    saveData._refreshData(
                        "id" to accountId,
                        "bankAccountName" to bankAccountName,
                        "bankAccountCode" to bankAccountCode,
                        "mobile" to mobile,
                        "idCardFrontImage" to idCardFrontImage,
                        "idCardBackImage" to idCardBackImage,
                        "bankName" to bankName,
                        "bankType" to 2,
                        "idCardNumber" to idCardNumber,
                        "isDefault" to 1, "bankCardAuthFileUrl" to bankCardAuthFileUrl)
                    return
                }
                // Reached only when tv_private is not selected; the public path also requires the
                // payment bank number.
                val paymentBankNumber = findViewById<EditText>(R.id.edit_bankCode).text.toString()
                if (paymentBankNumber.isEmpty()) {
                    showToast("请输入联行号")
                    return
                }
                // Public accounts are sent with bankType 1, with no ID card, phone or image
                // fields.
                saveData._refreshData(
                    "id" to accountId,
                    "bankAccountName" to bankAccountName,
                    "bankAccountCode" to bankAccountCode,
                    "bankName" to bankName,
                    "bankType" to 1,
                    "isDefault" to 1,
                    "paymentBankNumber" to paymentBankNumber
                )
            }
            // Selecting private hides the public section and its hint and shows the private
            // section and the protocol row; the tv_public case below does the opposite, so only
            // one tab is selected at a time.
            R.id.tv_private -> {
                findViewById<_TextView>(R.id.tv_public).isSelected = false
                findViewById<LinearLayout>(R.id.layout_public).visibility = View.GONE
                findViewById<TextView>(R.id.tv_hint).visibility = View.GONE
                findViewById<_TextView>(R.id.tv_private).isSelected = true
                findViewById<LinearLayout>(R.id.layout_private).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layout_protocol).visibility = View.VISIBLE
            }
            R.id.tv_public -> {
                findViewById<_TextView>(R.id.tv_public).isSelected = true
                findViewById<LinearLayout>(R.id.layout_public).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_hint).visibility = View.VISIBLE
                findViewById<_TextView>(R.id.tv_private).isSelected = false
                findViewById<LinearLayout>(R.id.layout_private).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_protocol).visibility = View.GONE
            }
            // Each image slot sets index before opening the picker, so the upload listener knows
            // which view to fill.
            R.id.iv_image -> {
                index = 0
                selectPhoto()
            }
            R.id.iv_faceFront -> {
                index = 1
                selectPhoto()
            }
            R.id.iv_faceBack -> {
                index = 2
                selectPhoto()
            }
        }
    }

    /**
     * Only the first chosen path is uploaded; first() throws NoSuchElementException if the list is
     * empty.
     */
    override fun onSelectPhotoForResult(filePath: MutableList<String>) {
        uploadData._refreshData(filePath.first())
    }
}
