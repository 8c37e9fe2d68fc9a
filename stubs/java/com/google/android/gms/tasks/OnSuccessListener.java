/*
 * Stand-in for Google Play services' tasks API (see com.google.firebase.FirebaseApp).
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
