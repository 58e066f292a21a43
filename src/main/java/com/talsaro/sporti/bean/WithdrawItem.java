/*
 * One withdrawal option with its index, two amounts and a selection flag, which WithdrawInfo sets
 * for the first option only.
 */
package com.talsaro.sporti.bean;

import java.io.Serializable;

public class WithdrawItem implements Serializable {
    public boolean selected;
    public int index;
    /**
     * 此次提现多少钱
     */
    public int withdrawNum;
    /**
     * 提现用多少钱兑换
     */
    public int withdrawPaid;
}
