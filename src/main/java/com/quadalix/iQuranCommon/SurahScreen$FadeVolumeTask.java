/*
 * Fades a MediaPlayer's volume in roughly 20 ms steps on its own Timer, which starts as soon as
 * the task is constructed. Direction 1 fades from full to silent, and any other value fades from
 * silent to full. When a lock is set, it is held from the first step until the last, after which
 * the task and its timer cancel themselves.
 */
package com.quadalix.iQuranCommon;

import android.media.MediaPlayer;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

class SurahScreen$FadeVolumeTask extends TimerTask {
	
	private int step = 0;
	private int totalSteps;
	private MediaPlayer player;
	private ReentrantLock lock;
	private SurahScreen surahScreen;
	private int direction;
	private Timer timer;

	public SurahScreen$FadeVolumeTask (SurahScreen surahScreen, MediaPlayer player, int direction, int duration) {
		this.surahScreen = surahScreen;
		this.player = player;
		this.direction = direction;
		// duration 500 gives 25 steps every 20 ms, and duration 10 gives 1 step every 10 ms;
		// duration must be positive, since a period of 0 makes scheduleAtFixedRate throw.
		this.totalSteps = duration / 20;
		if (this.totalSteps == 0)
			this.totalSteps = 1;
		this.timer = new Timer();
		this.timer.scheduleAtFixedRate(this, 0, duration/this.totalSteps);
	}

	@Override
	public void run() {
		if (this.step == 0) {
			if (this.lock!=null) {
				Log.d("iQuran Audio", new StringBuilder("FadeVolumeTask: ").append("run").append(": trying to lock").toString());
	    		this.lock.lock();
	    		Log.d("iQuran Audio", new StringBuilder("FadeVolumeTask: ").append("run").append(": locked").toString());
			}
		}
		float volume;
		// run executes totalSteps + 1 times (step 0 through totalSteps), so with 4 steps a
		// fade-out sets 1.0, 0.75, 0.5, 0.25 and 0.0.
		if (direction == 1)
			volume = (float)((this.totalSteps - this.step)/(float)this.totalSteps * 1.0F);
		else
			volume = (float)((float)this.step/(float)this.totalSteps * 1.0F);

        try{
        	if (this.player != null)
        		this.player.setVolume(volume, volume);
        } catch (Exception ex) {
        	
        }
		if (this.step >= this.totalSteps) {
			if (this.lock!=null) {
				Log.d("iQuran Audio", new StringBuilder("FadeVolumeTask: ").append("run").append(": trying to unlock").toString());
	    		this.lock.unlock();		   
	    		Log.d("iQuran Audio", new StringBuilder("FadeVolumeTask: ").append("run").append(": unlocked").toString());
			}	    		
			cancel();	
			this.timer.cancel();
		}
		this.step++;
	}

}
