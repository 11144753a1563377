/*
 * Static helpers for local files: creating, recursively deleting, checking and preparing paths,
 * reading a stream or file fully into a byte array, and writing all or part of an array to a file.
 * It also reports external storage state. The boolean helpers absorb IOException and return false,
 * while the read and save methods let IOException reach the caller.
 */
package com.cytavex.tools.data.utils;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class FileUtils {

	/**
	 * False both when the file already exists and when creation throws.
	 */
	public static boolean createFile(String path) {
		File v_newfile = new File(path);
		try {
			return v_newfile.createNewFile();
		} catch (IOException e) {
			e.getMessage();
			return false;
		}
	}
	
	/**
	 * Depth-first delete that keeps going after a failed child. It returns true only if every
	 * child and the directory itself were removed, and false for null, missing or non-directory
	 * paths.
	 */
	public static boolean deleteDir(String path) {

		if (path == null) {
			return false;
		}		
	    File dir = new File(path);
	    if (dir.exists() && dir.isDirectory()) {
	        File[] children = dir.listFiles();
	        boolean deleted = true;
	        if (children != null) {
		        for (File file : children) {
		            boolean file_deleted =  file.isFile() ? file.delete() : deleteDir(file.getAbsolutePath());
		            deleted = deleted && file_deleted;
		        }		        
	        }
	        boolean dir_deleted = dir.delete();
	        return deleted && dir_deleted;
	    } else {
	    	return false;	    	
	    }
	}

	/**
	 * The result comes only from the first delete. The file is then recreated empty, synced to the
	 * device through its descriptor, and deleted again; failures in those steps are absorbed and
	 * do not change the result.
	 */
	public static boolean deleteFile(String path) {
		boolean deleted = false;
		
		if(path != null) {
			File file = new File(path);
			
			deleted = file.delete();
			
			if(deleted) {
				// recreate the file as an empty one, sync it and delete it again :
				try {
					
					file.createNewFile();
					
			    	FileOutputStream fos = new FileOutputStream(file);
			    	fos.getFD().sync();
			    	fos.close();
			    	
					file.delete();
				} catch(IOException e) {
					e.getMessage();
				}
			}
		}
		return deleted;
	}
	
	public static boolean ensurePath(String path) {
		File file = new File(path);
		if( file.isDirectory() && file.exists() ) {
			return true;
		}
		if( file.isDirectory() ) {
			return file.mkdirs();
		}
		
		if(file.isFile() && file.getParentFile().exists()) {
			return true;
		}
		// A path that does not exist yet is neither a directory nor a file, so only its parent
		// directories are created. mkdirs returns false when they already exist.
		return file.getParentFile().mkdirs();
	}
	
	public static boolean exists( String path ) {
		if(path == null) {
			return false;
		}
		
		try {
			File f = new File(path);
			return f.exists();			
		} catch (Exception e) {
		}		
		return false;
	}
	
	/**
	 * Reads in 128-byte chunks until read returns 0 or -1. The stream is always closed here, even
	 * on exceptions, so the caller must not reuse it.
	 */
	public static byte[] getContent(InputStream fis) throws IOException {
		
		ByteArrayOutputStream _ret = new ByteArrayOutputStream();
		
		try
		{
			int v_readen = 0;
			byte[] buf = new byte[128];
			
			while((v_readen = fis.read(buf, 0, buf.length)) > 0 ) {
				// store in ByteArrayOutputStream :
				_ret.write(buf, 0, v_readen);			
			}
			
			return _ret.toByteArray();
		} finally {
			try{fis.close();} catch(Exception e){}
			try{_ret.close();} catch(Exception e){}
		}
	}
	
	
	/**
	 * A missing file throws FileNotFoundException from the constructor. fis is then still null,
	 * and the finally block absorbs the resulting close failure.
	 */
	public static byte[] getFile(String name) throws IOException {
		ByteArrayOutputStream _ret = new ByteArrayOutputStream();
		
		FileInputStream fis = null;
		
		try
		{
			int v_readen = 0;
			fis = new FileInputStream(name);
			byte[] buf = new byte[128];
			
			while((v_readen = fis.read(buf, 0, buf.length)) > 0 ) {
				// store in ByteArrayOutputStream :
				_ret.write(buf, 0, v_readen);			
			}
			
			return _ret.toByteArray();
		} finally {
			try{fis.close();}catch(Exception e){}
			try{_ret.close();}catch(Exception e){}
		}
		
	}
	
	public static boolean isSDCardMounted() {
		String state = Environment.getExternalStorageState();
		return state.equals(Environment.MEDIA_MOUNTED);
	}
	
	public static boolean isSDCardReadable() {
		File file = Environment.getExternalStorageDirectory();
		return file.canRead();
	}
	
	/**
	 * Creates missing parent directories, then truncates any existing content and writes the whole
	 * array.
	 */
	public static void saveFile(String name, byte[] data) throws IOException {
		FileOutputStream os = null;
		try
		{
			if(!(new File(name)).exists()) {
				// ensure there is the directory
				(new File(name)).getParentFile().mkdirs();
				(new File(name)).createNewFile();
			}
			os = new FileOutputStream(name);
			os.write(data);
			os.close();
		} finally {
			try{os.close();}catch(Exception e){}
		}
	}
	
	/**
	 * Unlike the overload above, this one does not create parent directories, so a missing
	 * directory makes it throw.
	 */
	public static void saveFile(String name, byte[] data, int offset, int length) throws IOException {
		FileOutputStream os = null;
		try
		{
			if(!(new File(name)).exists()) {
				(new File(name)).createNewFile();
			}
			os = new FileOutputStream(name);
			os.write(data, offset, length);
			os.close();
		} finally {
			try{os.close();}catch(Exception e){}
		}
	}
	
	/**
	 * Writes in place at the given byte offset without truncating. A position past the end extends
	 * the file. Mode "rws" creates the file if absent and makes each write synchronously update
	 * content and metadata.
	 */
	public static void saveFile(String name, byte[] data, int offset, int length, long position) throws IOException {
		RandomAccessFile os = null;
		try
		{
			os = new RandomAccessFile(name, "rws");
			os.seek(position);
			os.write(data, offset, length);
			os.close();
		} finally {
			try{os.close();}catch(Exception e){}
		}
	}
}
