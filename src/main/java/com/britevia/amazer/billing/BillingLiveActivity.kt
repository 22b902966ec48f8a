/*
 * Runs one Google Play purchase for the product named in the launching intent and hands the
 * server's answer back to the caller. onCreate reads the extras, sets up a fullscreen window, gets
 * the BillingDataSource singleton with that product as its SKU, and schedules startBillingFlow
 * after 500 ms. launchBilling starts the purchase and observes two flows as LiveData: a non-OK
 * billing result ends the activity, while a consumed purchase of the product becomes a receipt
 * posted by sendPurchaseToServer. One lazily created loading dialog is shared by both steps and
 * dismissed when the flow fails or the server answers.
 */
package com.britevia.amazer.billing

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.britevia.amazer.common.LoadingDialog2
import com.britevia.amazer.data.UserWalletInfo
import com.britevia.amazer.network.ApiClient
import com.britevia.amazer.ui.TypeKitBaseActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BillingLiveActivity : TypeKitBaseActivity() {
    /**
     * From the "product_id" extra; it is the only SKU bought and the one consumed purchases are
     * matched against, and while it is null billing never starts.
     */
    private var productId: String? = null
    /**
     * Parsed from the "product_str" extra; when present it is copied into the result data under
     * "product".
     */
    private var product: JsonObject? = null
    /**
     * Assigned only when productId is non-null; launchBilling returns on a null SKU before reading
     * it, so it is never read uninitialized through that path.
     */
    private lateinit var billingDataSource: BillingDataSource
    private val handler: Handler = Handler()
    /**
     * Read from the "point" extra, with -1 meaning the extra was absent, in which case onCreate
     * calls finish().
     */
    private var point: Int = -1
    private var loadingDialog: LoadingDialog2? = null

    /**
     * Each read wraps the flow in a fresh LiveData, so launchBilling observes its own instance.
     */
    private val billingFlowInProcessLiveData: LiveData<Boolean>
        get() = billingDataSource.billingFlowInProcess.asLiveData()

    private fun getConsumedPurchasesLiveData(): LiveData<List<String>> {
        return billingDataSource.consumedPurchases.asLiveData()
    }

    /**
     * The dialog shown here stays up through the whole purchase until a failure or the server
     * response dismisses it.
     */
    private fun startBillingFlow() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog2(this)
        }
        loadingDialog!!.show()
        val sku: String? = productId
        launchBilling(sku)
    }

    /**
     * The observers are registered after the flow is launched and are bound to this activity's
     * lifecycle, so they stop delivering once it is destroyed.
     */
    private fun launchBilling(sku: String?) {
        if (sku == null) return

        billingDataSource.launchBillingFlow(this, sku)
        billingFlowInProcessLiveData.observe(this) { isBusy ->
            handleBillingFlowChange(isBusy)
        }

        getConsumedPurchasesLiveData().observe(this) { purchases ->
            handleConsumedPurchases(purchases)
        }
    }

    private fun handleBillingFlowChange(value: Boolean) {
        if (!value) { // If the value is false, it means that the billing flow has finished.
            // A null result leaves the dialog showing and the activity open; an OK result also
            // does nothing here, because success continues through the consumed-purchase observer.
            val responseCode: BillingResult? = billingDataSource.lastBillingResult

            if (responseCode == null) return

            if (responseCode.responseCode != BillingClient.BillingResponseCode.OK) {
                if (loadingDialog != null) {
                    loadingDialog!!.dismiss()
                }
                // No result is set on this path, so the caller receives RESULT_CANCELED.
                finish()
            }
        }
    }

    /**
     * Each entry equal to productId sends one request, so the same SKU listed twice is posted
     * twice.
     */
    private fun handleConsumedPurchases(newPurchases: List<String>) {
        val skus: List<String> = newPurchases
        for (sku in skus) {
            if (sku == productId) {
                val consumedPurchase: Purchase? = billingDataSource.lastConsumedPurchase
                val receipt: String? = consumedPurchase?.originalJson
                val signature: String? = consumedPurchase?.signature

                // The body has the shape {"product_id": id, "receipt": {"data": <parsed
                // originalJson>, "signature": sig}}; if building it throws, the fields already
                // put, such as product_id, are still sent.
                var requestObj = JSONObject()
                try {
                    requestObj.put("product_id", productId)

                    var receiptObj = JSONObject()
                    receiptObj.put("data", JSONObject(receipt))
                    receiptObj.put("signature", signature)

                    requestObj.put("receipt", receiptObj)
                }
                catch (e: java.lang.Exception) {
                }

                sendPurchaseToServer(requestObj)
            }
        }
    }

    private fun sendPurchaseToServer(receipt: JSONObject) {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog2(this)
        }
        loadingDialog!!.show()

        var body: RequestBody? = null
        try {
            // The receipt is round-tripped through its string form to build a UTF-8 JSON body; on
            // a JSONException the body stays null and is passed on as is.
            val serverString = JSONObject(receipt.toString()).toString()
            body = serverString.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        ApiClient.getInstance(this).api
            .postJsonToUrl("https://api.shop.example/store/google/purchase",
                body).enqueue(object : Callback<JsonObject?> {
                override fun onResponse(
                    call: Call<JsonObject?>,
                    response: Response<JsonObject?>
                ) {

                    if (loadingDialog != null) {
                        loadingDialog!!.dismiss()
                    }

                    // Success needs a 2xx status that is exactly 200, a non-null body and a "data"
                    // key; any other answer falls through to the toast and finish() without a
                    // result.
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            if (response.body() != null) {
                                val ret: JsonObject = response.body()!!
                                if (ret.has("data")) {
                                    val gson = Gson()
                                    var walletInfo: UserWalletInfo? = null
                                    val dataObj: JsonObject = ret.get("data").asJsonObject
                                    // The wallet comes from data.wallet.after; any failure while
                                    // reading it leaves walletInfo null, and null is still put as
                                    // the extra.
                                    try {
                                        walletInfo = gson.fromJson(
                                            dataObj.get("wallet").asJsonObject.get("after"),
                                            UserWalletInfo::class.java
                                        )
                                    } catch (e: Exception) {
                                    }

                                    if (product != null) {
                                        dataObj.add("product", product)
                                    }

                                    // The launching intent itself is reused as the result, so its
                                    // original extras such as point and product_id go back to the
                                    // caller with result_str and wallet_info.
                                    val intent: Intent = getIntent()
                                    intent.putExtra("result_str", dataObj.toString())
                                    intent.putExtra("wallet_info", walletInfo)
                                    setResult(RESULT_OK, intent)
                                    finish()
                                    return
                                }
                            }
                        }
                    }

                    Toast.makeText(
                        this@BillingLiveActivity,
                        "Fail!!!", Toast.LENGTH_SHORT
                    ).show()
                    finish()
                }

                // A network or conversion failure ends like an unsuccessful response: dismiss,
                // toast, finish with no result.
                override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                    if (loadingDialog != null) {
                        loadingDialog!!.dismiss()
                    }

                    Toast.makeText(
                        this@BillingLiveActivity,
                        "Fail!!!", Toast.LENGTH_SHORT
                    ).show()
                    finish()
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Hides the ActionBar
        supportActionBar?.hide()

        // Hide the status bars
        if (Build.VERSION.SDK_INT < 16) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            hideSystemUi()
            val decorView = window.decorView
            decorView.setOnSystemUiVisibilityChangeListener { visibility ->
                handleSystemUiVisibility(visibility)
            }
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)

        // From API 21 the navigation bar is made translucent and its color transparent so content
        // shows beneath it.
        if (Build.VERSION.SDK_INT >= 21) {
            // Make navigation bar transparent.
            val window = window
            val attributes: WindowManager.LayoutParams = window.attributes
            attributes.flags = attributes.flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
            window.attributes = attributes
            window.navigationBarColor = Color.TRANSPARENT
        }

        super.onCreate(savedInstanceState)

        // The extras are read after super.onCreate, once the window setup above is done.
        point = getIntent().getIntExtra("point", -1)
        productId = getIntent().getStringExtra("product_id")

        val price = getIntent().getStringExtra("price")
        val productStr = getIntent().getStringExtra("product_str")
        if (!TextUtils.isEmpty(productStr)) {
            product =
                Gson().fromJson(productStr, JsonObject::class.java)
        }

        if (point == -1) {
            finish()
        }

        val id = productId
        if (id != null) {
            // The product is registered both as an in-app SKU and as an auto-consumed SKU.
            billingDataSource = BillingDataSource.getInstance(
                this.application,
                arrayOf<String>(id),
                null,
                arrayOf<String>(id)
                )
        }

        // The handler is created with the activity on the main thread, so startBillingFlow runs
        // there 500 ms after onCreate.
        handler?.postDelayed({
            startBillingFlow()
        }, 500)
    }

    private fun hideSystemUi() {
        val decorView = window.decorView
        // Sticky immersive mode: the content is laid out under the hidden system bars.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    /**
     * When the navigation-hidden flag is cleared, for example when a swipe shows the bars and
     * visibility becomes 0, the immersive flags are set again.
     */
    private fun handleSystemUiVisibility(visibility: Int) {
        if ((visibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
            hideSystemUi()
        }
    }
}
