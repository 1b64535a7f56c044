/*
 * Adds a balance and a pending amount to the ListResult page of TransactionRecord returned by
 * listTransactions. Both are boxed Longs and stay null until set.
 */
package com.ralmerel.android.server.data;

public class Transactions extends ListResult<TransactionRecord> {

    private Long balance;
    private Long pendingAmount;

    public Long getBalance() {
        return balance;
    }

    public void setBalance(Long balance) {
        this.balance = balance;
    }

    public Long getPendingAmount() {
        return pendingAmount;
    }

    public void setPendingAmount(Long pendingAmount) {
        this.pendingAmount = pendingAmount;
    }
}
