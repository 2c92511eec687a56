/*
 * Shows a finished game's score from intent extras, a high score label only when flagged, and a
 * button that starts a new game. The win music plays on first creation but not when the activity
 * is recreated, which a marker key written in onSaveInstanceState signals. On each resume the
 * banner colour is refreshed and a banner loaded, and analytics tracking follows onStart and
 * onStop.
 */
package com.dorlerio.pairs.screens;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.dorlerio.pairs.R;
import com.dorlerio.pairs.preferences.GamePreferences;
import com.dorlerio.pairs.utils.MusicManager;
import com.dorlerio.pairs.utils.UIUtils;
import com.smaato.soma.BannerView;

/*
 * 
 * This is the win activity for the game
 */
public class WinActivity extends ActionBarActivity {
	private BannerView mBannerView;
	private View mContentView;
	public static final String EXTRA_IS_HIGH_SCORE = "EXTRA_IS_HIGH_SCORE";
	public static final String EXTRA_SCORE = "EXTRA_SCORE";

	private boolean mIsHigh;
	private int mScore;

	private TextView mTextViewScore;
	private TextView mTextViewIsHighScore;
	private Button mButtonNewGame;

	/**
	 * The marker's presence in the bundle, not its value, is what onCreate checks.
	 */
	private final String KEY_LOADED = "KEY_LOADED";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mContentView = getLayoutInflater().inflate(R.layout.screen_last_level_finished, null);
		mContentView.setBackgroundColor(getResources().getColor(GamePreferences.getInstance().getTableBack().getResourceId()));
		mBannerView = (BannerView) mContentView.findViewById(R.id.bannerView);
		mBannerView.getAdSettings().setPublisherId(0);
		mBannerView.getAdSettings().setAdspaceId(0);
		setContentView(mContentView);

		if (getIntent() != null)
		{
			// Both extras must be present for either to be read; otherwise mIsHigh stays false and
			// mScore stays 0.
			if (getIntent().hasExtra(EXTRA_IS_HIGH_SCORE) && getIntent().hasExtra(EXTRA_SCORE))
			{
				mIsHigh = getIntent().getBooleanExtra(EXTRA_IS_HIGH_SCORE, false);
				mScore = getIntent().getIntExtra(EXTRA_SCORE, 0);
			}
		}

		mTextViewScore = (TextView) findViewById(R.id.textview_score);
		mTextViewIsHighScore = (TextView) findViewById(R.id.textview_high_score);
		mButtonNewGame = (Button) findViewById(R.id.button_new_game);

		if (!mIsHigh)
		{
			// The high score label is removed from the layout, not just hidden, when the score is
			// not a high score.
			mTextViewIsHighScore.setVisibility(View.GONE);
		}

		mTextViewScore.setText(getString(R.string.your_score_is, mScore));

		mButtonNewGame.setOnClickListener(mButtonNewGameOnClickListener);
		// A missing bundle, or one without KEY_LOADED, counts as first creation and plays the
		// music; a bundle saved by this class skips it.
		if (savedInstanceState != null)
		{
			if (savedInstanceState.containsKey(KEY_LOADED))
			{
				// Do nothing, because we don't want to play win music after orientation change
			}
			else
			{
				MusicManager.playLastLevelEnd();
			}
		}
		else
		{
			MusicManager.playLastLevelEnd();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Set on every resume rather than only in onCreate, so the colour follows a table back
		// change made while this screen was in the background.
		mBannerView.setBackgroundColor(getResources().getColor(GamePreferences.getInstance().getTableBack().getResourceId()));
		mBannerView.invalidate();
		mBannerView.asyncLoadNewBanner();
		UIUtils.setCurrentOrientation(this);
	}

	private View.OnClickListener mButtonNewGameOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v)
		{
			MusicManager.playClick();
			// finish runs before startActivity; the new game opens with the fade transition from
			// the overridden startActivity.
			finish();
			startActivity(new Intent(WinActivity.this, GameActivity.class));
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Marks the bundle so that recreation can tell it is not a first load.
		outState.putBoolean(KEY_LOADED, true);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void startActivity(Intent intent)
	{
		super.startActivity(intent);
		// Uses the platform's fade animations rather than the app's own.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/*
	 * Google analytics start
	 */
	@Override
	public void onStart()
	{
		// activityStart here and activityStop in onStop bracket the visible period for analytics.
		super.onStart();

		// Get an Analytics tracker to report app starts&uses.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Stop the analytics tracking
		EasyTracker.getInstance(this).activityStop(this);

	}

}
