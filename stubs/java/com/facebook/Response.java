/* Stand-in for the Facebook SDK 3.x (a sign-in and sharing service): a Graph API answer; the
 * callers read only the user that comes with it. */
package com.facebook;

public class Response {
}
