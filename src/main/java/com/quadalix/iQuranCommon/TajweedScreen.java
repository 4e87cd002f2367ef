/*
 * Shows a scrolling page of six recitation rules, each with formatted description text, a canvas
 * that lays out one verse of a shared Surah, and a button that plays a bundled mp3 clip. onCreate
 * loads the Surah, picks its script style from ChapterHelper flags, fills the texts, wires the
 * buttons to onClick and lays out the canvases, and onConfigurationChanged lays them out again at
 * the new width. One MediaPlayer field and the selectedRule index are shared by onClick,
 * onCompletion and onPause, and stopPlayback clears button selection and releases the player
 * before any new clip. onResume scrolls to the section named by an optional "section" intent
 * extra.
 */
package com.quadalix.iQuranCommon;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quadalix.iQuranCommon.Helpers.ChapterHelper;
import com.quadalix.iQuranCommon.IO.Surah;
import com.quadalix.iQuranCommon.Views.ArabicVerseCanvas;

/**
 * Acts as its own click listener for all six rule buttons and its own completion listener for each
 * MediaPlayer it creates.
 */
public class TajweedScreen extends Activity implements android.media.MediaPlayer.OnCompletionListener, View.OnClickListener{

    /**
     * Loaded once in onCreate and handed to every canvas, so all six canvases draw from the same
     * Surah and script style.
     */
    private Surah surah = null;

    /**
     * Index of the rule whose clip was last started, or -1 for none; the buttons map to ghunna 0,
     * ikhfa 1, idgham 2, iqlab 3, qalqala 4 and idgham without ghunna 5.
     */
    private int selectedRule = -1;
    /**
     * Holds at most one player at a time; stopPlayback releases it and sets it to null before
     * onClick creates the next one.
     */
    private MediaPlayer player = null;

    /**
     * Called from onCreate and onConfigurationChanged, so the canvases are laid out again whenever
     * the display width may have changed.
     */
    private void setupCanvases()
    {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Available width is the current screen width in pixels less 6 dp converted to pixels, so
        // it follows rotation.
        int mediaWidth = metrics.widthPixels - (int)ChapterHelper.dipToPixels(6);

        // Each canvas gets the shared surah first and is then laid out for one verse number at the
        // computed width; setSurah comes before layoutVerse on every canvas.
        ArabicVerseCanvas idgham = (ArabicVerseCanvas) findViewById(R.id.ghunnaCanvas);
        idgham.setSurah(surah);
        idgham.layoutVerse(1, mediaWidth, 25);

        ArabicVerseCanvas idgham_wo = (ArabicVerseCanvas) findViewById(R.id.ikhfaCanvas);
        idgham_wo.setSurah(surah);
        idgham_wo.layoutVerse(2, mediaWidth, 25);

        ArabicVerseCanvas ikhfa_meem = (ArabicVerseCanvas) findViewById(R.id.idghamCanvas);
        ikhfa_meem.setSurah(surah);
        ikhfa_meem.layoutVerse(3, mediaWidth, 25);

        ArabicVerseCanvas idgham_lam = (ArabicVerseCanvas) findViewById(R.id.idghamWithoutGhunnaCanvas);
        idgham_lam.setSurah(surah);
        idgham_lam.layoutVerse(6, mediaWidth, 25);

        ArabicVerseCanvas ikhfa = (ArabicVerseCanvas) findViewById(R.id.iqlabCanvas);
        ikhfa.setSurah(surah);
        ikhfa.layoutVerse(4, mediaWidth, 25);

        ArabicVerseCanvas qalqalah = (ArabicVerseCanvas) findViewById(R.id.qalqalaCanvas);
        qalqalah.setSurah(surah);
        qalqalah.layoutVerse(5, mediaWidth, 25);
    }

    /**
     * Clears the selected state of all six buttons, then releases any player. Returns true only
     * when a player existed and was still playing, which is how onClick tells a second tap on a
     * playing rule apart from a fresh tap.
     */
    private boolean stopPlayback() {
        ((Button)findViewById(R.id.ghunnaButton)).setSelected(false);
        ((Button)findViewById(R.id.ikhfaButton)).setSelected(false);
        ((Button)findViewById(R.id.idghamButton)).setSelected(false);
        ((Button)findViewById(R.id.idghamWithoutGhunnaButton)).setSelected(false);
        ((Button)findViewById(R.id.iqlabButton)).setSelected(false);
        ((Button)findViewById(R.id.qalqalaButton)).setSelected(false);

        // A player that is playing is stopped before release; one that has finished or was never
        // started is only released.
        if ((player != null) && (player.isPlaying())) {
            player.stop();
            player.release();
            player = null;
            return true;
        }

        if (player != null)
            player.release();
        player = null;
        return false;
    }

