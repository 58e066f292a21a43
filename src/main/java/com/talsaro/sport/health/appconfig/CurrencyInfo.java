/*
 * Holds one currency_list_v2 entry: code, symbol and divide value; AppConfig's parser leaves
 * displayName unset.
 */
package com.talsaro.sport.health.appconfig;

public class CurrencyInfo
{
    /**
     * 标准货币符号
     */
    public String currency;
    /**
     * 货币符号
     */
    public String symbol;
    /**
     * 货币单位换算值
     */
    public int divideValue;

    /**
     * 显示名称
     */
    public String displayName;

}
