/*
 * Stand-in for the Smaato ad SDK's banner view (not served by any registry; ad services are not
 * rebuilt). It keeps the ad settings it is given and shows no ad: it stays an empty view.
 */
package com.smaato.soma;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {

	private final AdSettings mAdSettings = new AdSettings();

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdSettings getAdSettings() {
		return mAdSettings;
	}

	/** Loads no banner: there is no ad service here. */
	public void asyncLoadNewBanner() {
	}

	public static class AdSettings {
		private long mPublisherId;
		private long mAdspaceId;

		public void setPublisherId(long publisherId) {
			mPublisherId = publisherId;
		}

		public void setAdspaceId(long adspaceId) {
			mAdspaceId = adspaceId;
		}
	}
}
