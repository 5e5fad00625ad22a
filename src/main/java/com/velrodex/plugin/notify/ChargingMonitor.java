package com.velrodex.plugin.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.util.concurrent.atomic.AtomicBoolean;

class ChargingMonitor {
    private final Context context;
    private final BroadcastReceiver connectedReceiver;
    private final BroadcastReceiver disconnectedReceiver;
    private final AtomicBoolean started;
    private boolean charging;
    private static final IntentFilter batteryFilter = new IntentFilter(Strings.decodeString(""));
    private static final IntentFilter powerConnectedFilter = new IntentFilter(Strings.decodeString(""));
    private static final IntentFilter powerDisconnectedFilter = new IntentFilter(Strings.decodeString(""));

    public ChargingMonitor(Context context) {
        this.context = context;
        connectedReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                charging = true;
            }
        };
        disconnectedReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                charging = false;
            }
        };
        started = new AtomicBoolean(false);
    }

    public void start() {
        if (!started.getAndSet(true)) {
            int status = -1;
            Intent state = context.registerReceiver(null, batteryFilter);
            if (state != null) {
                status = state.getIntExtra(Strings.decodeString(""), -1);
            }
            charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
            context.registerReceiver(connectedReceiver, powerConnectedFilter);
            context.registerReceiver(disconnectedReceiver, powerDisconnectedFilter);
        }
    }

    public boolean isCharging() {
        return charging;
    }

    public void stop() {
        if (started.getAndSet(false)) {
            context.unregisterReceiver(connectedReceiver);
            context.unregisterReceiver(disconnectedReceiver);
        }
    }
}
