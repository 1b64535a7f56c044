/*
 * One entry of a credit transaction list: id, event name, date, amount and PaymentStatus. No
 * setter or constructor assigns these fields, so code can only read them.
 */
package com.ralmerel.android.server.data;

import java.util.Date;

public class TransactionRecord {

    private String transactionId;
    private String eventName;
    private Date date;
    private Long amount;
    private PaymentStatus status;

    public String getTransactionId() {
        return transactionId;
    }

    public String getEventName() {
        return eventName;
    }

    public Date getDate() {
        return date;
    }

    public Long getAmount() {
        return amount;
    }

    public PaymentStatus getStatus() {
        return status;
    }

}
