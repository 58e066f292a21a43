/*
 * Sets up the membership purchase screen: onCreate loads the activity_vip_pay layout, and
 * initViews sets the title, then looks up header, user and plan views without storing them.
 */
package com.talsaro.sporti.activity;

import android.os.Bundle;

import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sporti.R;

public class VipPayActivity extends ActivitySportBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_pay);

        initViews();
    }

    private void initViews() {
        setTitle("成为会员");
        findViewById(R.id.sdv_header);
        findViewById(R.id.tv_user_name);
        findViewById(R.id.tv_id_info);

        findViewById(R.id.tv_finger_vip_detail);
        findViewById(R.id.rv_finger_vip);

        findViewById(R.id.tv_vip_all_detail);
        findViewById(R.id.rv_all_vip);



    }

}
