/*
 * Runs a talking spelling toy whose buttons drive a small state machine of modes (spell, say it,
 * letter, secret code, mystery word), keyed by the shared fields mode, gameBegun, input, revealed,
 * score and wordList. onCreate must run before any click: it registers the buttons, fills the maps
 * from letters, digits and words to raw audio clips, starts SoundLoader and creates wordList.
 * Short single clips go through playSound and the SoundPool that SoundLoader fills in the
 * background. Spoken sequences are built as arrays of clip ids and handed to SentencePlayer, which
 * plays them one after another with MediaPlayer off the UI thread. ScoreTracker decides when a
 * round ends, and WordList hands out words from a shuffled string-array resource.
 */
package au.id.weston.scott.SpeakAndSpell;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Random;

public class SpeakAndSpell extends Activity implements View.OnClickListener {
	/**
	 * Values held in mode; only setMode and the replay button change mode, and onClick branches on
	 * it to decide what each key does.
	 */
	private static final int MODE_INACTIVE=0;
	private static final int MODE_SPELL=1;
	private static final int MODE_SAYIT=2;
	private static final int MODE_LETTER=3;
	private static final int MODE_SECRETCODE=4;
	private static final int MODE_MYSTERYWORD=5;
	
	/**
	 * Handed to the ad request configuration in onCreate before the first ad loads.
	 */
	List testDeviceIds = Arrays.asList("BC93B9C507775DDDAE2014C80EAF6B14");
	private SoundPool soundPool;
	private Context context;
	/**
	 * Maps a raw clip resource id to the sample id SoundPool returned; synchronized because
	 * SoundLoader fills it on a background thread while playSound reads it on the UI thread.
	 */
	private Map soundIds=Collections.synchronizedMap(new HashMap());
	/**
	 * View id of a letter key to that letter's clip, used to sound a key as it is pressed.
	 */
	private HashMap idToSound=new HashMap();
	/**
	 * Letter clip to its character, so SentencePlayer can show letters on screen as they are
	 * spoken.
	 */
	private HashMap soundToLetter=new HashMap();
	/**
	 * Word to its clip; homophones share a clip, so "to", "too" and "two" all play the same sound
	 * and buildPlaylist adds an example to tell them apart.
	 */
	private HashMap wordToSound=new HashMap();
	private HashMap letterToSound=new HashMap();
	private HashMap digitToSound=new HashMap();
	/**
	 * True once a round has started; until then letter keys A to D pick a word list instead of
	 * being typed.
	 */
	private boolean gameBegun=false;
	/**
	 * Holds only the latest say-it task, so onClick can cancel the running chain.
	 */
	private AsyncTask currentTask=null;
	private int mode=MODE_INACTIVE;
	/**
	 * input is what the player has typed (or the revealed letters in mystery word); revealed is
	 * the masked word last shown, compared with the word to detect a win.
	 */
	private String input="",revealed="";
	/**
	 * 0 before the first miss on the current spell word, 1 after it; a second miss reveals the
	 * word and resets it to 0.
	 */
	private int wrongAttempts=0;
	/**
	 * Index i of letterViewIds, letterSoundIds and letters describes the same key, all 27 long;
	 * the quote key pairs with the beep clip.
	 */
	private int[] letterViewIds={R.id.a,R.id.b,R.id.c,R.id.d,R.id.e,R.id.f,R.id.g,R.id.h,R.id.i,R.id.j,R.id.k,R.id.l,R.id.m,R.id.n,R.id.o,R.id.p,R.id.q,R.id.r,R.id.s,R.id.t,R.id.u,R.id.v,R.id.w,R.id.x,R.id.y,R.id.z,R.id.quote};
	private int[] letterSoundIds={R.raw.a,R.raw.b,R.raw.c,R.raw.d,R.raw.e,R.raw.f,R.raw.g,R.raw.h,R.raw.i,R.raw.j,R.raw.k,R.raw.l,R.raw.m,R.raw.n,R.raw.o,R.raw.p,R.raw.q,R.raw.r,R.raw.s,R.raw.t,R.raw.u,R.raw.v,R.raw.w,R.raw.x,R.raw.y,R.raw.z,R.raw.beep};
	private char[] letters={'a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p','q','r','s','t','u','v','w','x','y','z','\''};
	/**
	 * Parallel to digitSoundIds: value 10 maps to num10 and 0 to num0, covering every count a
	 * ten-word spell score can reach.
	 */
	private int[] digitValues={1,2,3,4,5,6,7,8,9,10,0};
	private int[] digitSoundIds={R.raw.num1,R.raw.num2,R.raw.num3,R.raw.num4,R.raw.num5,R.raw.num6,R.raw.num7,R.raw.num8,R.raw.num9,R.raw.num10,R.raw.num0};
	private ScoreTracker score;
	private WordList wordList;
	private AdView adView;
	
	/**
	 * Returns the typed character for a letter key, or an empty string for any other id, so
	 * appending it to input leaves input unchanged for non-letter buttons.
	 */
	private String letterForId(int id) {
		String result="";
		switch(id) {
		case R.id.a:
			result+="a";
			break;
		case R.id.b:
			result+="b";
			break;
		case R.id.c:
			result+="c";
			break;
		case R.id.d:
			result+="d";
			break;
		case R.id.e:
			result+="e";
			break;
		case R.id.f:
			result+="f";
			break;
		case R.id.g:
			result+="g";
			break;
		case R.id.h:
			result+="h";
			break;
		case R.id.i:
			result+="i";
			break;
		case R.id.j:
			result+="j";
			break;
		case R.id.k:
			result+="k";
			break;
		case R.id.l:
			result+="l";
			break;
		case R.id.m:
			result+="m";
			break;
		case R.id.n:
			result+="n";
			break;
		case R.id.o:
			result+="o";
			break;
		case R.id.p:
			result+="p";
			break;
		case R.id.q:
			result+="q";
			break;
		case R.id.r:
			result+="r";
			break;
		case R.id.s:
			result+="s";
			break;
		case R.id.t:
			result+="t";
			break;
		case R.id.u:
			result+="u";
			break;
		case R.id.v:
			result+="v";
			break;
		case R.id.w:
			result+="w";
			break;
		case R.id.x:
			result+="x";
			break;
		case R.id.y:
			result+="y";
			break;
		case R.id.z:
			result+="z";
			break;
		case R.id.quote:
			result+="'";
			break;
		}
		return result;	
	}
	
