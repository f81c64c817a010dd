package com.albevia.budiu.framework.calendar;

import java.util.Date;

/**
 * Implement this interface to change the state of the CalendarCell.
 * 
 */
public interface CalendarCellDecorator {

  /**
   * Called with the cell view and its date so the decorator can change that cell's state.
   */
  void decorate(CalendarCellView cellView, Date date);
}
