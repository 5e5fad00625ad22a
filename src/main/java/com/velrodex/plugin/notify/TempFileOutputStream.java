package com.velrodex.plugin.notify;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

class TempFileOutputStream extends FileOutputStream {
	public static final String FINAL_EXTENSION = Strings.decodeString("");
	public static final String TEMP_EXTENSION = Strings.decodeString("");
	public static final FilenameFilter FILE_FILTER = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String name) {
			return name.endsWith(Strings.decodeString(""));
		}
	};
	private boolean closed = false;
	private final String baseName;
	private File finalFile;
	private File tempFile;

	public TempFileOutputStream(File dir, String name) throws FileNotFoundException {
		super(new File(dir, name + Strings.decodeString("")));
		this.baseName = dir + File.separator + name;
		this.tempFile = new File(this.baseName + Strings.decodeString(""));
	}

	public TempFileOutputStream(String dir, String name) throws FileNotFoundException {
		this(new File(dir), name);
	}

	@Override
	public synchronized void close() throws IOException {
		if(!this.closed) {
			this.closed = true;
			super.flush();
			super.close();
			File target = new File(this.baseName + FINAL_EXTENSION);
			if(this.tempFile.renameTo(target)) {
				this.tempFile = null;
				this.finalFile = target;
			} else {
				String reason;
				if(target.exists()) {
					reason = Strings.decodeString("");
				} else if(!this.tempFile.exists()) {
					reason = Strings.decodeString("");
				} else {
					reason = "";
				}

				throw new IOException(Strings.decodeString("") + this.tempFile + Strings.decodeString("") + target + reason);
			}
		}

	}

	public void closeWithoutRename() throws IOException {
		if(!this.closed) {
			this.closed = true;
			super.flush();
			super.close();
		}

	}

	public File getFinalFile() {
		return this.finalFile;
	}

	public File getTempFile() {
		return this.tempFile;
	}
}
