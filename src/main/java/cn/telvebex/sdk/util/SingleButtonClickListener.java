/*
 * Button callback for the one-button info dialog; it passes each click to the supplied View
 * listener as onClick(null), or ignores it when the listener is null.
 */
package cn.telvebex.sdk.util;

import android.content.DialogInterface;
import android.view.View;

/**
 * 
 * 单击监听器
 * 
 */
final class SingleButtonClickListener implements android.content.DialogInterface.OnClickListener
{

	private final View.OnClickListener listener;

	SingleButtonClickListener(View.OnClickListener listener)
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
