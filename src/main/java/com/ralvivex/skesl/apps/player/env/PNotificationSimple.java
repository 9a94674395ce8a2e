/*
 * Posts plain notifications, with each instance taking its own id from a static counter when it is
 * constructed. Both notify overloads build a title-and-text notification with the launcher icon;
 * the second also opens the given activity on tap. Re-posting from one instance replaces that
 * instance's earlier notification.
 */
package com.ralvivex.skesl.apps.player.env;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.ralvivex.skesl.R;

public class PNotificationSimple
{
    /**
     * The next id to hand out; it starts at 1.
     */
    protected static int LAST_NOTIFICATION_ID = 1;

    protected int NOTIFICATION_ID = LAST_NOTIFICATION_ID;

    /**
     * The field initializer runs before this body, so the first instance takes id 1 and leaves the
     * counter at 2. The second instance takes 2, and so on.
     */
    public PNotificationSimple()
    {
        LAST_NOTIFICATION_ID ++;
    }
    public void notify(Context context, String strTitle, String strText)
    {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(strTitle)
                .setContentText(strText);

        NotificationManager m = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        m.notify(NOTIFICATION_ID , builder.build());
    }

    public void notify(Context context, Class<?> targetActivity, String strTitle, String strText)
    {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(strTitle)
                .setContentText(strText);

        final Intent notificationIntent = new Intent(context, targetActivity);
        builder.setContentIntent(PendingIntent.getActivity(context, 0, notificationIntent, 0));

        NotificationManager m = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        m.notify(NOTIFICATION_ID , builder.build());
    }
}
