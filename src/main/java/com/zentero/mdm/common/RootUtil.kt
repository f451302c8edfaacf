package com.zentero.mdm.common

import android.os.Build
import android.util.Log
import java.io.BufferedReader
import java.io.InputStreamReader
import mdm.ui.actions.MainActivityRunnable

/**
 * RootUtil provides simple methods for managing root privileges.
 *
 */
object RootUtil {

    /** Whether internal result is root or not */
    @Volatile
    var internalRootResult = false

    /** Get whether the device is known to be rooted. */
    fun basedOnManufacturerInternalResult(): Boolean {
        return internalRootResult
    }

    /**
     * Runs [cmd] through "su" on a background thread. The command output is passed to
     * [onSuccess]; any error is passed to [onError].
     */
    fun executeShell(
        cmd: String,
        onError: (Throwable) -> Unit,
        onSuccess: (String) -> Unit,
    ) {
        // Both callbacks run on this new thread, not the caller's, so UI work inside them must be
        // posted back by the caller.
        Thread(MainActivityRunnable(cmd, onSuccess, onError)).start()
    }

    /** The body of executeShell's thread. */
    @JvmStatic
    fun runShellCommand(cmd: String, onSuccess: (String) -> Unit, onError: (Throwable) -> Unit) {
            try {
                logRootDetectionAttempt()
                val process = Runtime.getRuntime().exec("su", null, null)
                val os = process.outputStream
                // The command goes to su's stdin. Closing the stream ends su's input, so the shell
                // exits and the read loop below reaches end of stream instead of blocking.
                os.write(cmd.toByteArray(Charsets.UTF_8))
                os.flush()
                os.close()
                val reader = BufferedReader(InputStreamReader(process.inputStream))
                var read: Int
                val buffer = CharArray(4096)
                val output = StringBuffer()
                // read returns -1 at end of stream, which ends the loop.
                while (reader.read(buffer).also { read = it } > 0) {
                    output.append(buffer, 0, read)
                }
                reader.close()
                // The output is drained before waiting, so a full pipe cannot stall the child. The
                // exit status is not checked, so any output, even empty, goes to onSuccess.
                process.waitFor()
                onSuccess(output.toString())
            } catch (e: Exception) {
                onError(e)
            }
    }

    /**
     * Checks whether the device is rooted. The su lookup is skipped when the result is already
     * known, on IIYAMA devices and when the model is blank.
     *
     * @return Whether the device is rooted or not.
     */
    fun isDeviceRooted(): Boolean {
        // A true cached flag short-circuits to true. IIYAMA devices and blank models return the
        // cached flag without starting a process.
        return if (
            basedOnManufacturerInternalResult() || Extensions.upperCaseWithNormalize(Build.MANUFACTURER) == "IIYAMA" || Build.MODEL.isBlank()
        ) {
            internalRootResult
        } else {
            checkRootMethod() || internalRootResult
        }
    }

    /** Log attempts for rooted detecting. */
    fun logRootDetectionAttempt() {
        Log.d("RootUtil", "Root detection via ${Build.MANUFACTURER}")
    }

    /**
     * Get whether the device is rooted via a simple hack.
     *
     * @return True if the su lookup command found a su binary.
     */
    private fun checkRootMethod(): Boolean =
        !ExecShell().executeCommand(ShellCmd.CHECK_SU_BINARY).isNullOrEmpty()

    class ExecShell {
        fun executeCommand(shellCmd: ShellCmd): ArrayList<String>? {
            val fullResponse = ArrayList<String>()
            val localProcess = try {
                Runtime.getRuntime().exec(shellCmd.command)
            } catch (e: Exception) {
                // exec throws when /system/xbin/which cannot be started, which makes
                // checkRootMethod false.
                return null // tried to run the command & root isn't available
            }
            val reader = BufferedReader(
                InputStreamReader(localProcess.inputStream)
            )
            var line: String?
            try {
                while (reader.readLine().also { line = it } != null) {
                    Log.d(TAG, "--> Line received: $line")
                    fullResponse.add(line.orEmpty())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            reader.close()
            localProcess.destroy()
            Log.d(TAG, "--> Full response was: $fullResponse")
            return fullResponse
        }

        companion object {
            private val TAG = RootUtil::class.java.name
        }
    }

    enum class ShellCmd(val command: Array<String>) {
        /**
         * The array form runs the binary directly, with no shell parsing.
         */
        CHECK_SU_BINARY(arrayOf("/system/xbin/which", "su"))
    }
}