    /**
     * Each branch first calls stopPlayback, so tapping any button always ends the current clip. If
     * the tapped rule was the one playing, the tap only stops it and clears selectedRule.
     * Otherwise the branch selects the button and builds a new player from the rule's asset, and
     * the shared tail prepares and starts it.
     */
    public void onClick(View view)
    {
        if (view.getId() == R.id.ghunnaButton) {
            // Toggle check, for example: ghunna playing with selectedRule 0, so a tap stops it and
            // returns; if ikhfa was playing instead, stopPlayback still returns true but
            // selectedRule is 1, so ghunna starts.
            if (stopPlayback() && (selectedRule == 0)) {
                selectedRule = -1;
                return;
            }

            selectedRule = 0;
            ((Button)findViewById(R.id.ghunnaButton)).setSelected(true);

            try {
                AssetFileDescriptor descriptor = getAssets().openFd("mp3/ghunna.mp3");
                player = new MediaPlayer();
                player.setOnCompletionListener(this);
                // Assets packed in the APK are a region of a larger file, so the descriptor's
                // start offset and length must be passed along with the file descriptor.
                player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            }catch (Exception e)
            {
            }

        } else if (view.getId() == R.id.ikhfaButton) {
            if (stopPlayback() && (selectedRule == 1)) {
                selectedRule = -1;
                return;
            }

            selectedRule = 1;
            ((Button)findViewById(R.id.ikhfaButton)).setSelected(true);

            try {
                AssetFileDescriptor descriptor = getAssets().openFd("mp3/ikhfa.mp3");
                player = new MediaPlayer();
                player.setOnCompletionListener(this);
                player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            }catch (Exception e)
            {
            }

        } else if (view.getId() == R.id.idghamButton) {
            if (stopPlayback() && (selectedRule == 2)) {
                selectedRule = -1;
                return;
            }

            selectedRule = 2;
            ((Button)findViewById(R.id.idghamButton)).setSelected(true);

            try {
                AssetFileDescriptor descriptor = getAssets().openFd("mp3/idgham.mp3");
                player = new MediaPlayer();
                player.setOnCompletionListener(this);
                player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            }catch (Exception e)
            {
            }
        } else if (view.getId() == R.id.idghamWithoutGhunnaButton) {
            if (stopPlayback() && (selectedRule == 5)) {
                selectedRule = -1;
                return;
            }

            selectedRule = 5;
            ((Button)findViewById(R.id.idghamWithoutGhunnaButton)).setSelected(true);

            try {
                AssetFileDescriptor descriptor = getAssets().openFd("mp3/idghamwg.mp3");
                player = new MediaPlayer();
                player.setOnCompletionListener(this);
                player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            }catch (Exception e)
            {
            }
        } else if (view.getId() == R.id.iqlabButton) {
            if (stopPlayback() && (selectedRule == 3)) {
                selectedRule = -1;
                return;
            }

            selectedRule = 3;
            ((Button)findViewById(R.id.iqlabButton)).setSelected(true);

            try {
                AssetFileDescriptor descriptor = getAssets().openFd("mp3/iqlab.mp3");
                player = new MediaPlayer();
                player.setOnCompletionListener(this);
                player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            }catch (Exception e)
            {
            }
        } else if (view.getId() == R.id.qalqalaButton) {
            if (stopPlayback() && (selectedRule == 4)) {
                selectedRule = -1;
                return;
            }

            selectedRule = 4;

            ((Button)findViewById(R.id.qalqalaButton)).setSelected(true);

            try {
                AssetFileDescriptor descriptor = getAssets().openFd("mp3/qalqala.mp3");
                player = new MediaPlayer();
                player.setOnCompletionListener(this);
                player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            }catch (Exception e)
            {
            }

        }

        // Runs only when a branch above created a player, because each branch's stopPlayback call
        // sets the field to null first.
        if (player != null) {
            try {
                // prepare is synchronous, so start on the next line follows a completed prepare on
                // the UI thread.
                player.prepare();
            } catch (Exception e) {

            }

            player.start();
        }
    }

    /**
     * Fires when a clip ends on its own; releasing here and resetting selectedRule means the next
     * tap on the same button plays it again and is not read as a stop.
     */
    public void onCompletion(MediaPlayer mp) {
        stopPlayback();
        selectedRule = -1;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Refreshes ChapterHelper's display data before the canvases are laid out again for the
        // new configuration.
        ChapterHelper.updateDisplayInfo(this);

        super.onConfigurationChanged(newConfig);

        setupCanvases();
    }

