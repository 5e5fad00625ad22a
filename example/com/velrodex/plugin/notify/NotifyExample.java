package com.velrodex.plugin.notify;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.math.BigDecimal;
import java.util.Currency;

/**
 * The app's part, run under Robolectric (the host here): start the library, wait for its kits,
 * dispatch two events, record a caught exception, and print what the library computed.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifyExample {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        PluginKit.initWith(app, new CrashReporter2());

        long deadline = System.currentTimeMillis() + 20000;
        while (!allKitsFinished() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        System.out.println("initialized: " + PluginKit.isInitialized());
        for (Kit<?> kit : PluginKit.getInstance().getKits()) {
            System.out.println("kit " + kit.getClass().getSimpleName() + ": finished=" + kit.initTask.isFinished()
                    + " cancelled=" + kit.initTask.isCancelled() + " result=" + kit.initTask.get());
        }

        AppLicensePlugin events = AppLicensePlugin.getInstance();
        events.dispatch(new CustomEventBuilder().setContentName("level-1").setContentId("42"));
        events.dispatch(new PurchaseEvent().setProductId("sku-1").setAmount(new BigDecimal("1.99"))
                .setCurrency(Currency.getInstance("EUR")).setSuccess(true));
        System.out.println("events dispatched; event kit blocked=" + events.blocked + " tracker=" + events.tracker);

        try {
            Integer.parseInt("not a number");
        } catch (NumberFormatException e) {
            CrashReporter2.logException(e);
        }
        Thread.sleep(1000);

        File dataDir = app.getFilesDir().getParentFile();
        System.out.println("files under " + dataDir + ":");
        print(dataDir, "  ");
    }

    private static boolean allKitsFinished() {
        for (Kit<?> kit : PluginKit.getInstance().getKits()) {
            if (!kit.initTask.isFinished()) {
                return false;
            }
        }
        return true;
    }

    private static void print(File dir, String indent) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            System.out.println(indent + file.getName() + (file.isDirectory() ? "/" : " (" + file.length() + " bytes)"));
            if (file.isDirectory()) {
                print(file, indent + "  ");
            }
        }
    }
}
