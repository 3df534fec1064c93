/*
 * The reply to a Google purchase: result, currency and amount, plus the isMonthCard and isDot
 * flags with monthSuffix and dotName, all at the top level.
 */
package com.fenteria.fenteria.entity;

public class GooglePayBean extends HttpBaseBean {
    private int result;
    private String currency;
    private double amount;
    private int isMonthCard;
    private String monthSuffix;
    private int isDot;
    private String dotName;

    /** 1 when the server accepted the purchase. */
    public int getResult() {
        return result;
    }

    public String getCurrency() {
        return currency;
    }

    public double getAmount() {
        return amount;
    }

    public int getIsMonthCard() {
        return isMonthCard;
    }

    public String getMonthSuffix() {
        return monthSuffix;
    }

    public int getIsDot() {
        return isDot;
    }

    public String getDotName() {
        return dotName;
    }
}
