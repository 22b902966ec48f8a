/*
 * Reads a legacy Excel workbook that the user picks, turns each sheet column after the first into
 * a recipient item, lists the items, and on confirmation sends each one a chat message. Each send
 * writes the message under a Firebase chat room key built from both user idxs; if that write
 * succeeds, it also posts the message to a REST endpoint. A background coroutine sends the items
 * one at a time. It waits on an AtomicBoolean that the Firebase completion callback sets before
 * moving to the next item. The server time offset fetched in onCreate adjusts the REST timestamp,
 * and onDestroy sets exit so the final dialog is skipped.
 */
package com.britevia.amazer.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.britevia.amazer.AppGlobals
import com.britevia.amazer.R
import com.britevia.amazer.common.ServerClock
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue

import feed.TicketChooseHandler

import dialogs.InfoDialog

import java.io.InputStream
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean

import jxl.Workbook

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AdminSendDMActivity : ApiBaseActivity(), View.OnClickListener {

    private var mRecyclerView: RecyclerView? = null
    private var mAdapter: TicketChooseHandler? = null

    /**
     * The adapter shares this list and readExcelFile appends to it. Nothing here clears it, so
     * loading a second file adds to the items already shown.
     */
    var mListData = ArrayList<TicketChooseHandler.Item>()

    /**
     * Set only in onDestroy and read after the send loop, so no dialogs are touched once the
     * activity is gone.
     */
    var exit = false

    private val mFirebase = FirebaseDatabase.getInstance()

    private val REQUEST_SELECT_FILE = 22
    /**
     * Stays 0 until the ServerClock fetch succeeds, so until then the REST timestamp is plain
     * local time.
     */
    private var serverTimeOffset: Long = 0

    private fun readExcelFile(inputStream: InputStream) {
        var workbook: Workbook? = null
        try {
            // Create a workbook from the input stream
            workbook = Workbook.getWorkbook(inputStream)

            // Get the first sheet from the workbook
            val sheet = workbook.getSheet(0)

            // 0 Row : idx
            // 1 Row : Contents

            if (sheet != null) {

                // Get the number of rows and columns in the sheet
                val numRows = sheet.getRows()
                // The column count comes from the length of the last row.
                val numCols = sheet.getRow(numRows - 1).size
                // Iterate through the cells in the sheet and do something with the data
                //열
                for (colIndex in 1 until numCols) {

                    val item = TicketChooseHandler.Item()
                    if (numRows > 0) {
                        for (rowIndex in 0 until numRows) {

                            val cellR = sheet.getCell(colIndex, rowIndex)
                            val cellRow = cellR.contents
                            // Only rows 0 and 1 are kept; cells in any later rows are read but
                            // ignored.
                            when (rowIndex) {
                                0 -> item.userIdx = cellRow //idx
                                1 -> item.msg = cellRow //contents
                            }
                        }
                    }

                    mListData.add(item)
                }
            }

            // The list is refreshed once, after all columns are added.
            mAdapter?.notifyDataSetChanged()
        } finally {
            // The workbook closes even when parsing throws, and the exception then reaches the
            // catch in onActivityResult.
            workbook?.close()
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        imageReturnedIntent: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent)

        if (requestCode == REQUEST_SELECT_FILE) {
            if (resultCode == RESULT_OK) {
                val uri = imageReturnedIntent?.data

                try {
                    var inputStream: InputStream? = null
                    if (uri != null) {
                        // Any failure here or in reading the sheet shows a toast.
                        inputStream = applicationContext.contentResolver.openInputStream(uri);
                    }

                    if (inputStream != null) {
                        // use closes the stream after reading; any failure falls to the catch
                        // below and shows the toast.
                        inputStream.use { readExcelFile(it) }
                    }
                } catch (e: Exception) {
                    Log.e("admin.senddm", "excel read fail", e)
                    Toast.makeText(this, "excel 파일을 읽을 수 없습니다.", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.btn_get -> {
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                // This MIME type limits the chooser to the older .xls format.
                intent.type = "application/vnd.ms-excel"
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivityForResult(Intent.createChooser(intent, "Open"), REQUEST_SELECT_FILE)
            }

            R.id.btn_send -> {
                if (mListData.size != 0) {
                    val dialog = InfoDialog().setConfirmMessage(
                        getString(R.string.app_name),
                        "해당 유저들에게 DM을 보내겠습니까?\n* 주의 *\n취소할 수 없습니다.",
                        "보내기",
                        "취소"
                    )

                    dialog.setConfirmCallback(object : InfoDialog.ConfirmCallback {
                        override fun onConfirm() {
                            showProgressDialog()

                            var count = 0

                            // The outer coroutine runs on Main so the dialogs can be touched. The
                            // sending loop runs in a child job on Default, and count is read only
                            // after join, once every item has been handled.
                            GlobalScope.launch(Dispatchers.Main) {
                                val job: Job = launch(Dispatchers.Default) {

                                    val isFinish: AtomicBoolean = AtomicBoolean(false)

                                    for (i in mListData) {
                                        // The flag is reset before each send so the wait below
                                        // blocks until this item's own Firebase callback fires.
                                        isFinish.set(false)
                                        if (sendDM(i, isFinish)) {
                                            // sendDM returns true once a room key was built and
                                            // the write started, so count does not confirm that
                                            // the write or the REST call succeeded.
                                            count++
                                        }

                                        //채팅 생성 응답 대기
                                        while (!isFinish.get()) {
                                            // Polling every 100 ms keeps the sends strictly one
                                            // after another.
                                            delay(100)
                                        }
                                    }
                                }
                                job.join()

                                if (exit) {
                                    return@launch
                                }

                                dismissProgressDialog()

                                showInfoDialog("${count.toString()} 에게 DM을 보냈습니다.")
                            }
                        }

                        override fun onCancel() {

                        }
                    })
                    dialog.show(supportFragmentManager, "info_dialog")
                } else {
                    Toast.makeText(this, "excel 파일을 불러와 주세요.", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.hide()
        setContentView(R.layout.activity_admin_send_dm)

        mRecyclerView = findViewById<RecyclerView>(R.id.list)
        mRecyclerView?.setHasFixedSize(true)

        mRecyclerView?.layoutManager = LinearLayoutManager(this)

        mAdapter = TicketChooseHandler(this, mListData)
        mAdapter?.setOnItemClickListener(ItemClickListener())
        mRecyclerView?.setAdapter(mAdapter)

        //서버 시간 설정
        val offsetRef = mFirebase.getReference("blockUser")
        ServerClock(offsetRef).fetchTimeOffset { isSuccess, offset ->
            if (isSuccess) {
                // Arithmetic example: if local time is 1000 when offset 50 arrives, this stores
                // 950. A send at local 2000 then uses 2000 - 950 = 1050.
                serverTimeOffset = System.currentTimeMillis() - offset
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        exit = true
    }

    fun sendDM(
        info: TicketChooseHandler.Item,
        isFinish: AtomicBoolean
    ): Boolean {

        var isSend = true
        val map = HashMap<String, Any?>()
        // If user info cannot be read, the profile fields are simply left out of the message.
        try {
            map["profileImgUrl"] = MainActivity.userInfo.profile_img
            map["userName"] = MainActivity.userInfo.nickname
        } catch (e: Exception) {
        }
        map["user_idx"] = AppGlobals.AppPrefs.getLoginIdx(this)
        map["type"] = "TEXT"
        map["msg"] = info.msg
        // A Firebase placeholder that the database replaces with its own write time.
        map["time"] = ServerValue.TIMESTAMP

        // Chat room key: the smaller user idx comes first
        var idx: String? = null
        // Both users get the same key whatever the order: idxs 7 and 12 give "7x12" from either
        // side. A non-numeric or null userIdx leaves idx null, and that item is reported as not
        // sent.
        try {
            val myIdx: Int = AppGlobals.AppPrefs.getLoginIdx(this).toInt()
            val yourIdx: Int = info.userIdx!!.toInt()

            if (myIdx < yourIdx) {
                idx = "${myIdx}x${yourIdx}"
            } else {
                idx = "${yourIdx}x${myIdx}"
            }

        } catch (e: Exception) {
        }

        if (idx != null) {
            Log.e("admin.senddm", "sendDM ${map}")
            mFirebase
                .getReference("chat")
                .child(idx)
                .push()
                .setValue(map) { error, ref ->
                    if (error == null) {
                        mRestrulApiService.getApi()
                            .sendChatMessage(
                                "https://service.example/chat/send/user", // API URL for sending chats
                                info.userIdx,
                                "text", // Message type
                                info.msg, // Message content
                                System.currentTimeMillis() - serverTimeOffset, // Timestamp for when the message was sent
                                "N"
                            )
                            .enqueue(object : Callback<ResponseBody> {
                                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                                    Log.e("admin.senddm", "sendDM api fail")
                                }

                                override fun onResponse(
                                    call: Call<ResponseBody>,
                                    response: Response<ResponseBody>
                                ) {
                                    // The response body is not read; success is only logged.
                                    if (response.isSuccessful && response.code() == 200) {
                                        Log.e("admin.senddm", "sendDM api success")
                                    }
                                }
                            })
                    }
                    isFinish.set(true)
                }
        } else {
            isFinish.set(true)
            isSend = false
        }

        return isSend
    }

    /**
     * A no-op listener; tapping a row does nothing.
     */
    class ItemClickListener : TicketChooseHandler.OnItemClickListener {

        override fun onItemClick(position: Int, item: TicketChooseHandler.Item?) {

        }

    }
}
