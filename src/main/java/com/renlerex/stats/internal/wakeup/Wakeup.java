/*
 * Common contract for background triggers, each starting itself in init.
 */
package com.renlerex.stats.internal.wakeup;

import android.content.Context;

/**
 * 唤醒接口定义
 * 
 */
public interface Wakeup {
	public void init(Context ctx);
}
