/*
 * Marks the Application subclass as the root of Hilt dependency injection for the app.
 */
package com.zentero.mdm

import android.app.Application

import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class OctopusMDMApp  : Hilt_OctopusMDMApp()
