package com.albevia.budiu.framework.dir;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's folders on external storage, one per DirType, laid out by a DirectoryContext.
 */
public class DirectoryManager {
	private final List<DirMap> mDirs = new ArrayList<DirMap>();

	public DirectoryManager(DirectoryContext context) {
		File base = new File(Environment.getExternalStorageDirectory(), context.getRootName());
		for (DirType type : DirType.values()) {
			String name = context.getDirName(type);
			File dir = (name == null || name.length() == 0) ? base : new File(base, name);
			mDirs.add(new DirMap(type, dir));
		}
	}

	/**
	 * Creates every folder that is missing; true when all of them exist afterwards.
	 */
	public boolean createAll() {
		boolean ret = true;
		for (DirMap map : mDirs) {
			if (!map.mFile.isDirectory() && !map.mFile.mkdirs()) {
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * The folder of the type, or null when it does not exist (callers skip saving files then).
	 */
	public File getDir(DirType type) {
		File dir = find(type);
		return (dir != null && dir.isDirectory()) ? dir : null;
	}

	/**
	 * Absolute path of the folder of the type, ending with a separator, so that both
	 * path + name and path + File.separator + name name a file inside it.
	 */
	public String getDirPath(DirType type) {
		File dir = find(type);
		return dir == null ? null : dir.getAbsolutePath() + File.separator;
	}

	private File find(DirType type) {
		for (DirMap map : mDirs) {
			if (map.mType == type) {
				return map.mFile;
			}
		}
		return null;
	}
}
