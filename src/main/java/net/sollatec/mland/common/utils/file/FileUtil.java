package net.sollatec.mland.common.utils.file;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.sollatec.mland.common.utils.randomutil.RandomUtil;

/**
 * Has no fields, so every method depends only on its arguments and the file system. Errors are
 * printed and reported as false, null or an empty result rather than thrown.
 */
public class FileUtil {

	// -------------------------------------------------------------------------
	// program interface
	public FileUtil() {
	}

	// -------------------------------------------------------------------------
	// public functions
	/*
	 * if the path not exist, or the path is file, it return false otherwise it
	 * return true
	 */
	public boolean validatePath(String directoryPath) {
		File directory = null;
		boolean flag = false;
		try {
			// A null path makes the File constructor throw NullPointerException. It is caught
			// below, so the result is false.
			directory = new File(directoryPath);
			if (directory.exists()) {
				if (!directory.isDirectory())
					return false;
				else
					return true;
			} else
				return false;
		} catch (SecurityException securityException) {
			securityException.printStackTrace();
		} catch (NullPointerException nullPointException) {
			nullPointException.printStackTrace();
		} catch (Exception ioException) {
			ioException.printStackTrace();
		}
		return flag;
	}

	/*
	 * if the directoryPath is exist, or target directory is created
	 * successfully, it return true. Otherwise it return false
	 */
	public boolean createDirectory(String directoryPath) {
		if ((directoryPath == null) || (directoryPath.equals("")))
			return false;
		File directory = null;
		boolean flag = false;
		try {
			directory = new File(directoryPath);
			if (directory.exists()) {
				if (!directory.isDirectory())
					return false;
				else
					return true;
			} else
				flag = directory.mkdirs();
		} catch (SecurityException securityException) {
			securityException.printStackTrace();
		} catch (NullPointerException nullPointException) {
			nullPointException.printStackTrace();
		} catch (Exception ioException) {
			ioException.printStackTrace();
		}
		return flag;
	}

	public boolean writeToFile(String fileName, String content, String encoding) {
		if ((fileName == null) || (fileName.equals("")))
			return false;
		if (content == null)
			return false;
		// A null encoding falls back to "utf-8". An empty content still creates or truncates the
		// file.
		if (encoding == null)
			encoding = "utf-8";
		File file = null;
		boolean flag = false;
		try {
			file = new File(fileName);
			if (file.exists()) {
				if (!file.isFile()) {
					return false;
				}
			} else {
				file.createNewFile();
			}
			// The stream truncates the file before the encoding is checked. An unknown encoding
			// therefore leaves the file empty and returns false.
			FileOutputStream fos = new FileOutputStream(file);
			try {
				OutputStreamWriter out = new OutputStreamWriter(fos, encoding);
				out.write(content);
				out.close();
			} finally {
				fos.close();
			}
			flag = true;
		} catch (SecurityException securityException) {
			securityException.printStackTrace();
		} catch (NullPointerException nullPointException) {
			nullPointException.printStackTrace();
		} catch (Exception ioException) {
			ioException.printStackTrace();
		}
		return flag;
	}

	public boolean appendToFile(String fileName, String content, String encoding) {
		if ((fileName == null) || (fileName.equals("")))
			return false;
		if (content == null)
			return false;
		if (encoding == null)
			encoding = "utf-8";
	
		File file = null;
		boolean flag = false;
	
		try {
			file = new File(fileName);
			if (file.exists()) {
				if (!file.isFile()) {
					return false;
				}
			} else {
				file.createNewFile();
			}
			//append write
			FileOutputStream fos = new FileOutputStream(file,true);
			try {
				OutputStreamWriter out = new OutputStreamWriter(fos, encoding);
				out.write(content);
				out.close();
			} finally {
				fos.close();
			}
			flag = true;
			
		} catch (SecurityException securityException) {
			securityException.printStackTrace();
		} catch (NullPointerException nullPointException) {
			nullPointException.printStackTrace();
		} catch (Exception ioException) {
			ioException.printStackTrace();
		}
		
		return flag;
	}

