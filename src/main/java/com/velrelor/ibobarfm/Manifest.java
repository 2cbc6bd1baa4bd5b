/*
 * Keeps the C2D_MESSAGE permission name as one string constant in a nested class.
 */
package com.velrelor.ibobarfm;

/**
 * 自动生成的帮助类，用于引用在清单中定义的资源Id。
 *
 */
public final class Manifest {

	/**
	 * GCM所需的权限相关。
	 */
	public static final class permission {
		public static final String C2D_MESSAGE = "com.velrelor.ibobarfm.permission.C2D_MESSAGE";
	};
}
