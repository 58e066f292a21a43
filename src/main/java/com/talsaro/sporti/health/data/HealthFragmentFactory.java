package com.talsaro.sporti.health.data;

import androidx.fragment.app.Fragment;

import com.talsaro.sporti.health.data2.HealthMetric;
import com.talsaro.sporti.health.view.fragment.HealHisSingleDataFragment;
import com.talsaro.sporti.health.view.fragment.HealthPluseFragment;
import com.talsaro.sporti.health.view.fragment.HealthTotalDataFragment;

import java.util.ArrayList;
import java.util.List;

public class HealthFragmentFactory {

    /**
     * Builds one fragment per metric in array order, so fragment positions match the input. Total
     * and Pluse get their own fragments; every other metric shares the single-data fragment, which
     * is told its metric through setCategory.
     */
    public static List<Fragment> createFragments(HealthMetric[] categories){
        List<Fragment> fragments = new ArrayList<>();
        for (HealthMetric type : categories){
            if (type == HealthMetric.Total){
                fragments.add(new HealthTotalDataFragment());
            }else if (type == HealthMetric.Pluse){
                fragments.add(new HealthPluseFragment());
            }else {
                HealHisSingleDataFragment singleDataFragment = new HealHisSingleDataFragment();
                singleDataFragment.setCategory(type);
                fragments.add(singleDataFragment);
            }
        }
        return fragments;
    }
}
