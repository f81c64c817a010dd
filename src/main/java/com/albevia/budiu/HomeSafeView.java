/*
 * A page container registered under R.id.p_view_safe that hosts one sub-view chosen by the request
 * it was opened with. onAttach reads "view_id_key" and fetches that view from UIControler.
 * onUserActive then registers the page with ComponentControler, moves the sub-view into this
 * layout and calls its onCome, and onUserLeave undoes these steps in reverse. viewHandle reacts
 * only to action type 3, by running the activity's back handling.
 */
package com.albevia.budiu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.albevia.budiu.framework.animator.PageAnimator;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.ui.ComponentControler;
import com.albevia.budiu.framework.ui.UIControler;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.ui.ViewInterface;
import com.albevia.budiu.framework.view.AppFrameLayoutView;

public class HomeSafeView extends AppFrameLayoutView {
    public static final String TAG = HomeSafeView.class.getSimpleName();
    private boolean isEndNode = false;
    private ViewInterface sub_view;
    private int sub_view_id;
    public HomeSafeView(Context content) {
        super(content);
    }

    @Override
    public int getIdentity() {
        return R.id.p_view_safe;
    }

    @Override
    public boolean isEndNode() {
        return isEndNode;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The page cannot be slid, and it is never an end node: isEndNode is reset to false here
        // and is set true nowhere else.
        setSlideable(false);
        isEndNode = false;
        Request request = getRequest();
        if (request != null) {
            sub_view_id = request.getIntExtra("view_id_key", -1);
            // When the request has no "view_id_key" (-1), the earlier sub_view and the existing
            // children are kept.
            if (sub_view_id != -1) {
                this.removeAllViews();
                sub_view = UIControler.getInstance().getViewByID(sub_view_id);
            }
        }
    }

    @Override
    public void onUserActive() {
        ComponentControler.getInstance().addUIObservable(getIdentity(), this);
        if (sub_view != null) {
            // A view can have only one parent, so the sub-view is detached from its old container
            // before being added here.
            if (((View)sub_view).getParent() != null) {
                ((ViewGroup)((View)sub_view).getParent()).removeView(((View)sub_view));
            }
            this.addView((View)sub_view);
            sub_view.onCome();
        }
    }

    @Override
    public void onUserLeave() {
        ComponentControler.getInstance().delUIObservable(getIdentity());
        if (sub_view != null) {
            sub_view.onLeave();
            this.removeView((View)sub_view);
        }
    }

    @Override
    public void viewHandle(Request data) {
        if (data == null) {
            return;
        }
        Request response_rqt = new Request();
        int view_aid = data.getIntExtra("view_action_type", -1);
        switch (view_aid) {
            case 3:
                // Posting at the front of the queue runs the back press before other messages
                // pending on UIHandler.
                UIHandler.getInstance().postAtFrontOfQueue(new Runnable(){

                    @Override
                    public void run() {
                        ((Activity) getAppViewActivity()).onBackPressed();
                    }

                });
                break;
            default:
                break;
        }
    }

    @Override
    public void netHandle(Request data) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public PageAnimator onCreatePageAnimator() {
        return null;
    }

    @Override
    public Bundle saveState(Bundle view) {
        return view;
    }

    @Override
    public void restoreState(Bundle view) {

    }

}
