// Stand-in for Google's push service (Firebase Instance ID), which can't be reached here:
// the result of FirebaseInstanceId.getInstanceId().
package com.google.firebase.iid;

public class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
