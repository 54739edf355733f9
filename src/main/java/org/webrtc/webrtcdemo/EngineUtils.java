/*
 * Appends timestamped log entries to a file in app-private storage and uploads such a file to an
 * HTTP server as a multipart POST. Both go through the Context held by one lazily created
 * instance. WriteLog formats an entry and hands it to writeFile. UploadFile2 stores the context
 * and starts a thread that runs UpLoadFile, which reads the file, sends it, reads the reply and
 * then deletes the local copy. No file is written until setContext or UploadFile2 has supplied a
 * context, and deleteFile uses the same stored context.
 */
package org.webrtc.webrtcdemo;

import android.content.Context;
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

/**
 * Process-wide singleton holding the Context used to append logs to, read from and delete files in
 * app-private storage.
 */
public class EngineUtils {
	/**
	 * Name of the file that WriteLog appends to and that callers can pass to the upload methods.
	 */
	static String _logName = "webrtc-sdk-log.txt";

	/**
	 * Stays null until setContext or UploadFile2 runs. With a null context, writeFile returns
	 * silently and deleteFile ends in an exception that it catches.
	 */
	private Context _ct = null;
	/**
	 * Created with the default constructor, so the Handler binds to the Looper of the thread that
	 * first calls getInstance; that thread must have a Looper.
	 */
	private Handler _mHandler = new Handler();
	/**
	 * Created by the first getInstance call and kept for the life of the process.
	 */
	static EngineUtils instance = null;

	/**
	 * The first call builds the instance, and with it the Handler. Every later call returns that
	 * same object.
	 */
	public static EngineUtils getInstance() {
		if (instance == null) {
			instance = new EngineUtils();
		}
		return instance;
	}
	
	public void setContext(Context context)
	{
		_ct = context;
	}
	

	/**
	 * Builds a new SimpleDateFormat on each call, so no formatter is shared between threads. A
	 * malformed pattern throws IllegalArgumentException.
	 */
	public static String GetFormatCurrentTime(String sFormat) {

		SimpleDateFormat formatter = new SimpleDateFormat(sFormat);
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}
	
