package lu.solronix.services.file;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import lu.solronix.services.xml.ParameterException;

import org.apache.log4j.Logger;

/**
 * This class can read the content of file.
 */
public class FileAccess {
	private static Logger log = Logger.getLogger(FileAccess.class);
	public static final int BUFFER_SIZE=1000;
	public static final String FILE_SEPARATOR = System.getProperty("file.separator");
	/**
	 * Read a given file
	 * @param fileName the file to read
	 * @return the content of the file
	 */
	static public byte[] readFile(String fileName) throws FileNotFoundException, IOException {
		return readFile ( new File(fileName) );
	}
	
	
	/**
	 * Read a given file
	 * @param file the file to read
	 * @return the content of the file
	 */
	static public byte[] readFile(File file)throws FileNotFoundException, IOException{
		// Zip entry paths are tested first, as they are not plain files on disk.
		if (!ZipFileAccess.isValidZipEntry(file)) {
			//Simple File reading
			FileInputStream fis = new FileInputStream(file);
			// The content is held in one array, so the file length must fit in an int.
			int size = (int) file.length();
			byte[] result = new byte[size];
			fis.read(result);
			fis.close();
			return result;
		}
		else {
			//zipFile reading
			return ZipFileAccess.readZipEntry(file);
		}
	}
	
	/**
	 * copy a file to an other.
	 * @param in the source file.
	 * @param out the destination file
	 * @throws IOException if a problem occurs during the copy.
	 */
	static void copyFile(File in,File out) throws IOException {
	    FileInputStream fis  = new FileInputStream(in);
	    FileOutputStream fos = null;
		try {
		      // The destination is opened inside try so that finally also closes the source when
		      // this open fails.
		      fos = new FileOutputStream(out);
		      byte[] buf = new byte[1024];
		      int i = 0;
		      while ((i = fis.read(buf)) != -1) {
		        fos.write(buf, 0, i);
		      }
		}
	    catch (IOException e) {
	      throw e;
	    }
		finally {
			if (fis != null) fis.close();
			if (fos != null) {fos.flush();fos.close();}
		}
	}
	
	/**
	 * Zip the content of a message into a preconfigured tmp directory
	 * @return The zipped data
	 */
	public static byte[] zipFile(byte [] unzippedData,String tmpDirPath) throws Exception {
		// tmpDirPath must end with a separator, for the same reason as in unzipFile.
		String temporaryFilePath = tmpDirPath + Math.random() + "_" + (new Date()).getTime();
		File temporaryFile = new File(temporaryFilePath);
        // finally create the ZIP file
        FileOutputStream fos = new FileOutputStream(temporaryFile);
        ZipOutputStream zos = new ZipOutputStream(fos);
        zos.setMethod( ZipOutputStream.DEFLATED );

        // write the single entry to the disk
        CRC32 crc = new CRC32();
   	    crc.update(unzippedData);
   	    ZipEntry zipEntry = new ZipEntry("multi");
   	    // With DEFLATED, closeEntry compares the declared size and CRC with the bytes written and
   	    // throws ZipException on a mismatch, so both are taken from the whole array.
   	    zipEntry.setSize(unzippedData.length);
   	    zipEntry.setCrc(crc.getValue());
   	    zos.putNextEntry(zipEntry);
   	    zos.write(unzippedData);
   	    zos.flush();
   	    zos.closeEntry();
   	    // close writes the end of the archive, so it has to come before the temporary file is read
   	    // back.
   	    zos.close();
   	    
		byte[] zippedData = readFile(temporaryFilePath);
		temporaryFile.delete();
		return zippedData;
	}
	
