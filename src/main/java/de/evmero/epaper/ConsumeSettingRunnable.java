/*
 * Whether the "google"/"consume" purchase verifies decides the magazine menu's consumeEnabled
 * flag, and updateMenuState is then called so the menu reflects it.
 */
package de.evmero.epaper;

import android.util.Log;

final class ConsumeSettingRunnable implements Runnable {
    final MagazineActivity activity;

    ConsumeSettingRunnable(final MagazineActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Log.i("MagazineActivity",
                String.format("Set consume to %b",
                        activity.billingClient.verifyPurchase("google", "consume")));
        activity.menuItems.consumeEnabled =
                activity.billingClient.verifyPurchase("google", "consume");
        activity.updateMenuState();
    }
}
