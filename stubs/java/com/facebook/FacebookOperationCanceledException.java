/* Stand-in for the Facebook SDK 3.x (a sign-in and sharing service): the user cancelled. */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException() {
        super("Operation canceled");
    }
}