	/*
	 * write object to a file, the object must be a serizable object
	 * if this action successfully, it return true. If parameter is null or the
	 * object is not serizable or any exception raised, it return false
	 */
	public boolean writeObject(Object object, String fileName) {
		if (object == null || (fileName.equals("")))
			return false;
		boolean flag = false;
		try {
			ObjectOutputStream output = new ObjectOutputStream(
					new FileOutputStream(fileName));
			// A non-serializable object throws an IOException caught below, and any partly written
			// file remains.
			output.writeObject(object);
			output.close();
			flag = true;
		} catch (SecurityException securityException) {
			securityException.printStackTrace();
		} catch (FileNotFoundException fileNotFoundException) {
			fileNotFoundException.printStackTrace();
		} catch (NullPointerException nullPointException) {
			nullPointException.printStackTrace();
		} catch (IOException ioException) {
			ioException.printStackTrace();
		} catch (Exception ioException) {
			ioException.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * read the content of a text-file to a string, every line is followed by " \r\n "
	 * @param filePath
	 * @return
	 */
	public String readAsText(String filePath){
		String buffer = "";
		if((filePath==null)||(filePath.equals("")))
			return buffer;
		try {
			File file = new File(filePath);
			if (file.exists()) {
				FileReader fileReader = new FileReader(file);
				BufferedReader bufferReader = new BufferedReader(fileReader);
				String tempBuffer = "";
				while ((tempBuffer = bufferReader.readLine()) != null){
					// Each line gets " \r\n " (space, CR, LF, space) and the original line endings
					// are lost. Example: "a\nb" gives "a \r\n b \r\n ". FileReader uses the
					// platform default charset. A missing file gives "".
					buffer += tempBuffer + " \r\n ";
				}
				bufferReader.close();
			} else {
				return buffer;
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return buffer;
	}
	/**
	 * read the file as binary mode, and the return value is byte array
	 * @param filePath
	 * @return
	 */
	public byte[] readAsBytes(String filePath){
		if((filePath==null)||(filePath.equals("")))
			return null;
		byte[] result = null;
		try {
			File file = new File(filePath);
			if(file.exists()){
				FileInputStream fis = new FileInputStream(file);
				DataInputStream dis = new DataInputStream(fis);
				// The array is sized from file.length() cast to int. readFully needs exactly that
				// many bytes, so the file must fit an int-length array and not shrink before the
				// read. A missing file gives null.
				result = new byte[(int) file.length()];
				dis.readFully(result);
				dis.close();
				fis.close();
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return result;
	}
	/**
	 * write file as binary mode
	 * @param filePath
	 * @param fileBytes
	 * @return
	 */
	public boolean writeAsBytes(String filePath, byte[] fileBytes){
		if((filePath==null)||(filePath.equals("")))
			return false;
		boolean flag = false;
		try {
			File file = new File(filePath);
			// Never overwrites: an existing path, whether a file or a directory, returns false
			// without writing.
			if(file.exists()){
				flag = false;
			}else{
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(fileBytes);
				fos.flush();
				fos.close();
				flag = true;
			}
		}  catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return flag;
	}
	/**
	 * write content to the end of the given target binary file
	 * @param filePath
	 * @param fileBytes
	 * @return
	 */
	public boolean appendAsBytes(String filePath, byte[] fileBytes){
		if((filePath==null)||(filePath.equals("")))
			return false;
		boolean flag = false;
		try {
			File file = new File(filePath);
			// A missing file is created by the append stream. Only an existing non-file is
			// refused.
			if(file.exists() && !file.isFile()){
				flag = false;
			}else{
				//append write
				FileOutputStream fos = new FileOutputStream(file,true);
				fos.write(fileBytes);
				fos.flush();
				fos.close();
				flag = true;
			}
		}  catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return flag;
	}
	
	/*
	 * read object from a file, return the object. If any exception raised,
	 * return null.
	 */
	public Object readObject(String fileName) {
		if (fileName.equals("")) {
			return null;
		}
		Object object = null;
		try {
			ObjectInputStream input = new ObjectInputStream(
					new FileInputStream(fileName));
			// A null return cannot distinguish a stored null from a failure.
			object = input.readObject();
			input.close();
		} catch (SecurityException securityException) {
			securityException.printStackTrace();
		} catch (FileNotFoundException fileNotFoundException) {
			fileNotFoundException.printStackTrace();
		} catch (NullPointerException nullPointException) {
			nullPointException.printStackTrace();
		} catch (ClassNotFoundException classNotFoundException) {
			classNotFoundException.printStackTrace();
		} catch (IOException ioException) {
			ioException.printStackTrace();
		}
		return object;
	}

	/*
	 * if the directoryPath is not exist, or target directory is deleted
	 * successfully, it return true. Otherwise it return false
	 */
	public boolean deleteDirectory(String directoryPath) {
		if (directoryPath == null || (directoryPath.equals("")))
			return false;
		File directory = null;
		boolean flag = false;
		try {
			directory = new File(directoryPath);
			if (!directory.exists()) {
				return true;
			} else {
				if (!directory.isDirectory())
					return false;
				else
					flag = directory.delete();
			}
		} catch (SecurityException securityException) {
			securityException.printStackTrace();
		} catch (NullPointerException nullPointException) {
			nullPointException.printStackTrace();
		} catch (Exception ioException) {
			ioException.printStackTrace();
		}
		return flag;
	}

	public boolean isDirectoryExist(String directoryPath) {
		if (directoryPath == null || directoryPath.equals(""))
			return false;
		File directory = null;
		try {
			directory = new File(directoryPath);
			if (directory.exists()) {
				if (!directory.isDirectory())
					return false;
				else
					return true;
			} else
				return false;
		} catch (SecurityException securityException) {
			securityException.printStackTrace();
		} catch (NullPointerException nullPointException) {
			nullPointException.printStackTrace();
		} catch (Exception ioException) {
			ioException.printStackTrace();
		}
		return false;
	}

	public boolean isFileExist(String filePath) {
		if (filePath == null || filePath.equals(""))
			return false;
		File file = null;
		try {
			file = new File(filePath);
			if (file.exists()) {
				// Anything that exists and is not a directory counts as a file, which is looser
				// than File.isFile.
				if (file.isDirectory())
					return false;
				else
					return true;
			} else
				return false;
		} catch (SecurityException securityException) {
			securityException.printStackTrace();
		} catch (NullPointerException nullPointException) {
			nullPointException.printStackTrace();
		} catch (Exception ioException) {
			ioException.printStackTrace();
		}
		return false;
	}

	public File getFile(String filePath) {
		if (filePath == null || filePath.equals(""))
			return null;
		File file = null;
		try {
			file = new File(filePath);
			if (file.exists()) {
				if (file.isDirectory())
					return null;
				else
					return file;
			} else
				return null;
		} catch (SecurityException securityException) {
			securityException.printStackTrace();
		} catch (NullPointerException nullPointException) {
			nullPointException.printStackTrace();
		} catch (Exception ioException) {
			ioException.printStackTrace();
		}
		return null;
	}

	public boolean deleteFile(String fileName) {
		if (fileName.equals(""))
			return false;
		File file = null;
		boolean flag = false;
		try {
			file = new File(fileName);
			if (!file.exists()) {
				// A missing file counts as deleted.
				return true;
			} else {
				if (!file.isFile()) {
					return false;
				} else {
					flag = file.delete();
				}
			}
		} catch (SecurityException securityException) {
			securityException.printStackTrace();
		} catch (NullPointerException nullPointException) {
			nullPointException.printStackTrace();
		} catch (Exception ioException) {
			ioException.printStackTrace();
		}
		return flag;
	}

	public boolean renameFile(String fileFullName, String newFileName) {
		if (fileFullName == null || fileFullName.equals(""))
			return false;
		if (newFileName == null || newFileName.equals(""))
			return false;
		File file = null;
		boolean flag = false;
		try {
			// A missing source counts as success. The destination goes in the source's directory.
			// Example: "/data/a.zip" and "b.zip" give "/data/b.zip". A name with no separator
			// renames relative to the working directory.
			file = new File(fileFullName);
			if (!file.exists()) {
				return true;
			} else {
				if (!file.isFile()) {
					return false;
				} else {
					String dest = "";
					if (fileFullName.indexOf(File.separator) != -1) {
						dest = fileFullName.substring(0, fileFullName
								.lastIndexOf(File.separator));
						dest = dest + File.separator + newFileName;
					} else {
						dest = newFileName;
					}
					File destFile = new File(dest);
					flag = file.renameTo(destFile);
				}
			}
		} catch (SecurityException securityException) {
			securityException.printStackTrace();
		} catch (NullPointerException nullPointException) {
			nullPointException.printStackTrace();
		} catch (Exception ioException) {
			ioException.printStackTrace();
		}
		return flag;
	}

	/*
	 * return the list of file names, if successfully, or null if any exception
	 * 
	 * if the directory is invalid, or any exception raised, return null.
	 * otherwise return the file name list, if the directory have no file
	 * contained, return empty array list
	 */
	public ArrayList<String> getFileNamesInDirectory(String directoryPath) {
		if (directoryPath == null || (directoryPath.equals("")))
			return null;
		File directory = null;
		File[] fileList = null;
		String fileName = "";
		ArrayList<String> fileNameList = new ArrayList<String>();
		try {
			directory = new File(directoryPath);
			if (directory.exists()) {
				if (!directory.isDirectory()) {
					return null;
				} else {
					// listFiles returns files and directories alike, so both names appear. Its
					// order is unspecified.
					fileList = directory.listFiles();
					if (fileList != null) {
						for (int i = 0; i < fileList.length; i++) {
							fileName = fileList[i].getName();
							if (fileName != null && !fileName.equals(""))
								fileNameList.add(fileName);
						}
						return fileNameList;
					} else {
						return fileNameList;
					}
				}
			} else {
				return null;
			}
		} catch (SecurityException securityException) {
			securityException.printStackTrace();
		} catch (NullPointerException nullPointException) {
			nullPointException.printStackTrace();
		} catch (Exception ioException) {
			ioException.printStackTrace();
		}
		return fileNameList;
	}
	
	public ArrayList<File> getFilesInDirectory(String directoryPath) {
		if (directoryPath == null || (directoryPath.equals("")))
			return null;
		File directory = null;
		File[] fileList = null;
		ArrayList<File> files = new ArrayList<File>();
		try {
			directory = new File(directoryPath);
			if (directory.exists()) {
				if (!directory.isDirectory()) {
					return null;
				} else {
					fileList = directory.listFiles();
					if (fileList != null) {
						for (int i = 0; i < fileList.length; i++) {
							if (fileList[i] != null){
								files.add(fileList[i]);
							}
						}
						return files;
					} else {
						return files;
					}
				}
			} else {
				return null;
			}
		} catch (SecurityException securityException) {
			securityException.printStackTrace();
		} catch (NullPointerException nullPointException) {
			nullPointException.printStackTrace();
		} catch (Exception ioException) {
			ioException.printStackTrace();
		}
		return files;
	}

	/*
	 * return the list of all the files in given directory, with the given
	 * prefix, if successfully, or null if any exception
	 * 
	 * if the directory is invalid, or any exception raised, return null.
	 * otherwise return the file list, if the directory have no file contained,
	 * return empty array list
	 */
	public ArrayList<File> getFilesInDirectory(String directoryPath,String fileNamePrefix) {
		if (directoryPath == null || (directoryPath.equals("")))
			return null;
		if (fileNamePrefix == null || (fileNamePrefix.equals("")))
			return null;
		File directory = null;
		File[] fileList = null;
		String fileName = "";
		ArrayList<File> files = new ArrayList<File>();
		try {
			directory = new File(directoryPath);
			if (directory.exists()) {
				if (!directory.isDirectory()) {
					return null;
				} else {
					fileList = directory.listFiles();
					if (fileList != null) {
						for (int i = 0; i < fileList.length; i++) {
							if (fileList[i] != null) {
								fileName = fileList[i].getName();
								// The prefix match ignores case using the default locale, and
								// directories whose names match are included.
								if (fileName.toLowerCase().startsWith(fileNamePrefix.toLowerCase())) {
									files.add(fileList[i]);
								}
							}
						}
						return files;
					} else {
						return files;
					}
				}
			} else {
				return null;
			}
		} catch (SecurityException securityException) {
			securityException.printStackTrace();
		} catch (NullPointerException nullPointException) {
			nullPointException.printStackTrace();
		} catch (Exception ioException) {
			ioException.printStackTrace();
		}
		return files;
	}

	/*
	 * return the list of directory names, if successfully, or null if any
	 * exception
	 * 
	 * if the directory is invalid, or any exception raised, return null.
	 * otherwise return the directory name list, if the directory's parent
	 * directory have no directory contained, return empty array list
	 */
	public ArrayList<String> getDirNamesInDirectory(String directoryPath) {
		if (directoryPath == null || (directoryPath.equals("")))
			return null;
		File directory = null;
		File[] dirList = null;
		String dirName = "";
		ArrayList<String> dirNameList = new ArrayList<String>();
		try {
			directory = new File(directoryPath);
			if (directory.exists()) {
				if (!directory.isDirectory()) {
					return null;
				} else {
					dirList = directory.listFiles();
					if (dirList != null) {
						for (int i = 0; i < dirList.length; i++) {
							if (dirList[i].isDirectory()) {
								dirName = dirList[i].getName();
								if (dirName != null && !dirName.equals(""))
									dirNameList.add(dirName);
							}
						}
						return dirNameList;
					} else {
						return dirNameList;
					}
				}
			} else {
				return null;
			}
		} catch (SecurityException securityException) {
			securityException.printStackTrace();
		} catch (NullPointerException nullPointException) {
			nullPointException.printStackTrace();
		} catch (Exception ioException) {
			ioException.printStackTrace();
		}
		return dirNameList;
	}

	/*
	 * return the list of file names which are last modified before the given
	 * date, if successfully, or null if any exception
	 * 
	 * if the directory or date is invalid, or any exception raised, return
	 * null. otherwise return the file name list, if the directory have no file
	 * contained, return empty array list
	 */
	public ArrayList<String> getPrevFileNamesInDirectory(String directoryPath,
			Date date) {
		if (directoryPath == null || (directoryPath.equals("")))
			return null;
		if (date == null)
			return null;
		File directory = null;
		File[] fileList = null;
		String fileName = "";
		long lastModified = 0;
		Date lastDate = null;
		ArrayList<String> fileNameList = new ArrayList<String>();
		try {
			directory = new File(directoryPath);
			if (directory.exists()) {
				if (!directory.isDirectory()) {
					return null;
				} else {
					fileList = directory.listFiles();
					if (fileList != null) {
						for (int i = 0; i < fileList.length; i++) {
							fileName = fileList[i].getName();
							lastModified = fileList[i].lastModified();
							lastDate = new Date(lastModified);
							// "Not after" includes files modified exactly at the given date.
							// lastModified() returns 0 when the time cannot be read, and such
							// entries count as older than any later date.
							if (!lastDate.after(date)) {
								if (fileName != null && !fileName.equals(""))
									fileNameList.add(fileName);
							}
						}
						return fileNameList;
					} else {
						return fileNameList;
					}
				}
			} else {
				return null;
			}
		} catch (SecurityException securityException) {
			securityException.printStackTrace();
		} catch (NullPointerException nullPointException) {
			nullPointException.printStackTrace();
		} catch (Exception ioException) {
			ioException.printStackTrace();
		}
		return fileNameList;
	}

	/*
	 * return the list of directory names which are last modified before the
	 * given date, if successfully, or null if any exception
	 * 
	 * if the directory or date is invalid, or any exception raised, return
	 * null. otherwise return the directory name list, if the directory's parent
	 * directory have no directory contained, return empty array list
	 */
	public ArrayList<String> getPrevDirNamesInDirectory(String directoryPath,
			Date date) {
		if (directoryPath == null || (directoryPath.equals("")))
			return null;
		if (date == null)
			return null;
		File directory = null;
		File[] dirList = null;
		String dirName = "";
		long lastModified = 0;
		Date lastDate = null;
		ArrayList<String> dirNameList = new ArrayList<String>();
		try {
			directory = new File(directoryPath);
			if (directory.exists()) {
				if (!directory.isDirectory()) {
					return null;
				} else {
					dirList = directory.listFiles();
					if (dirList != null) {
						for (int i = 0; i < dirList.length; i++) {
							if (dirList[i].isDirectory()) {
								dirName = dirList[i].getName();
								lastModified = dirList[i].lastModified();
								lastDate = new Date(lastModified);
								if (!lastDate.after(date)) {
									if (dirName != null
											&& !dirName.equals(""))
										dirNameList.add(dirName);
								}
							}
						}
						return dirNameList;
					} else {
						return dirNameList;
					}
				}
			} else {
				return null;
			}
		} catch (SecurityException securityException) {
			securityException.printStackTrace();
		} catch (NullPointerException nullPointException) {
			nullPointException.printStackTrace();
		} catch (Exception ioException) {
			ioException.printStackTrace();
		}
		return dirNameList;
	}

	/*
	 * return the list of file names which are last modified after the given
	 * date, if successfully, or null if any exception
	 * 
	 * if the directory or date is invalid, or any exception raised, return
	 * null. otherwise return the file name list, if the directory have no file
	 * contained, return empty array list
	 */
	public ArrayList<String> getAfwdFileNamesInDirectory(String directoryPath,
			Date date) {
		if (directoryPath == null || (directoryPath.equals("")))
			return null;
		if (date == null)
			return null;
		File directory = null;
		File[] fileList = null;
		String fileName = "";
		long lastModified = 0;
		Date lastDate = null;
		ArrayList<String> fileNameList = new ArrayList<String>();
		try {
			directory = new File(directoryPath);
			if (directory.exists()) {
				if (!directory.isDirectory()) {
					return null;
				} else {
					fileList = directory.listFiles();
					if (fileList != null) {
						for (int i = 0; i < fileList.length; i++) {
							fileName = fileList[i].getName();
							lastModified = fileList[i].lastModified();
							lastDate = new Date(lastModified);
							// Strictly after. An entry stamped exactly at the given date is left
							// out.
							if (lastDate.after(date)) {
								if (fileName != null && !fileName.equals(""))
									fileNameList.add(fileName);
							}
						}
						return fileNameList;
					} else {
						return fileNameList;
					}
				}
			} else {
				return null;
			}
		} catch (SecurityException securityException) {
			securityException.printStackTrace();
		} catch (NullPointerException nullPointException) {
			nullPointException.printStackTrace();
		} catch (Exception ioException) {
			ioException.printStackTrace();
		}
		return fileNameList;
	}

	/*
	 * return the list of directory names which are last modified after the
	 * given date, if successfully, or null if any exception
	 * 
	 * if the directory or date is invalid, or any exception raised, return
	 * null. otherwise return the directory name list, if the directory's parent
	 * directory have no directory contained, return empty array list
	 */
	public ArrayList<String> getAfwdDirNamesInDirectory(String directoryPath,
			Date date) {
		if (directoryPath == null || (directoryPath.equals("")))
			return null;
		if (date == null)
			return null;
		File directory = null;
		File[] dirList = null;
		String dirName = "";
		long lastModified = 0;
		Date lastDate = null;
		ArrayList<String> dirNameList = new ArrayList<String>();
		try {
			directory = new File(directoryPath);
			if (directory.exists()) {
				if (!directory.isDirectory()) {
					return null;
				} else {
					dirList = directory.listFiles();
					if (dirList != null) {
						for (int i = 0; i < dirList.length; i++) {
							if (dirList[i].isDirectory()) {
								dirName = dirList[i].getName();
								lastModified = dirList[i].lastModified();
								lastDate = new Date(lastModified);
								if (lastDate.after(date)) {
									if (dirName != null
											&& !dirName.equals(""))
										dirNameList.add(dirName);
								}
							}
						}
						return dirNameList;
					} else {
						return dirNameList;
					}
				}
			} else {
				return null;
			}
		} catch (SecurityException securityException) {
			securityException.printStackTrace();
		} catch (NullPointerException nullPointException) {
			nullPointException.printStackTrace();
		} catch (Exception ioException) {
			ioException.printStackTrace();
		}
		return dirNameList;
	}

	/*
	 * delete directories and files which last modified before the given date,
	 * in the given directory
	 */
	public void deletePrevFilesInDirectory(String directoryPath, Date date) {
		if (directoryPath == null || (directoryPath.equals("")))
			return;
		if (date == null)
			return;
		File directory = null;
		File[] fileList = null;
		long lastModified = 0;
		Date lastDate = null;
		ArrayList<File> tempFileList = new ArrayList<File>();
		try {
			directory = new File(directoryPath);
			if (directory.exists()) {
				if (!directory.isDirectory()) {
					return;
				} else {
					fileList = directory.listFiles();
					if (fileList != null) {
						// Collects all matches before deleting anything. Files and directories are
						// both candidates, but File.delete removes only empty directories, so
						// non-empty ones stay. Failures are not reported.
						for (int i = 0; i < fileList.length; i++) {
							lastModified = fileList[i].lastModified();
							lastDate = new Date(lastModified);
							if (!lastDate.after(date)) {
								tempFileList.add(fileList[i]);
							}
						}
					}
					if (tempFileList.isEmpty())
						return;
					File file = null;
					Iterator<File> iterator = tempFileList.iterator();
					while (iterator.hasNext()) {
						file = iterator.next();
						if (file == null)
							continue;
						file.delete();
					}
				}
			} else {
				return;
			}
		} catch (SecurityException securityException) {
			securityException.printStackTrace();
		} catch (NullPointerException nullPointException) {
			nullPointException.printStackTrace();
		} catch (Exception ioException) {
			ioException.printStackTrace();
		}
	}

	/*
	 * delete directories and files which last modified after the given date, in
	 * the given directory
	 */
	public void deleteAfwdFilesInDirectory(String directoryPath, Date date) {
		if (directoryPath == null || (directoryPath.equals("")))
			return;
		if (date == null)
			return;
		File directory = null;
		File[] fileList = null;
		long lastModified = 0;
		Date lastDate = null;
		ArrayList<File> tempFileList = new ArrayList<File>();
		try {
			directory = new File(directoryPath);
			if (directory.exists()) {
				if (!directory.isDirectory()) {
					return;
				} else {
					fileList = directory.listFiles();
					if (fileList != null) {
						for (int i = 0; i < fileList.length; i++) {
							lastModified = fileList[i].lastModified();
							lastDate = new Date(lastModified);
							if (lastDate.after(date)) {
								tempFileList.add(fileList[i]);
							}
						}
					}
					if (tempFileList.isEmpty())
						return;
					File file = null;
					Iterator<File> iterator = tempFileList.iterator();
					while (iterator.hasNext()) {
						file = iterator.next();
						if (file == null)
							continue;
						file.delete();
					}
				}
			} else {
				return;
			}
		} catch (SecurityException securityException) {
			securityException.printStackTrace();
		} catch (NullPointerException nullPointException) {
			nullPointException.printStackTrace();
		} catch (Exception ioException) {
			ioException.printStackTrace();
		}
	}

	/*
	 * return the list of the names of all the files in the given directory,
	 * path is the relative path, if successfully, or null if any exception
	 * 
	 * if the directory is invalid, or any exception raised, return null.
	 * otherwise return the file name list, if the directory's parent directory
	 * have no directory contained, return empty array list
	 */
	public ArrayList<String> getAllFilesInDirectory(String directoryPath, String path) {
		if (directoryPath == null || (directoryPath.equals("")))
			return null;
		if (path == null)
			path = "";
		File directory = null;
		String[] nameList = null;
		File temp = null;
		ArrayList<String> nameArray = new ArrayList<String>();
		ArrayList<String> tempArray = null;
		try {
			directory = new File(directoryPath);
			if (directory.exists()) {
				if (!directory.isDirectory()) {
					return null;
				} else {
					nameList = directory.list();
					if (nameList != null) {
						for (int i = 0; i < nameList.length; i++) {
							temp = new File(directoryPath + File.separator	+ nameList[i]);
							if (temp != null && temp.isFile()) {
								if (!path.equals("")) {
									nameArray.add(path + File.separator+ nameList[i]);
								} else {
									nameArray.add(nameList[i]);
								}
							}
							if (temp != null && temp.isDirectory()) {
								if (!path.equals("")) {
									// path accumulates the relative prefix across the recursion.
									// Example: "/d" holding x.txt and sub/y.txt, called with "",
									// gives "x.txt" and "sub" + separator + "y.txt". Only files
									// are listed, not directories.
									tempArray = getAllFilesInDirectory(directoryPath + File.separator + nameList[i],path + File.separator + nameList[i]);
								} else {
									tempArray = getAllFilesInDirectory(directoryPath + File.separator+ nameList[i], nameList[i]);
								}
								if (tempArray != null)
									nameArray.addAll(tempArray);
							}
						}
						return nameArray;
					} else {
						return nameArray;
					}
				}
			} else {
				return null;
			}
		} catch (SecurityException securityException) {
			securityException.printStackTrace();
		} catch (NullPointerException nullPointException) {
			nullPointException.printStackTrace();
		} catch (Exception ioException) {
			ioException.printStackTrace();
		}
		return nameArray;
	}

	/*
	 * return the list of the full paths of all the directories in the given
	 * directory, if successfully, or null if any exception
	 * 
	 * if the directory is invalid, or any exception raised, return null.
	 * otherwise return the directory list, if the directory's parent
	 * directory have no directory contained, return empty array list
	 */
	public ArrayList<String> getAllDirsInDirectory(String directoryPath, String path) {
		if (directoryPath == null || (directoryPath.equals("")))
			return null;
		if (path == null)
			path = "";
		File directory = null;
		String[] nameList = null;
		File temp = null;
		ArrayList<String> nameArray = new ArrayList<String>();
		ArrayList<String> tempArray = null;
		try {
			directory = new File(directoryPath);
			if (directory.exists()) {
				if (!directory.isDirectory()) {
					return null;
				} else {
					nameList = directory.list();
					if (nameList != null) {
						for (int i = 0; i < nameList.length; i++) {
							temp = new File(directoryPath + File.separator
									+ nameList[i]);
							if (temp != null && temp.isDirectory()) {
								// Entries are full paths built from directoryPath, not from path,
								// which is only passed down. Each parent is added before its
								// children. Example: "/d/a/b" under "/d" gives "/d/a", then
								// "/d/a/b".
								nameArray.add(directoryPath + File.separator+ nameList[i]);
								if (!path.equals("")) {
									tempArray = getAllDirsInDirectory(directoryPath + File.separator + nameList[i], path + File.separator + nameList[i]);
								} else {
									tempArray = getAllDirsInDirectory(directoryPath + File.separator+ nameList[i], nameList[i]);
								}
								if (tempArray != null)
									nameArray.addAll(tempArray);
							}

						}
						return nameArray;
					} else {
						return nameArray;
					}
				}
			} else {
				return null;
			}
		} catch (SecurityException securityException) {
			securityException.printStackTrace();
		} catch (NullPointerException nullPointException) {
			nullPointException.printStackTrace();
		} catch (Exception ioException) {
			ioException.printStackTrace();
		}

		return nameArray;
	}

	/*
	 * transfer the file separator of a file path, return the transfered file
	 * path
	 */
	public String transferFileSeparator(String filePath, String currentSeparator) {
		// currentSeparator names the separator the path uses now. Any value other than "/" or "\"
		// returns the path unchanged.
		if (filePath == null || filePath.equals(""))
			return filePath;
		if (currentSeparator == null || currentSeparator.equals(""))
			return filePath;
		String buffer = "";
		if (currentSeparator.equals("/")) {
			// replaceAll takes a regex, and "\\\\" is both the regex matching one backslash and
			// the replacement that yields one backslash. Example: "a/b/c" with "/" becomes
			// "a\b\c".
			buffer = filePath.replaceAll("/", "\\\\");
		} else if (currentSeparator.equals("\\")) {
			buffer = filePath.replaceAll("\\\\", "/");
		} else {
			buffer = filePath;
		}
		return buffer;
	}

	/** transfer every "/" to "\" and transfer every "\" to "/" */
	public String reverseFileSeparator(String filePath) {
		if (filePath == null || filePath.equals(""))
			return filePath;
		String buffer = "";
		String tempBuffer = "";
		// Swaps character by character. Two replaceAll passes would undo each other. Example:
		// "a/b\c" becomes "a\b/c".
		for (int i = 0; i < filePath.length(); i++) {
			tempBuffer = filePath.substring(i, i + 1);
			if (tempBuffer.equals("/")) {
				tempBuffer = "\\";
			} else if (tempBuffer.equals("\\")) {
				tempBuffer = "/";
			}
			buffer += tempBuffer;
		}
		return buffer;
	}

	/** formalize the file path string, the type should be 0 or 1, 0 format to "\" style 1 format to "/" style */
	public String formalizeFileSeparator(String filePath, int type) {
		if (filePath == null || filePath.equals(""))
			return filePath;
		String buffer = "";
		// type 0 gives backslashes and type 1 gives slashes. Any other value returns the path
		// unchanged.
		if (type == 0) {
			buffer = filePath.replaceAll("/", "\\\\");
		} else if (type == 1) {
			buffer = filePath.replaceAll("\\\\", "/");
		} else {
			buffer = filePath;
		}
		return buffer;
	}

	/*
	 * delete all the files and directories included the given directory, if arrive the bottom directory, return
	 */
	public void deleteAllInDirectory(File path) {
		// Depth-first: the children are deleted before their directory, because File.delete only
		// removes an empty directory. The given path itself is deleted too.
		if (!path.exists())
			return;
		if (path.isFile()) {
			path.delete();
			return;
		}
		File[] files = path.listFiles();
		for (int i = 0; i < files.length; i++) {
			deleteAllInDirectory(files[i]);
		}
		path.delete();
	}

	/*return the simple file name without the path and directory name */
	public String getSimpleFileName(String fileFullName) {
		if (fileFullName == null || fileFullName.equals(""))
			return "";
		// Splits only on the platform separator. Example: "/a/b/c.txt" gives "c.txt" where the
		// separator is "/". A trailing separator gives "".
		if (File.separator.equals("/")) {
			if (fileFullName.indexOf("/") == -1)
				return fileFullName;
			else
				return fileFullName.substring(
						fileFullName.lastIndexOf("/") + 1, fileFullName
								.length());
		} else if (File.separator.equals("\\")) {
			if (fileFullName.indexOf("\\") == -1)
				return fileFullName;
			else
				return fileFullName.substring(fileFullName.lastIndexOf("\\") + 1, fileFullName.length());
		}
		return fileFullName;
	}

	/*return the simple file path without the file name */
	public String getSimpleFilePath(String fileFullName) {
		if (fileFullName == null || fileFullName.equals(""))
			return "";
		// Example: "/a/b/c.txt" gives "/a/b". A file directly under the root, "/c.txt", gives "",
		// the same as a name with no separator.
		if (File.separator.equals("/")) {
			if (fileFullName.indexOf("/") == -1)
				return "";
			else
				return fileFullName.substring(0, fileFullName.lastIndexOf("/"));
		} else if (File.separator.equals("\\")) {
			if (fileFullName.indexOf("\\") == -1)
				return "";
			else
				return fileFullName.substring(0, fileFullName
						.lastIndexOf("\\"));
		}
		return "";
	}

	/*
	 * compress the entire given directory to a zip format file
	 * if autoBackup is true, and the compressed file is already exist, then compressing the given directory, then you will get two files, one zip file and a backup file
	 * if autoBackup is false, and the compressed file is already exist, then do nothing, directly return false
	 * return true if it compress successfully, otherwise return false
	 */
	public boolean compressDictoryToFileAsZip(String compressFileFullName,
			String compressDirectoryPath, boolean autoBackup) {
		if (compressFileFullName == null || compressFileFullName.equals(""))
			return false;
		// isFileExist is false when the name is a directory, so a directory at that path skips the
		// backup and fails later when it is opened for writing.
		if (isFileExist(compressFileFullName)) {// if the compressFile is
			// already exist
			if (autoBackup) {// backup the old file
				// Moves the old archive aside in its own directory as "<name>.<backupTag>.bk".
				RandomUtil randomUtil = new RandomUtil();
				String backupTag = randomUtil.getTimeStamp(
						"yyyyMMddHHmmss", 9999);
				String fileName = this
						.getSimpleFileName(compressFileFullName);
				fileName = fileName + "." + backupTag + ".bk";
				// A backup that cannot be made leaves the old archive as it is.
				if (!this.renameFile(compressFileFullName, fileName))
					return false;
			} else {// if not autoBackup
				return false;
			}
		}
		// The backup rename above has already happened by this point. An empty source path
		// therefore still moves the existing archive aside.
		if (compressDirectoryPath == null
				|| compressDirectoryPath.equals(""))
			return false;
		// Names are paths relative to the source directory, joined with File.separator, and they
		// become the entry names. Empty directories produce no entry. A source with no files
		// returns false before any archive is opened.
		ArrayList<String> nameList = this.getAllFilesInDirectory(
				compressDirectoryPath, "");
		if (nameList == null || nameList.isEmpty())
			return false;
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(
					compressFileFullName);
			ZipOutputStream out = new ZipOutputStream(
					new DataOutputStream(fileOutputStream));
			DataInputStream in = null;
			for (int i = 0; i < nameList.size(); i++) {
				in = new DataInputStream(new FileInputStream(
						compressDirectoryPath + File.separator
								+ nameList.get(i)));
				out.putNextEntry(new ZipEntry(nameList.get(i)));
				int c;
				while ((c = in.read()) != -1) {
					out.write(c);
				}
				in.close();
			}
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * compress directory by nio method
	 * if autoBackup is true, and the compressed file is already exist, then compressing the given directory, then you will get two files, one zip file and a backup file
	 * if autoBackup is false, and the compressed file is already exist, then do nothing, directly return false
	 * return true if it compress successfully, otherwise return false
	 * @param compressFileFullName
	 * @param compressDirectoryPath
	 * @param autoBackup
	 * @return
	 */
	public boolean compressDictoryToFileAsZipByNio(String compressFileFullName,
			String compressDirectoryPath, boolean autoBackup) {
		if (compressFileFullName == null || compressFileFullName.equals(""))
			return false;
		if (isFileExist(compressFileFullName)) {// if the compressFile is
			// already exist
			if (autoBackup) {// backup the old file
				RandomUtil randomUtil = new RandomUtil();
				String backupTag = randomUtil.getTimeStamp(
						"yyyyMMddHHmmss", 9999);
				String fileName = this
						.getSimpleFileName(compressFileFullName);
				fileName = fileName + "." + backupTag + ".bk";
				// A backup that cannot be made leaves the old archive as it is.
				if (!this.renameFile(compressFileFullName, fileName))
					return false;
			} else {// if not autoBackup
				return false;
			}
		}
		if (compressDirectoryPath == null
				|| compressDirectoryPath.equals(""))
			return false;
		ArrayList<String> nameList = this.getAllFilesInDirectory(compressDirectoryPath, "");
			if (nameList == null || nameList.isEmpty())
				return false;
			try {
				FileOutputStream fileOutputStream = new FileOutputStream(compressFileFullName);
				ZipOutputStream zos = new ZipOutputStream(fileOutputStream);
				WritableByteChannel out = Channels.newChannel(zos);
				for (int i = 0; i < nameList.size(); i++) {
					zos.putNextEntry(new ZipEntry(nameList.get(i)));
					FileInputStream fin = new FileInputStream(compressDirectoryPath + File.separator + nameList.get(i));
					FileChannel fc = fin.getChannel();
					// create byte buffer
					ByteBuffer buffer = ByteBuffer.allocate(4096);
					while (true) {
						buffer.clear();
						int r = fc.read(buffer);
						if (r == -1) {
							break;
						}
						buffer.flip();
						// fc.read advanced the position, so flip() alone sets the limit to the
						// bytes read. Example: a 10000-byte file is read as 4096, 4096 and 1808
						// bytes, then -1.
						out.write(buffer);
						while (buffer.hasRemaining()) {
							out.write(buffer);
						}
					}
					fc.close();
					fin.close();
				}
				// Closing the channel closes the ZipOutputStream, which writes the archive's
				// closing records and closes the file stream. Without this the archive cannot be
				// read.
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		return true;
	}
	/**
	 * compress directory by nio method to byte array
	 * @param compressDirectoryPath
	 * @return
	 */
	public byte[] compressDictoryToFileAsZipByNio(String compressDirectoryPath) {
		if (compressDirectoryPath == null
				|| compressDirectoryPath.equals(""))
			return null;
		ArrayList<String> nameList = this.getAllFilesInDirectory(
				compressDirectoryPath, "");
		if (nameList == null || nameList.isEmpty())
			return null;
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			ZipOutputStream zos = new ZipOutputStream(byteArrayOutputStream);
			WritableByteChannel out = Channels.newChannel(zos);
			for (int i = 0; i < nameList.size(); i++) {
				zos.putNextEntry(new ZipEntry(nameList.get(i)));
				FileInputStream fin = new FileInputStream(compressDirectoryPath
						+ File.separator + nameList.get(i));
				FileChannel fc = fin.getChannel();
				// create byte buffer
				ByteBuffer buffer = ByteBuffer.allocate(4096);
				while (true) {
					buffer.clear();
					int r = fc.read(buffer);
					if (r == -1) {
						break;
					}
					buffer.flip();
					out.write(buffer);
					while (buffer.hasRemaining()) {
						out.write(buffer);
					}
				}
				fc.close();
				fin.close();
			}
			// The stream must be closed before toByteArray, or the returned bytes lack the
			// archive's closing records.
			out.close();
			return byteArrayOutputStream.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/*
	 * compress single file to a zip format file
	 * if autoBackup is true, and the compressed file is already exist, then compressing the given file, then you will get two files, one zip file and a backup file
	 * if autoBackup is false, and the compressed file is already exist, then do nothing, directly return false
	 * return true if it compress successfully, otherwise return false
	 */
	public boolean compressFileAsZip(String compressFileFullName,
			String fileFullPath, boolean autoBackup) {
		if (compressFileFullName == null || compressFileFullName.equals(""))
			return false;
		if (isFileExist(compressFileFullName)) {// if the compressFile is
			// already exist
			if (autoBackup) {// backup the old file
				RandomUtil randomUtil = new RandomUtil();
				String backupTag = randomUtil.getTimeStamp(
						"yyyyMMddHHmmss", 9999);
				String fileName = this
						.getSimpleFileName(compressFileFullName);
				fileName = fileName + "." + backupTag + ".bk";
				// A backup that cannot be made leaves the old archive as it is.
				if (!this.renameFile(compressFileFullName, fileName))
					return false;
			} else {// if not autoBackup
				return false;
			}
		}
		if (fileFullPath == null || fileFullPath.equals(""))
			return false;
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(
					compressFileFullName);
			ZipOutputStream out = new ZipOutputStream(
					new DataOutputStream(fileOutputStream));
			DataInputStream in = null;
			in = new DataInputStream(new FileInputStream(fileFullPath));
			// The single entry is named by the file's simple name only, with no directory part.
			out.putNextEntry(new ZipEntry(this.getSimpleFileName(fileFullPath)));
			int c;
			while ((c = in.read()) != -1) {
				out.write(c);
			}
			in.close();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * compress a file with absolute path to a byte array
	 * @param fileFullPath
	 * @return
	 */
	public byte[] compressFileAsZip(String fileFullPath) {
		if (fileFullPath == null || fileFullPath.equals(""))
			return null;
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			ZipOutputStream out = new ZipOutputStream(
					new DataOutputStream(byteArrayOutputStream));
			DataInputStream in = null;
			in = new DataInputStream(new FileInputStream(fileFullPath));
			out.putNextEntry(new ZipEntry(this.getSimpleFileName(fileFullPath)));
			int c;
			while ((c = in.read()) != -1) {
				out.write(c);
			}
			in.close();
			out.close();
			// Called after close so the returned array holds the finished archive.
			return byteArrayOutputStream.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	/*
	 * compress single file to a zip format file by nio
	 * if autoBackup is true, and the compressed file is already exist, then compressing the given file, then you will get two files, one zip file and a backup file
	 * if autoBackup is false, and the compressed file is already exist, then do nothing, directly return false
	 * return true if it compress successfully, otherwise return false
	 */
	public boolean compressFileAsZipByNio(String compressFileFullName,
			String fileFullPath, boolean autoBackup) {
		if (compressFileFullName == null || compressFileFullName.equals(""))
			return false;
		if (isFileExist(compressFileFullName)) {// if the compressFile is
			// already exist
			if (autoBackup) {// backup the old file
				RandomUtil randomUtil = new RandomUtil();
				String backupTag = randomUtil.getTimeStamp("yyyyMMddHHmmss", 9999);
				String fileName = this.getSimpleFileName(compressFileFullName);
				fileName = fileName + "." + backupTag + ".bk";
				// A backup that cannot be made leaves the old archive as it is.
				if (!this.renameFile(compressFileFullName, fileName))
					return false;
			} else {// if not autoBackup
				return false;
			}
		}
		if (fileFullPath == null || fileFullPath.equals(""))
			return false;
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(compressFileFullName);
			ZipOutputStream zos = new ZipOutputStream(fileOutputStream);
			WritableByteChannel out = Channels.newChannel(zos);
			zos.putNextEntry(new ZipEntry(this.getSimpleFileName(fileFullPath)));
			FileInputStream fin = new FileInputStream(fileFullPath);
			FileChannel fc = fin.getChannel();
			// create byte buffer
			ByteBuffer buffer = ByteBuffer.allocate(4096);
			while (true) {
				buffer.clear();
				int r = fc.read(buffer);
				if (r == -1) {
					break;
				}
				buffer.flip();
				out.write(buffer);
				while (buffer.hasRemaining()) {
					out.write(buffer);
				}
			}
			fc.close();
			fin.close();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/*
	 * decompress a zip format file to a directory return true if it decompress
	 * successfully, otherwise return false
	 */
	public boolean deCompressFileAsZipToDictory(InputStream inputStream, String deCompressDirectoryPath) {
		if (deCompressDirectoryPath == null
				|| deCompressDirectoryPath.equals(""))
			return false;
		// The target directory must already exist here; this overload never creates it.
		if (!isDirectoryExist(deCompressDirectoryPath))
			return false;
		try {
			ZipInputStream in = new ZipInputStream(inputStream);
			ZipEntry zipEntry;
			while ((zipEntry = in.getNextEntry()) != null) {
				// The check runs before anything is created for this entry, so a rejected name
				// never touches the file system. It also stops the whole extraction.
				checkEntryPath(deCompressDirectoryPath, zipEntry.getName());
				if (zipEntry.isDirectory()) {
					String name = zipEntry.getName();
					// Directory entry names end with "/", so the last character is dropped.
					// Example: "a/b/" becomes "a/b". mkdir creates only that last level, so its
					// parent must already exist.
					name = name.substring(0, name.length() - 1);
					File f = new File(deCompressDirectoryPath + File.separator	+ name);
					f.mkdir();
				} else {
					String fileFullPath = deCompressDirectoryPath + File.separator + zipEntry.getName();
					// Creates any missing parent directories for a file whose directory entries
					// were not listed before it in the archive. getParent splits on either separator
					// the platform takes, so "/" in entry names counts on Windows too.
					String dirPath = new File(fileFullPath).getParent();
					if (!isDirectoryExist(dirPath)) {
						this.createDirectory(dirPath);
					}
					File f = new File(deCompressDirectoryPath + File.separator + zipEntry.getName());
					// The FileOutputStream below truncates the file, so an existing file with the
					// same name is overwritten.
					f.createNewFile();
					FileOutputStream out = new FileOutputStream(f);
					int availableCount = -1;
					// ZipInputStream.available() returns 1 until the current entry's data is
					// exhausted, then 0. Each pass therefore allocates a one-byte array and reads
					// at most one byte, and the loop ends at the entry's end.
					for (availableCount = in.available(); availableCount != -1 && availableCount != 0; availableCount = in.available()) {
						byte[] bytes = new byte[availableCount];
						int readCount = in.read(bytes);
						// Guards against read reporting the end of the entry before available()
						// has dropped to 0.
						if (readCount == -1)
							break;
						out.write(bytes, 0, readCount);
					}
					out.close();
				}
			}
			// Closing the ZipInputStream also closes the caller's inputStream, but only on the
			// success path.
			in.close();
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
			return false;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * decompress file to directory by nio method
	 * @param inputStream
	 * @param deCompressDirectoryPath
	 * @return
	 */
	public boolean deCompressFileAsZipToDictoryByNio(InputStream inputStream, String deCompressDirectoryPath) {
		if (deCompressDirectoryPath == null || deCompressDirectoryPath.equals(""))
			return false;
		if (!isDirectoryExist(deCompressDirectoryPath))
			return false;
		try {
			ZipInputStream in = new ZipInputStream(inputStream);
			// use buffer to read 
			int BUFFER_SIZE = 4096;
			ZipEntry zipEntry;
			while ((zipEntry = in.getNextEntry()) != null) {
				checkEntryPath(deCompressDirectoryPath, zipEntry.getName());
				if (zipEntry.isDirectory()) {
					String name = zipEntry.getName();
					name = name.substring(0, name.length() - 1);
					File f = new File(deCompressDirectoryPath + File.separator + name);
					f.mkdir();
				} else {
					String fileFullPath = deCompressDirectoryPath + File.separator + zipEntry.getName();
					String dirPath = new File(fileFullPath).getParent();
					if (!isDirectoryExist(dirPath)) {
						this.createDirectory(dirPath);
					}
					File f = new File(deCompressDirectoryPath + File.separator + zipEntry.getName());
					f.createNewFile();
					FileOutputStream out = new FileOutputStream(f);
					ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
					byte[] bufferArray = buffer.array();
					FileChannel destinationChannel = out.getChannel();
					while(true){
						buffer.clear();
						// ZipInputStream.read returns -1 at the end of the current entry, not at
						// the end of the archive. getNextEntry then moves on to the next entry.
						int lim = in.read(bufferArray);
						if(lim == -1){
							break;
						}
						// The bytes went straight into the backing array, not through the buffer,
						// so position is still 0. flip() therefore leaves limit 0, and the next
						// line must set the limit to the byte count. Example: lim = 1000 gives
						// position 0, limit 1000, and exactly those 1000 bytes get written.
						buffer.flip();
						buffer.limit(lim);
						// A channel write may take only part of the buffer. The loop below keeps
						// writing until nothing remains, so no bytes of the chunk are lost.
						destinationChannel.write(buffer);
						while (buffer.hasRemaining()) {
							destinationChannel.write(buffer);
						} 
					}
					destinationChannel.close();
					out.close();
				}
			}
			in.close();
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
			return false;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * decompress a zip format file to a directory 
	 * @param compressFileFullName
	 * @param deCompressDirectoryPath
	 * @return
	 */
	public boolean deCompressFileAsZipToDictory(String compressFileFullName, String deCompressDirectoryPath) {
		if (compressFileFullName == null || compressFileFullName.equals(""))
			return false;
		if (deCompressDirectoryPath == null || deCompressDirectoryPath.equals(""))
			return false;
		if (!isDirectoryExist(deCompressDirectoryPath))
			return false;
		try {
			ZipInputStream in = new ZipInputStream(new FileInputStream(compressFileFullName));
			ZipEntry zipEntry;
			while ((zipEntry = in.getNextEntry()) != null) {
				checkEntryPath(deCompressDirectoryPath, zipEntry.getName());
				if (zipEntry.isDirectory()) {
					String name = zipEntry.getName();
					name = name.substring(0, name.length() - 1);
					File f = new File(deCompressDirectoryPath
							+ File.separator + name);
					f.mkdir();
				} else {
					String fileFullPath = deCompressDirectoryPath + File.separator	+ zipEntry.getName();
					
					String dirPath = new File(fileFullPath).getParent();
					if (!isDirectoryExist(dirPath)) {
						this.createDirectory(dirPath);
					}
					
					File f = new File(deCompressDirectoryPath + File.separator + zipEntry.getName());
					f.createNewFile();
					FileOutputStream out = new FileOutputStream(f);
					
					int b;
					while ((b = in.read()) != -1) {
						out.write(b);
					}
					out.close();
				}
			}
			in.close();
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
			return false;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * decompress file to directory by nio method
	 * @param compressFileFullName
	 * @param deCompressDirectoryPath
	 * @return
	 */
	public boolean deCompressFileAsZipToDictoryByNio(String compressFileFullName, String deCompressDirectoryPath) {
		if (compressFileFullName == null || compressFileFullName.equals(""))
			return false;
		if (deCompressDirectoryPath == null || deCompressDirectoryPath.equals(""))
			return false;
		// Unlike the other extractors, this one creates a missing target directory instead of
		// returning false. A failed creation is not checked here and shows up later as an
		// IOException.
		if (!isDirectoryExist(deCompressDirectoryPath))
			this.createDirectory(deCompressDirectoryPath);
		try {
			ZipInputStream in = new ZipInputStream(new FileInputStream(compressFileFullName));
			// use buffer to read 
			int BUFFER_SIZE = 4096;
			ZipEntry zipEntry;
			while ((zipEntry = in.getNextEntry()) != null) {
				checkEntryPath(deCompressDirectoryPath, zipEntry.getName());
				if (zipEntry.isDirectory()) {
					String name = zipEntry.getName();
					name = name.substring(0, name.length() - 1);
					File f = new File(deCompressDirectoryPath + File.separator + name);
					f.mkdir();
				} else {
					String fileFullPath = deCompressDirectoryPath + File.separator + zipEntry.getName();
					String dirPath = new File(fileFullPath).getParent();
					if (!isDirectoryExist(dirPath)) {
						this.createDirectory(dirPath);
					}
					File f = new File(deCompressDirectoryPath
							+ File.separator + zipEntry.getName());
					f.createNewFile();
					FileOutputStream out = new FileOutputStream(f);
					ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
					byte[] bufferArray = buffer.array();
					FileChannel destinationChannel = out.getChannel();
					while(true){
						buffer.clear();
						int lim = in.read(bufferArray);
						if(lim == -1){
							break;
						}
						buffer.flip();
						buffer.limit(lim);
						destinationChannel.write(buffer);
						while (buffer.hasRemaining()) {
							destinationChannel.write(buffer);
						} 
					}
					destinationChannel.close();
					out.close();
				}
			}
			in.close();
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
			return false;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * decompress a zip file to hash map, the file must exist
	 * only the file full name is the key, and the content "binary" data is the value
	 * @param compressFileFullName
	 * @return if get Exception, or any error, return null;
	 */
	public HashMap<String, byte[]> deCompressZipFileAsHashMap(String compressFileFullName){
		if(compressFileFullName==null||compressFileFullName.equals(""))
			return null;
		HashMap<String, byte[]> filesMapping = new HashMap<String, byte[]>();
		try {
			ZipInputStream in = new ZipInputStream(new FileInputStream(compressFileFullName));
			ZipEntry zipEntry;
			while ((zipEntry = in.getNextEntry()) != null) {
				// No checkEntryPath call is made here because nothing is written to disk. Keys are
				// the raw entry names. Directory entries keep their trailing "/" and map to null.
				// A later entry with the same name replaces an earlier one.
				if (zipEntry.isDirectory()) {
					String name = zipEntry.getName();
					String key = name;
					filesMapping.put(key, null);
				} else {
					String fileFullPath = zipEntry.getName();
					ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
					int b;
					while ((b = in.read()) != -1) {
						arrayOutputStream.write(b);
					}
					arrayOutputStream.flush();
					arrayOutputStream.close();
					filesMapping.put(fileFullPath,arrayOutputStream.toByteArray());
				}
			}
			in.close();
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
			return null;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return null;
		}
		return filesMapping;
	}
	/**
	 * depress zip file as hash map by nio, the file must exist
	 * only the file full name is the key, and the content "binary" data is the value
	 * @param compressFileFullName
	 * @return if get Exception, or any error, return null;
	 */
	public HashMap<String, byte[]> deCompressZipFileAsHashMapByNio(String compressFileFullName){
		if(compressFileFullName==null||compressFileFullName.equals(""))
			return null;
		HashMap<String, byte[]> filesMapping = new HashMap<String, byte[]>();
		try {
			ZipInputStream in = new ZipInputStream(new FileInputStream(compressFileFullName));
			// use buffer to read 
			int BUFFER_SIZE = 4096;
			ZipEntry zipEntry;
			while ((zipEntry = in.getNextEntry()) != null) {
				if (zipEntry.isDirectory()) {
					String name = zipEntry.getName();
					String key = name;
					filesMapping.put(key, null);
				} else {
					String fileFullPath = zipEntry.getName();
					ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
					ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
					byte[] bufferArray = buffer.array();
					WritableByteChannel destinationChannel = Channels.newChannel(arrayOutputStream);
					while(true){
						buffer.clear();
						int lim = in.read(bufferArray);
						if(lim == -1){
							break;
						}
						buffer.flip();
						buffer.limit(lim);
						destinationChannel.write(buffer);
						while (buffer.hasRemaining()) {
							destinationChannel.write(buffer);
						} 
					}
					arrayOutputStream.flush();
					arrayOutputStream.close();
					filesMapping.put(fileFullPath,arrayOutputStream.toByteArray());
				}
			}
			in.close();
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
			return null;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return null;
		}
		return filesMapping;
	}
	
	public HashMap<String, byte[]> deCompressZipBytesAsHashMap(byte[] zipBytes){
		if(zipBytes==null||zipBytes.length<=0)
			return null;
		//the return value
		HashMap<String, byte[]> filesMapping = new HashMap<String, byte[]>();
		ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(zipBytes);
		try {
			ZipInputStream in = new ZipInputStream(arrayInputStream);
			ZipEntry zipEntry;
			while ((zipEntry = in.getNextEntry()) != null) {
				if (zipEntry.isDirectory()) {
					String name = zipEntry.getName();
					String key = name;
					filesMapping.put(key,null);
				} else {
					String fileFullPath = zipEntry.getName();
					ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
					int b;
					while ((b = in.read()) != -1) {
						arrayOutputStream.write(b);
					}
					arrayOutputStream.flush();
					arrayOutputStream.close();
					filesMapping.put(fileFullPath,arrayOutputStream.toByteArray());
				}
			}
			in.close();
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
			return null;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return null;
		}
		return filesMapping;
	}
	
	public HashMap<String, byte[]> deCompressZipBytesAsHashMapByNio(byte[] zipBytes){
		if(zipBytes==null||zipBytes.length<=0)
			return null;
		//the return value
		HashMap<String, byte[]> filesMapping = new HashMap<String, byte[]>();
		ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(zipBytes);
		try {
			ZipInputStream in = new ZipInputStream(arrayInputStream);
			// use buffer to read 
			int BUFFER_SIZE = 4096;
			ZipEntry zipEntry;
			while ((zipEntry = in.getNextEntry()) != null) {
				if (zipEntry.isDirectory()) {
					String name = zipEntry.getName();
					String key = name;
					filesMapping.put(key,null);
				} else {
					String fileFullPath = zipEntry.getName();
					ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
					ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
					byte[] bufferArray = buffer.array();
					WritableByteChannel destinationChannel = Channels.newChannel(arrayOutputStream);
					while(true){
						buffer.clear();
						int lim = in.read(bufferArray);
						if(lim == -1){
							break;
						}
						buffer.flip();
						buffer.limit(lim);
						destinationChannel.write(buffer);
						while (buffer.hasRemaining()) {
							destinationChannel.write(buffer);
						} 
					}
					arrayOutputStream.flush();
					arrayOutputStream.close();
					filesMapping.put(fileFullPath,arrayOutputStream.toByteArray());
				}
			}
			in.close();
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
			return null;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return null;
		}
		return filesMapping;
	}
	/**
	 * copy all the files and directories included the given directory
	 * @param oldPath
	 * @param newPath
	 * @return
	 */
	public boolean copyFolder(String oldPath, String newPath) {
        if((oldPath==null)||(oldPath.equals("")))
        	return false;
        if(!this.isDirectoryExist(oldPath))
        	return false;
        if((newPath==null)||(newPath.equals("")))
        	return false;
        try {
            (new File(newPath)).mkdirs(); //if not, create
            File oldFolder=new File(oldPath);
            String[] fileNames=oldFolder.list();
            File temp=null;
            for (int i = 0; i < fileNames.length; i++) {
                // Avoids a doubled separator when oldPath already ends with one.
                if(oldPath.endsWith(File.separator)){
                    temp=new File(oldPath+fileNames[i]);
                }
                else{
                    temp=new File(oldPath+File.separator+fileNames[i]);
                }

                if(temp.isFile()){
                    FileInputStream input = new FileInputStream(temp);
                    FileOutputStream output = new FileOutputStream(newPath +
                            File.separator + (temp.getName()).toString());
                    // Copies in 5120-byte chunks. Example: a 12000-byte file is read as 5120, 5120
                    // and 1760 bytes. Existing files in the destination are overwritten.
                    byte[] b = new byte[1024 * 5];
                    int len;
                    while((len =input.read(b))!=-1){
                        output.write(b,0,len);
                    }
                    output.flush();
                    output.close();
                    input.close();
                }
                if(temp.isDirectory()){//If the subfolder
                    copyFolder(oldPath+File.separator+fileNames[i],newPath+File.separator+fileNames[i]);
                }
            }
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
	
	/**
	 * Rejects any zip entry whose name would resolve outside the base directory. Both paths are
	 * made canonical first, so "..", "." and symbolic links are resolved before the comparison.
	 * Path.startsWith compares whole name elements, so "/tmp/outX" is not treated as lying under
	 * "/tmp/out". Example: base "/tmp/out" and entry "../../etc/x" resolve to "/etc/x", which is
	 * rejected.
	 */
	private void checkEntryPath(String baseDirectoryPath, String entryName) throws IOException {
		File base = new File(baseDirectoryPath).getCanonicalFile();
		File target = new File(baseDirectoryPath + File.separator + entryName).getCanonicalFile();
		// The IOException this throws is caught by every extracting caller, which then returns
		// false. Entries already written before the rejected one stay on disk.
		if (!target.toPath().startsWith(base.toPath()))
			throw new IOException("zip entry is outside of the target directory: " + entryName);
	}

	public static void main(String[] args) {
		FileUtil fileUtil = new FileUtil();
		// Prints the time before and after compressing, to measure its duration. With autoBackup
		// false, an existing archive makes the call return false at once.
		System.out.println(System.currentTimeMillis());
		fileUtil.compressDictoryToFileAsZipByNio("E:\\workbench2\\GroundIV\\Mountain4Server\\servicebase\\servicebase.zip", "E:\\workbench2\\GroundIV\\Mountain4Server\\servicebase", false);
		System.out.println(System.currentTimeMillis());
	}
}
