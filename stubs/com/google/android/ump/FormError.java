/*
 * Stand-in for the consent SDK (com.google.android.ump), which no registry here serves: plain,
 * no network, exactly the members the app calls. Consent is required, with a form available,
 * until a form has been shown and dismissed; then it is obtained.
 */
package com.google.android.ump;

public class FormError {

    private final String message;

    FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