	/**
	 * Applies ROT13 to the letters of the text.
	 */
	public static String rot13(String text) {
		 // Bit 0x20 is the ASCII case bit: clearing it folds a letter to upper case, rotation
		 // works on 'A' to 'Z', and setting the bit back restores the case. For 'n' (0x6E): 0x4E
		 // is 'N', (13+13)%26 is 0, giving 'A', then 'a'. Other characters come back unchanged
		 // because the same bit is removed and restored, and applying rot13 twice returns the
		 // input.
		 StringBuffer sb = new StringBuffer();
		 char c;
		 int i;
		 
		 for (i=0; i<text.length(); i++) {
		  c = text.charAt(i);
		  char case_bit = (char)(c & 0x20);
		  char letter = (char)(c & ~case_bit);
		  letter = (letter >= 'A' && letter <= 'Z') ?
		   (char)(((letter - 'A' + 13) % 26) + 'A') : letter;
		  letter = (char)(letter | case_bit);
		  sb.append(letter);
		 }
		 
		 return sb.toString();
		}
	
	/**
	 * Appends to items, or to a fresh list that opens with the spell prompt when items is null.
	 * When the score is complete it adds the result: the win clips, or for 7 right and 3 wrong the
	 * sequence your_score, num7, correct, num3, wrong2. Otherwise it advances wordList and adds
	 * the next word, which becomes the one Enter checks. With a null score the result is only the
	 * danger clip.
	 */
	private Integer[] buildPlaylist(ArrayList items,ScoreTracker score) {
		if(items==null) {
			items=new ArrayList();
			items.add(R.raw.spell);
		} 
		if(score!=null) {
			// start with testing if game is finished
			// (so we can do "your score is N right M wrong"
			//  instead of "l-y-s-e-r-g-i-c")
			if(score.isComplete()) {
				if(score.isWon()) {
					items.add(R.raw.perfect_score);
					items.add(R.raw.youwin);
				}
				else {
					items.add(R.raw.your_score);
					items.add(digitToSound.get(score.getCorrect()));
					items.add(R.raw.correct);
					items.add(digitToSound.get(score.getWrong()));
					items.add(R.raw.wrong2);
				}
			}
			else {
				// Advancing here is what moves a spell round to its next word; callers only read
				// the word back with getCurrent.
				wordList.nextWord();
				// Homophones are followed by "as in" and an example phrase that uses the number
				// clip, so the player can tell which spelling is meant.
				if (wordList.getCurrent().equals("to")) {
					// words that sound alike get an "as in ..." example
					Integer[] myItems = new Integer[] {
							(Integer) wordToSound.get(wordList.getCurrent()),
							R.raw.as_in,
							R.raw.welcome,
							R.raw.num2,
							R.raw.earth,
					};
					for (Integer item:myItems) {
						items.add(item);
					}
				} else	if (wordList.getCurrent().equals("two")) {
					Integer[] myItems = new Integer[] {
							(Integer) wordToSound.get(wordList.getCurrent()),
							R.raw.as_in,
							R.raw.num2,
							R.raw.reindeer,
					};
					for (Integer item:myItems) {
						items.add(item);
					}
				}	else if (wordList.getCurrent().equals("too")) {
					Integer[] myItems = new Integer[] {
							(Integer) wordToSound.get(wordList.getCurrent()),
							R.raw.as_in,
							R.raw.num2,
							R.raw.heavy,
					};
					for (Integer item:myItems) {
						items.add(item);
					}
				}	else if (wordList.getCurrent().equals("for")) {
					Integer[] myItems = new Integer[] {
							(Integer) wordToSound.get(wordList.getCurrent()),
							R.raw.as_in,
							R.raw.num4,
							R.raw.someone,
					};
					for (Integer item:myItems) {
						items.add(item);
					}
				}	else if (wordList.getCurrent().equals("four")) {
					Integer[] myItems = new Integer[] {
							(Integer) wordToSound.get(wordList.getCurrent()),
							R.raw.as_in,
							R.raw.num4,
							R.raw.reindeer,
					};
					for (Integer item:myItems) {
						items.add(item);
					}
				}	else if (wordList.getCurrent().equals("eight")) {
					Integer[] myItems = new Integer[] {
							(Integer) wordToSound.get(wordList.getCurrent()),
							R.raw.as_in,
							R.raw.num8,
							R.raw.reindeer,
					};
					for (Integer item:myItems) {
						items.add(item);
					}
				} else {

				items.add(wordToSound.get(wordList.getCurrent()));
				}
			}
		} else {
			return(new Integer[]{R.raw.danger});
		}
		// AsyncTask.execute takes an Integer varargs array, so the list is copied into one.
		Integer[] itemArray=new Integer[items.size()];
		int i=0;
		for(Object o:items.toArray()) itemArray[i++]=(Integer)o;
		return(itemArray);
	}
	
	/**
	 * Plays a preloaded clip at the current music stream volume. A clip SoundLoader has not loaded
	 * yet has no entry in soundIds and is skipped silently. Returns the id it was asked to play,
	 * or 0 when there is no pool.
	 */
	private int playSound(int id) {
		if(soundPool!=null) {
			AudioManager audioManager=
				(AudioManager)getSystemService(Context.AUDIO_SERVICE);
			float actualVolume=audioManager.getStreamVolume(
					AudioManager.STREAM_MUSIC);
			if(soundIds.get(id)!=null)
				soundPool.play((Integer)soundIds.get(id),
						actualVolume,actualVolume,1,0,1);
			return(id);
		} else {
			// no sound pool?
			return(0);
		}
	}
	
	/**
	 * The trailing underscore works as a text cursor after whatever is shown.
	 */
	private void showText(String text) {
		TextView viewAnswers=(TextView)findViewById(
				R.id.answers);
		viewAnswers.setText(text+"_");
	}
	
	/**
	 * Shows the word with every character that is not in mask replaced by an underscore, and
	 * stores the result in revealed. For mask "ea" and word "earth" it shows "ea___"; an empty
	 * mask hides every letter.
	 */
	private void showMaskedWord(String mask,String word) {
		List allowedChars=new ArrayList();
		for(int i=0;i<mask.length();i++) {
			allowedChars.add(mask.charAt(i));
		}
		String maskedWord="";
		for(int i=0;i<word.length();i++) {
			if(allowedChars.contains(word.charAt(i))) {
				maskedWord+=word.charAt(i);
			} else {
				maskedWord+="_";
			}
		}
		revealed=maskedWord;
		TextView viewAnswers=(TextView)findViewById(
				R.id.answers);
		viewAnswers.setText(maskedWord);
	}
	
	/**
	 * Ends a Mystery Word game that the player has won, by a typed letter or by a clue.
	 */
	private void winMysteryWord() {
		// State is cleared before playing, because setMode(MODE_INACTIVE) on its own keeps score,
		// input and the word list as they are.
		input="";
		revealed="";
		score=null;
		setMode(MODE_INACTIVE);
		// player wins!
		Integer[] playlist=new Integer[] {R.raw.youwin,
				(Integer)wordToSound.get(wordList.getCurrent())};
		new SentencePlayer().execute(playlist);
	}
	
