/*
 * Represents one card as a suit and a weight, builds its face drawable from resources sized to the
 * screen, and keeps the front button, back button and view animator that callers attach later,
 * plus a done flag. Only the suit, the weight and the done flag go through the Parcel, so a
 * restored card has no views until the setters run again.
 */
package com.dorlerio.pairs.instances;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageButton;
import android.widget.ViewAnimator;

import com.dorlerio.pairs.R;
import com.dorlerio.pairs.utils.UIUtils;

public class Card implements Parcelable{

	private CardSuit mCardSuit;
	private CardWeight mCardWeight;
	private ImageButton mImageButtonFront = null;
	private ImageButton mImageButtonBack = null;
	private ViewAnimator mViewAnimator = null;
	/**
	 * Once true, setEnabled disables all attached views whatever its argument.
	 */
	private boolean mIsDone = false;

	public Card(CardSuit cardSuit, CardWeight cardWeight){

		mCardSuit = cardSuit;
		mCardWeight = cardWeight;
	}

	/**
	 * Конструктор, используемый для парсинга
	 *
	 * @param in
	 */
	private Card(Parcel in){

		// Reads in the order writeToParcel writes: suit, weight, then the boxed done flag.
		mCardSuit = in.readParcelable(CardSuit.class.getClassLoader());
		mCardWeight = in.readParcelable(CardWeight.class.getClassLoader());
		mIsDone = (Boolean) in.readSerializable();
	}

	public CardSuit getCardSuit(){

		return mCardSuit;
	}

	public CardWeight getCardWeight(){

		return mCardWeight;
	}

	public static Card getJoker(CardSuit cardSuit){

		return new Card(cardSuit, CardWeight.JOKER);
	}

	public Drawable getImage(Context context){

		Drawable drawable = null;
		String widthPrefix = UIUtils.getCardWidthPrefix(context);
		if (mCardWeight != CardWeight.JOKER){

			// Non-joker faces are looked up by name: the width prefix, the suit resource name, an
			// underscore, then the weight's resource name.
			String imageStringName = widthPrefix + mCardSuit.getResourceName() + "_" + mCardWeight.getResourceName();
			drawable = UIUtils.getDrawableByName(context, imageStringName);
		} else {

			Resources resources = context.getResources();
			int cardPerLineCount = resources.getInteger(R.integer.cards_per_line);
			int screenWidth = UIUtils.getScreenWidth(context);
			// Integer division of the screen width by the cards-per-line resource gives one card's
			// width; a zero resource value throws ArithmeticException.
			int width = screenWidth / cardPerLineCount;

			// Picks the largest joker image the width allows: 1080 over 6 cards gives 180, which
			// is above 150, so the 200 image; a width of 90 gets the 100 image; 50 or less gets
			// the 50 image.
			if (width > 150){

				drawable = context.getResources().getDrawable(R.drawable._200_joker);
			} else if (width <= 150 && width > 100){

				drawable = context.getResources().getDrawable(R.drawable._150_joker);
			} else if (width <= 100 && width > 75){

				drawable = context.getResources().getDrawable(R.drawable._100_joker);
			} else if (width <= 75 && width > 50){

				drawable = context.getResources().getDrawable(R.drawable._75_joker);
			} else {

				drawable = context.getResources().getDrawable(R.drawable._50_joker);
			}
		}

		return drawable;
	}

	public ImageButton getImageButtonFront(){

		return mImageButtonFront;
	}

	public void setImageButtonFront(ImageButton imageButtonFront){

		this.mImageButtonFront = imageButtonFront;
	}

	public ImageButton getImageButtonBack(){

		return mImageButtonBack;
	}

	public void setImageButtonBack(ImageButton imageButtonBack){

		this.mImageButtonBack = imageButtonBack;
	}

	public ViewAnimator getViewAnimator(){

		return mViewAnimator;
	}

	public void setViewAnimator(ViewAnimator viewAnimator){

		this.mViewAnimator = viewAnimator;
	}

	public boolean isDone(){

		return mIsDone;
	}

	public void setDone(boolean isDone){

		this.mIsDone = isDone;
	}

	public void setEnabled(boolean isEnabled){

		// Views are null-checked, so this works before they are attached or after a parcel
		// restore.
		if (isDone()){

			isEnabled = false;
		}
		if (mImageButtonBack != null){

			mImageButtonBack.setEnabled(isEnabled);
		}
		if (mImageButtonFront != null){

			mImageButtonFront.setEnabled(isEnabled);
		}
		if (mViewAnimator != null){

			mViewAnimator.setEnabled(isEnabled);
		}
	}

	@Override
	public int describeContents(){

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags){

		dest.writeParcelable(mCardSuit, flags);
		dest.writeParcelable(mCardWeight, flags);
		dest.writeSerializable(mIsDone);
	}

	public static final Parcelable.Creator<Card> CREATOR = new Parcelable.Creator<Card>(){

		public Card createFromParcel(Parcel in){

			return new Card(in);
		}

		public Card[] newArray(int size){

			return new Card[size];
		}
	};
}
