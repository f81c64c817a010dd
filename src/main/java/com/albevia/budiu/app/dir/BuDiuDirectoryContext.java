package com.albevia.budiu.app.dir;

import com.albevia.budiu.framework.dir.DirType;
import com.albevia.budiu.framework.dir.DirectoryContext;

/**
 * The Budiu folder tree: <root>/ holds alarm.mp3, and beside it picture/ (snapshots and photos),
 * cache/ (cached track months), log/ (the crash and debug logs Log writes), update/, download/,
 * skin/ and user/ (avatars under the MD5 of the phone number).
 */
public class BuDiuDirectoryContext extends DirectoryContext {

	public BuDiuDirectoryContext(String rootName) {
		super(rootName);
	}

	@Override
	public String getDirName(DirType type) {
		switch (type) {
		case PICTURE:
			return "picture";
		case CACHE:
			return "cache";
		case LOG:
			return "log";
		case UPDATE:
			return "update";
		case DOWNLOAD:
			return "download";
		case SKIN:
			return "skin";
		case USER:
			return "user";
		case APP_BASE:
		// APP_BASE, and any type not listed above, gets no folder name of its own.
		default:
			return "";
		}
	}
}
