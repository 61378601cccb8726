package hk.gov.solvalia.ogcms.rm.commonutils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Android related utils goes here.
 */
public abstract class AndroidUtil {

	/**
	 * Check if a files exists or not
	 * 
	 * @return true if itExists, otherwise false
	 */
	public static boolean checkFileExist(Context _applicationContext,
            String _fileName) {
		// Looks only in the private files folder, the one openFileInput reads from.
		return checkFileExist(_applicationContext, _fileName, false);
	}

	/**
	 * 
	 * @param _applicationContext
	 * @param _fileName
	 * @param _isCacheFolder
	 *            checking objects in cache folder ?
	 * @return itExists or not.
	 */
	public static boolean checkFileExist(Context _applicationContext,
            String _fileName, boolean _isCacheFolder) {

		if (_isCacheFolder) {
            // listFiles returns null when the cache directory is missing or cannot be listed, and
            // that counts as not existing.
            File[] files = _applicationContext.getCacheDir().listFiles();
			if (files != null) {
			for (File f : files)

			{
				// Exact, case-sensitive name match; subfolders are not searched.
				if (f.getName().equals(_fileName))
                {
                    return true;
                }
			}
			} else// not exist
			{
                return false;
            }
		}
		else {
            // Names in the private files folder, the same place openFileInput and openFileOutput
            // use.
            String[] files = _applicationContext.fileList();
			if (files == null) {
                return false;
			}

            for (String f : files)

			{
				if (f.equals(_fileName))
                {
                    return true;
                }
			}
		}
		return false;

	}

	/**
	 * Load a local file as string. Returns null if the file does not exist.
	 * A read error is rethrown after the streams are closed.
	 * 
	 * @param _applicationContext
	 * @param _filename
	 * @return the file content, or null if the file does not exist
	 */
	public static String readFileString(Context _applicationContext,
            String _filename) {

		String bufferString = null;

		// Checks the private files folder only, so a file in the cache folder reads as null.
		if (checkFileExist(_applicationContext, _filename))
		{
			InputStreamReader reader = null;
			FileInputStream fIn = null;
			BufferedReader bReader = null;
			try {
				fIn = _applicationContext.openFileInput(_filename);

				reader = new InputStreamReader(fIn);

				bReader = new BufferedReader(reader);
				String line = "";
				StringBuffer buffer = new StringBuffer();
				while ((line = bReader.readLine()) != null) {
					// Every line gets a trailing newline: "a\r\nb" reads back as "a\nb\n", and an
					// empty file gives "".
					buffer.append(line + "\n");
				}
				bufferString = buffer.toString();
			} catch (IOException e) {
				// Rethrown unchecked so no throws clause is needed; the finally block still closes
				// the streams.
				throw sneakyThrow(e);
			} finally {
				try {
					// Close errors are ignored so they cannot replace the content read or the
					// rethrown read error.
					if (bReader != null) {
						bReader.close();
					}
					if (reader != null) {
						reader.close();
					}
					if (fIn != null) {
						fIn.close();
					}
				} catch (IOException e) {
				}
			}
		}
		return bufferString;
	}

    /**
     * Always reports the network as available.
     *
     * @param context
     * @return always true
     */
    public static boolean isNetworkAvailable(Context context) {
        return true;
    }

	/**
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased, so the original exception reaches the caller unchanged; the return
		// type only lets callers write "throw".
		throw (T) thrown;
	}

}
