/*
 * Fetches lists of entity objects from a sync service and opens raw URL streams. The constructor
 * sets up one shared HttpObjectServices instance with localized error texts, a table of error
 * keys, and gzip. Each getter builds a query via createSyncUrl, has that instance decode the
 * response into an array type, and wraps the array as a list. openUrl is a separate static helper
 * that opens a plain stream with fixed timeouts.
 */
package org.renralor.android.csepeltechno;

import android.app.Application;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import org.renralor.android.csepeltechno.entities.Hibajelenseg;
import org.renralor.android.csepeltechno.entities.OkJavitas;
import org.renralor.android.csepeltechno.entities.Szerelveny;
import org.renralor.android.csepeltechno.tools.HttpObjectServices;

public class RemoteServices {
	
	private HttpObjectServices http = null;
	private Application app;
	
	@SuppressWarnings("deprecation")
	public RemoteServices(Application app) {
		this.app = app;
		
		http = new HttpObjectServices("", "", "", null, app);
		http.setDefaultErrMessage(app.getString(R.string.msg_muvelet_hiba));
		http.setNetErrMessage(app.getString(R.string.msg_net_hiba));
		http.setNoNetErrMessage(app.getString(R.string.msg_no_net));
		
		// Pairs each error key with a string resource id; the whole table is handed to the helper
		// in one call below.
		HttpObjectServices.ErrorMessages errorMessages = new HttpObjectServices.ErrorMessages();
		errorMessages.put("login_hiba", R.string.msg_login_hiba);
		errorMessages.put("missing_field", R.string.msg_missing_field);
		errorMessages.put("cannot_delete_default", R.string.msg_cannot_delete_default);
		errorMessages.put("email_error", R.string.msg_email_error);
		errorMessages.put("email_reserved", R.string.msg_email_reserved);
		errorMessages.put("username_reserved", R.string.msg_username_reserved);
		
		http.setErrMessages(errorMessages);
		
		//enable gzipped communication
		http.setCompressionEnabled(true);
	}
	
	/**
	 * Plain concatenation with no separator added, so op is appended directly after
	 * Config.syncUrl, e.g. "type=szerelvenyek".
	 */
	private static String createSyncUrl(String op) {
		String serviceUrl = Config.syncUrl + op;
		Log.i("syncapp","createSyncUrl: " + serviceUrl);
		
		return serviceUrl;
	}

	public List<Szerelveny> getSzerelvenyek() throws Exception{
		
		String url = createSyncUrl("type=szerelvenyek");
		
		Log.i("syncapp","url: " + url);
		
		// Arrays.asList gives a fixed-size list backed by the array, so callers cannot add or
		// remove entries.
		Szerelveny result[] = (Szerelveny[]) http.getObject(url, Szerelveny[].class);
		
		return Arrays.asList(result);
	}
	
	public List<Hibajelenseg> getHibajelensegek(int szerelveny_id) throws Exception{
		
		String param = "";
		
		// An id of zero or less leaves out the filter; 5 gives
		// "type=hibajelensegek&szerelveny_id=5".
		if(szerelveny_id > 0) {
			param = "&szerelveny_id=" + String.valueOf(szerelveny_id);
		}
		
		String url = createSyncUrl("type=hibajelensegek" + param);
		
		Hibajelenseg result[] = (Hibajelenseg[]) http.getObject(url, Hibajelenseg[].class);
		
		return Arrays.asList(result);
	}
	
	public List<OkJavitas> getOkJavitasok(int hibajelenseg_id) throws Exception{
		
		String param = "";
		
		// Same rule as above: only a positive id adds the hibajelenseg_id parameter.
		if(hibajelenseg_id > 0) {
			param = "&hibajelenseg_id=" + String.valueOf(hibajelenseg_id);
		}
		
		String url = createSyncUrl("type=ok-javitas" + param);
		
		OkJavitas result[] = (OkJavitas[]) http.getObject(url, OkJavitas[].class);
		
		return Arrays.asList(result);
	}
	
	/**
	 * A null search is concatenated as the text "null", giving "keres=null"; other text is UTF-8
	 * form-encoded, so "a b" becomes "keres=a+b".
	 */
	public List<OkJavitas> keresOkJavitasok(String search) throws Exception{
		
		// the search text is user input, so it is encoded as a query value
		String url = createSyncUrl("keres=" + (search == null ? null : URLEncoder.encode(search, "UTF-8")));
		
		OkJavitas result[] = (OkJavitas[]) http.getObject(url, OkJavitas[].class);
		
		return Arrays.asList(result);
	}
	
	/**
	 * Returns null on any failure, since the exception is only printed, so callers must check for
	 * null and close the stream they receive.
	 */
	public static InputStream openUrl(String urlString, boolean disableCompression) {
        InputStream in = null;

        try {
            URL url = new URL(urlString);
            URLConnection urlConnection = url.openConnection();
            if (disableCompression) {
                // Setting Accept-Encoding to an empty value asks the server for an unencoded body.
                urlConnection.addRequestProperty("Accept-Encoding", "");
            }
            // 10000 ms, so connecting and each read may wait up to 10 seconds.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            in = urlConnection.getInputStream();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return in;
    }
	
}
