package com.pelnenix.swc2012.client.helper.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import com.pelnenix.swc2012.AppHost;
import com.pelnenix.swc2012.client.controller.home.HomeController;
import com.pelnenix.swc2012.client.helper.WebServiceClientHelper;
import com.pelnenix.swc2012.client.model.AppSetting;
import com.pelnenix.util.OidGenerator;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

public class SyncServiceTest extends AppHost {

    /**
     * Stands for a new process on a device of its own: no sync threads, no cached user, and a
     * device id the server stand-in has not met (it keeps the users of the whole run).
     */
    public static void newProcessOnNewDevice() throws Exception {
        endSync();
        UserSyncHelper.getInstance().setSharedUserLocal(null);
        WebServiceClientHelper.getInstance().setDeviceUdid(OidGenerator.generateOidString());
    }

    /** Stands for the end of the process: the app's sync threads don't outlive it. */
    public static void endSync() throws Exception {
        SynchronizationClient.getInstance().stopSync();
        for (String name : new String[] {"_downSyncThread", "_upSyncThread"}) {
            Thread thread = (Thread) field(SynchronizationClient.getInstance(), SynchronizationClient.class, name);
            if (thread != null) {
                thread.join(10000);
            }
            Field field = SynchronizationClient.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(SynchronizationClient.getInstance(), null);
        }
    }

    /** From the launcher to home, its window given the focus as Android gives it to the shown screen. */
    public static ActivityController<HomeController> homeWithFocus() {
        return Robolectric.buildActivity(HomeController.class, shadowOf(launch(launcherIntent())).getNextStartedActivity())
                .setup().windowFocusChanged(true);
    }

    /**
     * Robolectric runs no service: the host delivers the app's start commands to the sync service,
     * as Android does, creating it for the first one.
     */
    public static ServiceController<SynchronizationService> runStartedService() {
        ServiceController<SynchronizationService> service = null;
        Intent started;
        int startId = 0;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            assertEquals(SynchronizationService.class.getName(), started.getComponent().getClassName());
            if (service == null) {
                service = Robolectric.buildService(SynchronizationService.class, started).create();
            }
            service.withIntent(started).startCommand(0, ++startId);
        }
        return service;
    }

    public static DownSyncClientThread downSyncThread() {
        return (DownSyncClientThread) field(SynchronizationClient.getInstance(), SynchronizationClient.class, "_downSyncThread");
    }

    /**
     * Shortens the down-sync thread's 20 s wait before its first pass: the thread takes an
     * interrupt during that wait as the wait's end. Returns when the pass, notifications included,
     * is done and the thread sleeps until the next one, or has ended (after a full database).
     */
    public static void passNow() {
        DownSyncClientThread thread = downSyncThread();
        long before = (Long) field(thread, SynchronizationClientThread.class, "_startTime");
        waitFor(() -> idleInRun(thread));
        thread.interrupt();
        waitFor(() -> (Long) field(thread, SynchronizationClientThread.class, "_startTime") != before
                && (idleInRun(thread) || !thread.isAlive()));
    }

    /** True while the thread sleeps in its run loop, between passes. */
    private static boolean idleInRun(Thread thread) {
        for (StackTraceElement frame : thread.getStackTrace()) {
            if (!frame.getClassName().equals(Thread.class.getName())) {
                return thread.getState() == Thread.State.TIMED_WAITING
                        && frame.getClassName().equals(thread.getClass().getName()) && frame.getMethodName().equals("run");
            }
        }
        return false;
    }

    private static Object field(Object owner, Class<?> declaring, String name) {
        try {
            Field field = declaring.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void endProcessSync() throws Exception {
        endSync();
    }

    @Test
    public void syncRunsWhileTheAppIsInTheForeground() throws Exception {
        newProcessOnNewDevice();
        AppSetting.saveSettingValueForName("0", "enablePushNotifs", true);
        ActivityController<HomeController> home = homeWithFocus();
        ServiceController<SynchronizationService> service = runStartedService();
        DownSyncClientThread thread = downSyncThread();
        assertTrue(thread.isAlive());

        home.get().onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(SynchronizationService.class.getName(), stopped.getComponent().getClassName());
        service.destroy();
        thread.join(10000);
        assertFalse(thread.isAlive());

        home.pause().stop().restart().start().resume();
        runStartedService();
        assertNotSame(thread, downSyncThread());
        assertTrue(downSyncThread().isAlive());

        RuntimeEnvironment.getApplication().onTerminate();
        stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(SynchronizationService.class.getName(), stopped.getComponent().getClassName());
    }
}
