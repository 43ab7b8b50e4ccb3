/*
 * Placeholder fragment whose only behavior is to return the fragment_coming_soon layout from
 * getLayoutId.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import com.dorvivia.drawpanel.AppBaseFragment;
import com.dorvivia.drawpanel.R;

public class ComingSoonFragment extends AppBaseFragment {

    public ComingSoonFragment() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_coming_soon;
    }
}
