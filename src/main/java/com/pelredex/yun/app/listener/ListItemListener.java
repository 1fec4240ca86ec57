/*
 * A single no-argument callback, stored in a ListItemEntry as that row's action.
 */
package com.pelredex.yun.app.listener;

public interface ListItemListener {

	public void performAction();

}
