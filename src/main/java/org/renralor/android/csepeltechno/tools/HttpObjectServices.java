/*
 * Turns Java objects into HTTP requests and server replies back into objects or strings, and
 * reports every failure as an HttpServiceException carrying one of three configured texts. Every
 * public request method first asks Device.isNetworkAvailable and throws the no-network text if it
 * returns false. An IOException from the client becomes the network text, and any other exception
 * becomes the default text. The object-returning methods hand the client's Reader to
 * responseToObject, which checks a marker at the start of the reply. It then parses JSON with Gson
 * or turns a server error code into a localized message. The String-returning methods give back
 * the raw reply unchecked.
 */
package org.renralor.android.csepeltechno.tools;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.util.TreeMap;
import java.util.zip.GZIPOutputStream;

import org.renralor.android.csepeltechno.CustomHttpClient;

public class HttpObjectServices {

    /**
     * The message is always one of the configured texts or a string resolved from ErrorMessages,
     * so it can be shown to the user as it is.
     */
    public static class HttpServiceException extends Exception {
	public HttpServiceException(String msg) {
	    super(msg);
	}
    };

    /**
     * Maps a server error code, the trimmed text after the error marker, to an Android string
     * resource id that responseToObject resolves with context.getString.
     */
    public static class ErrorMessages extends TreeMap<String, Integer> {
    };

    private CustomHttpClient customHttpClient;

    private String noNetErrMessage;

    private String netErrMessage;

    private String defaultErrMessage;

    /**
     * Passed unchanged as the last argument of every CustomHttpClient call; the gzipped post
     * methods compress their body themselves whatever this flag is.
     */
    private boolean compressionEnabled = true;

    /** Az appbol jon a refenrencia a megfelelo stringre */
    private ErrorMessages errMessages;

    private Context context;

    /**
     * The three message arguments come in the order no-network, network, default, which differs
     * from the field order, so callers must keep to it.
     */
    public HttpObjectServices(String noNetErrMessage, String netErrMessage, String defaultErrMessage,
	    ErrorMessages errMessages, Context context) {
	super();
	this.netErrMessage = netErrMessage;
	this.defaultErrMessage = defaultErrMessage;
	this.errMessages = errMessages;
	this.noNetErrMessage = noNetErrMessage;
	this.context = context;
	customHttpClient = new CustomHttpClient();
    }

    public boolean isCompressionEnabled() {
	return compressionEnabled;
    }

    public void setCompressionEnabled(boolean compressionEnabled) {
	this.compressionEnabled = compressionEnabled;
    }

    public String getNoNetErrMessage() {
	return noNetErrMessage;
    }

    public void setNoNetErrMessage(String noNetErrMessage) {
	this.noNetErrMessage = noNetErrMessage;
    }

    public String getNetErrMessage() {
	return netErrMessage;
    }

    public void setNetErrMessage(String netErrMessage) {
	this.netErrMessage = netErrMessage;
    }

    public String getDefaultErrMessage() {
	return defaultErrMessage;
    }

    public void setDefaultErrMessage(String defaultErrMessage) {
	this.defaultErrMessage = defaultErrMessage;
    }

    public ErrorMessages getErrMessages() {
	return errMessages;
    }

    public void setErrMessages(ErrorMessages errMessages) {
	this.errMessages = errMessages;
    }

    /**
     * The caller casts the returned Object to the type described by retType; the Reader from the
     * client is closed inside responseToObject on every path.
     */
    public Object getObject(String relUrl, Type retType) throws HttpServiceException {

	if (!Device.isNetworkAvailable(context)) {
	    throw new HttpServiceException(noNetErrMessage);
	}

	Reader response = null;
	try {
	    response = customHttpClient.executeHttpGetStream(relUrl, compressionEnabled);
	} catch (IOException ioe) {
	    throw new HttpServiceException(netErrMessage);
	} catch (Exception e) {
	    throw new HttpServiceException(defaultErrMessage);
	}

	Object retObj = responseToObject(response, retType);

	return retObj;
    }

