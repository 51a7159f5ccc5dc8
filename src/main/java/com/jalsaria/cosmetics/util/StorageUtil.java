/*
 * Manages a fixed temp folder on external storage: it creates the folder, deletes given files, and
 * deletes the temporary files an upload task made.
 */
package com.jalsaria.cosmetics.util;

import android.os.Environment;

import java.io.File;
import java.util.List;

public class StorageUtil {

	public static boolean isSdCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 拍照、压缩和上传前处理的图片放在这里，以 "/" 结尾
	 */
	public static String getTempDir() {
		// Example result: the external storage root followed by /pba/temp/, so callers append a
		// file name directly.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/pba/temp/";
	}

	public static void createDirs() {
		// The mkdirs result is ignored; if creation fails, the next file write is what reports it.
		new File(getTempDir()).mkdirs();
	}

	public static void deleteFiles(List<String> paths) {
		for (String path : paths) {
			// A failed delete returns false and is not reported, so the loop always goes on to the
			// remaining paths.
			new File(path).delete();
		}
	}

	/**
	 * 删除上传任务自己生成的临时图片；还没有任务时 task 为 null
	 */
	public static void deleteTaskFiles(ImageUploadTask task) {
		if (task != null) {
			// Reads the task's package-private list, which is why both classes share a package.
			deleteFiles(task.taskFiles);
		}
	}
}
