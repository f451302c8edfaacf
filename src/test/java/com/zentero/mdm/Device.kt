package com.zentero.mdm

import android.app.Application
import android.content.Intent
import android.content.IntentSender
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import stubs.MdmServer

/** The host's part in the tests: the player package, the MDM server stand-in, the launcher, time. */
object Device {
    const val PLAYER = "com.zentero.player"
    val APK = ByteArray(10000) { (it * 31).toByte() }

    val app: Application get() = RuntimeEnvironment.getApplication()

    fun installPlayer(versionCode: Long) {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = PLAYER
            longVersionCode = versionCode
            applicationInfo = ApplicationInfo().apply { packageName = PLAYER }
        })
    }

    /** Starts the server stand-in and points the app's server setting at it. */
    fun startServer(versionCode: String): MdmServer {
        val apk = File.createTempFile("player", ".apk").apply { writeBytes(APK) }
        return MdmServer(0, versionCode, apk.toPath()).also { System.setProperty("mdm.base.url", it.baseUrl()) }
    }

    /** Starts the app as the launcher does, with the given extras. */
    fun launch(extras: Intent.() -> Unit = {}): ActivityController<MainActivity> {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.apply(extras)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    /** Runs the main looper, letting background threads post to it, until [done] holds. */
    fun runUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Runs the main looper for a while, for checks that nothing more happens. */
    fun settle() = repeat(25) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }

    /** The sender that the newest install session was committed with, null before the commit. */
    fun committedSender(): IntentSender? {
        val installer = app.packageManager.packageInstaller
        val id = installer.allSessions.lastOrNull()?.sessionId ?: return null
        val session = Shadow.extract<Any>(installer.openSession(id))
        return session.javaClass.getDeclaredField("statusReceiver").apply { isAccessible = true }.get(session) as IntentSender?
    }

    /** Lets [millis] of the main looper's time pass.*/
    fun advance(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    fun startedActivities(): List<Intent> =
        generateSequence { shadowOf(app).nextStartedActivity }.toList()
}
