/*
 * Decides whether a promotion is still current by checking the clock against a fixed window, then
 * shows either the promotion layout or a news layout. The window ends later when
 * QuranUtils.canRemoveAdvert is set. The result is kept in expired, which later picks the donate
 * button's link. The remove button is shown only when removal is allowed; it records a preference
 * and closes the host activity.
 */
package com.quadalix.iQuranCommon.Activities.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quadalix.iQuran.iQuran;
import com.quadalix.iQuran.logging.Logger;
import com.quadalix.iQuran.util.QuranUtils;
import com.quadalix.iQuranCommon.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AdvertFragment extends Fragment implements View.OnClickListener {

	private View	rootView;
	private Button	donateButton;
	private Button	removeButton;
	private boolean expired = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (QuranUtils.canRemoveAdvert) {

		}

		// Each calendar starts from now and then has only its year, month and day replaced, so
		// both bounds carry the current time of day; Calendar months count from zero.
		Calendar greg1 = new GregorianCalendar();
		greg1.setTimeInMillis(System.currentTimeMillis());
		greg1.set(Calendar.YEAR, 2013);
		greg1.set(Calendar.MONTH, 6);
		greg1.set(Calendar.DATE, 1);

		Calendar greg2 = new GregorianCalendar();
		greg2.setTimeInMillis(System.currentTimeMillis());
		greg2.set(Calendar.YEAR, 2013);
		greg2.set(Calendar.MONTH, 7);
		greg2.set(Calendar.DATE, 15);

		if (!QuranUtils.canRemoveAdvert) {
			// Outside the window, before its start or after its end, the promotion counts as
			// expired and the news layout is used.
			if (System.currentTimeMillis() < greg1.getTimeInMillis() || System.currentTimeMillis() > greg2.getTimeInMillis()) {
				expired = true;
				getActivity().setTitle(R.string.latest_news);
			}
		} else {
			Calendar greg3 = new GregorianCalendar();
			greg3.setTimeInMillis(System.currentTimeMillis());
			greg3.set(Calendar.YEAR, 2013);
			greg3.set(Calendar.MONTH, 8);
			greg3.set(Calendar.DATE, 30);

			// This is the same test as above, but with the later end bound that applies when the
			// advert can be removed.
			if (System.currentTimeMillis() < greg1.getTimeInMillis() || System.currentTimeMillis() > greg3.getTimeInMillis()) {
				expired = true;
				getActivity().setTitle(R.string.latest_news);
			}

		}

		if (expired) 
			rootView = inflater.inflate(R.layout.ipraynews, container, false);
		else 
			rootView = inflater.inflate(R.layout.fragment_advert, container, false);
		
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setupActionBar();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Logger.debug("METHOD", "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * This runs from onViewCreated, after onCreateView, so its title replaces the latest_news
	 * title set there. Whichever layout was inflated must contain both button ids, or setting the
	 * listeners fails.
	 */
	public void setupActionBar() {
		getActivity().setTitle("Please read");
		donateButton = (Button) rootView.findViewById(R.id.AdvertDonate);
		removeButton = (Button) rootView.findViewById(R.id.RemoveAdvert);

		donateButton.setOnClickListener(this);
		removeButton.setOnClickListener(this);

		if (QuranUtils.canRemoveAdvert) {
			removeButton.setVisibility(View.VISIBLE);
		} else {
			removeButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onClick(View v) {
		Intent webIntent;

		if (v == donateButton) {
			if (expired) {
				webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.ipray_market_url)));
				// The opened page is cleared from this task when the task is reset, such as when
				// it is relaunched from the launcher.
				webIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			} else
				webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.isfnet_url)));

			// An exception here, for example when no app can handle the link, is caught, and the
			// tap then does nothing.
			try {
				startActivity(webIntent);
			} catch (Exception ex) {
			}
		} else if (v == removeButton) {
			// Remove Advert
			SharedPreferences prefs = iQuran.getInstance().getSharedPreferences(QuranUtils.getPreferencesName(), Context.MODE_PRIVATE);
			Editor prefEdit = prefs.edit();
			prefEdit.putBoolean("removeAdvert2", true);
			// commit writes the flag synchronously, before the activity is closed.
			prefEdit.commit();

			getActivity().finish();
		}
	}

}
