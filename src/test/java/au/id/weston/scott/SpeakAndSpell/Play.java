package au.id.weston.scott.SpeakAndSpell;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app in Robolectric, the host that stands in for Android, and plays it from standard
 * input: each line holds key names (the button ids of main.xml, or a button of an open dialog),
 * each pressed in turn. It prints what the display shows, the clips the speaker plays, the dialogs
 * the app opens and the addresses of the activities it starts. Not a test: surefire leaves it be.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
	/**
	 * Each key of a line gets at most this many milliseconds to settle before the next key is
	 * pressed.
	 */
	private static final long STRETCH=2000;

	public static void main(String[] args) {
		Result result=JUnitCore.runClasses(Play.class);
		for(Failure failure:result.getFailures()) System.err.println(failure.getTrace());
		// System.exit is needed because Host's executor thread is not a daemon and would keep the
		// JVM alive. The exit code is 0 only if play passed.
		System.exit(result.wasSuccessful()?0:1);
	}

	@Test
	public void play() throws Exception {
		Host host=new Host();
		AlertDialog seen=null;
		print(host);
		BufferedReader in=new BufferedReader(new InputStreamReader(System.in));
		for(String line;(line=in.readLine())!=null;) {
			if(line.isBlank()) continue;
			try {
				// Only this phrase is joined; every other space separates keys.
				host.press(line.replace("email me","email_me"),STRETCH);
			} catch(NoSuchFieldException e) {
				System.out.println("no such key: "+e.getMessage());
			}
			print(host);
			AlertDialog dialog=ShadowAlertDialog.getLatestAlertDialog();
			// seen holds the last dialog printed, so each dialog is printed once, even across
			// later lines.
			if(dialog!=null && dialog!=seen && dialog.isShowing()) {
				seen=dialog;
				// The dialog's view is taken to be a WebView; any other view throws
				// ClassCastException here.
				String page=shadowOf((WebView)shadowOf(dialog).getView()).getLastLoadedUrl();
				System.out.println("dialog: "+shadowOf(dialog).getTitle()+", buttons: "
					+dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText()+", "
					+dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText()+", "
					+dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText()+", page: "+page);
				// The page is read back from the assets by removing its file URL prefix. Tags are
				// stripped by a plain regex.
				System.out.println(new String(host.activity.getAssets().open(page.replace("file:///android_asset/","")).readAllBytes())
					.replaceAll("<[^>]*>","").trim());
			}
			// Drains every activity started during this line, oldest first.
			for(Intent intent;(intent=host.started())!=null;) System.out.println("opens: "+intent.getData());
		}
	}

	/** Prints the events since the last call, the clips of one stretch of sound on one line. */
	private static void print(Host host) {
		List<String> events;
		synchronized(host.events) {
			events=new ArrayList<>(host.events);
			host.events.clear();
		}
		String sound="";
		for(String event:events) {
			if(event.startsWith("speaker: ")) {
				// Adjacent clips share one line, e.g. "speaker: a" then "speaker: b" print as
				// "speaker: a b". A display event ends the run.
				sound+=(sound.isEmpty()?"speaker:":"")+" "+event.substring(9);
			} else {
				if(!sound.isEmpty()) System.out.println(sound);
				sound="";
				System.out.println(event);
			}
		}
		if(!sound.isEmpty()) System.out.println(sound);
	}
}
