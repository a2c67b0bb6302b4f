/*
 * Takes a typed word, translates it off the main thread through TranslationClient, shows the
 * answer, and records the answer's language so that speak can hand both the shown text and that
 * language to SpeakTask.
 */
package com.raltevo.trungviet;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bktranslator.enlishhebrew.R;

public class MainActivity extends Activity {
	EditText wordText;
	TextView resultText;
	ImageButton speakerButton;
	String language;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		wordText = findViewById(R.id.word);
		resultText = findViewById(R.id.result);
		speakerButton = findViewById(R.id.speaker);
	}

	public void translate(View button) {
		// Any button other than english2hebrew, such as hebrew2english, translates toward English.
		final boolean english2hebrew = button.getId() == R.id.english2hebrew;
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... words) {
				return TranslationClient.translate(words[0], english2hebrew);
			}

			@Override
			protected void onPostExecute(String result) {
				resultText.setText(result);
				language = english2hebrew ? AppConstants.langHebrew : AppConstants.langEnglish;
			}
		}.execute(wordText.getText().toString());
	}

	public void speak(View button) {
		// Speaks the text shown now, paired with the language of the last completed translation
		// rather than of whatever was typed.
		new SpeakTask(this, speakerButton, resultText.getText().toString(), language).execute();
	}
}
