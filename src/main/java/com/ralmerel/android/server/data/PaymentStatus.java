/*
 * Lists the four payment states a TransactionRecord can report.
 */
package com.ralmerel.android.server.data;

public enum PaymentStatus {
    PENDING,
    PAID,
    WITHDRAWN,
    REFUNDED
}
