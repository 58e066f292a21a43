/*
 * Holds a user's profile as public fields, reports the numeric user_id as its string identifier,
 * and derives a body mass index from height and weight.
 */
package com.talsaro.sport.health.base.entity;

import java.io.Serializable;
import java.math.BigDecimal;

public class UserInfo extends BaseEntity implements Serializable {
    public String currency;
    public long user_id;
    public String avatar;
    public String nick;
    public int sex;
    public String birthday;
    public double height;
    public double weight;
    public int status;
    public String cy;
    public String xyy;
    public int can_invite;
    public String family_name;
    public String first_name;
    public String symbol;
    public int divide;
    public String reg_ts;
    public int privacy_homepage;
    public int privacy_nearby;
    public int privacy_sports_list;
    public int fcm_switch = 1;

    @Override
    public String getId() {
        return String.valueOf(user_id);
    }

    /**
     * Treats height as centimetres: height 170 and weight 65 give 65 / (1.7 * 1.7) = 22.49 after
     * half-up rounding to two places. Returns 0.0 when either value is zero, which avoids dividing
     * by zero.
     */
    public double getBmi(){
        if ( weight == 0 || height == 0){
            return 0.0;
        }
        double heightM = height / 100;
        double bmi = weight / (heightM * heightM);
        return new BigDecimal(bmi).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
