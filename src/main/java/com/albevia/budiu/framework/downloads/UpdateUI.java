/*
 * Single callback asking a view to refresh its displayed progress.
 */
package com.albevia.budiu.framework.downloads;

public interface  UpdateUI {
      void updateProgress();
}
