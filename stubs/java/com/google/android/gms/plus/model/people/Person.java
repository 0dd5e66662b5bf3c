/* Stand-in for Google Play services' Plus API (a sign-in service): the signed-in person. */
package com.google.android.gms.plus.model.people;

public interface Person {
    String getId();

    String getNickname();

    String getUrl();

    int getGender();
}
