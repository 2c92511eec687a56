/*
 * Hosts the settings page: it inflates a layout tinted with the chosen table back colour, puts a
 * single settings fragment in a view pager, and builds the restart, high score, about and help
 * dialogs on request by id through the activity's managed dialog mechanism. A broadcast receiver,
 * live only between onResume and onPause, repaints the background when the table back change
 * broadcast arrives. Starting and finishing activities from here both use a fade transition.
 */
package com.dorlerio.pairs.screens;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.WindowManager;

import com.dorlerio.pairs.R;
import com.dorlerio.pairs.fragments.SettingsFragment;
import com.dorlerio.pairs.preferences.GamePreferences;
import com.dorlerio.pairs.utils.UIUtils;
import com.smaato.soma.BannerView;

/*
 * 
 * This is the settings screen activity - the settings
 * fragment is just attached here
 * 
 */
public class SettingsActivity extends ActionBarActivity {
	private BannerView mBannerView;
	private View mContentView;

	/**
	 * Created once with the activity and reused on every resume; registering in onResume and
	 * unregistering in onPause keeps the two calls paired, since unregistering a receiver that is
	 * not registered throws.
	 */
	private TableBackChangedBroadcastReceiver mTableBackChangedBroadcastReceiver = new TableBackChangedBroadcastReceiver();

	/**
	 * The one fragment instance the pager adapter hands out for its single page.
	 */
	private SettingsFragment settingsFragment = new SettingsFragment();

	// Dialogs for the buttons of the settings fragment
	public static final int DIALOG_ID_RESTART = 1;
	/**
	 * The ids are public so they can be passed to showDialog; onCreateDialog switches on them, and
	 * any other id falls through to the base class.
	 */
	public static final int DIALOG_ID_ABOUT = 6;
	public static final int DIALOG_ID_HIGH_SCORES = 7;
	public static final int DIALOG_ID_HELP = 8;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keeps the screen on while this activity's window is visible.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mContentView = getLayoutInflater().inflate(R.layout.screen_settings, null);
		// The table back preference yields a colour resource id, which is resolved to a colour
		// here; the receiver repeats the same lookup when the preference changes.
		mContentView.setBackgroundColor(getResources().getColor(GamePreferences.getInstance().getTableBack().getResourceId()));
		mBannerView = (BannerView) mContentView.findViewById(R.id.bannerView);
		mBannerView.getAdSettings().setPublisherId(0);
		mBannerView.getAdSettings().setAdspaceId(0);
		setContentView(mContentView);

		// Initialize actionbar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.settings);
		actionBar.setIcon(R.drawable.ic_header);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Set up the ViewPager with the sections adapter.
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		// The adapter reports a count of one, so position 0 is the only page.
		viewPager.setAdapter(new MyPageAdapter(getSupportFragmentManager()));
		viewPager.setCurrentItem(0, false);
		mBannerView.setBackgroundColor(getResources().getColor(GamePreferences.getInstance().getTableBack().getResourceId()));
		mBannerView.invalidate();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Background updates are handled only while the screen is in the foreground; a broadcast
		// sent while paused is not received here.
		registerReceiver(mTableBackChangedBroadcastReceiver, new IntentFilter(SettingsFragment.BROADCAST_ACTION_TABLE_BACK_CHANGED));
		mBannerView.asyncLoadNewBanner();
		UIUtils.setCurrentOrientation(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		unregisterReceiver(mTableBackChangedBroadcastReceiver);
	}

	@Override
	public boolean onSupportNavigateUp()
	{
		// Up navigation just closes this screen through the overridden finish, so the fade
		// transition applies; returning true marks the event as handled.
		finish();
		return true;
	}

	@Deprecated
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		// showDialog builds each id's dialog once and reuses it afterwards, so values read here,
		// such as the high scores, are the ones current when the dialog was first created.
		switch (id)
		{
		case DIALOG_ID_RESTART:
			final AlertDialog alert = new AlertDialog.Builder(SettingsActivity.this).create();
			dialog = alert;
			dialog.setCancelable(true);
			alert.setTitle(R.string.restart);
			alert.setMessage(getString(R.string.restart_confirmation));
			alert.setIcon(R.drawable.ic_info);
			alert.setButton(DialogInterface.BUTTON_POSITIVE,
					getString(R.string.restart),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							GamePreferences preferences = GamePreferences.getInstance();
							// Level and score are reset to zero before the game screen starts, so
							// it reads the reset values.
							preferences.saveCurrentLevel(0);
							preferences.saveCurrentScore(0);
							Intent intent = new Intent(SettingsActivity.this, GameActivity.class);
							// NEW_TASK together with CLEAR_TASK drops every activity in the task,
							// this one included, so the new game screen becomes the task's only
							// activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
						}
					});
			alert.setButton(DialogInterface.BUTTON_NEGATIVE,
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							alert.cancel();
						}
					});
			break;
		case DIALOG_ID_HIGH_SCORES:
			dialog = createInfoDialog(R.string.high_scores, getString(R.string.high_scores_message,
					GamePreferences.getInstance().getHighScore(), GamePreferences.getInstance().getTimeAttackHighScore()), R.drawable.ic_info);
			break;
		case DIALOG_ID_ABOUT:
			String versionName = "";
			try
			{
				// If the lookup throws, the exception is ignored and the message is formatted with
				// the initial value of versionName.
				versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			}
			catch (NameNotFoundException e)
			{
			}
			dialog = createInfoDialog(R.string.about_application, getString(R.string.about_message, getString(R.string.app_name), versionName), R.drawable.ic_info);
			break;
		case DIALOG_ID_HELP:
			dialog = createInfoDialog(R.string.help, getString(R.string.help_text), R.drawable.ic_help_normal);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/*
	 * A cancelable dialog with a message and an ok button
	 */
	private Dialog createInfoDialog(int titleId, String message, int iconId)
	{
		// The alert is held in a final local so the OK listener can cancel it; OK is the only
		// button, and cancelling is also allowed.
		final AlertDialog alert = new AlertDialog.Builder(SettingsActivity.this).create();
		alert.setCancelable(true);
		alert.setTitle(titleId);
		alert.setMessage(message);
		alert.setIcon(iconId);
		alert.setButton(DialogInterface.BUTTON_POSITIVE,
				getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alert.cancel();
					}
				});
		return alert;
	}

	@Override
	public void startActivity(Intent intent)
	{
		super.startActivity(intent);
		// Applies the fade animation after every start, including the restart from the dialog.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	public void finish()
	{
		super.finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	/*
	 * 
	 * Adapter for the viewpager fragments
	 * 
	 * Simple adapter on the SettingsFragment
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
			// Every position gets the same fragment instance; with a count of one only position 0
			// is ever requested.
			return settingsFragment;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return getString(R.string.settings);
		}

		@Override
		public int getCount()
		{
			return 1;
		}

	}

	/*
	 * 
	 * Broadcast receiver for receiving just the changed resource
	 * 
	 */
	private class TableBackChangedBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The colour is read again from GamePreferences rather than from the intent; the
			// banner gets a drawable background, not the colour.
			mContentView.setBackgroundColor(getResources().getColor(GamePreferences.getInstance().getTableBack().getResourceId()));
			mContentView.invalidate();
			mBannerView.setBackgroundResource(R.drawable.abc_cab_background_internal_bg);
		}

	}

}
