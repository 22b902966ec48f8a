package com.britevia.amazer.ui.fragment.home2.data

import androidx.annotation.Keep

@Keep
enum class SpineDownloadStatus {
    none,
    downloading,
    download_complete,      // 3개의 파일 다운로드 완료 (atlas, png, json)
    complete,               // 3개의 파일 다운로드 완료 + 사이즈 확인 완료
    fail
}
