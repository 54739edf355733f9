/*
 * Binds Java to the native SIP core library. A static initializer loads the library once, when the
 * class is first used, and each instance then creates a native core object whose handle is kept as
 * a long. Configuration setters, login and logout, and call-session operations keyed by a call ID
 * string are all native; only initial, iterate and deleteCinSipCore take the handle explicitly.
 * The listener given to the constructor is passed to the native side when the core is created, and
 * Release frees the native object and clears the handle.
 */
package com.bravezo.siphone.core;

import android.util.Log;

public class SipCoreInterface {

	/**
	 * Set once by the static initializer. When it is false, the constructor skips native creation
	 * and the handle stays 0.
	 */
	public static boolean _loadlib = false;

	public native long newCinSipCore(SipCoreListener listener);

	public native int initial(long sipCorePtr);

	public native void iterate(long sipCorePtr);

	public native int deleteCinSipCore(long sipCorePtr);

	/**
	 * Handle of the native core object; 0 means none was created or it has already been released.
	 */
	private long _nativePtr = 0;

	public native void setDebug(int isDebug);

	public native void setUserURI(String userURI);

	public native void setServer(String server);

	public native void setTransport(int transport);

	public native void setAuthType(int isAuth);

	public native void setUserAccount(String account);

	public native void setUserPassword(String password);

	public native void setClientStatus(int status);

	public native void setExpires(int m_nExpire);

	public native void setStunServer(String stunServer);

	public native void setDefaultIP(String ip);

	public native void setStreamType(int streamType);

	public native void setEnableStun(int enableStun);

	public native void setDomain(String domain);

	public native void setRingVox(int isRingVox);

	public native void setAuthName(String authName);

	// 客户端心跳时间间隔
	public native void setHeartBeatInterval(int interval);

	public native void setMaxMediaPort(int maxMediaPort);

	public native void setMinMediaPort(int minMediaPort);

	public native void setRegistRouteType(int registRouteType);

	/**
	 * 
	 * @param defaultCodec
	 *            default send codec
	 */
	public native void setDefaultCodec(int defaultCodec);

	public native void setSessionMaxCount(int maxCount);

	public native void setSurpportCodec(String codec);

	public native void setServiceKey(String serviceKey);

	/**
	 * set video frameRate
	 * 
	 * @param frameRate
	 */
	public native void setFrameRate(int frameRate);

	/**
	 * set video bandwidth
	 * 
	 * @param bandWidth
	 */
	public native void setBandWidth(int bandWidth);

	/**
	 * set video format
	 * 
	 * @param vedioFormat
	 */
	public native void setVedioFormat(int vedioFormat);

	/**
	 * 设置默认视频编码
	 * 
	 * @param vCodec
	 */
	public native void setDefaultVCodec(int vCodec);

	/**
	 * 是否支持视频
	 * 
	 * @param isSurpportVedio
	 */
	public native void setSurpportVedio(int isSurpportVedio);

	public native int Login();

	public native int Logout();

	public native String CreateSession(String destURL, String m_chTo);

	public native int RemoveSession(String callID);

	public native int GetSessionCount();

	public native int SetCurrentSession(String callID);

	public native int GetSessionStatus(String callID);

	public native String GetCurrentSession();

	public native int Answer(String callID);

	public native int Terminate(String callID);

	public native int Hold(String callID);

	public native int SendDTMF(String callID, int keycode);

	public native String GetSessionDestURL(String callID);

	public native int ShutDown();

	public native int GetSessionType(String callID);

	/**
	 * voice verification answer
	 * 
	 * @param num
	 *            : verification number
	 */
	public native void SetGaltaLioResponse(String callID, String num);

	public SipCoreInterface(SipCoreListener _listener) {
		// Calling a native method whose library did not load throws UnsatisfiedLinkError, so
		// creation is attempted only after a successful load.
		if (_loadlib) {
			// set debug level
			setDebug(3);

			// The debug level is set before this call, and the listener goes to the native side
			// together with the creation. The returned handle is kept for Release and
			// getSipCorePtr.
			_nativePtr = newCinSipCore(_listener);
		} else {
			SipCoreUtils.log(android.util.Log.INFO, "sipcore-android",
					"load library [libcinsipcore.so] failure");
		}

	}

