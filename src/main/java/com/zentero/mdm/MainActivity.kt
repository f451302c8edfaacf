/*
 * Runs the main screen: on creation it reads update extras from the launching intent and compares
 * the installed player package's version code with the one the view model loads. When an update is
 * requested or the versions differ, it hides the setting buttons, shows the download views and
 * starts a background thread that downloads an APK and passes the file to upgradeApk. upgradeApk
 * chooses a root or non-root silent install. The companion object gives helper classes, which are
 * built with this activity, static access to its private methods. COMMAND_ID keeps the command id
 * of the latest launching intent for the whole process.
 */
package com.zentero.mdm

import activity.callbacks.CallbackAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.dispatch.IndexedTaskRunnable
import com.zentero.mdm.common.DownloadProgress
import com.zentero.mdm.common.Extensions
import com.zentero.mdm.common.Extensions.downloadFile
import com.zentero.mdm.common.Extensions.getPackageVersionCode
import com.zentero.mdm.common.Extensions.silentInstallApplication
import com.zentero.mdm.common.Extensions.silentInstallApplicationWithRoot
import com.zentero.mdm.common.RootUtil
import com.zentero.mdm.databinding.ActivityMainBinding
import com.zentero.mdm.receiver.DeviceAdmin
import com.zentero.mdm.receiver.InstallCompleteReceiver
import com.zentero.mdm.receiver.MdmService
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import mdm.ui.actions.MainActivityClickListener
import mdm.ui.actions.MainActivityRunnable
import mdm.ui.actions.MainActivityTask

private const val TAG = "MainActivity"

@AndroidEntryPoint(AppCompatActivity::class)
class MainActivity : Hilt_MainActivity() {


