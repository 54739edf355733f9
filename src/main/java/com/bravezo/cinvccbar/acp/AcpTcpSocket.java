package com.bravezo.cinvccbar.acp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.util.EncodingUtils;

/**
 * TCP transport. A reader thread posts received text to a Handler, which rebuilds acpMessage
 * frames and passes them to the callback.
 */
public class AcpTcpSocket extends AcpSocket {
	static String _tag = "AcpSocket";
	AcpTcpSocketHandler tcphandle = null;
	AcpTcpSocketThread tcpthread = null;
	Thread mainThread = null;
	public class AcpTcpSocketHandler extends Handler
	{   
        private IAcpSocketEvent icallback = null;
        private AcpParser _acpParse = null;
        private ACPEvent_t _msg = null;
        private String _buffer = "";
        public AcpTcpSocketHandler(IAcpSocketEvent icb){
        	icallback = icb;
        	_acpParse = new AcpParser();
        	_msg = new ACPEvent_t();
        }
		@Override     
        public void handleMessage(Message msg)     
        {     
            super.handleMessage(msg);     
            Bundle bundle = msg.getData();  
            String strBuffer = bundle.getString("message");
            if(icallback != null){
            	// Text starting with "socket_error" is a status notice from the reader thread, not
            	// protocol data. The part after the first "|" becomes socketDes, with status 400.
            	if(strBuffer.indexOf("socket_error") == 0){
            		String[] tempArray = strBuffer.split("\\|");
					if(tempArray.length > 1){
						_msg.socketStatus = AcpEnumVector.SocketStatus.SOCKET_Disconnect;
						_msg.socketDes = tempArray[1];
					}
					icallback.onRecieve(_msg);
            		return;
            	}
            	// Received chunks are appended because a single read can hold part of a message or
            	// several messages.
            	_buffer += strBuffer;
                if(_acpParse != null){
                	 // Splitting on the closing tag leaves each message without its terminator.
                	 // Pieces containing "<acpMessage" get the tag re-appended, and any text
                	 // before the opening tag is dropped. The last piece follows the last closing
                	 // tag: it is kept as the buffer until the rest of its message arrives.
                	 String[] arr = _buffer.split("</acpMessage>", -1);  
                	 _buffer = arr[arr.length - 1];
                	 String strTemp = "";
                	 for(int i =0;i<arr.length - 1;i++){
                		 strTemp = arr[i];
                		 if(strTemp.indexOf("<acpMessage")>=0){
                			 strTemp = strTemp.substring(strTemp.indexOf("<acpMessage"));
                			 strTemp += "</acpMessage>";
                			 strTemp = AcpPublic.SetAcpMessageTime(strTemp);
                			 if(strTemp.indexOf("OnStaticInfoReport")<0)
                			 AcpPublic.log(1, _tag, "RecAcp:" + strTemp);
	    					 if(_acpParse.ParseMsg(_msg, strTemp)){
	    						 // A heartbeat message is answered with a heartbeat response
	    						 // and is not passed to the callback.
	    						 if(_msg.body.eventType==AcpEnumVector.EventType.ACP_HEART_BEAT){
		    						SendHeartBeat();
	    						 }else{
		    						 _msg.socketStatus = AcpEnumVector.SocketStatus.SOCKET_Connected;
		    						 icallback.onRecieve(_msg);
	    						 }
	    					 }
                		 }
	    			 }
                	 
                }
            }
        }     
    }
	/**
	 * All results, including errors, go through callbackMsg. The callback therefore runs on the
	 * handler's thread, never on this reader thread.
	 */
	public class AcpTcpSocketThread implements Runnable{
		Socket tcpsocket = null;
		AcpTcpSocketHandler handler;
		DataOutputStream dout = null;
		DataInputStream din = null;
		public AcpTcpSocketThread(AcpTcpSocketHandler handler){
			this.handler = handler;
		}
		public boolean isConnected(){
			if(tcpsocket != null)
				return tcpsocket.isConnected();
			return false;
		}
		public void disconnect(){
			if(isConnected()){
				try {
					tcpsocket.close();
					tcpsocket = null;
					dout = null;
					din = null;
				} catch (IOException e) {
		
				}
			}
		}
		/**
		 * An existing socket is reused. On failure all three fields are reset, so the next call
		 * opens a fresh socket.
		 */
		public boolean connect(String ip, int port){
			try {
				if(tcpsocket == null){
					tcpsocket = new Socket(ip,port);
					tcpsocket.setSoTimeout(100);
					dout = new DataOutputStream(tcpsocket.getOutputStream());
					din = new DataInputStream(tcpsocket.getInputStream());
				}
				Thread.sleep(50,0);
			} catch (InterruptedException | UnknownHostException e) {
			} catch (IOException e) {
			}
			if(!isConnected()){
				tcpsocket = null;
				dout = null;
				din = null;
			}
			return isConnected();
		}
		
