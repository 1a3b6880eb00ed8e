// Stand-in for the support library's LocalBroadcastManager (obfuscated name j): broadcasts
// stay in the process and are matched and delivered to the receivers on the main looper.
package android.support.v4.b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class j {
    private static j instance;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();
    private final List<IntentFilter> filters = new ArrayList<IntentFilter>();

    private j(Context context) {
        this.context = context;
    }

    /** The manager of the application the context belongs to. */
    public static synchronized j a(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new j(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void a(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.add(receiver);
        filters.add(filter);
    }

    public synchronized void a(BroadcastReceiver receiver) {
        for (int i = receivers.size() - 1; i >= 0; i--) {
            if (receivers.get(i) == receiver) {
                receivers.remove(i);
                filters.remove(i);
            }
        }
    }

    /**
     * Delivers the intent on the main looper to the receivers whose filters match it then, so
     * that receivers registered while the main thread is busy (as in onResume) still get it.
     */
    public void a(final Intent intent) {
        // Unlike the support library, which picks matching receivers when sendBroadcast is called
        // and reports whether any matched, this matches on delivery and returns nothing.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(intent);
            }
        });
    }

    private void deliver(Intent intent) {
        final List<BroadcastReceiver> matching = new ArrayList<BroadcastReceiver>();
        synchronized (this) {
            for (int i = 0; i < receivers.size(); i++) {
                if (filters.get(i).match(intent.getAction(), intent.getType(), intent.getScheme(),
                        intent.getData(), intent.getCategories(), "LocalBroadcast") >= 0) {
                    matching.add(receivers.get(i));
                }
            }
        }
        for (BroadcastReceiver receiver : matching) {
            receiver.onReceive(context, intent);
        }
    }
}
