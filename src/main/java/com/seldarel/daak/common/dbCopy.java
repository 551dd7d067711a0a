package com.seldarel.daak.common;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the bundled assets' daak.db to the file DaakDB opens, when that file is not there yet.
 */
public class dbCopy {

	Context context;

	public dbCopy(Context context) {
		this.context = context;
	}

	public void createDataBase() throws IOException {
		File dbFile = new File(DaakDB.dbPath);
		if (dbFile.exists()) {
			return;
		}
		dbFile.getParentFile().mkdirs();

		InputStream input = context.getAssets().open(CommonUtilities.DAAK_DB_NAME);
		OutputStream output = new FileOutputStream(dbFile);
		try {
			byte[] buffer = new byte[8192];
			int length;
			while ((length = input.read(buffer)) > 0) {
				output.write(buffer, 0, length);
			}
		} finally {
			input.close();
			output.close();
		}
	}
}
