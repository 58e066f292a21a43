/*
 * Base for the onboarding step fragments: it caches the host Activity for subclasses and copies
 * visibility into the visible flag from both onHiddenChanged and setUserVisibleHint.
 */
package com.talsaro.sporti.fragment.basicInfo;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class BasicInformationFragment extends Fragment {

    protected boolean visible;
    private Activity activity;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity == null) {
            activity = getActivity();
        }
    }

    /**
     * Returns the cached host, filling it from getActivity() on first use, so a caller running
     * before onActivityCreated still gets the host while attached.
     */
    protected Activity ensureActivity() {
        if (activity == null) {
            activity = getActivity();
        }
        return activity;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        visible = !hidden;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visible = isVisibleToUser;
    }

}
