package com.bravezo.cinvccbar.acp;

import android.util.Log;

import com.bravezo.cinvccbar.VccBarCenter;
import com.bravezo.cinvccbar.VccBarPublic;
import com.bravezo.siphone.core.SipCoreUtils;
import com.bravezo.siphone.web.SipPhoneWebView;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * ACP 公共函数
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
	 * level 是跟踪标志的一位(1 ACP报文, 2 信息, 4 SIP, 8 网络错误); 未打开的级别不输出。
	 * 输出到 OnDebugEvent, LogFileEnable 为1时同时写入 bravezo_log.txt。
	 */
	public static void log(int level, String tag, String message) {
		VccBarCenter center = VccBarCenter.getInstance();
		if ((center.GetTraceFlag() & level) == 0) {
			return;
		}

		String strTime = GetFormatCurrentTime("yyyy-MM-dd HH:mm:ss.SSS");
		Log.d(tag, message);
		center.FireOnDebugEvent(strTime, tag, message);

		if (center.GetLogFileFlag() == 1 && VccBarPublic.instance().GetContext() != null) {
			try {
				VccBarPublic.instance().writeFile(_logFileName, String.format("%s [%s] %s\r\n", strTime, tag, message));
			} catch (java.io.IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 服务器把中文以 \\uXXXX 转义传送, 这里还原成字符; 其他文字原样返回。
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
	 * 两个 "yyyy-MM-dd HH:mm:ss" 时间之间的秒数; 任一为空或无法解析时为 "0"。
	 */
	public static String GetStringTimerInterval(String strBgn, String strEnd) {
		if (strBgn == null || strEnd == null || strBgn.equals("") || strEnd.equals("")) {
			return "0";
		}

		try {
			SimpleDateFormat formatter = new SimpleDateFormat(_timeFormat);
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
	 * 中文环境的资源文件是 GBK 编码, 其他是 UTF-8。
	 */
	public static String GetLocalLanguageEncodeType() {
		if (GetLocalLanguage().endsWith("zh")) {
			return "GBK";
		}
		return "UTF-8";
	}

	/**
	 * 给没有时间的 acpMessage 加上 time 属性, 已有时间的保持不变。
	 */
	public static String SetAcpMessageTime(String strMsg) {
		int nPos = strMsg.indexOf("<acpMessage");
		if (nPos < 0) {
			return strMsg;
		}

		int nEnd = strMsg.indexOf('>', nPos);
		if (nEnd < 0 || strMsg.substring(nPos, nEnd).indexOf(" time=") >= 0) {
			return strMsg;
		}

		nPos += "<acpMessage".length();
		return strMsg.substring(0, nPos) + String.format(" time=\"%s\"", GetFormatCurrentTime(_timeFormat)) + strMsg.substring(nPos);
	}
}
