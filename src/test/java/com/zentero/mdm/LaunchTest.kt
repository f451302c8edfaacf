/*
 * Robolectric tests of MainActivity's launch. A server reporting the installed version leaves the
 * setting buttons showing and downloads nothing. A newer, non-numeric or unreachable answer, or a
 * missing player, leads to downloading the APK and committing an install session. Other tests send
 * an MDM self-update to the running screen, and check a failed download's error text and the later
 * hand-over to the player. Every test sets the server, which teardown stops.
 */
package com.zentero.mdm

import android.content.Intent
import android.content.pm.PackageInstaller
import android.view.View
import android.widget.TextView
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.zentero.mdm.Device.runUntil
import com.zentero.mdm.receiver.MdmService
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.MdmServer

/** The launch check, the update command and a failed download, on an unrooted device. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private lateinit var server: MdmServer
    private val settingButtons = listOf(R.id.activateDeviceOwnerBtn, R.id.disableDeviceOwnerBtn, R.id.manualUpdateBtn, R.id.configBtn)

    @After
    fun stopServer() = server.stop()

    private fun MainActivity.visibility(id: Int) = findViewById<View>(id)!!.visibility
    private fun MainActivity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
    /**
     * single() fails unless exactly one install session exists.
     */
    private fun installedPackage() = Device.app.packageManager.packageInstaller.allSessions.single().appPackageName

    /** Launches with player 7 installed and a server that answers [serverVersion], and lets the check run. */
    private fun launchWithPlayer7(serverVersion: String): MainActivity {
        Device.installPlayer(7)
        server = Device.startServer(serverVersion)
        val activity = Device.launch { putExtra("UPDATE_URL", server.apkUrl()) }.get()
        runUntil { server.requests.isNotEmpty() }
        Device.settle()
        return activity
    }

    @Test
    fun sameVersionShowsTheSettingButtonsAndDownloadsNothing() {
        val activity = launchWithPlayer7("7")

        settingButtons.forEach { assertEquals(View.VISIBLE, activity.visibility(it)) }
        assertEquals(View.INVISIBLE, activity.visibility(R.id.progressIndicator))
        // distinct allows repeated requests, but only the versions endpoint may have been asked
        // for.
        assertEquals(listOf("/public/platform-versions/"), server.requests.distinct())
        // When there is nothing to update, the launch stops MdmService.
        assertEquals(MdmService::class.java.name, shadowOf(Device.app).nextStoppedService.component!!.className)
    }

    @Test
    fun newerServerVersionDownloadsAndInstallsThePlayer() {
        // Player 6 against a server answering 7 makes the launch download and install.
        Device.installPlayer(6)
        server = Device.startServer("7")
        val activity = Device.launch { putExtra("UPDATE_URL", server.apkUrl()) }.get()
        val progress = activity.findViewById<LinearProgressIndicator>(R.id.progressIndicator)!!
        // The bar turns indeterminate only once the install starts, after download progress set it
        // to a percent.
        runUntil { Device.committedSender() != null && progress.isIndeterminate }

        settingButtons.forEach { assertEquals(View.INVISIBLE, activity.visibility(it)) }
        assertEquals(View.VISIBLE, progress.visibility)
        assertEquals(activity.getString(R.string.installing_info_text), activity.text(R.id.upgradeInfoTv))
        // The download is saved as release.apk in the external files directory, byte for byte.
        assertArrayEquals(Device.APK, File(activity.getExternalFilesDir(null), "release.apk").readBytes())
        assertEquals(Device.PLAYER, installedPackage())
        // Committing also broadcasts INSTALL_COMPLETE, naming the package being installed.
        val sent = shadowOf(Device.app).broadcastIntents.last()
        assertEquals("com.zentero.mdm.INSTALL_COMPLETE", sent.action)
        assertEquals(Device.PLAYER, sent.getStringExtra("PACKAGE_NAME"))
        // The device's installer fills its status into the committed sender's intent.
        Device.committedSender()!!.sendIntent(Device.app, 0,
            Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE), null, null)
        // The sender's broadcast carries the status it was filled with through to the app.
        val status = shadowOf(Device.app).broadcastIntents.last().getIntExtra(PackageInstaller.EXTRA_STATUS, -1)
        assertEquals(PackageInstaller.STATUS_FAILURE, status)
    }

    @Test
    fun updateCommandToTheRunningScreenInstallsTheMdmItself() {
        Device.installPlayer(7)
        server = Device.startServer("7")
        // Launching without UPDATE_URL only runs the version check, which finds 7 against 7.
        val controller = Device.launch()
        runUntil { server.requests.isNotEmpty() }
        // A silent MDM update sent to the running screen installs the MDM package itself, not the
        // player.
        controller.newIntent(Intent().putExtra("UPDATE_SILENTLY", true).putExtra("IS_MDM_UPDATE", true)
            .putExtra("UPDATE_URL", server.apkUrl()))
        runUntil { Device.committedSender() != null }

        assertEquals("com.zentero.mdm", installedPackage())
    }

    @Test
    fun failedDownloadShowsTheErrorThenHandsOverToThePlayer() {
        Device.installPlayer(6)
        server = Device.startServer("7")
        // A path the server does not serve makes the download fail with a 404.
        val activity = Device.launch { putExtra("UPDATE_URL", server.baseUrl() + "missing.apk") }.get()
        runUntil { activity.text(R.id.upgradeInfoTv) == activity.getString(R.string.error_info_text) }
        // The error text combines the status code and the requested link.
        assertEquals("Server error: 404 - Link: ${server.baseUrl()}missing.apk", activity.text(R.id.errorTv))
        // The player is not started while the error is on screen.
        assertTrue(Device.startedActivities().none { it.component?.packageName == Device.PLAYER })

        // The player is started once 2500 ms of looper time have passed.
        Device.advance(2500)
        val started = Device.waitForStartedActivities().single()
        assertEquals("com.zentero.player.presentation.StartActivity", started.component!!.className)
    }

    @Test
    fun unreachableServerCountsAsANewVersion() {
        Device.installPlayer(7)
        server = Device.startServer("7")
        // Nothing listens on port 1, so the version check fails and is treated as a newer version.
        System.setProperty("mdm.base.url", "http://127.0.0.1:1/")
        Device.launch { putExtra("UPDATE_URL", server.apkUrl()) }
        runUntil { Device.committedSender() != null }

        // Only the APK download reaches the server.
        assertEquals(listOf("/" + server.apkUrl().substringAfterLast('/')), server.requests)
    }

    @Test
    fun nonNumericServerVersionCountsAsANewVersion() {
        Device.installPlayer(7)
        // "7b" does not parse as a number, and that counts as newer than 7.
        server = Device.startServer("7b")
        Device.launch { putExtra("UPDATE_URL", server.apkUrl()) }
        runUntil { Device.committedSender() != null }

        assertEquals(Device.PLAYER, installedPackage())
    }

    @Test
    fun missingPlayerIsInstalledWhateverTheServerSays() {
        // With no player installed, even "-1" from the server leads to installing it.
        server = Device.startServer("-1")
        Device.launch { putExtra("UPDATE_URL", server.apkUrl()) }
        runUntil { Device.committedSender() != null }

        assertEquals(Device.PLAYER, installedPackage())
    }
}