    /**
     * The canvases are laid out last, after setContentView, the surah load and the script style
     * are all done.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the screenLayoutSize checks below, which read ChapterHelper's static state.
        ChapterHelper.updateDisplayInfo(this);

        Log.d("iQuran", "Tajweed View Created");

        // Screens smaller than extra-large lose the title bar, and small screens also go
        // fullscreen.
        if ((ChapterHelper.screenLayoutSize < Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
            Configuration config = getResources().getConfiguration();
            if (ChapterHelper.screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		    }

            // Hide the window title on smaller screens.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        // requestWindowFeature above must come before setContentView, as Android requires.
        setContentView(R.layout.tajweed_screen);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        surah = new Surah(this, 1000, 0, false);
        surah.load();

        // Script style is picked by the first true condition in order: the primary script only if
        // it is both enabled and installed, then secondary, then tertiary, with style 1 as the
        // fallback.
        if (ChapterHelper.primaryScriptEnabled && ChapterHelper.primaryScriptInstalled)
            surah.setScriptStyle(0, true);
        else if (ChapterHelper.secondaryScriptEnabled)
            surah.setScriptStyle(2, true);
        else if (ChapterHelper.tertiaryScriptEnabled)
            surah.setScriptStyle(3, true);
        else
            surah.setScriptStyle(1, true);

        // Each description is inline HTML turned into styled text by Html.fromHtml and shown in
        // that rule's TextView.
        TextView view = (TextView) findViewById(R.id.ghunnaText);
        view.setText(Html.fromHtml("<p style='font-family:Helvetica;font-size:14px'>Any <font color='#E55200' size='3' face='Helvetica-Bold'><b>نّ</b></font> or <font color='#E55200' size='3' face='Helvetica-Bold'><b>مّ</b></font> will have a sound that emanates from the nose.</p>"));

        view = (TextView) findViewById(R.id.ikhfaText);
        view.setText(Html.fromHtml("<p style='font-family:Helvetica;font-size:14px'>Any <font color='#B60000' size='3' face='Helvetica-Bold'><b>نْ</b></font> or <font color='#B60000' size='4' face='Helvetica-Bold'><b>ً  ٍ  ٌ</b></font> followed by any of these letters <font color='#B60000' size='3' face='Helvetica-Bold'><b>ك ق ف ظ ط ض ص ش س ز ذ د ج ث ت</b></font> will be pronounced with a slight nasal sound.<br><br><b>OR</b><br><br>When the letter <font color='#B60000' size='3' face='Helvetica-Bold'><b>ب</b></font> appears after a <font color='#B60000' size='4' face='Helvetica-Bold'><b>مْ</b></font> it will be pronounced with a light nasal sound in the nose.</p>"));

        view = (TextView) findViewById(R.id.idghamText);
        view.setText(Html.fromHtml("<p style='font-family:Helvetica;font-size:14px'>Any <font color='#B955C8' size='3' face='Helvetica-Bold'><b>نْ</b></font> or <font color='#B955C8' size='4' face='Helvetica-Bold'><b>ً  ٍ  ٌ</b></font> followed by any of these letters <font color='#B955C8' size='3' face='Helvetica-Bold'><b>و م ن ي</b></font> will become assimilated into the following letter and will be read with Ghunna.<br><br><b>OR</b><br><br>When a <font color='#B955C8' size='3' face='Helvetica-Bold'><b>مْ</b></font> is followed by <font color='#B955C8' size='4' face='Helvetica-Bold'><b>مّ</b></font>, the former will become incorporated into the latter and will be read with Ghunna.</p>"));

        view = (TextView) findViewById(R.id.idghamWithoutGhunnaText);
        view.setText(Html.fromHtml("<p style='font-family:Helvetica;font-size:14px'>Any <font color='#7D7D7D' size='3' face='Helvetica-Bold'><b>نْ</b></font> or <font color='#7D7D7D' size='4' face='Helvetica-Bold'><b>ً  ٍ  ٌ</b></font> followed by the letter <font color='#7D7D7D' size='3' face='Helvetica-Bold'><b>ل</b></font> or <font color='#7D7D7D' size='3' face='Helvetica-Bold'><b>ر</b></font> will become assimilated into the following letter but the ghunna will not be pronounced.</p>"));

        view = (TextView) findViewById(R.id.iqlabText);
        view.setText(Html.fromHtml("<p style='font-family:Helvetica;font-size:14px'>Any <font color='#3164C5' size='3' face='Helvetica-Bold'><b>نْ</b></font> or <font color='#3164C5' size='4' face='Helvetica-Bold'><b>ً  ٍ  ٌ</b></font> followed by <font color='#3164C5' size='3' face='Helvetica-Bold'><b>ب</b></font> will change into a <font color='#3164C5' size='4' face='Helvetica-Bold'><b>م</b></font>.</p>"));

        view = (TextView) findViewById(R.id.qalqalaText);
        view.setText(Html.fromHtml("<p style='font-family:Helvetica;font-size:14px'>Any of these five letters <font color='#2F9900' size='3' face='Helvetica-Bold'><b>د ج ب ط ق</b></font> when encountered with a Sukun <font color='#2F9900' size='3' face='Helvetica-Bold'><b>ْ</b></font> &nbsp;or as the last letter of the verse need to be recited with a slight echoing or jerking sound.</p>"));

        // All six buttons share this activity as listener; onClick tells them apart by view id.
        Button button = (Button) findViewById(R.id.ghunnaButton);
        button.setOnClickListener(this);

        button = (Button) findViewById(R.id.ikhfaButton);
        button.setOnClickListener(this);

        button = (Button) findViewById(R.id.idghamButton);
        button.setOnClickListener(this);

        button = (Button) findViewById(R.id.idghamWithoutGhunnaButton);
        button.setOnClickListener(this);

        button = (Button) findViewById(R.id.iqlabButton);
        button.setOnClickListener(this);

        button = (Button) findViewById(R.id.qalqalaButton);
        button.setOnClickListener(this);

        setupCanvases();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here ends the clip and releases the player whenever the screen leaves the
        // foreground, and clears button selection for a later return.
        stopPlayback();
        Log.d("iQuran", "Tajweed View Paused");
    }

    @Override
    protected void onResume() {
        // Reads the section from the intent each time the screen resumes; without the extra it
        // stays 0 and the page scrolls to the top.
        super.onResume();
        int sectionNo = 0;
        if ((getIntent() != null) && (getIntent().hasExtra("section")))
            sectionNo = getIntent().getExtras().getInt("section");

        ScrollView view = (ScrollView) findViewById(R.id.tajweedScroll);
        final ScrollView scrollView =  view;
        // Measuring with the exact screen width and an unspecified height gives each section its
        // full measured height before it is read below.
        scrollView.measure(View.MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int y = 0;
        // The offset is the summed heights of the sections above the target plus 17 dp spacing
        // terms. Section 1 skips ghunna with one 17 dp term; section 2 skips ghunna and ikhfa with
        // three; section 3 skips four sections with four; section 4 skips five with five. Any
        // other number leaves y at 0.
        if (sectionNo == 0)
            y = 0;
        else if (sectionNo == 1) {
            y = ((LinearLayout) findViewById(R.id.ghunnaSection)).getMeasuredHeight();
            y += (int)ChapterHelper.dipToPixels(17);
        }
        else if (sectionNo == 2) {
            y = ((LinearLayout) findViewById(R.id.ghunnaSection)).getMeasuredHeight();
            y += ((LinearLayout) findViewById(R.id.ikhfaSection)).getMeasuredHeight();
            y += (int)ChapterHelper.dipToPixels(17);
            y += (int)ChapterHelper.dipToPixels(17);
            y += (int)ChapterHelper.dipToPixels(17);
        } else if (sectionNo == 3) {
            y = ((LinearLayout) findViewById(R.id.ghunnaSection)).getMeasuredHeight();
            y += ((LinearLayout) findViewById(R.id.ikhfaSection)).getMeasuredHeight();
            y += ((LinearLayout) findViewById(R.id.idghamSection)).getMeasuredHeight();
            y += ((LinearLayout) findViewById(R.id.idghamWithoutGhunnaSection)).getMeasuredHeight();
            y += (int)ChapterHelper.dipToPixels(17);
            y += (int)ChapterHelper.dipToPixels(17);
            y += (int)ChapterHelper.dipToPixels(17);
            y += (int)ChapterHelper.dipToPixels(17);
        } else if (sectionNo == 4) {
            y = ((LinearLayout) findViewById(R.id.ghunnaSection)).getMeasuredHeight();
            y += ((LinearLayout) findViewById(R.id.ikhfaSection)).getMeasuredHeight();
            y += ((LinearLayout) findViewById(R.id.idghamSection)).getMeasuredHeight();
            y += ((LinearLayout) findViewById(R.id.idghamWithoutGhunnaSection)).getMeasuredHeight();
            y += ((LinearLayout) findViewById(R.id.iqlabSection)).getMeasuredHeight();
            y += (int)ChapterHelper.dipToPixels(17);
            y += (int)ChapterHelper.dipToPixels(17);
            y += (int)ChapterHelper.dipToPixels(17);
            y += (int)ChapterHelper.dipToPixels(17);
            y += (int)ChapterHelper.dipToPixels(17);
        }

        final int scrollY = y;
        // The scroll is posted to run 50 ms later on the view's thread, not called directly inside
        // onResume.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, scrollY);
            }
        }, 50);

    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("iQuran", "Tajweed View Stopped");
    }
}
