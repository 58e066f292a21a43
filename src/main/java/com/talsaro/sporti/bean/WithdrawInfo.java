/*
 * Parses withdrawal settings from "data": a count of allowed withdrawals and up to five payment
 * channels, each read from its own key into a WithdrawChannel. The five channel blocks repeat the
 * same steps: switch flag, withdrawable amount, a fixed type string, threshold, the option list
 * and the account. A channel whose object is missing stays null, so callers must check for null
 * before use. canWithdraw does that check and reports whether any present channel has its switch
 * set to 1.
 */
package com.talsaro.sporti.bean;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.talsaro.sport.health.base.entity.json.JsonEntity;

public class WithdrawInfo extends JsonEntity implements Serializable{

    /**
     * can_withdraw_times 可提现次数
     */
    public int canWithdrawTimes;
    /**
     * Each channel is null until a parse finds its object; a later parse without that object does
     * not reset an earlier value.
     */
    public WithdrawChannel ovo;
    public WithdrawChannel phone;
    public WithdrawChannel goPay;
    public WithdrawChannel paytm;
    public WithdrawChannel paypal;
    @Override
    public void parseJson(JSONObject json) {
        if(json == null){
            return;
        }
        JSONObject data = json.optJSONObject("data");
        if(data == null){
            return;
        }
        // Reads as 0 when the key is missing.
        canWithdrawTimes = data.optInt("can_withdraw_times");
        //ovo
        JSONObject ovoWithdraw = data.optJSONObject("ovo_withdraw");
        if(ovoWithdraw != null){
            ovo = new WithdrawChannel();
            // A value of 1 is what canWithdraw treats as enabled; any other value, including the 0
            // default, counts as off.
            ovo.switchOn = ovoWithdraw.optInt("switch");
            ovo.canWithdraw = ovoWithdraw.optInt("can_withdraw");
            // The type strings are fixed here for each channel, not read from the payload.
            ovo.type = "ovo";
            ovo.threshold = ovoWithdraw.optInt("threshold");
            JSONArray withdrawList = ovoWithdraw.optJSONArray("withdraw_list");
            // parseWithdrawList returns null for an absent or empty array, so withdrawList can be
            // null even when the channel exists.
            ovo.withdrawList = parseWithdrawList(withdrawList);
            ovo.account = ovoWithdraw.optString("account");
        }
        //go pay
        JSONObject goPayWithdraw = data.optJSONObject("go_pay_withdraw");
        if(goPayWithdraw != null){
            goPay = new WithdrawChannel();
            goPay.switchOn = goPayWithdraw.optInt("switch");
            goPay.canWithdraw = goPayWithdraw.optInt("can_withdraw");
            goPay.type = "goplay";
            goPay.threshold = goPayWithdraw.optInt("threshold");
            JSONArray withdrawList = goPayWithdraw.optJSONArray("withdraw_list");
            goPay.withdrawList = parseWithdrawList(withdrawList);
            goPay.account = goPayWithdraw.optString("account");
        }
        //phone
        JSONObject phoneWithdraw = data.optJSONObject("phone_withdraw");
        if(phoneWithdraw != null){
            phone = new WithdrawChannel();
            phone.switchOn = phoneWithdraw.optInt("switch");
            phone.canWithdraw = phoneWithdraw.optInt("can_withdraw");
            phone.type = "phone";
            phone.threshold = phoneWithdraw.optInt("threshold");
            JSONArray withdrawList = phoneWithdraw.optJSONArray("withdraw_list");
            phone.withdrawList = parseWithdrawList(withdrawList);
            phone.account = phoneWithdraw.optString("account");
        }
        //paytm
        JSONObject paytmWithdraw = data.optJSONObject("paytm_withdraw");
        if(paytmWithdraw != null){
            paytm = new WithdrawChannel();
            paytm.switchOn = paytmWithdraw.optInt("switch");
            paytm.canWithdraw = paytmWithdraw.optInt("can_withdraw");
            paytm.type = "paytm";
            paytm.threshold = paytmWithdraw.optInt("threshold");
            JSONArray withdrawList = paytmWithdraw.optJSONArray("withdraw_list");
            paytm.withdrawList = parseWithdrawList(withdrawList);
            paytm.account = paytmWithdraw.optString("account");
        }
        //paypal
        JSONObject paypalWithdraw = data.optJSONObject("paypal_withdraw");
        if(paypalWithdraw != null){
            paypal = new WithdrawChannel();
            paypal.switchOn = paypalWithdraw.optInt("switch");
            paypal.canWithdraw = paypalWithdraw.optInt("can_withdraw");
            paypal.type = "papal";
            paypal.threshold = paypalWithdraw.optInt("threshold");
            JSONArray withdrawList = paypalWithdraw.optJSONArray("withdraw_list");
            paypal.withdrawList = parseWithdrawList(withdrawList);
            paypal.account = paypalWithdraw.optString("account");
        }
    }

    /**
     * Builds the option list in array order and marks only the first option as selected, so
     * exactly one option starts selected; with three options, only position 0 has selected set to
     * true. Returns null, not an empty list, when there are no options.
     */
    private LinkedList<WithdrawItem> parseWithdrawList(JSONArray withdrawList) {
        if(withdrawList == null || withdrawList.length() <= 0){
            return null;
        }
        LinkedList<WithdrawItem> withdrawItemList = new LinkedList<WithdrawItem>();
        for (int i = 0; i < withdrawList.length(); i++) {
            WithdrawItem withdrawItem = new WithdrawItem();
            if(i == 0){
                withdrawItem.selected = true;
            }
            JSONObject withdrawItemObj = withdrawList.optJSONObject(i);
            // index comes from the payload and can differ from the position i in the array.
            withdrawItem.index = withdrawItemObj.optInt("index");
            withdrawItem.withdrawNum = withdrawItemObj.optInt("withdraw_num");
            withdrawItem.withdrawPaid = withdrawItemObj.optInt("withdraw_paid");
            withdrawItemList.add(withdrawItem);
        }
        return withdrawItemList;
    }

    public boolean canWithdraw(){
        // Example: phone present with switch 0 and ovo present with switch 1 gives true; all
        // channels null or all with switch 0 gives false.
        if((phone != null && phone.switchOn == 1) ||
                (goPay != null && goPay.switchOn == 1) ||
                (ovo != null && ovo.switchOn == 1) ||
                (paytm != null && paytm.switchOn == 1) ||
                (paypal != null && paypal.switchOn == 1)){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
