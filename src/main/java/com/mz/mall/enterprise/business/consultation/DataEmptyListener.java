/*
 * Callback through which BusinessConsultListAdapter tells its host context whether the list has
 * data: false after a non-empty page, true from its empty-data hook.
 */
package com.mz.mall.enterprise.business.consultation;

public interface DataEmptyListener{
	public void onDataEmpty(boolean isEmpty);
}
