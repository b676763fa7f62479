/*
 * Checks the app's user-facing jobs under Robolectric: the splash timing and frames, the menu's
 * two reading modes, and how sound and screens are cleared on leaving. Before each test,
 * Launch.decoder resets the shared player list and gives every raw sound a duration. The tests
 * then open activities through Launch.open, as the system would, and read back what is shown and
 * heard through Launch.players, Launch.playing and Launch.image. Time moves only when clock
 * advances the main looper, so timed steps fire at exact seconds.
 */
package com.brirovik.haathibheemkasaathiactioncomic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** One test a job of ../shared/APP.md, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
	final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Runs before every test so the player list starts empty and each raw sound has a known
	 * length.
	 */
	@Before
	public void decoder() throws Exception {
		Launch.decoder(app);
	}

	/**
	 * Builds whatever activity the launcher intent names, so the test follows the manifest rather
	 * than a fixed class.
	 */
	ActivityController<? extends Activity> splash() throws Exception {
		return Launch.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/**
	 * Runs every message posted within that many seconds of the main looper's clock; calls add up,
	 * so clock(7) then clock(1) reaches the eight-second mark.
	 */
	static void clock(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	static String frames(Activity splash) {
		return Launch.image(splash.findViewById(R.id.imageview));
	}

	/** The slide shown, the sound playing and how many play, as "slide_2_image vo2 1". */
	static String seen(Activity viewer) {
		// Counts every STARTED player, not just the one Launch.playing names, so two sounds at
		// once would show as 2.
		int playing = 0;
		for (MediaPlayer player : Launch.players)
			if (shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED)
				playing++;
		return Launch.image(viewer.findViewById(R.id.imageview)) + " " + Launch.playing() + " " + playing;
	}

	/**
	 * Only VISIBLE counts; INVISIBLE and GONE both read as hidden.
	 */
	boolean shows(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Opens the menu, taps a button and opens the viewer it starts. */
	Activity viewer(int button, boolean narrated) throws Exception {
		// setup() takes the menu to resumed, and by then voinst must already be playing.
		Activity menu = Robolectric.buildActivity(Instructions.class).setup().get();
		assertEquals("voinst", Launch.playing());
		menu.findViewById(button).performClick();
		// The tap must stop the menu's narration before the viewer starts.
		assertNull(Launch.playing());
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(HaathiBheemkaSaathi.class.getName(), intent.getComponent().getClassName());
		// The default is the opposite of the expected value, so a missing extra fails the check
		// instead of passing by chance.
		assertEquals(narrated, intent.getBooleanExtra("value", !narrated));
		return Launch.open(intent).get();
	}

	@Test
	public void splashOpensTheMenuAfterEightSeconds() throws Exception {
		Activity splash = splash().get();
		assertTrue(splash instanceof Animation);
		// At seven seconds the splash must not have started anything; only the eighth second may
		// start the menu.
		clock(7);
		assertNull(shadowOf(splash).getNextStartedActivity());
		clock(1);
		assertEquals(Instructions.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void leavingTheSplashStartsNothing() throws Exception {
		ActivityController<? extends Activity> splash = splash();
		// Leaving before the timer fires must cancel the hand-off for good, even ten seconds
		// later, while the splash still finishes.
		splash.userLeaving().pause().stop();
		clock(10);
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
		assertTrue(splash.get().isFinishing());
	}

	@Test
	public void splashFramesFollowTheScreen() throws Exception {
		String large = "gg_logo_960_540 in_assoiation_960_540 tigris_logo960x540 presents_960_540";
		assertEquals(large, frames(splash().get()));
		// hdpi expects the smaller frame set.
		RuntimeEnvironment.setQualifiers("hdpi");
		assertEquals("gg_logo_480_320 in_assoiation_480_320 tigris_logo_480x320 presents_480_320", frames(splash().get()));
		// Exactly 800x444 pixels at 120 dpi.
		RuntimeEnvironment.setQualifiers("w1067dp-h592dp-land-ldpi");
		// A low-density screen with large pixel dimensions is expected to get the large set again.
		assertEquals(large, frames(splash().get()));
	}

	@Test
	public void readToMeNarratesEachSlide() throws Exception {
		Activity viewer = viewer(R.id.button1, true);
		assertEquals("slide_1_image vo1 1", seen(viewer));
		assertFalse(shows(viewer, R.id.previous));
		// Twenty-one taps move from slide 1 to slide 22, the last, where next must hide.
		for (int slide = 2; slide <= 22; slide++)
			viewer.findViewById(R.id.next).performClick();
		// Exactly one STARTED player means each slide's sound replaced the last rather than
		// overlapping it.
		assertEquals("slide_22_image vo22 1", seen(viewer));
		assertFalse(shows(viewer, R.id.next));
		viewer.findViewById(R.id.previous).performClick();
		assertEquals("slide_21_image vo21 1", seen(viewer));
		assertTrue(shows(viewer, R.id.next));
	}

	@Test
	public void readAloneShowsTheSlidesSilently() throws Exception {
		Activity viewer = viewer(R.id.button2, false);
		// Players made so far; later taps must add none, so silent reading creates no players
		// while moving between slides.
		int made = Launch.players.size();
		assertEquals("slide_1_image null 0", seen(viewer));
		viewer.findViewById(R.id.next).performClick();
		viewer.findViewById(R.id.next).performClick();
		viewer.findViewById(R.id.previous).performClick();
		// Next, next, then previous lands on slide 2.
		assertEquals("slide_2_image null 0", seen(viewer));
		assertTrue(shows(viewer, R.id.previous));
		assertEquals(made, Launch.players.size());
	}

	@Test
	public void leavingStopsTheSoundAndClosingClearsTheScreen() throws Exception {
		ActivityController<Instructions> menu = Robolectric.buildActivity(Instructions.class).setup();
		// userLeaving alone, before any pause, must already stop the menu's sound.
		menu.userLeaving();
		assertNull(Launch.playing());
		menu.pause().stop().destroy();
		assertEquals(0, ((ViewGroup) menu.get().findViewById(R.id.relativelayout)).getChildCount());

		// Opens the narrated viewer directly, without the menu.
		Intent intent = new Intent(app, HaathiBheemkaSaathi.class).putExtra("value", true);
		ActivityController<? extends Activity> viewer = Launch.open(intent);
		viewer.get().findViewById(R.id.next).performClick();
		// The first next tap moves to slide 2, whose sound is vo2.
		assertEquals("vo2", Launch.playing());
		viewer.userLeaving();
		assertNull(Launch.playing());
		viewer.pause().stop().destroy();
		// Every player made since decoder ran, the menu's included, must be released, which the
		// shadow reports as END.
		for (MediaPlayer player : Launch.players)
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertEquals(0, ((ViewGroup) viewer.get().findViewById(R.id.relativelayout)).getChildCount());
	}
}
