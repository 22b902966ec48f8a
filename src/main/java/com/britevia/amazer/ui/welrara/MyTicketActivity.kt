/*
 * Shows the user's tickets in a scrolling list loaded from the server. onCreate inflates the
 * layout and creates one WelraRaHandler, which it hands to both the binding and the adapter. It
 * then sets up the list and starts loadTickets. loadTickets shows a progress dialog, requests
 * getLiveTickets, turns each array element into a PurchaseTicketInfo added to the adapter's items,
 * and closes the dialog on success or failure. A scroll listener keeps a running scroll offset
 * that drives the shadow image.
 */
package com.britevia.amazer.ui.welrara

import android.os.Bundle

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.welrara.adapter.MyTicketAdapter
import app.welrara.binding.WelraRaBinding

import com.britevia.amazer.R
import com.britevia.amazer.ui.ApiBaseActivity
import com.britevia.amazer.ui.welrara.data.PurchaseTicketInfo
import com.google.gson.Gson
import com.google.gson.JsonObject

class MyTicketActivity : ApiBaseActivity() {
    /**
     * Running sum of vertical scroll deltas in pixels, starting at 0 for the unscrolled list.
     */
    private var scrollOffset: Long = 0

    lateinit var myTicketAdapter: MyTicketAdapter
    lateinit var binding: WelraRaBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()

        val handler = WelraRaHandler(this)
        binding =
            DataBindingUtil.setContentView(this, R.layout.activity_my_ticket) as WelraRaBinding
        binding.setTicket(handler)

        myTicketAdapter = MyTicketAdapter(this, handler)

        val recyclerList = binding.recyclerList

        recyclerList.setHasFixedSize(true)
        recyclerList.layoutManager = LinearLayoutManager(this)
        recyclerList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // dy is positive when scrolling down and negative when scrolling up, so +120 then
                // -120 brings the sum back to 0.
                scrollOffset += dy.toLong()

                // the shadow is only shown once the list has been scrolled down
                if (scrollOffset <= 0) {
                    binding.shadowImage.alpha = 0f
                } else {
                    binding.shadowImage.alpha = 1f
                }
            }
        })

        recyclerList.adapter = myTicketAdapter

        loadTickets()
    }


    /**
     * Nothing here clears the adapter's items before adding to them.
     */
    fun loadTickets() {
        showProgressDialog()

        requestAPI(mRestrulApiService.api.getLiveTickets(), object: ApiBaseActivity.ApiResponseListener {
            override fun onResponseSuccess(json: JsonObject) {
                getJsonData(json)?.let {
                    // If the data is null or not an array, the list stays unchanged, but the
                    // progress dialog is still closed below.
                    if (it.isJsonArray) {
                        val array = it.asJsonArray
                        val gson = Gson()
                        for (item in array) {
                            // An element that Gson maps to null, such as a JSON null, is skipped
                            // by the safe call.
                            gson.fromJson<PurchaseTicketInfo>(item, PurchaseTicketInfo::class.java)?.apply {
                                myTicketAdapter.getItems().add(this)
                            }
                        }
                        // The list is redrawn once, after every element has been added.
                        myTicketAdapter.notifyDataSetChanged()
                    }
                }

                dismissProgressDialog()
            }

            override fun onResponseFail(
                code: Int,
                name: String,
                message: String
            ) {
                // On failure the list keeps its current contents, and only the progress dialog is
                // closed.
                dismissProgressDialog()
            }
        })
    }
}
