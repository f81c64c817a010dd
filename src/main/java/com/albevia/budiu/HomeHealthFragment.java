package com.albevia.budiu;

import android.view.ViewGroup;

import com.albevia.budiu.app.view.health.ViewHealth;
import com.albevia.budiu.framework.io.Request;

/**
 * The health tab. It inflates fragment_health and hands the root to the shared ViewHealth, which
 * does the work. It registers itself under R.id.health_fragment.
 */
public class HomeHealthFragment extends HomeTabFragment<ViewHealth> {

    public HomeHealthFragment() {
        super(R.id.health_fragment, R.layout.fragment_health, R.id.view_health);
    }

    @Override
    protected void initView(ViewHealth view, ViewGroup root) {
        // root is the fragment_health layout just inflated, handed over again on every
        // onCreateView.
        view.initView(root);
    }

    @Override
    protected void onResumeShown() {
        // Action type 12 asks the main activity for the health guide, shown once per install.
        Request rst = new Request();
        rst.putExtra("view_action_type", 12);
        updateView(R.id.activity_main, rst);
        // The guide request goes out before the tab refreshes through onCome.
        super.onResumeShown();
    }
}
