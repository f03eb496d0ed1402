/*
 * An immutable description of one item to buy: the constructor sets all six values once and the
 * getters only read them back.
 */
package com.peltetro.sdkInterface;

/**
 * One item the game asks to buy; the amount is a decimal string such as "4.99".
 */
public class GoodItemInfo {
    private final String productId;
    private final String productName;
    private final String productDes;
    /**
     * Kept as text exactly as given; nothing in this class parses or checks it, so "4.99" stays
     * the string "4.99".
     */
    private final String moneyAmount;
    private final String gamePid;
    /**
     * Passed through as given; this class neither computes nor checks it.
     */
    private final String sign;

    public GoodItemInfo(String productId, String productName, String productDes, String moneyAmount, String gamePid, String sign) {
        this.productId = productId;
        this.productName = productName;
        this.productDes = productDes;
        this.moneyAmount = moneyAmount;
        this.gamePid = gamePid;
        this.sign = sign;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDes() {
        return productDes;
    }

    public String getMoneyAmount() {
        return moneyAmount;
    }

    public String getGamePid() {
        return gamePid;
    }

    public String getSign() {
        return sign;
    }
}
