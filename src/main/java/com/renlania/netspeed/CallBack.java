/*
 * Callback carrying speed results and completion notices between test classes.
 */
package com.renlania.netspeed;

public interface CallBack {
	public void execute(Object[] obj);
}
