/*
 * Shows 22 picture slides in landscape, reading each aloud only when the starting intent's "value"
 * extra is true. launchGame shows slide 1 at once and wires the next and previous buttons. Two
 * counters move in step: count drives button visibility and the exit check, and i indexes the
 * parallel images and voicefiles arrays. Every path that plays audio or leaves the slides first
 * releases all MediaPlayer slots.
 */
package com.brirovik.haathibheemkasaathiactioncomic;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

public class HaathiBheemkaSaathi extends Activity {
	int image;
	/**
	 * Both counters start at 0, and each step changes both by one, so after launchGame they stay
	 * equal, from 1 to 22.
	 */
	int count = 0, i = 0;
	Button play;
	ImageView next, previous, imageView;
	Boolean readToMe;
	/**
	 * Index 0 repeats slide 1 so the arrays can be indexed by slide number 1 to 22. Both arrays,
	 * like the player array, have 23 entries.
	 */
	int images[] = { R.drawable.slide_1_image, R.drawable.slide_1_image,
			R.drawable.slide_2_image, R.drawable.slide_3_image,
			R.drawable.slide_4_image, R.drawable.slide_5_image,
			R.drawable.slide_6_image, R.drawable.slide_7_image,
			R.drawable.slide_8_image, R.drawable.slide_9_image,
			R.drawable.slide_10_image, R.drawable.slide_11_image,
			R.drawable.slide_12_image, R.drawable.slide_13_image,
			R.drawable.slide_14_image, R.drawable.slide_15_image,
			R.drawable.slide_16_image, R.drawable.slide_17_image,
			R.drawable.slide_18_image, R.drawable.slide_19_image,
			R.drawable.slide_20_image, R.drawable.slide_21_image,
			R.drawable.slide_22_image };
	int voicefiles[] = { R.raw.vo1, R.raw.vo1, R.raw.vo2, R.raw.vo3,
			R.raw.vo4, R.raw.vo5, R.raw.vo6, R.raw.vo7, R.raw.vo8, R.raw.vo9,
			R.raw.vo10, R.raw.vo11, R.raw.vo12, R.raw.vo13, R.raw.vo14,
			R.raw.vo15, R.raw.vo16, R.raw.vo17, R.raw.vo18, R.raw.vo19,
			R.raw.vo20, R.raw.vo21, R.raw.vo22, };

