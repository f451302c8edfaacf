/*
 * Handles an install-complete broadcast by scheduling an InstallCompleteTask on the main looper
 * after 2.5 seconds, handing it the receiver, context and intent. The private redirect methods are
 * reached through static companion wrappers. One wrapper posts the task again in mode 1. The other
 * probes for root and decides which activity to launch. The root path ends by launching either the
 * player's StartActivity, with the install result as extras, or SecondaryActivity on one device
 * model. Exceptions fall back to the direct launch instead of leaving the broadcast.
 */
package com.zentero.mdm.receiver

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.zentero.mdm.SecondaryActivity
import com.zentero.mdm.common.Extensions
import com.zentero.mdm.common.RootUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mdm.receiver.tasks.InstallCompleteTask

class InstallCompleteReceiver : BroadcastReceiver() {

    private fun redirectToMainApp(ctx: Context?, intent: Intent?): Boolean {
        // Posts a second task tagged 1, where onReceive uses 0, with the same 2.5 s delay. The
        // result is postDelayed's return value, which is false if the main looper is quitting.
        return Handler(Looper.getMainLooper()).postDelayed(InstallCompleteTask(this, ctx, intent, 1), 2500)
    }

    private fun tryRootRedirect(ctx: Context?, intent: Intent?) {
                // Runs su first as a root check, and if that reports failure the player is
                // launched directly. With root, resolve-activity for MAIN/HOME is filtered through
                // grep. SecondaryActivity is shown instead only when that output names the player
                // and the normalized model equals RK3568_R.
                try {
                    RootUtil.executeShell(
                        "su",
                        {
                            startDirectly(ctx, intent)
                        },
                        {
                            // With root available, check whether the player is the HOME activity
                            RootUtil.executeShell(
                                "cmd package resolve-activity " +
                                        "-c android.intent.category.HOME " +
                                        "-a android.intent.action.MAIN " +
                                        "| grep packageName=com.zentero.player",
                                {
                                    startDirectly(ctx, intent)
                                },
                                {
                                    if (it.contains("com.zentero.player") &&
                                        Extensions.upperCaseWithNormalize(Build.MODEL) == "RK3568_R"
                                    ) {
                                        ctx?.startActivity(Intent(ctx, SecondaryActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                                    } else {
                                        startDirectly(ctx, intent)
                                    }
                                })
                        }
                    )
                } catch (e: Exception) {
                    // Any exception thrown while starting the shell commands falls back to the
                    // plain launch.
                    startDirectly(ctx, intent)
                }
    }

    private fun startDirectly(ctx: Context?, intent: Intent?) {
        try {
            // The force-stop runs on an IO coroutine that is not awaited, so the player launch
            // below does not wait for it and the two may happen in either order.
            CoroutineScope(Dispatchers.IO).launch {
                RootUtil.executeShell("am force-stop com.zentero.mdm", {}, {})
            }
            Intent(Intent.ACTION_MAIN).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                component = ComponentName(
                    "com.zentero.player",
                    "com.zentero.player.presentation.StartActivity"
                )
                // A missing INSTALL_RESULT becomes the literal string "Null", so the player always
                // gets a non-null reply. The command id is passed as it is and may be null.
                putExtra("UPGRADE_APK_REPLY", intent?.getStringExtra("INSTALL_RESULT") ?: "Null")
                putExtra("UPGRADE_APK_COMMAND_ID", intent?.getStringExtra("UPGRADE_APK_COMMAND_ID"))
            }.also {
                ctx?.startActivity(it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onReceive(ctx: Context?, intent: Intent?) {
        // Without a context nothing can be started, so the broadcast is ignored.
        if (ctx == null) return
        intent?.getStringExtra("PACKAGE_NAME")?.let {
            Log.d("InstallCompleteReceiver", "onReceive: $it")
        }
        Handler(Looper.getMainLooper()).postDelayed(InstallCompleteTask(this, ctx, intent, 0), 2500)
    }

    companion object {
        /**
         * Static wrappers expose the private redirect methods to callers outside the class, which
         * must supply the receiver instance.
         */
        @JvmStatic
        fun runRedirectFromReceive(receiver: InstallCompleteReceiver, ctx: Context?, intent: Intent?) =
            receiver.redirectToMainApp(ctx, intent)

        @JvmStatic
        fun tryRootRedirect(receiver: InstallCompleteReceiver, ctx: Context?, intent: Intent?) =
            receiver.tryRootRedirect(ctx, intent)
    }
}
