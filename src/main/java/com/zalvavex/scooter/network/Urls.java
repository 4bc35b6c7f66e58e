/*
 * A non-final static, so the base address can be reassigned at runtime.
 */
package com.zalvavex.scooter.network;

public class Urls {
	/** 服务器接口地址，默认指向本机的服务器 */
	public static String address = "http://127.0.0.1:8080/app";
}
