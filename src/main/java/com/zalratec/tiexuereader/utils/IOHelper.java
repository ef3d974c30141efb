/*
 * Static file helpers: external storage state and path, UTF-8 text reads and writes, and recursive
 * deletion.
 */
package com.zalratec.tiexuereader.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 本地文件读写
 */
public final class IOHelper {

	public static boolean getSdCardIsExist() {
		// A read-only mount counts as absent.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getSDRoot() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * @return 文件内容，文件不存在或读取失败时返回null
	 */
	public static String getFileFromLocal(String path) {
		File file = new File(path);
		// A directory path also gives null.
		if (!file.isFile()) {
			return null;
		}
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			CommonUtil.printTrace(e);
			return null;
		}
	}

	/**
	 * 保存文件，父目录不存在时创建
	 */
	public static boolean saveFileForLocal(String path, String content) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			// The result of mkdirs is ignored; if the folders can't be made, the write throws and
			// false is returned.
			parent.mkdirs();
		}
		try {
			// An existing file is overwritten, and null content writes an empty file.
			Files.write(file.toPath(), (content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			CommonUtil.printTrace(e);
			return false;
		}
	}

	/**
	 * 递归删除文件夹及其内容
	 */
	public static void deleteRootFolder(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// listFiles is null for a plain file, which ends the recursion; children go first because
		// a folder must be empty to delete.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRootFolder(child);
			}
		}
		file.delete();
	}

	private IOHelper() {
	}
}
