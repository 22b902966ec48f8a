/*
 * Lets the user enter a voucher code, checks it locally, sends it to the redeem-voucher API and
 * shows the outcome as one of several screen states. The entry field accepts only letters and
 * digits, upper-cased as typed or pasted, and the Enter button's action depends on the current
 * state. Failed "not found" attempts are counted in app preferences, and that count drives timed
 * lockouts whose expiry time is also stored there. checkLockState runs at creation and after each
 * result screen, so the saved lock time decides whether input comes back enabled.
 */
package com.britevia.amazer.ui

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.britevia.amazer.AppGlobals
import com.britevia.amazer.R
import com.britevia.amazer.common.CommonUtils
import com.britevia.amazer.common.CutCopyPasteEditText
import com.google.gson.JsonObject
import java.util.regex.Pattern

class CouponActivity : ApiBaseActivity(), View.OnClickListener {

    private var textTitle: TextView? = null
    private var textDesc: TextView? = null
    private var inputEditText: CutCopyPasteEditText? = null
    private var inputLayout: ConstraintLayout? = null

    /**
     * Pasting replaces the whole field with the first clipboard item, trimmed. Because setText
     * passes through the field's filters, surrounding spaces are dropped but a clip with any inner
     * non-alphanumeric character is rejected entirely. A null clip or text leaves the field
     * unchanged.
     */
    private val cutCopyListener = object : CutCopyPasteEditText.OnCutCopyPasteListener {
        override fun onPaste() {
            val clipboard : ClipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val item = clipboard.primaryClip?.getItemAt(0)
            var text = item?.text?.toString()?.trim()

            if (text != null) {
                inputEditText?.setText(text)
            }
        }
    }

    /**
     * Accepts or rejects each inserted chunk as a whole: returning null keeps the source text, and
     * returning "" drops it. For example, typing "a" passes, while pasting "AB-12" inserts
     * nothing.
     */
    class CodeInputFilter : InputFilter {
        override fun filter(
            source: CharSequence?,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // Lowercase letters pass here; the AllCaps filter that runs after this one upper-cases
            // them.
            val ps = Pattern.compile("^[0-9A-Za-z]+$")
            val ms = ps.matcher(source)

            return if (!ms.matches()) {
                ""
            }
            else {
                null
            }
        }

    }

    /**
     * Requires uppercase characters only, which the field's AllCaps filter already guarantees for
     * typed or pasted input.
     */
    private val pattern: Regex = Regex("^[0-9A-Z]+$")
    private val codeInputFilter : CodeInputFilter = CodeInputFilter()

    private val STATE_INPUT: Int = 1
    private val STATE_LOCKED: Int = 2
    private val STATE_SUCCESS: Int = 3
    private val STATE_WRONG_RETRY: Int = 4
    private val STATE_LOCK_10MIN: Int = 5
    private val STATE_LOCK_1DAY: Int = 6
    private val STATE_ALREADY_USED: Int = 7
    private val STATE_ALREADY_HAVE: Int = 8

    /**
     * -1 matches no state constant, so the first showState call always applies its layout.
     */
    private var state: Int = -1

    private fun hideKeyboard() {
        val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(inputEditText?.windowToken, 0)
    }

