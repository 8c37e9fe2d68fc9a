/*
 * Reads and writes whole text files by name in the app's cache directory, deletes them or checks
 * that they exist, and reads a file at any path into a byte array. FILE_CACHE_GAME and
 * FILE_CACHE_DEALS are two fixed names in the form the filename arguments take. Cache reads and
 * writes log IO errors instead of throwing, so a failed read returns the same empty string as an
 * empty file.
 */
package com.renrinia.gtp.helper;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

public class FileUtils {

    public static final String FILE_CACHE_GAME = "fileCacheGame";
    public static final String FILE_CACHE_DEALS = "fileCacheDeals";

    /**
     * Returns the text after the last separator. With no separator, lastIndexOf gives -1 and the
     * whole string comes back.
     */
    static String getFileName(String absolutePath) {
        int start = absolutePath.lastIndexOf(File.separator);
        return absolutePath.substring(start + 1);
    }

    /**
     * Reads the whole file at once. The long length is cast to int and compared back, so a file of
     * 2 GB or more, whose length overflows int, raises IOException instead of giving a wrongly
     * sized array.
     */
    static byte[] readFile(String filename) throws IOException {
        File f = new File(filename);
        try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
            long longlen = raf.length();
            int len = (int) longlen;
            if (len != longlen)
                throw new IOException("File size >= 2 GB");
            byte[] data = new byte[len];
            raf.readFully(data);
            return data;
        }
    }

    /**
     * Creates or overwrites the named cache file with data in the platform default charset.
     * Closing the buffered writer at the end of the try block flushes it.
     */
    public static void writeToCache(Context context, String filename, String data) {
        File tempfile = new File(context.getCacheDir(), filename);
        try {
            FileWriter fw = new FileWriter(tempfile.getAbsoluteFile());
            try (BufferedWriter bw = new BufferedWriter(fw)) {
                bw.write(data);
            }

        } catch (IOException e) {
            Logger.e("cache write ex", e.getMessage() + " ");
        }
    }

    /**
     * Returns the file's full text, or "" when the file is missing or a read fails.
     */
    public static String readFromCache(Context context, String filename) {

        String str = "";
        try {
            StringBuilder buf = new StringBuilder("");
            File tempFile = new File(context.getCacheDir(), filename);
            FileInputStream fis = new FileInputStream(tempFile);
            InputStreamReader isr = new InputStreamReader(fis);
            try (BufferedReader bufferedReader = new BufferedReader(isr)) {
                // Read character by character, so line breaks are kept.
                int c;
                while ((c = bufferedReader.read()) != -1) {
                    buf.append((char) c);
                }
            }
            str = buf.toString();
        } catch (FileNotFoundException e) {
            Logger.e("cache read ex", e.getMessage() + " ");
        } catch (IOException e) {
            Logger.e("cache read ex 2", e.getMessage() + " ");
        }
        return str;
    }

 /**
  * Deletes the named cache file and logs the outcome. A file that does not exist is logged as
  * failed.
  */
 public static void clearCahe(Context context,String filename) throws IOException, ClassNotFoundException {
     File tempFile = new File(context.getCacheDir(), filename);
     boolean fileDeleted = tempFile.delete();
     if(fileDeleted) {
         Logger.e("file deleted", "success");
     }else {
         Logger.e("file deleted", "failed");
     }
    }
    public static boolean ifCacheFileExist(Context context,String filename) {
        File tempFile = new File(context.getCacheDir(), filename);
        if(tempFile.exists()){
            return true;
        }
        return false;
    }




}
