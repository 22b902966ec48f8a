/*
 * Checks whether an avatar's downloaded atlas, png and json files match the lengths recorded in a
 * SpineDownloadData, and extracts a zip archive into a target folder. unzip reads entry names as
 * EUC-KR through the Apache Ant ZipFile and walks the entries with a private Enumeration helper.
 * It writes each file entry under the target path and returns the absolute paths of the files it
 * wrote, so a caller can use that list to fill in the file paths that hasAvatarFiles later checks.
 */
package com.britevia.amazer.ui.fragment.home2

import com.britevia.amazer.ui.fragment.home2.data.SpineDownloadData
import com.britevia.amazer.ui.fragment.home2.data.SpineDownloadStatus
import java.io.BufferedInputStream
import java.io.File
import java.io.IOException
import org.apache.tools.zip.ZipFile

object AmazerUtils {

    @JvmStatic
    fun hasAvatarFiles(info: SpineDownloadData): Boolean {
        // Returns true only when the status is complete, all three paths are set, and each file's
        // length equals its recorded length; File.length() returns 0 for a missing file, so a
        // missing file passes only if 0 was recorded.
        if (info?.status == SpineDownloadStatus.complete) {
            //atlas file 길이 체크
            var atlasChecked = false
            info.atlasFilePath?.let {
                val atlasFile = File(it)
                if (atlasFile.length() == info.atlasFileLength) {
                    atlasChecked = true
                }
            }

            //png file 길이 체크
            var pngChecked = false
            info.pngFilePath?.let {
                val pngFile = File(it)
                if (pngFile.length() == info.pngFileLength) {
                    pngChecked = true
                }
            }

            //json file 길이 체크
            var jsonChecked = false
            info.jsonFilePath?.let {
                val jsonFile = File(it)
                if (jsonFile.length() == info.jsonFileLength) {
                    jsonChecked = true
                }
            }

            if (atlasChecked && pngChecked && jsonChecked)
                return true
        }

        return false
    }

    @JvmStatic
    @Throws(IOException::class)
    fun unzip(zipFilePath: String, targetPath: String): ArrayList<String> {
        // "euc-kr" sets how entry names are decoded, so Korean file names come out correctly.
        val zipFile = ZipFile(File(zipFilePath), "euc-kr")
        try {
        val entries = zipFile.entries

        val filePathList = ArrayList<String>()
        entries.forEach {
            // Directory entries are never written; parent folders are created from the file paths
            // instead.
            if (!it.isDirectory) {
                //create file
                BufferedInputStream(zipFile.getInputStream(it)).use { input ->
                    try {
                        val file = File(targetPath, it.name)
                        // skip entries that would be written outside targetPath
                        if (file.canonicalPath.startsWith(File(targetPath).canonicalPath + File.separator)) {
                            file.parentFile?.mkdirs()
                            file.outputStream().buffered(1024).use {
                                input.copyTo(it)
                            }

                            // Only files actually written are listed, so skipped or failed entries
                            // are absent from the result.
                            filePathList.add(file.absolutePath)
                        }
                    } catch (e: Exception) {
                        // entries that fail to extract are skipped
                    }
                }
            }
        }

        return filePathList
        } finally {
            // Closing in finally releases the archive even when reading the entries throws.
            zipFile.close()
        }
    }

    /**
     * Copies the Enumeration into a list so the Kotlin forEach can walk it.
     */
    private inline fun <E> java.util.Enumeration<E>.forEach(action: (E) -> Unit) {
        java.util.Collections.list(this).forEach(action)
    }

    private fun fdsa() {
        val firstLine = readLine()
        val secondLine = readLine()

        // 첫번째 라인 분석
        var firstInput = firstLine?.split(" ")
        if (firstInput?.size != 2) {
            print("first line input failed!")
            return
        }

        var inputLen = -1
        try {
            inputLen = firstInput[0].toInt()
        } catch (e:Exception) {}
        var orderType = -1
        try {
            orderType = firstInput[1].toInt()
        } catch (e:Exception) {}

        if (inputLen == -1 || orderType == -1) {
            print("input failed!! - first line input only number!")
            return
        }

        // 두번째 라인 분석
        firstInput = secondLine?.split(" ")
        val num = IntArray(inputLen)
        var numSize = 0
        if (firstInput?.size == inputLen) {
            for (str in firstInput!!) {
                try {
                    num[numSize] = str.toInt()
                    numSize++
                } catch (e:Exception) {
                    print("input failed!! - second line input only number!")
                    return
                }
            }
        } else {
            print("second line input need $inputLen count.")
            return
        }

        while (!isSameList(num)) {
            num.sort()
        }
    }

    /**
     * Returns true when every element equals the first; an empty array returns true, since the
     * loop never reads list[0].
     */
    fun isSameList(list:IntArray): Boolean {
        for (value in list) {
            if (value != list[0]) {
                return false
            }
        }
        return true
    }
}
