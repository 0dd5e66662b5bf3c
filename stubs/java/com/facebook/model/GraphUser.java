/* Stand-in for the Facebook SDK 3.x (a sign-in and sharing service): the signed-in user. */
package com.facebook.model;

public interface GraphUser {
    String getId();

    String getName();

    String getUsername();
}
