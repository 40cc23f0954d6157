// Stand-in for Umeng feedback (not served): logs that the feedback screen was asked for.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {
	public FeedbackAgent(Context context) {
	}

	/**
	 * Opens no screen, unlike Umeng's agent, which shows its feedback conversation.
	 */
	public void startFeedbackActivity() {
		Log.d("umeng", "startFeedbackActivity");
	}
}
