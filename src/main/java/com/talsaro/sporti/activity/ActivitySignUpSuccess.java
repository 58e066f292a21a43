/*
 * Shows the result of a sign-in. The consecutive-day count appears inside a formatted sentence
 * with the number colored, along with the points earned, both read from the launching intent's
 * sign_days and integral extras. Either the close icon or the OK button finishes the screen.
 */
package com.talsaro.sporti.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sporti.R;

public class ActivitySignUpSuccess extends ActivityBase implements View.OnClickListener {

    TextView continuityText;
    TextView integralText;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_success);
        bindViews();
        showSignUpInfo();
    }

    private void bindViews(){
        continuityText = findViewById(R.id.task_continuity_sign_in_text);
        integralText = findViewById(R.id.task_integral_num);
        findViewById(R.id.img_close).setOnClickListener(this);
        findViewById(R.id.sign_up_ok).setOnClickListener(this);
    }

    /**
     * Both extras default to 1 when absent. Example: sign_days 7 and integral 20 give mark "7" and
     * "+20". The span covers the first occurrence of "7" in the formatted string_790 text.
     */
    private void showSignUpInfo(){

        int continuity = getIntent().getIntExtra("sign_days", 1);
        String integral = "+" + getIntent().getIntExtra("integral", 1);

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.c_32c5ff));
        String mark = String.valueOf(continuity);
        String signDaysText = getString(R.string.string_790, mark);
        SpannableString spannableString = new SpannableString(signDaysText);
        spannableString.setSpan(foregroundColorSpan,
                signDaysText.indexOf(mark) ,
                signDaysText.indexOf(mark)+mark.length() ,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        continuityText.setText(spannableString);
        integralText.setText(integral);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_close || id == R.id.sign_up_ok) {
            finish();
        }
    }
}
