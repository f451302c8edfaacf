package com.zentero.mdm;

import android.util.Log;

import com.zentero.mdm.common.Extensions;
import com.zentero.mdm.databinding.ActivityMainBinding;

/**
 * The main-thread posts of downloadApk's progress listener: showDownloadProgress shows the download
 * percent, and handleDownloadFailure shows the error and hands over to the player.
 */
public final class MainActivity$downloadApk$1$1$2 {
    private MainActivity$downloadApk$1$1$2() {
    }

    public static void showDownloadProgress(ActivityMainBinding binding, int percent) {
        binding.progressIndicator.setIndeterminate(false);
        binding.progressIndicator.setProgress(percent);
    }

    public static void handleDownloadFailure(ActivityMainBinding binding, MainActivity activity, Exception e) {
        binding.upgradeInfoTv.setText(activity.getString(R.string.error_info_text));
        binding.errorTv.setText(Extensions.INSTANCE.toUserMessage(e, 200));
        Log.d("MainActivity", "onError: " + Extensions.INSTANCE.toDetailedLogString(e));
        activity.redirectToMainApp();
    }
}
