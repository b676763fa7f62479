/*
 * Plays the phone's part for the app under Robolectric and prints each screen the user meets. run
 * prepares the sounds, launches, and then, for each tap, waits, taps and settles. settle alone
 * turns the intents the app started into controllers on stack and destroys the ones that are
 * finishing, giving the screen below its pause, stop, restart and resume in the system's order.
 * stack holds live controllers with the top screen last, and away records a home tap, which
 * changes how settle, tap and show treat the top. The static helpers are shared with JobsTest.
 */
package com.brirovik.haathibheemkasaathiactioncomic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The start. Robolectric stands in for the phone: this class does the phone's part and no more.
 * It launches the package's launcher activity, runs the clock, opens each activity that the app
 * starts, and takes the user's taps from -Dtaps (view id names, and "home" for the home key).
 * Before each tap the user waits, at most 10 s, for that control to show; a tap after "home"
 * first brings the app back. After the last tap the clock runs 10 s more. As each screen opens
 * and after each tap it prints what the user sees and hears.
 * Run: mvn -q test -Dtest=Launch -Dtaps=button1,next,next,previous
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	/** Every MediaPlayer the app has made, in order. */
	static final List<MediaPlayer> players = new ArrayList<>();

	final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Controllers of open activities in launch order; top() is the last.
	 */
	final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/**
	 * True after a home tap until the app is brought back; while set, settle gives no lifecycle
	 * calls to a visible screen and show prints the home screen.
	 */
	boolean away;

	@Test
	public void run() throws Exception {
		decoder(app);
		launch();
		// An unset property gives one empty string, which is skipped, so only the launch and the
		// final ten seconds run.
		for (String tap : System.getProperty("taps", "").split(",")) {
			if (tap.isEmpty())
				continue;
			// Coming back after home relaunches if every screen closed, otherwise restarts and
			// resumes the top, which the home tap left stopped.
			if (away) {
				away = false;
				if (stack.isEmpty())
					launch();
				else
					top().restart().resume();
			}
			// Waits at most ten one-second ticks for the control to show; home needs no control,
			// and a control that never shows still reaches tap, which then only settles.
			for (int s = 0; s < 10 && !tap.equals("home") && control(tap) == null; s++)
				tick();
			tap(tap);
			show(tap);
		}
		// Ten more seconds let timed work after the last tap run and print.
		for (int s = 0; s < 10; s++)
			tick();
	}

	/**
	 * The phone's decoder: tells Robolectric's MediaPlayer how long each of the app's WAV sounds
	 * plays, from its header, and records each player the app makes.
	 */
	static void decoder(Context context) throws Exception {
		// The list is static and outlives each test, so it is emptied first.
		players.clear();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Every R.raw field is read as a WAV with a 44-byte header; readFully throws EOFException
		// on a shorter file.
		for (Field field : R.raw.class.getFields()) {
			int id = field.getInt(null);
			byte[] head = new byte[44];
			try (InputStream in = context.getResources().openRawResource(id)) {
				new DataInputStream(in).readFully(head);
			}
			ByteBuffer wav = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
			// In the canonical WAV header, bytes 40 and 28 hold the data size and byte rate, so
			// 88200 data bytes at 44100 bytes a second give 88200 * 1000 / 44100 = 2000 ms; the
			// long multiply keeps data over about 2 MB from overflowing int.
			int millis = (int) (wav.getInt(40) * 1000L / wav.getInt(28));
			ShadowMediaPlayer.addMediaInfo(
					DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + id),
					new ShadowMediaPlayer.MediaInfo(millis, 0));
		}
	}

	/** The raw entry name of the sound that plays now, or null. */
	static String playing() {
		// Returns the first STARTED player in creation order, so if two play at once the older one
		// is named.
		for (MediaPlayer player : players)
			if (shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED)
				return RuntimeEnvironment.getApplication().getResources()
						.getResourceEntryName(shadowOf(player).getSourceResId());
		return null;
	}

	/** Builds the activity that an intent names, as the phone's system would. */
	static ActivityController<? extends Activity> open(Intent intent) throws Exception {
		// setup() takes the activity through create, start and resume, with the intent attached.
		return Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup();
	}

	void launch() throws Exception {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		stack.add(open(intent));
		// Prints the first screen without a tap prefix, then settle opens anything it started at
		// once.
		show(null);
		settle();
	}

	ActivityController<? extends Activity> top() {
		return stack.get(stack.size() - 1);
	}

	void tick() throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		settle();
	}

	/** Opens what the app started, then closes what it finished. */
	void settle() throws Exception {
		// Runs posted work first so the intents it starts are seen.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			// The screen below is paused before the new one is built and stopped after it, as the
			// system does; after home there is no visible screen to pause.
			ActivityController<? extends Activity> below = away || stack.isEmpty() ? null : top();
			if (below != null)
				below.pause();
			// An activity started while away brings the app back to the front.
			away = false;
			stack.add(open(next));
			if (below != null)
				below.stop();
			show(null);
		}
		// Walks from the top down so that removing an entry never shifts the indexes still to be
		// visited.
		for (int n = stack.size() - 1; n >= 0; n--) {
			ActivityController<? extends Activity> c = stack.get(n);
			if (!c.get().isFinishing())
				continue;
			// Only a visible top needs pausing and stopping; lower screens, or the top after home,
			// are already stopped.
			if (n == stack.size() - 1 && !away)
				c.pause().stop();
			c.destroy();
			stack.remove(n);
			// n equal to the new size means the removed entry was the top, so the new top resumes:
			// with two screens, removing index 1 leaves size 1 and restarts index 0.
			if (n == stack.size() && n > 0 && !away)
				top().restart().resume();
		}
		// Runs the work posted by these lifecycle calls.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void tap(String tap) throws Exception {
		if (tap.equals("home")) {
			away = true;
			// The home key takes the top through userLeaving, pause and stop but keeps it on
			// stack.
			top().userLeaving().pause().stop();
		} else {
			View view = control(tap);
			if (view != null)
				view.performClick();
		}
		settle();
	}

	/** The view of that id name on the top screen, if the user can see it. */
	View control(String name) {
		// getIdentifier gives 0 for an unknown name; that, an empty stack or a hidden view all
		// return null.
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		View view = id == 0 || stack.isEmpty() ? null : top().get().findViewById(id);
		return view != null && view.isShown() ? view : null;
	}

	void show(String tap) {
		StringBuilder line = new StringBuilder(tap == null ? "" : "tap " + tap + " -> ");
		if (away || stack.isEmpty()) {
			System.out.println(line.append("home screen"));
			return;
		}
		Activity activity = top().get();
		line.append(activity.getClass().getSimpleName()).append(" | image: ")
				.append(image(activity.findViewById(R.id.imageview)));
		line.append(" | controls:");
		controls(activity.getWindow().getDecorView(), line);
		String sound = playing();
		System.out.println(line.append(" | sound: ").append(sound == null ? "none" : sound));
	}

	/** The drawable entry names that an image view shows, each frame of an animation, or "none". */
	static String image(View view) {
		// Anything that is not an ImageView, or one with no drawable, prints as none.
		Drawable drawable = view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
		if (drawable == null)
			return "none";
		AnimationDrawable frames = drawable instanceof AnimationDrawable ? (AnimationDrawable) drawable : null;
		StringBuilder names = new StringBuilder();
		// A plain drawable counts as one frame, an AnimationDrawable as each of its frames; names
		// come from the resource id the shadow recorded when the drawable was made.
		for (int f = 0; f < (frames == null ? 1 : frames.getNumberOfFrames()); f++)
			names.append(f == 0 ? "" : " ").append(view.getResources().getResourceEntryName(
					shadowOf(frames == null ? drawable : frames.getFrame(f)).getCreatedFromResId()));
		return names.toString();
	}

	/** Appends the id names of the buttons and clickable views that show. */
	static void controls(View view, StringBuilder line) {
		// Checks the view before its children, so names come out in depth-first layout order.
		if (view.getId() != View.NO_ID && view.isShown() && (view instanceof Button || view.hasOnClickListeners()))
			line.append(' ').append(view.getResources().getResourceEntryName(view.getId()));
		if (view instanceof ViewGroup)
			for (int c = 0; c < ((ViewGroup) view).getChildCount(); c++)
				controls(((ViewGroup) view).getChildAt(c), line);
	}
}
