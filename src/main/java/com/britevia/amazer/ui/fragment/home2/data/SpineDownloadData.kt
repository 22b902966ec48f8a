/*
 * Tracks one Spine download: URL, id, SpineDownloadStatus, and atlas, png and json paths and byte
 * lengths.
 */
package com.britevia.amazer.ui.fragment.home2.data

import androidx.annotation.Keep

@Keep
data class SpineDownloadData(
    var filePath: String? = null,
    var downloadUrl: String? = null,
    var downloadId: Long = -1L,
    var status: SpineDownloadStatus = SpineDownloadStatus.none,
    var atlasFilePath: String? = null,
    var pngFilePath: String? = null,
    var jsonFilePath: String? = null,
    var atlasFileLength: Long = -1L,
    var pngFileLength: Long = -1L,
    var jsonFileLength: Long = -1L,
)
