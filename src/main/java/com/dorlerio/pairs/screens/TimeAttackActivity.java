/*
 * Runs the time attack game screen: it tints the layout with the table back colour, places one
 * game fragment in a view pager, and drives the exit, game end, help and rate dialogs through
 * showDialog and onCreateDialog. Score, reward and the game end title live in fields that
 * onSaveInstanceState writes and onCreate reads back after recreation. A fresh start increments a
 * stored start counter and may show the rate prompt. Analytics events are sent as dialogs are
 * built and answered, with tracking started and stopped in onStart and onStop. Back and up both
 * lead to the exit confirmation.
 */
package com.dorlerio.pairs.screens;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crittercism.app.Crittercism;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.dorlerio.pairs.PairsApplication;
import com.dorlerio.pairs.R;
import com.dorlerio.pairs.fragments.TimeAttackFragment;
import com.dorlerio.pairs.preferences.GamePreferences;
import com.dorlerio.pairs.utils.UIUtils;
import com.smaato.soma.BannerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/*
 * 
 * This is the time attack game activity.
 * The gameFragment is just attached here
 */
public class TimeAttackActivity extends ActionBarActivity {
	private BannerView mBannerView;
	private RelativeLayout mContentView;

	// Fields needed for the viewpager managment
	private MyPageAdapter pageAdapter;
	/**
	 * Set by getFragments, so the field and the adapter's list share one fragment instance.
	 */
	private TimeAttackFragment gameFragment;

	// Dialogs for the helping buttons displayed on the main screen
	public static final int DIALOG_ID_EXIT = 2;
	/**
	 * onCreateDialog switches on these ids; any other id is passed to the base class.
	 */
	public static final int DIALOG_ID_HELP = 8;
	public static final int DIALOG_ID_GAME_END = 11;
	public static final int DIALOG_ID_PLEASE_RATE = 12;

	// Analytics events for the time attack levels
	public static final Map<String, String> ANALYTICS_EVENT_HELP = MapBuilder.createEvent("GAME_EVENT", "HELP", null, 0L).build();
	/**
	 * The static event maps are built once when the class loads and reused on each send; the three
	 * non-static ones below are built for each activity instance.
	 */
	public static final Map<String, String> ANALYTICS_SHARE_FACEBOOK = MapBuilder.createEvent("TIME_ATTACK", "FACEBOOK", null, 0L).build();
	public static final Map<String, String> ANALYTICS_EVENT_VIEW_HIGH_SCORE = MapBuilder.createEvent("TIME_ATTACK", "VIEW_HIGH_SCORE", null, 0L).build();
	public static final Map<String, String> ANALYTICS_EVENT_VIEW_RATE = MapBuilder.createEvent("TIME_ATTACK", "VIEW_RATE", null, 0L).build();
	public static final Map<String, String> ANALYTICS_EVENT_RATE_OK = MapBuilder.createEvent("TIME_ATTACK", "RATE_OK", null, 0L).build();
	public static final Map<String, String> ANALYTICS_EVENT_RATE_CANCEL = MapBuilder.createEvent("TIME_ATTACK", "RATE_CANCEL", null, 0L).build();
	final Map<String, String> ANALYTICS_EVENT_GAME_END = MapBuilder.createEvent("TIME_ATTACK", "GAME_END", null, 0L).build();
	final Map<String, String> ANALYTICS_VUNGLE_WATCHED = MapBuilder.createEvent("VUNGLE_EVENT", "WATCHED", null, 0L).build();
	final Map<String, String> ANALYTICS_VUNGLE_FAILED = MapBuilder.createEvent("VUNGLE_EVENT", "FAILED", null, 0L).build();

	// Handling reward as well as the score
	public int mReward = 0;
	/**
	 * Written to the bundle with mReward by onSaveInstanceState, so recreation does not lose
	 * either value.
	 */
	public int mScore = 0;

	/**
	 * Null until the game end dialog first picks a title; once set, it is saved and restored so
	 * the title stays the same across recreation.
	 */
	public String mWinHeader;

	// Easy tracker for the analytics
	private EasyTracker easyTracker;

	// Save states
	private final String KEY_IS_RESTORE_STATE = "KEY_IS_RESTORE_STATE";
	/**
	 * onCreate reads these keys only when KEY_IS_RESTORE_STATE is present, which
	 * onSaveInstanceState always writes.
	 */
	private final String KEY_SCORE = "KEY_SCORE";
	private final String KEY_REWARD = "KEY_REWARD";
	private final String KEY_WIN_HEADER = "KEY_WIN_HEADER";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Crash reporting is initialised with the application context before any view work.
		Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID");
		easyTracker = EasyTracker.getInstance(this);

		mContentView = (RelativeLayout) getLayoutInflater().inflate(R.layout.screen_main, null);
		mContentView.setBackgroundColor(getResources().getColor(GamePreferences.getInstance().getTableBack().getResourceId()));
		// The pager title strip gets the same table back colour as the content view.
		mContentView.findViewById(R.id.pager_title_strip).setBackgroundColor(getResources().getColor(GamePreferences.getInstance().getTableBack().getResourceId()));

