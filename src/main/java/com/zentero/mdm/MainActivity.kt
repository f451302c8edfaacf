package com.zentero.mdm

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
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zentero.mdm.common.DownloadProgress
import com.zentero.mdm.common.Extensions
import com.zentero.mdm.common.Extensions.toDetailedLogString
import com.zentero.mdm.common.Extensions.toUserMessage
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

private const val TAG = "MainActivity"

@AndroidEntryPoint
class MainActivity : AppCompatActivity() {


    private lateinit var binding: ActivityMainBinding

    private val viewModel by viewModels<MainViewModel>()
    private lateinit var devicePolicyManager: DevicePolicyManager
    private lateinit var componentName: ComponentName

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        devicePolicyManager =
            getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        componentName = ComponentName(this, DeviceAdmin::class.java)
        Log.d(TAG, "Main Activity Started... ")
        changeVisibilitySettingButtons(invisible = false)
        changeVisibilityDownloadComponents(invisible = true)
        setContentView(binding.root)
        setClickListeners()
        COMMAND_ID = intent?.getStringExtra("UPGRADE_APK_COMMAND_ID") ?: ""
        val needToUpdate = intent?.getBooleanExtra("UPDATE_SILENTLY", false) ?: false
        val updateUrl = intent?.getStringExtra("UPDATE_URL") ?: ""
        val isNeedToUpdateMdm = intent?.getBooleanExtra("IS_MDM_UPDATE", false) ?: false
        lifecycleScope.launch {
            val isInRundation = isOctopusLastVersion()
            Log.d(TAG, "needToUpdate: $needToUpdate")
            Log.d(TAG, "updateUrl: $updateUrl")
            if (needToUpdate || !isInRundation) {
                changeVisibilitySettingButtons(true)
                changeVisibilityDownloadComponents(false)

                downloadApk(
                    updateUrl.ifEmpty { "https://octoservice.net/storage/android/release.apk" }) { upgradeApk(
                    it,
                    isNeedToUpdateMdm
                ) }.start()
            }
        }
        controlAndSetRootResult()
        registerReceiver()
    }

    @SuppressLint("MissingSuperCall")
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        changeVisibilitySettingButtons(true)
        changeVisibilityDownloadComponents(false)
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
        stopService(Intent(this, MdmService::class.java))
    }


    private fun changeVisibilityDownloadComponents(invisible: Boolean) {
        binding.errorTv.visibility = if (invisible) View.INVISIBLE else View.VISIBLE
        binding.progressIndicator.visibility = if (invisible) View.INVISIBLE else View.VISIBLE
        binding.upgradeInfoTv.visibility = if (invisible) View.INVISIBLE else View.VISIBLE
        binding.progressIndicator.progress = 0
    }

    private fun changeVisibilitySettingButtons(invisible: Boolean) {
        binding.activateDeviceOwnerBtn.visibility = if (invisible) View.INVISIBLE else View.VISIBLE
        binding.disableDeviceOwnerBtn.visibility = if (invisible) View.INVISIBLE else View.VISIBLE
        binding.manualUpdateBtn.visibility = if (invisible) View.INVISIBLE else View.VISIBLE
        binding.configBtn.visibility = if (invisible) View.INVISIBLE else View.VISIBLE
    }


    private fun setClickListeners() {
        binding.activateDeviceOwnerBtn.setOnClickListener {
            requestDeviceAdmin()
        }
        binding.disableDeviceOwnerBtn.setOnClickListener {
            removeDeviceAdmin()
        }
        binding.manualUpdateBtn.setOnClickListener {
            checkDeviceOwner()
        }
    }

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
                        Extensions.startActivityUntilSuccess(
                            applicationContext, "com.zentero.player",
                            "com.zentero.player.presentation.StartActivity"
                        )
                    }, {
                        if (it.contains("com.zentero.player") && Extensions.upperCaseWithNormalize(
                                Build.MODEL
                            ) == "RK3568_R"
                        ) {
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
        activityResultLauncher.launch(intent)
    }

    private fun downloadApk(apkUrl: String, result: (File) -> Unit): Thread {
        return Thread {
            Handler(Looper.getMainLooper()).post {
                showDownloadingState()
            }

            val progressListener = object : DownloadProgress {
                override fun onDownloadProgress(
                    percent: Int,
                    totalBytes: Long,
                    downloadedBytes: Long
                ) {
                    Handler(Looper.getMainLooper()).post {
                        binding.progressIndicator.isIndeterminate = false
                        binding.progressIndicator.progress = percent
                    }
                }

                override fun onError(e: Exception) {
                    Handler(Looper.getMainLooper()).post {
                        binding.upgradeInfoTv.text = getString(R.string.error_info_text)
                        binding.errorTv.text = e.toUserMessage()
                        Log.d(TAG, "onError: ${e.toDetailedLogString()}")
                        redirectToMainApp()
                    }
                }
            }

            val apk: File? = Extensions.downloadFile(this, apkUrl, progressListener)

            if (apk != null) {
                Log.d(
                    TAG,
                    "downloadApk: mimeType is ${Extensions.getMimeType(Uri.fromFile(apk).toString())} "
                )
                if (Extensions.getMimeType(Uri.fromFile(apk).toString())
                        .isNullOrBlank() && !apk.exists()
                ) {
                    return@Thread
                }

                Handler(Looper.getMainLooper()).post {
                    showInstallingState()

                }
                result(apk)
            }
        }
    }

    private fun showInstallingState() {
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
            Extensions.silentInstallApplicationWithRoot(apkFile, this, packageName)
        } else {
            val packageName =
                if (!needToUpdateMdm) "com.zentero.player" else "com.zentero.mdm"
            Extensions.silentInstallApplication(this, apkFile, packageName)
        }
    }

    fun controlAndSetRootResult() {
        RootUtil.executeShell("su", {
            RootUtil.setInternalRootResult(false)
        }, {
            RootUtil.setInternalRootResult(true)
        })

    }

    private val activityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::onDeviceOwnerResult)

    private fun onDeviceOwnerResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            viewModel.setDeviceOwnerState(true)
        }
    }

    internal fun redirectToMainApp(): Boolean {
        return Handler(Looper.getMainLooper()).postDelayed({
            tryRootRedirect()
        }, 2500)
    }

    suspend fun isOctopusLastVersion(): Boolean {
        viewModel.getLastVersionCode()
        val serverVersionCode = viewModel.lastVersionCode.filterNotNull().first()
        val appVersionCode =
            Extensions.getPackageVersionCode(
                this,
                "com.zentero.player"
            ).toInt()
        Log.i(TAG, "Server version: $serverVersionCode" )
        Log.i(TAG, "Device version: $appVersionCode" )
        return appVersionCode != -1 && serverVersionCode == appVersionCode
    }


    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    fun registerReceiver() {
        LocalBroadcastManager.getInstance(this)?.registerReceiver(
            InstallCompleteReceiver(), IntentFilter().apply {
                addAction("com.zentero.mdm.INSTALL_COMPLETE")
            })

        val filter = IntentFilter().apply {
            addAction("com.zentero.mdm.INSTALL_COMPLETE")
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(InstallCompleteReceiver(), filter, RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(InstallCompleteReceiver(), filter)
        }
    }

    companion object {
        var COMMAND_ID = ""
            private set
    }
}