	/**
	 * UnZip the content of a Zipped message into a preconfigured tmp directory
	 * @param zippedData the zipped content
	 * @return The unzipped Data
	 */
	public static byte[] unzipFile(byte[] zippedData,String tmpDirPath) throws IOException,FileNotFoundException, ParameterException{
		// No separator is added between tmpDirPath and the random name, so tmpDirPath must end
		// with one; otherwise the file lands beside the directory, with the directory name as a
		// prefix.
		String temporaryFilePath = tmpDirPath + Math.random() + "_" + (new Date()).getTime();
		File temporaryFile = new File(temporaryFilePath);
		ZipInputStream inputStream = new ZipInputStream(new ByteArrayInputStream(zippedData));
		ZipEntry entry=null;
		FileOutputStream fos=null;
		int readBytes=0;
		int iBytesCount=BUFFER_SIZE;
		byte[] buffer;
		boolean first = true;
		while (true) {
			entry=inputStream.getNextEntry();
			if (entry == null) break;
			// first turns false at the first entry and so records that the data held at least one.
			if (first) first=false;
			// Every entry reopens the same temporary file without append, so with several entries
			// only the content of the last one is returned.
			fos = new FileOutputStream(temporaryFile);
	        buffer = new byte[iBytesCount];
	        readBytes=inputStream.read(buffer);
	        while (readBytes > -1) {
		        // read may fill the buffer only in part, so only the first readBytes bytes are
		        // written.
		        if(readBytes < iBytesCount) {
		        	 fos.write(truncateBuffer(buffer, readBytes));
		        }
		        else {
		        	fos.write(buffer);
		        }		        
		        readBytes = inputStream.read(buffer);
	        }
	        fos.close();
	        inputStream.closeEntry();
		}
		// Only data longer than 159 bytes with no entry is rejected here; shorter data with no
		// entry goes on to read a temporary file that no entry has written.
		if ((zippedData.length>159) && (first)) throw new ParameterException("Invalid data to Unzip file");
		inputStream.close();
		byte[] unzippedData = readFile(temporaryFilePath);
	    temporaryFile.delete();
		return unzippedData;
	}
	
