package com.cydezo.healthcoach.more;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.File;

/**
 * Password-protected zip archives (zip4j), for the logs and the database sent to customer
 * support.
 */
public class ZipArchive {

	/**
	 * Adds the file or the folder (with everything in it) at sourcePath to the zip archive at
	 * destinationZip, AES-256 encrypted with password. The archive is created if it does not exist
	 * yet; otherwise the entries are added to it, so several sources can go into one archive.
	 *
	 * @throws ZipException when the source cannot be read or the archive cannot be written
	 */
	public static void zip(String sourcePath, String destinationZip, String password) throws ZipException {
		ZipParameters parameters = new ZipParameters();
		parameters.setCompressionMethod(CompressionMethod.DEFLATE);
		parameters.setEncryptFiles(true);
		parameters.setEncryptionMethod(EncryptionMethod.AES);
		parameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);

		ZipFile zipFile = new ZipFile(destinationZip, password.toCharArray());
		File source = new File(sourcePath);
		if (source.isDirectory()) {
			zipFile.addFolder(source, parameters);
		} else {
			zipFile.addFile(source, parameters);
		}
	}
}
