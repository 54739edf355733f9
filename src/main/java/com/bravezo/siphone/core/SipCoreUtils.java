/*
 * Provides shared helpers for a SIP client on Android: level-based logcat logging with optional
 * appending to a private log file, a SoundPool player for call-progress tones, log-file upload
 * over HTTP multipart, Android resource lookup by reflection, and network and IP queries. One
 * lazily created instance holds the Context that file I/O, sound loading, deletion and network
 * checks all read, so SetContent (or UploadFile2, which also sets it) must run first. Until then
 * file writes are skipped and the network helpers return empty or false. Upload results go back
 * through SipCoreCenter.SendUploadFileResult as "code|text\n" rather than only through the return
 * value.
 */
package com.bravezo.siphone.core;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.apache.http.util.EncodingUtils;

public class SipCoreUtils {
	
	static String _logName="sip-sdk-log.txt";
	/**
	 * Created on first use and never cleared; getInstance has no locking, so two threads racing on
	 * the first call can each build an instance.
	 */
	static SipCoreUtils instance;
	private Context _ct = null;
	public static SipCoreUtils getInstance(){
		if(instance == null){
			instance = new SipCoreUtils();
		}
		return instance;
	}
	/**
	 * Built with the singleton, so its Handler binds to the Looper of the thread that first calls
	 * getInstance; that thread must have a Looper.
	 */
	SipSoundPlay _soundPlay = new SipSoundPlay();
	public class LogLevel {
		public static final int verbose=0;
		public static final int debug=1;
		public static final int info=2;
		public static final int warn=3;
		public static final int error=4;
	}
	public static final int Ring = 1;
	public static final int RingBack = 2;
	public static final int CallEnd = 3;
	public static final int CallError = 4;
	
	/**
	 * Play and Stop post their work to one Handler, so all SoundPool calls and every change to
	 * _curPlayStreamId happen on that Handler's thread, in call order.
	 */
	public class SipSoundPlay{
		private SoundPool _soundPool;
		/**
		 * Only the most recently started stream is tracked, so Stop can end only the last tone
		 * played; -1 means nothing is playing.
		 */
		private int _curPlayStreamId=-1;
		private Handler _mHandler = new Handler();
		/**
		 * Only the first call loads samples; later calls with another Context do nothing. Play
		 * passes the tone type straight to SoundPool.play as the sample id, so these four loads
		 * rely on getting ids 1 to 4 in this order, matching Ring, RingBack, CallEnd and
		 * CallError.
		 */
		public void Init(Context context){
			if (_soundPool == null) {
				_soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
				_soundPool.load(
						context,
						SipCoreUtils.GetIdByName(
								context.getApplicationContext(), "raw",
								"oldphone_mono"), 1);
				_soundPool.load(
						context,
						SipCoreUtils.GetIdByName(
								context.getApplicationContext(), "raw",
								"ringback"), 1);
				_soundPool.load(
						context,
						SipCoreUtils.GetIdByName(
								context.getApplicationContext(), "raw",
								"end"), 1);
				_soundPool.load(
						context,
						SipCoreUtils.GetIdByName(
								context.getApplicationContext(), "raw",
								"reqfailure"), 1);
			}
		}
		/**
		 * The type is only range-checked; whichever tone is current is stopped, not the one named
		 * by type.
		 */
		public void Stop(final int type){
			_mHandler.post(new Runnable() {
				public void run() {
					if(type < Ring || type >CallError){
						return;
					}
					if(_curPlayStreamId == -1){
						return;
					}
					if(_soundPool != null ){
						 _soundPool.stop(_curPlayStreamId);
						 _curPlayStreamId = -1;
					}
				}				
			});
		}
		public void Play(final int type){
			_mHandler.post(new Runnable() {
				public void run() {
					if(type < Ring || type >CallError){
						return;
					}
					if(_soundPool != null ){
						 // Volume 1.0 on both channels, priority 0, loop 0 (play once), rate 1.0;
						 // the returned stream id replaces the previous one, which is not stopped
						 // first.
						 _curPlayStreamId = _soundPool.play(type, 1.0f, 1.0f, 0, 0, 1.0f);
					}
				}				
			});
		}
	}
	
	public static int _traceFileFlag = 0;
	public static void SetAndroidFileFlag(int nValue){
		_traceFileFlag = nValue;
	}

