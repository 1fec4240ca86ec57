/*
 * A dialog without a title bar, built from the sharesdk_dialog layout, with four image buttons.
 * Each button is wired in onCreate to one of the four listeners, in the order they were passed to
 * the constructor. The listeners are only stored until onCreate, when the buttons exist.
 */
package com.pelredex.yun.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.pelredex.yun.R;

public class ShareSdkDialog extends Dialog{
	private View.OnClickListener mwxListener;
	private View.OnClickListener mmsgListener;
	private View.OnClickListener msinaListener;
	private View.OnClickListener mtencentListener;
	
	
	private ImageButton bindwxIbtn;
	private ImageButton bindmsgIbtn;
	private ImageButton bindsinaIbtn;
	private ImageButton bindtencentIbtn;
	
	public ShareSdkDialog(Context context, int theme, View.OnClickListener wxListener, View.OnClickListener msgListener, View.OnClickListener sinaListener,View.OnClickListener tencentListener){
		super(context,theme);
		// The feature request comes before setContentView in onCreate, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mwxListener = wxListener;
		mmsgListener = msgListener;
		msinaListener = sinaListener;
		mtencentListener = tencentListener;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharesdk_dialog);
		bindwxIbtn = (ImageButton) findViewById(R.id.bindwx_ibtn);
		bindmsgIbtn = (ImageButton) findViewById(R.id.bindmsg_ibtn);
		bindsinaIbtn = (ImageButton) findViewById(R.id.bindsina_ibtn);
		bindtencentIbtn = (ImageButton) findViewById(R.id.bindtencent_ibtn);
		// A null listener leaves its button without a click action, and no click dismisses the
		// dialog unless the listener does it.
		bindwxIbtn.setOnClickListener(mwxListener);
		bindmsgIbtn.setOnClickListener(mmsgListener);
		bindsinaIbtn.setOnClickListener(msinaListener);
		bindtencentIbtn.setOnClickListener(mtencentListener);
	}
}
