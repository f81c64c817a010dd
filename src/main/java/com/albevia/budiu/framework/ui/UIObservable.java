/*
 * An Observable that a view uses to publish messages to another view; the shared UIObserver
 * forwards them to the target.
 */
package com.albevia.budiu.framework.ui;

import com.albevia.budiu.framework.io.Request;

import java.util.Observable;

public class UIObservable extends Observable {

    public void registObserver(){

        UIObserver.getInstance().addListener(this);
    }
    
    public void unregistObserver(){

        // Removes every observer, including the shared UIObserver one, so later updates reach no
        // one.
        deleteObservers();
    }
    
    public void updateData(int view_from, int view_to, Request data) {

        // Calls with either id equal to -1, or with null data, are dropped. setChanged is needed
        // because notifyObservers only notifies after it.
        if(view_from != -1 && view_to != -1 && data != null){
            // msg_type 0: view-to-view message
            data.putExtra("msg_type", 0);
            data.putExtra("view_from", view_from);
            data.putExtra("view_to", view_to);
            setChanged();
            notifyObservers(data);
        }
    }
}
