/*
 * One public mutable static flag, true until some code changes it.
 */
package com.zalvavex.scooter.core;

public class DemoDataConstance {
	/** 是否启用自定义聊天事件 */
	public static boolean isShowCustom = true;
}
