/*
 * Shows a notification settings screen with a home list of three categories, each opening a list
 * of toggle rows. loadSettings fills valueMap with each group's value from the server. showLevel
 * rebuilds the shared items list from that map and sets the title. Tapping a home row opens a
 * category. Tapping a toggle row sends the opposite value through updateSetting, which refreshes
 * valueMap from the reply and forces the current level to redraw. The back icon and system back
 * both return to the home list before leaving the screen.
 */
package com.britevia.amazer.ui

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapters.SettingNotificationAdapter
import com.britevia.amazer.R
import com.britevia.amazer.data.retrofit.SettingNotificationInfo
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject

class SettingNotificationActivity : ApiBaseActivity(), View.OnClickListener {

    private var titleView: TextView? = null
    /**
     * Assigned in onCreate before the first openLevel call; showLevel calls notifyDataSetChanged
     * on it, so showLevel must not run before onCreate sets it.
     */
    private lateinit var adapter: SettingNotificationAdapter

    private var homeLevel: Int = 0
    /**
     * This same list object is handed to the adapter, so showLevel clears and refills it in place
     * instead of replacing it.
     */
    private var items: ArrayList<SettingNotificationInfo> = ArrayList()
    /**
     * Maps a group name such as "COMMENT" to its value string. If the reply has the same group
     * twice, the later entry overwrites the earlier one.
     */
    private var valueMap: HashMap<String, String> = HashMap()

    // category levels shown below the home level
    private val firstCategory = 1
    /**
     * Category levels 1 to 3 equal the home row position plus one, in the order the home rows are
     * added.
     */
    private val secondCategory = 2
    private val thirdCategory = 3

    /**
     * Starts at -1 so that the first openLevel(homeLevel) call differs from it and builds the home
     * list.
     */
    private var currentLevel = -1

    private fun loadSettings() {
        showProgressDialog()
        requestAPI(mRestrulApiService.getApi().getNotificationOptions(), object : ApiResponseListener {
            override fun onResponseFail(code: Int, name: String?, message: String?) {
                dismissProgressDialog()
            }

            override fun onResponseSuccess(json: JsonObject?) {
                val jsonData = getJsonData(json)
                // A null or non-array payload leaves valueMap unchanged. Rows are only rebuilt
                // when a level is next shown.
                if (jsonData != null) {
                    if (jsonData.isJsonArray) {
                        val data = jsonData.asJsonArray
                        val it: Iterator<JsonElement> = data.iterator()
                        val gson = Gson()
                        while (it.hasNext()) {
                            // fromJson returns null for a JSON null element, and ?.let skips that
                            // element.
                            gson.fromJson(it.next(), SettingNotificationInfo::class.java)?.let { info ->
                                valueMap[info.group]=info.value
                            }
                        }
                    }
                }
                // The dialog is dismissed on both success and failure, so it cannot stay on
                // screen.
                dismissProgressDialog()
            }
        })
    }

    private fun openLevel(level: Int) {
        showLevel(level, false)
    }

    private fun showLevel(level: Int, force: Boolean) {
        // Without force, asking for the level already shown does nothing; updateSetting passes
        // true so the same level is rebuilt with fresh values.
        if (currentLevel != level || force) {
            currentLevel = level
            // The home rows carry only a label with no group or value, so building them does not
            // need loaded data.
            if (level == homeLevel) {
                items.clear()

                SettingNotificationInfo().let {
                    it.listName = getString(R.string.setting_notification_category1)
                    items.add(it)
                }
                SettingNotificationInfo().let {
                    it.listName = getString(R.string.setting_notification_category2)
                    items.add(it)
                }
                SettingNotificationInfo().let {
                    it.listName = getString(R.string.setting_notification_category3)
                    items.add(it)
                }

                adapter.notifyDataSetChanged()
                titleView?.setText(R.string.setting_notification)
            } else if (level == firstCategory) {
                items.clear()

                SettingNotificationInfo().let {
                    it.group =  "COMMENT"
                    // Reads null when the group has not been loaded yet. A tap on such a row then
                    // sends "ON", because null is not equal to "ON".
                    it.value = valueMap[it.group]
                    it.listName = getString(R.string.setting_notification_category1_1)
                    items.add(it)
                }
                SettingNotificationInfo().let {
                    it.group =  "LIKE_CONTENT"
                    it.value = valueMap[it.group]
                    it.listName = getString(R.string.setting_notification_category1_2)
                    items.add(it)
                }
                SettingNotificationInfo().let {
                    it.group =  "LIKE_COMMENT"
                    it.value = valueMap[it.group]
                    it.listName = getString(R.string.setting_notification_category1_3)
                    items.add(it)
                }

                adapter.notifyDataSetChanged()
                titleView?.setText(R.string.setting_notification_category1)
            } else if (level == secondCategory) {
                items.clear()

                SettingNotificationInfo().let {
                    it.group =  "FOLLOW"
                    it.value = valueMap[it.group]
                    it.listName = getString(R.string.setting_notification_category2_1)
                    items.add(it)
                }
                SettingNotificationInfo().let {
                    it.group =  "TAG_USER"
                    it.value = valueMap[it.group]
                    it.listName = getString(R.string.setting_notification_category2_2)
                    items.add(it)
                }

                adapter.notifyDataSetChanged()
                titleView?.setText(R.string.setting_notification_category2)
            } else if (level == thirdCategory) {
                items.clear()

                SettingNotificationInfo().let {
                    it.group =  "FEATURED_CONTENT"
                    it.value = valueMap[it.group]
                    it.listName = getString(R.string.setting_notification_category3_1)
                    items.add(it)
                }

                adapter.notifyDataSetChanged()
                titleView?.setText(R.string.setting_notification_category3)
            }
        }
    }

