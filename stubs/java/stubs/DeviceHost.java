/*
 * Drives the app under Robolectric as a device would, printing each change with its looper time.
 * Unlike a device, where the user decides, the device-admin dialog is always answered by
 * activating the admin and returning RESULT_OK. A committed install session is only printed.
 * Nothing gets installed, and no status reaches the session's IntentSender, which PackageInstaller
 * on a device sends when the install ends.
 */
package stubs;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.zentero.mdm.MainViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the device's host under Robolectric (the device is not rebuilt here): the launcher and
 * the system's part only. It starts the MDM server stand-in, installs the player, launches the app
 * from its launcher intent with the extras given as -Dextra.NAME=VALUE (a second intent to the running
 * screen from -Dnew.NAME=VALUE), lets its clock and the app's threads run, reports each install
 * session the app commits once (the system completes it on commit), starts the app's own activities
 * and services that the app starts, answers the device-admin dialog with OK, presses
 * -Dpress=activate|disable|manual, and prints what a person would see and what the app did. Run by
 * stubs/start, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceHost {
    private static final String PLAYER = "com.zentero.player";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final Set<Activity> finished = new HashSet<>();
    private final Set<Integer> reportedSessions = new HashSet<>();
    private final File shellLog = new File(System.getenv().getOrDefault("DEVICE_DIR", "/tmp/device"), "shell.log");
    private MdmServer server;
    private long elapsed;
    private int broadcasts;
    private int toasts;
    private int shellLines;
    private String screen = "";

    @Test
    public void run() throws Exception {
        Path apk = Files.createTempFile("player", ".apk");
        byte[] bytes = new byte[200_000];
        new Random(1).nextBytes(bytes);
        Files.write(apk, bytes);
        String version = System.getProperty("server.version", "7");
        server = new MdmServer(0, version, apk);
        System.setProperty("mdm.base.url", server.baseUrl());
        print("MDM server stand-in at " + server.baseUrl() + " says version " + version);
        String player = System.getProperty("player.version", "7");
        if (!player.equals("none")) {
            PackageInfo info = new PackageInfo();
            info.packageName = PLAYER;
            info.setLongVersionCode(Long.parseLong(player));
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = PLAYER;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        print("player installed: " + player);
        if (System.getProperty("model") != null) {
            ShadowBuild.setModel(System.getProperty("model"));
        }
        shellLog.delete();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        putExtras(launch, "extra.");
        print("launcher starts " + describe(launch));
        start(launch);
        report();
        runFor(40_000);

        if (System.getProperties().stringPropertyNames().stream().anyMatch(name -> name.startsWith("new."))) {
            Intent command = new Intent(launch);
            command.replaceExtras((Bundle) null);
            putExtras(command, "new.");
            print("a second intent reaches the running screen: " + describe(command));
            screens.get(0).newIntent(command);
            runFor(30_000);
        }
        if (System.getProperty("press") != null) {
            press(screens.get(0).get(), System.getProperty("press"));
            runFor(5_000);
        }
        server.stop();
    }

    private void putExtras(Intent intent, String prefix) {
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith(prefix)) {
                String key = name.substring(prefix.length());
                String value = System.getProperty(name);
                if (value.equals("true") || value.equals("false")) {
                    intent.putExtra(key, Boolean.parseBoolean(value));
                } else {
                    intent.putExtra(key, value);
                }
            }
        }
        // Runs reach only this machine: the APK comes from the stand-in unless another URL is given.
        if (!intent.hasExtra("UPDATE_URL")) {
            intent.putExtra("UPDATE_URL", server.apkUrl());
        }
    }

    /** Starts one of the app's own activities, as the system does. */
    private void start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        screens.add(Robolectric.buildActivity(type, intent).setup());
    }

    private void press(Activity activity, String button) throws ReflectiveOperationException {
        DevicePolicyManager policies = app.getSystemService(DevicePolicyManager.class);
        ComponentName admin = new ComponentName(app.getPackageName(), app.getPackageName() + ".receiver.DeviceAdmin");
        String name = button.equals("activate") ? "activateDeviceOwnerBtn"
                : button.equals("disable") ? "disableDeviceOwnerBtn" : "manualUpdateBtn";
        if (button.equals("disable")) {
            // The admin is forced active before "disable", whatever it was before.
            shadowOf(policies).setActiveAdmin(admin);
        }
        View view = activity.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
        print("the user presses \"" + ((TextView) view).getText() + "\" (device admin active: " + policies.isAdminActive(admin) + ")");
        view.performClick();
        if (button.equals("activate")) {
            Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
            print("the app asks the system: " + describe(request));
            print("the system's dialog answers OK");
            shadowOf(policies).setActiveAdmin(admin);
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
            shadowOf(Looper.getMainLooper()).idle();
            MainViewModel viewModel = new ViewModelProvider((ComponentActivity) activity).get(MainViewModel.class);
            Field state = MainViewModel.class.getDeclaredField("_deviceOwnerState");
            state.setAccessible(true);
            print("the app's device-owner state: " + ((LiveData<?>) state.get(viewModel)).getValue());
        }
        shadowOf(Looper.getMainLooper()).idle();
        print("device admin active: " + policies.isAdminActive(admin));
    }

    /** Runs the clock and the app's threads for [millis] of device time, reporting what changes. */
    private void runFor(long millis) throws Exception {
        // Each 50 ms of looper time gets only 10 ms of real sleep, so the app's threads see a
        // clock five times faster than a device's.
        for (long end = elapsed + millis; elapsed < end; elapsed += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            report();
        }
    }

    private void report() throws Exception {
        if (!screens.isEmpty()) {
            Activity front = screens.get(screens.size() - 1).get();
            String now = front.getClass().getSimpleName() + ":" + describeScreen(front);
            if (!now.equals(screen)) {
                screen = now;
                print("screen " + now);
            }
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            print("toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (shellLog.exists()) {
            List<String> lines = Files.readAllLines(shellLog.toPath());
            for (; shellLines < lines.size(); shellLines++) {
                print("su <- " + lines.get(shellLines));
            }
        }
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (; broadcasts < sent.size(); broadcasts++) {
            print("broadcast: " + describe(sent.get(broadcasts)));
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            print("activity started: " + describe(intent));
            // Only the app's own activities are run. Others, such as the player, are printed but
            // never opened.
            if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
                start(intent);
            }
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            print("service started: " + describe(intent));
            if (app.getPackageName().equals(intent.getComponent().getPackageName())) {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                // A started service gets create and one startCommand but is never destroyed, even
                // when it stops itself.
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            }
        }
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            print("service stopped: " + describe(intent));
        }
        PackageInstaller installer = app.getPackageManager().getPackageInstaller();
        for (PackageInstaller.SessionInfo session : installer.getAllSessions()) {
            Object shadow = Shadow.extract(installer.openSession(session.getSessionId()));
            Field receiver = shadow.getClass().getDeclaredField("statusReceiver");
            receiver.setAccessible(true);
            if (receiver.get(shadow) instanceof IntentSender && reportedSessions.add(session.getSessionId())) {
                print("install session " + session.getSessionId() + " for " + session.getAppPackageName()
                        + " committed; the system installs it");
            }
        }
        for (ActivityController<? extends Activity> controller : screens) {
            if (controller.get().isFinishing() && finished.add(controller.get())) {
                print(controller.get().getClass().getSimpleName() + " finishes");
            }
        }
    }

    private static String describeScreen(Activity activity) {
        StringBuilder text = new StringBuilder();
        describeViews(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void describeViews(View view, StringBuilder text) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describeViews(((ViewGroup) view).getChildAt(i), text);
            }
            return;
        }
        if (view.getId() == View.NO_ID || view.getVisibility() != View.VISIBLE) {
            return;
        }
        text.append("\n      ").append(view.getResources().getResourceEntryName(view.getId()));
        if (view instanceof TextView) {
            text.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof LinearProgressIndicator) {
            LinearProgressIndicator progress = (LinearProgressIndicator) view;
            text.append(progress.isIndeterminate() ? " (indeterminate)" : " " + progress.getProgress() + "%");
        }
    }

    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(intent.toString());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                text.append(' ').append(key).append('=').append(extras.get(key));
            }
        }
        return text.toString();
    }

    private void print(String line) {
        System.out.printf("[%6.2f s] %s%n", elapsed / 1000.0, line);
    }
}