	/**
	 * Spell and say-it reset the list to the A words, and spell starts a ten-word score. Mystery
	 * word starts a score of 7, which both wrong guesses and clues count toward. Letter and secret
	 * code clear the score. Inactive changes only mode, so a finished spell score stays available
	 * for SentencePlayer to show.
	 */
	private void setMode(int newMode) {
		TextView viewAnswers=(TextView)findViewById(
				R.id.answers);
		switch(newMode) {
		case MODE_SPELL:
			viewAnswers.setText("SPELL  "+"A");
			wordList.setSource(R.array.wordsa);
			mode=MODE_SPELL;
			score=new ScoreTracker(10);
			break;
		case MODE_INACTIVE:
			mode=MODE_INACTIVE;
			break;
		case MODE_SAYIT:
			viewAnswers.setText("SAY IT  "+"A");
			wordList.setSource(R.array.wordsa);
			mode=MODE_SAYIT;
			score=null;
			break;
		case MODE_LETTER:
			mode=MODE_LETTER;
			score=null;
			break;
		case MODE_SECRETCODE:
			mode=MODE_SECRETCODE;
			score=null;
			break;
		case MODE_MYSTERYWORD:
			mode=MODE_MYSTERYWORD;
			score=new ScoreTracker(7);
			break;		
		}
	}
	
