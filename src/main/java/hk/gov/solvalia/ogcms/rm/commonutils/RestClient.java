package hk.gov.solvalia.ogcms.rm.commonutils;

import android.content.Context;
import android.util.Log;

import hk.gov.solvalia.eventhk.util.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * This class is used to do REST connection and access the external data.
 */
public abstract class RestClient {

	/**
	 * Connection timeout 15 s and socket read timeout 25 s, used by every client from
	 * createHttpClient.
	 */
	private static int connTimeoutMilis = 15000;
	private static int sockTimeoutMilis = 25000;

	/**
	 * Converts an InputStream to a String.
	 */
	private static String convertStreamToString(InputStream is) {
		StringBuilder result = new StringBuilder();
			try {
			// Always decoded as UTF-8, whatever charset the response declares.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Line endings become "\n" and a non-empty result always ends with one.
				result.append(line + "\n");
			}

			// [start] Solve encoding issues (by removing BOM remnants from the beginning of the String).

			byte[] byteBuffer = result.toString().getBytes("UTF-8");
			
			// Get rid of the UTF8 BOM remnants if necessary:
			boolean hasBom = (byteBuffer.length > 2) && (byteBuffer[0] == BOM[0]) && (byteBuffer[1] == BOM[1]) && (byteBuffer[2] == BOM[2]);
			
			String stringResult;
			// A leading BOM survives decoding as U+FEFF and re-encodes to EF BB BF, so dropping
			// the first three bytes removes it.
			if (hasBom) {
				byte[] sinBomResult = new byte[byteBuffer.length - 3];
			    System.arraycopy(byteBuffer, 3, sinBomResult, 0, (byteBuffer.length - 3));
			    stringResult = new String(sinBomResult, "UTF-8");
			} else {
				stringResult = result.toString();
			}
			
			// [end] Solve encoding issues (by removing BOM remnants from the beginning of the String).
			
			return stringResult;
			
			} catch (IOException e) {
				// On a read error the partial text is discarded and "" is returned, not null.
				Log.e("RestClient", "Error in convertStreamToString", e);
			} finally {
				try {
					// The stream is always closed here, so it cannot be read after this call.
					is.close();
				} catch (IOException e) {
					Log.e("RestClient", "Error in convertStreamToString", e);
				}
			}
		return "";
	}
	
	// Byte order mark of UTF8 strings
	private static final byte[] BOM = {(byte) 0xef,(byte) 0xbb,(byte) 0xbf};

	/**
	 * Returns the open response stream for the caller to close, or null on a protocol or IO error,
	 * including timeouts, or an empty entity. The status is only logged, so an error page comes
	 * back like normal content.
	 */
	private static InputStream getExternalContentAsStream(Context context,
            String url) {
        // Create an execute HttpClient
		HttpClient httpClient = RestClient.createHttpClient(context, url);

		// Set up the get request
		HttpGet getRequest = new HttpGet(url);
		getRequest.setHeader("Content-Type", "application/json");

		try {
			Debug.log("RestClient", "getExternalContent " + url);
			HttpResponse response;
			response = httpClient.execute(getRequest);
			Debug.log("RestClient",
					"Status:[" + response.getStatusLine().toString() + "]");

			HttpEntity getResponseEntity = response.getEntity();

			if (getResponseEntity != null) {
				return getResponseEntity.getContent();
			}
		} catch (ClientProtocolException e) {
			Log.e("RestClient", "There was a protocol based error", e);
		} catch (IOException e) {
			Log.e("RestClient", "There was an IO Stream related error", e);
		}

		return null;
	}
	
	/**
	 * Returns null when no stream was obtained, "" when reading failed, otherwise the body text.
	 */
	public static String getExternalContent(Context context, String url) {
		String result = null;
		InputStream responseInputStream = getExternalContentAsStream(context, url);

		if (responseInputStream != null) {

			// Read the incoming response as a string
			result = RestClient.convertStreamToString(responseInputStream);
			Debug.log("RestClient", "Result of converstion: [" + result + "]");
        }
        try {
        	if (responseInputStream != null) {
        		// Close errors are ignored; the text already read is still returned.
        		responseInputStream.close();
        	}
        } catch (IOException e) {

        }
        return result;
    }	
	
	/**
	 * Writes to the private files folder, the one AndroidUtil.checkFileExist(context, name)
	 * checks.
	 */
	public static boolean getExternalContentAsFile (String url, Context context, String outPutFileName) {
		return getExternalContentAsFile(url, context, outPutFileName, false);
	}
	
	/**
     * Get the external content (HTTP) as file
     *
     * @param url
     * @param context
     * @param outPutFileName
     * @param isCacheFolder
     *            write into the cache folder instead of the private files folder
     * @return true if the content was written completely, otherwise false
     */	
	public static boolean getExternalContentAsFile (String url, Context context, String outPutFileName, boolean isCacheFolder) {
		
		boolean success = false;
		FileOutputStream fos = null;
		
		// When the request fails, no file is created or overwritten and false is returned.
		InputStream responseInputStream = getExternalContentAsStream(context, url);
		
		if(responseInputStream != null)
		{
			byte[] buffer = null;
			int len = 0;
			try {
				
				if(isCacheFolder)
				{
					File cacheDir = context.getCacheDir();
					if (!cacheDir.exists()) {
					    cacheDir.mkdirs();
					}
					
					File cacheFile = new File(cacheDir, outPutFileName);
					// An existing file with this name is truncated; a failure mid-copy leaves a
					// partial file.
					fos = new FileOutputStream(cacheFile);
				}
				else
				{
					fos = context.openFileOutput(outPutFileName, Context.MODE_PRIVATE);
				}				
				
				buffer = new byte[1024];
				
				// Copies in 1 KB chunks until read returns -1 at end of stream.
				while ((len = responseInputStream.read(buffer)) > 0) {
					fos.write(buffer, 0, len);
				}
				success = true;
				fos.close();
			} catch (IOException e) {
				Log.e("RestClient", "There was an IO Stream related error", e);
			}
			finally
			{
				// Closes the file on the error path; after the normal close a second close has no
				// effect.
				if(fos != null)
				{
					try {
						fos.close();
					} catch (IOException e) {
						
					}
				}
				try {
					responseInputStream.close();
				}
				catch (Exception e) {
					Log.e("RestClient", "Failed to close input stream after getExternalContentAsFile", e);
				}
			}
		}
		
		return success;
	}

	protected static HttpClient createHttpClient(Context context, String URL) {
		HttpClient httpClient = new DefaultHttpClient();
		// Each call builds a new client; expect-continue is off so requests are sent without
		// waiting for a 100 Continue reply.
		final HttpParams params = httpClient.getParams();
		
		// Configure the client
		params.setBooleanParameter("http.protocol.expect-continue", false);

		HttpConnectionParams.setStaleCheckingEnabled(params, true);
		HttpConnectionParams.setConnectionTimeout(params,
				RestClient.connTimeoutMilis);
		HttpConnectionParams.setSoTimeout(params,
				RestClient.sockTimeoutMilis);

		return httpClient;
	}
}
