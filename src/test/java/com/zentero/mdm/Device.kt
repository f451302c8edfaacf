package com.zentero.mdm

import android.app.Application
import android.content.Intent
import android.content.IntentSender
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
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
    fun startServer(versionCode: String, apkBytes: ByteArray = APK): MdmServer {
        val apk = File.createTempFile("player", ".apk").apply { writeBytes(apkBytes) }
        return MdmServer(0, versionCode, apk.toPath()).also { System.setProperty("mdm.base.url", it.baseUrl()) }
    }

    /** Starts the app as the launcher does, with the given extras. */
    fun launch(extras: Intent.() -> Unit = {}): ActivityController<MainActivity> {
        // A new application each test: the local broadcasts must not go to the last one's.
        ReflectionHelpers.setStaticField(LocalBroadcastManager::class.java, "mInstance", null)
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.apply(extras)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    /**
     * Runs the main looper, letting background threads post to it, until [done] holds; with [clockStep]
     * its clock moves on that many milliseconds for each 10 ms that the threads get.
     */
    fun runUntil(clockStep: Long = 0, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clockStep))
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

    private val deviceDir get() = File(System.getenv("DEVICE_DIR")).apply { mkdirs() }

    /** What the app sent through the device shell stand-in's su. */
    fun shellLog(): String = File(deviceDir, "shell.log").takeIf { it.exists() }?.readText() ?: ""

    /** Empties the shell's log and sets the package that the device resolves as HOME (none: a launcher). */
    fun resetShell(home: String? = null) {
        File(deviceDir, "shell.log").delete()
        File(deviceDir, "home").apply { if (home == null) delete() else writeText(home) }
    }

    fun startedActivities(): List<Intent> =
        generateSequence { shadowOf(app).nextStartedActivity }.toList()

    /** Runs the looper as [runUntil] does until the app has started an activity; returns all it started. */
    fun waitForStartedActivities(clockStep: Long = 0): List<Intent> {
        var started = emptyList<Intent>()
        runUntil(clockStep) { started = startedActivities(); started.isNotEmpty() }
        return started
    }
}