	/**
	 * Unzip the Files into a preconfigured destination directory
	 * @param source the data to unzip
	 * @param destination the directory to store the unzip files
	 * @return the list of unzipped files
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static ArrayList unzipMultiFile(byte[] source, String destination)throws FileNotFoundException,IOException{		
        ArrayList result = new ArrayList();
        String separator= File.separator;
        ZipInputStream inputStream = new ZipInputStream(new ByteArrayInputStream(source));        		
        ZipEntry entry=null;
        FileOutputStream fos=null;
        int readBytes=0;
        int iBytesCount=BUFFER_SIZE;
        byte[] buffer;
        // The root ends with a separator so that a sibling such as "/data/out2" does not pass the
        // prefix test for "/data/out".
        String destinationRoot = new File(destination).getCanonicalPath() + separator;
		while (true) {
			entry=inputStream.getNextEntry();
			if (entry==null) break;
			// getCanonicalPath resolves ".." and links, so a name like "../x" is caught by the
			// check below even though this path is built from the raw name.
			File target = new File(destination+separator+entry.getName());
			// reject entries whose name leads outside the destination directory
			if (!target.getCanonicalPath().startsWith(destinationRoot)) {
				// Entries written before the rejected one stay on disk.
				inputStream.close();
				throw new IOException("Invalid zip entry:"+entry.getName());
			}
			// a folder entry is made as a folder, a file entry in its folder
			if (entry.isDirectory()) {
				target.mkdirs();
				continue;
			}
			// The parent is never null here, since the path always holds the separator added
			// above.
			target.getParentFile().mkdirs();
			fos = new FileOutputStream(target);
	        buffer = new byte[iBytesCount];
	        readBytes=inputStream.read(buffer);
	        while (readBytes > -1) {
		        if(readBytes < iBytesCount) {
		        	 fos.write(truncateBuffer(buffer, readBytes));
		        }
		        else {
		        	fos.write(buffer);
		        }		        
		        readBytes = inputStream.read(buffer);
	        }
	        fos.close();
	        inputStream.closeEntry();
	        // Directory entries are not listed, and paths are returned as built, not in canonical
	        // form.
	        result.add(destination+separator+entry.getName());
		}
		inputStream.close();
		return result;
	}
	
	private static byte[] truncateBuffer(byte[] buffer, int size){
		byte[] result =new byte[size]; 
		for (int i=0;i<size;i++) {
			result[i]=buffer[i];
		}
		return result;
	}
	
	
	
	
	/**
     * Filter and returns from a listing of files then ones which have the specified filename pattern and which is accessible in write mode.  
     * This method can wait during a specific timeout period for the access of a candidate file.
     * @param listOfFile the list of file to process. 
     * @param listOfFilenamePattern an array of regex filename patterns. it is used by matching the name of each file of listOfFile. Only files matching patterns are kept in the result.
     * @param checkAccess when true,this parameter force the filter to check which file is accessible in write mode. Otherwise, the file are not.      
     * @param waitAccess this parameter is used by in combination with checkAccess to warn the filter to wait (when true), or not ( when false) until the file is accessible 
     * in write mode.     
     * @param timeout when waitAccess is true, the filter wait until the file are accessible in write mode until a maxinum time defined by this timeout parameter.
     * @return a list of safe File to process.
     */
    public static final ArrayList filterReadableFiles(File listOfFile[],String[] listOfFilenamePattern,boolean checkAccess,boolean waitAccess,long timeout) {
		// The capacity is only a hint, but listOfFilenamePattern must not be null, as every file
		// is matched against it.
		ArrayList res=new ArrayList(listOfFilenamePattern.length);
		for (int i=0;i<listOfFile.length;i++) {
			File f=listOfFile[i];
			// each candidate Fileto process is checked with the filename patterns
			if (isFile(f) && checkFileNamePattern(f.getName(),listOfFilenamePattern)) {
				if (checkAccess) {
					// the access has to be checked
					if (!isFileLocked(f)) {
						// a file is currently accessible. then this file is accepted
						res.add(f);						
					}					
					else {
						// a file is not currently accessible. 
						if (!waitAccess){
							// waitAccess is false. the file can't be added in the filterd list.
							log.warn("Unable to have read/write access to '"+f.getName()+"'. This file won't be proccessed");
							
						}
						else {
							// waitAccess is true. Then we wait for availability
							// this step start by watching a timeout period.
							long now1   = System.currentTimeMillis();
							// The timeout counts from the first wait and is tested only after each
							// one second sleep. With timeout 2500 the tests fall near 1000, 2000
							// and 3000 ms, and the third ends the loop. A timeout of zero or less
							// still costs one sleep.
							boolean exit= false;
							// now we are waiting during the timeout period or until the file is accessible
							while (isFileLocked(f) && (!exit)) {
								log.warn("Waiting read/write access to '"+f.getName()+"' ...");
								try{	    	
    					    		Thread.sleep(1000); 
    					    	}catch(InterruptedException e) {
    					    		// stop waiting, and keep the interrupt for the caller
    					    		Thread.currentThread().interrupt();
    					    		// With the interrupt flag kept, Thread.sleep throws at once
    					    		// for every later locked file, so those files are rejected
    					    		// without waiting.
    					    		exit=true;
    					    		break;
    					    	}
    					    	long now2 = System.currentTimeMillis();
    					    	// we warn the fact that the timeout has been reached
    					    	exit=(((now2-now1) > timeout));
							}
							// we check if we have read/write access before the timeout
							if (!exit) {
								// we have read/write access before timeout. the file to process is accepted
								res.add(f); 								
								log.info("ACCES '"+f.getName()+"' ... DONE.");
							}
							else {
								
								// we don't have read/write access before timout. The messag is not accepted
								log.warn("ACCES '"+f.getName()+"' ... TIMEOUT.");
							}
						}
					}
				}
				else {
					// the access is not checked. then the file to process is accepted
					res.add(f);
				}
			}			
		}//for
		return res;
    }
    
