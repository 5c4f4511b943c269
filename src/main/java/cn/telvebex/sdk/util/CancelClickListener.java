/*
 * Negative-button callback for the confirm dialog; onClick calls its View listener with a null
 * view only when that listener is non-null.
 */
package cn.telvebex.sdk.util;

import android.content.DialogInterface;
import android.view.View;

/**
 * 
 * 单击监听器
 * 
 */
final class CancelClickListener implements android.content.DialogInterface.OnClickListener
{
	private final View.OnClickListener listener = null;

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		if (listener != null)
		{
			listener.onClick(null);
		}
	}

}
