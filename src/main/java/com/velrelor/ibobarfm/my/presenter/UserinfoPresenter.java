/*
 * Starts loading a user's account info by uid for display.
 */
package com.velrelor.ibobarfm.my.presenter;

public interface UserinfoPresenter {
    public void loadUserinfo(String result, String uid);
}
