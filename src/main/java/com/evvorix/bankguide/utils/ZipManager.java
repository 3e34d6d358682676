package com.evvorix.bankguide.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a downloaded book archive.
 */
public class ZipManager {

	/**
	 * Writes every entry of the archive at zipFilePath under targetDirectory (a path ending in
	 * "/"), keeping the folders of the archive, e.g. OEBPS/toc.ncx.
	 */
	public void unzipEpub(String zipFilePath, String targetDirectory) throws IOException {
		new File(targetDirectory).mkdirs();
		ZipInputStream zipInput = new ZipInputStream(new FileInputStream(zipFilePath));
		try {
			byte[] buffer = new byte[4096];
			ZipEntry entry;
			while ((entry = zipInput.getNextEntry()) != null) {
				File target = new File(targetDirectory, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					target.getParentFile().mkdirs();
					OutputStream output = new BufferedOutputStream(new FileOutputStream(target));
					try {
						int count;
						while ((count = zipInput.read(buffer)) != -1) {
							output.write(buffer, 0, count);
						}
					} finally {
						output.close();
					}
				}
				zipInput.closeEntry();
			}
		} finally {
			zipInput.close();
		}
	}
}