    /**
     * Configures the title, description and input area for the given state. Calling it again with
     * the current state does nothing, so the views are not refreshed.
     */
    private fun showState(state : Int) {
        if (this.state == state)
            return

        this.state = state

        if (state == STATE_INPUT) {
            textTitle?.setText(R.string.coupon_input_title)
            textDesc?.visibility = View.GONE
            inputEditText?.setHintTextColor(Color.parseColor("#e0e0e0"))
            inputEditText?.setBackgroundResource(R.drawable.coupon_text_bg)
            inputEditText?.isEnabled = true
            inputLayout?.visibility = View.VISIBLE
        }
        else if (state == STATE_LOCKED) {
            textTitle?.setText(R.string.coupon_input_title)
            textDesc?.visibility = View.VISIBLE
            textDesc?.setTextColor(Color.RED)
            textDesc?.setText(R.string.coupon_input_unable)
            inputEditText?.setHintTextColor(Color.WHITE)
            inputEditText?.setBackgroundResource(R.drawable.coupon_text_bg_red)
            inputEditText?.isEnabled = false
            inputLayout?.visibility = View.VISIBLE

            // The locked layout moves the Enter button below the description with a 25 dp gap. The
            // STATE_INPUT branch does not undo this.
            val btn = findViewById<Button>(R.id.button_enter)
            if (btn != null) {
                val lp = btn.layoutParams as ConstraintLayout.LayoutParams
                lp.topToTop = ConstraintLayout.LayoutParams.UNSET
                lp.topToBottom = R.id.text_desc
                lp.topMargin = CommonUtils.dpToPx(this, 25.0)
                btn.layoutParams = lp
            }
        }
        else if (state == STATE_SUCCESS) {
            textTitle?.setText(R.string.coupon_input_success)
            textDesc?.visibility = View.GONE
            inputLayout?.visibility = View.GONE
        }
        else if (state == STATE_WRONG_RETRY) {
            textTitle?.setText(R.string.coupon_input_wrong_tryagain_title)
            textDesc?.visibility = View.VISIBLE
            textDesc?.setTextColor(Color.BLACK)
            textDesc?.setText(R.string.coupon_input_wrong_tryagain_desc)
            inputLayout?.visibility = View.GONE
        }
        else if (state == STATE_LOCK_10MIN) {
            textTitle?.setText(R.string.coupon_input_wrong_tryagain_title)
            textDesc?.visibility = View.VISIBLE
            textDesc?.setTextColor(Color.BLACK)
            textDesc?.setText(R.string.coupon_input_wrong_lock_10min)
            inputLayout?.visibility = View.GONE
        }
        else if (state == STATE_LOCK_1DAY) {
            textTitle?.setText(R.string.coupon_input_wrong_tryagain_title)
            textDesc?.visibility = View.VISIBLE
            textDesc?.setTextColor(Color.RED)
            textDesc?.setText(R.string.coupon_input_wrong_lock_1day)
            inputLayout?.visibility = View.GONE
        }
        else if (state == STATE_ALREADY_USED) {
            textTitle?.setText(R.string.coupon_input_already_used_title)
            textDesc?.visibility = View.VISIBLE
            textDesc?.setTextColor(Color.BLACK)
            textDesc?.setText(R.string.coupon_input_already_used_desc)
            inputLayout?.visibility = View.GONE
        }
        else if (state == STATE_ALREADY_HAVE) {
            textTitle?.setText(R.string.coupon_input_wrong_already_have_ticket)
            // INVISIBLE keeps the description's space in the layout, unlike GONE in the other
            // result states.
            textDesc?.visibility = View.INVISIBLE
            textDesc?.setTextColor(Color.BLACK)
            textDesc?.setText(R.string.coupon_input_already_used_desc)
            inputLayout?.visibility = View.GONE
        }
    }

    /**
     * Clears the field, then shows the locked state while the stored lock expiry is still in the
     * future, and the input state otherwise.
     */
    private fun checkLockState() {
        inputEditText?.setText("")
        val lockTime = AppGlobals.AppPrefs.getCouponWrongLockTime(this)
        if (lockTime > System.currentTimeMillis()) {
            showState(STATE_LOCKED)
        }
        else {
            showState(STATE_INPUT)
        }
    }

