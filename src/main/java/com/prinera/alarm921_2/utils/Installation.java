package com.prinera.alarm921_2.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class Installation {
	private static String sID = null;
	private static final String INSTALLATION = "INSTALLATION";
		/*
				 * this method will return the same installation id
				 * note:the user should backup its own installation id before uninstall its apk because when he reinstall it the id is differ from older one 
				 */
		public synchronized static String GetUUID(Context context) {
			// The first call reads or creates the file; later calls return the cached value
			// without touching disk.
			if (sID == null) {
				File installation = new File(context.getFilesDir(), INSTALLATION);
				try {
					if (!installation.exists()) {
						writeInstallationFile(installation);
					}
					sID = readInstallationFile(installation);
				} catch (Exception e) {
					// Any I/O failure becomes an unchecked RuntimeException and leaves sID null,
					// so the next call tries again.
					throw new RuntimeException(e);
				}
			}
			return sID;
		}
		private static String readInstallationFile(File installation)
				throws IOException {
			RandomAccessFile f = new RandomAccessFile(installation, "r");
			byte[] bytes = new byte[(int) f.length()];
			f.readFully(bytes);
			f.close();
			// Uses the platform default charset, matching getBytes() in writeInstallationFile.
			return new String(bytes);
		}
		private static void writeInstallationFile(File installation)
				throws IOException {
			FileOutputStream out = new FileOutputStream(installation);
			out.write(UUID.randomUUID().toString().getBytes());
			out.close();
		}
}
