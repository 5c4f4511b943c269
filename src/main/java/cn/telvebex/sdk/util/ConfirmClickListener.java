/*
 * Positive-button callback for the confirm dialog that forwards a click to the supplied View
 * listener with a null view, doing nothing when none was given.
 */
package cn.telvebex.sdk.util;

import android.content.DialogInterface;
import android.view.View;

/**
 * 
 * 单击监听器
 * 
 */
final class ConfirmClickListener implements android.content.DialogInterface.OnClickListener
{
	
	private final View.OnClickListener listener;

	ConfirmClickListener(View.OnClickListener listener)
	{
		this.listener = listener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		if (listener != null)
		{
			listener.onClick(null);
		}
	}

}