	/**
	 * Exactly one logcat call matches levels 0 to 4; any other level writes nothing to logcat but
	 * still reaches the file when the flag is set.
	 */
	public static void log(int level,String tag,String message){
		if(level==LogLevel.verbose){
			Log.v(tag, message);
		}
		if(level==LogLevel.debug){
			Log.d(tag, message);
		}
		if(level==LogLevel.info){
			Log.i(tag, message);
		}
		if(level==LogLevel.warn){
			Log.w(tag, message);
		}
		if(level==LogLevel.error){
			Log.e(tag, message);
		}
		// Only the value 1 turns file tracing on; the tag is dropped in the file line.
		if(_traceFileFlag==1){
			getInstance().WriteLog(tag, message);
		}
	}
	
	public String readFile(String fileName) throws IOException {
		String res = "";
		try {
			FileInputStream fin = _ct.openFileInput(fileName);
			// available() is taken as the whole file size, and a single read fills the buffer; a
			// missing file or a null Context ends in the catch and returns "".
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * Wraps readFile so callers get "" instead of handling IOException.
	 */
	public String readFileData(String fileName) {

		String result = "";
		try {

			result = this.readFile(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public void writeFile(String fileName, String writestr) throws IOException {
		// Before SetContent there is no Context, so log lines written through log() are silently
		// dropped.
		if (_ct == null) {
			return;
		}
		try {
			_ct.getFilesDir().getAbsolutePath();
			// MODE_APPEND keeps adding to the same private file, so the log grows until an upload
			// deletes it.
			FileOutputStream fout = _ct.openFileOutput(fileName,
					Context.MODE_APPEND |Context.MODE_PRIVATE);
			// Encoded with the platform default charset.
			byte[] bytes = writestr.getBytes();

			fout.write(bytes);
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void WriteLog(String tag,String message){
		// Each entry becomes "[yyyy:MM:dd HH:mm:ss SSS]  message" with no line break appended.
		String strDisplay = String.format("[%s]  %s",GetCurrentTime(),message);
		try {
			writeFile(_logName, strDisplay);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Stores the Context for later deleteFile and returns 0 at once; the real outcome arrives
	 * later through SendUploadFileResult from the worker thread.
	 */
	public int UploadFile2(final String strServer,final int nPort,Context ct) {
		_ct = ct;
		new Thread(new Runnable() {
			@Override
			public void run() {
				UpLoadFile3(strServer,nPort,_ct);
			}
		}).start();

		return 0;
	}
	public int UpLoadFile3(String strServer,int nPort,Context ct){
		String strSrcFileName = _logName;
		// The server-side name is "cinsip_<configured number>_<yyyyMMddHHmmss>.txt" and appears
		// both in the query string and in the multipart filename.
		String strDestFileName = String.format("cinsip_%s_%s.txt",SipCoreCenter.instance().GetSipConfig().getNumber(),GetFormatCurrentTime("yyyyMMddHHmmss"));
		String RequestURL = String.format("http://%s:%d/cin-cc/uploadCtiLog.jsp?filePath=log&fileName=%s",strServer,nPort,strDestFileName);

		// Passed in milliseconds to both the connect and read timeouts.
		int TIME_OUT = 100000000;
		String CHARSET = "utf-8";
		// A random UUID serves as the multipart boundary.
		String sBoundary = UUID.randomUUID().toString();

		String sLineFeed = "\r\n";
		int limitLen = 50000000;
		// Stays -1 with the default reply text unless the response body is read.
		int nReturn = -1;
		String sReturn = "\u4e0a\u4f20\u5931\u8d25";
		FileInputStream file;
		try {
			file = ct.openFileInput(strSrcFileName);
			int fileLen = file.available();
						
			URL url = new URL(RequestURL);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(TIME_OUT);
			conn.setConnectTimeout(TIME_OUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", CHARSET);
			
			// The form carries a MAX_FILE_SIZE field with limitLen before the file part, each part
			// opened by "--boundary" and CRLF.
			String strMaxFileSize = String.format("--%s%sContent-Disposition: form-data; name=\"MAX_FILE_SIZE\"%s%s%d%s", sBoundary,sLineFeed,sLineFeed,sLineFeed,limitLen,sLineFeed);
			String strFileContent = String.format("--%s%sContent-Disposition: form-data; name=\"mediafile\"; filename=\"%s\"%sContent-Type: audio/x-wav%s%s", 
					sBoundary,sLineFeed,strDestFileName,sLineFeed,sLineFeed,sLineFeed);
			String strFileEnd = String.format("%s--%s--%s", sLineFeed,sBoundary,sLineFeed);
			int contentLen = strMaxFileSize.length();
			// Content-Length adds the two headers' char counts, the byte size from available(),
			// and the closing delimiter; it matches the byte count sent only while the headers
			// stay ASCII.
			contentLen = strFileContent.length() + strMaxFileSize.length() + fileLen  + strFileEnd.length();
			
			
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + sBoundary);
			conn.setRequestProperty("boundary", sBoundary);

			conn.setRequestProperty("Content-Length",String.format("%d",contentLen));
			
			if (file != null) {
				OutputStream outputSteam = conn.getOutputStream();
				DataOutputStream dos = new DataOutputStream(outputSteam);
				// writeBytes keeps only the low byte of each char.
				dos.writeBytes(strMaxFileSize + strFileContent);

				byte[] bytes = new byte[10*1024];
				
				int len = 0;
				int length = 0;
				// Copies the log in 10 KB chunks straight into the request body.
				while ((len = file.read(bytes,0,bytes.length)) != -1) {
					dos.write(bytes, 0, len);
					length += len;
				}
				file.close();
				dos.writeBytes(strFileEnd);
				dos.flush();
				int res = conn.getResponseCode();
				Log.e("UploadFile", "response code:" + res);
				// For error status codes HttpURLConnection throws here, so the catch reports
				// failure and the log file is kept.
				BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
				String inputLine;
				StringBuffer bankXmlBuffer = new StringBuffer();
				
				while ((inputLine = in.readLine()) != null) {
					bankXmlBuffer.append(inputLine);
				}
				in.close();
				sReturn =  bankXmlBuffer.toString();
				// On success the returned number is the response body's length in characters, not
				// the status code.
				nReturn = sReturn.length();
				
				if(res==200){			
					sReturn = String.format("upload[%s]success",strDestFileName);
				}
				// The log is deleted after any response whose body could be read, via the Context
				// stored in _ct rather than the ct argument.
				deleteFile(strSrcFileName);
			}
		} catch (MalformedURLException e) {
			nReturn = -1;
			sReturn = "upload failure";
			e.printStackTrace();
		} catch (IOException e) {
			nReturn = -1;
			sReturn = "upload failure";
			e.printStackTrace();
		}

		SipCoreCenter.instance().SendUploadFileResult(
				String.format("%d|%s\n",nReturn,sReturn));
		return nReturn;
	}
	/**
	 * Runs on the calling thread and blocks for the whole upload, so it must not be called from
	 * the main thread.
	 */
	public int UpLoadFile(String strServer,int nPort,Context ct){
		readFileData(_logName);
		
		String strSrcFileName = _logName;
		String strDestFileName = String.format("cinsip_%s_%s.txt",SipCoreCenter.instance().GetSipConfig().getNumber(),GetFormatCurrentTime("yyyyMMddHHmmss"));
		String RequestURL = String.format("http://%s:%d/cin-cc/uploadCtiLog.jsp?filePath=log&fileName=%s",strServer,nPort,strDestFileName);
		

		int TIME_OUT = 100000000;
		String CHARSET = "utf-8";
		String BOUNDARY = UUID.randomUUID().toString();
		String PREFIX = "--", LINE_END = "\r\n"; 
		String CONTENT_TYPE = "multipart/form-data";

		int nReturn = -1;
		String sReturn = "\u4e0a\u4f20\u5931\u8d25";
		FileInputStream file;
		try {
			file = ct.openFileInput(strSrcFileName);
			URL url = new URL(RequestURL);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(TIME_OUT);
			conn.setConnectTimeout(TIME_OUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", CHARSET);
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
			// Sends only the file part, named "txt", with no MAX_FILE_SIZE field and no explicit
			// Content-Length.
			conn.setRequestProperty("FileName", strDestFileName);

			if (file != null) {

				OutputStream outputSteam = conn.getOutputStream();
				DataOutputStream dos = new DataOutputStream(outputSteam);
				StringBuffer sb = new StringBuffer();
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINE_END);
				sb.append("Content-Disposition: form-data; name=\"txt\"; filename=\""
						+ strDestFileName + "\"" + LINE_END);

				sb.append("Content-Type: application/octet-stream; charset="
						+ CHARSET + LINE_END);
				sb.append(LINE_END);
				dos.write(sb.toString().getBytes());
				byte[] bytes = new byte[10*1024];
				
				int len = 0;
				int length = 0;
				while ((len = file.read(bytes)) != -1) {
					dos.write(bytes, 0, len);
					length += len;
				}
				file.close();
				dos.write(LINE_END.getBytes());
				// Closing delimiter "--boundary--" followed by CRLF ends the multipart body.
				byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END)
						.getBytes();
				dos.write(end_data);
				dos.flush();
				int res = conn.getResponseCode();
				Log.e("UploadFile", "response code:" + res);
				 BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(),"utf-8"));
				 String inputLine;
				 StringBuffer bankXmlBuffer = new StringBuffer();
				 while ((inputLine = in.readLine()) != null) {
					 bankXmlBuffer.append(inputLine);
				 }
				 in.close();
				 sReturn =  bankXmlBuffer.toString();
				 nReturn = sReturn.length();
				if(res==200){
					sReturn = String.format("upload[%s]success",strDestFileName);
				}
				deleteFile(strSrcFileName);
			}
		} catch (MalformedURLException e) {
			nReturn = -1;
			sReturn = "upload failure";
			e.printStackTrace();
		} catch (IOException e) {
			nReturn = -1;
			sReturn = "upload failure";
			e.printStackTrace();
		}

		SipCoreCenter.instance().SendUploadFileResult(
				String.format("%d|%s\n",nReturn,sReturn));
		return nReturn;
	}


	/**
	 * Uses the stored Context; if none is set, the NullPointerException is caught and printed.
	 */
	public void deleteFile(String fileName) {
		try {
			_ct.deleteFile(fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * A new SimpleDateFormat per call, in the default locale and time zone.
	 */
	public static String GetFormatCurrentTime(String sFormat){
		SimpleDateFormat formatter = new SimpleDateFormat(sFormat);     
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}
	public static String GetCurrentTime(){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss SSS");     
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}

	/**
	 * Returns 0 for null or non-numeric input, so "42" gives 42 but "4x" gives 0, the same as "0".
	 */
	public static int StringToInt(String str){
		try{
			return Integer.parseInt(str);
		}catch(Exception e){
			return 0;
		}
	}
	/**
	 * Finds <package>.R by reflection, matches the nested class whose name after '$' equals
	 * className (e.g. "raw" from "R$raw"), and reads the static int field; any lookup failure
	 * returns 0.
	 */
	public static int GetIdByName(Context context,String className,String name){
		int id = 0;
		
		String packageName = context.getPackageName();
		// Every lookup is written at error level, and to the file when tracing is on.
		log(LogLevel.error, "sipcore-android", String.format("package [%s]resource load\n",packageName));
		Class r = null;
		try {
			r = Class.forName(packageName+".R");
			Class[] classes = r.getClasses();  
			Class desireClass = null;  
			for (int i = 0; i < classes.length; ++i)  
			{  
			  if (classes[i].getName().split("\\$")[1].equals(className))  
			  {  
			      desireClass = classes[i];  
			      break;  
			  }  
			}  
			if (desireClass != null)  
				id = desireClass.getField(name).getInt(desireClass);  
			return id;
		  
	       	} catch (ClassNotFoundException e) {
			e.printStackTrace();
		      } catch (IllegalArgumentException e) {
			e.printStackTrace();
		      } catch (SecurityException e) {
			e.printStackTrace();
		      } catch (IllegalAccessException e) {
			e.printStackTrace();
		      } catch (NoSuchFieldException e) {
			e.printStackTrace();
		      }        
		return id;
	}
	
	/**
	 * Must come before file logging, tones, IP or network checks, since all of them read this
	 * Context or the loaded samples.
	 */
	public void SetContent(Context context){
		_ct = context;
		if(_soundPlay != null){
			_soundPlay.Init(context);
		}
	}
	public void SoundPlay(int nType){
		if(_soundPlay != null){
			_soundPlay.Play(nType);
		}
	}
	public void SoundStop(int nType){
		if(_soundPlay != null){
			_soundPlay.Stop(nType);
		}
	}
	/**
	 * Unpacks an address stored lowest byte first: 0x0100A8C0 gives 192.168.0.1.
	 */
	private String int2ip(int ipInt) {
	        StringBuilder sb = new StringBuilder();
	        sb.append(ipInt & 0xFF).append(".");
	        sb.append((ipInt >> 8) & 0xFF).append(".");
	        sb.append((ipInt >> 16) & 0xFF).append(".");
	        sb.append((ipInt >> 24) & 0xFF);
	        return sb.toString();
	}
	
	public String getLocalIpAddress() {
		try{
			if(_ct == null){
				return "";
			}
			WifiManager wifiManager = (WifiManager) _ct.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			return int2ip(wifiInfo.getIpAddress());
		}catch(Exception ex){
			
		}
		return "";
	}
	/**
	 * True only when a Context is set and an active network exists and reports itself available.
	 */
	public boolean checkEnable(){
		if(_ct == null){
			return false;
		}
		ConnectivityManager connectivityManager = (ConnectivityManager) _ct.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if ((networkInfo == null) || (!networkInfo.isAvailable())) {
			return false;
		}
		return true;
	}
}
