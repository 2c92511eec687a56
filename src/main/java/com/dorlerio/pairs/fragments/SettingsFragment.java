/*
 * Builds the settings screen. It inflates the layout, checks the radio button that matches each
 * value stored in GamePreferences, and wires listeners that write every later choice straight back
 * to GamePreferences. Changes to card back, table back and animation speed are followed by a bare
 * broadcast whose action is one of the public constants, so receivers must read the new value from
 * GamePreferences themselves. Orientation changes are passed to UIUtils with the hosting activity.
 * The table colour is also shown on this screen's own background. Buttons open dialogs owned by
 * the host activity, the market page, or an email composer prefilled with version and device
 * details.
 */
package com.dorlerio.pairs.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.dorlerio.pairs.PairsApplication;
import com.dorlerio.pairs.R;
import com.dorlerio.pairs.preferences.GamePreferences;
import com.dorlerio.pairs.preferences.GamePreferences.AnimationSpeed;
import com.dorlerio.pairs.preferences.GamePreferences.CardBack;
import com.dorlerio.pairs.preferences.GamePreferences.Orientation;
import com.dorlerio.pairs.preferences.GamePreferences.TableBack;
import com.dorlerio.pairs.screens.SettingsActivity;
import com.dorlerio.pairs.utils.MusicManager;
import com.dorlerio.pairs.utils.UIUtils;

import java.util.List;

/**
 * Application settings fragment
 * 
 *
 */
public class SettingsFragment extends Fragment {

	/**
	 * Action strings for the change broadcasts. Each value equals its constant's name. Receivers
	 * must register for these exact strings, since the intents carry no extras.
	 */
	public static final String BROADCAST_ACTION_CARD_BACK_CHANGED = "BROADCAST_ACTION_CARD_BACK_CHANGED";
	public static final String BROADCAST_ACTION_TABLE_BACK_CHANGED = "BROADCAST_ACTION_TABLE_BACK_CHANGED";
	public static final String BROADCAST_ACTION_ANIMATION_SPEED_CHANGED = "BROADCAST_ACTION_ANIMATION_SPEED_CHANGED";

	/**
	 * Root of the inflated layout, set in onCreateView. The table-back listener recolours it, so
	 * that listener depends on onCreateView having run first.
	 */
	private View mContentView;
	private SeekBar mSeekBarVolume;
	private RadioGroup mRadioGroupCurrentCardBack;
	private RadioGroup mRadioGroupCurrentTableBack;
	private RadioGroup mRadioGroupAnimationSpeed;
	private RadioGroup mRadioGroupOrientation;
	private CheckBox mCheckBoxShowTutorialOnStart;

	private Button mButtonRestart;
	private Button mButtonHighScore;
	private Button mButtonAboutApplication;
	private Button mButtonHelp;