    /**
     * Posts one group/value pair and, only on success, merges the returned entries into valueMap.
     * On failure the rows keep their previous values.
     */
    fun updateSetting(group:String, value:String){
        showProgressDialog()

        val data: MutableMap<String, Any> =
            HashMap()
        data["group"] = group
        data["value"] = value

        requestAPI(mRestrulApiService.getApi().updateNotificationOptions(data), object : ApiResponseListener {
            override fun onResponseFail(code: Int, name: String, message: String) {
                dismissProgressDialog()
            }

            override fun onResponseSuccess(json: JsonObject) {
                val jsonData = getJsonData(json)
                if (jsonData != null) {
                    if (jsonData.isJsonArray) {
                        val data = jsonData.asJsonArray
                        val it: Iterator<JsonElement> = data.iterator()
                        val gson = Gson()
                        while (it.hasNext()) {
                            gson.fromJson(it.next(), SettingNotificationInfo::class.java)?.let { info ->
                                valueMap[info.group]=info.value
                            }
                        }
                    }
                }
                dismissProgressDialog()
                // Rebuilds the level that was open when the reply arrived, so the toggled row
                // shows the value returned by the server.
                showLevel(currentLevel, true)
            }
        })
    }

    override fun onBackPressed() {
        // From a category level, back returns to the home list; only from home does it leave the
        // screen.
        if (currentLevel == homeLevel) {
            super.onBackPressed()
        } else {
            openLevel(homeLevel)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Same rule as onBackPressed, except that this calls finish directly.
            R.id.iv_back -> {
                if (currentLevel == homeLevel) {
                    finish()
                } else {
                    openLevel(homeLevel)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContentView(R.layout.activity_setting_notification)
        titleView = findViewById(R.id.tv_title)
        // The back control is looked up as a LinearLayout, so the layout's iv_back view must be
        // that type or the cast fails.
        findViewById<LinearLayout>(R.id.iv_back).setOnClickListener(this)
        val list: RecyclerView = findViewById(R.id.list)
        list.setHasFixedSize(true)
        list.layoutManager = LinearLayoutManager(this)
        adapter = SettingNotificationAdapter(this, items)
        adapter.setOnItemClickListener(object : SettingNotificationAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, item: SettingNotificationInfo?) {
                if (currentLevel == homeLevel) {
                    // Home positions 0, 1 and 2 map to levels 1, 2 and 3. For example, tapping the
                    // second row (position 1) opens secondCategory.
                    openLevel(position + 1)
                } else {
                    item?.run {
                        // Only an exact "ON" becomes "OFF". Any other value, including "OFF" or
                        // null, sends "ON".
                        if(value == "ON") {
                            updateSetting(group, "OFF")
                        } else {
                            updateSetting(group, "ON")
                        }
                    }
                }
            }
        })
        list.adapter = adapter
        // The home list is built before loadSettings starts. This works because home rows do not
        // read valueMap; category rows read it only when they are opened.
        openLevel(homeLevel)

        loadSettings()
    }
}
