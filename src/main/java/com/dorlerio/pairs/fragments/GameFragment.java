/*
 * Runs one level of a card-matching game: it builds or restores the level's deck, binds each card
 * to its card_layout_N flip view, and turns taps into flips, pair checks and score changes.
 * Tapping a card back flips it and adds it to mOpenedCards; when a second card opens, isScore
 * decides whether both fade out as done with coins added or flip back after a pause with a
 * penalty. During each flip blockUI disables the deck and unBlockUI re-enables it from the
 * animation callback. Scores and open cards survive recreation through saved state, and a receiver
 * active between onResume and onPause adds broadcast bonus coins.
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
import com.dorlerio.pairs.screens.GameActivity;
import com.dorlerio.pairs.screens.WinActivity;
import com.dorlerio.pairs.utils.MusicManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameFragment extends Fragment {  

	private static final String TAG = "GameFragment" ;
	public static final String BROADCAST_ACTION_BONUS_COINS_RECEIVED = "BROADCAST_ACTION_BONUS_COINS_RECEIVED";
	/**
	 * Static, so read once at class load and shared by every instance; onResume reloads it so a
	 * changed speed setting takes effect.
	 */
	private static int CARD_FLIP_ANIMATION_TIME = GamePreferences.getInstance().getAnimationSpeed().getAnimationTime();
	/**
	 * How long a mismatched pair stays face up before flipping back: four flip times, so a flip
	 * time of 300 gives 1200.
	 */
	private static int CARD_SHOW_TIME = GameFragment.CARD_FLIP_ANIMATION_TIME * 4;
	private Level mLevel;
	private CardDeck mCardDeck;
	private TextView mTitleTextView;
	private ProgressBar mGameProgressBar;
	/**
	 * Created once per fragment and registered only while resumed, so bonus coins are applied only
	 * when the game is in front.
	 */
	private BonusCoinsReceivedBroadcastReceiver mBonusCoinsReceivedBroadcastReceiver = new BonusCoinsReceivedBroadcastReceiver();
	
	private final String KEY_CARD_DECK = "KEY_CARD_DECK";
	private final String KEY_OPENED_CARDS = "KEY_OPENED_CARDS";
	private final String KEY_SCORE = "KEY_SCORE";
	private final String KEY_LEVEL_SCORE = "KEY_LEVEL_SCORE";
	
	/**
	 * The layout is expected to hold views card_layout_0 through card_layout_55; levels with fewer
	 * cards hide the rest.
	 */
	private static final int FULL_CARD_DECK_SIZE = 56;
	/**
	 * Holds zero, one or two face-up unmatched cards; it is shared by click handlers and animation
	 * callbacks, so it is a synchronized list.
	 */
	private List<Card> mOpenedCards = Collections.synchronizedList(new ArrayList<Card>());
	private int mScore = 0;
	/**
	 * Net coins gained in this level only (matches minus penalties, plus any bonus), the base for
	 * the end-of-level reward, while mScore is the running total.
	 */
	private int mLevelScore = 0;
	private Activity mActivity = null;
	private Bundle mSavedInstanceState = null;
	private View mMainView = null;
	private Button mCoinsButton = null;
	
	/**
	 * Set while a flip is in progress; both click handlers return early while it is true.
	 */
	volatile boolean isBlockedUI = false;

	@Override
	public void onInflate(Activity activity, AttributeSet attrs,
			Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
	}

	@Override
	public void onPause()
	{
	    super.onPause();
	    
	    Log.e(TAG, "onPause");
	    // Pairs with the registration in onResume; leaving it registered after pause would keep
	    // the activity's receiver live while the game is hidden.
	    getActivity().unregisterReceiver(mBonusCoinsReceivedBroadcastReceiver);
	}
	
	@Override
	public void onResume()
	{
	    super.onResume();
	    getActivity().registerReceiver(mBonusCoinsReceivedBroadcastReceiver, new IntentFilter(GameFragment.BROADCAST_ACTION_BONUS_COINS_RECEIVED));

	    Log.e(TAG, "onResume");
	    
		//CardBack image update.
	    for(int i = 0; i< mLevel.getCardDeckSize(); i++) {
	    	// Looks each card layout up by name so a card back changed in settings while paused
	    	// shows on return.
	    	ImageButton viewCardBack = (ImageButton)findViewByName("card_layout_" + i, mActivity).findViewById(R.id.imagebutton_card_back);
	    	viewCardBack.setImageResource(GamePreferences.getInstance().getCardBack().getResourceId(getActivity()));
		}
	    
	    // Table color is reapplied to the root and the coins button on every resume for the same
	    // reason.
	    mMainView.setBackgroundColor(getResources().getColor(GamePreferences.getInstance().getTableBack().getResourceId()));
	    
		mMainView.invalidate();
		mMainView.requestLayout();
	    
		mMainView.findViewById(R.id.button_coins).setBackgroundColor(getResources().getColor(GamePreferences.getInstance().getTableBack().getResourceId()));
		
		// Refreshes the static timings from preferences; they are read by flip and pair animations
		// started after this point.
		CARD_FLIP_ANIMATION_TIME = GamePreferences.getInstance().getAnimationSpeed().getAnimationTime();
		CARD_SHOW_TIME = CARD_FLIP_ANIMATION_TIME * 4;
		
		// A zero flip time would make the show time zero too, so a mismatched pair would vanish at
		// once; 600 ms keeps it visible.
		if(CARD_FLIP_ANIMATION_TIME==0) {
			CARD_SHOW_TIME = 600;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e(TAG, "onCreateView");
		
		// A fresh deck for the current level is built first; it is replaced below when a saved
		// deck is restored.
		mLevel = Level.getInstance(GamePreferences.getInstance().getCurrentLevel());
		mCardDeck = new CardDeck(mLevel);
		mSavedInstanceState = savedInstanceState;
		
		mMainView = inflater.inflate(R.layout.fragment_game, null);
		
		mMainView.setBackgroundColor(getResources().getColor(GamePreferences.getInstance().getTableBack().getResourceId()));
	    
		mMainView.invalidate();
		mMainView.requestLayout();
	    
		mMainView.findViewById(R.id.button_coins).setBackgroundColor(getResources().getColor(GamePreferences.getInstance().getTableBack().getResourceId()));
		
		mCoinsButton = (Button)mMainView.findViewById(R.id.button_coins);
		mTitleTextView = (TextView)mMainView.findViewById(R.id.textview_title);
		mGameProgressBar = (ProgressBar)mMainView.findViewById(R.id.progressbar_time_left);
		mTitleTextView.setText(getString(R.string.level) + " " + mLevel.getLevelID());	
		
		// Only a fresh start takes the running score from preferences; a recreated fragment keeps
		// the saved score instead.
		if(mSavedInstanceState==null) {
			mScore = GamePreferences.getInstance().getCurrentScore();
		}
		
		if(mSavedInstanceState!=null) {
			// Restores only when deck, score and open cards were all saved; the level score key is
			// not checked, and a missing int reads as 0.
			if(mSavedInstanceState.containsKey(KEY_CARD_DECK) && mSavedInstanceState.containsKey(KEY_SCORE) && mSavedInstanceState.containsKey(KEY_OPENED_CARDS)) {
				//Restore SavedInstanceState
				
				mCardDeck = (CardDeck)(mSavedInstanceState.get(KEY_CARD_DECK));
				mScore = mSavedInstanceState.getInt(KEY_SCORE);
				mLevelScore = mSavedInstanceState.getInt(KEY_LEVEL_SCORE);
				
				// The restored cards are separate objects, so each is matched back to the deck
				// card with equal suit and weight; mOpenedCards must hold the deck's own
				// instances, which carry the bound views.
				final ArrayList<Parcelable> cards = mSavedInstanceState.getParcelableArrayList(KEY_OPENED_CARDS);
				
				mOpenedCards = Collections.synchronizedList(new ArrayList<Card>());
				
				for(Parcelable parcelableCard : cards) {
					final Card card = (Card)parcelableCard;
							
					for(Card cardInCardDeck : mCardDeck.getCards()) {
						if(cardInCardDeck.getCardSuit() == card.getCardSuit() && cardInCardDeck.getCardWeight() == card.getCardWeight()) {
							mOpenedCards.add(cardInCardDeck);
						}
					}
				}
				
				Log.e(TAG, "mOpenedCards.size() == " + mOpenedCards.size());
				
				// If state was saved with a pair open mid-comparison, the pair is resolved here
				// without animation: a match marks both done and scores, a mismatch charges the
				// penalty and leaves both face down, then the list is emptied.
				if(mOpenedCards.size()==2) {
					Log.e(TAG, "mOpenedCards.size() == 2");
					if(isScore(mOpenedCards.get(0), mOpenedCards.get(1))) {
						mOpenedCards.get(0).setDone(true);
						mOpenedCards.get(1).setDone(true);
						onScore(mOpenedCards.get(0).getCardWeight().getCoins());
					} else {
						// A mismatch costs the larger of the two card penalties, e.g. penalties 3
						// and 5 charge 5.
						onPenalty(Math.max(mOpenedCards.get(0).getCardWeight().getPenalty(), mOpenedCards.get(1).getCardWeight().getPenalty()));
						mOpenedCards.get(0).setDone(false);
						mOpenedCards.get(1).setDone(false);
					}
					
					mOpenedCards.clear();
				}
			}
		}
		
		mCoinsButton.setText("" + mScore);
		
		// Binds card i of the deck to layout card_layout_i, resolving the view id by name at
		// runtime; the deck order fixes which card sits in which slot.
		for(int i = 0; i< mLevel.getCardDeckSize(); i++) {
			final int finalI = i;
			final int id = mActivity.getResources().getIdentifier("card_layout_"+i, "id", mActivity.getPackageName());
	        final View cardLayoutView = mMainView.findViewById(R.id.layout_game_table).findViewById(id);
	        final ViewAnimator viewAnimator = (ViewAnimator)cardLayoutView.findViewById(R.id.viewflipper);
	        final ImageButton viewCardFront = (ImageButton)cardLayoutView.findViewById(R.id.imagebutton_card_front);
	        final ImageButton viewCardBack = (ImageButton)cardLayoutView.findViewById(R.id.imagebutton_card_back);
	        
	        // Card backs are set here; fronts are filled only when tapped.
	        viewCardBack.setImageResource(GamePreferences.getInstance().getCardBack().getResourceId(getActivity()));
	        
	        final Card currentCard = mCardDeck.getCards().get(i);
	        currentCard.setViewAnimator(viewAnimator);
	        currentCard.setImageButtonBack(viewCardBack);
	        currentCard.setImageButtonFront(viewCardFront);
	        	        
	        viewCardBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The face image is loaded just before the flip starts, so the front shows the
					// right card when it turns.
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
	        
	        // Done cards are disabled and stepped to the animator's next child; other cards are
	        // stepped back once if the front is showing, so every open card starts face down.
	        if(currentCard.isDone()) {
	        	currentCard.setEnabled(false);
            	currentCard.getViewAnimator().showNext();
            } else {
            	if(currentCard.getViewAnimator().getCurrentView() == viewCardFront) {
            		currentCard.getViewAnimator().showNext();
            	}
            	currentCard.setEnabled(true);
            }
        }
		
		//If current level deck size is lesser than full deck size - then make invisible unused cards layout
		if(mLevel.getCardDeckSize()!=FULL_CARD_DECK_SIZE) {
			// Hides the animators of the slots beyond this level's deck size, e.g. a 20-card level
			// hides slots 20 to 55.
			for(int i = mLevel.getCardDeckSize(); i< FULL_CARD_DECK_SIZE; i++) {
		        ((ViewAnimator)findViewByName("card_layout_" + i, mActivity).findViewById(R.id.viewflipper)).setVisibility(View.INVISIBLE);
			}
		}
		
		// With exactly one card open after restore, its face is loaded and it is flipped to the
		// front so the player can still find its pair.
		if(mOpenedCards.size()==1) {
			final Card openedCard = mOpenedCards.get(0);
    		openedCard.getImageButtonFront().setImageDrawable(openedCard.getImage(mActivity));
			openedCard.getViewAnimator().showNext();
		}
		
		return mMainView;
	}

	@Override
	public void onAttach(Activity activity) {
		// Stored before onCreateView runs, which uses it to look up view ids and images.
		mActivity = activity;	
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		 // Copies the synchronized list into a plain ArrayList so it can be put in the bundle as a
		 // parcelable list.
		 ArrayList<Card> arrayListCards = new ArrayList<Card>();
		 arrayListCards.addAll(mOpenedCards);
		
		outState.putParcelable(KEY_CARD_DECK, mCardDeck);
		outState.putParcelableArrayList(KEY_OPENED_CARDS, arrayListCards);
		outState.putInt(KEY_SCORE, mScore);
		outState.putInt(KEY_LEVEL_SCORE, mLevelScore);
	}

	/**
	 * Tapping a face-up card flips it back down and removes it from mOpenedCards when the flip
	 * ends; taps are ignored while a flip is running.
	 */
	private synchronized void onCardFrontClicked(final int index) {
		if(!isBlockedUI) {
			
			//Clicking on the same opened card.
			if(mOpenedCards.size()==1) {
				final Card currClickedCard = mCardDeck.getCards().get(index);
				final Card openedCard = mOpenedCards.get(0);
				
				// Cards are compared by suit and weight, so tapping the single open card does
				// nothing; that card stays open until a second card is picked.
				if(currClickedCard.getCardSuit() == openedCard.getCardSuit() && currClickedCard.getCardWeight() == openedCard.getCardWeight()) {
					return;
				}
			}
			
			MusicManager.playCardClick();
			
			// The deck stays disabled until the flip's end callback calls unBlockUI, so no second
			// tap can start an overlapping flip.
			blockUI();
			
			AnimationFactory.flipTransition(mCardDeck.getCards().get(index).getViewAnimator(), AnimationFactory.FlipDirection.LEFT_RIGHT,CARD_FLIP_ANIMATION_TIME,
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
						mOpenedCards.remove(mCardDeck.getCards().get(index));
					}
				});
		}	
	}
	
	/**
	 * Tapping a card back flips it face up; the pair logic runs only after the flip finishes, so
	 * the second card is visible before it is judged.
	 */
	private synchronized void onCardBackClicked(final int index) {		
		if(!isBlockedUI) {
			final Card currentCard = mCardDeck.getCards().get(index);
			
			//Clicking on an already matched card.
			if(currentCard.isDone()) {
				return;
			}
			
			// Blocks before flipping, and each branch below unblocks at its own time, so two cards
			// can never be opened at once.
			blockUI();
					
			AnimationFactory.flipTransition(mCardDeck.getCards().get(index).getViewAnimator(), AnimationFactory.FlipDirection.LEFT_RIGHT,CARD_FLIP_ANIMATION_TIME,
					         new Animation.AnimationListener() {
								
								@Override
								public void onAnimationStart(Animation animation) {
								}
								
								@Override
								public void onAnimationRepeat(Animation animation) {
								}
								
								@Override
								public void onAnimationEnd(Animation animation) {
									
									//If one card is already open, this is the second one
									if(mOpenedCards.size()==1) {
										//Check for possible scores
										
										mOpenedCards.add(currentCard);
										
										// On a match both cards are marked done at once, then fade
										// and shrink over four flip times; score, list clearing
										// and unblocking happen right away without waiting for the
										// fade.
										if(isScore(mOpenedCards.get(0), mOpenedCards.get(1))) {
											final Card card1 = mOpenedCards.get(0);
	    									final Card card2 = mOpenedCards.get(1);
	    									
											mOpenedCards.get(0).setDone(true);
											mOpenedCards.get(1).setDone(true);
											
											// Scales from full size to zero around the default
											// top-left pivot while the alpha animation fades out.
											ScaleAnimation animationScale = new ScaleAnimation(1f, 0.0f, 1f, 0.0f);
									        AlphaAnimation animationAlpha = new AlphaAnimation(1.0f, 0.0f);
									        
									        AnimationSet animationSet = new AnimationSet(true);
									        animationSet.addAnimation(animationAlpha);
									        animationSet.addAnimation(animationScale);
									        
									        animationSet.setDuration(GameFragment.CARD_FLIP_ANIMATION_TIME*4);
									        
									        animationSet.setAnimationListener(new Animation.AnimationListener() {
													
													@Override
													public void onAnimationStart(Animation animation) {
													}
													
													@Override
													public void onAnimationRepeat(Animation animation) {
													}
													
													@Override
													public void onAnimationEnd(Animation animation) {
														// Clearing both faces and backs after the fade
														// leaves the matched slots blank.
														card1.getImageButtonFront().setImageDrawable(null);
														card2.getImageButtonFront().setImageDrawable(null);
														card1.getImageButtonBack().setImageDrawable(null);
														card2.getImageButtonBack().setImageDrawable(null);
													}
												});
									        
									        card1.getViewAnimator().showNext();
									        card1.getViewAnimator().showNext();
							                // The same animation set is attached to both cards'
							                // current views so they fade together, and one start
							                // call runs both.
							                card1.getViewAnimator().getCurrentView().setAnimation(animationSet);
							                card2.getViewAnimator().getCurrentView().setAnimation(animationSet);
							                animationSet.start();
											
											// The first card's coin value sets the reward for the
											// pair.
											onScore(mOpenedCards.get(0).getCardWeight().getCoins());
											mOpenedCards.clear();
											
											unBlockUI();
										} else {
											// On a mismatch the penalty is charged at once; both
											// cards stay face up for CARD_SHOW_TIME and then flip
											// back, and the UI unblocks only after the second flip
											// ends.
											final Card card1 = mOpenedCards.get(0);
	    									final Card card2 = mOpenedCards.get(1);
	    									
	    									onPenalty(Math.max(mOpenedCards.get(0).getCardWeight().getPenalty(), card2.getCardWeight().getPenalty()));
	    									
											// An alpha from 1 to 1 changes nothing on screen; it
											// serves as a timer whose end callback starts the
											// flips back.
											AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 1f);
			            				    alphaAnimation.setDuration(GameFragment.CARD_SHOW_TIME);
			            				    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
												
												@Override
												public void onAnimationStart(Animation animation) {	
												}
												
												@Override
												public void onAnimationRepeat(Animation animation) {
												}
												
												@Override
												public void onAnimationEnd(Animation animation) {
													AnimationFactory.flipTransition(card1.getViewAnimator(), AnimationFactory.FlipDirection.LEFT_RIGHT, GameFragment.CARD_FLIP_ANIMATION_TIME, null);
													AnimationFactory.flipTransition(card2.getViewAnimator(), AnimationFactory.FlipDirection.LEFT_RIGHT, GameFragment.CARD_FLIP_ANIMATION_TIME, new Animation.AnimationListener() {

														@Override
														public void onAnimationStart(Animation animation) {			
														}

														@Override
														public void onAnimationRepeat(Animation animation) {		
														}

														@Override
														public void onAnimationEnd(Animation animation) {	
															// The fronts are cleared only if both cards are
															// still in the list, then the list is emptied for
															// the next pair.
															if(mOpenedCards.size()==2) {
																card1.getImageButtonFront().setImageDrawable(null);
																card2.getImageButtonFront().setImageDrawable(null);
															}
															mOpenedCards.clear();
			            									unBlockUI();
														}
			            							});
												}
			            				    });
			                                
			                                // Runs the hold timer on the first card's animator.
			                                mOpenedCards.get(0).getViewAnimator().startAnimation(alphaAnimation);
										}
										
									} else {
										// First card of a pair: it is recorded as open and taps
										// are allowed again so a second card can be chosen.
										mOpenedCards.add(currentCard);
    									unBlockUI();
									}
								}
			});
			
		}
	}

	/**
	 * Turns a view name into an id through the resources at runtime and searches within the
	 * inflated root view.
	 */
	private View findViewByName(String viewName, Activity activity) {
		final int id = activity.getResources().getIdentifier(viewName, "id", activity.getPackageName());
        return mMainView.findViewById(id);
	}
	
	/**
	 * Sets the flag and disables every card in the deck so taps are ignored during a flip.
	 */
	private void blockUI() {
		isBlockedUI = true;	
		mCardDeck.setEnabled(false);
	}
	
	private void unBlockUI() {
		isBlockedUI= false;
		mCardDeck.setEnabled(true);
	}
	
	/**
	 * Two jokers always match. Otherwise the weights must be equal, and on same-color levels the
	 * suits must also share a color: two kings of different colors fail there but match on other
	 * levels.
	 */
	private boolean isScore(Card card1, Card card2) {
		
		boolean isScore = true;
		if(!(card1.getCardWeight() == CardWeight.JOKER && card2.getCardWeight() == CardWeight.JOKER)) {
			
			final boolean isCurrentLevelSameColor = mLevel.isFindSameColor();
			
			if(isCurrentLevelSameColor) {
				if(card1.getCardWeight() == card2.getCardWeight()) {
					if(card1.getCardSuit().isSameColor(card2.getCardSuit())==false ) {
						isScore = false;
					}
				} else {
					isScore = false;
				}
			} else {
				if(card1.getCardWeight() != card2.getCardWeight()) {
					isScore = false;
				}
			}
		}
		
		return isScore;
	}

	/**
	 * Adds coins to the total and level scores, then sets progress to the share of done cards as
	 * an integer percent, e.g. 12 of 20 gives 60. Bonus coins also come through here, so a full
	 * board ends the level whichever path calls it.
	 */
	private void onScore(int coins) {
		mScore+=coins;
		mLevelScore += coins;
		mCoinsButton.setText(""+mScore);
		
		int totalCards = mCardDeck.getCards().size();
		int doneCards = 0;
		
		for(Card currCard : mCardDeck.getCards()) {
			if(currCard.isDone()) {
				doneCards++;
			}
		}
		
		mGameProgressBar.setProgress(doneCards*100/totalCards);
		
		if(isLevelDone()) {
			onLevelDone();
		} else {
			MusicManager.playPairFound();
		}	
	}
	
	/**
	 * The level is done only when every card in the deck is marked done.
	 */
	private boolean isLevelDone() {
		for(Card currCard : mCardDeck.getCards()) {
			if(!currCard.isDone()) {
				return false;
			}
		}
		return true;
	}
	
	private void onLevelDone() {
		// The reward is a percentage of this level's net coins, e.g. 120 coins at 25 percent gives
		// 30; a negative level score gives no reward.
		int reward = (mLevelScore*mLevel.getRewardPercentage()) / 100;
		
		if(mLevelScore < 0) {
			reward = 0;
		}
		
		mScore+= reward;
		
		((GameActivity)getActivity()).mReward = reward;
		((GameActivity)getActivity()).mScore = mScore;
		
		// The level fails when the total score, reward included, is still below the level's coin
		// target; the activity shows the failed dialog.
		if(mScore < mLevel.getCoinsToFinishLevel()) {
			MusicManager.playLevelLoose();
			//Level failed dialog
			getActivity().showDialog(GameActivity.DIALOG_ID_LEVEL_FAILED);
		}else {
			// On the last level the next level and score are saved, then a new high score is
			// recorded if beaten, and level and score are reset to zero before the win screen
			// opens with the final score.
			if(mLevel.isLast()) {		
				GamePreferences.getInstance().saveCurrentLevel(GamePreferences.getInstance().getCurrentLevel()+1);
				GamePreferences.getInstance().saveCurrentScore(mScore);
				
				mActivity.finish();
				
				boolean isHighScore = false;
				
				if(GamePreferences.getInstance().getHighScore()<mScore) {
					isHighScore = true;
					GamePreferences.getInstance().saveHighScore(mScore);
				}
				
				GamePreferences.getInstance().saveCurrentLevel(0);
				GamePreferences.getInstance().saveCurrentScore(0);
				
				final Intent intentLastLevelActivity = new Intent(mActivity, WinActivity.class);
				intentLastLevelActivity.putExtra(WinActivity.EXTRA_IS_HIGH_SCORE, isHighScore);
				intentLastLevelActivity.putExtra(WinActivity.EXTRA_SCORE, mScore);
				getActivity().startActivity(intentLastLevelActivity);
			} else {
				MusicManager.playLevelEnd();
				
				//Level result dialog
				getActivity().showDialog(GameActivity.DIALOG_ID_LEVEL_PASSED);
			}
		}
	}

	/**
	 * Subtracts from both scores with no lower bound, so the total can go negative.
	 */
	private void onPenalty(int coins) {
		mScore-=coins;
		mLevelScore -= coins;
		mCoinsButton.setText(""+mScore);
		
		MusicManager.playWrongPair();
	}

	/**
	 * Adds the pending bonus coins through onScore, then resets the shared counter so the
	 * application's timer stops broadcasting.
	 */
	private class BonusCoinsReceivedBroadcastReceiver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			onScore(PairsApplication.getInstance().bonusCoins);
			PairsApplication.getInstance().bonusCoins = 0;
		}
	}
	
	/**
	 * Reapplies the preferred card back to every card in the current deck without waiting for the
	 * next resume.
	 */
	public void refreshCardBack() {
		for(int i = 0; i< mLevel.getCardDeckSize(); i++) {
	    	ImageButton viewCardBack = (ImageButton)findViewByName("card_layout_" + i, mActivity).findViewById(R.id.imagebutton_card_back);
	    	viewCardBack.setImageResource(GamePreferences.getInstance().getCardBack().getResourceId(getActivity()));
		}
	}
}
