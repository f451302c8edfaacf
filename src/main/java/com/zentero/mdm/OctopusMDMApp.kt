package com.zentero.mdm

import android.app.Application

import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp
class OctopusMDMApp  : Application()
