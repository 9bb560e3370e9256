// Stand-in for Google's User Messaging Platform (UMP) consent SDK: the error that an update request, a form
// load or a form's dismissal reports.
package com.google.android.ump;

/**
 * Only a message here; the real one also has an error code.
 */
public class FormError {
    final String message;

    FormError(String message) {
        this.message = message;
    }
}
