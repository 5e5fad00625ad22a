package com.velrodex.plugin.notify;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.concurrent.CountDownLatch;

/**
 * Asks the user whether to send the crash reports: send, always send, or cancel. The texts come
 * from the settings' channel, overridden by the app's resources.
 */
class SendPromptDialog {
    private final AlertDialog.Builder builder;
    private final CountDownLatch latch = new CountDownLatch(1);
    private volatile boolean send;

    interface Listener {
        void onResult(boolean sessionEnabled);
    }

    public static SendPromptDialog create(Activity activity, ChannelConfig config, final Listener listener) {
        NotificationTextResolver texts = new NotificationTextResolver(activity, config);
        final SendPromptDialog dialog = new SendPromptDialog(new AlertDialog.Builder(activity));
        dialog.builder.setTitle(texts.getTitle())
                .setMessage(texts.getMessage())
                .setCancelable(false)
                .setPositiveButton(texts.getSummary(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        dialog.answer(true);
                        d.dismiss();
                    }
                })
                .setNeutralButton(texts.getTicker(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onResult(true);
                        dialog.answer(true);
                        d.dismiss();
                    }
                })
                .setNegativeButton(texts.getSubText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        dialog.answer(false);
                        d.dismiss();
                    }
                });
        return dialog;
    }

    private SendPromptDialog(AlertDialog.Builder builder) {
        this.builder = builder;
    }

    public void show() {
        builder.show();
    }

    // Blocks until the user has answered.
    public void await() {
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public boolean shouldSend() {
        return send;
    }

    private void answer(boolean send) {
        this.send = send;
        latch.countDown();
    }
}
