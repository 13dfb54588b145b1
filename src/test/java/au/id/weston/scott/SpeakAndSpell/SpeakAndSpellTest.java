/*
 * Each test builds a fresh Host, presses keys by their ids and checks the display text and the
 * clips recorded in Host's events. Since heard() empties the event list, tests call it to throw
 * away clips they don't care about before the step they check. The helpers work out what to
 * expect: asked() reads the spoken word from the clips, hidden() reads the activity's private word
 * list by reflection, and missing() and letters() build guesses for the mystery-word game.
 */
package au.id.weston.scott.SpeakAndSpell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SpeakAndSpellTest {
	private Host host;

	@Before
	public void start() throws Exception {
		host=new Host();
	}

	private String shown() {
		return(host.display().getText().toString());
	}

	private TextView ad() {
		return(host.activity.findViewById(R.id.adview));
	}

	/** The keys that type the letters. */
	private static String keys(String letters) {
		String keys="";
		// An apostrophe is typed with the quote key, so "don't" becomes "d o n quote t " with a
		// trailing space, which Host.press trims before splitting.
		for(char letter:letters.toCharArray()) keys+=(letter=='\''?"quote":""+letter)+" ";
		return(keys);
	}

	/** Types a word and forgets what its letters said. */
	private void type(String word) throws Exception {
		host.press(keys(word));
		// Drops the letter clips of the typing so the next heard() holds only what follows.
		host.heard();
	}

	/** The word the app asked for: the clip after "spell" or "next". */
	private static String asked(List<String> clips) {
		// Walks back from the last clip until the one before it is "spell" or "next" plus a digit,
		// then returns that clip. For [..., "spell", "cat"] it returns "cat". With no such marker,
		// i-1 reaches -1 and get throws.
		int i=clips.size()-1;
		while(!clips.get(i-1).matches("spell|next\\d")) i--;
		return(clips.get(i));
	}

	/** The hidden word, from the activity's own word list. */
	private String hidden() throws Exception {
		// This breaks if the field wordList or its getCurrent method is renamed.
		Field field=SpeakAndSpell.class.getDeclaredField("wordList");
		field.setAccessible(true);
		Object wordList=field.get(host.activity);
		Method current=wordList.getClass().getMethod("getCurrent");
		// Needed because the word list's class need not be public, even though getCurrent is.
		current.setAccessible(true);
		return((String)current.invoke(wordList));
	}

	private List<String> words(int list) {
		return(Arrays.asList(host.activity.getResources().getStringArray(list)));
	}

	/** The letters that are not in the word. */
	private static String missing(String word) {
		String letters="";
		// For "abc" this gives the 23 letters "d" to "z". Tests take slices of it as guesses that
		// are sure to be wrong.
		for(char letter='a';letter<='z';letter++) if(word.indexOf(letter)<0) letters+=letter;
		return(letters);
	}

	/** The distinct letters of the word. */
	private static String letters(String word) {
		String letters="";
		// Keeps first occurrences in order, so "book" gives "bok".
		for(char letter:word.toCharArray()) if(letters.indexOf(letter)<0) letters+=letter;
		return(letters);
	}

	@Test
	public void startLoadsTheClipsAndShowsHelloWithTheAd() {
		// The start-up display events are still in the list because the constructor's settle did
		// not clear them.
		assertTrue(host.events.contains("display: loading 1/64_"));
		assertTrue(host.events.contains("display: loading 64/64_"));
		assertTrue(shown().startsWith("HELLO"));
		assertEquals(View.VISIBLE,ad().getVisibility());
		assertEquals("ad",ad().getText().toString());
		assertEquals(Color.YELLOW,((ColorDrawable)ad().getBackground()).getColor());
		// Pausing and resuming the activity switches the ad background between grey and yellow.
		// Destroying it empties the text.
		host.controller.pause();
		assertEquals(Color.LTGRAY,((ColorDrawable)ad().getBackground()).getColor());
		host.controller.resume();
		assertEquals(Color.YELLOW,((ColorDrawable)ad().getBackground()).getColor());
		host.controller.pause().stop().destroy();
		assertEquals("",ad().getText().toString());
	}

	@Test
	public void spellScoresTenWords() throws Exception {
		// Presses three keys in turn: spell, the list key b, then go.
		host.press("spell b go");
		String word=asked(host.heard());
		assertTrue(words(R.array.wordsb).contains(word));
		type(word);
		host.press("enter");
		List<String> clips=host.heard();
		assertTrue(clips.get(0).startsWith("correct"));
		assertTrue(clips.get(1).startsWith("next"));
		word=asked(clips);
		// "q" serves as a wrong answer, on the assumption that no asked word is "q".
		type("q");
		host.press("enter");
		// On a first wrong try the word is said again and the display is cleared to "_". A second
		// wrong try (below) spells the word out.
		assertEquals(Arrays.asList("wrong",word),host.heard());
		assertEquals("_",shown());
		type("q");
		host.press("enter");
		clips=host.heard();
		List<String> spelt=new ArrayList<>(Arrays.asList("incorrect",word,"is"));
		for(char letter:word.toCharArray()) spelt.add(""+letter);
		spelt.add(word);
		assertEquals(spelt,clips.subList(0,spelt.size()));
		// The first and these 8 answers are correct and the second was wrong, which gives the
		// score "+9 -1".
		for(int i=0;i<8;i++) {
			type(asked(clips));
			host.press("enter");
			clips=host.heard();
		}
		assertEquals(Arrays.asList("your_score","num9","correct","num1","wrong2"),clips.subList(clips.size()-5,clips.size()));
		assertEquals("+9 -1_",shown());
	}

	@Test
	public void repeatEraseAndReplay() throws Exception {
		host.press("spell b go");
		List<String> first=host.heard();
		// Cuts off the clips of the key presses themselves, leaving "spell", the word and whatever
		// follows.
		first=first.subList(first.indexOf("spell"),first.size());
		host.press("repeat");
		assertEquals(first.subList(0,2),host.heard());
		type("ab");
		host.press("erase");
		assertEquals("_",shown());
		type(hidden());
		host.press("enter");
		assertTrue(host.heard().get(0).startsWith("correct"));
		host.press("replay");
		assertEquals(first,host.heard());
	}

	@Test
	public void sayItShowsWordsUntilAKeyIsPressed() throws Exception {
		// Sayit keeps running, so the 1500 ms limit stops settle early instead of letting it wait
		// the full 20000.
		host.press("sayit b go",1500);
		List<String> shown=new ArrayList<>();
		for(String event:new ArrayList<>(host.events)) {
			// substring(9, length-1) strips the "display: " prefix and the last character, the
			// cursor, so the rest can be looked up in the word list.
			if(event.startsWith("display: ") && words(R.array.wordsb).contains(event.substring(9,event.length()-1))) shown.add(event);
		}
		assertTrue(shown.size()>=2);
		assertEquals(shown.size(),new HashSet<>(shown).size());
		host.press("off",3000);
		host.heard();
		// After off, a further second of running must produce no "sayit" clip.
		host.settle(1000);
		assertFalse(host.heard().contains("sayit"));
	}

	@Test
	public void letterShowsAndSaysALetter() throws Exception {
		host.press("letter");
		String letter=shown().substring(0,1);
		// The display holds the letter and one more character. An apostrophe is heard as "beep".
		assertEquals(2,shown().length());
		assertTrue(host.heard().contains(letter.equals("'")?"beep":letter));
		host.press("enter");
		letter=shown().substring(0,1);
		assertEquals(Arrays.asList(letter.equals("'")?"beep":letter),host.heard());
	}

	@Test
	public void secretCodeTurnsTypingIntoRot13AndBack() throws Exception {
		host.press("secretcode h e l l o enter");
		// ROT13 of "hello" is "uryyb". Pressing enter again shifts it back.
		assertEquals("uryyb_",shown());
		host.press("enter");
		assertEquals("hello_",shown());
	}

	@Test
	public void rot13KeepsCaseAndLeavesTheQuote() {
		// D to Q, o to b, n to a, t to g, and the apostrophe and space pass through unchanged.
		assertEquals("Qba'g Tb",SpeakAndSpell.rot13("Don't Go"));
	}

	@Test
	public void mysteryWordUncoversLettersAndLosesAfterSevenWrong() throws Exception {
		host.press("mysteryword");
		String word=hidden();
		assertEquals(word.replaceAll(".","_"),shown());
		String right=word.substring(0,1);
		host.press(keys(right));
		// The character class keeps only the guessed letter, so "abca" with "a" shows as "a__a".
		String masked=word.replaceAll("[^"+right+"]","_");
		assertEquals(masked,shown());
		// Six wrong guesses leave the mask as it was. The seventh (below) shows the whole word
		// with a cursor, and "iwin" is heard, then the word without its apostrophe.
		host.press(keys(missing(word).substring(0,6)));
		assertEquals(masked,shown());
		host.heard();
		host.press(keys(missing(word).substring(6,7)));
		assertEquals(word+"_",shown());
		assertEquals(Arrays.asList("iwin",word.replace("'","")),host.heard());
	}

	/** The last clips heard since the last call. */
	private List<String> lastHeard(int count) {
		List<String> clips=host.heard();
		// count must not exceed the number of clips heard, or subList throws.
		return(clips.subList(clips.size()-count,clips.size()));
	}

	@Test
	public void mysteryWordUncoveredOnTheLastTurnWins() throws Exception {
		host.press("mysteryword");
		String word=hidden();
		// Six wrong guesses first, then every distinct letter of the word. The finished word shows
		// with no cursor and "youwin" is heard.
		host.press(keys(missing(word).substring(0,6)));
		host.press(keys(letters(word)));
		assertEquals(word,shown());
		assertEquals(Arrays.asList("youwin",word.replace("'","")),lastHeard(2));
	}

	@Test
	public void clueUncoversALetterForTwoTurns() throws Exception {
		host.press("mysteryword");
		String word=hidden();
		host.heard();
		host.press("clue");
		// The first clip after clue is the uncovered letter, and "beep" is mapped back to the
		// apostrophe.
		String clue=host.heard().get(0).replace("beep","'");
		assertEquals(word.replaceAll("[^"+clue+"]","_"),shown());
		host.press(keys(missing(word).substring(0,4)));
		assertEquals(word.replaceAll("[^"+clue+"]","_"),shown());
		// Four wrong guesses plus the clue did not end the game, but the fifth shows the lost
		// state seen after seven wrong guesses, so the clue costs two turns.
		host.press(keys(missing(word).substring(4,5)));
		assertEquals(word+"_",shown());
	}

	@Test
	public void clueThatUncoversTheWordWins() throws Exception {
		host.press("mysteryword");
		String word=hidden();
		// Every distinct letter but the first is typed, so the clue has only that letter left to
		// uncover. A second clue afterwards changes nothing.
		host.press(keys(letters(word).substring(1)));
		host.press("clue");
		assertEquals(word,shown());
		assertEquals(Arrays.asList("youwin",word.replace("'","")),lastHeard(2));
		host.press("clue");
		assertEquals(word,shown());
	}

	@Test
	public void plainKeysSayLettersHashAndOff() throws Exception {
		host.press("k");
		assertEquals(Arrays.asList("k"),host.heard());
		host.press("hash");
		assertEquals("no module installed",shown());
		// Off clears the display, and a later enter leaves it empty.
		host.press("secretcode h i off");
		assertEquals("",shown());
		host.press("enter");
		assertEquals("",shown());
	}

	@Test
	public void helpOpensTheHelpPageAndItsButtons() throws Exception {
		host.press(keys("help"));
		AlertDialog dialog=ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("file:///android_asset/help/help.html",shadowOf((WebView)shadowOf(dialog).getView()).getLastLoadedUrl());
		// "video" and "email_me" are button texts of the help dialog, which Host.press matches
		// with spaces turned into underscores.
		host.press("video");
		assertEquals("http://www.youtube.com/watch?v=nC7pApStxYw",host.started().getData().toString());
		host.press(keys("help")+"email_me");
		Intent email=host.started();
		assertEquals(Intent.ACTION_SENDTO,email.getAction());
		assertEquals("mailto:feedback@app.example",email.getData().toString());
		host.press(keys("help")+"ok");
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(host.started());
	}

	@Test
	public void hiddenWordsHideTheAdOpenAddressesAndTestTheVocabulary() throws Exception {
		host.press(keys("noadz"));
		assertEquals(View.INVISIBLE,ad().getVisibility());
		host.press(keys("webz"));
		assertEquals("http://homepage.example/",host.started().getData().toString());
		host.press(keys("appz"));
		Intent market=host.started();
		assertEquals(Intent.ACTION_VIEW,market.getAction());
		assertEquals("market://search?q=pub:\"Example Developer\"",market.getData().toString());
		// With 0 ms settle never loops, so the log lines must already exist when the click
		// returns.
		host.press(keys("vocabz"),0);
		List<String> logged=new ArrayList<>();
		for(ShadowLog.LogItem item:ShadowLog.getLogsForTag("SpeakAndSpell.vocabTest")) logged.add(item.msg);
		List<String> expected=new ArrayList<>();
		for(int list:new int[] {R.array.wordsa,R.array.wordsb,R.array.wordsc,R.array.wordsd}) {
			for(String word:words(list)) expected.add(word+" OK");
		}
		// The four word lists together hold 152 words, each logged as "word OK" in list order.
		assertEquals(152,expected.size());
		assertEquals(expected,logged);
	}

	@Test
	public void perfectSpellGameWins() throws Exception {
		host.press("spell b go");
		List<String> clips=host.heard();
		for(int i=0;i<10;i++) {
			type(asked(clips));
			host.press("enter");
			clips=host.heard();
		}
		// After ten correct words the clips at positions 1 and 2 announce the win, and the score
		// reads "+10 -0".
		assertEquals(Arrays.asList("perfect_score","youwin"),clips.subList(1,3));
		assertEquals("+10 -0_",shown());
	}

	@Test
	public void enterWithNothingTypedIsTheFirstWrongTry() throws Exception {
		host.press("spell b go");
		String word=asked(host.heard());
		// Enter with nothing typed counts as the first wrong try.
		host.press("enter");
		assertEquals(Arrays.asList("wrong",word),host.heard());
	}

	@Test
	public void homophonesAreFollowedByTheirExample() throws Exception {
		Map<String,List<String>> examples=Map.of(
			"to",Arrays.asList("num2","as_in","welcome","num2","earth"),
			"two",Arrays.asList("num2","as_in","num2","reindeer"),
			"too",Arrays.asList("num2","as_in","num2","heavy"),
			"for",Arrays.asList("num4","as_in","num4","someone"),
			"four",Arrays.asList("num4","as_in","num4","reindeer"));
		// "spell go" picks no list key.
		host.press("spell go");
		List<String> clips=host.heard();
		for(int i=0;!examples.containsKey(hidden());i++) {
			assertTrue(i<100);
			type(hidden());
			host.press("enter");
			// A display that starts with "+" means a finished game's score, so a new game is
			// started. The loop gives up after 100 words.
			if(shown().startsWith("+")) host.press("spell go");
			clips=host.heard();
		}
		List<String> example=examples.get(hidden());
		assertEquals(example,clips.subList(clips.size()-example.size(),clips.size()));
	}

	@Test
	public void wordListReshufflesAfterItsLastWord() throws Exception {
		// With 0 ms the press returns at once. The loop then runs in 200 ms slices, at most 100 of
		// them, until 33 list words have been heard.
		host.press("sayit b go",0);
		List<String> said=new ArrayList<>();
		for(int i=0;i<100 && said.size()<33;i++) {
			host.settle(200);
			for(String clip:host.heard()) if(words(R.array.wordsb).contains(clip)) said.add(clip);
		}
		// The first 32 words heard cover the whole list, and a 33rd follows once the list starts
		// over.
		assertEquals(new HashSet<>(words(R.array.wordsb)),new HashSet<>(said.subList(0,32)));
		assertEquals(33,said.size());
		host.press("off",0);
	}
}
