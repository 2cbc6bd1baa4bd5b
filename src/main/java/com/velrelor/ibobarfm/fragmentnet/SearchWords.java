/*
 * Callback contract: implementers receive one search word per onSearch call.
 */
package com.velrelor.ibobarfm.fragmentnet;

public interface SearchWords {
    public void onSearch(String word);
}
