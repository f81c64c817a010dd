/*
 * Holds a title and content pair; copy writes both into a non-null target.
 */
package com.albevia.budiu.app.bean;

public class MoveExt {
	public String title;
	public String content;

	/**
	 * 复制对象
	 * 
	 * @param moveExt
	 */
	public void copy(MoveExt moveExt) {
		moveExt.title = title;
		moveExt.content = content;
	}
}
