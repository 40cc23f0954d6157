/*
 * Scans the device for Google components and reports each step on the EventBus as
 * MainActivity.Result rows for the main screen. It checks the service packages, the Play store
 * package and an account, then connectivity, filling one GGScanResult that is registered with
 * Profile at the start. When all checks are done it posts that GGScanResult with checked set. Each
 * of the five checks is followed by a 500 ms pause, so the scan blocks its thread for at least 2.5
 * seconds.
 */
package com.renveno.crashfix.core.thread;

import android.content.Context;

import com.renveno.crashfix.bean.GGScanResult;
import com.renveno.crashfix.bean.Profile;
import com.renveno.crashfix.ui.MainActivity;
import com.renveno.crashfix.ui.MainAdapter;
import com.renveno.crashfix.utils.Utils;

import de.greenrobot.event.EventBus;

public class LocalCheckEvent implements Runnable {

    private final Context context;
    private final EventBus eventBus;

    public LocalCheckEvent(Context context, EventBus eventBus) {
        this.context = context;
        this.eventBus = eventBus;
    }

    @Override
    public void run() {
        final GGScanResult scanResult = new GGScanResult();
        // The result is registered before any field is set.
        Profile.setScanResult(context, scanResult);

        scanResult.setKey_gservice(Utils.checkAppInstalled(context, "com.google.android.gms"));
        sleep();

        // Rows posted without result=true are intermediate progress; result and pass are set only
        // on a row's final post.
        MainActivity.Result result = new MainActivity.Result();
        result.position = MainAdapter.SCANITEM_POSITION_GOOGLE_SERVICE;
        result.progress = 33;
        eventBus.post(result);

        // Service passes only when all three packages are installed, because each step ANDs the
        // new check onto the previous value.
        scanResult.setKey_gservice(scanResult.isKey_gservice() && Utils.checkAppInstalled(context, "com.google.android.gsf"));
        sleep();

        MainActivity.Result result2 = new MainActivity.Result();
        result2.position = MainAdapter.SCANITEM_POSITION_GOOGLE_SERVICE;
        result2.progress = 66;
        eventBus.post(result2);

        scanResult.setKey_gservice(scanResult.isKey_gservice() && Utils.checkAppInstalled(context, "com.google.android.gsf.login"));
        sleep();

        MainActivity.Result result3 = new MainActivity.Result();
        result3.position = MainAdapter.SCANITEM_POSITION_GOOGLE_SERVICE;
        result3.progress = 100;
        result3.result = true;
        result3.pass = scanResult.isKey_gservice();
        eventBus.post(result3);

        scanResult.setKey_gplay(Utils.checkAppInstalled(context, "com.android.vending"));
        sleep();

        MainActivity.Result result4 = new MainActivity.Result();
        result4.position = MainAdapter.SCANITEM_POSITION_GOOGLE_PLAY;
        result4.progress = 100;
        result4.result = true;
        result4.pass = scanResult.isKey_gplay();
        eventBus.post(result4);

        scanResult.setKey_gaccount(Utils.checkAccount(context));
        sleep();

        MainActivity.Result result5 = new MainActivity.Result();
        result5.position = MainAdapter.SCANITEM_POSITION_GOOGLE_ACCOUNT;
        result5.progress = 100;
        result5.result = true;
        result5.pass = scanResult.isKey_gaccount();
        eventBus.post(result5);

        // A found account counts as proof of connectivity and skips the ping.
        if (result5.pass) {
            scanResult.setKey_gconnect(true);
            MainActivity.Result result6 = new MainActivity.Result();
            result6.position = MainAdapter.SCANITEM_POSITION_GOOGLE_CONNECT;
            result6.progress = 100;
            result6.pass = scanResult.isKey_gconnect();
            result6.result = true;
            eventBus.post(result6);
        } else {
            MainActivity.Result result6 = new MainActivity.Result();
            result6.position = MainAdapter.SCANITEM_POSITION_GOOGLE_CONNECT;
            result6.progress = 25;
            eventBus.post(result6);

            // Two pings are made and their returned values summed; any total above 0 passes, e.g.
            // 0 then 1 gives 1, so true.
            int pass1 = Utils.ping("android.l.google.com", 5);
            MainActivity.Result result7 = new MainActivity.Result();
            result7.position = MainAdapter.SCANITEM_POSITION_GOOGLE_CONNECT;
            result7.progress = 75;
            eventBus.post(result7);

            int pass2 = pass1 + Utils.ping("android.l.google.com", 5);

            MainActivity.Result result8 = new MainActivity.Result();
            result8.position = MainAdapter.SCANITEM_POSITION_GOOGLE_CONNECT;
            result8.progress = 100;
            scanResult.setKey_gconnect(pass2 > 0);
            result8.pass = scanResult.isKey_gconnect();
            result8.result = true;
            eventBus.post(result8);
        }

        // Checked is set before the final post so receivers see a completed scan.
        scanResult.setChecked(true);

        eventBus.post(scanResult);
    }

    /**
     * Interrupts are printed and ignored, so the scan carries on.
     */
    private void sleep() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
