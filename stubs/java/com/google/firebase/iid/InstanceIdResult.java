/*
 * Stand-in for Firebase's InstanceIdResult (see FirebaseApp): the device's push token.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
