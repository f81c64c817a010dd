/*
 * Kinds of app directories: base, pictures, cache, logs, updates, downloads, skins, user.
 */
package com.albevia.budiu.framework.dir;

public enum DirType {
	//这个一定要这样子标识
	APP_BASE,
	PICTURE,
	CACHE,
	LOG,
	UPDATE,
	DOWNLOAD,
	SKIN,
	USER,
}
