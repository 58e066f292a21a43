/*
 * Writes ZIP archives in three ways: from a collection of files and folders with recursion into
 * folders, from the direct children of one directory, or from a list of path strings. The
 * collection method passes any IOException to its caller. The other two print errors and then
 * either move on to the next file or stop.
 */
package com.talsaro.sport.health.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * ZIP工具类
 * 
 */
public class ZipUtils {
	/**
	 * 
	 * 压缩文件和文件夹
	 * 
	 */

	public static void zipFiles(Collection<File> files,File zipFile) throws IOException {
		// Output is buffered in 1 MiB (0x100000 byte) blocks, the same size used for reading each
		// file in addEntry.
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), 0x100000));
		for (File file : files) {
			addEntry(file,out,"");
		}
		out.close();
	}

	private static void addEntry(File file,ZipOutputStream out,String base) throws IOException
	{
		// Top-level items get their bare name, and children get the parent's name plus
		// File.separator, so a folder logs holding a.txt gives the entry logs/a.txt where the
		// separator is '/'.
		String fullname = base + (base.trim().length() == 0?"":File.separator) + file.getName();
		// This name is also passed as the base for a directory's children.
		String newName = fullname;
		if(!file.isDirectory()){
			byte[] buffer = new byte[0x100000];
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(file), 0x100000);
			out.putNextEntry(new ZipEntry(newName));
			int result;
			while ((result = in.read(buffer)) != -1) {
				out.write(buffer, 0, result);
			}
			in.close();
			out.flush();
			out.closeEntry();
		} else{
			// Directories add no entry of their own, so an empty folder leaves nothing in the
			// archive.
			File[] lists = file.listFiles();
			for (File list : lists) {
				addEntry(list,out,newName);
			}
		}
	}


	public static void zipDirectory(String directoryName, String zipName) {
		try {
			// Create a buffer for reading the files
			byte[] buf = new byte[0x100000];
			// create the ZIP file
			ZipOutputStream out =
					new ZipOutputStream(new FileOutputStream(zipName));
			
			// Only direct children are added, each under its bare name, and a failure opening one
			// of them ends the whole method through the outer catch.
			File[] files =  (new File(directoryName)).listFiles();
			
			
			// compress the files
			for (int i=0; i<files.length; i++) {
				FileInputStream in = new FileInputStream(files[i]);
				// add ZIP entry to output stream
				try {
					// A copy error inside this try is printed and the entry is still closed, so
					// the loop goes on to the next file.
					out.putNextEntry(new ZipEntry(files[i].getName()));
					// transfer bytes from the file to the ZIP file
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}

				
				// complete the entry
				out.closeEntry();
				in.close();
			}
			// complete the ZIP file
			out.close();
		} catch (Throwable e) {
			e.printStackTrace();
		}

	} 



	public static void zipFileList(ArrayList<String> fileList, String outFilename)   
	{   
		try{   
			FileOutputStream zipFile=new FileOutputStream(outFilename);

			ZipOutputStream zipOut=new ZipOutputStream(new BufferedOutputStream(zipFile));   

			byte[] buffer = new byte[0x100000];    
			int readCount;   

			BufferedInputStream fi = null;
			int len=fileList.size();   
			for(int i=0;i<len;i++)   
			{   
				try{ 
					fi=new BufferedInputStream(new FileInputStream(fileList.get(i)),0x100000);   
					// The entry name is the text after the last '/', so /data/log/a.txt becomes
					// a.txt, and a repeated name makes putNextEntry throw, which the catch prints
					// before moving on.
					zipOut.putNextEntry(new ZipEntry(
							fileList.get(i).substring(fileList.get(i).lastIndexOf("/")+1)));   
					while((readCount=fi.read(buffer,0,0x100000))!=-1)   
					{   
						zipOut.write(buffer,0,readCount);   
					}   
				}catch( Throwable e){
					e.printStackTrace();
				}  
				// fi holds the stream most recently opened, and it is closed here whether or not
				// the copy succeeded.
				if (fi != null) {
					fi.close();
				}
			}   
			zipOut.close();   
		}catch( Throwable e){
			e.printStackTrace();
		}  

	}   
}
