/*
 * Reads a whole stream into one string, line by line; readLine drops line terminators, so lines
 * are joined with no breaks between them.
 */
package us.pelvivia.bandmate.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class BandMateData {
	public static String getStringFromInputStream(InputStream is) {
		StringBuilder sb = new StringBuilder();
		BufferedReader br = null;
		try {

			// The stream is closed through this reader in the finally block, and on an IOException
			// the text read so far is returned.
			br = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

}
