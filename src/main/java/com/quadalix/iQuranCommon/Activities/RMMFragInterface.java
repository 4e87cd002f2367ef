package com.quadalix.iQuranCommon.Activities;

/**
 * Callbacks for the rating prompt's lifecycle: shown, dismissed, rating requested, and cancelled.
 */
public interface RMMFragInterface {
		public void onRatePromptShown();

		public void onRatePromptDismissed();

		public void onRateRequested();

		public void onRatePromptCancelled();

	}