    /**
     * Return false if a file is writable and readable. Return true  if a file is locked (already open for write operation)
     * @param f the file to test
     */
    public static final boolean isFileLocked(File f){
		// Missing paths and directories count as not locked; testing this first also keeps the
		// "rw" open below from creating a file.
		if (!isFile(f)) return false;
		
		
		// Case of zipentry contained in jar file
		if (ZipFileAccess.isValidZipEntry(f)){
			// A zip entry that cannot be read counts as locked.
			try{
				ZipFileAccess.readZipEntry(f);
			} catch(Exception all){
				return true;
			}
			// the entry is read: the lock to check is the archive's
			f = ZipFileAccess.getContainingZip(f);
		}
		
		RandomAccessFile raf=null;
		try {
			// Mode "rw" also fails for a file without write permission, so such a file is reported
			// as locked.
			raf = new RandomAccessFile(f, "rw");
		}
		catch (Exception all) {
			return true;
		}
		finally {
			try{
				if(raf!=null) {raf.close();}
			}
			catch(Exception ee){}
		}
		return false;

		
	}
    
    /**
     * Returns the given files as a list. The patterns, waitAccess, timeout and logger
     * parameters are not used: no file is filtered out.
     * @param listOfFile the list of files to process. 
     * @param patternsOfFilenameToInclude not used
     * @param patternsOfFilenameToExclude not used
     * @param waitAccess not used
     * @param timeout not used
     * @param logger not used
     * @return a list of File to process.
     */
    public static final ArrayList filterFilesToRead(File listOfFile[],String[] patternsOfFilenameToInclude,String[] patternsOfFilenameToExclude,boolean waitAccess,long timeout,boolean logger) {
		ArrayList files=new ArrayList();
		for (int i=0;i<listOfFile.length;i++) {
			files.add(listOfFile[i]);
		}
		return files;
    }
    
    public static final ArrayList filterFilesToRead(File listOfFile[],String[] patternsOfFilenameToInclude,String[] patternsOfFilenameToExclude,boolean waitAccess,long timeout) {
    	return filterFilesToRead(listOfFile,patternsOfFilenameToInclude,patternsOfFilenameToExclude,waitAccess,timeout,false);
    }
    
    /**
     * Returns the files of a directory which have the specified filename patterns.
     * @param directory the directory of files to process. 
     * @param patternsOfFilenameToInclude an array of regex filename patterns. Only files matching patterns are kept in the result.
     * @param patternsOfFilenameToExclude an array of regex filename patterns. Files matching theses patterns are excluded  in the result.
     * @param waitAccess passed on to the list based filter
     * @param timeout passed on to the list based filter
     * @return a list of FIle to process.
     */
    public static final ArrayList filterFilesToRead(File directory,String[] patternsOfFilenameToInclude,String[] patternsOfFilenameToExclude,boolean waitAccess,long timeout) {
    	// FileListFilter takes the exclude patterns first, then the include ones.
    	FileFilter filter = new FileListFilter(patternsOfFilenameToExclude,patternsOfFilenameToInclude);
    	// listFiles returns null when the directory does not exist or cannot be listed, and the
    	// list variant loops over the array directly, so directory must be a readable directory.
    	return filterFilesToRead(directory.listFiles(filter),patternsOfFilenameToInclude,patternsOfFilenameToExclude,waitAccess,timeout);
    }
    
    /**
     * Returns the files of a directory which have the specified filename patterns.
     * @param directory the directory of files to process. 
     * @param patternsOfFilenameToInclude an array of regex filename patterns. Only files matching patterns are kept in the result.
     * @param patternsOfFilenameToExclude an array of regex filename patterns. Files matching theses patterns are excluded  in the result.
     * @param waitAccess passed on to the list based filter
     * @param timeout passed on to the list based filter
     * @param logger passed on to the list based filter
     * @return a list of FIle to process.
     */
    public static final ArrayList filterFilesToRead(File directory,String[] patternsOfFilenameToInclude,String[] patternsOfFilenameToExclude,boolean waitAccess,long timeout,boolean logger) {
    	FileFilter filter = new FileListFilter(patternsOfFilenameToExclude,patternsOfFilenameToInclude);
    	return filterFilesToRead(directory.listFiles(filter),patternsOfFilenameToInclude,patternsOfFilenameToExclude,waitAccess,timeout,logger);
    }
    
