/*
 * Tests the activity, TranslationClient and SpeakTask under Robolectric against a local HTTP
 * server on port 8765, started fresh in setUp and stopped in tearDown; tests stop it early to
 * force failures. The translate helper types a word, clicks a button and drains the main looper,
 * while the nested Start class drives the activity from standard input instead.
 */
package com.raltevo.trungviet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.bktranslator.enlishhebrew.R;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TranslatorTest {
	HttpServer server;
	MainActivity activity;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(8765);
		// AsyncTask work runs on the calling thread, so a click finishes its background step
		// before performClick returns, leaving only onPostExecute queued.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.setupActivity(MainActivity.class);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	String translate(String word, int button) {
		activity.wordText.setText(word);
		activity.findViewById(button).performClick();
		ShadowLooper.idleMainLooper();
		return activity.resultText.getText().toString();
	}

	static int icon(MainActivity activity) {
		return shadowOf(activity.speakerButton.getDrawable()).getCreatedFromResId();
	}

	static String head(File file) throws Exception {
		// A file under four bytes makes this throw instead of returning a shorter string.
		return new String(Files.readAllBytes(file.toPath()), 0, 4);
	}

	@Test
	public void translatesBothWays() {
		assertEquals("סהאלומ", translate("Shalom", R.id.english2hebrew));
		assertEquals("wlvm", translate("שלום", R.id.hebrew2english));
		server.stop(0);
		// With the server gone the activity shows an empty answer, not an error text.
		assertEquals("", translate("Shalom", R.id.english2hebrew));
	}

	@Test
	public void speakerFetchesOnceAndPlays() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Gives every data source a 1000 ms duration, without which Robolectric refuses to play
		// the file.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		translate("hello & world", R.id.hebrew2english);
		activity.speakerButton.performClick();
		assertEquals(R.drawable.ic_speaker_on, icon(activity));
		ShadowLooper.idleMainLooper();
		assertEquals(R.drawable.ic_speaker_off, icon(activity));
		// The name is the form-encoded text, an encoded newline and the language: hello+%26+world,
		// %0A, then en, as hebrew2english yields English.
		File cached = new File(activity.getCacheDir(), "hello+%26+world%0Aen.mp3");
		assertEquals("RIFF", head(cached));
		ShadowMediaPlayer played = players.get(players.size() - 1);
		assertEquals(DataSource.toDataSource(cached.getPath()), played.getDataSource());
		assertEquals(ShadowMediaPlayer.State.END, played.getState());
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

		// The head staying cach shows that the second click reads the cached file instead of
		// downloading again.
		Files.write(cached.toPath(), "cached".getBytes());
		activity.speakerButton.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("cach", head(cached));
	}

	@Test
	public void speakFetchesAndCachesOnItsOwn() throws Exception {
		File cached = new File(activity.getCacheDir(), "shalom%0Ahe.mp3");
		TranslationClient.speak(activity, "shalom", AppConstants.langHebrew);
		// speak works on its own thread here, so this polls every 100 ms for up to ten seconds.
		for (int i = 0; i < 100 && cached.length() == 0; i++) {
			Thread.sleep(100);
		}
		assertEquals("RIFF", head(cached));
	}

	@Test
	public void downloadFileGivesTheAnswerOrFalse() throws Exception {
		String url = AppConstants.encryptedPayloadE + "shalom&tl=he";
		File file = new File(activity.getCacheDir(), "speech");
		assertTrue(TranslationClient.downloadFile(url, file));
		assertEquals("RIFF", head(file));
		assertTrue(TranslationClient.downloadFile(AppConstants.encryptedPayloadC + "&tl=he", file)); // empty: chunked
		assertFalse(TranslationClient.downloadFile(url.replace("speech", "none"), file));
		server.stop(0);
		assertFalse(TranslationClient.downloadFile(url, file));
	}

	@Test
	public void failedSpeechLeavesNoFile() {
		server.stop(0);
		new SpeakTask(activity, activity.speakerButton, "x", AppConstants.langEnglish).execute();
		ShadowLooper.idleMainLooper();
		assertEquals(0, activity.getCacheDir().list().length);
	}

	// The app's start (see README)
	@RunWith(RobolectricTestRunner.class)
	public static class Start {
		@Test
		public void start() throws Exception {
			// The executor is not overridden here, so tasks run on real threads and the loop below
			// delivers their results.
			StubServer.start(8765);
			ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
			MainActivity activity = Robolectric.setupActivity(MainActivity.class);
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
			for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) {
				int button = activity.getResources().getIdentifier(line, "id", activity.getPackageName());
				if (button != 0) {
					activity.findViewById(button).performClick();
				} else {
					activity.wordText.setText(line);
				}
				// About 3.1 s in 31 steps of 100 ms, printing at i = 0 and i = 30.
				for (int i = 0; i <= 30; i++) {
					if (i % 30 == 0) {
						System.out.println("answer: " + activity.resultText.getText() + " | speaker on: "
							+ (icon(activity) == R.drawable.ic_speaker_on) + " | cache: " + Arrays.toString(activity.getCacheDir().list()));
					}
					Thread.sleep(100);
					ShadowLooper.idleMainLooper();
				}
			}
		}
	}
}
