/*
 * Loads a user's account info by uid and reports it to the given listener.
 */
package com.velrelor.ibobarfm.my.model;

public interface UserinfoModel {
    public void loadUserinfo(String result, String uid, OnLoadUserInfoListener listener);
}
