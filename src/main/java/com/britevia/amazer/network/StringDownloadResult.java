/*
 * Carries the IOException, if any, from a text download.
 */
package com.britevia.amazer.network;

import java.io.IOException;

class StringDownloadResult {
    IOException exception;
}
