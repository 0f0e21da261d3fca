/*
 * Checked parsing failure that carries a message and the underlying cause.
 */
package com.soldaria.caloriecounter.util.sync.imprt;

public class DocumentParserException extends Exception {
    public DocumentParserException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
