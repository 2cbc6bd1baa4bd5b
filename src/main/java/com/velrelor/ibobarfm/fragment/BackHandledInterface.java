/*
 * A host activity implements this so a starting BackHandledFragment can register itself as
 * current.
 */
package com.velrelor.ibobarfm.fragment;

/**
 * 由宿主Activity实现，记下当前显示的BackHandledFragment。
 */
public interface BackHandledInterface {
    void setSelectedFragment(BackHandledFragment selectedFragment);
}
