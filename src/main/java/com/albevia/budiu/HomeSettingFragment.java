package com.albevia.budiu;

import android.view.ViewGroup;

import com.albevia.budiu.app.view.setting.ViewSetting;

/**
 * The mine tab. It inflates fragment_setting and hands the root to the shared ViewSetting, which
 * does the work. It registers itself under R.id.setting_fragment.
 */
public class HomeSettingFragment extends HomeTabFragment<ViewSetting> {

    public HomeSettingFragment() {
        super(R.id.setting_fragment, R.layout.fragment_setting, R.id.view_setting);
    }

    @Override
    protected void initView(ViewSetting view, ViewGroup root) {
        // The shared view is rebound to each newly inflated root; this tab adds nothing on resume.
        view.initView(root);
    }
}