    override fun onClick(v: View) {
        when(v.id) {

            R.id.btn_back -> {
                hideKeyboard()
                finish()
            }

            R.id.button_enter -> {
                // In the input state an empty or non-matching code only shows a dialog. Only a
                // code that passes the pattern reaches the API.
                if (state == STATE_INPUT) {
                    val code = inputEditText?.text.toString()
                    if (TextUtils.isEmpty(code) || !pattern.matches(code)) {
                        showInfoDialog(getString(R.string.coupon_input_title))
                    }
                    else {
                        submitCode(code)
                    }
                }
                else if (state == STATE_LOCKED) {
                    // Input is locked; the button does nothing
                }
                else if (state == STATE_SUCCESS) {
                    finish()
                }
                else if (state == STATE_WRONG_RETRY || state == STATE_LOCK_10MIN || state == STATE_LOCK_1DAY) {
                    // Result screens go back through checkLockState, so a lock set by the last
                    // failure shows the locked screen instead of input.
                    checkLockState()
                }
                else if (state == STATE_ALREADY_USED || state == STATE_ALREADY_HAVE) {
                    checkLockState()
                }
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContentView(R.layout.activity_coupon)

        textTitle = findViewById(R.id.text_title)
        textDesc = findViewById(R.id.text_desc)
        inputEditText = findViewById(R.id.inputtext1)
        // The flags request a capitalised keyboard; the filters set below are what actually
        // enforce the allowed characters.
        inputEditText?.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)
        // Order matters: the alphanumeric check runs first, then AllCaps upper-cases what it
        // accepted.
        inputEditText?.filters = arrayOf(codeInputFilter, InputFilter.AllCaps())
        inputEditText?.setOnCutCopyPasteListener(cutCopyListener)
        inputLayout = findViewById(R.id.layout_input_coupon)

        checkLockState()
    }

    /**
     * Shows a progress dialog and posts the code under the "code" key. Both response callbacks
     * dismiss the dialog before changing the screen.
     */
    fun submitCode(code: String) {
        showProgressDialog()

        val params = HashMap<String, Any>()
        params["code"] = code
        val call = mRestrulApiService.getApi().redeemVoucher(params)

        requestAPI(call, object : ApiBaseActivity.ApiResponseListener {

            override fun onResponseSuccess(result: JsonObject) {
                val json = getJsonData(result)
                if (json != null && json.isJsonObject) {
                    json.asJsonObject
                }

                dismissProgressDialog()
                // Any successful response leads to the success screen, whatever the response body
                // contains.
                showState(STATE_SUCCESS)
            }

            override fun onResponseFail(code : Int, status : String, message: String) {
                dismissProgressDialog()
                // Only these two statuses count as wrong codes. For example, counts 1 and 2 allow
                // a retry, 3, 6 and 9 set a 600,000 ms (10-minute) lock, and 10 sets an 86,400,000
                // ms (one-day) lock and resets the count to 0.
                if (status == "NOT_FOUND_VOUCHER" || status == "NOT_FOUND_REWARD") {
                    var wrong = AppGlobals.AppPrefs.getCouponWrongCount(this@CouponActivity) + 1
                    AppGlobals.AppPrefs.setCouponWrongCount(this@CouponActivity, wrong)
                    // The multiple-of-3 test comes first, so the one-day branch is reached only at
                    // 10 and later counts that are not multiples of 3.
                    if (wrong%3==0) {
                        AppGlobals.AppPrefs.setCouponWrongLockTime(this@CouponActivity, System.currentTimeMillis() + 10 * 60 * 1000)
                        showState(STATE_LOCK_10MIN)
                    }
                    else if (wrong>=10) {
                        AppGlobals.AppPrefs.setCouponWrongCount(this@CouponActivity, 0)
                        AppGlobals.AppPrefs.setCouponWrongLockTime(this@CouponActivity, System.currentTimeMillis() + 24 * 60 * 60 * 1000)
                        showState(STATE_LOCK_1DAY)
                    }
                    else {
                        showState(STATE_WRONG_RETRY)
                    }
                }
                else if (status == "ALREADY_USED") {
                    showState(STATE_ALREADY_USED)
                }
                else if (status == "ALREADY_REWARD") {
                    showState(STATE_ALREADY_HAVE)
                }
                else {
                    // For an unrecognised status the state stays unchanged, so the user stays on
                    // the input screen and can try again.
                    showInfoDialog(getString(R.string.system_error))
                }
            }
        })
    }
}
