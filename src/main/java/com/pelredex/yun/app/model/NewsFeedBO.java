/*
 * Serializable data holder for a news-feed entry, whose data list can carry nested entries of the
 * same type.
 */
package com.pelredex.yun.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewsFeedBO extends BaseBO  implements Serializable{

	private static final long serialVersionUID = 1L;
	public final static String TAG = NewsFeedBO.class.getSimpleName();
	
	public String datetime;
	public int feedId;
	public String id;
	public int storeType;
	public String idType;
	public String type;
	public int isHadGood;
	public int isHadDiscount;
	public String desc;
	public List<NewsFeedBO> data = new ArrayList<NewsFeedBO>();
	
}
