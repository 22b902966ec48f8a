/*
 * Applies an avatar master-data JSON in the background. It may queue a file download for the
 * "native" asset URL, replaces the stored avatar shop items with the "avatars" array, and then
 * records lastModified. The download is only queued with the system DownloadManager, and its state
 * is kept as JSON in AppGlobals.AppPrefs, where the next run reads it to avoid queueing the same
 * URL again. onPostExecute calls the listener once doInBackground returns, which can be before the
 * queued file has finished downloading.
 */
package com.britevia.amazer.ui.fragment.shop.data

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.AsyncTask

import com.britevia.amazer.AppGlobals
import com.britevia.amazer.data.AmazerDbManager
import com.britevia.amazer.ui.fragment.home2.data.SpineDownloadData
import com.britevia.amazer.ui.fragment.home2.data.SpineDownloadStatus
import com.google.gson.Gson
import com.google.gson.JsonElement

import java.io.File

class AvatarMasterDataGetTask(private val context: Context
                              , private val element: JsonElement
                              , private val lastModified: Long
                              , private val listener: OnFinishListener?): AsyncTask<Void, Void, Void>() {
    private val dbManager = AmazerDbManager.createInstnace(context)

    /**
     * Queues the download into a "bundle" folder under the app's external files directory. It then
     * overwrites the stored SpineDownloadData with status downloading, the URL, the target path
     * and the id returned by enqueue.
     */
    fun downloadFile(fileUrl: String, filename: String) {
        val directory = File(context.getExternalFilesDir(null), "bundle")
        if(!directory.exists())
            directory.mkdirs()
        val dest = File(directory, filename)

        val request = DownloadManager.Request(Uri.parse(fileUrl)).apply {
            setTitle("Downloading a file")
            setDescription("Downloading spine file")
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
            setDestinationUri(Uri.fromFile(dest))
            setAllowedOverMetered(true)
            setAllowedOverRoaming(true)

        }
        val down_manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        val downloadId = down_manager.enqueue(request)

        val spine_download_data = SpineDownloadData().apply {
            status = SpineDownloadStatus.downloading
            this.downloadUrl = fileUrl
            this.filePath = dest.absolutePath
            this.downloadId = downloadId
        }

        AppGlobals.AppPrefs.setSpineDownloadData(context, Gson().toJson(spine_download_data))
    }

    override fun doInBackground(vararg params: Void?): Void? {
        if (element.isJsonObject) {
            element.asJsonObject?.let {
                if(it.has("assets") && it.get("assets").isJsonObject) {
                    val assetObj = it.get("assets").asJsonObject
                    if(assetObj != null && assetObj.has("native")) {
                        val downloadUrl = assetObj.get("native").asString
                        // A match compares URLs only; the stored status is not checked. If the
                        // prefs value is missing, cannot be parsed or throws, isDownloaded stays
                        // false and a new download is queued.
                        var isDownloaded = false
                        try {
                            AppGlobals.AppPrefs.getSpineDownloadData(context)?.let { spineDownloadData ->
                                val spineData = Gson().fromJson(spineDownloadData, SpineDownloadData::class.java)
                                if(spineData.downloadUrl.equals(downloadUrl))
                                    isDownloaded = true
                            }
                        } catch (e: Exception) { }

                        if(!isDownloaded) {
                            // The file name is the current time in milliseconds plus ".dk", so
                            // repeated downloads do not reuse a path.
                            downloadFile(downloadUrl, "${System.currentTimeMillis()}.dk")
                        }
                    }
                }
                if (it.has("avatars") && it.get("avatars").isJsonArray) {
                    val gson = Gson()
                    val data = it.get("avatars").asJsonArray

                    // Every stored item is deleted before the new ones are inserted, so an empty
                    // array leaves the table empty; items that Gson parses as null are skipped.
                    dbManager.deleteAllAvatarShopItemInfos()

                    for (avatarJson in data.iterator()) {
                        val item = gson.fromJson(avatarJson, ShopItemInfo::class.java) ?: continue
                        dbManager.addAvatarShopItemInfo(item)
                    }

                    // lastModified is saved only when an "avatars" array was present, so a
                    // response without one keeps the old timestamp.
                    context?.let { context ->
                        AppGlobals.AppPrefs.setLastModifiedAvatarMasterdata(context, lastModified)
                    }
                }
            }
        }
        return null
    }

    override fun onPostExecute(result: Void?) {
        listener?.onFinish()
    }

    interface OnFinishListener {
        fun onFinish()
    }
}