	/**
	 * Frees the native core at most once. The handle is zeroed after deletion, so a second call,
	 * or a call after failed loading, does nothing. The status returned by deleteCinSipCore is
	 * ignored.
	 */
	public void Release() {
		if (_nativePtr != 0) {
			deleteCinSipCore(_nativePtr);
			_nativePtr = 0;
		}
	}

	/**
	 * Returns 0 if the library did not load or after Release; otherwise this is the handle to pass
	 * to initial, iterate and deleteCinSipCore.
	 */
	public long getSipCorePtr() {
		return _nativePtr;
	}

	/**
	 * Writes JVM, operating-system and user properties to the error log under one tag, between two
	 * divider lines. In the labeled lines, a property the runtime does not define prints as null.
	 */
	static void DisplayEnvirement() {
		Log.e("javaen", "-------------");
		Log.e("javaen", System.getProperty("java.library.path"));
		Log.e("javaen", "Java运行时环境版本:/n" + System.getProperty("java.version"));
		Log.e("javaen", "Java 运行时环境供应商:/n" + System.getProperty("java.vendor"));
		Log.e("javaen", "Java 供应商的URL:/n" + System.getProperty("java.vendor.url"));
		Log.e("javaen", "Java安装目录:/n" + System.getProperty("java.home"));
		Log.e("javaen", "Java 虚拟机规范版本:/n"
				+ System.getProperty("java.vm.specification.version"));
		Log.e("javaen", "Java 类格式版本号:/n" + System.getProperty("java.class.version"));
		Log.e("javaen", "Java类路径：/n" + System.getProperty("java.class.path"));
		Log.e("javaen", "加载库时搜索的路径列表:/n" + System.getProperty("java.library.path"));
		Log.e("javaen", "默认的临时文件路径:/n" + System.getProperty("java.io.tmpdir"));
		Log.e("javaen", "要使用的 JIT 编译器的名称:/n" + System.getProperty("java.compiler"));
		Log.e("javaen", "一个或多个扩展目录的路径:/n" + System.getProperty("java.ext.dirs"));
		Log.e("javaen", "操作系统的名称:/n" + System.getProperty("os.name"));
		Log.e("javaen", "操作系统的架构:/n" + System.getProperty("os.arch"));
		Log.e("javaen", "操作系统的版本:/n" + System.getProperty("os.version"));
		Log.e("javaen", "文件分隔符（在 UNIX 系统中是“/”）:/n" + System.getProperty("file.separator"));
		Log.e("javaen", "路径分隔符（在 UNIX 系统中是“:”）:/n" + System.getProperty("path.separator"));
		Log.e("javaen", "行分隔符（在 UNIX 系统中是“/n”）:/n" + System.getProperty("line.separator"));
		Log.e("javaen", "用户的账户名称:/n" + System.getProperty("user.name"));
		Log.e("javaen", "用户的主目录:/n" + System.getProperty("user.home"));
		Log.e("javaen", "用户的当前工作目录:/n" + System.getProperty("user.dir"));
		Log.e("javaen", "-------------");
	}

	/**
	 * 加载动态库
	 */
	private static boolean loadOptionalLibrary(String libName) {
		// Any Throwable is caught, including the UnsatisfiedLinkError raised when the library is
		// absent, so class initialization does not fail here; the cause is logged and false is
		// returned.
		try {
			// On Android the name cinsipcore resolves to libcinsipcore.so in the app's native
			// library directories.
			System.loadLibrary(libName);
			return true;
		} catch (Throwable e) {
			Log.e("sipcoreInterface", String.format(
					"Unable to load lib [%s] %s", libName, e.getMessage()));
			return false;
		}
	}

	static {
		// Runs once during class initialization, before any constructor, so _loadlib is already
		// decided when the first instance is built.
		_loadlib = loadOptionalLibrary("cinsipcore");

	}
}
