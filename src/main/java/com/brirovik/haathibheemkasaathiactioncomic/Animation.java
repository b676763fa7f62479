/*
 * Plays a four-frame intro in landscape, then opens Instructions and finishes. launchGame picks a
 * frame set by screen size and density, and puts an AnimationDrawable in the image view. A posted
 * Runnable starts that drawable, and a CountDownTimer ends the intro. Leaving the app or
 * destroying the activity stops the animation and cancels the timer.
 */
package com.brirovik.haathibheemkasaathiactioncomic;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class Animation extends Activity {
	public AnimationDrawable animation;
	int t = 0;
	ImageView animationimage;
	CountDownTimer timer_animation;
	ImageView cast_view_anim;
	DisplayMetrics displayMetrics;

	int width, height, margin_left, margin_top;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.animation);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		launchGame();

	}

	private void launchGame() {
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// An 800 x 444 screen always gets the 960x540 frames. Otherwise, low or high density gets
		// the 480x320 frames and any other density gets the large set. For example, a high-density
		// 800 x 480 screen takes the small set.
		if (displayMetrics.widthPixels == 800
				&& displayMetrics.heightPixels == 444)
			animateCastBheemLarge();
		else if ((displayMetrics.densityDpi == DisplayMetrics.DENSITY_LOW)
				|| displayMetrics.densityDpi == DisplayMetrics.DENSITY_HIGH)
			animateCastBheemSmall();
		else
			animateCastBheemLarge();
	}

	// Animation for LARGE sized devices
	public void animateCastBheemLarge() {
		animation = new AnimationDrawable();
		animation.addFrame(
				getResources().getDrawable(R.drawable.gg_logo_960_540), 2000);
		animation.addFrame(
				getResources().getDrawable(R.drawable.in_assoiation_960_540),
				2000);
		animation.addFrame(
				getResources().getDrawable(R.drawable.tigris_logo960x540), 2000);
		animation.addFrame(
				getResources().getDrawable(R.drawable.presents_960_540), 2000);
		cast_view_anim = findViewById(R.id.imageview);
		cast_view_anim.setImageDrawable(animation);
		// Start is posted to the view's queue instead of being called during onCreate, so it runs
		// once the view processes messages.
		cast_view_anim.post(new Starter());
		// One-shot holds the last frame, while the small set loops, but the same 8000 ms timer
		// ends both.
		animation.setOneShot(true);
		// 8000 ms equals four frames of 2000 ms each. onTick is empty, so only onFinish acts.
		timer_animation = new CountDownTimer(8000, 1000) {

			public void onTick(long millisUntilFinished) {

			}

			public void onFinish() {
				cast_view_anim.setVisibility(View.INVISIBLE);
				animation.stop();

				Intent intent = new Intent(Animation.this, Instructions.class);
				startActivity(intent);
				unbindDrawables(findViewById(R.id.relativelayout));
				finish();
			}

		}.start();
	}

	// Animation for SMALL sized devices
	public void animateCastBheemSmall() {
		animation = new AnimationDrawable();
		animation
				.addFrame(
						getResources().getDrawable(R.drawable.gg_logo_480_320),
						2000);
		animation.addFrame(
				getResources().getDrawable(R.drawable.in_assoiation_480_320),
				2000);
		animation.addFrame(
				getResources().getDrawable(R.drawable.tigris_logo_480x320),
				2000);
		animation.addFrame(
				getResources().getDrawable(R.drawable.presents_480_320), 2000);
		cast_view_anim = findViewById(R.id.imageview);
		cast_view_anim.setImageDrawable(animation);
		cast_view_anim.post(new Starter());
		animation.setOneShot(false);
		timer_animation = new CountDownTimer(8000, 1000) {

			public void onTick(long millisUntilFinished) {

			}

			public void onFinish() {
				cast_view_anim.setVisibility(View.INVISIBLE);
				animation.stop();
				unbindDrawables(findViewById(R.id.relativelayout));
				Intent intent = new Intent(Animation.this, Instructions.class);
				startActivity(intent);

				finish();
			}
		}.start();
	}

	/**
	 * Starts whichever AnimationDrawable the animation field holds when the posted task runs.
	 */
	class Starter implements Runnable {
		@Override
		public void run() {
			animation.start();
		}
	}

	@Override
	public void onUserLeaveHint() {

		super.onUserLeaveHint();
		animation.stop();
		if (timer_animation != null)
			timer_animation.cancel();
		finish();
	}

	/**
	 * Walks the view tree depth first. It drops each background drawable's callback, then empties
	 * each ViewGroup after its children are visited.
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

	@Override
	public void onDestroy() {
		super.onDestroy();
		animation.stop();
		if (timer_animation != null)
			timer_animation.cancel();
		unbindDrawables(findViewById(R.id.relativelayout));
	}
}
