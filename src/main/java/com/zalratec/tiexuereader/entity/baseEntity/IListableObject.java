/*
 * Contract for a paged list: item access by index, the page position, and a factory for an empty
 * instance of the same type.
 */
package com.zalratec.tiexuereader.entity.baseEntity;

public interface IListableObject {
	Object getObject(int index);	
	int getCount();
	int getCurrentPage();
	int getPageCount();
	void setCurrPage(int value);
	IListableObject getNewObject();
}
