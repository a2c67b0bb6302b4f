/*
 * Plays text aloud as an MP3 on a background thread. Before the work starts it switches the given
 * ImageButton to a speaker-on image, and it switches back to speaker-off when the work finishes.
 * doInBackground builds a query from a decrypted AppConstants value plus the encoded text, target
 * language and encoded length. It downloads the audio once into the app cache through
 * TranslationClient.downloadFile and then plays the cached file with MediaPlayer. The cache file
 * name comes from the encoded text and language, so a repeat request for the same pair skips the
 * download.
 */
package com.raltevo.trungviet;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.ImageButton;

import com.bktranslator.enlishhebrew.R;

import java.io.File;
import java.io.IOException;

public class SpeakTask extends AsyncTask<Void,Void,Void> {
	Context context;
	ImageButton speakerButton;
	String text;
	String language;
	
	public SpeakTask(Context context, ImageButton ib, String text, String language) {
		this.context = context;
		this.speakerButton = ib;
		this.text = text;
		this.language = language;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		speakerButton.setImageResource(R.drawable.ic_speaker_on);
	}

	@Override
	protected Void doInBackground(Void... params) {
		MediaPlayer mp = new MediaPlayer();

		// Space and newline are left unescaped so the next two lines can map them. For example,
		// "hi there\n" ends as "hi+there.%0A", giving textlen=12.
		String translatedText = Uri.encode(text, " \n");

		// convert spaces and newlines for the query string
		translatedText = translatedText.replace(' ', '+');
		translatedText = translatedText.replace('\n', '.');
		// append an encoded newline
		translatedText += "%0A";
		
		try {
			String query = AppConstants.encryptedPayloadE;
			query = CipherHelper.decrypt(query);
			query += translatedText
				+ "&tl=" + language
				+ "&textlen=" + translatedText.length();

			File cacheDir = context.getCacheDir();
			File cacheFile = new File(cacheDir, translatedText + language + ".mp3");
			// If the resolved path is not inside the cache directory, this throws before any file
			// is created, and control lands in the IOException branch.
			if (!cacheFile.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator)) {
				throw new IOException("Invalid cache file name");
			}
			if (!cacheFile.exists()) {
				cacheFile.createNewFile();

				// A failed download deletes the empty placeholder, so a later call retries instead
				// of finding an existing file.
				if (!TranslationClient.downloadFile(query, cacheFile)) {
					cacheFile.delete();
				}
			}

			// The first player is never configured; it exists so every catch block has a player to
			// release.
			mp.release();
			mp = new MediaPlayer();
			mp.setDataSource(cacheFile.getAbsolutePath());
			mp.prepare();
			// The player releases itself when playback ends, because nothing keeps a reference to
			// it after this method returns.
			mp.setOnCompletionListener(MediaPlayer::release);
			mp.start();

		} catch (IllegalArgumentException e) {
			mp.release();

		} catch (IllegalStateException e) {
			mp.release();

		} catch (IOException e) {
			mp.release();

		}

		// keep the "speaker on" icon visible for a while
		SystemClock.sleep(3000);

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// This runs on the UI thread after the three-second sleep, whether or not playback
		// succeeded.
		speakerButton.setImageResource(R.drawable.ic_speaker_off);

	}
}
