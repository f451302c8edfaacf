/*
 * Helpers for an APK update flow: downloading a file over HTTP into app storage with progress
 * callbacks, reading an installed package's version code, installing an APK through a
 * PackageInstaller session or by piping a pm install command into su, and retrying an activity
 * launch with backoff. downloadFile reports through a DownloadProgress and returns the file or
 * null. Both install routines report their outcome as a "com.zentero.mdm.INSTALL_COMPLETE" intent:
 * the session routine through a PendingIntent handed to commit, or a local broadcast on failure,
 * and the root routine through a local broadcast in every case. The two silent-install entry
 * points only start a thread running an UpdateSilentlyTask, while runSessionInstall and
 * runRootInstall do their work synchronously on the calling thread. The Throwable helpers flatten
 * errors into one-line strings for logs and users.
 */
package com.zentero.mdm.common

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import android.webkit.MimeTypeMap

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.zentero.mdm.MainActivity

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

import mdm.install.tasks.UpdateSilentlyTask

object Extensions {
    /**
     * Tạo IntentSender để nhận kết quả sau khi cài đặt xong.
     */
    private fun Context.createIntentSender(sessionId: Int, packageName: String?): IntentSender {
        // Mutable, so the installer can fill in its status; a mutable one must name its package.
        val intent = Intent("com.zentero.mdm.INSTALL_COMPLETE").apply {
            setPackage(this@createIntentSender.packageName)
            // PACKAGE_NAME is added only when non-null, so a receiver may find it absent.
            packageName?.let { putExtra("PACKAGE_NAME", it) }
        }
        // The session id is the request code, so each session gets a distinct PendingIntent; with
        // a shared code, getBroadcast would return the earlier one with its old PACKAGE_NAME
        // extra, because extras are not part of PendingIntent matching.
        val pendingIntent = PendingIntent.getBroadcast(
            this,
            sessionId, // Dùng sessionId làm request code
            intent,
            PendingIntent.FLAG_MUTABLE
        )
        return pendingIntent.intentSender
    }
    /**
     * Deletes destFile if present, then removes every regular file in dir whose name starts with
     * "release" or ends in ".tmp". Subdirectories are left alone, and a null listing (dir missing
     * or unreadable) skips the sweep.
     */
    private fun processFile(destFile:File, dir: File){
        if (destFile.exists()) {
            destFile.delete()
        }
        val files = dir.listFiles()
        if (files != null) {
            for (file in files) {
                if (file.isFile) {
                    // Xóa file rác
                    val name = file.name
                    if (name.startsWith("release") || name.endsWith(".tmp")) {
                        file.delete()
                    }
                }
            }
        }
    }
    /**
     * Any status other than 200 throws, with the code and the link in the message; the caller's
     * catch turns it into onError.
     */
    private fun throwServerError(responseCode:Int, link:String){
        if (responseCode != HttpURLConnection.HTTP_OK) {
            throw Exception("Server error: $responseCode - Link: $link")
        }
    }
    /**
     * Downloads into release.apk under the external files dir, or under cacheDir when that is
     * null, and returns the file on success. Every failure path calls onError once and returns
     * null, so a null result has already been reported.
     */
    fun Context.downloadFile(strUrl: String, progressHandler: DownloadProgress): File? {
        val dir: File = getExternalFilesDir(null) ?: cacheDir
        var destFile = File(dir, "release.apk")

        try {
            // Deleting destFile first lets createNewFile succeed, since createNewFile returns
            // false when the file already exists.
            processFile(destFile, cacheDir)

            // Thử tạo lại
            if (!destFile.createNewFile()) {
                // Nếu tạo lại thất bại -> Dùng file tạm
                destFile = File.createTempFile("release_v", ".apk", cacheDir)
            }
        }catch (e:Exception){
            Log.e("DownloadFile", "Error creating file: ${e.toDetailedLogString()}")
            // The log gets the full one-line trace, while the handler gets only the trimmed
            // message.
            progressHandler.onError( Exception("Error creating file (Disk may be full): ${e.toUserMessage()}"))
            return null
        }

        try {
            val url = URL(strUrl)
            // The cast holds for http and https URLs; any other scheme throws ClassCastException,
            // which the catch below reports.
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            // Timeout 100s
            connection.connectTimeout = 100000
            // Connecting and each read wait up to 100000 ms; a stall throws SocketTimeoutException
            // into the catch.
            connection.readTimeout = 100000

            connection.connect()
            // 3. Kiểm tra mã phản hồi từ Server
            throwServerError(connection.responseCode, strUrl)
            // contentLength is -1 when the server sends no length, so totalSize can be -1, and the
            // initial callback passes it on unchanged.
            val totalSize = connection.contentLength.toLong()
            progressHandler.onDownloadProgress(0, totalSize, 0)
            // 4. Mở luồng và tải file (4KB buffer)
            connection.inputStream.use { input ->
                FileOutputStream(destFile).use { output ->
                    val buffer = ByteArray(4096)
                    var downloadedSize = 0L
                    var bytesRead: Int

                    // read returns -1 at end of stream, which ends the loop.
                    while (input.read(buffer).also { bytesRead = it } > 0) {
                        output.write(buffer, 0, bytesRead)
                        downloadedSize += bytesRead

                        // Update UI progress
                        if (totalSize > 0) {
                            // For example, 1,500,000 of 3,000,000 bytes gives 150,000,000 /
                            // 3,000,000 = 50. Multiplying before dividing keeps the percent exact,
                            // and Long math avoids Int overflow on large files. Percent updates
                            // fire only when the length is known.
                            val currentPercent = (downloadedSize * 100 / totalSize).toInt()
                            progressHandler.onDownloadProgress(currentPercent,totalSize, downloadedSize)
                        }
                    }
                    output.flush()
                }
            }

            // 5. Thành công
            return destFile

        } catch (e: Exception) {
            // 6. Dọn dẹp file lỗi
            if (destFile.exists()) {
                // Removes the partial file, so a truncated APK is never returned.
                destFile.delete()
            }
            progressHandler.onError(e)
            return null
        }
    }

