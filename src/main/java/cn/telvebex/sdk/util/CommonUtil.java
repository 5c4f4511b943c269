/*
 * Static helpers for the billing code: toasts and modal dialogs built from named string resources,
 * SIM and network checks, cent-to-yuan formatting, asset reading, placeholder filling and parsing
 * of raw server responses. parseResponse is the response entry point. It picks one of three paths
 * by looking for marker words in the text: a line-based hRet reader, a gameplayer wrapper, or the
 * pull-parser-driven XmlResponseParser. It turns any failure into null. The dialog helpers pair
 * each button with one of the small listener classes that forward clicks to a
 * View.OnClickListener.
 */
package cn.telvebex.sdk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import cn.telvebex.sdk.response.Result;

/**
 * 基本工具类
 * 
 */
public final class CommonUtil
{

	/**
	 * Shows a short-duration toast whose text comes from the given string resource id.
	 */
	public static final void showToast(Context context, int resId)
	{
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 根据配置判断当前是否为低版本系统。
	 * 
	 * @return 配置中的低版本标志，未配置时返回false。
	 */
	public static boolean isLowVersion()
	{
		// Falls back to false when the resource is missing or empty; Boolean.parseBoolean returns
		// true only for "true" ignoring case, so any other text also yields false.
		boolean flag = false;
		String islowVersion = ResourceLookup.getString("gc_billing_islow_version");
		if (!TextUtils.isEmpty(islowVersion))
		{
			flag = Boolean.parseBoolean(islowVersion);
		}
		return flag;
	}

	/**
	 * 是否有中国移动SIM卡
	 * 
	 * @param context
	 * @return
	 */
	public static boolean hasChinaMobileSim(Context context)
	{
		boolean hasSIM = false;
		// Only SIM_STATE_READY counts; absent, locked or unknown states leave hasSIM false.
		int state = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState();
		switch (state)
		{
		case TelephonyManager.SIM_STATE_READY:
			hasSIM = true;
			break;
		default:
			hasSIM = false;
		}
		String imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
		// The IMSI must contain one of the three codes anywhere in the string, not only at its
		// start; a null or empty IMSI gives false whatever the SIM state.
		if (!TextUtils.isEmpty(imsi) && (imsi.indexOf("46000") >= 0 || imsi.indexOf("46002") >= 0 || imsi.indexOf("46007") >= 0))
		{
			hasSIM = hasSIM && true;
		} else
		{
			hasSIM = false;
		}
		return hasSIM;
	}

	/**
	 * 转换请求或者返回数据
	 * 
	 * @param bytes传入的原字节数组
	 * @return 返回结果
	 */
	public static Object parseResponse(byte[] bytes)
	{
		Object result = null;
		try
		{
			// Decodes with the platform default charset and trims surrounding whitespace before
			// the marker checks.
			String resXML = new String(bytes).trim();
			String message = new StringBuilder().append("Response.xml=").append(resXML).toString();
			// Routing: text containing "hRet" goes to parseHRetResponse; otherwise text containing
			// "gameplayer" is wrapped as-is; everything else, including empty text, is fed to the
			// XML pull parser.
			if ((TextUtils.isEmpty(resXML)) || (!resXML.contains("hRet")))
			{
				if ((!TextUtils.isEmpty(resXML)) && (resXML.contains("gameplayer")))
				{
					result = wrapGamePlayerResponse(resXML);
				} else
				{
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					XmlPullParser xpp = factory.newPullParser();
					xpp.setInput(new StringReader(resXML));
					XmlResponseParser xmlparser = new XmlResponseParser(xpp);
					result = xmlparser.parseDocument();
				}
			} else
			{
				result = parseHRetResponse(resXML);
			}
		} catch (Exception e)
		{
			new StringBuilder().append(e.getMessage()).toString();
			e.printStackTrace();
			// Any parse or runtime failure, such as malformed XML or an unknown top-level tag,
			// returns null instead of throwing.
			result = null;
		}
		return result;
	}

	public static boolean isConnectedState(NetworkInfo.State state)
	{
		// CONNECTING counts as connected, so callers may go ahead before the link is fully up.
		if ((state == NetworkInfo.State.CONNECTED) || (state == NetworkInfo.State.CONNECTING))
		{
			return true;
		}
		return false;
	}

	/**
	 * 判断网络是否连接。
	 * 
	 * @param context应用上下文
	 * @return 是否有网络的标志。
	 */
	public static boolean isNetworkConnected(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which yields false.
		NetworkInfo mNetworkInfo = cm.getActiveNetworkInfo();
		boolean result = false;
		if ((mNetworkInfo != null && (mNetworkInfo.isConnected())))
		{
			result = true;
		}
		if (result)
		{
			String tag = String.valueOf(NetworkHelper.getNetworkType());
			new StringBuilder().append("network [").append(tag).append("] is connected.").toString();
		}
		return result;
	}

	/**
	 * 分。转换成元的方法
	 * 
	 * @param amount分单位
	 * @return返回元单位的字符串
	 */
	public static String centsToYuan(int amount)
	{
		String yuan = "0";
		try
		{
			Float cents = Float.valueOf(amount);
			// Float division: 150 gives "1.5" and 100 gives "1.0"; amounts above 16777216 cents
			// may not be represented exactly.
			yuan = String.valueOf(cents.floatValue() / 100);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return yuan;
	}

	/**
	 * 转换成元 将分转换为元
	 * 
	 * @param amount
	 *            分为单位的金额
	 * @return 元为单位的金额
	 */
	public static String stringCentsToYuan(String amount)
	{
		String yuan = "0";
		try
		{
			// A null or non-numeric string makes Float.valueOf throw, which is caught so the
			// result stays "0"; "250" gives "2.5".
			Float cents = Float.valueOf(amount);
			yuan = String.valueOf(cents.floatValue() / 100);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return yuan;

	}

	/**
	 * 从assets中加载文件
	 * 
	 * @param fileName 文件名
	 */
	public static String readAssetText(Context context, String fileName)
	{
		InputStream bufioIn = null;
		ByteArrayOutputStream btOut = null;
		String text = null;
		try
		{
			// A missing asset or a read error is only printed and leaves text null.
			bufioIn = context.getAssets().open(fileName);
			btOut = new ByteArrayOutputStream();
			byte[] btBuff = new byte[512];
			int readBt = -1;
			// Copies in 512-byte chunks until read returns -1, then decodes the whole buffer with
			// the default charset.
			while ((readBt = bufioIn.read(btBuff)) >= 0)
			{
				btOut.write(btBuff, 0, readBt);
			}
			text = new String(btOut.toByteArray());
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		} finally
		{
			// Both streams are closed in finally whether or not reading succeeded; close errors
			// are only printed.
			if (bufioIn != null)
			{
				try
				{
					bufioIn.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (btOut != null)
			{
				try
				{
					btOut.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return text;
	}

	/**
	 * 填充信息。配置文件中，类似 {0} , {1} 这样的扩展配置信息
	 * 
	 */
	public static String fillPlaceholders(String sourceStr, String... strs)
	{
		// With no values the source is returned untouched, even if it still holds placeholders.
		if (strs == null || strs.length == 0)
		{
			return sourceStr;
		}
		for (int i = 0; i < strs.length; i++)
		{
			// Replaces in index order, so "{0} costs {1}" with "Gold", "5" becomes "Gold costs 5";
			// a value that itself contains "{1}" is replaced again on the next pass, and a null
			// value makes replace throw.
			sourceStr = sourceStr.replace("{" + i + "}", strs[i]);
		}
		return sourceStr;
	}

	/**
	 * 创建时间格式化对象。
	 * 
	 */
	public static DateFormat createDateFormat(String format)
	{
		// Uses the default locale; SimpleDateFormat is not thread-safe, so a fresh instance per
		// caller avoids shared state.
		return new SimpleDateFormat(format);
	}

	/**
	 * 显示带确定和取消按钮的提示对话框。
	 * 
	 * @param context 上下文
	 * @param msg 提示信息。
	 * @param confirmListener 确定按钮的单击监听器
	 */
	public static AlertDialog createConfirmDialog(Context context, String msg, View.OnClickListener confirmListener)
	{
		int sureConfirm = ResourceLookup.getStringId("gc_billing_dialog_sure");
		int sureClear = ResourceLookup.getStringId("gc_billing_dialog_clear");
		// A null message becomes the text "null" because StringBuilder.append writes null that
		// way.
		msg = msg == null ? new StringBuilder().append(msg).toString() : msg;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Not cancelable, so the back key cannot dismiss it; the buttons are the way to close it.
		builder.setTitle(ResourceLookup.getStringId("gc_billing_dialog_information")).setMessage(msg).setCancelable(false).setPositiveButton(sureConfirm, new ConfirmClickListener(confirmListener)).setNegativeButton(
				sureClear, new CancelClickListener());
		AlertDialog dialog = builder.create();
		// The dialog is already showing when returned; callers can keep it to dismiss it later.
		dialog.show();
		return dialog;
	}

	/**
	 * 显示只有确定按钮的提示对话框。
	 * 
	 * @param context 上下文
	 * @param msg 提示信息。
	 * @param confirmListener 确定按钮的单击监听器
	 */
	public static AlertDialog createInfoDialog(Context context, String msg, View.OnClickListener confirmListener)
	{
		msg = msg == null ? new StringBuilder().append(msg).toString() : msg;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The single positive button forwards to confirmListener through
		// SingleButtonClickListener.
		builder.setTitle(ResourceLookup.getStringId("gc_billing_dialog_information")).setMessage(msg).setCancelable(false).setPositiveButton(
				ResourceLookup.getStringId("gc_billing_dialog_sure"), new SingleButtonClickListener(confirmListener));
		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}

	/**
	 * 功能描述 解析 hRet响应返回的数据
	 * 
	 * @param xml返回的数据
	 * @return 解析后的对象
	 */
	private static Object parseHRetResponse(String xml)
	{
		Result result = null;
		try
		{
			// Expects key=value lines separated by carriage returns; a later line matching the
			// same key overwrites an earlier one.
			String[] s = xml.split("\r");
			String hRet = "";
			String status = "";
			for (int i = 0; i < s.length; i++)
			{
				if ((s[i].contains("hRet")))
				{
					// Takes the text after the first '='; a line without '=' yields the whole line
					// because indexOf returns -1.
					hRet = s[i].substring(s[i].indexOf("=") + 1);
				}

				if ((s[i].contains("status")))
				{
					status = s[i].substring(s[i].indexOf("=") + 1);
				}
			}
			// Normalizes the code so parseInt only sees "0" or "-1": "hRet=0\rstatus=OK" gives
			// status 0 and message "OK", while a missing or any other hRet gives -1.
			if (!"0".equals(hRet))
			{
				hRet = "-1";
			}
			result = new Result();
			result.setStatus(Integer.parseInt(hRet));
			result.setMessage(status);
		} catch (Exception e)
		{
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * 功能描述 将gameplayer响应封装为一个result对象
	 * 
	 * @param xml返回的数据
	 * @return 封装后的对象
	 */
	private static Object wrapGamePlayerResponse(String xml)
	{
		Result result = null;
		try
		{
			result = new Result();
			// Status 0 with the full response text as the message; no XML parsing is done on this
			// path.
			result.setStatus(0);
			result.setMessage(xml);
		} catch (Exception e)
		{
			e.printStackTrace();
			result = null;
		}
		return result;
	}
}