	/**
	 * Every click lands here: the id picks the branch, letter keys fall to default, and the praise
	 * and prompt clips are picked at random from the arrays below, for example r.nextInt(5)
	 * choosing one of the five activity clips.
	 */
	public void onClick(View v) {
		int activitySounds[]={R.raw.activity1,R.raw.activity2,
				R.raw.activity3,R.raw.activity4,R.raw.activity5};
		int correctSounds[]={R.raw.correct0,R.raw.correct1,
				R.raw.correct2,R.raw.correct3};
		int nextSounds[]={R.raw.next1,R.raw.next2,
				R.raw.next3,R.raw.next4};
		TextView viewAnswers=(TextView)findViewById(
				R.id.answers);
		Random r=new Random();
		// if there's a current task (to reveal words in "say it" mode)
		// it needs to be stopped no matter what button has been pressed
		if(currentTask!=null) {
			currentTask.cancel(false);
			currentTask=null;
			setMode(MODE_INACTIVE);
			gameBegun=false;
			
		}
		switch (v.getId()) {
		
		case R.id.clue:
			Log.d("SpeakAndSpell.onClick()","clue");
			// doesn't do anything unless game in progress
			if(gameBegun && mode==MODE_MYSTERYWORD) {
				// add a random letter from the current word
				// to the input string...
				String rndLetter="";
				boolean testAnother=true;
				// Picks random letters of the word until one that has not been entered yet comes
				// up. A word whose letters are all in input has already ended the game.
				while(testAnother) {
					rndLetter=Character.toString(
							wordList.getCurrent().charAt(r.nextInt(wordList.getCurrent().length())));
					if(!input.contains(rndLetter)) testAnother=false;
				}
				input+=rndLetter;
				// that cost you 2 wrong guesses...
				score.addWrong();
				score.addWrong();
				// redisplay
				showMaskedWord(input,wordList.getCurrent());
				// then test for end of game, a win before a loss
				if(revealed.equals(wordList.getCurrent())) {
					winMysteryWord();
				} else if(score.isComplete()) {
					input="";
					revealed="";
					score=null;
					setMode(MODE_INACTIVE);
					// player loses...
					showText(wordList.getCurrent());
					
					// The loss plays iwin and then the word, which showText has already put on
					// screen.
					Integer[] playlist=new Integer[] {R.raw.iwin,
							(Integer)wordToSound.get(wordList.getCurrent())};
					new SentencePlayer().execute(playlist);
				} else {
					// A clue that neither wins nor loses speaks the letter it revealed.
					playSound((Integer)letterToSound.get(rndLetter.charAt(0)));
				}
			}
			break;
		case R.id.repeat:
			// Speaks the spell prompt and the current word again without changing the score or the
			// word.
			if(mode==MODE_SPELL && wordList.getCurrent()!=null) {
				Integer[] playlist=
					new Integer[]{R.raw.spell,
						(Integer)wordToSound.get(
								wordList.getCurrent())};
				new SentencePlayer().execute(playlist);
			}
			break;
		case R.id.enter:
			// The result is stored back into input, so pressing Enter again decodes what it
			// encoded.
			if(gameBegun && mode==MODE_SECRETCODE) {
				playSound(activitySounds[r.nextInt(5)]);
				showText(input=rot13(input));
			} else if(gameBegun && mode==MODE_SPELL) {
				// A correct word plays a praise clip and, unless the round is now over, a "next"
				// clip; buildPlaylist then adds either the next word or the final score.
				if(input.equals(wordList.getCurrent())) {
					// hooray!
					score.addCorrect();
					ArrayList playlist=new ArrayList();
					playlist.add(correctSounds[r.nextInt(4)]);
					if(!score.isComplete())
						playlist.add(nextSounds[r.nextInt(4)]);
					Integer[] message=
						buildPlaylist(playlist,score);
					new SentencePlayer().execute(message);
					input="";
					wrongAttempts=0;
				} else {
					// if you get the first one wrong, I'll just
					// tell you to try again.
					if(wrongAttempts==0) {
						Integer[] message=
							new Integer[]{R.raw.wrong,
								(Integer)wordToSound.get(wordList.getCurrent())};
						new SentencePlayer().execute(message);
						input="";
						wrongAttempts++;
						showText("");
					}
					// if you get wrong more than once, I'll spell out
					// the word for you.
					else if(wrongAttempts>=1) {
						// A second miss counts as wrong, then says "incorrect", the word, "is",
						// each letter and the word again; the quote in "couldn't" plays the beep
						// clip.
						score.addWrong();
						ArrayList playlist=new ArrayList();
						playlist.add(R.raw.incorrect);
						playlist.add(wordToSound.get(wordList.getCurrent()));
						playlist.add(R.raw.is);
						for(int i=0;i<wordList.getCurrent().length();i++) {
							char letter=wordList.getCurrent().charAt(i);
							playlist.add(letterToSound.get(letter));
						}
						playlist.add(wordToSound.get(wordList.getCurrent()));
						if(!score.isComplete())
							playlist.add(nextSounds[r.nextInt(4)]);
						Integer[] message=
							buildPlaylist(playlist,score);
						new SentencePlayer().execute(message);
						input="";
						wrongAttempts=0;
					}
				}
				// if the user finished the game, reset to inactive mode
				if(score.isComplete()) {
					setMode(MODE_INACTIVE);
				}
			} else if (mode==MODE_LETTER) {
				showText(input=String.format("%c",letters[r.nextInt(letters.length)]));
				playSound((Integer)letterToSound.get(input.charAt(0)));
			}
			break;
		case R.id.erase:
			Log.d("SpeakAndSpell.onClick()","erase");
			input="";
			showText("");
			break;
		case R.id.hash:
			Log.d("SpeakAndSpell.onClick()","hash");
			// The hash key only shows a message and plays a random activity clip.
			viewAnswers.setText("no module installed");
			playSound(activitySounds[r.nextInt(5)]);
			break;
		case R.id.go:
			Log.d("SpeakAndSpell.onClick()","go");
			// Go does nothing once a round has begun, and it needs the mode to have been set first
			// with the spell or say-it button.
			if(!gameBegun) {
				if(mode==MODE_SPELL) {
					gameBegun=true;
					input="";
					wrongAttempts=0;
					// A fresh shuffle comes before buildPlaylist, whose nextWord call then takes
					// the first word of the new order; score is the target-10 tracker from
					// setMode.
					wordList.shuffle();
					Integer[] playlist=
						buildPlaylist(null,score);
					showText(input);
					new SentencePlayer().execute(playlist);
				} else if(mode==MODE_SAYIT) {
					if(currentTask!=null) {
						currentTask.cancel(false);
						currentTask=null;
					}
					gameBegun=true;
					// Each say-it playlist is prompt, word, silence; storing the task lets
					// onPostExecute chain the next word and lets a later click cancel it.
					wordList.shuffle();
					Integer[] playlist=new Integer[] {R.raw.sayit,
							(Integer)wordToSound.get(wordList.nextWord()),
							R.raw.silence};
					currentTask=new SentencePlayer().execute(playlist);
				}
			}
			break;
		case R.id.off:
			Log.d("SpeakAndSpell.onClick()","off");
			viewAnswers.setText("");
			// Turning off keeps the word list and score fields; only the display and the mode
			// change.
			setMode(MODE_INACTIVE);
			break;
		case R.id.sayit:
			Log.d("SpeakAndSpell.onClick()","sayit");
			playSound(activitySounds[r.nextInt(5)]);
			setMode(MODE_SAYIT);
			gameBegun=false;
			break;
		case R.id.letter:
			Log.d("SpeakAndSpell.onClick()","letter");
			setMode(MODE_LETTER);
			showText(input=String.format("%c",letters[r.nextInt(letters.length)]));
			playSound((Integer)letterToSound.get(input.charAt(0)));
			gameBegun=true;
			break;
		case R.id.mysteryword:
			// setMode starts a target-7 score; input starts empty so every letter of the word
			// shows as an underscore.
			setMode(MODE_MYSTERYWORD);
			gameBegun=true;
			input="";
			playSound(activitySounds[r.nextInt(5)]);
			// randomly choose between two word lists
			if(r.nextInt(2)==0) {
				wordList.setSource(R.array.wordsc);
			} else {
				wordList.setSource(R.array.wordsd);
			}
			wordList.shuffle();
			// nextWord after the shuffle takes the first word of the chosen list, and the same
			// word is masked and displayed.
			showMaskedWord(input,wordList.nextWord());
			break;		
		case R.id.secretcode:
			Log.d("SpeakAndSpell.onClick()","secret code");
			playSound(activitySounds[r.nextInt(5)]);
			setMode(MODE_SECRETCODE);
			// Secret code accepts typing at once; the letters build up in input until Enter
			// applies rot13.
			gameBegun=true;
			break;
		case R.id.spell:
			Log.d("SpeakAndSpell.onClick()","spell");
			playSound(activitySounds[r.nextInt(5)]);
			setMode(MODE_SPELL);
			// gameBegun is false so that A to D can still choose the word list before Go.
			gameBegun=false;
			break;
		// Replays the list in the order last played: restart rewinds without reshuffling, and
		// buildPlaylist's nextWord then gives the first word again. The list source is left as it
		// was and only the score and counters are renewed.
		case R.id.replay: {
			// a new Spell score on the list just played, in the same order
			mode=MODE_SPELL;
			score=new ScoreTracker(10);
			gameBegun=true;
			wordList.restart();
			Integer[] playlist=
				buildPlaylist(null,score);
			input="";
			wrongAttempts=0;
			showText("");
			new SentencePlayer().execute(playlist);
			break;
		}
		default:
			Log.d("SpeakAndSpell.onClick()","alphabet "+
					"gameBegun="+gameBegun+" "+
					"mode="+mode);
			// The letter is appended before any branch, so in mystery word the new guess is
			// already part of the mask passed to showMaskedWord.
			input+=letterForId(v.getId());
			if(!gameBegun){
				if(mode==MODE_SPELL) {
					// Before a round, keys A to D choose among the four word-list resources and
					// show the choice; any other letter only plays its sound.
					if(v.getId()==R.id.a) {
						wordList.setSource(R.array.wordsa);
						viewAnswers.setText("SPELL  "+"A");
					} else if (v.getId()==R.id.b) {
						wordList.setSource(R.array.wordsb);
						viewAnswers.setText("SPELL  "+"B");
					} else if (v.getId()==R.id.c) {
						wordList.setSource(R.array.wordsc);
						viewAnswers.setText("SPELL  "+"C");
					} else if (v.getId()==R.id.d) {
						wordList.setSource(R.array.wordsd);
						viewAnswers.setText("SPELL  "+"D");
					}
				} else if(mode==MODE_SAYIT) {
					if(v.getId()==R.id.a) {
						wordList.setSource(R.array.wordsa);
						viewAnswers.setText("SAY IT  "+"A");
					} else if (v.getId()==R.id.b) {
						wordList.setSource(R.array.wordsb);
						viewAnswers.setText("SAY IT  "+"B");
					} else if (v.getId()==R.id.c) {
						wordList.setSource(R.array.wordsc);
						viewAnswers.setText("SAY IT  "+"C");
					} else if (v.getId()==R.id.d) {
						wordList.setSource(R.array.wordsd);
						viewAnswers.setText("SAY IT  "+"D");
					}
				}
				// play individual letters up when A-D
				// pressed for category
				playSound(idToSound.get(v.getId())!=null?
						(Integer)idToSound.get(v.getId()):R.raw.beep);
			}
			else if(mode==MODE_MYSTERYWORD) {
				// Redisplaying first updates revealed, which the win test below relies on.
				showMaskedWord(input,wordList.getCurrent());
				char letter=letterForId(v.getId()).charAt(0);
				if(v.getId()==R.id.clue) {
					score.addWrong();
					score.addWrong();
				} else if(wordList.getCurrent().contains(Character.toString(letter))) {
					if(!revealed.equals(wordList.getCurrent())) {
						playSound(activitySounds[r.nextInt(5)]);
					}
				} else {
					// A wrong letter costs one; its clip plays only if the round goes on, because
					// a loss plays its own sequence.
					score.addWrong();
					// if the game continued, tell them they bitched up
					if(!score.isComplete()) {
						playSound(idToSound.get(v.getId())!=null?
								(Integer)idToSound.get(v.getId()):R.raw.beep);						
					}
				}	
				if(revealed.equals(wordList.getCurrent())) {
					winMysteryWord();
				} else if(score.isComplete()) {
					input="";
					revealed="";
					score=null;
					setMode(MODE_INACTIVE);
					// player loses...
					showText(wordList.getCurrent());
					Integer[] playlist=new Integer[] {R.raw.iwin,
							(Integer)wordToSound.get(wordList.getCurrent())};
					new SentencePlayer().execute(playlist);
				}
			}
			else {
				showText(input);
				// play individual letters up
				playSound(idToSound.get(v.getId())!=null?
						(Integer)idToSound.get(v.getId()):R.raw.beep);
			}
			// input keeps growing across key presses, so typing these letters in order in any mode
			// that doesn't clear input fires the hidden commands; clearing input afterwards stops
			// them firing again on the next key.
			if(input.contains("help")) {
				playSound(activitySounds[r.nextInt(5)]);
				input="";
				// The help page comes from the app's bundled assets and is shown inside the
				// dialog.
				WebView wv=new WebView(this);  
				wv.loadUrl("file:///android_asset/help/help.html"); 
				AlertDialog ad=new AlertDialog.Builder(this)
				.setIcon(R.drawable.icon)
				.setTitle("Speak and Spell")
				.setNeutralButton("video", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Opens a video link with whatever app handles ACTION_VIEW.
						startActivity(new Intent().setAction(Intent.ACTION_VIEW).
								setData(Uri.parse("http://www.youtube.com/watch?v=nC7pApStxYw")));
					}
				})
				.setNegativeButton("email me", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Opens a mail app with a subject and a template body for the user to fill
						// in.
						Intent email = new Intent(android.content.Intent.ACTION_SENDTO);
						email.setData(Uri.parse("mailto:feedback@app.example"));
						email.putExtra(android.content.Intent.EXTRA_SUBJECT, "Speak and Spell");
						email.putExtra(android.content.Intent.EXTRA_TEXT,
								"phone model: X\n\n"+
								"bug description: X\n");
						email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(email);
					}
				})
				.setPositiveButton("ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.setView(wv)
				.setInverseBackgroundForced(false).create();
				ad.show();
			}
			// hidden test - turn off ads
			if(input.contains("noadz")) {
				playSound(activitySounds[r.nextInt(5)]);
				input="";
				AdView adView = (AdView) this.findViewById(R.id.adview);
				adView.pause();
				adView.setVisibility(View.INVISIBLE);
			}

			// hidden test - website
			if(input.contains("webz")) {
				playSound(activitySounds[r.nextInt(5)]);
				input="";
				startActivity(new Intent().setAction(Intent.ACTION_VIEW).
						setData(Uri.parse("http://homepage.example/")));
			}
			
			// hidden test - market search
			if(input.contains("appz")) {
				playSound(activitySounds[r.nextInt(5)]);
				input="";
				startActivity(new Intent().setAction(Intent.ACTION_VIEW).
						setData(Uri.parse("market://search?q=pub:\"Example Developer\"")));
			}
			
			// Logs OK or BAD for each word in the four lists, depending on whether it has a clip,
			// then plays every clip; SentencePlayer skips the null entries of words without one.
			if(input.contains("vocabz")) {
				
				// this is the vocabulary test
				
				input="";
				ArrayList playlist=new ArrayList();
				
				for(String word:getResources().getStringArray(R.array.wordsa)) {
					if(wordToSound.get(word)!=null) {
						Log.d("SpeakAndSpell.vocabTest",word+" OK");
					} else {
						Log.d("SpeakAndSpell.vocabTest",word+" BAD");
					}
					playlist.add(wordToSound.get(word));
				}

				for(String word:getResources().getStringArray(R.array.wordsb)) {
					if(wordToSound.get(word)!=null) {
						Log.d("SpeakAndSpell.vocabTest",word+" OK");
					} else {
						Log.d("SpeakAndSpell.vocabTest",word+" BAD");
					}
					playlist.add(wordToSound.get(word));
				}

				for(String word:getResources().getStringArray(R.array.wordsc)) {
					if(wordToSound.get(word)!=null) {
						Log.d("SpeakAndSpell.vocabTest",word+" OK");
					} else {
						Log.d("SpeakAndSpell.vocabTest",word+" BAD");
					}
					playlist.add(wordToSound.get(word));
				}

				for(String word:getResources().getStringArray(R.array.wordsd)) {
					if(wordToSound.get(word)!=null) {
						Log.d("SpeakAndSpell.vocabTest",word+" OK");
					} else {
						Log.d("SpeakAndSpell.vocabTest",word+" BAD");
					}
					playlist.add(wordToSound.get(word));
				}

				Integer[] message=new Integer[playlist.size()];
				int i=0;
				for(Object o:playlist.toArray()) message[i++]=(Integer)o;
				new SentencePlayer().execute(message);
				
				
			}
			
			break;
		}
	}
	
  /** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here: the layout must be set before any findViewById, and wordList is
		// created last because nothing in this method reads it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		context=this;
		adView = (AdView) findViewById(R.id.adview);
		
		// ask the ad-check provider whether ads should be hidden
		String noAdsUri="content://checkads.provider.example/icanhasads";
		Uri uri=Uri.parse(noAdsUri);
		String userTypeString=null;
		try {
			if(getContentResolver().query(uri,null,null,null,null)==null)
				userTypeString=getContentResolver().getType(uri);
		} catch(SecurityException se) {
			// no access to the provider - ads stay on
		}
		if( userTypeString != null && userTypeString.equals("x-srw/NO_ADS") ){
			Log.w("ads","ads have been disabled");
			adView.setVisibility(View.GONE);
		}  
		else {
			// Create an ad request. Check logcat output for the hashed device ID to
			// get test ads on a physical device.
			RequestConfiguration.Builder builder = new RequestConfiguration.Builder()
					.setTestDeviceIds(testDeviceIds);

			RequestConfiguration rc = builder.build();

			MobileAds.setRequestConfiguration(rc);

			AdRequest adRequest = new AdRequest.Builder()
					.build();

			// Start loading the ad in the background.
			adView.loadAd(adRequest);
		}
	
		int buttons[]=new int[]{
				R.id.off,
				R.id.go,
				R.id.replay,
				R.id.repeat,
				R.id.clue,
				R.id.mysteryword,
				R.id.secretcode,
				R.id.letter,
				R.id.sayit,
				R.id.spell,
				R.id.a,
				R.id.b,
				R.id.c,
				R.id.d,
				R.id.e,
				R.id.f,
				R.id.g,
				R.id.h,
				R.id.i,
				R.id.j,
				R.id.k,
				R.id.l,
				R.id.m,
				R.id.n,
				R.id.o,
				R.id.p,
				R.id.q,
				R.id.r,
				R.id.s,
				R.id.t,
				R.id.u,
				R.id.v,
				R.id.w,
				R.id.x,
				R.id.y,
				R.id.z,
				R.id.quote,
				R.id.hash,
				R.id.erase,
				R.id.enter,
		};
		// Every id here must exist in the layout, since findViewById is called without a null
		// check.
		for(int button:buttons) {
			findViewById(button).setOnClickListener(this);
		}
		
		// SoundPool with at most one stream at a time on the music stream; loading runs in
		// SoundLoader, so until it finishes, playSound on a clip not yet loaded does nothing.
		soundPool=new SoundPool(1,AudioManager.STREAM_MUSIC,100);
		new SoundLoader().execute();
		
		// letters[i++] moves i on before letterSoundIds[i-1] is read, so both use the same index:
		// for i=0, 'a' maps to R.raw.a and i becomes 1.
		int i=0;
		for(int viewId:letterViewIds) {
			idToSound.put(viewId,letterSoundIds[i]);
			soundToLetter.put(letterSoundIds[i],letters[i]);
			letterToSound.put(letters[i++],letterSoundIds[i-1]);
		}

		i=0;
		// Pairs by index: position 9 maps value 10 to num10 and position 10 maps 0 to num0.
		for(int soundId:digitSoundIds) {
			digitToSound.put(digitValues[i++],soundId);
		}
		
		// Any word in a list resource without an entry here yields a null clip, which
		// SentencePlayer skips and the vocab test logs as BAD.
		wordToSound.put("above",R.raw.above);
		wordToSound.put("angel",R.raw.angel);
		wordToSound.put("answer",R.raw.answer);
		wordToSound.put("calf",R.raw.calf);
		wordToSound.put("does",R.raw.does);
		wordToSound.put("earth",R.raw.earth);
		wordToSound.put("echo",R.raw.echo);
		wordToSound.put("extra",R.raw.extra);
		wordToSound.put("for",R.raw.num4);
		wordToSound.put("four",R.raw.num4);
		wordToSound.put("guess",R.raw.guess);
		wordToSound.put("half",R.raw.half);
		wordToSound.put("health",R.raw.health);
		wordToSound.put("iron",R.raw.iron);
		wordToSound.put("learn",R.raw.learn);
		wordToSound.put("ocean",R.raw.ocean);
		wordToSound.put("once",R.raw.once);
		wordToSound.put("one",R.raw.num1);
		wordToSound.put("oven",R.raw.oven);
		wordToSound.put("pint",R.raw.pint);
		wordToSound.put("pull",R.raw.pull);
		wordToSound.put("range",R.raw.range);
		wordToSound.put("says",R.raw.says);
		wordToSound.put("ski",R.raw.ski);
		wordToSound.put("sure",R.raw.sure);
		wordToSound.put("swap",R.raw.swap);
		wordToSound.put("talk",R.raw.talk);
		wordToSound.put("to",R.raw.num2);
		wordToSound.put("too",R.raw.num2);
		wordToSound.put("touch",R.raw.touch);
		wordToSound.put("two",R.raw.num2);
		wordToSound.put("view",R.raw.view);
		wordToSound.put("warm",R.raw.warm);
		wordToSound.put("was",R.raw.was);
		wordToSound.put("wash",R.raw.wash);
		wordToSound.put("word",R.raw.word);
		// A-B
		wordToSound.put("another",R.raw.another);
		wordToSound.put("beauty",R.raw.beauty);
		wordToSound.put("beige",R.raw.beige);
		wordToSound.put("blood",R.raw.blood);
		wordToSound.put("bullet",R.raw.bullet);
		// C
		wordToSound.put("carry",R.raw.carry);
		wordToSound.put("chalk",R.raw.chalk);
		wordToSound.put("child",R.raw.child);
		// D
		wordToSound.put("danger",R.raw.danger);
		// E
		wordToSound.put("early",R.raw.early);
		wordToSound.put("eight",R.raw.eight);
		// F
		wordToSound.put("flood",R.raw.flood);
		wordToSound.put("floor",R.raw.floor);
		wordToSound.put("front",R.raw.front);
		// G-H
		wordToSound.put("guide",R.raw.guide);
		wordToSound.put("haste",R.raw.haste);
		// H
		wordToSound.put("heaven",R.raw.heaven);
		// L
		wordToSound.put("linger",R.raw.linger);
		// M
		wordToSound.put("mirror",R.raw.mirror);
		// O
		wordToSound.put("other",R.raw.other);
		// P
		wordToSound.put("priest",R.raw.priest);
		// R
		wordToSound.put("ready",R.raw.ready);
		wordToSound.put("rural",R.raw.rural);
		// S
		wordToSound.put("school",R.raw.school);
		wordToSound.put("squad",R.raw.squad);
		wordToSound.put("squat",R.raw.squat);
		wordToSound.put("sugar",R.raw.sugar);
		// T
		wordToSound.put("today",R.raw.today);
		// U
		wordToSound.put("union",R.raw.union);
		// W
		wordToSound.put("watch",R.raw.watch);
		wordToSound.put("water",R.raw.water);
		// Y
		wordToSound.put("yield",R.raw.yield);
		// A-C
		wordToSound.put("already",R.raw.already);
		wordToSound.put("believe",R.raw.believe);
		wordToSound.put("built",R.raw.built);
		wordToSound.put("bushel",R.raw.bushel);
		wordToSound.put("comfort",R.raw.comfort);
		wordToSound.put("coming",R.raw.coming);
		wordToSound.put("couple",R.raw.couple);
		wordToSound.put("cousin",R.raw.cousin);
		// E
		wordToSound.put("enough",R.raw.enough);
		// F
		wordToSound.put("finger",R.raw.finger);
		// G
		wordToSound.put("guard",R.raw.guard);
		// H
		wordToSound.put("healthy",R.raw.healthy);
		wordToSound.put("heavy",R.raw.heavy);
		// I
		wordToSound.put("instead",R.raw.instead);
		// L
		wordToSound.put("laugh",R.raw.laugh);
		// M
		wordToSound.put("measure",R.raw.measure);
		wordToSound.put("mother",R.raw.mother);
		// N
		wordToSound.put("niece",R.raw.niece);
		// O
		wordToSound.put("outdoor",R.raw.outdoor);
		// P
		wordToSound.put("period",R.raw.period);
		wordToSound.put("plague",R.raw.plague);
		wordToSound.put("police",R.raw.police);
		wordToSound.put("promise",R.raw.promise);
		// Q
		wordToSound.put("quiet",R.raw.quiet);
		// R
		wordToSound.put("ranger",R.raw.ranger);
		wordToSound.put("relief",R.raw.relief);
		wordToSound.put("remove",R.raw.remove);
		// S
		wordToSound.put("search",R.raw.search);
		wordToSound.put("shield",R.raw.shield);
		wordToSound.put("should",R.raw.should);
		wordToSound.put("shovel",R.raw.shovel);
		wordToSound.put("someone",R.raw.someone);
		wordToSound.put("source",R.raw.source);
		wordToSound.put("statue",R.raw.statue);
		// T
		wordToSound.put("terror",R.raw.terror);
		wordToSound.put("trouble",R.raw.trouble);
		// W
		wordToSound.put("welcome",R.raw.welcome);
		wordToSound.put("wolves",R.raw.wolves);
		wordToSound.put("woman",R.raw.woman);
		wordToSound.put("wonder",R.raw.wonder);
		wordToSound.put("worth",R.raw.worth);
		// A
		wordToSound.put("abscess",R.raw.abscess);
		wordToSound.put("ancient",R.raw.ancient);
		wordToSound.put("anything",R.raw.anything);
		// B
		wordToSound.put("brother",R.raw.brother);
		wordToSound.put("bureau",R.raw.bureau);
		wordToSound.put("butcher",R.raw.butcher);
		// C
		wordToSound.put("caravan",R.raw.caravan);
		wordToSound.put("circuit",R.raw.circuit);
		wordToSound.put("corsage",R.raw.corsage);
		wordToSound.put("couldn't",R.raw.couldnt);
		wordToSound.put("courage",R.raw.courage);
		// D
		wordToSound.put("discover",R.raw.discover);
		wordToSound.put("dungeon",R.raw.dungeon);
		// E
		wordToSound.put("earnest",R.raw.earnest);
		// F
		wordToSound.put("feather",R.raw.feather);
		wordToSound.put("freight",R.raw.freight);
		// G
		wordToSound.put("greater",R.raw.greater);
		// J
		wordToSound.put("jealous",R.raw.jealous);
		wordToSound.put("journey",R.raw.journey);
		// L
		wordToSound.put("language",R.raw.language);
		wordToSound.put("laughter",R.raw.laughter);
		wordToSound.put("leisure",R.raw.leisure);
		wordToSound.put("lettuce",R.raw.lettuce);
		// M
		wordToSound.put("machine",R.raw.machine);
		wordToSound.put("minute",R.raw.minute);
		// P
		wordToSound.put("pierce",R.raw.pierce);
		wordToSound.put("pleasure",R.raw.pleasure);
		wordToSound.put("plunger",R.raw.plunger);
		wordToSound.put("poultry",R.raw.poultry);
		// Q
		wordToSound.put("quotient",R.raw.quotient);
		// R
		wordToSound.put("reindeer",R.raw.reindeer);
		wordToSound.put("rhythm",R.raw.rhythm);
		// S
		wordToSound.put("schedule",R.raw.schedule);
		wordToSound.put("scissors",R.raw.scissors);
		wordToSound.put("serious",R.raw.serious);
		wordToSound.put("shoulder",R.raw.shoulder);
		wordToSound.put("stomach",R.raw.stomach);
		wordToSound.put("stranger",R.raw.stranger);
		wordToSound.put("surgeon",R.raw.surgeon);
		// T
		wordToSound.put("tomorrow",R.raw.tomorrow);
		wordToSound.put("treasure",R.raw.treasure);
		// W
		wordToSound.put("workman",R.raw.workman);
		// Y
		wordToSound.put("yacht",R.raw.yacht);
		
		// The LCD-style font comes from the app assets and is applied to the answer display.
		Typeface lcdFont = Typeface.createFromAsset(getAssets(), "fonts/lcdfont.ttf");
		TextView viewAnswers = (TextView) findViewById(R.id.answers);
		viewAnswers.setTypeface(lcdFont);
		
		// set the default word list
		wordList=new WordList(R.array.wordsa);
		
	}
	
	/**
	 * Releases the ad view and the sound pool; playSound must not run after this.
	 */
	@Override
	public void onDestroy() {
		adView.destroy();
		soundPool.release();
		super.onDestroy();
	}
	
	/**
	 * Dropping to inactive on pause stops a say-it chain from queueing another word, because
	 * onPostExecute only chains while mode is say-it.
	 */
	@Override
	protected void onPause() {
		setMode(MODE_INACTIVE);
		adView.pause();
		super.onPause();
	}
	
    /**
     * The ad view is resumed after the activity, matching the pause in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();

        adView.resume();
    }
	
	/**
	 * Loads the short clips into the SoundPool on a background thread, recording each sample id in
	 * soundIds, and shows progress on the answer display.
	 */
	private class SoundLoader extends AsyncTask<Void,String,Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Only these clips are preloaded for playSound; word clips are played through
			// SentencePlayer, which opens them with MediaPlayer when needed.
			int[] soundList={R.raw.a,R.raw.activity1,R.raw.activity2,
					R.raw.activity3,R.raw.activity4,R.raw.activity5,
					R.raw.as_in,R.raw.b,R.raw.beep,R.raw.c,R.raw.correct,
					R.raw.correct0,R.raw.correct1,R.raw.correct2,R.raw.correct3,
					R.raw.d,R.raw.e,R.raw.f,R.raw.g,R.raw.h,R.raw.i,R.raw.incorrect,
					R.raw.is,R.raw.iwin,R.raw.j,R.raw.k,R.raw.l,R.raw.m,R.raw.n,R.raw.next1,
					R.raw.next2,R.raw.next3,R.raw.next4,R.raw.num0,R.raw.num1,R.raw.num10,R.raw.num2,
					R.raw.num3,R.raw.num4,R.raw.num5,R.raw.num6,R.raw.num7,R.raw.num8,
					R.raw.num9,R.raw.o,R.raw.p,R.raw.perfect_score,R.raw.q,R.raw.r,R.raw.s,
					R.raw.sayit,R.raw.silence,R.raw.spell,R.raw.t,R.raw.u,R.raw.v,R.raw.w,
					R.raw.wrong,R.raw.wrong2,R.raw.x,R.raw.y,
					R.raw.your_score,R.raw.youwin,R.raw.z};
			// Counting from 1 makes the first progress update read "loading 1/N" for N clips.
			int i=1;
			for(int id:soundList) {
				soundIds.put(id,soundPool.load(context,id,1));
				// report progress
				publishProgress(String.format("loading %d/%d",i++,soundList.length));
			}
			return(null);
		}
		/**
		 * Progress updates run on the UI thread, so it is safe to touch the TextView here.
		 */
		@Override
		protected void onProgressUpdate(String... values) {
			showText(values[0]);
		}
		/**
		 * Shows the greeting once every clip has been queued for loading.
		 */
		@Override
		protected void onPostExecute(Void result) {
			showText("HELLO_");
		}
	}
	
	/**
	 * Plays a playlist one clip at a time, waiting for each to finish before the next, and shows
	 * letter clips on screen as they are spoken. In say-it mode its onPostExecute starts the next
	 * SentencePlayer, so the chain goes on word by word until it is cancelled or the mode changes.
	 */
	private class SentencePlayer extends AsyncTask<Integer,String,Void> {
		/**
		 * Set once the task is cancelled or chaining fails, to stop further words from being
		 * queued.
		 */
		boolean cancelled=false;
	    @Override
	    protected Void doInBackground(Integer... words) {
	    	if(words==null) {
	    		Log.e("saySentence()","words==null");
	    		return(null);
	    	}
			// The volume is read once for the whole playlist and applied to every clip.
			AudioManager audioManager=
				(AudioManager)getSystemService(Context.AUDIO_SERVICE);
			float actualVolume=audioManager.getStreamVolume(
					AudioManager.STREAM_MUSIC);
	    	// play it!
	    	String spokenLetters="";
	    	for(Integer wordId:words) {
	    		// Null ids come from words with no clip in wordToSound and are skipped, so the
	    		// rest of the sentence still plays.
	    		if(wordId==null) {
	    			Log.e("saySentence()","we got passed a null word - ignore it");
	    		} else {
		    		// Spelling "cat" shows "c", "ca" and "cat" in turn, since only letter clips
		    		// have entries in soundToLetter.
		    		if(soundToLetter.containsKey(wordId)) {
		    			spokenLetters+=soundToLetter.get(wordId);
		    			publishProgress(spokenLetters);
		    		}
		        MediaPlayer m=MediaPlayer.create(context,wordId);
		        if(m!=null) {
		            m.setVolume(actualVolume,actualVolume);
		            m.start();
		        	try {
			        	// Polls every 100 ms until the clip ends, so the clips don't overlap; each
			        	// player is released before the next is created.
			        	while(m.isPlaying()) {
			        		Thread.sleep(100);
			        	}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
		            m.release();
		        } else {
		        	Log.e("saySentence()","MediaPlayer.create failed for word:"+wordId);
		        }
	    		}
	    	}
			return(null);
	    }
		/**
		 * Runs on the UI thread to show the letters spoken so far.
		 */
		@Override
		protected void onProgressUpdate(String... values) {
			showText(values[0]);
		}
		/**
		 * With a finished score it shows the summary, for example "+7 -3"; during a spell round it
		 * shows the typed input again; with no score the display is left as it is.
		 */
		@Override
		protected void onPostExecute(Void result) {
			if(score!=null) {
				if(score.isComplete()) {
					showText(String.format("+%d -%d",
						score.getCorrect(),score.getWrong()));
				} else {
					if(mode==MODE_SPELL)
						showText(input);
					else
						showText("");
				}
			}
			// Each task starts its successor and stores it in currentTask, so the cancel in
			// onClick always reaches the task now playing; an exception while building the next
			// playlist ends the chain.
			if(mode==MODE_SAYIT && !cancelled) {
				// say the next word...
				try {
					Integer[] playlist=new Integer[] {R.raw.sayit,
							(Integer)wordToSound.get(wordList.nextWord()),
							R.raw.silence};
					currentTask=new SentencePlayer().execute(playlist);
				} catch (Exception e) {
					cancelled=true;
				}
			}
		}
		/**
		 * Marks the task so a chain is never continued once cancel has been requested.
		 */
		@Override
		protected void onCancelled() {
			cancelled=true;
			super.onCancelled();
		}
		/**
		 * In say-it mode the word was advanced while the playlist was built, so getCurrent here is
		 * the word about to be spoken.
		 */
		@Override
		protected void onPreExecute() {
			// show the current word
			if(mode==MODE_SAYIT) {
				showText(wordList.getCurrent());
			}
		}
	}
	
	/**
	 * A round is over when correct plus wrong reaches the target, and it is won only if every
	 * attempt was correct: with target 10, 10 right and 0 wrong is a win, and 9 and 1 is not.
	 */
	private class ScoreTracker {
		private int correct=0,wrong=0,target;
		public ScoreTracker(int target) {
			this.target=target;
		}
		public boolean isComplete() {
			return((correct+wrong)>=target);
		}
		public int getCorrect() {
			return(correct);
		}
		public int getWrong() {
			return(wrong);
		}
		public boolean isWon() {
			return(correct>=target);
		}
		public void addCorrect() {
			correct+=1;
		}
		public void addWrong() {
			wrong+=1;
		}
	}
	
	/**
	 * Words from one string-array resource, kept in a LinkedList so it can be shuffled in place,
	 * plus an iterator over it. nextWord needs shuffle, restart or getCurrent to have set the
	 * iterator first; when the list runs out it reshuffles and starts over. getCurrent shuffles
	 * and takes the first word when there is no current word. setSource reloads only for a new
	 * resource and clears the current word, and callers then shuffle or restart so the iterator
	 * walks the new list.
	 */
	private class WordList {
		private LinkedList words=null;
		private ListIterator iterator=null;
		private String current=null;
		private int resourceId;
		WordList(int source) {
			words=new LinkedList(Arrays.asList(context.getResources().getStringArray(source)));
			resourceId=source;
		}
		public String getCurrent() {
			if(iterator==null || current==null) {
				shuffle();
				current=(String)iterator.next();
			}
			return(current);
		}
		public String nextWord() {
			if(!iterator.hasNext()) {
				Collections.shuffle(words);
				iterator=words.listIterator();
			}
			current=(String)iterator.next();
			return(current);
		}
		public void restart() {
			iterator=words.listIterator();
		}
		public void shuffle() {
			Collections.shuffle(words);
			iterator=words.listIterator();
		}
		public void setSource(int source) {
			if(source!=resourceId) {
				words=new LinkedList(Arrays.asList(context.getResources().getStringArray(source)));
				resourceId=source;
				current=null;
			}
		}
	}

}
