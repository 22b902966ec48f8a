/*
 * Runs one in-app purchase for the product named in the launching intent, posts its receipt to a
 * backend and returns the credited amount to the caller. onCreate reads the extras, gets a
 * BillingDataSource for that product, and 500 ms later shows a loading dialog and calls
 * launchPurchase. That method starts the billing flow and observes two flows: a failed flow closes
 * the screen, and a matching consumed purchase triggers sendReceiptToServer, whose callback always
 * finishes the activity.
 */
package com.britevia.amazer.billing

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.britevia.amazer.common.AnalyticsHelper
import com.britevia.amazer.common.LoadingDialog2
import com.britevia.amazer.network.ApiClient
import com.britevia.amazer.ui.TypeKitBaseActivity
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BillingActivity : TypeKitBaseActivity() {

    private var dialog: LoadingDialog2? = null
    /**
     * Amount to credit, read from the "point" extra. A value of -1 means the extra was missing,
     * and onCreate then finishes the screen. On success it is returned as "charge_diamond".
     */
    private var point: Int = -1
    private var productId: String? = null
    private var handler: Handler = Handler()

    /**
     * Assigned in onCreate only when productId is non-null.
     */
    private lateinit var billingDataSource: BillingDataSource

    private fun getConsumedPurchasesLiveData(): LiveData<List<String>> {
        return billingDataSource.consumedPurchases.asLiveData()
    }

    private fun getBillingFlowInProcessLiveData(): LiveData<Boolean> {
        return billingDataSource.billingFlowInProcess.asLiveData()
    }

    private fun launchPurchase(productId: String?) {
        productId?.let {
            billingDataSource.launchBillingFlow(this, it)

            // Close the screen when the billing flow ended without success
            getBillingFlowInProcessLiveData().observe(this) {
                if (!it && billingDataSource?.lastBillingResult != null && billingDataSource?.lastBillingResult!!.responseCode != BillingResponseCode.OK) {
                    dialog?.let {
                        it.dismiss()
                    }
                    finish()
                }
            }

            getConsumedPurchasesLiveData().observe(this) {
                // Each emission is a list of consumed product ids. Every entry equal to the
                // requested product sends its own receipt.
                for (i in it) {
                    if (i == productId) {
                        var originalJson: String? = null
                        var signature: String? = null
                        // The receipt data comes from the data source's most recent consumed
                        // purchase, not from the list entry.
                        if (billingDataSource?.lastConsumedPurchase != null) {
                            originalJson = billingDataSource.lastConsumedPurchase!!.originalJson
                            signature = billingDataSource.lastConsumedPurchase!!.signature
                        }

                        // Builds {product_id, receipt: {data: parsed purchase JSON, signature}}. A
                        // parsing error is swallowed, so the receipt keeps only the fields added
                        // before the failure.
                        val receipt = JSONObject()
                        try {
                            receipt.put("product_id", productId)
                            val receiptPayload = JSONObject()
                            receiptPayload.put("data", JSONObject(originalJson))
                            receiptPayload.put("signature", signature)
                            receipt.put("receipt", receiptPayload)
                        } catch (e: Exception) {
                        }

                        sendReceiptToServer(receipt)
                    }
                }
            }
        }
    }

    private fun sendReceiptToServer(receipt: JSONObject?) {
        if (dialog == null)
            dialog = LoadingDialog2(this)
        dialog?.show()

        var body: RequestBody? = null
        try {
            body = JSONObject(receipt.toString()).toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        ApiClient.getInstance(this@BillingActivity).getApi().postRequestBodyToUrl("https://api.shop.example/store/google/purchase", body)
                .enqueue(object : Callback<ResponseBody> {
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        if (dialog != null)
                            dialog?.dismiss()

                        Toast.makeText(this@BillingActivity, "Fail!!!", Toast.LENGTH_SHORT).show()
                        finish()
                    }

                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        if (dialog != null)
                            dialog?.dismiss()

                        // Only HTTP 200 counts as success. Any other code shows a toast and
                        // finishes the screen without setting a result.
                        if (response.isSuccessful && response.code() == 200) {
                            try {
                                val bundle = Bundle()
                                bundle.putInt("count", point)
                                AnalyticsHelper.getInstance(this@BillingActivity).trackEvent("amz_diamond_get_diamondshop_${productId}", bundle)
                            } catch (e: Exception) {
                            }

                            // Reuses the launching intent as the result, so the caller gets its
                            // original extras plus charge_diamond.
                            val intent = intent
                            intent.putExtra("charge_diamond", point)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        } else {
                            Toast.makeText(this@BillingActivity, "Fail!!!", Toast.LENGTH_SHORT).show()
                            finish()
                        }
                    }
                })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()

        point = intent.getIntExtra("point", -1)
        productId = intent.getStringExtra("product_id")
        intent.getStringExtra("price")
        if (point == -1) {
            finish()
        }

        if (productId == null) {
            finish()
        }

        productId?.let {
            billingDataSource = BillingDataSource.getInstance(application, arrayOf(it), null, arrayOf(it))
        }

        // The loading dialog stays visible until the network callback or a failed billing flow
        // dismisses it.
        handler.postDelayed(Runnable {
            if (dialog == null)
                dialog = LoadingDialog2(this)
            dialog?.show()

            launchPurchase(productId)
        }, 500)
    }
}