    public static final boolean matchPatern(File file,String[] patternsOfFilename) {
    	// A null array accepts anything, even a path that is not a file; an empty array accepts
    	// nothing.
    	if (patternsOfFilename == null) return true;
		return ((isFile(file)) && (checkFileNamePattern(file.getName(),patternsOfFilename)));
    }
    
	/**
	 * String.matches needs the whole name to match a Java regex, so "*.xml" is not valid and
	 * ".*\\.xml" is needed; an empty array matches nothing.
	 */
	public static final boolean checkFileNamePattern(String fileName,String[] listOfFilenamePattern) {
		for (int i=0;i<listOfFilenamePattern.length;i++) {
			if (fileName.matches(listOfFilenamePattern[i])) {
				return true;
			}
		}
		return false;
	}
	
	
	public static final String buildFilePathname(String directory,String filename) {
		StringBuffer buffer=new StringBuffer(directory);
		// The regex holds only when the last character is a word character, so every other
		// trailing character is stripped, not only separators: "/data/in/" and "/data/in." both
		// give "/data/in" plus separator plus filename. An empty or all-separator directory leaves
		// just the separator before filename.
		String regex=".*\\w{1}";
		// clear the buffer from trailing separatorChar
		while(buffer.length() > 0 && !buffer.toString().matches(regex)) {
			buffer.deleteCharAt(buffer.length()-1);
		}
		buffer.append(FILE_SEPARATOR);
		buffer.append(filename);
		return buffer.toString();
	}
	
	public static final String buildStampedFilename(String filename,String pattern) {
		StringBuffer buffer   = new StringBuffer(filename);
		Date stamp            = new Date();
		SimpleDateFormat sdf  = new SimpleDateFormat(pattern);
		// The stamp goes before the last dot, or in front when there is none: "report.xml" becomes
		// "report" + stamp + ".xml", and "report" becomes stamp + "report". The pattern must be
		// valid for SimpleDateFormat.
		int index = buffer.lastIndexOf(".");							
		if (index != -1) {
			buffer.insert(index,sdf.format(stamp));
		}
		else {
			buffer.insert(0,sdf.format(stamp));
		}
		return buffer.toString();		
	}
	
	public static final File buildStampedFilename(File file,String pattern) {
		// The parent of the absolute path is used, so a relative file gets the current directory
		// as its folder.
		String absolutePath   = file.getAbsoluteFile().getParentFile().getAbsolutePath();
		String stampedFilename=buildStampedFilename(file.getName(),pattern);
		return new File(buildFilePathname(absolutePath,stampedFilename));		
	}
	
	/**
	 * Returns a file which doesn't exist yet, adding a "_n" suffix to the name if needed
	 * @param f The file which be verify
	 * @return A File which doesn't exist
	 */
	public static File getNonExistingFileName(File f) {
		File res=f;
		if (isFile(res)) {
			int i=1;
			do {
				// The suffix is always built from the original f, so the candidates are "a_1.txt",
				// "a_2.txt" and so on, never "a_1_2.txt". Only files and zip entries count as
				// taken, not a directory of that name. A suffixed result has an absolute path.
				res=insertIntoFilename(f,"_"+Integer.toString(i));
				i++;
			}
			while (isFile(res));
		}
		return res;
	}											
	
		
	/**
	 * Insert a string before the last dot of a file name, or append it when there is no dot.
	 * @param filename the file name
	 * @param stringToInsert the string to insert
	 * @return the modified file name
	 */
	public static String insertIntoFilename(String filename,String stringToInsert) {
		StringBuffer fullPathname = new StringBuffer(filename);
		int index = fullPathname.lastIndexOf(".");							
		// a dot before the last separator belongs to a folder name
		if (index == -1 || index < fullPathname.lastIndexOf(FILE_SEPARATOR)) {
			fullPathname.append(stringToInsert);
		}
		else {
			// "x.tar.gz" with "_1" gives "x.tar_1.gz"; "/a.b/c" gives "/a.b/c_1".
			fullPathname = fullPathname.insert(index, stringToInsert);
		}
		return fullPathname.toString();
	}
	
