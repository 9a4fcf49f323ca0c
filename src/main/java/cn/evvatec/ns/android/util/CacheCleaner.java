package cn.evvatec.ns.android.util;

import java.io.File;

/**
 *	清除缓存目录中的文件（分享时保存的截图）
 */
public class CacheCleaner {

	/** Deletes everything inside dirPath; the folder itself stays. */
	public static void clear(String dirPath) {
		File[] files = new File(dirPath).listFiles();
		if (files == null)
			return;
		for (File file : files) {
			if (file.isDirectory())
				clear(file.getPath());
			file.delete();
		}
	}
}