    /**
     * Assigned in onCreate before any visibility helper runs, because every helper reads binding;
     * touching it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivityMainBinding

    private val viewModel by viewModels<MainViewModel>()
    private lateinit var devicePolicyManager: DevicePolicyManager
    private lateinit var componentName: ComponentName
    /**
     * Separate receiver instances, one for the LocalBroadcastManager registry and one for the
     * context registry, so onDestroy removes each from the registry it was added to.
     */
    private val localInstallReceiver = InstallCompleteReceiver()
    private val installReceiver = InstallCompleteReceiver()

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Visibility is set on the inflated views directly, so it can run before setContentView
        // attaches them.
        binding = ActivityMainBinding.inflate(layoutInflater)
        devicePolicyManager =
            getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        componentName = ComponentName(this, DeviceAdmin::class.java)
        Log.d(TAG, "Main Activity Started... ")
        changeVisibilitySettingButtons(invisible = false)
        changeVisibilityDownloadComponents(invisible = true)
        setContentView(binding.root)
        setClickListeners()
        // Overwritten for every launching intent; it becomes an empty string when the extra is
        // absent.
        COMMAND_ID = intent?.getStringExtra("UPGRADE_APK_COMMAND_ID") ?: ""
        val needToUpdate = intent?.getBooleanExtra("UPDATE_SILENTLY", false) ?: false
        val updateUrl = intent?.getStringExtra("UPDATE_URL") ?: ""
        val isNeedToUpdateMdm = intent?.getBooleanExtra("IS_MDM_UPDATE", false) ?: false
        // The suspend version check runs in lifecycleScope, so it is cancelled if the activity is
        // destroyed first; the download thread it may start is not tied to the lifecycle.
        lifecycleScope.launch {
            val isLastVersion = isOctopusLastVersion()
            Log.d(TAG, "needToUpdate: $needToUpdate")
            Log.d(TAG, "updateUrl: $updateUrl")
            // Example: no UPDATE_SILENTLY flag, installed version 41 and server version 42 gives
            // isLastVersion false, so the download still starts.
            if (needToUpdate || !isLastVersion) {
                changeVisibilitySettingButtons(true)
                changeVisibilityDownloadComponents(false)

                // An empty UPDATE_URL falls back to the default release address, and start() runs
                // the download runnable on a new thread.
                downloadApk(
                    updateUrl.ifEmpty { "https://octoservice.net/storage/android/release.apk" }) { upgradeApk(
                    it,
                    isNeedToUpdateMdm
                ) }.start()
            }
        }
        // Runs on every creation, so RootUtil.internalRootResult is refreshed each time the
        // activity is created.
        controlAndSetRootResult()
        registerReceiver()
    }

    @SuppressLint("MissingSuperCall")
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Runs for every new intent, whatever its extras, before the update flag is checked.
        changeVisibilitySettingButtons(true)
        changeVisibilityDownloadComponents(false)
        // Unlike onCreate, no version comparison is made here; only an explicit UPDATE_SILENTLY
        // flag starts a download.
        COMMAND_ID = intent?.getStringExtra("UPGRADE_APK_COMMAND_ID") ?: ""
        val needToUpdate = intent?.getBooleanExtra("UPDATE_SILENTLY", false) ?: false
        val updateUrl = intent?.getStringExtra("UPDATE_URL") ?: ""
        val isNeedToUpdateMdm = intent?.getBooleanExtra("IS_MDM_UPDATE", false) ?: false

        if (needToUpdate) {
            if (updateUrl.isNotEmpty()) {
                downloadApk(updateUrl) { upgradeApk(it, isNeedToUpdateMdm) }.start()
            } else {
                downloadApk("https://octoservice.net/storage/android/release.apk") {
                    upgradeApk(
                        it,
                        isNeedToUpdateMdm
                    )
                }.start()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Stops MdmService each time the activity comes to the foreground.
        stopService(Intent(this, MdmService::class.java))
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localInstallReceiver)
        // Safe only because registerReceiver always runs in onCreate; unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        unregisterReceiver(installReceiver)
    }


    private fun changeVisibilityDownloadComponents(invisible: Boolean) {
        binding.errorTv.visibility = if (invisible) View.INVISIBLE else View.VISIBLE
        binding.progressIndicator.visibility = if (invisible) View.INVISIBLE else View.VISIBLE
        binding.upgradeInfoTv.visibility = if (invisible) View.INVISIBLE else View.VISIBLE
        // Progress resets to 0 on every call, whether the views are being shown or hidden.
        binding.progressIndicator.progress = 0
    }

    private fun changeVisibilitySettingButtons(invisible: Boolean) {
        binding.activateDeviceOwnerBtn.visibility = if (invisible) View.INVISIBLE else View.VISIBLE
        binding.disableDeviceOwnerBtn.visibility = if (invisible) View.INVISIBLE else View.VISIBLE
        binding.manualUpdateBtn.visibility = if (invisible) View.INVISIBLE else View.VISIBLE
        binding.configBtn.visibility = if (invisible) View.INVISIBLE else View.VISIBLE
    }


    private fun setClickListeners() {
        // The index passed to each listener picks its action; the three buttons use 0, 1 and 2.
        binding.activateDeviceOwnerBtn.setOnClickListener(MainActivityClickListener(this, 0))
        binding.disableDeviceOwnerBtn.setOnClickListener(MainActivityClickListener(this, 1))
        binding.manualUpdateBtn.setOnClickListener(MainActivityClickListener(this, 2))
    }

    /**
     * Follows the same callback order as controlAndSetRootResult: the first callback of
     * executeShell launches the player directly, and the second runs a HOME-intent query.
     */
    private fun tryRootRedirect() {
        try {
            RootUtil.executeShell("su", {
                Extensions.startActivityUntilSuccess(
                    applicationContext, "com.zentero.player",
                    "com.zentero.player.presentation.StartActivity"
                )
            }, {
                // With root, check whether the player is the home app; on RK3568_R boards open the secondary screen instead
                RootUtil.executeShell(
                    "cmd package resolve-activity " +
                            "-c android.intent.category.HOME -a android.intent.action.MAIN | " +
                            "grep packageName=com.zentero.player", {
                        // If the resolve-activity query fails, the player's start activity is
                        // launched directly.
                        Extensions.startActivityUntilSuccess(
                            applicationContext, "com.zentero.player",
                            "com.zentero.player.presentation.StartActivity"
                        )
                    }, {
                        // Both conditions are needed: the query output must name the player
                        // package and the normalized model must match, otherwise the player is
                        // launched as usual.
                        if (it.contains("com.zentero.player") && Extensions.upperCaseWithNormalize(
                                Build.MODEL
                            ) == "RK3568_R"
                        ) {
                            // finish only schedules destruction, so the following startActivity
                            // still runs from this activity.
                            this.finish()
                            startActivity(Intent(this, SecondaryActivity::class.java))
                        } else {
                            Extensions.startActivityUntilSuccess(
                                applicationContext, "com.zentero.player",
                                "com.zentero.player.presentation.StartActivity"
                            )
                        }

                    }
                )
            })
        } catch (e: Exception) {
            // Any exception thrown while starting the shell falls back to launching the player
            // directly.
            Extensions.startActivityUntilSuccess(
                applicationContext, "com.zentero.player",
                "com.zentero.player.presentation.StartActivity"
            )
        }
    }

    private fun removeDeviceAdmin() {
        devicePolicyManager.removeActiveAdmin(componentName)
    }


    private fun checkDeviceOwner() {
        // The warning shows only when this app is not an active admin and the device is not
        // rooted; either condition alone suppresses it.
        if (!devicePolicyManager.isAdminActive(componentName) && !RootUtil.isDeviceRooted()) {
            Toast.makeText(
                applicationContext,
                getText(R.string.enable_device_owner_warn),
                Toast.LENGTH_SHORT
            ).show()
        }

    }




    private fun requestDeviceAdmin() {
        val intent = Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName)
        intent.putExtra(
            DevicePolicyManager.EXTRA_ADD_EXPLANATION,
            getString(R.string.device_owner_explanation)
        )
        // The outcome comes back through activityResultLauncher, which hands it to
        // CallbackAdapter.
        activityResultLauncher.launch(intent)
    }

    private fun downloadApk(apkUrl: String, result: (File) -> Unit): Thread {
        // Returns an unstarted thread; callers must call start() themselves.
        return Thread(MainActivityRunnable(this, apkUrl, result))
    }

    /**
     * Runs on the calling thread and waits for downloadFile to return, so every UI change is
     * posted to the main looper instead of made here.
     */
    private fun downloadApkAndHandle(apkUrl: String, result: (File) -> Unit) {
            Handler(Looper.getMainLooper()).post(MainActivityTask(this, binding))

            val progressListener = object : DownloadProgress {
                override fun onDownloadProgress(
                    percent: Int,
                    totalBytes: Long,
                    downloadedBytes: Long
                ) {
                    // Progress callbacks can arrive off the main thread, so each percent value is
                    // posted with the fixed index 2 and the binding.
                    Handler(Looper.getMainLooper()).post(IndexedTaskRunnable(percent, 2, binding))
                }

                override fun onError(e: Exception) {
                    Handler(Looper.getMainLooper()).post(MainActivityRunnable(binding, this@MainActivity, e))
                }
            }

            // A null result ends the method without calling result, leaving the download views as
            // they are.
            val apk: File? = downloadFile(apkUrl, progressListener)

            if (apk != null) {
                Log.d(
                    TAG,
                    "downloadApk: mimeType is ${Extensions.getMimeType(Uri.fromFile(apk).toString())} "
                )
                // Returns early when the file's MIME type cannot be resolved or the file is
                // missing; result is not called.
                if (Extensions.getMimeType(Uri.fromFile(apk).toString())
                        .isNullOrBlank() || !apk.exists()
                ) {
                    return
                }

                // The UI update is only posted, while result(apk) runs at once on this thread, so
                // the install can start before the UI changes.
                Handler(Looper.getMainLooper()).post(MainActivityTask(binding, this))
                result(apk)
            }
    }

    private fun showInstallingState() {
        // An indeterminate bar is used during install, since no percent values come from that
        // step.
        binding.progressIndicator.isIndeterminate = true
        binding.upgradeInfoTv.text = getString(R.string.installing_info_text)
    }

    private fun showDownloadingState() {
        changeVisibilitySettingButtons(true)
        changeVisibilityDownloadComponents(false)
        binding.upgradeInfoTv.text = getString(R.string.download_info_text)
    }


    private fun upgradeApk(apkFile: File, needToUpdateMdm: Boolean) {
        if (RootUtil.isDeviceRooted()) {
            val packageName =
                if (!needToUpdateMdm) "com.zentero.player" else "com.zentero.mdm"
            apkFile.silentInstallApplicationWithRoot(this, packageName)
        } else {
            val packageName =
                if (!needToUpdateMdm) "com.zentero.player" else "com.zentero.mdm"
            silentInstallApplication(apkFile, packageName)
        }
    }

    fun controlAndSetRootResult() {
        // Writes a shared static flag: the first callback sets false and the second sets true.
        RootUtil.executeShell("su", {
            RootUtil.internalRootResult = false
        }, {
            RootUtil.internalRootResult = true
        })

    }

    /**
     * Registered as a property initializer so registration happens during construction;
     * registerForActivityResult throws IllegalStateException if called after the activity is
     * started.
     */
    @Suppress("UNCHECKED_CAST")
    private val activityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            CallbackAdapter(this, 0) as ActivityResultCallback<ActivityResult>
        )

    private fun onDeviceOwnerResult(result: ActivityResult) {
        // Only RESULT_OK updates the view model; a cancelled request leaves the device owner state
        // unchanged.
        if (result.resultCode == Activity.RESULT_OK) {
            viewModel.setDeviceOwnerState(true)
        }
    }

    /**
     * JvmName keeps a fixed JVM name for this internal function, whose name would otherwise be
     * mangled. It returns postDelayed's result, true when the task was queued; the redirect runs
     * 2500 ms later on the main thread.
     */
    @JvmName("redirectToMainApp")
    internal fun redirectToMainApp(): Boolean {
        return Handler(Looper.getMainLooper()).postDelayed({
            tryRootRedirect()
        }, 2500)
    }

    suspend fun isOctopusLastVersion(): Boolean {
        viewModel.loadLastVersionCode()
        // Suspends until lastVersionCode emits a non-null value; if it never does, the onCreate
        // coroutine waits until the activity is destroyed.
        val serverVersionCode = viewModel.lastVersionCode.filterNotNull().first()
        val appVersionCode =
            getPackageVersionCode(
                "com.zentero.player"
            ).toInt()
        Log.i(TAG, "Server version: $serverVersionCode" )
        Log.i(TAG, "Device version: $appVersionCode" )
        // Example: server 42 and device 42 gives true; device -1 always gives false, even if the
        // server also reports -1.
        return appVersionCode != -1 && serverVersionCode == appVersionCode
    }


    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    fun registerReceiver() {
        // The same INSTALL_COMPLETE action is listened for in both the local registry and the
        // context registry, so broadcasts sent either way are received.
        LocalBroadcastManager.getInstance(this)?.registerReceiver(
            localInstallReceiver, IntentFilter().apply {
                addAction("com.zentero.mdm.INSTALL_COMPLETE")
            })

        val filter = IntentFilter().apply {
            addAction("com.zentero.mdm.INSTALL_COMPLETE")
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and later the receiver is registered as not exported, so only broadcasts
            // from this app reach it.
            registerReceiver(installReceiver, filter, RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(installReceiver, filter)
        }
    }

    companion object {
        var COMMAND_ID = ""
            /**
             * Only this class can assign it, but any code can read it, and the value lasts as long
             * as the process.
             */
            private set

        @JvmStatic
        fun requestDeviceAdmin(activity: MainActivity, view: View) = activity.requestDeviceAdmin()

        @JvmStatic
        fun removeDeviceAdminClick(activity: MainActivity, view: View) = activity.removeDeviceAdmin()

        @JvmStatic
        fun checkDeviceOwnerWarning(activity: MainActivity, view: View) = activity.checkDeviceOwner()

        @JvmStatic
        fun showDownloadingState(activity: MainActivity, binding: ActivityMainBinding) =
            activity.showDownloadingState()

        @JvmStatic
        fun showInstallingState(activity: MainActivity, binding: ActivityMainBinding) =
            activity.showInstallingState()

        @JvmStatic
        fun downloadApkAndHandle(activity: MainActivity, url: String, callback: (File) -> Unit) =
            activity.downloadApkAndHandle(url, callback)

        @JvmStatic
        fun onDeviceOwnerResult(activity: MainActivity, result: ActivityResult) =
            activity.onDeviceOwnerResult(result)
    }
}
