/*
 * Plays a spoken instruction clip on entry and offers two buttons that open the slideshow. They
 * pass "value" true to have slides read aloud or false to show them silently. Each button releases
 * the clip first, and this activity does not finish itself.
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

public class Instructions extends Activity {

	Button readToMe, readAlone;

	/**
	 * A single-slot array, so createMP(0) and every release check use index 0.
	 */
	MediaPlayer player[] = new MediaPlayer[1];
	int voicefiles[] = { R.raw.voinst };
	int i;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instructions);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		readToMe = findViewById(R.id.button1);
		readAlone = findViewById(R.id.button2);

		// preparing audio player
		if (player[0] != null) {
			player[0].release();
		}
		createMP(0);
		// The clip starts as soon as the layout is set, before either button is wired.
		player[0].start();

		readToMe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (player[0] != null) {
					player[0].release();
				}

				// sending the read to me flag
				Bundle b = new Bundle();
				// HaathiBheemkaSaathi reads this key with getBoolean and plays voice clips only
				// when it is true.
				b.putBoolean("value", true);

				Intent intent = new Intent(Instructions.this,
						HaathiBheemkaSaathi.class);
				intent.putExtras(b);
				startActivity(intent);
			}
		});

		// Same as readToMe but with "value" false, so the slides show without audio.
		readAlone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (player[0] != null) {
					player[0].release();
				}

				// sending the flag that turns audio off
				Bundle b = new Bundle();
				b.putBoolean("value", false);

				Intent intent = new Intent(Instructions.this,
						HaathiBheemkaSaathi.class);
				intent.putExtras(b);
				startActivity(intent);
			}
		});
	}

	public void createMP(int audioID) {
		player[audioID] = MediaPlayer.create(this, voicefiles[audioID]);
	}

	@Override
	public void onUserLeaveHint() {

		super.onUserLeaveHint();
		// Playback starts only in onCreate, so returning to this existing instance does not replay
		// the clip.
		if (player[0] != null) {
			player[0].release();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (player[0] != null) {
			player[0].release();
		}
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
