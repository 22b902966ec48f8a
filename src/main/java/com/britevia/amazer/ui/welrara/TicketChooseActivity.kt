/*
 * Shows the ticket products of one live with the user's wallet as a header above them. onCreate
 * reads the live index, binds a TicketChooseHelper as the view model, gives the adapter the wallet
 * layout as its header and loads the products once. onResume asks for the wallet again each time
 * the screen comes back. The two requests fill the shared adapter and binding from their success
 * callbacks.
 */
package com.britevia.amazer.ui.welrara

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import app.welrara.adapter.TicketChooseAdapter
import app.welrara.binding.WelraRaWalletBinding
import com.britevia.amazer.R
import com.britevia.amazer.data.UserWalletInfo
import com.britevia.amazer.ui.ApiBaseActivity
import com.britevia.amazer.ui.welrara.data.WelraRaProductInfo
import com.google.gson.Gson
import com.google.gson.JsonObject

/**
 * The ticket products of one live ("live_idx"), under the wallet. One product is chosen and taken to
 * TicketCheckoutActivity; a purchase there closes this screen with RESULT_OK.
 */
class TicketChooseActivity : ApiBaseActivity() {
    /**
     * Both fields are assigned in onCreate before any request is made, and the response callbacks
     * rely on that.
     */
    lateinit var binding: WelraRaWalletBinding
    lateinit var ticketChooseAdapter: TicketChooseAdapter
    private var liveIdx: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()

        // May be null when the extra is missing; loadProducts then makes no request and the list
        // stays empty.
        liveIdx = intent.getStringExtra("live_idx")
        val helper = TicketChooseHelper(this)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_ticket_choose) as WelraRaWalletBinding
        binding.setTicketViewModel(helper)

        ticketChooseAdapter = TicketChooseAdapter(this, helper, this)
        binding.listView.layoutManager = LinearLayoutManager(this)
        binding.listView.adapter = ticketChooseAdapter
        // Has to come after setContentView and the adapter assignment, because the wallet layout
        // is looked up in the inflated content.
        ticketChooseAdapter.setHeaderView(findViewById<View>(R.id.layout_wallet), binding.listView)

        loadProducts()
    }

    override fun onResume() {
        super.onResume()
        refreshWallet()
    }

    private fun loadProducts() {
        // Without a live index nothing is requested and no progress dialog is shown.
        val idx = liveIdx ?: return
        showProgressDialog()
        requestAPI(mRestrulApiService.api.getLiveProducts(idx), object : ApiBaseActivity.ApiResponseListener {
            override fun onResponseSuccess(json: JsonObject) {
                dismissProgressDialog()
                val data = getJsonData(json)
                // A missing or non-array payload leaves the current list as it was; the progress
                // dialog has already been dismissed either way.
                if (data == null || !data.isJsonArray) return
                val gson = Gson()
                // The list is cleared before refilling, so a repeated call replaces the items
                // rather than appending to them. Items that Gson maps to null are skipped.
                ticketChooseAdapter.getItems().clear()
                for (item in data.asJsonArray) {
                    gson.fromJson(item, WelraRaProductInfo::class.java)?.let { ticketChooseAdapter.getItems().add(it) }
                }
                ticketChooseAdapter.notifyDataSetChanged()
            }

            override fun onResponseFail(code: Int, name: String, message: String) {
                dismissProgressDialog()
            }
        })
    }

    private fun refreshWallet() {
        // Runs on every resume so that the balance is current after returning from another screen.
        // A failure is ignored and the last bound wallet stays.
        requestAPI(mRestrulApiService.api.getWallet(0, 1), object : ApiBaseActivity.ApiResponseListener {
            override fun onResponseSuccess(json: JsonObject) {
                val data = getJsonData(json)
                // The wallet is bound only when data is an object that holds a "wallet" object;
                // any other shape leaves the binding unchanged.
                if (data != null && data.isJsonObject && data.asJsonObject.get("wallet")?.isJsonObject == true) {
                    binding.setWallet(Gson().fromJson(data.asJsonObject.get("wallet"), UserWalletInfo::class.java))
                }
            }

            override fun onResponseFail(code: Int, name: String, message: String) {
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 18 with RESULT_OK is passed on to this screen's caller as RESULT_OK before
        // it closes. Any other result leaves the screen open.
        if (requestCode == 18 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
