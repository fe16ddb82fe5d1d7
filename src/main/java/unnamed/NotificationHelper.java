/*
 * Builds low-importance, ongoing notifications on one channel. create gives one for the service to
 * show in the foreground, show posts or replaces id 2 with a title and text, and cancel removes
 * it.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.renmebex.sampoorn_haripath.R;

/**
 * The player's notification, id 2: the foreground one, then the chapter that plays in its place.
 */
public class NotificationHelper {

	public static final int ID = 2;
	private static final String CHANNEL = "player";
	private final Context context;

	public NotificationHelper(Context context) {
		this.context = context;
		// Creating a channel that already exists does nothing, so each new helper may make this
		// call.
		manager().createNotificationChannel(new NotificationChannel(CHANNEL,
				context.getString(R.string.app_label), NotificationManager.IMPORTANCE_LOW));
	}

	public Notification create(String text) {
		return builder(text).build();
	}

	public void show(String title, String bookId) {
		// Reusing ID replaces the foreground notification's content instead of adding a second
		// one.
		manager().notify(ID, builder(title).setContentText(bookId).build());
	}

	public void cancel() {
		manager().cancel(ID);
	}

	private Notification.Builder builder(String title) {
		return new Notification.Builder(context, CHANNEL)
				.setSmallIcon(android.R.drawable.ic_media_play)
				.setContentTitle(title)
				.setOngoing(true);
	}

	private NotificationManager manager() {
		return context.getSystemService(NotificationManager.class);
	}
}