    /**
     * The JSON text goes through Tools.convertToUtf8 before sending; the reply is parsed the same
     * way as in getObject.
     */
    public Object postObject(String relUrl, Object postParamObj, Type retType) throws HttpServiceException {

	if (!Device.isNetworkAvailable(context)) {
	    throw new HttpServiceException(noNetErrMessage);
	}

	Reader response = null;
	try {
	    Gson gson = new Gson();
	    String postParamStr = gson.toJson(postParamObj);
	    response = customHttpClient.executeHttpPostStream(relUrl, Tools.convertToUtf8(postParamStr),
		    compressionEnabled);
	} catch (IOException ioe) {
	    throw new HttpServiceException(netErrMessage);
	} catch (Exception e) {
	    throw new HttpServiceException(defaultErrMessage);
	}

	Object retObj = responseToObject(response, retType);

	return retObj;
    }

    /**
     * Post object as gzip compressed
     * 
     * @param relUrl
     * @param postParamObj
     * @param retType
     * @return
     * @throws HttpServiceException
     */
    public Object postGzippedObject(String relUrl, Object postParamObj, Type retType) throws HttpServiceException {

	if (!Device.isNetworkAvailable(context)) {
	    throw new HttpServiceException(noNetErrMessage);
	}

	Reader response = null;
	try {
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    GZIPOutputStream gos = new GZIPOutputStream(baos);

	    Gson gson = new Gson();

	    String postParamStr = gson.toJson(postParamObj);

	    // The JSON is encoded with String.getBytes(), that is the platform default charset,
	    // whereas the String-returning overload encodes through Tools.convertToUtf8.
	    gos.write(postParamStr.getBytes());

	    // finish writes the gzip trailer into baos; toByteArray is only called after it, so the
	    // body holds a complete gzip stream.
	    gos.finish();
	    gos.flush();

	    byte[] postBody = baos.toByteArray();

	    response = customHttpClient.executeHttpPostStream(relUrl, postBody, compressionEnabled);
	} catch (IOException ioe) {
	    throw new HttpServiceException(netErrMessage);
	} catch (Exception e) {
	    throw new HttpServiceException(defaultErrMessage);
	}

	Object retObj = responseToObject(response, retType);

	return retObj;
    }

    public String postGzippedObject(String relUrl, Object postParamObj) throws HttpServiceException {

	if (!Device.isNetworkAvailable(context)) {
	    throw new HttpServiceException(noNetErrMessage);
	}

	String response = null;
	try {
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    GZIPOutputStream gos = new GZIPOutputStream(baos);

	    Gson gson = new Gson();

	    String postParamStr = gson.toJson(postParamObj);

	    // ezt eddig nem tudtam, hogy kell utf8 -ra konvertalni
	    ByteBuffer bb = Tools.convertToUtf8(postParamStr);
	    // Sized by remaining(), which is limit minus position, so only the encoded bytes are
	    // copied even if the buffer's backing array is larger.
	    byte[] ba = new byte[bb.remaining()];
	    bb.get(ba);

	    gos.write(ba);

	    gos.finish();
	    gos.flush();

	    byte[] postBody = baos.toByteArray();

	    // The reply string is returned as it is; it does not go through responseToObject, so no
	    // marker is checked here.
	    response = customHttpClient.executeHttpPost(relUrl, postBody, compressionEnabled);
	} catch (IOException ioe) {
	    throw new HttpServiceException(netErrMessage);
	} catch (Exception e) {
	    throw new HttpServiceException(defaultErrMessage);
	}

	return response;
    }

    /**
     * Same as the String-returning gzipped overload, but the UTF-8 bytes are sent uncompressed.
     */
    public String postObject(String relUrl, Object postParamObj) throws HttpServiceException {

	if (!Device.isNetworkAvailable(context)) {
	    throw new HttpServiceException(noNetErrMessage);
	}

	String response = null;
	try {

	    Gson gson = new Gson();

	    String postParamStr = gson.toJson(postParamObj);
	    // ezt eddig nem tudtam, hogy kell utf8 -ra konvertalni
	    ByteBuffer bb = Tools.convertToUtf8(postParamStr);
	    byte[] ba = new byte[bb.remaining()];
	    bb.get(ba);

	    response = customHttpClient.executeHttpPost(relUrl, ba, compressionEnabled);
	} catch (IOException ioe) {
	    throw new HttpServiceException(netErrMessage);
	} catch (Exception e) {
	    throw new HttpServiceException(defaultErrMessage);
	}

	return response;
    }