		// ActionBar initialization
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.time_attack);
		actionBar.setIcon(R.drawable.ic_header);
		actionBar.setDisplayHomeAsUpEnabled(true);
		mContentView.invalidate();

		mBannerView = (BannerView) mContentView.findViewById(R.id.bannerView);
		mBannerView.getAdSettings().setPublisherId(0);
		mBannerView.getAdSettings().setAdspaceId(0);
		mBannerView.setBackgroundColor(getResources().getColor(GamePreferences.getInstance().getTableBack().getResourceId()));
		mBannerView.invalidate();

		// Builds the one-fragment list, which also assigns gameFragment.
		List<Fragment> fragments = getFragments();
		this.pageAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments);
		ViewPager viewPager = (ViewPager) mContentView.findViewById(R.id.viewpager);
		viewPager.setAdapter(this.pageAdapter);
		// The content view is set only after the pager has its adapter.
		setContentView(mContentView);
		// A non-null bundle means the activity is being recreated, so the start counter and the
		// rate prompt are skipped; only a fresh launch counts as a start.
		if (savedInstanceState != null)
		{
			if (savedInstanceState.containsKey(KEY_IS_RESTORE_STATE))
			{
				this.mScore = savedInstanceState.getInt(KEY_SCORE);
				this.mReward = savedInstanceState.getInt(KEY_REWARD);
				this.mWinHeader = savedInstanceState.getString(KEY_WIN_HEADER);
			}
		}
		else
		{
			// Every third fresh start asks for a rating, until the store has been opened once.
			GamePreferences preferences = GamePreferences.getInstance();
			// For example, a stored count of 5 becomes 6 and is saved, and 6 % 3 == 0 shows the
			// prompt; the next two fresh starts, 7 and 8, do not.
			int startCounter = preferences.getStartCounter() + 1;
			preferences.saveStartCounter(startCounter);
			if (!preferences.isRateShown() && startCounter % 3 == 0)
			{
				showDialog(DIALOG_ID_PLEASE_RATE);
			}
		}
		// Keeps the screen on during play.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onBackPressed()
	{
		// Back never closes the screen directly; only the exit dialog's Quit button calls finish.
		showDialog(DIALOG_ID_EXIT);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// A new banner is requested on each resume.
		mBannerView.asyncLoadNewBanner();
		UIUtils.setCurrentOrientation(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_IS_RESTORE_STATE, true);
		outState.putInt(KEY_SCORE, mScore);
		outState.putInt(KEY_REWARD, mReward);
		outState.putString(KEY_WIN_HEADER, mWinHeader);
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Deprecated
	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog builds each id's dialog once and reuses it afterwards, so values formatted
		// here are those current at first creation.
		Dialog dialog;
		AlertDialog alert;
		switch (id)
		{
		case DIALOG_ID_EXIT:
			alert = new AlertDialog.Builder(TimeAttackActivity.this).create();
			dialog = alert;
			dialog.setCancelable(true);
			alert.setTitle(R.string.quit);
			alert.setMessage(getResources().getText(R.string.quit_confirmation));
			alert.setIcon(R.drawable.ic_info);
			alert.setButton(DialogInterface.BUTTON_POSITIVE,
					getString(R.string.quit),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Goes through the overridden finish, so the fade transition plays.
							finish();
						}
					});
			final AlertDialog alertDialog = alert;
			alert.setButton(DialogInterface.BUTTON_NEGATIVE,
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.cancel();
						}
					});
			// The cancel listener does nothing, so cancelling, by the button or by back, just
			// dismisses the dialog.
			alert.setOnCancelListener(
					new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
						}
					});
			break;
		case DIALOG_ID_GAME_END:
			// The event is sent when the dialog is built, not each time it is shown.
			easyTracker.send(ANALYTICS_EVENT_GAME_END);
			alert = new AlertDialog.Builder(TimeAttackActivity.this).create();
			dialog = alert;
			// Not cancelable, so Continue is the only way out of this dialog.
			dialog.setCancelable(false);
			String[] winMessageArray = getResources().getStringArray(R.array.screen_win_congratulations_array);
			// One congratulations entry is picked at random; with a five-entry array and
			// nextInt(5) returning 2, the third entry is used.
			final String winMessage = winMessageArray[new Random().nextInt(winMessageArray.length)];
			// A header restored from the bundle wins over the new random pick, so the title stays
			// the same after recreation.
			if (mWinHeader == null)
			{
				mWinHeader = winMessage;
			}
			alert.setTitle(mWinHeader);

			// setting message
			alert.setMessage(getString(R.string.timeattack_win_message, mScore));
			final AlertDialog gameEndDialog = alert;
			alert.setButton(
					DialogInterface.BUTTON_POSITIVE,
					getString(R.string.win_continue),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							GamePreferences preferences = GamePreferences.getInstance();
							// Continue increments the stored level by one and stores this round's
							// score, then closes the dialog and the screen.
							preferences.saveCurrentLevel(preferences.getCurrentLevel() + 1);
							preferences.saveCurrentScore(mScore);
							
							gameEndDialog.cancel();
							finish();
						}
					});
			break;
		case DIALOG_ID_HELP:
			easyTracker.send(ANALYTICS_EVENT_HELP);
			alert = new AlertDialog.Builder(TimeAttackActivity.this).create();
			dialog = alert;
			dialog.setCancelable(true);
			alert.setTitle(R.string.help);
			alert.setMessage(getResources().getString(R.string.help_time_attack_text));
			alert.setIcon(R.drawable.ic_help_normal);

			final AlertDialog helpDialog = alert;
			alert.setButton(
					DialogInterface.BUTTON_POSITIVE,
					getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							helpDialog.cancel();
						}
					});
			alert.setButton(
					DialogInterface.BUTTON_NEUTRAL,
					getString(R.string.watch_video),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Opens the video link from resources with an app that handles
							// ACTION_VIEW, then closes the help dialog.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.video_link))));
							helpDialog.cancel();
						}
					});
			break;
		case DIALOG_ID_PLEASE_RATE:
			easyTracker.send(ANALYTICS_EVENT_VIEW_RATE);
			alert = new AlertDialog.Builder(TimeAttackActivity.this).create();
			dialog = alert;
			// Not cancelable, so the user must choose Rate or Remind later.
			dialog.setCancelable(false);
			alert.setTitle(R.string.rate_header);
			alert.setMessage(getResources().getString(R.string.rate_message));
			final AlertDialog rateDialog = alert;
			alert.setButton(
					DialogInterface.BUTTON_POSITIVE,
					getString(R.string.rate),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							easyTracker.send(ANALYTICS_EVENT_RATE_OK);
							rateDialog.cancel();
							// The market URI is built from the package name; the intent is started
							// only if some installed activity resolves it.
							Uri uri = Uri.parse("market://details?id=" + PairsApplication.getInstance().getPackageName());
							Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
							if (PairsApplication.getInstance().getPackageManager().queryIntentActivities(rateAppIntent, 0).size() > 0)
							{
								startActivity(rateAppIntent);
								// The rate flag is set only after the store opens, which stops the
								// prompt on later starts.
								GamePreferences.getInstance().setIsRateShown(true);
							}
							else
							{
								// With no handler for the market URI, a long toast is shown and
								// the rate flag stays unset.
								Toast.makeText(PairsApplication.getInstance(), R.string.market_app_not_found_error, Toast.LENGTH_LONG).show();
							}
						}
					});
			alert.setButton(
					DialogInterface.BUTTON_NEGATIVE,
					getString(R.string.remind_later),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							easyTracker.send(ANALYTICS_EVENT_RATE_CANCEL);
							// Remind later leaves the rate flag unset, so the prompt returns at
							// the next start count divisible by three.
							rateDialog.cancel();
						}
					});
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/*
	 * Utility method for creating the fragments for the page adapter
	 */
	private List<Fragment> getFragments()
	{
		List<Fragment> fList = new ArrayList<Fragment>();
		// Creates a new fragment on each call and also stores it in gameFragment; onCreate calls
		// this once.
		gameFragment = new TimeAttackFragment();
		fList.add(gameFragment);
		return fList;
	}

	/*
	 * Page adapter for the viewpager
	 */
	private class MyPageAdapter extends FragmentPagerAdapter
	{
		private List<Fragment> fragments;

		public MyPageAdapter(FragmentManager fm, List<Fragment> fragments)
		{
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position)
		{
			// Positions index straight into the list, which holds only the game fragment.
			return this.fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			String s;
			switch (position)
			{
			// Titles exist for positions 0 and 1, and any other position gets an empty title; with
			// one fragment, only position 0 is used.
			case 0:
				s = getString(R.string.game);
				break;
			case 1:
				s = getString(R.string.settings);
				break;
			default:
				s = "";
				break;
			}
			return s;
		}

		@Override
		public int getCount()
		{
			return this.fragments.size();
		}
	}

	@Override
	public void startActivity(Intent intent)
	{
		super.startActivity(intent);
		// Every activity started from here, settings included, opens with the fade transition.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	public void finish()
	{
		super.finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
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

	@Override
	public boolean onSupportNavigateUp() {
		// Up goes through onBackPressed, so it also asks for exit confirmation.
		onBackPressed();
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_time_attack, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result;
		switch (item.getItemId())
		{
		case R.id.action_help:
			// Help shows the managed help dialog, which also sends its analytics event when first
			// built.
			showDialog(DIALOG_ID_HELP);
			result = true;
			break;
		case R.id.action_settings:
			// Settings opens as a separate activity with the fade transition.
			startActivity(new Intent(this, SettingsActivity.class));
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

}
