/*
 * A timed pairs round: builds a table of face-down cards for a fixed level, lets the player turn
 * cards two at a time, and counts matching pairs as coins until every card is done or the
 * countdown runs out. mOpenedCards holds the cards currently face up and waiting for a pair
 * decision. isBlockedUI, set by blockUI and cleared by unBlockUI, makes clicks do nothing while a
 * flip animation is running. GameTimer keeps mTimeLeft, the clock text and the progress bar
 * current. onLevelDone adds the remaining seconds as a bonus, passes the score to
 * TimeAttackActivity and shows its end dialog. onSaveInstanceState and onCreateView save and
 * restore the deck, the open cards, the score and the time together.
 */
package com.dorlerio.pairs.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.dorlerio.pairs.PairsApplication;
import com.dorlerio.pairs.R;
import com.dorlerio.pairs.animation.AnimationFactory;
import com.dorlerio.pairs.instances.Card;
import com.dorlerio.pairs.instances.CardDeck;
import com.dorlerio.pairs.instances.CardWeight;
import com.dorlerio.pairs.instances.Level;
import com.dorlerio.pairs.preferences.GamePreferences;
import com.dorlerio.pairs.screens.TimeAttackActivity;
import com.dorlerio.pairs.utils.CountDownTimerPausable;
import com.dorlerio.pairs.utils.MusicManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TimeAttackFragment extends Fragment {

	/**
	 * Number of card_layout_N slots the loops expect in the layout; slots from the level's deck
	 * size up to this count are hidden.
	 */
	private static final int FULL_CARD_DECK_SIZE = 56;

	private static final String TAG = "GameFragment";
	
	public static final String BROADCAST_ACTION_BONUS_COINS_RECEIVED = "BROADCAST_ACTION_BONUS_COINS_RECEIVED";

	/**
	 * Round length in milliseconds; GameTimer also uses it as the denominator for the progress
	 * bar.
	 */
	private static final int ROUND_TIME = 300000; // 5 minutes

	/**
	 * Read once when the class loads and read again in onResume, so a changed animation speed
	 * takes effect on the next resume.
	 */
	private static int CARD_FLIP_ANIMATION_TIME = GamePreferences.getInstance()
			.getAnimationSpeed().getAnimationTime();
	
	/**
	 * How long a wrong pair stays visible before both cards flip back.
	 */
	private static int CARD_SHOW_TIME = CARD_FLIP_ANIMATION_TIME * 4;

	// //Keys for activity onSavedInstanceBundle////////////////////
	private final String KEY_TIME_LEFT = "KEY_TIME_LEFT";
	private final String KEY_CARD_DECK = "KEY_CARD_DECK";
	private final String KEY_OPENED_CARDS = "KEY_OPENED_CARDS";
	private final String KEY_SCORE = "KEY_SCORE";
	private final String KEY_LEVEL_SCORE = "KEY_LEVEL_SCORE";

	// / Main data
	private Level mLevel;
	private CardDeck mCardDeck;
	/**
	 * Cards that are face up but not yet matched: empty, one card waiting for its partner, or
	 * briefly two while the pair is judged.
	 */
	private List<Card> mOpenedCards = Collections
			.synchronizedList(new ArrayList<Card>());

	// /Activity
	private Activity mActivity;
	private Bundle mSavedInstanceState = null;

	// / Class level view variable////////////////
	private View mMainView = null;
	private Button mCoinsButton = null;
	private TextView mTitleTextView;
	private ProgressBar mGameProgressBar;

	// / Score
	private int mScore = 0;
	/**
	 * Milliseconds left in the round; 0 means the round is over, and onResume and onCreateView
	 * then do not start the timer.
	 */
	private long mTimeLeft = 0;
	public GameTimer mGameTimer;

	// //Receiver for bonus coins/////////////////////
	private BonusCoinsReceivedBroadcastReceiver mBonusCoinsReceivedBroadcastReceiver = new BonusCoinsReceivedBroadcastReceiver();
	/**
	 * Credits the bonus coins held by PairsApplication, then sets them to 0 so the same coins are
	 * not counted twice.
	 */
	private class BonusCoinsReceivedBroadcastReceiver extends
	BroadcastReceiver {
		/** {@inheritDoc} */
		@Override
		public void onReceive(Context context, Intent intent) {
			// Goes through onScore, so a bonus can end the level if every card is already done.
			onScore(PairsApplication.getInstance().bonusCoins);
			PairsApplication.getInstance().bonusCoins = 0;
		}

	}

	@Override
	public void onInflate(Activity activity, AttributeSet attrs,
			Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
	}
	
	 @Override
     public void onPause() {
		 super.onPause();
		 Log.e(TAG, "onPause");
		 // Matches the registerReceiver call in onResume; pausing the timer keeps its remaining
		 // time for the next start.
		 TimeAttackFragment.this.getActivity().unregisterReceiver(mBonusCoinsReceivedBroadcastReceiver);
		 mGameTimer.pause();
     }
	 
	 @Override
     public void onResume() {
		 super.onResume();
		 // Only restarts a running round; after onLevelDone mTimeLeft is 0 and the timer stays
		 // stopped.
		 if(mTimeLeft > 0){
			 mGameTimer.start();
		 }
		 Log.e(TAG, "onResume");
		 TimeAttackFragment.this.getActivity().registerReceiver(mBonusCoinsReceivedBroadcastReceiver,
					new IntentFilter(BROADCAST_ACTION_BONUS_COINS_RECEIVED));
		    // Card back, table colour and animation times are read from GamePreferences again on
		    // each resume, so changes made while paused appear on return.
		    for (int j = 0; j < mLevel.getCardDeckSize(); j++) {
				ImageButton imageButtonCard = (ImageButton) findViewByName(
						"card_layout_" + j, mActivity).findViewById(
						R.id.imagebutton_card_back);
				imageButtonCard.setImageResource(GamePreferences.getInstance()
						.getCardBack().getResourceId(getActivity()));
			}
			mMainView.setBackgroundColor(getResources().getColor(
					GamePreferences.getInstance().getTableBack().getResourceId()));
			mMainView.invalidate();
			mMainView.requestLayout();
			mMainView.findViewById(R.id.button_coins).setBackgroundColor(
					getResources().getColor(
							GamePreferences.getInstance().getTableBack().getResourceId()));
			CARD_FLIP_ANIMATION_TIME = GamePreferences
					.getInstance().getAnimationSpeed().getAnimationTime();
			CARD_SHOW_TIME = CARD_FLIP_ANIMATION_TIME * 4;
			// With instant flips the show time would also be 0, so a wrong pair gets a fixed 600
			// ms on screen.
			if(CARD_FLIP_ANIMATION_TIME == 0){
				CARD_SHOW_TIME = 600;
			}
        }
	 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	Log.e(TAG, "onCreateView");
			// Time attack always uses level 27.
			int levelNumber = 27;

		mLevel = Level.getInstance(levelNumber);

		// A new deck is built here and replaced below by the saved deck when the state holds one.
		mCardDeck = new CardDeck(mLevel);

		mSavedInstanceState = savedInstanceState;

		mMainView = inflater.inflate(R.layout.fragment_game, null);

		mMainView.setBackgroundColor(getResources().getColor(
				GamePreferences.getInstance().getTableBack().getResourceId()));
		mMainView.invalidate();
		mMainView.requestLayout();
		mMainView.findViewById(R.id.button_coins).setBackgroundColor(
				getResources().getColor(
						GamePreferences.getInstance().getTableBack().getResourceId()));

		mCoinsButton = (Button) mMainView.findViewById(R.id.button_coins);

		mTitleTextView = (TextView) mMainView.findViewById(R.id.textview_title);
		mGameProgressBar = (ProgressBar) mMainView.findViewById(R.id.progressbar_time_left);
		
		mTitleTextView.setText("");

		// A fresh start gets the full round; a restore continues from the saved remaining time.
		if (mSavedInstanceState == null) {
			mScore = 0;
			mTimeLeft = ROUND_TIME;
			mGameTimer = new GameTimer(ROUND_TIME, 1000);
			mGameTimer.start();
		} else {
			mTimeLeft = mSavedInstanceState.getLong(KEY_TIME_LEFT);
			mGameTimer = new GameTimer(mTimeLeft, 1000);
			// A saved time of 0 means the round had ended, so the timer is created but not
			// started.
			if(mTimeLeft > 0){
				mGameTimer.start();
			}
		}

		// The saved deck, score and open cards are restored only when all three keys are present.
		if (mSavedInstanceState != null && mSavedInstanceState.containsKey(KEY_CARD_DECK)
				&& mSavedInstanceState.containsKey(KEY_SCORE)
				&& mSavedInstanceState.containsKey(KEY_OPENED_CARDS)) {
			mCardDeck = mSavedInstanceState.getParcelable(KEY_CARD_DECK);
			mScore = mSavedInstanceState.getInt(KEY_SCORE);
			((TimeAttackActivity) getActivity()).mScore = mScore;
			ArrayList<Parcelable> cards = mSavedInstanceState.getParcelableArrayList(KEY_OPENED_CARDS);
			mOpenedCards =  Collections
					.synchronizedList(new ArrayList<Card>());
			// Saved open cards are parcel copies, so each is matched by suit and weight to the
			// deck's own Card objects; later remove() calls and the view bindings then act on the
			// deck's instances.
			for (Parcelable parcelableCard : cards) {
				Card card = (Card) parcelableCard;
				for (Card cardInCardDeck : mCardDeck.getCards()) {
					if (cardInCardDeck.getCardSuit() == card.getCardSuit()
							&& cardInCardDeck.getCardWeight() == card.getCardWeight()) {
						mOpenedCards.add(cardInCardDeck);
					}
				}
			}
			Log.e(TAG, "mOpenedCards.size() == " + mOpenedCards.size());
			// Two open cards at save time means the pair was never judged because its animation
			// was cut off, so it is judged now without animation and the list is emptied.
			if (mOpenedCards.size() == 2) {
				Log.e(TAG, "mOpenedCards.size() == 2");
				if (isScore(mOpenedCards.get(0), mOpenedCards.get(1))) {
					mOpenedCards.get(0).setDone(true);
					mOpenedCards.get(1).setDone(true);
					onScore(mOpenedCards.get(0).getCardWeight().getCoins());
				} else {
					onPenalty(Math.max(mOpenedCards.get(0).getCardWeight()
							.getPenalty(), mOpenedCards.get(1).getCardWeight()
							.getPenalty()));
					mOpenedCards.get(0).setDone(false);
					mOpenedCards.get(1).setDone(false);
				}
				mOpenedCards.clear();
			}
		}
		mCoinsButton.setText("" + mScore);

		// Slot card_layout_i is bound to deck card i, and finalI carries that index into the click
		// listeners.
		for (int i = 0; i < mLevel.getCardDeckSize(); i++) {
			final int finalI = i;
			int id = mActivity.getResources().getIdentifier(
					"card_layout_" + i, "id",
					mActivity.getPackageName());

			final View cardLayoutView = mMainView
					.findViewById(R.id.layout_game_table).findViewById(id);

			final ViewAnimator viewAnimator = (ViewAnimator) cardLayoutView
					.findViewById(R.id.viewflipper);

			final ImageButton viewCardFront = (ImageButton) cardLayoutView
					.findViewById(R.id.imagebutton_card_front);

			final ImageButton viewCardBack = (ImageButton) cardLayoutView
					.findViewById(R.id.imagebutton_card_back);

			viewCardBack.setImageResource(GamePreferences.getInstance()
                    .getCardBack().getResourceId(getActivity()));

			// The card keeps its views so that later flips and image clearing can reach them by
			// index.
			final Card currentCard = mCardDeck.getCards().get(i);

			currentCard.setViewAnimator(viewAnimator);
			currentCard.setImageButtonBack(viewCardBack);
			currentCard.setImageButtonFront(viewCardFront);

			viewCardBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The front image is loaded only when the card is turned over, before the flip
					// begins.
					viewCardFront.setImageDrawable(currentCard.getImage(mActivity));
					onCardBackClicked(finalI);
				}
			});
			viewCardFront.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onCardFrontClicked(finalI);
				}
			});

			// Restores the view state: done cards are advanced once and disabled, while cards that
			// are not done but show their front are turned back to the back face.
			if (currentCard.isDone()) {
				currentCard.setEnabled(false);
				currentCard.getViewAnimator().showNext();
			} else {
				if (currentCard.getViewAnimator().getCurrentView() == viewCardFront) {
					currentCard.getViewAnimator().showNext();
				}

				currentCard.setEnabled(true);
			}

		}

		// rest views
		if (mLevel.getCardDeckSize() != FULL_CARD_DECK_SIZE) {
			// Slots beyond the level's deck size stay in the layout but are made invisible.
			for (int i = mLevel.getCardDeckSize(); i < FULL_CARD_DECK_SIZE; i++) {
				ViewAnimator viewAnimator = (ViewAnimator) findViewByName(
						"card_layout_" + i, mActivity).findViewById(
						R.id.viewflipper);
				
				viewAnimator.setVisibility(View.INVISIBLE);
			}
		}

		// restore a single opened card face up
		if(mOpenedCards.size() == 1){
			// A single open card is shown face up again; its front image is set first because
			// images are only loaded on click.
			Card openedCard = mOpenedCards.get(0);
			openedCard.getImageButtonFront().setImageDrawable(openedCard.getImage(mActivity));
			openedCard.getViewAnimator().showNext();
		}

		return mMainView;
    }
    
    @Override
	public void onAttach(Activity activity) {
    	// Stored before onCreateView runs, which uses it to resolve slot ids and load card images.
    	mActivity = activity;
		super.onAttach(activity);
	}

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
    
    @Override
	public void onSaveInstanceState(Bundle outState) {
		// putParcelableArrayList needs an ArrayList, so the synchronized list is copied into one.
		ArrayList<Card> arrayListCards = new ArrayList<Card>();
		arrayListCards.addAll(mOpenedCards);
		
		outState.putParcelable(KEY_CARD_DECK, mCardDeck);
		outState.putParcelableArrayList(KEY_OPENED_CARDS, arrayListCards);
		outState.putInt(KEY_SCORE, mScore);
		outState.putLong(KEY_TIME_LEFT, mTimeLeft);
		
	}
    
    /**
     * Volatile so that the animation callbacks and the click handlers see the same value.
     */
    volatile boolean isBlockedUI = false;

	/**
	 * Turns a face-up card back down and drops it from mOpenedCards; when exactly one card is open
	 * and it is the clicked one (same suit and weight), the click is ignored.
	 */
	private synchronized void onCardFrontClicked(final int index) {
		if (isBlockedUI == false) {
			if (mOpenedCards.size() == 1) {
				Card currClickedCard = mCardDeck.getCards().get(index);
				Card openedCard = mOpenedCards.get(0);
				if (currClickedCard.getCardSuit() == openedCard.getCardSuit()
						&& currClickedCard.getCardWeight() == openedCard
								.getCardWeight()) {
					return;
				}
			}
			MusicManager.playCardClick();
			blockUI();
			AnimationFactory.flipTransition(mCardDeck.getCards().get(index)
					.getViewAnimator(), AnimationFactory.FlipDirection.LEFT_RIGHT,
					CARD_FLIP_ANIMATION_TIME,
					new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							unBlockUI();
							// Removal is by object; a card that is not in the list leaves it
							// unchanged.
							mOpenedCards.remove(mCardDeck.getCards().get(index));
						}
					});
		}
		
	}
	

	/**
	 * Turns a face-down card up; after the flip it either becomes the first card of a pair or is
	 * judged against the card already open.
	 */
	private synchronized void onCardBackClicked(final int index) {
		if (isBlockedUI == false) {
			final Card currentCard = mCardDeck.getCards().get(index);
			if (!currentCard.isDone()) {
				blockUI();
				AnimationFactory.flipTransition(mCardDeck.getCards().get(index)
						.getViewAnimator(), AnimationFactory.FlipDirection.LEFT_RIGHT,
						CARD_FLIP_ANIMATION_TIME,
						new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// One card already open means this is the second card, so the pair
								// is judged now.
								if (mOpenedCards.size() == 1) {
									mOpenedCards.add(currentCard);
									if (isScore(mOpenedCards.get(0),
											mOpenedCards.get(1))) {

										final Card card0 = mOpenedCards.get(0);
										final Card card1 = mOpenedCards.get(1);
										// Marked done before onScore so that isLevelDone counts
										// this pair.
										mOpenedCards.get(0).setDone(true);
										mOpenedCards.get(1).setDone(true);

										ScaleAnimation animationScale = new ScaleAnimation(
												1.0f, 0.0f, 1.0f, 0.0f);

										AlphaAnimation animationAlpha = new AlphaAnimation(
												1.0f, 0.0f);

										// Fades and shrinks both cards together over four flip
										// durations, with one shared interpolator.
										AnimationSet animationSet = new AnimationSet(
												true);
										animationSet.addAnimation(animationAlpha);
										animationSet.addAnimation(animationScale);

										animationSet
												.setDuration(CARD_FLIP_ANIMATION_TIME * 4);

										animationSet
												.setAnimationListener(new Animation.AnimationListener() {

													@Override
													public void onAnimationStart(
															Animation arg0) {
													}

													@Override
													public void onAnimationRepeat(
															Animation arg0) {
													}

													@Override
													public void onAnimationEnd(
															Animation arg0) {
														// Removing the images after the vanish keeps the
														// matched slots empty.
														card0.getImageButtonFront()
																.setImageDrawable(
																		null);
														card1.getImageButtonFront()
																.setImageDrawable(
																		null);

														card0.getImageButtonBack()
																.setImageDrawable(
																		null);
														card1.getImageButtonBack()
																.setImageDrawable(
																		null);
													}
												});

										card0.getViewAnimator().showNext();
										card0.getViewAnimator().showNext();
										card0.getViewAnimator()
												.getCurrentView()
												.setAnimation(animationSet);
										card1.getViewAnimator()
												.getCurrentView()
												.setAnimation(animationSet);

										// The list is cleared and clicks unblocked right away,
										// without waiting for the vanish animation to end.
										animationSet.start();
										// Coins come from the first card's weight; both cards
										// share a weight unless both are jokers.
										onScore(mOpenedCards.get(0)
												.getCardWeight().getCoins());
										mOpenedCards.clear();
										unBlockUI();
									} else {/* wrong pair: show both cards, then flip them back */
										final Card card0 = mOpenedCards.get(0);
										final Card card1 = mOpenedCards.get(1);

										// The penalty is the larger of the two weights' penalties,
										// and onPenalty plays the wrong-pair sound.
										onPenalty(Math.max(mOpenedCards.get(0)
												.getCardWeight().getPenalty(),
												card1.getCardWeight()
														.getPenalty()));

										// An alpha animation from 1 to 1 changes nothing on
										// screen; it serves only as a CARD_SHOW_TIME delay before
										// both cards flip back.
										AlphaAnimation alphaAnimation = new AlphaAnimation(
												1.0f, 1.0f);
										alphaAnimation
												.setDuration(CARD_SHOW_TIME);
										alphaAnimation
												.setAnimationListener(new Animation.AnimationListener() {
													@Override
													public void onAnimationStart(
															Animation animation) {
													}

													@Override
													public void onAnimationRepeat(
															Animation animation) {
													}

													@Override
													public void onAnimationEnd(
															Animation animation) {
														AnimationFactory
																.flipTransition(
																		card0.getViewAnimator(),
																		AnimationFactory.FlipDirection.LEFT_RIGHT,
																		CARD_FLIP_ANIMATION_TIME,
																		null);
														// Only the second flip has a listener, and both
														// flips take the same time, so its end closes the
														// pair: clear the list and unblock.
														AnimationFactory
																.flipTransition(
																		card1.getViewAnimator(),
																		AnimationFactory.FlipDirection.LEFT_RIGHT,
																		CARD_FLIP_ANIMATION_TIME,
																		new Animation.AnimationListener() {

																			@Override
																			public void onAnimationStart(
																					Animation animation) {
																			}

																			@Override
																			public void onAnimationRepeat(
																					Animation animation) {
																			}

																			@Override
																			public void onAnimationEnd(
																					Animation animation) {

																				// Front images are dropped so they are loaded again
																				// on the next click.
																				if (mOpenedCards
																						.size() == 2) {
																					card0.getImageButtonFront()
																							.setImageDrawable(
																									null);
																					card1.getImageButtonFront()
																							.setImageDrawable(
																									null);
																				}

																				mOpenedCards
																						.clear();
																				unBlockUI();
																			}
																		});
													}
												});

										mOpenedCards
												.get(0)
												.getViewAnimator()
												.startAnimation(alphaAnimation);
									}
								} else {
									// First card of a pair: remember it and allow the second
									// click.
									mOpenedCards.add(currentCard);
									unBlockUI();
								}
							}
						});
			}
		}

	}

	/**
	 * Resolves a slot id from its resource name at runtime and searches only within mMainView.
	 */
	private View findViewByName(String name, Activity activity) {
		int id = activity.getResources().getIdentifier(name, "id",
				activity.getPackageName());

		return mMainView.findViewById(id);
	}

	/**
	 * The flag stops new flips in the click handlers, and disabling the deck applies the same
	 * block to the card views.
	 */
	private void blockUI() {
		isBlockedUI = true;
		mCardDeck.setEnabled(false);
	}

	private void unBlockUI() {
		isBlockedUI = false;
		mCardDeck.setEnabled(true);
	}

	/**
	 * Both jokers always score; otherwise weights must be equal, and on same-colour levels the
	 * suits must also share a colour. Example: JOKER with a seven fails because the weights
	 * differ, while two jokers pass.
	 */
	private boolean isScore(Card card1, Card card2) {
		if (card1.getCardWeight() != CardWeight.JOKER
				|| card2.getCardWeight() != CardWeight.JOKER) {
			if (mLevel.isFindSameColor()) {
				if (card1.getCardWeight() == card2.getCardWeight()) {
					if (!card1.getCardSuit().isSameColor(card2.getCardSuit())) {
						return false;
					}
				} else {
					return false;
				}
			} else {
				if (card1.getCardWeight() != card2.getCardWeight()) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Each pair is checked for the end of the level, which plays the level-end sound instead of
	 * the pair sound.
	 */
	private void onScore(int coins) {
		this.mScore += coins;
		mCoinsButton.setText("" + this.mScore);
		if (isLevelDone()) {
			onLevelDone();
		} else {
			MusicManager.playPairFound();
		}
	}

	private boolean isLevelDone() {
		for (Card currCard : mCardDeck.getCards()) {
			if (!currCard.isDone()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Bonus is the whole seconds left: a score of 40 with 83,500 ms left becomes 40 + 83 = 123.
	 * When called from the timer's onFinish the time is already 0, so no bonus is added.
	 */
	public void onLevelDone() {
		((TimeAttackActivity) getActivity()).mScore = this.mScore + (int)(mTimeLeft / 1000); 
		this.mScore = ((TimeAttackActivity) getActivity()).mScore;
		
		mCoinsButton.setText("" + this.mScore);
		mGameTimer.cancel();
		// Zero time keeps onResume and a restore from starting the cancelled timer again.
		mTimeLeft = 0;
		MusicManager.playLevelEnd();
		getActivity().showDialog(TimeAttackActivity.DIALOG_ID_GAME_END);
		
		// The high score is saved only when it is strictly beaten.
		if (GamePreferences.getInstance().getTimeAttackHighScore() < this.mScore) {
			GamePreferences.getInstance().saveTimeAttackHighScore(this.mScore);
		}
	}

	private void onPenalty(int coins) {
		MusicManager.playWrongPair();
	}

	/**
	 * Sets every card back image from the current card-back preference, the same way onResume
	 * does.
	 */
	public void refreshCardBack() {
		for (int i = 0; i < mLevel.getCardDeckSize(); i++) {
			ImageButton imageButtonCard = (ImageButton) findViewByName(
					"card_layout_" + i, mActivity).findViewById(
					R.id.imagebutton_card_back);
			imageButtonCard.setImageResource(GamePreferences.getInstance()
					.getCardBack().getResourceId(getActivity()));
		}
	}

	/**
	 * Countdown for the round that writes the remaining time into mTimeLeft on each tick and ends
	 * the level when time runs out.
	 */
	public class GameTimer extends CountDownTimerPausable {

		public GameTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			mTimeLeft = 0;
			// The title change and onLevelDone run through runOnUiThread because they touch views
			// and show a dialog.
			TimeAttackFragment.this.getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mTitleTextView.setText(R.string.time_is_up);
					onLevelDone();
				}
			});
			
		}

		@Override
		public void onTick(final long millisUntilFinished) {
			mTimeLeft = millisUntilFinished;
			mTitleTextView.post(new Runnable() {
				
				@Override
				public void run() {
					// Minutes and seconds from milliseconds: 125,400 ms gives 125400 / 60000 = 2
					// and 125 % 60 = 5, which shows as "02:05".
					mTitleTextView.setText(String.format("%02d:%02d", millisUntilFinished / 60000,
							millisUntilFinished / 1000 % 60));
				}
			});
			
			mGameProgressBar.post(new Runnable() {
				
				@Override
				public void run() {
					// Percent of the full round left: 150,000 ms gives 50. A restored round is
					// still measured against ROUND_TIME.
					mGameProgressBar.setProgress((int)(((float)mTimeLeft / ROUND_TIME) * 100f));
				}
			});

		}

	}

}
