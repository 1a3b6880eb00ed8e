/*
 * Runnable that consumes one owned ePaper product off the calling thread: it looks up the
 * product's billing record in the inventory, asks the store connector to consume its purchase
 * token, and then reports to the UI callback.
 */
package de.evmero.epaper.billing2;

import android.util.Log;

import de.evmero.epaper.billing.BillingCallback;
import de.evmero.epaper.billing.BillingConnector;
import de.evmero.epaper.billing.BillingException;
import de.evmero.epaper.billing.BillingProduct;
import de.evmero.epaper.config.EPaper;

final class ConsumeTask implements Runnable
{
    final BillingCallback   callback;

    final GoogleStoreConnector  connector;

    final EPaper                 item;

    final BillingConnector inventory;

    ConsumeTask(final GoogleStoreConnector connector, final BillingConnector inventory,
            final EPaper item, final BillingCallback callback)
    {
        this.connector = connector;
        this.inventory = inventory;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public final void run()
    {

        // The inventory maps the EPaper to the BillingProduct holding the purchase token that
        // consume sends to the store.
        final BillingProduct info = inventory.getProductInfo(item);

        try
        {
            connector.consume(info, inventory);
        } catch (final BillingException e)
        {
            Log.e("GoogleStoreConnector", "Could not consume: " + item);
        }

        callback.onError();
    }
}
