/*
 * Builds and updates the ongoing playback notification, whose custom layout shows track art and
 * "artist - title" along with prev, play, next, shuffle, repeat, close and open controls.
 * notifySong must run first. It creates the view, builder, notification and manager.
 * notifyShuffle, notifyRepeat and notifyPaused then change icons on that view and re-post under
 * the same id, and cancel depends on those fields too. Each button fires a broadcast to the nested
 * NotificationActionButtonHandler, which either flips or cycles the shared Global modes or turns
 * the tap into a UI action broadcast.
 */
package com.ralvivex.skesl.apps.player.env;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.player.ui.PConversationDialogActivity;

public class PNotificationMusic extends PNotificationSimple
{
    Context context = null;
    /**
     * Set by the first notifySong call that supplies it, and used by cancel to leave the
     * foreground state.
     */
    Service service = null;
    /**
     * The last notification built by notifySong; the icon update methods re-post this same object
     * rather than building a new one.
     */
    Notification notification;
    NotificationCompat.Builder notificationBuilder = null;
    RemoteViews notificationView = null;
    NotificationManager notificationManager = null;

    public PNotificationMusic()
    {
    }
    /**
     * Sends the CLOSE UI broadcast first, then removes every notification this app has posted, not
     * only the player one.
     */
    public static void cancelAll(Context context)
    {
        context.sendBroadcast(new Intent("com.ralvivex.skesl.UI.action.CLOSE"));

        NotificationManager m = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        m.cancelAll();
    }
    /**
     * Builds a fresh layout and notification on each call and posts it under NOTIFICATION_ID,
     * which replaces the previous one. The image at strImageFilePath is requested at 100 by 100
     * for the art.
     */
    public void notifySong(Context context,
                           Service service,
                           String strImageFilePath,
                           String strArtist,
                           String strTitle)
    {
        // Only the first non-null context and service are kept and later calls never replace them,
        // while the rest of this method always uses the arguments.
        if (this.context == null) {
            this.context = context;
        }
        if (this.service == null) {
            this.service = service;
        }

        // CLEAR_TOP brings an existing dialog activity forward instead of stacking another copy.
        // FLAG_UPDATE_CURRENT refreshes a pending intent that was issued before.
        final Intent notificationIntent = new Intent(context, PConversationDialogActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity( context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap bitmap = Constant.getAssetsTrackImage(strImageFilePath, context, 100, 100);

        // For example, artist "Band" and title "Song" give "Band - Song", which is shown in the
        // layout and used as the content text.
        String key = strArtist + " - " + strTitle;

        notificationView  = new RemoteViews(context.getPackageName(), R.layout.notification);
        notificationView.setImageViewBitmap(R.id.img_mediaplayer, bitmap);
        notificationView.setTextViewText(R.id.txt_media_title, key);

        // The six intents differ only in an extra, which PendingIntent matching ignores. Each one
        // therefore uses its action id as the request code to stay distinct; otherwise every
        // button would deliver the same action.
        Intent intent01 = new Intent(context, NotificationActionButtonHandler.class);
        intent01.putExtra(NotificationActionButtonHandler.NOTIFY_ACTION_CONTROL, NotificationActionButtonHandler.action_prev_id);
        PendingIntent pendingIntent01 = PendingIntent.getBroadcast(context, NotificationActionButtonHandler.action_prev_id, intent01, 0);

        Intent intent02 = new Intent(context, NotificationActionButtonHandler.class);
        intent02.putExtra(NotificationActionButtonHandler.NOTIFY_ACTION_CONTROL, NotificationActionButtonHandler.action_play_id);
        PendingIntent pendingIntent02 = PendingIntent.getBroadcast(context, NotificationActionButtonHandler.action_play_id, intent02, 0);

        Intent intent03 = new Intent(context, NotificationActionButtonHandler.class);
        intent03.putExtra(NotificationActionButtonHandler.NOTIFY_ACTION_CONTROL, NotificationActionButtonHandler.action_next_id);
        PendingIntent pendingIntent03 = PendingIntent.getBroadcast(context, NotificationActionButtonHandler.action_next_id, intent03, 0);

        Intent intent04 = new Intent(context, NotificationActionButtonHandler.class);
        intent04.putExtra(NotificationActionButtonHandler.NOTIFY_ACTION_CONTROL, NotificationActionButtonHandler.action_shuffle_id);
        PendingIntent pendingIntent04 = PendingIntent.getBroadcast(context, NotificationActionButtonHandler.action_shuffle_id, intent04, 0);

        Intent intent05 = new Intent(context, NotificationActionButtonHandler.class);
        intent05.putExtra(NotificationActionButtonHandler.NOTIFY_ACTION_CONTROL, NotificationActionButtonHandler.action_repeat_id);
        PendingIntent pendingIntent05 = PendingIntent.getBroadcast(context, NotificationActionButtonHandler.action_repeat_id, intent05, 0);

        Intent intent06 = new Intent(context, NotificationActionButtonHandler.class);
        intent06.putExtra(NotificationActionButtonHandler.NOTIFY_ACTION_CONTROL, NotificationActionButtonHandler.action_close_id);
        PendingIntent pendingIntent06 = PendingIntent.getBroadcast(context, NotificationActionButtonHandler.action_close_id, intent06, 0);

        notificationView.setOnClickPendingIntent(R.id.img_backward, pendingIntent01);
        notificationView.setOnClickPendingIntent(R.id.img_play, pendingIntent02);
        notificationView.setOnClickPendingIntent(R.id.img_forward, pendingIntent03);

        notificationView.setOnClickPendingIntent(R.id.img_shuffle, pendingIntent04);
        notificationView.setOnClickPendingIntent(R.id.img_twoarrow, pendingIntent05);

        notificationView.setOnClickPendingIntent(R.id.img_close, pendingIntent06);
        // Tapping the art opens the dialog activity instead of sending a control broadcast.
        notificationView.setOnClickPendingIntent(R.id.img_mediaplayer, contentIntent);

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Stays empty below Android O, where the builder does not use a channel.
        String channelId = "";

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Notification channels are required from Android O on.
            channelId = "mp3_player";
            // The user-visible name of the channel.
            CharSequence name = "SKESL";
            // Low importance makes the channel silent, so re-posting on every track change makes
            // no sound.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, name, importance);

            // Runs on every song. An existing channel with this id is kept, so repeating the call
            // adds no channels.
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notificationBuilder = new NotificationCompat.Builder(context, channelId);
        // setOngoing(true) keeps the user from swiping the notification away, so it is removed
        // through cancel or cancelAll.
        notificationBuilder
                .setSmallIcon(R.mipmap.ic_notify)
                .setTicker(strArtist)
                .setOngoing(true)
                .setContentTitle(strTitle)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContent(notificationView)
                .setContentText(key);

        notification = notificationBuilder.build();

        // From API 16 the same custom layout also serves as the expanded view, and maximum
        // priority is set directly on the built object as well.
        if (Build.VERSION.SDK_INT >= 16)
        {
            notification.priority = Notification.PRIORITY_MAX;
            notification.bigContentView = notificationView;
        }

        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Mode 0 shows the inactive shuffle icon, and any other value, such as 1 or -1, shows the
     * active one. Does nothing until notifySong has run.
     */
    public void notifyShuffle(int mShuffleMode) {

        if (notificationView == null || notificationBuilder == null) {
            return;
        }
        int id = R.mipmap.shuffle_active;

        if (mShuffleMode == 0) {
            id = R.mipmap.shuffle_inactive;
        } else {
            id = R.mipmap.shuffle_active;
        }

        notificationView.setImageViewResource(R.id.img_shuffle, id);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Mode 0 shows no repeat, 1 shows repeat one and 2 shows repeat all. Any other value falls
     * back to the no-repeat icon. This matches the 0 to 2 cycle the handler keeps.
     */
    public void notifyRepeat(int mRepeatMode) {

        if (notificationView == null || notificationBuilder == null) {
            return;
        }

        int id = R.mipmap.media_norepeat;

        if (mRepeatMode == 0) {
            id = R.mipmap.media_norepeat;
        } else if (mRepeatMode == 1) {
            id = R.mipmap.media_repeatsingle;
        } else if (mRepeatMode == 2) {
            id = R.mipmap.media_repeatall;
        }

        notificationView.setImageViewResource(R.id.img_twoarrow, id);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * True shows the play icon, which offers to resume; false shows pause.
     */
    public void notifyPaused(boolean bPause) {
        if (notificationView == null || notificationBuilder == null) {
            return;
        }

        int id = R.mipmap.pause_round;

        if (bPause) {
            id = R.mipmap.play_round;
        } else {
            id = R.mipmap.pause_round;
        }

        notificationView.setImageViewResource(R.id.img_play, id);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }
    /**
     * Requires notifySong to have run, because service and notificationManager are null before it.
     * Leaves the foreground state, removing its notification, and then cancels the id directly.
     */
    public void cancel()
    {
        service.stopForeground(true);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Receives the button taps from notifySong's pending intents; the int extra under
     * NOTIFY_ACTION_CONTROL selects the action.
     */
    public static class NotificationActionButtonHandler extends BroadcastReceiver
    {
        public static final String NOTIFY_ACTION_CONTROL = "action_control";

        /**
         * Each value is used both as the extra and as the PendingIntent request code, so each must
         * be unique.
         */
        public static final int action_prev_id = 0x1001;
        public static final int action_play_id = 0x1002;
        public static final int action_next_id = 0x1003;
        public static final int action_shuffle_id = 0x1004;
        public static final int action_repeat_id = 0x1005;
        public static final int action_close_id = 0x1006;

        public int mShuffleMode = 0;
        public int mRepeatMode = 0;

        @Override
        public void onReceive(Context context, Intent intent)
        {
            Bundle extras = intent.getExtras();
            // getInt returns 0 when the key is absent, and 0 matches no action id, so nothing
            // happens.
            int nEvt = extras.getInt(NOTIFY_ACTION_CONTROL);

            if (nEvt == action_next_id)
            {
                media_forward(context);
            }
            else if (nEvt == action_prev_id)
            {
                media_backward(context);

            }
            else if (nEvt == action_play_id)
            {
                onClickPlayImpl(context);
            }
            else if (nEvt == action_shuffle_id)
            {
                // Toggles between 0 and 1, and any non-zero value becomes 0. SHUFFLEMODE is then
                // broadcast so listeners can read the new mode.
                if (Global.mShuffleMode == 0) {
                    Global.mShuffleMode = 1;
                } else {
                    Global.mShuffleMode = 0;
                }
                refreshShuffleMode(context);

            }
            else if (nEvt == action_repeat_id)
            {
                // Cycles 0, 1, 2: at 2 the increment gives 3, which resets to 0. These are the
                // values notifyRepeat draws.
                Global.mRepeatMode ++;
                if (Global.mRepeatMode == 3) {
                    Global.mRepeatMode = 0;
                }
                refreshRepeatMode(context);
            }
            else if (nEvt == action_close_id)
            {
                // Uses the outer static helper, which broadcasts CLOSE and clears all of the app's
                // notifications.
                cancelAll(context);
            }
        }

        /**
         * This method and the helpers below it only broadcast a UI action string; they change no
         * state themselves.
         */
        private void onClickPlayImpl(Context context)
        {
            context.sendBroadcast(new Intent("com.ralvivex.skesl.UI.action.PLAY"));
        }

        public void media_backward(Context context)
        {
            context.sendBroadcast(new Intent("com.ralvivex.skesl.UI.action.PREV"));
        }

        public void media_forward(Context context)
        {
            context.sendBroadcast(new Intent("com.ralvivex.skesl.UI.action.NEXT"));
        }

        public void refreshRepeatMode(Context context) {

            context.sendBroadcast(new Intent("com.ralvivex.skesl.UI.action.REPEATMODE"));
        }


        public void refreshShuffleMode(Context context) {

            context.sendBroadcast(new Intent("com.ralvivex.skesl.UI.action.SHUFFLEMODE"));
        }

    }
}
