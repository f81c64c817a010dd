/*
 * Holds a movement summary: m, steps and MoveExt extras.
 */
package com.albevia.budiu.app.bean;

public class Movement {
	public String m;
	public String steps;
	public MoveExt[] ext;

	/**
	 * 复制对象
	 * 
	 * @param movement
	 */
	public void copy(Movement movement) {
		movement.m = m;
		movement.steps = steps;
		// Fresh MoveExt objects mean the copy shares no array with this one. Null slots stay null,
		// and a null or empty ext leaves the target's ext untouched.
		if (ext != null && ext.length > 0) {
			movement.ext = new MoveExt[ext.length];
			for (int i = 0; i < ext.length; i++) {
				if (ext[i] != null) {
					movement.ext[i] = new MoveExt();
					ext[i].copy(movement.ext[i]);
				}
			}
		}
	}
}
