/*
 * Pairs a DirType with its directory File, both as public fields.
 */
package com.albevia.budiu.framework.dir;

import java.io.File;

class DirMap {
	public DirMap(DirType type,File file) {
		mType = type;
		mFile = file;
	}
	public DirType mType;
	public File mFile;
}
