/*
 * The contract every managed page fulfils: attach and detach to an activity, primary and
 * user-active state with its callbacks, slideable and end-node flags, a request and an identity,
 * and starting further pages. It also covers creating a page animator and saving or restoring
 * state through a Bundle.
 */
package com.albevia.budiu.framework.view;

import android.app.Activity;
import android.os.Bundle;

import com.albevia.budiu.framework.animator.PageAnimator;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.ui.UIObservableHandler;

public interface AppView extends UIObservableHandler {

    public abstract void setPrimary(boolean isPrimary);

    public abstract boolean isUserActive();

    public abstract boolean isEndNode();

    public void onUserActive();

    public void onUserLeave();

    public void setSlideable(boolean slideable);

    public boolean isSlideable();

    public void onAttach(Activity activity);

    public void onDetach();

    public ViewActivity getAppViewActivity();

    public void startView(Request request);

    public void setRequest(Request request);

    public Request getRequest();

    public int getIdentity();

    public PageAnimator onCreatePageAnimator();

    public Bundle saveState(Bundle view);

    public void restoreState(Bundle view);

}
