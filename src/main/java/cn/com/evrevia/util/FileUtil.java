/*
 * Copies, moves, renames, lists, creates and deletes files and folders by path on the local file
 * system. Copies go through writeStream, which first creates the destination's parent folder with
 * createDir and then streams the input in 1 KB chunks. Recursive deletion works bottom-up:
 * deleteDir empties a folder's files with clearDirExcept, recurses into the subfolders that
 * listDirs finds, then removes the now-empty folder. Failures are reported in mixed ways:
 * writeStream wraps I/O errors in RuntimeException, while copyFile, createFile, clearDirExcept and
 * copyFileByPath log or print and return false or null.
 */
package cn.com.evrevia.util;

import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

	/**
	 * 将输入流写入文件
	 * 
	 * @param destination
	 * @param in
	 * @param append
	 * @return 写入成功返回true, 出错时抛出RuntimeException
	 */
	public static boolean writeStream(File destination, InputStream in, boolean append) {
		// Declared outside the try so finally can close it. The input stream is closed as well,
		// whether or not out was opened.
		FileOutputStream out = null;
		try {
			// 确保目标文件所在的文件夹存在
			File parent = destination.getAbsoluteFile().getParentFile();
			if (parent != null) {
				// With delete false, createDir only adds missing levels, but it also removes a
				// plain file that sits at the parent path.
				createDir(parent.getPath(), false);
			}

			// append true adds to the end of an existing file; false truncates it first.
			out = new FileOutputStream(destination, append);
			byte[] buffer = new byte[1024];
			int count;
			// read returns -1 at end of stream, and count can be below 1024 on the last chunk, so
			// only the first count bytes are written.
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			out.flush();
			return true;
		} catch (FileNotFoundException e) {
			// Both failures become unchecked exceptions, so this method never returns false;
			// callers get either true or a RuntimeException.
			throw new RuntimeException("FileNotFoundException occurred. ", e);
		} catch (IOException e) {
			throw new RuntimeException("IOException occurred. ", e);
		} finally {
			// The nested finally closes in even when closing out throws, and an exception thrown
			// here replaces any exception from the try block.
			try {
				if (null != out) {
					out.close();
				}
			} catch (IOException e) {
				throw new RuntimeException("IOException occurred. ", e);
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					throw new RuntimeException("IOException occurred. ", e);
				}
			}
		}
	}

	/**
	 * 将resource文件复制到destination
	 * 
	 * @param destination
	 * @param resource
	 * @param append
	 *            追加方式
	 * @return 写入成功返回true, 源文件不存在时返回false
	 */
	public static boolean copyFile(File destination, File resource, boolean append) {
		try {
			// Only a source that cannot be opened, missing or a folder, is turned into false here;
			// writeStream takes over in, closes it, and its write errors propagate as
			// RuntimeException.
			InputStream in = new FileInputStream(resource);
			return writeStream(destination, in, append);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * listFilesInDir(仅文件)
	 * 
	 * @param path
	 *            文件夹路径
	 * @param includeHidden
	 *            是否包括隐藏文件
	 */
	public static List<File> listFiles(FileFilter filter, String path, boolean includeHidden) {
		// The result is empty rather than null when path is not a folder or cannot be listed.
		List<File> files = new ArrayList<File>();
		File file = new File(path);
		if (file != null && file.isDirectory()) {
			// A null filter accepts every entry, and the filter sees folders too, before the
			// checks below drop them.
			File[] fileArray = file.listFiles(filter);
			if (fileArray != null) {
				for (File childFile : fileArray) {
					if (!childFile.isDirectory()) {
						if (includeHidden) {
							files.add(childFile);
						} else if (!childFile.isHidden()) {
							files.add(childFile);
						}
					}
				}
			}
		}
		return files;
	}

	/**
	 * listDirs(仅文件夹)
	 * 
	 * @param path
	 *            文件夹路径
	 * @param includeHidden
	 *            是否包括隐藏文件夹
	 * @return
	 */
	public static List<File> listDirs(FileFilter filter, String path, boolean includeHidden) {
		// Same scan as listFiles but keeps only folders; hidden ones are dropped when
		// includeHidden is false.
		List<File> dirs = new ArrayList<File>();
		File file = new File(path);
		if (file != null && file.isDirectory()) {
			File[] fileArray = file.listFiles(filter);
			if (fileArray != null) {
				for (File childFile : fileArray) {
					if (includeHidden) {
						if (childFile.isDirectory()) {
							dirs.add(childFile);
						}
					} else {
						if (childFile.isDirectory() && !childFile.isHidden()) {
							dirs.add(childFile);
						}
					}
				}
			}
		}
		return dirs;
	}

	/**
	 * createFile
	 * 
	 * @return 创建失败或路径为文件夹时返回null
	 */
	public static File createFile(String path, boolean delete) {
		// Outcomes: a null path, an existing folder, or an IOException while creating gives null;
		// any other path returns a File.
		File file = null;
		if (path != null) {
			file = new File(path);
			try {
				if (file.exists()) {
					if (file.isDirectory()) {
						file = null;
					} else {
						if (delete) {
							// The deleted file is not recreated here; writing through the returned
							// File, as copyFileByPath does, creates it again.
							file.delete();
						}
					}
				} else {
					if (file.getParent() != null) {
						createDir(file.getParent(), false);
					}
					// Only an IOException, not a false return from createNewFile, makes the method
					// return null.
					file.createNewFile();
				}
			} catch (IOException e) {
				e.printStackTrace();
				file = null;
			}
		}
		return file;
	}

	/**
	 * createDir
	 * 
	 * @param path
	 *            文件夹路径
	 * @param delete
	 *            新建的文件夹与路径重名时是否删除
	 */
	public static File createDir(String path, boolean delete) {
		File file = new File(path);
		// A plain file at path is deleted first so mkdirs can make a folder in its place.
		if (file.exists() && file.isFile()) { // 如果path路径下是file,删除该file
			file.delete();
			file = new File(path);
		}

		if (file.exists() && file.isDirectory()) { // 存在同名的文件夹
			// With delete true, an existing folder and all its contents are removed, then
			// recreated empty by mkdirs below.
			if (delete) {
				deleteDir(path);
			}
		}
		// Creates every missing level, for example a/b/c when only a exists.
		file.mkdirs(); // 可创建多层目录
		return file;
	}

	public static boolean deleteFile(String filePath) {
		File file = new File(filePath);
		return file.delete();
	}

	public static boolean deleteDir(String path) {
		// Order matters: files first, then subfolders recursively, then the folder itself, because
		// File.delete fails on a non-empty folder. The returned flag reflects only whether this
		// folder's own files were deleted.
		boolean flag = clearDir(path);

		// includeHidden is true so hidden subfolders are emptied too; otherwise the final delete
		// would fail.
		List<File> dirFiles = listDirs(null, path, true);
		for (File dir : dirFiles) {
			deleteDir(dir.getAbsolutePath());
		}

		deleteFile(path);

		return flag;
	}

	/**
	 * 清空文件夹
	 * 
	 * @param path
	 */
	public static boolean clearDir(String path) {
		return clearDirExcept(path, null);
	}

	/**
	 * 清空文件夹
	 * 
	 * @param path
	 * @param exceptFileName
	 *            path为目标文件夹，exceptFileName为不需要删除的文件名
	 */
	public static boolean clearDirExcept(String path, String exceptFileName) {
		boolean success = true;
		// A null path is logged and reported as false instead of throwing.
		if (path == null) {
			Log.e("FileUtil", "path:" + path);
			success = false;
		} else {
			// Only files directly inside path are removed, hidden ones included; subfolders are
			// left as they are.
			List<File> filesInDir = listFiles(null, path, true);
			for (File child : filesInDir) {
				// Matching is by bare name: exceptFileName "keep.txt" spares /d/keep.txt while
				// every other file in /d is deleted. A failed delete sets success to false but the
				// loop goes on.
				if (exceptFileName == null || !getFileName(child.getAbsolutePath()).equals(exceptFileName)) {
					if (!child.delete()) {
						success = false;
					}
				}
			}
		}
		return success;
	}

	/**
	 * copyFileByPath
	 * 
	 * @param desFilePath
	 *            目标文件路径
	 * @param srcFilePath
	 *            源文件路径
	 */
	public static boolean copyFileByPath(String desFilePath, String srcFilePath) {
		// Returns false after logging when a path is null, the source is missing or a folder, or
		// the destination cannot be created; the destination is overwritten, never appended.
		boolean success = false;
		if (desFilePath != null && srcFilePath != null) {
			File srcFile = new File(srcFilePath);
			if (srcFile.exists() && !srcFile.isDirectory()) {
				// delete true removes any existing destination file, and missing parent folders
				// are created.
				File desFile = createFile(desFilePath, true);
				if (desFile == null) {
					Log.e("FileUtil", "desFile can not create!");
				} else {
					// copyFile can still throw RuntimeException on a write error.
					success = copyFile(desFile, srcFile, false);
				}
			} else {
				Log.e("FileUtil", "srcFile not exists or is dir!");
			}
		} else {
			Log.e("FileUtil", "desPath:" + desFilePath + "    srcPath:" + srcFilePath);
		}

		return success;
	}

	/**
	 * moveFile
	 * 
	 * @param desFilePath
	 *            目标文件路径
	 * @param srcFilePath
	 *            源文件路径
	 */
	public static boolean moveFile(String desFilePath, String srcFilePath) {
		// The source is deleted only when the copy succeeds. The return value reports only the copy.
		boolean flag = copyFileByPath(desFilePath, srcFilePath);
		if (flag) {
			deleteFile(srcFilePath);
		}
		return flag;
	}

	/**
	 * Only the name changes and the file stays in its folder: desFileName "b.txt" with srcFilePath
	 * "/data/a.txt" renames it to /data/b.txt.
	 */
	public static boolean renameFile(String desFileName, String srcFilePath) {
		boolean flag = false;
		File srcFile = new File(srcFilePath);
		if (EmptyUtils.isEmpty(desFileName) || srcFile == null) {
			Log.e("FileUtil", "rename failed! desPath=" + desFileName + "  srcPath=" + srcFilePath);
		} else {
			String parentPath = FileUtil.getParentPath(srcFilePath);
			String desFilePath = parentPath + File.separator + desFileName;
			flag = srcFile.renameTo(new File(desFilePath));
		}
		return flag;
	}

	/**
	 * Returns the text after the last separator, so "/data/a.txt" gives "a.txt"; a path with no
	 * separator, or one EmptyUtils.isEmpty rejects, is returned unchanged.
	 */
	public static String getFileName(String path) {
		if (!EmptyUtils.isEmpty(path)) {
			int filePosi = path.lastIndexOf(File.separator);
			if (filePosi != -1) {
				return path.substring(filePosi + 1);
			}
		}
		return path;
	}

	/**
	 * "/data/a.txt" gives "/data", while "a.txt" and "/a.txt" both give the empty string, since in
	 * the second the separator is at index 0.
	 */
	public static String getParentPath(String path) {
		if (!EmptyUtils.isEmpty(path)) {
			int filePosi = path.lastIndexOf(File.separator);
			if (filePosi == -1) {
				return "";
			} else {
				return path.substring(0, filePosi);
			}
		}
		return path;
	}

	public static boolean isFile(String path) {
		// Paths that EmptyUtils.isBlank rejects give false without touching the disk.
		if (!EmptyUtils.isBlank(path)) {
			File file = new File(path);
			return file.exists() && !file.isDirectory();
		}
		return false;
	}
}
