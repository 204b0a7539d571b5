/*
 * Builds a ZIP archive of files that lie under one source folder. Callers first add entries with
 * generateFileList, which walks a folder recursively, or addFile, and then call zipIt. Each entry
 * is kept as a path relative to SOURCE_FOLDER and is joined back onto it when its bytes are read.
 */
package com.cydezo.healthcoach.more;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AppZip {
	
	private List<String> fileList;
	/**
	 * Every file added must lie under this path, since entry names are made by cutting off its
	 * length plus one separator.
	 */
	private String SOURCE_FOLDER; // Path of folder to be zip
	
	public AppZip(String zipPath) {
		
		fileList = new ArrayList<String>();
		SOURCE_FOLDER = zipPath;	
	}

	/**
	 * Purpose:
	 * Zip it
	 */
	public void zipIt(String zipFile){

		// File contents are copied into the archive 1024 bytes at a time.
		byte[] buffer = new byte[1024];

		try (FileOutputStream fos = new FileOutputStream(zipFile);
			 ZipOutputStream zos = new ZipOutputStream(fos)) {

			System.out.println("Output to Zip : " + zipFile);

			for(String file : this.fileList){
				System.out.println("File Added : " + file);
				// The relative path becomes the entry name, so the archive keeps the folder's
				// subdirectory layout.
				ZipEntry ze= new ZipEntry(file);
				zos.putNextEntry(ze);

				try (FileInputStream in = new FileInputStream(SOURCE_FOLDER + File.separator + file)) {

				int len;
				while ((len = in.read(buffer)) > 0) {
					zos.write(buffer, 0, len);
				}

				in.close();
				}
			}

			zos.closeEntry();
			// remember close it
			zos.close();

			System.out.println("Done");
		}
		catch (IOException ex){
			// I/O failures are only printed and never rethrown, so the caller cannot tell whether
			// the archive was completed.
			ex.printStackTrace();   
		}
	}

	/**
	 * Purpose:
	 * Traverse a directory and get all files, and add the file into fileList  
	 */
	public void generateFileList(File node){

		// Add file only
		if (node.isFile()) {
			fileList.add(generateZipEntry(node.getAbsoluteFile().toString()));
		}

		if (node.isDirectory()) {
			String[] subNote = node.list();
			for (String filename : subNote) {
				// Recurses into each child, so files at any depth under the node are added.
				generateFileList(new File(node, filename));
			}
		}
	}

	public void addFile(File fileNode) {

		if (fileNode != null ) {
			if(fileNode.isFile())
				fileList.add(generateZipEntry(fileNode.getAbsoluteFile().toString()));
		}
	}


	/**
	 * Purpose: Format the file path for zip  
	 */
	private String generateZipEntry(String file){
		// Example: with SOURCE_FOLDER "/data/logs", the file "/data/logs/a/b.txt" gives the entry
		// "a/b.txt".
		return file.substring(SOURCE_FOLDER.length()+1, file.length());
	}
}
