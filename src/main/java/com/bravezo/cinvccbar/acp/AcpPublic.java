package com.bravezo.cinvccbar.acp;

import android.util.Log;

import com.bravezo.cinvccbar.VccBarCenter;
import com.bravezo.cinvccbar.VccBarPublic;
import com.bravezo.siphone.core.SipCoreUtils;
import com.bravezo.siphone.web.SipPhoneWebView;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * ACP helper functions
 */
public class AcpPublic {
	static final String _timeFormat = "yyyy-MM-dd HH:mm:ss";
	static final String _logFileName = "bravezo_log.txt";

	public static String SubStr(String strSrc, String strBgn, String strEnd) {
		return SipPhoneWebView.SubStr(strSrc, strBgn, strEnd);
	}

	public static int StringToInt(String str) {
		return SipCoreUtils.StringToInt(str);
	}

	public static String GetFormatCurrentTime(String sFormat) {
		return SipCoreUtils.GetFormatCurrentTime(sFormat);
	}

	/**
	 * level is one bit of the trace flag (1 ACP messages, 2 information, 4 SIP, 8 network errors);
	 * a level that is off is not logged. The line goes to OnDebugEvent, and with LogFileEnable 1
	 * also into bravezo_log.txt.
	 */
	public static void log(int level, String tag, String message) {
		VccBarCenter center = VccBarCenter.getInstance();
		// A bitwise test. For example, a trace flag of 9 logs levels 1 and 8 and skips levels 2
		// and 4.
		if ((center.GetTraceFlag() & level) == 0) {
			return;
		}

		String strTime = GetFormatCurrentTime("yyyy-MM-dd HH:mm:ss.SSS");
		Log.d(tag, message);
		center.FireOnDebugEvent(strTime, tag, message);

		// The file is written only when a context exists. A write failure is printed, but the line
		// has already gone to Log.d and the debug event.
		if (center.GetLogFileFlag() == 1 && VccBarPublic.instance().GetContext() != null) {
			try {
				VccBarPublic.instance().writeFile(_logFileName, String.format("%s [%s] %s\r\n", strTime, tag, message));
			} catch (java.io.IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The server sends Chinese as \\uXXXX escapes; they are turned back into characters and other
	 * text is returned as it is.
	 */
	public static String UnicodeToGb2312(String str) {
		if (str == null || str.indexOf("\\u") < 0) {
			return str;
		}

		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < str.length()) {
			if (str.startsWith("\\u", i) && i + 6 <= str.length()) {
				try {
					sb.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
					i += 6;
					continue;
				} catch (NumberFormatException e) {
				}
			}
			sb.append(str.charAt(i));
			i++;
		}
		return sb.toString();
	}

	/**
	 * The seconds between two "yyyy-MM-dd HH:mm:ss" times; "0" when either is empty or cannot be
	 * parsed.
	 */
	public static String GetStringTimerInterval(String strBgn, String strEnd) {
		if (strBgn == null || strEnd == null || strBgn.equals("") || strEnd.equals("")) {
			return "0";
		}

		try {
			SimpleDateFormat formatter = new SimpleDateFormat(_timeFormat);
			// The difference is in milliseconds, divided down to whole seconds. For example,
			// 10:00:00 to 10:01:30 on the same day gives "90". An end before the start gives a
			// negative count.
			long lInterval = formatter.parse(strEnd).getTime() - formatter.parse(strBgn).getTime();
			return String.format("%d", lInterval / 1000);
		} catch (Exception e) {
			return "0";
		}
	}

	public static String GetLocalLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * The resource files are GBK in a Chinese locale and UTF-8 otherwise.
	 */
	public static String GetLocalLanguageEncodeType() {
		if (GetLocalLanguage().endsWith("zh")) {
			return "GBK";
		}
		return "UTF-8";
	}

	/**
	 * Adds a time attribute to an acpMessage that has none; one that has a time is left as it is.
	 */
	public static String SetAcpMessageTime(String strMsg) {
		int nPos = strMsg.indexOf("<acpMessage");
		if (nPos < 0) {
			return strMsg;
		}

		int nEnd = strMsg.indexOf('>', nPos);
		// Only the opening tag is searched, so time= appearing later in the message does not
		// count.
		if (nEnd < 0 || strMsg.substring(nPos, nEnd).indexOf(" time=") >= 0) {
			return strMsg;
		}

		nPos += "<acpMessage".length();
		// The attribute goes right after the tag name, so <acpMessage ver=...> becomes <acpMessage
		// time="..." ver=...>.
		return strMsg.substring(0, nPos) + String.format(" time=\"%s\"", GetFormatCurrentTime(_timeFormat)) + strMsg.substring(nPos);
	}
}
