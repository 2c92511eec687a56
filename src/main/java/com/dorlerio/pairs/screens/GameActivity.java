/*
 * Hosts the classic game: a one-page ViewPager holds the GameFragment on a background coloured
 * from the saved table back, under an action bar and a banner. onCreate starts Chartboost with the
 * id pair chosen by market and build type, restores the score and reward the fragment set, and
 * shows at most one interstitial per level. The fragment sets mScore and mReward before it asks
 * for a level end dialog, and onCreateDialog reads them. Either dialog button ends in restartGame,
 * which finishes and reopens this activity on whatever level GamePreferences then holds, and every
 * start and finish from here fades.
 */
package com.dorlerio.pairs.screens;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.dorlerio.pairs.BuildConfig;
import com.dorlerio.pairs.PairsApplication;
import com.dorlerio.pairs.R;
import com.dorlerio.pairs.chartboost.ChartboostConstants;
import com.dorlerio.pairs.fragments.GameFragment;
import com.dorlerio.pairs.instances.Level;
import com.dorlerio.pairs.preferences.GamePreferences;
import com.dorlerio.pairs.utils.Market;
import com.dorlerio.pairs.utils.UIUtils;
import com.smaato.soma.BannerView;

import java.util.Random;

/*
 * 
 * This is the classic game activity, the launcher.
 * The gameFragment is just attached here
 */
public class GameActivity extends ActionBarActivity {
	private BannerView mBannerView;
	/**
	 * Root of screen_main, kept so the banner, pager and title strip can be looked up in it before
	 * it becomes the content view.
	 */
	private RelativeLayout mContentView;

	// Dialogs GameFragment shows at the end of a level
	public static final int DIALOG_ID_LEVEL_FAILED = 10;
	/**
	 * onCreateDialog builds a dialog only for these two ids; any other id goes to the base class.
	 */
	public static final int DIALOG_ID_LEVEL_PASSED = 11;

	// Set by GameFragment before it shows a level end dialog
	public int mReward = 0;
	/**
	 * Kept across recreation by onSaveInstanceState and onCreate, so a dialog built after a
	 * rotation still shows the level's figures; both are 0 on a fresh start.
	 */
	public int mScore = 0;

	// Save states
	private final String KEY_SCORE = "KEY_SCORE";
	private final String KEY_REWARD = "KEY_REWARD";

