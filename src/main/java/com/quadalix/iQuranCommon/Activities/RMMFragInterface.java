package com.quadalix.iQuranCommon.Activities;

/**
 * Callbacks for the rating prompt's three buttons (positive, neutral, negative) and its cancel.
 */
public interface RMMFragInterface {
		public void onPositive();

		public void onNeutral();

		public void onNegative();

		public void onCancelled();

	}