	/**
	 * Write a string of character in the name of a file.
	 * @param f The File, which string characters have to insert in file name
	 * @param stringToInsert String to write
	 * @return A file with inserted string
	 */
	public static File insertIntoFilename(File f,String stringToInsert) {
		return new File(insertIntoFilename(f.getAbsolutePath(),stringToInsert));
	}
	
	/**
	 * Rename a file into another.
	 * @param fileToRename the file to rename.
	 * @param newName the new name of the file
	 * @param preserve when true, check if the newName file already exists, then if so the new file name is modified.
	 * On other words, preserve=true means we do not overwrite existing file.
	 * @return the renamed file
	 * @throws IOException where the move failed.
	 */
	public static File renameFile(File fileToRename,File newName,boolean preserve) throws IOException {
		// case where we don't want to overwrite the newName file
		if (preserve) newName=getNonExistingFileName(newName);
		// case where we want to overwrite the newName file
		else if (isFile(newName)) {
			// The existing target is removed before the move, since what File.renameTo does with
			// an existing target depends on the platform.
			deleteFile(newName,true);
		}
		if (ZipFileAccess.isValidZipEntry(fileToRename)){
			ZipFileAccess.renameZipEntry(fileToRename,newName);
		}
		else {
			if (!fileToRename.renameTo(newName)) {
				throw new IOException("Impossible de renommer le fichier:"+fileToRename.getAbsolutePath());
		    }
		}
		// With preserve the returned file may differ from newName by a "_n" suffix.
		return newName;
	}
	
	
	
	/**
	 * Create a new file
	 * @param fileToCreate the complete pathname of the file to create
	 * @param preserve if false, and the file to create already exist, then create the file overwriting the existing file.
	 * On other words, preserve=true means we do not overwrite existing file.
	 * @throws IOException
	 */	
	public static File createFile(File fileToCreate,boolean preserve) throws IOException{
		// we check that the file doesn't exist
		if (preserve) {
			// The chosen name may carry a "_n" suffix; callers must use the returned file.
			fileToCreate = getNonExistingFileName(fileToCreate);
		}
		else {
			// check if the file already exists
			if ((fileToCreate.exists()) && (fileToCreate.isFile())) {
				// we try to delete the file
				if (!fileToCreate.delete()) throw new IOException("Le fichier:"+fileToCreate.getAbsolutePath()+" n'a pas pu être supprimé.");
			}
		}
		File parentDir = fileToCreate.getAbsoluteFile().getParentFile();
		// create parent directory if needed
		if(!parentDir.exists()){
			// The loop stops when numTentative reaches 3, so mkdirs is tried at most twice, with a
			// 500 ms pause after each failure.
			int nbTentative = 3;
			int numTentative = 1;
			while(nbTentative != numTentative){
				if(!parentDir.mkdirs()){
					// report problem to creat drectory
					numTentative++;
					// sleep
					try{
						Thread.sleep(500);
					}catch(InterruptedException ex){}
				}else{
					break;
				}
			}
			// A failed mkdirs is accepted when the folder exists anyway, for instance made
			// meanwhile by another thread.
			if(!parentDir.exists() && !parentDir.isDirectory())throw new IOException("\tImpossible de creer le repertoire " + parentDir.getAbsolutePath() + ".");
		}
	  // createNewFile returns false when the name is taken, by a directory or by a file made after
	  // the checks above.
	  if (!fileToCreate.createNewFile()) {
		throw new IOException("impossible de créer le fichier:"+fileToCreate.getAbsolutePath());
	  }
	  return fileToCreate;
	} 
	