	/**
	 * Runs the upload on a new thread and returns 0 at once, whatever the outcome. It also
	 * replaces the stored context.
	 */
	public int UploadFile2(final String strServer, final int nPort,Context ct,final String strFileName)
	{
		// The thread reads the field _ct when it runs, not the ct argument, so it uses whatever
		// context is stored at that moment.
		_ct = ct;
		new Thread(new Runnable() {
			@Override
			public void run() {
				UpLoadFile(strServer, nPort, _ct,strFileName);
			}
		}).start();
		return 0;
	}
	/**
	 * Blocks the calling thread for the whole exchange, and Android rejects network I/O on the
	 * main thread, so callers normally go through UploadFile2. It returns -1 when building the
	 * URL, opening, sending or reading throws. Every path ends by passing a status string to
	 * SendUploadFileResult.
	 */
	public int UpLoadFile(String strServer, int nPort, Context ct,
			String strLogName) {
		String strSrcFileName = strLogName;
		// Only a name with exactly one dot gets a timestamp, e.g. "a.txt" becomes
		// "a_yyyyMMddHHmmss.txt". Other names are sent unchanged.
		String[] arr = strLogName.split("\\.");
		String strDestFileName = strLogName;
		if (arr.length == 2) {
			
			strDestFileName = String.format("%s_%s.%s", arr[0],
					GetFormatCurrentTime("yyyyMMddHHmmss"), arr[1]);

		}

		// The destination file name set above goes into both this query string and the multipart
		// filename, so the server sees one name.
		String RequestURL = String
				.format("http://%s:%d/cin-cc/uploadCtiLog.jsp?filePath=log&fileName=%s",
						strServer, nPort, strDestFileName);

		// HttpURLConnection reads this in milliseconds and uses it for both connect and read.
		// 100000000 ms is about 27.8 hours.
		int TIME_OUT = 100000000; // 超时时间
		String CHARSET = "utf-8"; // 设置编码
		// A fresh random boundary per request makes it unlikely that the file bytes contain the
		// delimiter.
		String sBoundary = UUID.randomUUID().toString(); // 边界标识 随机生成
		String CONTENT_TYPE = "multipart/form-data"; // 内容类型

		int limitLen = 50000000;
		int nReturn = -1;
		String sReturn = "上传失败";
		try {
			// A missing file throws FileNotFoundException, an IOException, so the call returns -1.
			FileInputStream file = ct.openFileInput(strSrcFileName);
			int fileLen = file.available();
			URL url = new URL(RequestURL);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setReadTimeout(TIME_OUT);
			conn.setConnectTimeout(TIME_OUT);
			conn.setDoInput(true); // 允许输入流
			conn.setDoOutput(true); // 允许输出流
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST"); // 请求方式
			conn.setRequestProperty("Charset", CHARSET); // 设置编码
			// 文件作为multipart的一个part发送，前有part头，后有结束边界
			String strFileContent = String.format("--%s\r\nContent-Disposition: form-data; name=\"mediafile\"; filename=\"%s\"\r\nContent-Type: application/octet-stream\r\n\r\n",
					sBoundary, strDestFileName);
			String strFileEnd = String.format("\r\n--%s--\r\n", sBoundary);
			// DataOutputStream.writeBytes sends one byte per char, so the header and trailer
			// lengths in chars are their byte counts. With a 36-char UUID, the trailer is 4 + 36 +
			// 4 = 44 bytes.
			int contentLen=strFileContent.length()+fileLen+strFileEnd.length();
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + sBoundary); // 设置内容类型
			conn.setRequestProperty("boundary", sBoundary); // 设置边界
			conn.setRequestProperty("Content-Length",String.format("%d", contentLen)); // 设置内容长度

			if (file != null) {

				OutputStream outputSteam = conn.getOutputStream();
				DataOutputStream dos = new DataOutputStream(outputSteam);
				// Order matters: part header first, then the raw file bytes, then the closing
				// boundary. Otherwise the body would not match the declared boundary or
				// Content-Length.
				dos.writeBytes(strFileContent);

				byte[] bytes = new byte[10 * 1024];
				int length = 0;
				int len = 0;

				// Copies in chunks of at most 10240 bytes. For example, a 25000-byte file goes out
				// as 10240, 10240 and 4520 bytes, and the next read returns -1.
				while ((len = file.read(bytes, 0, 10 * 1024)) != -1) {
					dos.write(bytes, 0, len);
					length += len;
				}

				file.close();
				dos.writeBytes(strFileEnd);
				dos.flush();
				// The request is completed here, and the call waits for the status line under the
				// long read timeout set above.
				int res = conn.getResponseCode();
				Log.e("UploadFile", "response code:" + res);
				// For a 4xx or 5xx status, HttpURLConnection throws IOException from
				// getInputStream. That path goes to the catch block, returns -1 and keeps the
				// file.
				BufferedReader in = new BufferedReader(new InputStreamReader(
						conn.getInputStream(), "utf-8"));
				StringBuffer bankXmlBuffer = new StringBuffer();
				String inputLine;

				while ((inputLine = in.readLine()) != null) {
					bankXmlBuffer.append(inputLine);
				}

				in.close();

				sReturn = bankXmlBuffer.toString();
				// On success the return value is the length of the response body, not the HTTP
				// status.
				nReturn = sReturn.length();

				// Any 2xx status other than 200 leaves the response body itself as the status
				// string.
				if (res == 200) {
					sReturn = String.format("upload[%s]success", strDestFileName);
				}

				// Reached only after the response body was read. Any IOException before this
				// leaves the source file in place.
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
		SendUploadFileResult(sReturn);
		return nReturn;
	}

	public void SendUploadFileResult(String strResult) {
		_mHandler.post(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	/**
	 * Context.deleteFile reports a missing file through a boolean result that is ignored here.
	 * Every exception is swallowed, including the one raised when no context is set.
	 */
	public void deleteFile(String fileName) {

		try {
			_ct.deleteFile(fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void writeFile(String fileName, String writestr)
			throws IOException {
		// Writes are dropped until setContext or UploadFile2 has supplied a context.
		if (_ct==null) {
			return;
		}
		try {
			_ct.getFilesDir().getAbsolutePath();
			// MODE_APPEND keeps earlier entries. Each call opens and closes the file.
			FileOutputStream fout = _ct.openFileOutput(fileName,  Context.MODE_APPEND|Context.MODE_PRIVATE);
			// String.getBytes() uses the platform default charset, which is UTF-8 on Android.
			byte[] bytes = writestr.getBytes();
			fout.write(bytes);
			fout.close();
		}

		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Timestamp for log entries: colons separate the date fields, and SSS adds milliseconds as
	 * three digits.
	 */
	public static String GetCurrentTime() {

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss SSS");
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}

	/**
	 * Callers never see a failure: writeFile already catches its own exceptions, and this catch
	 * covers the declared IOException.
	 */
	public void WriteLog(String tag, String message) {
		
		// Entry format: "[yyyy:MM:dd HH:mm:ss SSS]  message" followed by CRLF.
		String strDisplay = String
				.format("[%s]  %s\r\n",GetCurrentTime(),message);
		try {
			writeFile(_logName,strDisplay);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
