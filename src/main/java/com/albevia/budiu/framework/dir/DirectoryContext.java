package com.albevia.budiu.framework.dir;

/**
 * Describes an app's folder tree for DirectoryManager: the name of the app folder on external
 * storage and the name of the sub-folder of each DirType inside it.
 */
public abstract class DirectoryContext {
	private final String mRootName;

	public DirectoryContext(String rootName) {
		mRootName = rootName;
	}

	/** Name of the app folder in the root of external storage. */
	public String getRootName() {
		return mRootName;
	}

	/**
	 * Sub-folder of the type inside the app folder; an empty name is the app folder itself.
	 */
	public abstract String getDirName(DirType type);
}