	public static File copyFile(File source,File destination,boolean append,boolean preserve) throws IOException{
		// We have to check if the file exists
		// no source: a destination appended to stays as it is, a preserved one is not overwritten
		if ((source == null) || (!source.exists() && !ZipFileAccess.isValidZipEntry(source))) return (append && !preserve && isFile(destination)) ? destination : createFile(destination,preserve);
		// Without a source, preserve=false and no append replace an existing destination with an
		// empty file.
		byte[] content=readFile(source.getAbsolutePath());
		return writeFile(destination,content,append,preserve);
	}
	
	/**
	 * Write the content into a file.
	 * @param fileToWrite the file to write
	 * @param data the content to write
	 * @param append when true, the data are appended at the end of the file content. On other words
	 * if the file already exists, the first data are the original file content.
	 * then if so, the data are appended to the file. when fals, the file is erased before  the data are 
	 * added to the file.
	 * @param preserve when true, a new file which doesn't exist yet is created to receive the data.
	 * @throws FileNotFoundException if the file can't be created and write.
	 * @throws IOException if the streaming fails or if a problem occurs during the file creation.
	 */
	public static final File writeFile(File fileToWrite,byte [] data,boolean append,boolean preserve) throws IOException{		
		// With preserve a fresh name is created, so append never meets earlier content; without
		// it, FileOutputStream creates or truncates the file but does not create missing parent
		// directories.
		if (preserve) fileToWrite = createFile(fileToWrite,preserve);
		FileOutputStream fw = new FileOutputStream(fileToWrite,append);
		fw.write(data);//for writing...
		fw.close();//to close the file
		return fileToWrite;
	} 
	
	/**
	 * Delete a given file or zip entry. Nothing is done when the file doesn't exist.
	 * @param file the file to delete
	 * @param silent not used
	 * @throws IOException if problem occurs to deleting the file.
	 */
	public static final void deleteFile(File file,boolean silent) throws IOException{
		if ((file == null) || !isFile(file)) return;		
		
		log.debug("Suppression du fichier:"+file.getAbsolutePath());
		
		// A regular file is tried first; anything else that passed isFile is a zip entry.
		if (file.isFile()) {
			if (!file.delete()) {
				throw new IOException("Impossible de supprimer le fichier:"+file.getAbsolutePath());
		    }
		}
		else {
			ZipFileAccess.deleteZipEntry(file);
		}		
	}
	
	/**
	 * Delete all files in the given directory
	 * @param directory A directory in which the files are deleted
	 * @param recursive If the deletion is performed recursively in sub-directory
	 */
	public static final void deleteFilesOfDirectory(File directory,boolean recursive){		
		deleteFilesAndSubDirectories(directory,recursive,true);
	}
	
	/**
	 * The directory itself is never deleted. Without recursive, subdirectories are left as they
	 * are whatever filesOnly says, and failed deletions are ignored.
	 */
	public static final void deleteFilesAndSubDirectories(File directory,boolean recursive,boolean filesOnly){
		if ( (directory == null) || (!directory.exists()) || (!directory.isDirectory()) ) return;
		File[] list=directory.listFiles();
		for (int i=0;i<list.length;i++){
			File f=list[i];
			// if we want to deleted directory
			if (f.isDirectory() && recursive){
				deleteFilesAndSubDirectories(f,recursive,filesOnly);
				// if we only whant supress files
				if (!filesOnly) {
					// File.delete removes only empty folders, so the recursive call empties the
					// folder first; it still stays if anything in it could not be deleted.
					f.delete();
				}
			}else if (f.isFile()){
				f.delete();
			}
		}		
	}
	
	
	/** 
	 * Indicate whether or not a file is a file or a ZipEntry
	 * @param f the file to check
	 */
	public static final boolean isFile(File f){
		// f must not be null.
		return (f.isFile() || ZipFileAccess.isValidZipEntry(f));
	}
}
