/*
 * Callback contract for download progress (percent, total bytes, bytes so far) and failures.
 */
package com.zentero.mdm.common

interface DownloadProgress {

    fun onDownloadProgress(progress: Int, total: Long, current: Long)

    fun onError(e: Exception)
}
