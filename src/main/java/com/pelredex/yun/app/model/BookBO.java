/*
 * Book record with a builder for share text that names the authors and title and ends with the app
 * download link; a null book yields only the opening phrase.
 */
package com.pelredex.yun.app.model;

import android.content.Context;

import com.pelredex.yun.R;

import java.util.List;

public class BookBO  {

	public String id;
	
	public String title;

	public List<String> author;
	
	public String price;

	public String summary;

	public String publisher;

	public String image;
	
	public String url;

	public String author_intro;
	
	public static String shareBookInfo(Context context, BookBO bookBo) {
		StringBuffer retObj = new StringBuffer();
		retObj.append("我正在使用@掌上便利，发现了");
		if (bookBo != null) {
			if(bookBo.author!=null){
				// The author list is appended through its toString form, not joined here.
				retObj.append(bookBo.author);
			}
			if(bookBo.title!=null){
				retObj.append("撰著的");
				retObj.append("《");
				retObj.append(bookBo.title);
				retObj.append("》");
			}
			retObj.append(",很好看哦！书籍详情可在掌上便利查到哦。掌上便利安卓版下载地址：").append(
					context.getString(R.string.app_download_url)+"。");
		}
		return retObj.toString();
	}

}
