// Stand-in for the support library's NotificationCompat.Builder (obfuscated name bj), over the
// platform's Notification.Builder: the content title (b) and large icon (g) are plain fields.
package android.support.v4.a;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;

public final class bj {
    private static final String CHANNEL = "default";
    private final Notification.Builder builder;
    public CharSequence b;
    public Bitmap g;

    public bj(Context context) {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(
                new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_LOW));
        builder = new Notification.Builder(context, CHANNEL);
    }

    /** Cuts an overlong text the way the support library does. */
    public static CharSequence b(CharSequence text) {
        return text != null && text.length() > 5120 ? text.subSequence(0, 5120) : text;
    }

    public bj a(int smallIcon) {
        builder.setSmallIcon(smallIcon);
        return this;
    }

    public bj a(int max, int progress, boolean indeterminate) {
        builder.setProgress(max, progress, indeterminate);
        return this;
    }

    public bj a(CharSequence text) {
        builder.setContentText(b(text));
        return this;
    }

    public Notification a() {
        return builder.setContentTitle(b).setLargeIcon(g).build();
    }
}
