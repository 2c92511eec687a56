/*
 * Keeps a static reference to the running application, set in onCreate, so other code can reach it
 * through getInstance, which returns null before onCreate runs. A timer polls the shared
 * bonusCoins counter and broadcasts the bonus-coins action while it is positive; the game screen's
 * receiver adds the coins and resets the counter.
 */
package com.dorlerio.pairs;

import android.app.Application;
import android.content.Intent;

import com.dorlerio.pairs.fragments.GameFragment;

import java.util.Timer;
import java.util.TimerTask;

public class PairsApplication extends Application {

	private static PairsApplication mPairsApplication = null;
	public volatile int bonusCoins = 0;
	
	@Override
	public void onCreate() {	
		super.onCreate();
		
		this.mPairsApplication = this;
		
		TimerTask myTask =  new SendBonusCoinsBroadcastTimerTask();
		Timer sendBonusCoinsBroadcastTimer = new Timer(); 
		// First run one second after start, then every second; each tick rebroadcasts until some
		// receiver sets bonusCoins back to zero.
		sendBonusCoinsBroadcastTimer.schedule(myTask, 1000, 1000);
	}
	
	public static PairsApplication getInstance() {
		return mPairsApplication;
	}
	
	private class SendBonusCoinsBroadcastTimerTask extends TimerTask {

		@Override
		public void run() {
			if(bonusCoins>0) {
				sendBonusCoinsBroadcast();
			}
		}
		
	}
	
	private void sendBonusCoinsBroadcast() {
		Intent intent = new Intent();
        intent.setAction(GameFragment.BROADCAST_ACTION_BONUS_COINS_RECEIVED);
        sendBroadcast(intent);
	}
}
