/*
 * Checked serialization failure that carries a message and the underlying JSONException as its
 * cause.
 */
package com.soldaria.caloriecounter.util.sync.export;

import org.json.JSONException;

public class DocumentBuilderException extends Exception {
    public DocumentBuilderException(String s, JSONException jsone) {
        super(s, jsone);
    }
}