	/**
	 * A click on an interstitial earns bonus coins, which PairsApplication hands on to the
	 * running game.
	 */
	private ChartboostDelegate mChartboostDelegate = new ChartboostDelegate() {
		@Override
		public void didClickInterstitial()
		{
			// Assigns rather than adds, so several clicks before the game takes the coins still
			// give one bonus.
			PairsApplication.getInstance().bonusCoins = ChartboostConstants.BONUS_COINS_COUNT;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The market check comes first, so an Amazon build uses the Amazon ids even when it is a
		// debug build.
		if (Market.CURRENT_MARKET == Market.AMAZON)
		{
			Chartboost.startWithAppId(this, ChartboostConstants.AMAZON_APP_ID, ChartboostConstants.AMAZON_APP_SIGNATURE);
		}
		else if (BuildConfig.DEBUG)
		{
			Chartboost.startWithAppId(this, ChartboostConstants.DEBUG_APP_ID, ChartboostConstants.DEBUG_APP_SIGNATURE);
		}
		else
		{
			Chartboost.startWithAppId(this, ChartboostConstants.APP_ID, ChartboostConstants.APP_SIGNATURE);
		}
		Chartboost.setDelegate(mChartboostDelegate);

		// Inflated without a parent so the layout itself becomes the root passed to setContentView
		// below.
		mContentView = (RelativeLayout) getLayoutInflater().inflate(R.layout.screen_main, null);
		// The table back colour is read here, in onCreate only, and applied to the root, the title
		// strip and the banner.
		mContentView.setBackgroundColor(getResources().getColor(GamePreferences.getInstance().getTableBack().getResourceId()));
		mContentView.findViewById(R.id.pager_title_strip).setBackgroundColor(getResources().getColor(GamePreferences.getInstance().getTableBack().getResourceId()));

		// ActionBar initialization
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.app_name);
		actionBar.setIcon(R.drawable.ic_header);

		mBannerView = (BannerView) mContentView.findViewById(R.id.bannerView);
		mBannerView.getAdSettings().setPublisherId(0);
		mBannerView.getAdSettings().setAdspaceId(0);
		mBannerView.setBackgroundColor(getResources().getColor(GamePreferences.getInstance().getTableBack().getResourceId()));

		ViewPager viewPager = (ViewPager) mContentView.findViewById(R.id.viewpager);
		viewPager.setAdapter(new MyPageAdapter(getSupportFragmentManager()));
		setContentView(mContentView);
		// Null on a first start; after a rotation it brings back the figures written by
		// onSaveInstanceState.
		if (savedInstanceState != null)
		{
			this.mScore = savedInstanceState.getInt(KEY_SCORE);
			this.mReward = savedInstanceState.getInt(KEY_REWARD);
		}
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// One interstitial for each level after the first, so a retry or a rotation shows none.
		int level = GamePreferences.getInstance().getCurrentLevel();
		// Example: entering level 3 with 2 stored as last shown saves 3 and shows one; restarting
		// level 3 then finds 3 and shows none. Level 0 never shows one.
		if (level > 0 && GamePreferences.getInstance().getLastLevelShownAds() != level)
		{
			GamePreferences.getInstance().saveLastLevelShownAds(level);
			Chartboost.showInterstitial();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// A banner is requested on each resume, and the saved orientation is applied again, so a
		// change made in the settings screen shows on return.
		mBannerView.asyncLoadNewBanner();
		UIUtils.setCurrentOrientation(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_SCORE, mScore);
		outState.putInt(KEY_REWARD, mReward);
	}

	@Deprecated
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		AlertDialog alert;
		switch (id)
		{
		case DIALOG_ID_LEVEL_PASSED:
			alert = new AlertDialog.Builder(GameActivity.this).create();
			dialog = alert;
			// Not cancelable, so the button, which advances or restarts the level, is the only way
			// out.
			dialog.setCancelable(false);
			String[] winMessageArray = getResources().getStringArray(R.array.screen_win_congratulations_array);
			// A random title from the congratulations array each time the dialog is built.
			alert.setTitle(winMessageArray[new Random().nextInt(winMessageArray.length)]);
			alert.setMessage(getString(R.string.level_passed_message, mReward, mScore));
			alert.setButton(DialogInterface.BUTTON_POSITIVE,
					getString(R.string.win_continue),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							GamePreferences preferences = GamePreferences.getInstance();
							// The level advances and the score is stored only on this click,
							// before restartGame reopens the activity that reads them.
							preferences.saveCurrentLevel(preferences.getCurrentLevel() + 1);
							preferences.saveCurrentScore(mScore);
							restartGame();
						}
					});
			break;
		case DIALOG_ID_LEVEL_FAILED:
			alert = new AlertDialog.Builder(GameActivity.this).create();
			dialog = alert;
			dialog.setCancelable(false);
			alert.setTitle(R.string.level_failed);
			// Still the failed level's target, since nothing has advanced the level.
			int coinsToFinishLevel = Level.getInstance(GamePreferences.getInstance().getCurrentLevel()).getCoinsToFinishLevel();
			alert.setMessage(getString(R.string.level_failed_message, mScore, coinsToFinishLevel));
			// The level and score saved when it began are left as they are, so it starts again.
			alert.setButton(DialogInterface.BUTTON_POSITIVE,
					getString(R.string.retry),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							restartGame();
						}
					});
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/*
	 * Opens the level saved in GamePreferences, as WinActivity starts a new game
	 */
	private void restartGame()
	{
		// Finishing and then starting a fresh instance runs onCreate again, which rereads level,
		// score, colours and the interstitial check; both calls fade.
		finish();
		startActivity(new Intent(GameActivity.this, GameActivity.class));
	}

	/*
	 * Page adapter for the viewpager: the game fragment is its only page
	 */
	private class MyPageAdapter extends FragmentPagerAdapter
	{
		public MyPageAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			// FragmentPagerAdapter calls getItem only when its manager has no fragment for the
			// page, so after recreation the restored fragment is kept.
			return new GameFragment();
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return getString(R.string.game);
		}

		@Override
		public int getCount()
		{
			return 1;
		}
	}

	@Override
	public void startActivity(Intent intent)
	{
		super.startActivity(intent);
		// Applies to every start from here, including restartGame and the menu items.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	public void finish()
	{
		super.finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_game, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result;
		switch (item.getItemId())
		{
		case R.id.action_time_attack:
			startActivity(new Intent(this, TimeAttackActivity.class));
			result = true;
			break;
		case R.id.action_settings:
			startActivity(new Intent(this, SettingsActivity.class));
			result = true;
			break;
		default:
			// Other items, such as the home button, go to the base class.
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

}