    /**
     * Expects optional whitespace, a '<', then an eight-character marker. For example, "\n<<!ok!>>
     * {...}" skips the newline and reads '<'. The next eight characters are "<!ok!>> ", so Gson
     * parses the rest.
     */
    private Object responseToObject(Reader responseContent, Type retType) throws HttpServiceException {
	Object retObj;
	int firstChar;
	try {
	    // Only space, CR, LF and tab are skipped; a stream that ends before any other character is
	    // reported with the default text.
	    while (true) {
		firstChar = responseContent.read();
		if (firstChar == -1) {
		    responseContent.close();
		    throw new HttpServiceException(defaultErrMessage);
		}

		// HttpServiceException is not an IOException, so the ones thrown inside this try pass
		// through the outer catch unchanged.
		if ((firstChar != ' ') && (firstChar != '\r') && (firstChar != '\n') && (firstChar != '\t'))
		    break;
	    }

	    if (firstChar == '<') {
		char[] st = new char[8];
		// Reads until the 8 characters are in, as one read may return fewer. A stream that ends
		// sooner is treated as a malformed response.
		int chrs = 0, n;
		while (chrs < st.length && (n = responseContent.read(st, chrs, st.length - chrs)) != -1)
		    chrs += n;
		if (chrs < st.length) {
		    responseContent.close();
		    throw new HttpServiceException(defaultErrMessage);
		}

		String state = new String(st);
		// Gson reads straight from the same Reader, positioned just after the marker. A
		// JsonIOException maps to the network text and any other parse failure maps to the default
		// text, and both close the reader first.
		if (state.equals("<!ok!>> ")) {
		    Gson gson = new Gson();
		    try {
			retObj = gson.fromJson(responseContent, retType);
			responseContent.close();
		    } catch (JsonIOException jsione) {
			// IO error while reading the JSON data is reported as a network error
			try {
			    responseContent.close();
			} catch (Exception closeBugs) {
			    closeBugs.printStackTrace();
			}
			throw new HttpServiceException(netErrMessage);
		    } catch (Exception exc) {
			try {
			    responseContent.close();
			} catch (Exception closeBugs) {
			    closeBugs.printStackTrace();
			}
			throw new HttpServiceException(defaultErrMessage);
		    }
		} else if (state.equals("<!er!>> ")) {
		    // the rest of the response is the error code
		    StringBuilder sb = new StringBuilder();
		    char[] buffer = new char[1024];
		    // Collects everything after the error marker in 1024-character chunks until end of
		    // stream.
		    while (true) {
			chrs = responseContent.read(buffer);
			if (chrs == -1) {
			    break;
			}
			sb.append(new String(buffer, 0, chrs));
		    }

		    responseContent.close();

		    // trim removes surrounding whitespace such as a trailing newline, so the code matches
		    // the ErrorMessages key exactly.
		    String errStr = sb.toString().trim();

		    String reason = null;

		    if (errMessages != null) {
			Integer errRes = errMessages.get(errStr);
			if (errRes != null) {
			    reason = context.getString(errRes);
			}
		    }

		    // A null map or an unknown code both fall back to the default text.
		    if (reason == null) {
			throw new HttpServiceException(defaultErrMessage);
		    }

		    throw new HttpServiceException(reason);
		} else {
		    // Any other eight characters after '<' count as a malformed reply.
		    responseContent.close();
		    throw new HttpServiceException(defaultErrMessage);
		}
	    } else {
		responseContent.close();
		throw new HttpServiceException(defaultErrMessage);
	    }
	} catch (IOException ioe) {
	    // A failure while closing is ignored so that the network text is still thrown.
	    try {
		responseContent.close();
	    } catch (Exception ce) {
	    }
	    throw new HttpServiceException(netErrMessage);
	}
	return retObj;
    }

}
