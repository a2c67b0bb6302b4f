/*
 * Holds static network helpers. translate sends an English–Hebrew query by POST and returns the
 * response body as one string. speak repeats SpeakTask's encode, cache, download and play sequence
 * on a plain Thread, without touching any view. downloadFile saves a GET response body to a file
 * and reports success only as a boolean. Every request URL prefix and User-Agent comes from an
 * AppConstants value passed through CipherHelper.decrypt. Failures are not thrown to callers:
 * translate falls back to its initial empty string or AppConstants.errorNoConnection, and speak
 * fails silently.
 */
package com.raltevo.trungviet;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class TranslationClient {

	// quick and dirty method to convert an InputStream to a string
	private static String readStream(InputStream is) throws IOException {
	  // Lines are concatenated with no separator, so a body of "a\nb" comes back as "ab". The
	  // stream is closed before returning.
	  BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
	  String responseStr = "";
	  String line = null;
	  while ((line = reader.readLine()) != null) {
	    responseStr += line;
	  }
	  is.close();
	  return responseStr;
	}

	public static String translate(String word, boolean english2hebrew) {
		String responseStr = "";

		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();

			HttpParams params = httpClient.getParams();
			// Both connect and read timeouts are 10000 ms. A timeout throws, the catch below
			// swallows it, and the method returns the initial empty string.
			params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
            params.setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8");

			String userAgent = AppConstants.encryptedPayloadD;
			userAgent = CipherHelper.decrypt(userAgent);
			HttpProtocolParams.setUserAgent(params, userAgent);

			// The word is form-encoded before being appended, so "good day" is sent as "good+day".
			word = URLEncoder.encode(word, HTTP.UTF_8);
			String query = "";
			query += AppConstants.encryptedPayloadC;
			query = CipherHelper.decrypt(query);
			query += word;
			// The flag only decides which of the two language codes is the source and which is the
			// target.
			if (english2hebrew) {
				query += "&sl=" + AppConstants.langEnglish;
				query += "&tl=" + AppConstants.langHebrew;
			}
			else {
				query += "&sl=" + AppConstants.langHebrew;
				query += "&tl=" + AppConstants.langEnglish;
			}
			HttpPost httpPost = new HttpPost(query);
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			// A null content stream returns the no-connection message, while any exception leaves
			// responseStr unchanged from its initial value.
			if (is != null) {
				responseStr = readStream(is);
			}
			else {
				responseStr = AppConstants.errorNoConnection;
			}

		} catch(Exception e) {
			e.printStackTrace();
		}

		return responseStr;
	}

	public static void speak(final Context context, final String text, final String language) {

		Thread t = new Thread() {
			// This runs off the caller's thread, and the caller receives no signal of success or
			// failure.
			public void run() {
				MediaPlayer mp = new MediaPlayer();

				// The encoding matches SpeakTask, so both produce the same cache file name for the
				// same text and language and share cached audio.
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
					// A name that resolves outside the cache directory throws here, is caught
					// below, and plays nothing.
					if (!cacheFile.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator)) {
						throw new IOException("Invalid cache file name");
					}
					if (!cacheFile.exists()) {
						cacheFile.createNewFile();
						
						// On failure the placeholder is removed, so the file is never left empty
						// for a later call to reuse.
						if (!TranslationClient.downloadFile(query, cacheFile)) {
							cacheFile.delete();
						}
					}
					
					// The placeholder player is swapped for a fresh one so the catch blocks always
					// release whichever player is current.
					mp.release();
					mp = new MediaPlayer();
					mp.setDataSource(cacheFile.getAbsolutePath());
					mp.prepare();
					mp.setOnCompletionListener(MediaPlayer::release);
					mp.start();
					
				} catch (IllegalArgumentException e) {
					mp.release();
					
				} catch (IllegalStateException e) {
					mp.release();
					
				} catch (IOException e) {
					mp.release();
					
				}
			}
		};
		t.start();

	}

	public static boolean downloadFile(String urlString, File file) {
		boolean result = false;
		try {
			HttpClient client = new DefaultHttpClient();
		    HttpUriRequest get = new HttpGet(urlString);
		    String userAgent = AppConstants.encryptedPayloadF;
		    userAgent = CipherHelper.decrypt(userAgent);
		    get.setHeader("User-Agent", userAgent);
		    HttpResponse r = client.execute(get);
		    // Any status other than 200 returns false without writing, leaving cleanup of the file
		    // to the caller.
		    if (r.getStatusLine().getStatusCode() != 200) {
		    	return false;
		    }
		    // The whole response body is read into memory before anything is written.
		    byte[] buffer = EntityUtils.toByteArray(r.getEntity());

		    // FileOutputStream truncates the existing file, so the empty placeholder created by
		    // callers is overwritten.
		    DataOutputStream fos = new DataOutputStream(new FileOutputStream(file));
		    fos.write(buffer);
		    fos.flush();
		    fos.close();
		    
		    result = true;
		} catch(FileNotFoundException e) {
			e.printStackTrace();
		    return false;
		} catch(IOException e) {
			e.printStackTrace();
		    return false;
		}

		return result;
	}

}
