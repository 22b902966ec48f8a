/*
 * Holds a downloaded file or the IOException that stopped the download.
 */
package com.britevia.amazer.network;

import java.io.File;
import java.io.IOException;

class FileDownloadResult {
    File file;
    IOException exception;
}
