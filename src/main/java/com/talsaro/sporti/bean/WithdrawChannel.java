package com.talsaro.sporti.bean;

import java.io.Serializable;
import java.util.LinkedList;

public class WithdrawChannel implements Serializable {
    public String account = "";
    /**
     * 当前可提取的现金
     */
    public int canWithdraw;
    /**
     * 最低提现金额
     */
    public int threshold;
    /**
     * "type": "ovo, goplay, phone, paytm, papal"
     */
    public String type;
    /**
     * 0：关闭
     * 1：开启
     */
    public int switchOn;
    /**
     * Null when the response has no list or an empty one, so check for null before use.
     */
    public LinkedList<WithdrawItem> withdrawList;
}