		public boolean sendMessage(String data){
			if(!isConnected())
			{
				AcpPublic.log(8, _tag,String.format("SocketError0:%s", data));	
				return false;
			}
			try {
				dout.write(data.getBytes(AcpPublic.GetLocalLanguageEncodeType()));
				dout.flush();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				AcpPublic.log(8, _tag,String.format("SocketError1:%s", e.getMessage()));
				// Write failures are also posted as socket_error, so the callback sees status 400.
				callbackMsg(String.format("socket_error|%s", e.getMessage()));
			}
			return false;
		}
		
		@Override
		public void run() {
			while(true){
				try {
					if(isConnected()){
						// read() waits at most 100 ms (SO_TIMEOUT, set in connect). -1 means the
						// server closed the connection, which available() alone never shows.
						byte[] buffer = new byte[8192];
						int len;
						try {
							len = din.read(buffer);
						} catch (SocketTimeoutException e) {
							continue;
						}
						if(len < 0){
							disconnect();
							continue;
						}
						String res = EncodingUtils.getString(buffer,0,len,AcpPublic.GetLocalLanguageEncodeType());
						callbackMsg(res);
					}
					else
					{
						// Once the socket is no longer connected, a final
						// "socket_error|disconnect" is posted and the thread ends.
						callbackMsg("socket_error|disconnect");
						return;
					}
				} catch (IOException e) {
					e.printStackTrace();
					AcpPublic.log(8, _tag,String.format("SocketError3:%s", e.getMessage()));
					callbackMsg(String.format("socket_error|%s", e.getMessage()));
				}
			}
		}
		
		private void callbackMsg(String str1)
		{
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("message", str1);
            msg.setData(bundle);
            handler.sendMessage(msg);
		}
    }

	
	@Override
	public boolean SendMessage(String data) {
		if(IsConnected())
		{
			// The message is stamped before logging and sending. The log shows only the part from
			// "<acpMessage" onward.
			data = AcpPublic.SetAcpMessageTime(data);
			String strTemp = data;
			if(strTemp.indexOf("<acpMessage") >=0){
				AcpPublic.log(1, _tag, "SenAcp:"+strTemp.substring(strTemp.indexOf("<acpMessage")));
			}
			return tcpthread.sendMessage(data);
		}
		return false;
	}

	@Override
	public boolean Connect(String ip, int port, String type, String xPath) {
		// The handler binds to the Looper of the thread making the first Connect call, and
		// callbacks run there. Later calls reuse the same handler, and return true if still
		// connected.
		if(tcphandle == null){
			tcphandle = new AcpTcpSocketHandler(_mCallBack);
			tcpthread = new AcpTcpSocketThread(tcphandle);
			mainThread = new Thread(tcpthread);
		}else{
			if(IsConnected()){
				return true;
			}
		}
		boolean result = tcpthread.connect(ip, port);
		// The reader thread starts only after a successful connect. A thread runs only once, so
		// each connect gets a new one; the last one ended when the connection closed.
		if(result){
			mainThread = new Thread(tcpthread);
			mainThread.start();
		}
		return result;
	}


	
	@Override
	public void Close() {
		if(IsConnected())
			tcpthread.disconnect();
		
	}

	@Override
	public boolean IsConnected() {
		if(tcpthread !=null)
			return tcpthread.isConnected();
		return false;
	}

}