	/**
	 * Maps the checked radio id to a CardBack and saves it. An id that is not listed saves
	 * nothing, yet the broadcast below is still sent, so receivers just reload the unchanged
	 * preference.
	 */
	private RadioGroup.OnCheckedChangeListener mRadioGroupCurrentCardBackOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedButtonId) {
			switch (checkedButtonId) {
			case R.id.radiogroup_card_back_red:
				GamePreferences.getInstance().saveCardBack(GamePreferences.CardBack.RED);
				break;
			case R.id.radiogroup_card_back_green:
				GamePreferences.getInstance().saveCardBack(GamePreferences.CardBack.GREEN);
				break;
			case R.id.radiogroup_card_back_purple:
				GamePreferences.getInstance().saveCardBack(GamePreferences.CardBack.PURPLE);
				break;
			case R.id.radiogroup_card_back_blue:
				GamePreferences.getInstance().saveCardBack(GamePreferences.CardBack.BLUE);
				break;
			case R.id.radiogroup_card_back_orange:
				GamePreferences.getInstance().saveCardBack(GamePreferences.CardBack.ORANGE);
				break;
			case R.id.radiogroup_card_back_brown:
				GamePreferences.getInstance().saveCardBack(GamePreferences.CardBack.BROWN);
				break;
			}

			// Sent after the save, so any receiver that reads GamePreferences sees the new card
			// back.
			sendCardBackChangedBroadcast();
		}
	};

	/**
	 * Same pattern as the card-back listener, for the four AnimationSpeed values. An unlisted id
	 * leaves the stored speed as it was but still broadcasts.
	 */
	private RadioGroup.OnCheckedChangeListener mRadioGroupAnimationSpeedOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedButtonId) {
			switch (checkedButtonId) {
			case R.id.radiogroup_animation_speed_fast:
				GamePreferences.getInstance().saveAnimationSpeed(GamePreferences.AnimationSpeed.FAST);
				break;
			case R.id.radiogroup_animation_speed_normal:
				GamePreferences.getInstance().saveAnimationSpeed(GamePreferences.AnimationSpeed.NORMAL);
				break;
			case R.id.radiogroup_animation_speed_slow:
				GamePreferences.getInstance().saveAnimationSpeed(GamePreferences.AnimationSpeed.SLOW);
				break;
			case R.id.radiogroup_animation_speed_none:
				GamePreferences.getInstance().saveAnimationSpeed(GamePreferences.AnimationSpeed.NONE);
				break;
			}

			sendAnimationSpeedChangedBroadcast();
		}
	};

	/**
	 * Saves the chosen Orientation. Unlike the other groups, it sends no broadcast.
	 */
	private RadioGroup.OnCheckedChangeListener mRadioGroupOrientationOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedButtonId) {
			switch (checkedButtonId) {
			case R.id.radiogroup_orientation_portrait:
				GamePreferences.getInstance().saveOrientation(GamePreferences.Orientation.PORTRAIT);
				break;
			case R.id.radiogroup_orientation_landscape:
				GamePreferences.getInstance().saveOrientation(GamePreferences.Orientation.LANDSCAPE);
				break;
			case R.id.radiogroup_orientation_auto:
				GamePreferences.getInstance().saveOrientation(GamePreferences.Orientation.AUTO);
				break;
			}

			// Runs after the save, so UIUtils is handed the activity once the new orientation is
			// already stored.
			UIUtils.setCurrentOrientation(getActivity());
		}
	};

	/**
	 * Saves the chosen TableBack, repaints this fragment, then notifies other screens.
	 */
	private RadioGroup.OnCheckedChangeListener mRadioGroupCurrentTableBackOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedButtonId) {
			switch (checkedButtonId) {
			case R.id.radiogroup_table_color_green:
				GamePreferences.getInstance().saveTableBack(GamePreferences.TableBack.GREEN);
				break;
			case R.id.radiogroup_table_color_red:
				GamePreferences.getInstance().saveTableBack(GamePreferences.TableBack.RED);
				break;
			case R.id.radiogroup_table_color_blue:
				GamePreferences.getInstance().saveTableBack(GamePreferences.TableBack.BLUE);
				break;
			case R.id.radiogroup_table_color_purple:
				GamePreferences.getInstance().saveTableBack(GamePreferences.TableBack.PURPLE);
				break;
			case R.id.radiogroup_table_color_brown:
				GamePreferences.getInstance().saveTableBack(GamePreferences.TableBack.BROWN);
				break;
			case R.id.radiogroup_table_color_orange:
				GamePreferences.getInstance().saveTableBack(GamePreferences.TableBack.ORANGE);
				break;
			}

			// The colour is read back from GamePreferences rather than from the clicked id, so the
			// background matches what is stored. For an unlisted id it keeps showing the previous
			// colour.
			mContentView.setBackgroundColor(getResources().getColor(GamePreferences.getInstance().getTableBack().getResourceId()));
			sendTableBackChangedBroadcast();
		}
	};

	/**
	 * Each dialog listener plays the click sound, then calls Activity.showDialog with an id from
	 * SettingsActivity. The host activity's onCreateDialog must therefore be able to build each of
	 * these dialogs.
	 */
	private OnClickListener mButtonRestartOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			MusicManager.playClick();
			getActivity().showDialog(SettingsActivity.DIALOG_ID_RESTART);
		}
	};

	private OnClickListener mButtonHighScoreOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			MusicManager.playClick();
			getActivity().showDialog(SettingsActivity.DIALOG_ID_HIGH_SCORES);
		}
	};

	/**
	 * The rate and feedback buttons have no fields; onCreateView finds and wires their views
	 * directly.
	 */
	private OnClickListener mButtonRateOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			MusicManager.playClick();
			rateApplication();
		}
	};

	private OnClickListener mButtonSendFeedbackOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			MusicManager.playClick();
			sendFeedback();
		}
	};

	private OnClickListener mButtonAboutApplicationOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			MusicManager.playClick();
			getActivity().showDialog(SettingsActivity.DIALOG_ID_ABOUT);
		}
	};

	private OnClickListener mButtonHelpOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			MusicManager.playClick();
			getActivity().showDialog(SettingsActivity.DIALOG_ID_HELP);
		}
	};

	/**
	 * Only onProgressChanged does any work; the start and end of a drag are ignored.
	 */
	private OnSeekBarChangeListener mVolumeChangedListener = new OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// The fromUser check keeps programmatic changes, such as the setProgress call at the
			// end of onCreateView, from playing a click or saving again. Each user step saves at
			// once, so the value from the last callback is the one kept.
			if (fromUser) {
				MusicManager.playClick();
				GamePreferences.getInstance().saveVolume(progress);
			}
		}
	};

	/**
	 * The three senders differ only in their action. Each builds an Intent with no component or
	 * extras and sends it through the hosting activity, so they must run only while the fragment
	 * is attached.
	 */
	private void sendCardBackChangedBroadcast() {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ACTION_CARD_BACK_CHANGED);
		getActivity().sendBroadcast(intent);
	}

	private void sendTableBackChangedBroadcast() {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ACTION_TABLE_BACK_CHANGED);
		getActivity().sendBroadcast(intent);
	}

	private void sendAnimationSpeedChangedBroadcast() {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ACTION_ANIMATION_SPEED_CHANGED);
		getActivity().sendBroadcast(intent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null root, so this call does not apply layout parameters declared on the
		// layout's root element. The fragment machinery attaches the view after onCreateView
		// returns.
		mContentView = inflater.inflate(R.layout.fragment_settings, null);
		// Paints the current table colour before any listener fires, so the screen is coloured
		// even when nothing changes.
		mContentView.setBackgroundColor(getResources().getColor(GamePreferences.getInstance().getTableBack().getResourceId()));

		mSeekBarVolume = (SeekBar) mContentView.findViewById(R.id.seekbar_volume);
		mRadioGroupCurrentCardBack = (RadioGroup) mContentView.findViewById(R.id.radiogroup_card_back);
		mRadioGroupCurrentTableBack = (RadioGroup) mContentView.findViewById(R.id.radiogroup_table_color);
		mRadioGroupAnimationSpeed = (RadioGroup) mContentView.findViewById(R.id.radiogroup_animation_speed);
		mRadioGroupOrientation = (RadioGroup) mContentView.findViewById(R.id.radiogroup_orientation);

		// The listeners are attached before the stored values are restored below. Each
		// setChecked(true) that changes a group's selection therefore also fires that group's
		// listener: the same value is saved again, the matching broadcast goes out, and the
		// orientation is passed to UIUtils again.
		mRadioGroupCurrentCardBack.setOnCheckedChangeListener(mRadioGroupCurrentCardBackOnCheckedChangeListener);
		mRadioGroupCurrentTableBack.setOnCheckedChangeListener(mRadioGroupCurrentTableBackOnCheckedChangeListener);
		mRadioGroupAnimationSpeed.setOnCheckedChangeListener(mRadioGroupAnimationSpeedOnCheckedChangeListener);
		mRadioGroupOrientation.setOnCheckedChangeListener(mRadioGroupOrientationOnCheckedChangeListener);

		// Each switch checks the button that matches the stored value. A value with no case leaves
		// its group as the layout defined it.
		CardBack cardBack = GamePreferences.getInstance().getCardBack();
		switch (cardBack) {
		case RED:
			((RadioButton) mContentView.findViewById(R.id.radiogroup_card_back_red)).setChecked(true);
			break;
		case BLUE:
			((RadioButton) mContentView.findViewById(R.id.radiogroup_card_back_blue)).setChecked(true);
			break;
		case GREEN:
			((RadioButton) mContentView.findViewById(R.id.radiogroup_card_back_green)).setChecked(true);
			break;
		case PURPLE:
			((RadioButton) mContentView.findViewById(R.id.radiogroup_card_back_purple)).setChecked(true);
			break;
		case ORANGE:
			((RadioButton) mContentView.findViewById(R.id.radiogroup_card_back_orange)).setChecked(true);
			break;
		case BROWN:
			((RadioButton) mContentView.findViewById(R.id.radiogroup_card_back_brown)).setChecked(true);
			break;
		}

		TableBack tableBack = GamePreferences.getInstance().getTableBack();
		switch (tableBack) {
		case GREEN:
			((RadioButton) mContentView.findViewById(R.id.radiogroup_table_color_green)).setChecked(true);
			break;
		case BLUE:
			((RadioButton) mContentView.findViewById(R.id.radiogroup_table_color_blue)).setChecked(true);
			break;
		case PURPLE:
			((RadioButton) mContentView.findViewById(R.id.radiogroup_table_color_purple)).setChecked(true);
			break;
		case RED:
			((RadioButton) mContentView.findViewById(R.id.radiogroup_table_color_red)).setChecked(true);
			break;
		case ORANGE:
			((RadioButton) mContentView.findViewById(R.id.radiogroup_table_color_orange)).setChecked(true);
			break;
		case BROWN:
			((RadioButton) mContentView.findViewById(R.id.radiogroup_table_color_brown)).setChecked(true);
			break;
		}

		AnimationSpeed animationSpeed = GamePreferences.getInstance().getAnimationSpeed();
		switch (animationSpeed) {
		case FAST:
			((RadioButton) mContentView.findViewById(R.id.radiogroup_animation_speed_fast)).setChecked(true);
			break;
		case NORMAL:
			((RadioButton) mContentView.findViewById(R.id.radiogroup_animation_speed_normal)).setChecked(true);
			break;
		case SLOW:
			((RadioButton) mContentView.findViewById(R.id.radiogroup_animation_speed_slow)).setChecked(true);
			break;
		case NONE:
			((RadioButton) mContentView.findViewById(R.id.radiogroup_animation_speed_none)).setChecked(true);
			break;
		}

		Orientation orientation = GamePreferences.getInstance().getOrientation();
		switch (orientation) {
		case AUTO:
			((RadioButton) mContentView.findViewById(R.id.radiogroup_orientation_auto)).setChecked(true);
			break;
		case PORTRAIT:
			((RadioButton) mContentView.findViewById(R.id.radiogroup_orientation_portrait)).setChecked(true);
			break;
		case LANDSCAPE:
			((RadioButton) mContentView.findViewById(R.id.radiogroup_orientation_landscape)).setChecked(true);
			break;
		}

		// Dialog buttons are looked up and given the listeners defined above; each opens one of
		// the host activity's dialogs.
		mButtonRestart = (Button) mContentView.findViewById(R.id.button_restart);
		mButtonRestart.setOnClickListener(mButtonRestartOnClickListener);
		mButtonHighScore = (Button) mContentView.findViewById(R.id.button_highscores);
		mButtonAboutApplication = (Button) mContentView.findViewById(R.id.button_about_application);
		mButtonHelp = (Button) mContentView.findViewById(R.id.button_help);

		mButtonHighScore.setOnClickListener(mButtonHighScoreOnClickListener);
		mButtonAboutApplication.setOnClickListener(mButtonAboutApplicationOnClickListener);
		mButtonHelp.setOnClickListener(mButtonHelpOnClickListener);
		mContentView.findViewById(R.id.button_rate).setOnClickListener(mButtonRateOnClickListener);
		mContentView.findViewById(R.id.button_send_feedback).setOnClickListener(mButtonSendFeedbackOnClickListener);
		mSeekBarVolume.setOnSeekBarChangeListener(mVolumeChangedListener);
		mSeekBarVolume.setProgress(GamePreferences.getInstance().getVolume());

		return mContentView;
	}

	/**
	 * Opens the store page for this package through a market: URI. The URI is built from the
	 * running package name, so changing the package id changes the page opened.
	 */
	private void rateApplication() {
		Uri uri = Uri.parse("market://details?id=" + PairsApplication.getInstance().getPackageName());
		Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
		// With flags of 0, activities that lack the default category also count as handlers here.
		List<ResolveInfo> marketList = PairsApplication.getInstance().getPackageManager().queryIntentActivities(rateAppIntent, 0);

		// With no handler installed, startActivity would throw ActivityNotFoundException, so a
		// long toast is shown instead. The toast uses the application context rather than the
		// activity.
		if (marketList.size() > 0) {
			getActivity().startActivity(rateAppIntent);
		} else {
			Toast.makeText(PairsApplication.getInstance(), R.string.market_app_not_found_error, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds a mailto SENDTO intent with a fixed subject and a body of diagnostic text, then wraps
	 * it in a chooser. When isEmailAppAvailable returns false, nothing is started and nothing is
	 * shown to the user.
	 */
	private void sendFeedback() {
		if (isEmailAppAvailable()) {
			Intent feedbackIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
					"mailto", "feedback@pairs.example", null));
			feedbackIntent.putExtra(Intent.EXTRA_TEXT, getExtraInfoBody());
			feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, "Pairs memory game feedback");
			getActivity().startActivity(Intent.createChooser(feedbackIntent, "Send email..."));
		}
	}

	/**
	 * The body starts with three newlines, leaving room for the user to type above. Then come
	 * eight dashes, a line of "Version Name: " plus the installed version name, and the device
	 * lines from getDeviceInfo.
	 */
	private String getExtraInfoBody() {
		String versionName = "";

		try {
			// If the package lookup throws NameNotFoundException, the string stays empty. The body
			// then keeps its separator and device lines but has a blank version line.
			versionName = "Version Name: " + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
		}

		return "\n\n\n--------\n" + versionName + "\n" + getDeviceInfo();
	}

	/**
	 * Returns true when at least one activity accepts an ACTION_SENDTO intent of a mailto address,
	 * the kind that sendFeedback starts.
	 */
	private boolean isEmailAppAvailable() {
		PackageManager packageManager = getActivity().getPackageManager();
		Intent testIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		// MATCH_DEFAULT_ONLY counts only activities that accept the default category, which are
		// the ones an implicit startActivity call can reach. The probe uses a bare mailto:
		// address.
		List<ResolveInfo> list = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);

		if (list.size() > 0) {
			return true;
		}

		return false;
	}

	/**
	 * Returns four lines describing the platform and hardware; each line after the first begins
	 * with a newline and a space. It needs the fragment to be attached, because the window manager
	 * comes from getActivity.
	 */
	public String getDeviceInfo() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		String deviceInfo = "";

		// os.version is the kernel version reported by the Java runtime. The build's incremental
		// number follows it in parentheses.
		deviceInfo += "OS Version: " + System.getProperty("os.version") + " (" + android.os.Build.VERSION.INCREMENTAL + ")";
		deviceInfo += "\n OS API Level: " + android.os.Build.VERSION.SDK_INT;
		deviceInfo += "\n Device (manufacturer): " + android.os.Build.DEVICE + " (" + android.os.Build.MANUFACTURER + ")";
		deviceInfo += "\n Model (and Product): " + android.os.Build.MODEL + " (" + android.os.Build.PRODUCT + ")";

		return deviceInfo;
	}
}
