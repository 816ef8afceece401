/*
 * Carries a wallet voucher count, zero unless set, exposed through a getter only.
 */
package com.telrotia.hssdk.entity;

public class WalletInfo {
    private int voucherCount;

    public int getVoucherCount() {
        return voucherCount;
    }
}