    /**
     * The type comes only from the URL's extension; the result is null when MimeTypeMap knows no
     * type for it.
     */
    fun getMimeType(url: String): String? {
        val extension: String? = MimeTypeMap.getFileExtensionFromUrl(url)
        return extension?.let {
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(it)
        }
    }
    /**
     * Returns -1L when the package is not installed; any other exception propagates to the caller.
     */
    fun Context.getPackageVersionCode(packageName: String): Long {
        return try {
            val pm = packageManager

            @Suppress("DEPRECATION")
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pm.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0))
            } else {
                pm.getPackageInfo(packageName, 0)
            }

            // longVersionCode, available from Android 9, also includes versionCodeMajor; older
            // releases have only the int versionCode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode.toLong()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // App chưa cài đặt thì trả về -1
            -1L
        }
    }

    /**
     * Đẩy file APK trực tiếp vào PackageInstaller Session.
     */
    fun Context.silentInstallApplication(file: File, packageName: String){
        // **KHÔNG** gọi file.readText()!
        // File đã sẵn sàng tại đường dẫn file.absolutePath
        Thread(UpdateSilentlyTask(packageName, file, this)).start()
    }

    /** The body of silentInstallApplication's thread. */
    @JvmStatic
    fun runSessionInstall(file: File, tag: String, packageName: String, context: Context) {
            // Declared outside try so the catch can close the stream and abandon the session when
            // a step fails.
            var inputStream: FileInputStream? = null
            var session: PackageInstaller.Session? = null
            try {
                Log.i(tag,"Installing $packageName")
                inputStream = FileInputStream(file)
                val packageInstaller: PackageInstaller = context.packageManager.packageInstaller
                // MODE_FULL_INSTALL installs the complete APK; setAppPackageName names the package
                // this session is for.
                val sessionParams = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
                sessionParams.setAppPackageName(packageName)
                val sessionId = packageInstaller.createSession(sessionParams)
                session = packageInstaller.openSession(sessionId)

                // Mở stream để ghi APK vào session
                val out: OutputStream = session.openWrite("COSU", 0, -1)
                // Copies the APK in 64 KiB chunks; the -1 length given to openWrite means the
                // total size is not declared in advance.
                val buffer = ByteArray(65536)
                var c: Int
                while (inputStream.read(buffer).also { c = it } != -1) {
                    out.write(buffer, 0, c)
                }
                // fsync persists the written bytes before the streams close and the session is
                // committed.
                session.fsync(out)
                inputStream.close()
                out.close()

                // Commit session để bắt đầu cài đặt
                val pendingIntent = context.createIntentSender(sessionId, packageName)
                // commit returns at once, and the system later delivers the result as an
                // INSTALL_COMPLETE broadcast through the IntentSender. The log below means only
                // that the commit was submitted.
                session.commit(pendingIntent)
                Log.i(tag,"Installation session committed")
            } catch (e: Exception) {
                Log.w(tag,"PackageInstaller error: ${e.toDetailedLogString()}")
                e.printStackTrace()
                inputStream?.close()
                // abandon discards the session and its staged data.
                session?.abandon()
                val intent = Intent("com.zentero.mdm.INSTALL_COMPLETE").apply {
                    // The failure broadcast is local and carries MainActivity.COMMAND_ID and a
                    // trimmed message, but no PACKAGE_NAME.
                    putExtra("UPGRADE_APK_COMMAND_ID", MainActivity.COMMAND_ID)
                    putExtra("INSTALL_RESULT", e.toUserMessage())
                }
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            }
    }
    /**
     * Cài đặt APK im lặng bằng quyền Root: chạy su rồi gửi lệnh pm install -r <file_path>.
     *
     * @param ctx         Context của ứng dụng
     * @param packageName Tên package của APK
     */
    fun File.silentInstallApplicationWithRoot(ctx: Context, packageName: String){
        // Android: Luôn chạy thao tác IO trên luồng nền (Thread)
        Thread(UpdateSilentlyTask(this, packageName, ctx)).start()
    }

    /** The body of silentInstallApplicationWithRoot's thread. */
    @JvmStatic
    fun runRootInstall(file: File, tag: String, packageName: String, ctx: Context) {
            try {
                val process = Runtime.getRuntime().exec("su")
                val os: OutputStream = process.outputStream
                // -r reinstalls over an existing app and keeps its data.
                val installCommand = "pm install -r ${file.absolutePath}"
                os.write(installCommand.toByteArray())
                os.flush()
                // Closing stdin ends the shell's input, so su runs this one command and exits, and
                // the read loop below then reaches end of stream.
                os.close()

                val reader = BufferedReader(InputStreamReader(process.inputStream))
                val buffer = CharArray(4096)
                val output = StringBuffer()
                var read: Int
                // Reading stdout to end of stream before waitFor keeps the process from blocking
                // on a full output pipe.
                while ((reader.read(buffer).also { read = it }) > 0) {
                    output.append(buffer, 0, read)
                }
                reader.close()
                process.waitFor()
                // Kiểm tra output
                val result = output.toString()
                Log.i(tag, result)

                // The outcome depends only on whether stdout contains "Success". The failure
                // broadcast carries the fixed text "Not Success" and no PACKAGE_NAME.
                if (result.contains("Success")) {
                    Log.d(tag, "silentInstallApplicationWithRoot: success")
                    val intent = Intent("com.zentero.mdm.INSTALL_COMPLETE").apply {
                        putExtra("PACKAGE_NAME", packageName) // Tên package bạn lưu lại khi gọi hàm
                        putExtra("INSTALL_RESULT", "Success")
                        putExtra("UPGRADE_APK_COMMAND_ID", MainActivity.COMMAND_ID)
                    }
                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent)
                } else{
                    val intent = Intent("com.zentero.mdm.INSTALL_COMPLETE").apply {
                        putExtra("UPGRADE_APK_COMMAND_ID", MainActivity.COMMAND_ID)
                        putExtra("INSTALL_RESULT", "Not Success")
                    }
                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent)
                }

            } catch (e: Exception) {
                val intent = Intent("com.zentero.mdm.INSTALL_COMPLETE").apply {
                    putExtra("UPGRADE_APK_COMMAND_ID", MainActivity.COMMAND_ID)
                    putExtra("INSTALL_RESULT", e.toUserMessage())
                }
                // An exception from exec, I/O or waitFor is reported through the same local
                // broadcast, carrying the trimmed message.
                LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent)
            }
    }

    /**
     * Thử khởi chạy activity liên tục cho đến khi thành công.
     *
     * @return Job (Coroutine) đang chạy. Dùng Job.cancel() để dừng lại.
     */
    fun startActivityUntilSuccess(
        context: Context,
        packageName: String,
        className: String,
        initialDelayMs: Long = 1000L,
        maxDelayMs: Long = 10000L,
        maxDurationMs: Long = 300000L // 5 phút
    ): Job {
        val TAG = "RedirectToMainApp"
        val intent = Intent(Intent.ACTION_MAIN)
        intent.setComponent(ComponentName(packageName, className))
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // Tạo Coroutine scope mới cho việc retry
        val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

        // The scope has its own SupervisorJob and runs on Main, so retries continue regardless of
        // any caller scope until the activity starts, the time runs out, or the returned Job is
        // cancelled.
        return scope.launch {
            // withTimeoutOrNull returns null only when maxDurationMs elapses; the break after a
            // successful start yields a non-null Unit.
            val result = withTimeoutOrNull(maxDurationMs) {
                var currentDelay = initialDelayMs
                while (isActive) {
                    try {
                        // Cố gắng khởi động lại app
                        context.startActivity(intent)
                        Log.d(TAG, "Activity started successfully")
                        // Success means only that startActivity did not throw.
                        break
                    } catch (e: Exception) {
                        Log.e(TAG, "Failed to start activity: ${e.toDetailedLogString()}")
                        delay(currentDelay)
                        // The delay doubles each time: with the defaults it is 1000, 2000, 4000
                        // and 8000 ms, then capped at 10000.
                        currentDelay = (currentDelay * 2).coerceAtMost(maxDelayMs)
                    }
                }
            }
            if (result == null) {
                Log.e(TAG, "Failed to start activity within $maxDurationMs ms")
            }
        }
    }

    /**
     * Collapses a stack trace into one line: newlines become spaces, and the tab before each frame
     * becomes " -> ". The result is capped at 4000 characters.
     */
    fun Throwable.toDetailedLogString(): String {
        return this.stackTraceToString()
            .replace("\n", " ") // gộp thành 1 dòng
            .replace("\t", " -> ")
            .trim()
            .take(4000) // chỉ đề phòng log quá dài
    }

    /**
     * Uses the message, or "Unexpected error" when it is null, then flattens it to one line and
     * cuts it to maxLen characters (200 by default).
     */
    fun Throwable.toUserMessage(maxLen: Int = 200): String {
        return (this.message ?: "Unexpected error")
            .replace("\n", " ")
            .trim()
            .take(maxLen)
    }

    /**
     * Locale.ROOT keeps the result independent of the device locale; the Turkish locale, for
     * example, would map "i" to a dotted capital I.
     */
    fun upperCaseWithNormalize(string: String) = string.uppercase(Locale.ROOT)
}
