package au.id.weston.scott.SpeakAndSpell;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

/**
 * Does Android's part around the real activity, inside Robolectric: presses keys by their ids in
 * main.xml, runs the main looper and the AsyncTasks, and writes down in order what a person would
 * see on the display and hear from the speaker. Tests and the Play start use it.
 */
class Host {
	final ActivityController<SpeakAndSpell> controller;
	final SpeakAndSpell activity;
	/**
	 * Both the test thread and the background thread add to this list, so heard() and Play.print
	 * lock it while they copy and clear it.
	 */
	final List<String> events=Collections.synchronizedList(new ArrayList<>());
	/**
	 * Maps a raw resource id to its field name in R.raw, so Speaker can name a SoundPool clip by
	 * the resource it was loaded from.
	 */
	final Map<Integer,String> clipNames=new HashMap<>();
	private final Queue<Runnable> pending=new ConcurrentLinkedQueue<>();
	/**
	 * Counted when a task is queued, not when it starts, so settle cannot report rest while a task
	 * still waits in pending.
	 */
	private final AtomicInteger busy=new AtomicInteger();
	/**
	 * One thread, so AsyncTasks run one at a time, in the order settle hands them on.
	 */
	private final ExecutorService background=Executors.newSingleThreadExecutor();

	Host() throws Exception {
		Map<DataSource,String> sources=new HashMap<>();
		for(Field f:R.raw.class.getFields()) {
			clipNames.put(f.getInt(null),f.getName());
			// The key is the android.resource URI of the clip. A source built any other way is
			// looked up as null and heard as "speaker: null".
			sources.put(DataSource.toDataSource("android.resource://au.id.weston.scott.SpeakAndSpell/"+f.getInt(null)),f.getName());
		}
		// each clip played through MediaPlayer is heard, and lasts until the main looper next runs
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			events.add("speaker: "+sources.get(source));
			return(new ShadowMediaPlayer.MediaInfo(0,0));
		});
		// AsyncTasks wait here until settle hands them on
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			busy.incrementAndGet();
			pending.add(task);
		});
		// Set before the activity is built, because clips loaded and played during setup already
		// go through Speaker. A newer Host replaces an older one here.
		Speaker.host=this;
		controller=Robolectric.buildActivity(SpeakAndSpell.class).setup();
		activity=controller.get();
		// Added after setup, so text set during setup itself is not recorded. The loading progress
		// is recorded, because the AsyncTasks only run in the settle below.
		display().addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s,int start,int count,int after) {}
			public void onTextChanged(CharSequence s,int start,int before,int count) {}
			public void afterTextChanged(Editable s) {
				events.add("display: "+s);
			}
		});
		settle(20000);
	}

	TextView display() {
		return(activity.findViewById(R.id.answers));
	}

	/** Presses each key named, then lets the app run until it rests or the time is up. */
	void press(String keys,long millis) throws Exception {
		// Keys are split on runs of spaces, and trim keeps out an empty first key. An empty line
		// still yields one empty key, and getField then throws NoSuchFieldException.
		for(String key:keys.trim().split(" +")) {
			AlertDialog dialog=ShadowAlertDialog.getLatestAlertDialog();
			Button button=null;
			if(dialog!=null && dialog.isShowing()) {
				for(int which:new int[] {AlertDialog.BUTTON_POSITIVE,AlertDialog.BUTTON_NEGATIVE,AlertDialog.BUTTON_NEUTRAL}) {
					// The button's text is matched with spaces as underscores, so "email me" is
					// pressed as email_me. A button of an open dialog wins over a main.xml id of
					// the same name.
					if(dialog.getButton(which).getText().toString().replace(" ","_").equals(key)) button=dialog.getButton(which);
				}
			}
			if(button!=null) button.performClick();
			else activity.findViewById(R.id.class.getField(key).getInt(null)).performClick();
			settle(millis);
		}
	}

	void press(String keys) throws Exception {
		press(keys,20000);
	}

	/** The speaker behind SoundPool: each clip it plays is heard. robolectric.properties names it. */
	@Implements(SoundPool.class)
	public static class Speaker extends ShadowSoundPool {
		static Host host;
		private final Map<Integer,Integer> clips=new HashMap<>();

		@Implementation
		protected int load(Context context,int resId,int priority) {
			int soundId=super.load(context,resId,priority);
			clips.put(soundId,resId);
			return(soundId);
		}

		@Implementation
		protected int _play(int soundId,float left,float right,int priority,int loop,float rate,int player) {
			// A sound id not loaded through load above finds no resource and is heard as null.
			host.events.add("speaker: "+host.clipNames.get(clips.get(soundId)));
			return(super._play(soundId,left,right,priority,loop,rate,player));
		}
	}

	/** Runs the main looper and the AsyncTasks until both rest, or for millis at the most. */
	void settle(long millis) throws InterruptedException {
		long end=System.currentTimeMillis()+millis;
		// The limit is wall-clock time. With millis 0 the loop never runs, so the press is not
		// followed by any looper or AsyncTask work.
		while(System.currentTimeMillis()<end) {
			shadowOf(Looper.getMainLooper()).idle();
			for(Runnable task;(task=pending.poll())!=null;) {
				Runnable run=task;
				background.execute(() -> {
					try {
						run.run();
					} finally {
						busy.decrementAndGet();
					}
				});
			}
			// Both must be checked on the same pass, since a finished task may post to the looper
			// and an idle looper may queue a task.
			if(busy.get()==0 && shadowOf(Looper.getMainLooper()).isIdle()) return;
			Thread.sleep(5);
		}
	}

	/** The clips heard since the last call, in order. */
	List<String> heard() {
		List<String> clips=new ArrayList<>();
		synchronized(events) {
			// "speaker: " is 9 characters long. Display events are cleared too, without being
			// returned.
			for(String event:events) if(event.startsWith("speaker: ")) clips.add(event.substring(9));
			events.clear();
		}
		return(clips);
	}

	Intent started() {
		// Gives one started intent per call, and null when none are left.
		return(shadowOf(activity).getNextStartedActivity());
	}
}