	/**
	 * One slot per voice-file index. Only the current slide's slot is filled by audioPlayer.
	 */
	MediaPlayer player[] = new MediaPlayer[23];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.activity_main);
		launchGame();
	}

	private void launchGame() {

		imageView = findViewById(R.id.imageview);
		play = findViewById(R.id.play);
		previous = findViewById(R.id.previous);
		next = findViewById(R.id.next);
		Bundle extras = getIntent().getExtras();
		// setting the flag to check if the audio has to be played
		readToMe = extras.getBoolean("value");

		play.setVisibility(View.VISIBLE);
		previous.setVisibility(View.GONE);
		next.setVisibility(View.GONE);

		// Setting the slides with audio
		if (count > 22) {
			for (int n = 0; n < 23; n++)
				if (player[n] != null)
					player[n].release();
			Intent intent = new Intent(HaathiBheemkaSaathi.this,
					Instructions.class);
			startActivity(intent);
			finish();
		} else {
			previous.setVisibility(View.VISIBLE);
			next.setVisibility(View.VISIBLE);

			if (player[i] != null)
				player[i].release();
			imageView.setImageResource(images[i]);

			play.setVisibility(View.GONE);
			count++;
			mainDisplay(count);
		}

		previous.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				previous.setVisibility(View.VISIBLE);
				next.setVisibility(View.VISIBLE);
				play.setVisibility(View.GONE);

				count--;

				// Next is hidden on slide 22 and previous on slide 1, so these bounds act as a
				// fallback. Crossing either end releases all players and opens Instructions.
				if ((count > 22) || (count < 0)) {

					for (int n = 0; n < 23; n++)
						if (player[n] != null)
							player[n].release();

					Intent intent = new Intent(HaathiBheemkaSaathi.this,
							Instructions.class);
					startActivity(intent);
					finish();
				} else
					previousDisplay(count);
			}
		});

		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				previous.setVisibility(View.VISIBLE);
				next.setVisibility(View.VISIBLE);
				play.setVisibility(View.GONE);

				count++;

				if ((count > 22) || (count < 0)) {

					for (int n = 0; n < 23; n++)
						if (player[n] != null)
							player[n].release();

					Intent intent = new Intent(HaathiBheemkaSaathi.this,
							Instructions.class);
					startActivity(intent);
					finish();
				} else
					nextDisplay(count);

			}
		});

	}

	// To display the next slide and play its audio
	protected void nextDisplay(int slide) {

		System.out.println("inside next display");
		// Example: pressing next on slide 21 makes count 22, so case 22 hides next. i becomes 22,
		// showing slide_22_image, with vo22 when reading aloud.
		switch (slide) {
		case 1:
			play.setVisibility(View.GONE);
			previous.setVisibility(View.GONE);
			// i moves before audio and image, so both use the new slide's index.
			i++;
			if (readToMe == true)
				audioPlayer(i);
			imageView.setImageResource(images[i]);
			break;
		case 22:
			play.setVisibility(View.GONE);
			previous.setVisibility(View.VISIBLE);
			next.setVisibility(View.GONE);
			i++;
			if (readToMe == true)
				audioPlayer(i);
			imageView.setImageResource(images[i]);
			break;
		default:
			previous.setVisibility(View.VISIBLE);
			play.setVisibility(View.GONE);
			i++;
			if (readToMe == true)
				audioPlayer(i);
			imageView.setImageResource(images[i]);
			break;
		}
	}

	private void audioPlayer(int index) {

		// Every slot is released, not just the previous slide's, so only the newly created player
		// is left to play.
		for (int n = 0; n < 23; n++)
			if (player[n] != null)
				player[n].release();
		createMP(index);
		player[index].start();
	}

	// To display the Previous slide and play its audio

	protected void previousDisplay(int slide) {

		System.out.println("inside previous display");
		// Mirrors nextDisplay but steps i back. Case 1 hides previous when the first slide is
		// reached again.
		switch (slide) {
		case 1:
			play.setVisibility(View.GONE);
			previous.setVisibility(View.GONE);
			i--;
			if (readToMe == true)
				audioPlayer(i);
			imageView.setImageResource(images[i]);
			break;
		case 22:
			play.setVisibility(View.GONE);
			previous.setVisibility(View.VISIBLE);
			next.setVisibility(View.GONE);
			i--;
			if (readToMe == true)
				audioPlayer(i);
			imageView.setImageResource(images[i]);
			break;
		default:
			play.setVisibility(View.GONE);
			previous.setVisibility(View.VISIBLE);
			i--;
			if (readToMe == true)
				audioPlayer(i);
			imageView.setImageResource(images[i]);
			break;
		}
	}

	/**
	 * Stores the player in the slot matching its index, so the release loops reach it.
	 */
	public void createMP(int audioID) {
		player[audioID] = MediaPlayer.create(this, voicefiles[audioID]);
	}

	// To display the first slide and play its audio

	protected void mainDisplay(int slide) {
		System.out.println("inside main Display");
		switch (slide) {
		case 1:
			i++;
			if (readToMe == true)
				audioPlayer(i);
			imageView.setImageResource(images[i]);
			previous.setVisibility(View.GONE);
			play.setVisibility(View.GONE);
			break;
		case 22:
			previous.setVisibility(View.VISIBLE);
			next.setVisibility(View.GONE);
			play.setVisibility(View.GONE);
			i++;
			if (readToMe == true)
				audioPlayer(i);
			imageView.setImageResource(images[i]);
			break;
		default:
			previous.setVisibility(View.VISIBLE);
			play.setVisibility(View.GONE);
			i++;
			if (readToMe == true)
				audioPlayer(i);
			imageView.setImageResource(images[i]);
			break;
		}
	}

	@Override
	public void onUserLeaveHint() {

		super.onUserLeaveHint();
		// Audio stops when the user leaves, but unlike the intro this activity stays open.
		for (int i = 0; i < 23; i++)
			if (player[i] != null)
				player[i].release();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		for (int i = 0; i < 23; i++)
			if (player[i] != null)
				player[i].release();
		unbindDrawables(findViewById(R.id.relativelayout));
	}

	/**
	 * Depth first, it clears each background's callback and then removes each ViewGroup's children
	 * after visiting them.
	 */
	private void unbindDrawables(View view) {

		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}

	}

}
