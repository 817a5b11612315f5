/*
 * Reads and writes whole text files in the app's cache directory by file name. The request stores
 * the server reply with writeCache and the activity reads it back with readCache, both using
 * appInfo.json.
 */
package com.nortafen.appswitcher;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class CacheManager {
	
	/**
	 * Overwrites any existing file. Returns false only when opening or writing throws IOException.
	 */
	public static Boolean writeCache(Context ctx, String content, String outputFileName) {
		File cacheDir = ctx.getCacheDir();
		File outputFile = new File(cacheDir, outputFileName);
		FileWriter writer;
		Boolean success = true;
		try {
			writer = new FileWriter(outputFile);
			try {
				writer.write(content);
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		    success = false;
		}
		return success;
	}


	/**
	 * Returns null if the file is missing or unreadable. Otherwise it returns the lines
	 * concatenated with their line breaks removed, so an empty file gives an empty string, not
	 * null.
	 */
	public static String readCache(Context ctx, String inputFileName) {
		String output = null;
		File cacheDir = ctx.getCacheDir();
		StringBuilder contents = new StringBuilder();
		BufferedReader reader = null;
		File inputFile = new File(cacheDir, inputFileName);

		FileReader fileReader;
		try {
			fileReader = new FileReader(inputFile);
			try {
			reader = new BufferedReader(fileReader);
		     String line = null;
		      while ((line = reader.readLine()) != null) {
		        contents.append(line);
		      }
			} finally {
		      fileReader.close();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return output;
		} catch (IOException e) {
			e.printStackTrace();
			return output;
		}
		output = contents.toString();
		return output;
		
		}
}
