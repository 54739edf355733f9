/*
 * Shared helpers for the call bar, kept in one lazily created instance. instance() only allocates
 * it, and SetContext(ct) stores the Context and runs Init. Init reads the local language into the
 * static _language and then builds BtnStatusConst and ErrorCodeDesc once each. Both of those load
 * asset files whose names depend on _language, so the language must be set before they are built.
 * The wrapper methods further down delegate to those two objects and throw NullPointerException
 * until a non-null context has gone through Init. The rest of the class covers private-file
 * helpers, SharedPreferences persistence of the VccBarCtrl attribute collection, and a multipart
 * HTTP POST of the local log file.
 */
package com.bravezo.cinvccbar;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bravezo.cinvccbar.acp.AcpPublic;
import com.bravezo.cinvccbar.acp.AcpXml;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.util.EncodingUtils;

public class VccBarPublic {
	// 坐席状态
	public class AgentStatus_t
	{
		public static final int AgentNull = 0;
		public static final int AgentNotReady = 1;
		public static final int AgentReady = 2;
		public static final int AgentBusy = 3;
		public static final int AgentWorkingAfterCall = 4;
	}

	// 坐席初始化状态
	public class AgentInitialStatus_t
	{
		public static final int AgentInitialNull = 0;
		public static final int AgentInitialInterfaced = 1;
		public static final int AgentInitialSignIned = 2;
		public static final int AgentInitialSipRegistered = 3;
		public static final int AgentInitialCompleted = 4;
	}

	public class VccBarOperatorCode
	{
		public static final int VBO_TimeOut = -1;
		public static final int VBO_TimeOut2 = 0;
	}

	// 话机类型
	public class PhoneType_t
	{
		public static final int PhoneMobile = 0;
		public static final int PhoneSip = 1;
		public static final int PhoneOutSide = 2;
		public static final int PhoneRemoteSip = 3;
		public static final int PhoneSofeSwitch = 4;
		public static final int PhoneYealink = 5;
	}

	// 按钮索引
	public class BtnStatus
	{
		/**
		 * Button indices 0 to 30. loadScene lists buttons with the same raw numbers as literals
		 * and does not reference these constants, so renumbering here leaves the scene tables
		 * unchanged.
		 */
		public static final int BtnWrapUp = 0;
		public static final int BtnSetBusy = 1;
		public static final int BtnSetIdle = 2;
		public static final int BtnMakeCall = 3;
		public static final int BtnHold = 4;
		public static final int BtnRetrieve = 5;
		public static final int BtnEndCall = 6;
		public static final int BtnTransfer = 7;
		public static final int BtnConference = 8;
		public static final int BtnPickUp = 9;
		public static final int BtnTransferOut = 10;
		public static final int BtnConsult = 11;
		public static final int BtnSendDtmf = 12;
		public static final int BtnBridge = 13;
		public static final int BtnAlterNate = 14;
		public static final int BtnConfig = 15;
		public static final int BtnForceReset = 16;
		public static final int BtnRecord = 17;
		public static final int BtnStopRecord = 18;
		public static final int BtnListen = 19;
		public static final int BtnInsert = 20;
		public static final int BtnIntercept = 21;
		public static final int BtnForceRelease = 22;
		public static final int BtnBeginPlay = 23;
		public static final int BtnStopPlay = 24;
		public static final int BtnLock = 25;
		public static final int BtnUnLock = 26;
		public static final int BtnMute = 27;
		public static final int BtnCallBack = 28;
		public static final int BtnReCall = 29;
		public static final int BtnHelp = 30;
	}

	/**
	 * Set only by SetContext. emptyFile, deleteFile, writeFile, readFile, getLogFileName and
	 * UploadFile/UploadFile2 all use it, so they need SetContext first.
	 */
	Context _ct = null;
    private ErrorCodeDesc _errorCodeDesc = null;
	/**
	 * Static and defaults to "zh". Init overwrites it. Both asset loaders pick the "_eng" file
	 * whenever the value does not end with "zh".
	 */
	private static String _language = "zh";
	private BtnStatusConst _btnStatusConst = null;
	static VccBarPublic _vccBarPublic = null;

	/**
	 * The constructor does nothing, so the instance returned here has no context and no tables
	 * until SetContext is called on it.
	 */
	public static VccBarPublic instance(){
		if(_vccBarPublic == null)
			_vccBarPublic = new VccBarPublic();
			
		return _vccBarPublic;
	
	}
	
	/**
	 * A null context returns early and leaves the language and tables as they were. Each table is
	 * built only while its field is null, so a later call with another context or a changed
	 * language updates _language but never reloads the assets.
	 */
	public void Init(Context ct){
		 
		   if(ct == null)
			   return;
		   _language = AcpPublic.GetLocalLanguage();
		   if(_btnStatusConst == null)
		      _btnStatusConst = new BtnStatusConst(ct);
		   if(_errorCodeDesc == null)
			   _errorCodeDesc = new ErrorCodeDesc(ct);
	}
	
	public Context GetContext()
	{
		
		return _ct;
	}
	public void SetContext(Context ct)
	{
		_ct = ct;
		// Passing the stored context on to Init is what triggers the first asset load.
		Init(_ct);
	}
	
	/**
	 * MODE_PRIVATE truncates an existing file, so writing the zero bytes of an empty string leaves
	 * it empty. Every exception is caught and printed, so the declared IOException never reaches
	 * the caller.
	 */
	public void emptyFile(String fileName) throws java.io.IOException {
		try {
			String writestr = "";
	         FileOutputStream fout = _ct.openFileOutput(fileName, Context.MODE_PRIVATE);
	         byte [] bytes = writestr.getBytes();
	         fout.write(bytes);
	         fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}  		
	}
	
	public void deleteFile(String fileName)
	{
		   try {
			    // The boolean result of Context.deleteFile is ignored, so a missing file is not
			    // reported.
			    _ct.deleteFile(fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * MODE_APPEND adds to the end and creates the file if it is absent. The text is encoded as GBK
	 * so that readFile, which decodes GBK, gets it back intact. Errors are printed, not thrown.
	 */
	public void writeFile(String fileName,String writestr) throws java.io.IOException {
		try {
	         FileOutputStream fout = _ct.openFileOutput(fileName, Context.MODE_APPEND);
	         fout.write(writestr.getBytes("gbk"));
	         fout.flush();
	         fout.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	
	public String readFile(String fileName) throws java.io.IOException{
		String res="";
		try{
			// The buffer is sized from available() and filled by one read. If the file cannot be
			// opened, the method returns "".
			FileInputStream fin = _ct.openFileInput(fileName);
			int length = fin.available();
		
			byte [] buffer = new byte[length];
			fin.read(buffer);    
		 
			res = EncodingUtils.getString(buffer, "gbk"); 
		
			fin.close();       	
		}
		catch(Exception e)
		{
         e.printStackTrace();
		}
		return res;	
	}
	
	/**
	 * Builds the absolute path of the same log file name that uploadFile opens by relative name.
	 * Before SetContext it returns "".
	 */
	public String getLogFileName()
	{
		if(_ct != null)
		{
			String strPage = _ct.getPackageName();
			return String.format("/data/data/%s/files/bravezo_log.txt",strPage);
		}
		return "";
	}
	
	// 位置按钮常量表
	public class BtnStatusConst
	{
		// 按钮描述
		public class CmdItem
		{
			/**
			 * Display text and tooltip, taken from the description and tip attributes of an asset
			 * item.
			 */
			public String _desc = "";
			public String _tip = "";
			public  int _index = -1;
			public int _imageIndex = -1;
			public CmdItem(int index,int imageIndex,String desc,String tip)
			{
		         _desc = desc;
		         _tip = tip;
		         _index = index;
		         _imageIndex = imageIndex;
			}
		
		}
	
		// 虚拟按钮
	    public class  VirtualButton
	    {
	    	/**
	    	 * hidden is set by SetAgentBtns from the hidden-ID list. GetReportBtns never reports a
	    	 * hidden button, even when the scene lists it.
	    	 */
	    	public String btnName = "";
	    	public int index = -1;
	       	public boolean hidden = false;
	       	public VirtualButton(int id,String name)
	       	{
	        index = id;
	        btnName = name;
	       	}
	    }	
		/**
		 * A call scene with two button lists. GetReportBtns reads _masterItems when _master is
		 * true and _items otherwise. Scene 10 fills only _masterItems, so a non-master agent in it
		 * gets no buttons.
		 */
		public class sScene_t{
			public sScene_t(int sid,String des)
			{
				_sceneID = sid;
				_description = des;
			}			
			int _sceneID = -1;
			public String _description ;
			List<Integer>	_masterItems = new ArrayList<Integer>();
			List<Integer>	_items = new ArrayList<Integer>();
		}
		
		/**
		 * Filled once by loadScene in the constructor. GetSceneItems searches it linearly and
		 * returns the first scene with a matching ID.
		 */
		List<sScene_t> _arrCallScene = new ArrayList<sScene_t>();
		/**
		 * The configured buttons, in the order of the show-ID list. SetAgentBtns rebuilds it, and
		 * that order is the order of the reported IDs.
		 */
		List<VirtualButton> _arrbtns = new ArrayList<VirtualButton>();
		/**
		 * Looked up by list position, not by the stored _index, so the Btns items in the asset
		 * must appear in index order for names to match.
		 */
		List<CmdItem> _arrMethodItems = new ArrayList<CmdItem>();
		/**
		 * Looked up by the _index attribute value, so the order of the AgentStatus items does not
		 * matter.
		 */
		List<CmdItem> _arrAgentStatusItems = new ArrayList<CmdItem>();
		// 客户当前场景
		int _sceneID = -1;		
		// 是否坐席主被叫状态
		boolean _master = false;
		/**
		 * Reads the whole asset, decodes it with the local encoding type, and parses it with
		 * AcpXml using the same type. If the asset is missing or fails to parse, the lists stay
		 * empty. Then GetBtnNameByIndex returns "" and SetAgentBtns keeps no buttons.
		 */
		private void loadCmdInfo(Context ct)
		{

			try {
				    _arrMethodItems.clear();
					String fileName = "CINVCCBar.CFG";
					// For example, "zh" selects the Chinese file and "en" selects the _eng file.
					if(_language.endsWith("zh") == false)
					{
						fileName = "CINVCCBar_eng.CFG";
					}
					InputStream  in = ct.getResources().getAssets().open(fileName);
					int length = in.available();
			        byte [] buffer = new byte[length];
			        in.read(buffer);		
			        in.close();
			        String languageType = AcpPublic.GetLocalLanguageEncodeType();
			        String res = EncodingUtils.getString(buffer, languageType);
			        
					AcpXml xml = new AcpXml(languageType);
					if(xml.load(res) == true)
					{
						 List<AcpXml.WSXmlNode> arr = xml.queryNodes("Btns/item");
						 for(int i=0;i<arr.size();i++)
						 {
							 AcpXml.WSXmlNode nd = arr.get(i);
							 _arrMethodItems.add(new CmdItem(AcpPublic.StringToInt(nd.GetAttributeValue("index")),AcpPublic.StringToInt(nd.GetAttributeValue("imageIndex")),nd.GetAttributeValue("description"),nd.GetAttributeValue("tip")));
						   }

						 // 装载坐席状态
						 _arrAgentStatusItems.clear();
						 List<AcpXml.WSXmlNode> arr1 = xml.queryNodes("AgentStatus/item");
						 for(int i=0;i<arr1.size();i++)
						 {
							 AcpXml.WSXmlNode nda = arr1.get(i);
							 _arrAgentStatusItems.add(new CmdItem(AcpPublic.StringToInt(nda.GetAttributeValue("index")),AcpPublic.StringToInt(nda.GetAttributeValue("imageIndex")),nda.GetAttributeValue("description"),nda.GetAttributeValue("tip")));
						   }					 
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
 
		}
		
		/**
		 * 初始化座席状态
		 * @param ct
		 */
		public BtnStatusConst(Context ct)
		{
			// Order matters here: SetAgentBtns resolves names through _arrMethodItems and drops
			// any index without a name, so the command info must load first.
			loadCmdInfo(ct);
			loadScene();
			// Takes the show and hide lists from the VccBarCenter singleton as they stand at
			// construction time. Later changes there need an explicit SetAgentBtns call.
			SetAgentBtns(VccBarCenter.getInstance()._btnIds,VccBarCenter.getInstance()._btnHiddenIds);
		}
		
		/**
		 * Hard-coded scene table. IDs such as 1, 6, 9, 15 and 19 are absent, so GetSceneItems
		 * returns null for them and GetReportBtns yields "". Scene -1 has no items and also yields
		 * "".
		 */
		private void loadScene()
		{   
		     sScene_t ps = null;
			 // 没有初始化状态
		     ps = new sScene_t(-1,"没有初始化");
		     _arrCallScene.add(ps);
		     
			 // 登录CTI成功
		     ps = new sScene_t(0,"登录CTI成功");
		     ps._items.add(2);
		     ps._items.add(3);
		     ps._items.add(15);
		     ps._items.add(16);
		     _arrCallScene.add(ps);
		     
		     // 坐席就绪场景
		     ps = new sScene_t(2,"座席就绪");
		     ps._items.add(1);
		     ps._items.add(15);
		     ps._items.add(16);
		     _arrCallScene.add(ps);
		     
		     // 坐席示忙场景
		     ps = new sScene_t(3,"座席忙碌");
		     ps._items.add(2);
		     ps._items.add(3);
		     ps._items.add(15);
		     ps._items.add(16);
		     _arrCallScene.add(ps);
		     
		     // 坐席外拨场景
		     ps = new sScene_t(4,"座席外拨");
		     ps._items.add(6);
		     ps._items.add(16);
		     _arrCallScene.add(ps);
		     
		     // 座席振铃
		     ps = new sScene_t(5,"座席振铃");
		     ps._items.add(9);
		     ps._items.add(16);
		     _arrCallScene.add(ps);
		     
		     // 座席挂机处于空闲状态
		     ps = new sScene_t(7,"座席挂机处于空闲状态");
		     ps._items.add(1);
		     ps._items.add(15);
		     ps._items.add(16);
		     ps._items.add(17);
		     ps._items.add(19);
		     ps._items.add(30);
		     ps._items.add(21);
		     ps._items.add(20);
		     ps._items.add(22);
		     _arrCallScene.add(ps);
       
		     // 座席挂机处于后处理状态
		     ps = new sScene_t(8,"座席挂机处于后处理状态");
		     ps._items.add(0);
		     ps._items.add(1);
		     ps._items.add(2);
		     ps._items.add(3);
		     ps._items.add(15);
		     ps._items.add(16);
		     _arrCallScene.add(ps);
		     
		     // 座席接通呼入电话
		     ps = new sScene_t(10,"座席接通呼入电话");
		     // Only the master list is filled, so only an agent with _master true sees buttons in
		     // this scene.
		     ps._masterItems.add(4);
		     ps._masterItems.add(11);
		     ps._masterItems.add(6);
		     ps._masterItems.add(10);
		     ps._masterItems.add(16);
		     ps._masterItems.add(12);
		     ps._masterItems.add(13);
		     ps._masterItems.add(27);
		     _arrCallScene.add(ps);
		     
		     // 座席接通呼出电话
		     ps = new sScene_t(11,"座席接通呼出电话");
		     ps._masterItems.add(6);
		     ps._masterItems.add(4);
		     ps._masterItems.add(10);
		     ps._masterItems.add(11);
		     ps._masterItems.add(16);
		     ps._masterItems.add(12);
		     ps._masterItems.add(13);
		     ps._masterItems.add(27);
		     // In scene 11 a non-master agent gets only buttons 6, 10 and 16, while the master
		     // list holds eight.
		     ps._items.add(6);
		     ps._items.add(10);
		     ps._items.add(16);
		     _arrCallScene.add(ps);
		     
		     // 座席正在咨询中
		     ps = new sScene_t(12,"座席正在咨询中");
		     ps._masterItems.add(6);
		     ps._masterItems.add(8);
		     ps._masterItems.add(7);
		     ps._masterItems.add(16);
		     ps._masterItems.add(14);
		     ps._masterItems.add(12);
		     ps._items.add(6);
		     ps._items.add(16);
		     _arrCallScene.add(ps);
		     
		     // 座席正在会议中
		     ps = new sScene_t(13,"座席正在会议中");
		     ps._masterItems.add(6);
		     ps._masterItems.add(7);
		     ps._masterItems.add(16);
		     ps._masterItems.add(12);
		     ps._items.add(6);
		     ps._items.add(16);
		     _arrCallScene.add(ps);
		     
		     // 用户处于保持中
		     ps = new sScene_t(14,"用户处于保持中");
		     ps._items.add(6);
		     ps._items.add(11);
		     ps._items.add(5);
		     ps._items.add(16);
		     _arrCallScene.add(ps);
		     
		     // 座席正在监听中
		     ps = new sScene_t(16,"座席正在监听中");
		     ps._items.add(6);
		     ps._items.add(16);
		     ps._items.add(20);
		     ps._items.add(21);
		     _arrCallScene.add(ps);
		     
		     // 座席正在辅助中
		     ps = new sScene_t(17,"座席正在辅助中");
		     ps._items.add(6);
		     ps._items.add(16);
		     ps._items.add(20);
		     ps._items.add(21);
		     _arrCallScene.add(ps);
		     
		     // 座席正在强插中
		     ps = new sScene_t(18,"座席正在强插中");
		     ps._items.add(6);
		     ps._items.add(16);
		     ps._items.add(19);
		     ps._items.add(30);
		     ps._items.add(21);
		     _arrCallScene.add(ps);
		     
		     // 座席外呼,但对方振铃
		     ps = new sScene_t(20,"座席外呼,对方正在振铃");
		     ps._items.add(6);
		     ps._items.add(16);
		     ps._items.add(12);
		     _arrCallScene.add(ps);
		     
		     // 座席咨询,但对方振铃
		     ps = new sScene_t(21,"座席咨询,对方正在振铃");
		     ps._items.add(6);
		     ps._items.add(16);
		     ps._items.add(12);
		     _arrCallScene.add(ps);
		     
		     // 座席呼入桥接中，且对方保持
		     ps = new sScene_t(22,"桥接中，座席处于保持状态!");
		     ps._items.add(6);
		     ps._items.add(16);
		     _arrCallScene.add(ps);
		     
		     // 座席在外呼和对方建立桥接中
		     ps = new sScene_t(23,"座席外呼中,座席接通!");
		     ps._items.add(6);
		     ps._items.add(16);
		     _arrCallScene.add(ps);
		     
		     // 座席在内呼和对方建立桥接中
		     ps = new sScene_t(24,"座席内呼中,座席接通!");
		     ps._items.add(6);
		     ps._items.add(16);
		     _arrCallScene.add(ps);
		     
		     // 座席在咨询失败后用户正在处于保持中
		     ps = new sScene_t(25,"咨询失败，用户保持中!");
		     ps._items.add(6);
		     ps._items.add(11);
		     ps._items.add(5);
		     ps._items.add(16);
		     _arrCallScene.add(ps);
		}
		
		/**
		 * 获取场景信息
		 * @param sceneID
		 * @return
		 */
		public sScene_t GetSceneItems(int sceneID)
		{
			for(int i=0;i<_arrCallScene.size();i++)
			{
				if(_arrCallScene.get(i)._sceneID == sceneID)
					return _arrCallScene.get(i);
				
			}
			return null;
		}

		/**
		 * 根据索引获取按钮名称
		 * @param index
		 * @return
		 */
		public String GetBtnNameByIndex(int index)
		{
			// Out-of-range indices, including negatives, give "", which SetAgentBtns treats as "no
			// such button".
			if(index >=0 && index < _arrMethodItems.size())
			  return _arrMethodItems.get(index)._desc;
			return "";
		}
		
		
		/**
		 * 设置坐席界面
		 * @param showIDS
		 * @param hiddenIDS
		 * @return
		 */
		public int SetAgentBtns(String showIDS,String hiddenIDS)
		{
			  // split drops trailing empty strings. A list of only commas such as ",," therefore
			  // gives zero elements, and the method returns -1 after clearing the buttons. ""
			  // gives one empty element and goes through the loop.
			  String[] arr = showIDS.split(",");
			  _arrbtns.clear();
			  if(arr.length <=0)
				  return -1;
			  for(int i=0;i<arr.length;i++)
			  {
			       int index = AcpPublic.StringToInt(arr[i]);
			       String strName = GetBtnNameByIndex(index);
			       if(strName.equals("") == false)
			    	   _arrbtns.add(new VirtualButton(index, strName));
			  }
			  
			  // Each hidden ID marks only the first button with that index. IDs that are not in
			  // the show list have no effect.
			  if(hiddenIDS.equals("") == false)
			  {
				  arr = hiddenIDS.split(",");
				  for(int i=0;i<arr.length;i++)
				  {
					  int index = AcpPublic.StringToInt(arr[i]);
					  for(int j=0;j<_arrbtns.size();j++)
					  {
				         if(_arrbtns.get(j).index == index)
				         {
				        	  _arrbtns.get(j).hidden = true;
				        	  break;
				         }
					  }
				  }				  
			  }
			  return 0;
		}
		
		/**
		 * 获取当前显示的按钮ID
		 * @return
		 */
		public String GetReportBtns()
		{
		    // Example: scene 2, not master, configured buttons 1, 2, 15, 16 with 16 hidden. Button
		    // 2 is not in the scene and 16 is hidden, so the result is "1|15". IDs follow the
		    // configured order and are joined with "|".
		    String ids = "";
			sScene_t scene =  GetSceneItems(_sceneID);
			if(scene != null)
			{
			  List<Integer> items;
			  items = scene._items;
			  if(_master)
			     items = scene._masterItems;
						
			  for(int j=0;j<_arrbtns.size();j++)
			  {
				  VirtualButton vb = _arrbtns.get(j);
				  boolean bFind = false;
				
			      for(int i=0;i<items.size();i++)
			      {
				      // The Integer from the list is unboxed, so this compares values, not
				      // references.
				      if(items.get(i) == vb.index)
				      {	
				          bFind = true;
				          break;
				      }
			      }
				  // 在集合中，且未隐藏则显示
				  if(vb.hidden == false && bFind)
				  {
					  if(ids.equals(""))
						  ids = String.format("%d", vb.index);
					  else
					      ids += String.format("|%d", vb.index);
				  }
				
			  }		 
				  
			}
			return ids;
		}
		
        /**
         * 获取指定场景当前的按钮ID
         * @param scenID
         * @param master
         * @return
         */
		public String GetReportBtns(int scenID,boolean master)
		{
			// Stores the scene and master flag, so later argument-free calls to GetReportBtns and
			// GetWorkSceneStatus report the same scene.
			_sceneID= scenID;
			_master = master;
			return GetReportBtns();
		}
		
		
		/**
		 * 获取工作场景描述
		 * @return
		 */
		public String GetWorkSceneStatus()
		{
			sScene_t scene =  GetSceneItems(_sceneID);
			if(scene != null)
			{
				return scene._description;
			}
			// An unknown or unset scene gives "".
			return "";
		}
		
		/**
		 * 获取坐席状态描述
		 * @param as
		 * @return
		 */
		public String GetAgentStatusText(int as)
		{
			  // Returns null, not "", when no status item has this index.
			  for(int i=0;i<_arrAgentStatusItems.size();i++)
			  {
				 if(_arrAgentStatusItems.get(i)._index == as)
					 return _arrAgentStatusItems.get(i)._desc;
			  }
			return null;
		}
	}
	
	public BtnStatusConst GetBtnStatusConst(){
		return _btnStatusConst;
	}
	
	/**
	 * 根据索引获取方法名称
	 * @param index
	 * @return
	 */
	public String GetBtnNameByIndex(int index)
	{
	        // Throws NullPointerException if Init has not built _btnStatusConst yet. The same
	        // holds for the wrappers below and for _errorCodeDesc.
	        return _btnStatusConst.GetBtnNameByIndex(index);
	} 
	
	/**
	 * 获取要报告的按钮ID集合
	 * @return
	 */
	public String GetReportBtnIds()
	{
		return _btnStatusConst.GetReportBtns();
	}

	/**
	 * 获取工作场景描述
	 * @return
	 */
	public String GetWorkStatus()
	{
		return _btnStatusConst.GetWorkSceneStatus();
	}
	
	/**
	 * 根据坐席状态返回描述
	 * @param as
	 * @return
	 */
	public String GetAgentStatusDes(int as)
	{
		return _btnStatusConst.GetAgentStatusText(as);
	}
	
	public String getLanguage(){
				
		return _language;
	}
	
	/**
	 * 根据错误码获取错误描述
	 * @param code
	 * @return
	 */
	public String GetErrorDescByCode(int code)
	{
		return _errorCodeDesc.GetItemDescByCode(code);
	}
	
	// 错误描述码
	public class ErrorCodeDesc{
		public class ErrorItem
		{
			public String _desc = "";
			public  int _code = -1;
			public int _level = -1;
			public ErrorItem(int code,int level,String desc)
			{
				_code = code;
		        _level = level;
		        _desc = desc;
			}
		
		}

		/**
		 * Filled from the Error/item nodes. It stays empty when the asset fails to load, and then
		 * every lookup returns "".
		 */
		List<ErrorItem> _arrItems = new ArrayList<ErrorItem>();
		public ErrorCodeDesc(Context ct){
		   LoadCodeDesc(ct);
		}
		
		public void LoadCodeDesc(Context ct ){
	        String fileName = "CINVccBar.xml";
	        // Uses the same language rule as loadCmdInfo, so both tables always come from the same
	        // language.
	        if(_language.endsWith("zh") == false)
	        {
	           fileName = "CINVccBar_eng.xml";		       
	        }

			try {
				_arrItems.clear();
				InputStream  in = ct.getResources().getAssets().open(fileName);
				int length = in.available();
		        byte [] buffer = new byte[length];
		        in.read(buffer);		
		        in.close();
		        String languageType = AcpPublic.GetLocalLanguageEncodeType();
		        String res = EncodingUtils.getString(buffer, languageType);
		        
				AcpXml xml = new AcpXml(languageType);
				if(xml.load(res) == true)
				{
					 List<AcpXml.WSXmlNode> arr = xml.queryNodes("Error/item");
					 for(int i=0;i<arr.size();i++)
					 {
						 AcpXml.WSXmlNode nd = arr.get(i);
						 // Code and level are converted with AcpPublic.StringToInt. Level is
						 // stored but nothing in this file reads it.
						 _arrItems.add(new ErrorItem(AcpPublic.StringToInt(nd.GetAttributeValue("code")),AcpPublic.StringToInt(nd.GetAttributeValue("level")),nd.GetAttributeValue("description")));
					   }					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		
		/**
		 * 根据功能码获取错误项目
		 * @param code
		 * @return
		 */
		public ErrorItem GetItemByCode(int code){
			 // Linear search. With duplicate codes the first item wins.
			 for(int i=0;i<_arrItems.size();i++)
			 {
				 if(_arrItems.get(i)._code == code)
					 return _arrItems.get(i);
			 }
		    return null;	
		}
		
		/**
		 * 根据代码获取错误描述
		 * @param code
		 * @return
		 */
		public String GetItemDescByCode(int code)
		{
			ErrorItem item = GetItemByCode(code);
			if(item != null)
				return item._desc;
			return "";
		}
	}
	
	/**
	 * 保持变量
	 * @param ct
	 */
	public void SetConfig(Context ct) {
		// Copies the current attribute collection into the default SharedPreferences under fixed
		// keys. GetConfig reads the same keys back. commit() writes synchronously.
		VccBarCtrl.IAttribute attribute = VccBarCtrl.instance().GetAttributeCollection();
		SharedPreferences mPerferences;
		mPerferences = PreferenceManager.getDefaultSharedPreferences(ct);
		
		SharedPreferences.Editor mEditor = mPerferences.edit();    
		
		mEditor.putString("agentID",attribute.getAgentID()); 
		mEditor.putString("mainIP",attribute.getMainIP()); 
		mEditor.putString("vccID",attribute.getVccID()); 
		mEditor.putString("password",  attribute.getPassWord()); 
		mEditor.putInt("phoneType", attribute.getPhoneType());  
		mEditor.putInt("autoAnswer", attribute.getAutoAnswer()); 
		mEditor.putInt("mainPort", attribute.getMainPortID()); 
		mEditor.putInt("sipPort", attribute.getSipServerPort()); 
		mEditor.putString("sipPassword",  attribute.getSipPassWord()); 
		mEditor.putString("taskID", attribute.getTaskId());
		mEditor.commit();    
	}
	
	/**
	 * 读取配置项目
	 * @param ct
	 */
	public void GetConfig(Context ct) {
		
		// The four string fields are read outside the try block. The rest are inside it, so a
		// ClassCastException from a key stored with another type stops the remaining reads. For
		// example, if "phoneType" was stored as a string, the ports, auto-answer, SIP password and
		// task ID keep their previous values.
		VccBarCtrl.IAttribute attribute = VccBarCtrl.instance().GetAttributeCollection();
		SharedPreferences mPerferences;
		mPerferences = PreferenceManager.getDefaultSharedPreferences(ct);

		attribute.setAgentID(mPerferences.getString("agentID","")); 
		attribute.setMainIP(mPerferences.getString("mainIP","")); 
		attribute.setVccID(mPerferences.getString("vccID","")); 
		attribute.setPassWord(mPerferences.getString("password","")); 
		try
		{
			// If the key is absent, the default 1 equals PhoneType_t.PhoneSip.
			attribute.setPhoneType(mPerferences.getInt("phoneType", 1)); 
			attribute.setAutoAnswer(mPerferences.getInt("autoAnswer", 0)); 
			attribute.setMainPortID(mPerferences.getInt("mainPort", 14800)); 
			attribute.setSipServerPort(mPerferences.getInt("sipPort", 5066)); 
			attribute.setSipPassWord(mPerferences.getString("sipPassword", "00000000")); 
			attribute.setTaskId(mPerferences.getString("taskID", ""));
		}
		catch(ClassCastException e)
		{

		}
	}
	/**
	 * 保持变量
	 * @param ct
	 * @param strName
	 * @param strValue
	 */
	public void SetConfigString(Context ct,String strName,String strValue) {
		
		SharedPreferences mPerferences;
		mPerferences = PreferenceManager.getDefaultSharedPreferences(ct);
		
		SharedPreferences.Editor mEditor = mPerferences.edit();
		// Commits synchronously and overwrites any earlier value under the same name.
		mEditor.putString(strName,strValue); 
		

		mEditor.commit();    
	}
	public String GetConfigString(Context ct,String strName) {
		
		SharedPreferences mPerferences;
		mPerferences = PreferenceManager.getDefaultSharedPreferences(ct);
		try
		{
		   // Gives "" when the key is absent or holds a non-string value.
		   String strReturn = mPerferences.getString(strName,"");
		   return strReturn;
		}
		catch(ClassCastException e)
		{
		     return "";
		}
	}	
	
	
	public String uploadFile(Context ct) {
		// The log file is read from the app's private files directory by name.
		String strSrcFileName = "bravezo_log.txt";
		// The remote name combines the agent ID and a timestamp in yyyyMMddHHmmss format, so each
		// upload gets a distinct name.
		String strDestFileName = String.format("bravezo_%s_%s.txt",VccBarCenter.getInstance()._agentInfo._agentID,AcpPublic.GetFormatCurrentTime("yyyyMMddHHmmss"));
		// Pipe-separated configuration. Field 0 is echoed in the reply as opAgent, field 2 is the
		// URL type, and the optional field 3 is a host or URL. Field 1 is not read here.
		String[] arr = VccBarCenter.getInstance()._agentInfo._logHttpCfg.split("\\|");
		String opAgent = arr[0];
		int urlType = AcpPublic.StringToInt(arr[2]);
		String strUrl = "";
		String strUrlIP = "";
		String RequestURL = "";
		if(arr.length > 3)
			strUrl = arr[3];
		// Type 0: the host comes from field 3, or from the SIP server when field 3 is empty.
		// ":8089" is appended unless a colon appears after position 0, so "srv" becomes "srv:8089"
		// and "srv:9000" is kept.
		if(urlType == 0)
		{   if(strUrl.equals(""))
				strUrlIP = String.format("%s:8089", VccBarCenter.getInstance()._agentInfo._sipServer);
		    else	
		    {
			    // 包含端口,不处理
		    	if(strUrl.indexOf(":") >0)
		    		strUrlIP = strUrl;
		    	else
			        strUrlIP = String.format("%s:8089", strUrl);
		    }
			RequestURL = String.format("http://%s/ACD/vxml/receiveLogFileResult.shp"
				      +"?fileName=%s", strUrlIP,strDestFileName);
		}
		// 使用uploadCtiLog.jsp上传
		else
		{   String strUpLoadUrl = String.format("cin-cc/uploadCtiLog.jsp");
		    {
			     // 包含路径
		    	if(strUrl.indexOf("uploadCtiLog.jsp")>0)
		    	{
		    	    // strUrlIP is used only in the reply string. The request itself goes to the
		    	    // full URL from field 3, with filePath log/<vccId> and the remote file name.
		    	    strUrlIP = AcpPublic.SubStr(strUrl, "", "/");
		    	    RequestURL = String.format("http://%s?filePath=log/%s&fileName=%s", strUrl,VccBarCenter.getInstance()._agentInfo._vccId,strDestFileName);
		    	}
		    	else {
		    		// Other types without the upload page in field 3 use the main IP or field 3,
		    		// appending ":8078" by the same colon rule.
		    		if(strUrl.equals(""))
		    	         strUrlIP = String.format("%s:8078", VccBarCenter.getInstance()._agentInfo._mainIP);
		    	    else	
		    	    {
			    	    // 包含端口,不处理
		    	    	if(strUrl.indexOf(":") >0)
		    	    		strUrlIP = strUrl;
		    	    	else
		    		        strUrlIP = String.format("%s:8078", strUrl);
		    	    }
		    		RequestURL = String.format("http://%s/"+strUpLoadUrl+"?filePath=log/%s&fileName=%s", strUrlIP,VccBarCenter.getInstance()._agentInfo._vccId,strDestFileName); 
		    	}
		      	   
		    }
		}
		int TIME_OUT = 100000000; // 超时时间 
		final String CHARSET = "utf-8"; // 设置编码  
		// A new random boundary is made for each call, so it cannot clash with the log text.
		final String BOUNDARY = UUID.randomUUID().toString(); // 边界标识   随机生成  
		final String PREFIX = "--";  
        final String LINE_END = "\r\n";  
        String CONTENT_TYPE = "multipart/form-data"; // 内容类型  
        int limitLen = 100000000;
        // If an IOException occurs, these defaults, -1 and the upload-failed text, are reported.
        int nReturn = -1;
        String sReturn = "上传失败";
        
        try {  
     	   // A missing log file throws FileNotFoundException, which is an IOException, so the
     	   // catch below reports -1.
     	   FileInputStream file = ct.openFileInput(strSrcFileName);
           URL url = new URL(RequestURL);  
           HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
           conn.setReadTimeout(TIME_OUT);  
           conn.setConnectTimeout(TIME_OUT);  
           conn.setDoInput(true); // 允许输入流  
           conn.setDoOutput(true); // 允许输出流  
           conn.setUseCaches(false); // 不允许使用缓存  
           conn.setRequestMethod("POST"); // 请求方式  
           conn.setRequestProperty("Charset", CHARSET); // 设置编码  
           conn.setRequestProperty("connection", "keep-alive");  
           conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);   
           conn.setRequestProperty("FileName", strDestFileName);            
           /** 
            * 当文件不为空，把文件包装并且上传 
            */  

           if(file!=null){  
        	   OutputStream outputSteam=conn.getOutputStream();  
               DataOutputStream dos = new DataOutputStream(outputSteam);  
            
               StringBuffer sb = new StringBuffer();  
               // The part header is the boundary line, a Content-Disposition with form field "txt"
               // and the remote file name, a Content-Type line, then a blank line before the file
               // bytes.
               sb.append(PREFIX);  
               sb.append(BOUNDARY);  
               sb.append(LINE_END);  
               /** 
                * 这里重点注意： 
                * name里面的值为服务器端需要key只有这个key 才可以得到对应的文件 
                * filename是文件的名字，包含后缀名的 比如:abc.png 
                */  
               sb.append("Content-Disposition: form-data; name=\"txt\"; filename=\""+strDestFileName+"\""+LINE_END);  
               sb.append("Content-Type: application/octet-stream; charset="+CHARSET+LINE_END);  
               sb.append(LINE_END);  
               dos.write(sb.toString().getBytes());  
               byte[] bytes = new byte[1024*10]; //10k
               int len = 0;  
               int length = 0;  
               // Copies the log into the request body in 10 KB chunks.
               while((len=file.read(bytes))!=-1){  
                   dos.write(bytes, 0, len);  
                   length+=len;  
               }
               file.close();  
               // The CRLF ends the file part, and the boundary followed by "--" closes the
               // multipart body.
               dos.write(LINE_END.getBytes());  
               byte[] end_data = (PREFIX+BOUNDARY+PREFIX+LINE_END).getBytes();  
               dos.write(end_data);  
               dos.flush();  
               /** 
                * 获取响应码，200为成功 
                */  
               int res = conn.getResponseCode();      
            	Log.e("UploadFile", "response code:"+res);
                  BufferedReader in = new BufferedReader(
 		                new InputStreamReader( conn.getInputStream(),"utf-8" ) );
	 		       // 存放服务器返回的信息
	 		      StringBuffer bankXmlBuffer = new StringBuffer( );
		            String inputLine;
		            // Response lines are joined without line breaks.
		            while ((inputLine = in.readLine()) != null) {
		           	 bankXmlBuffer.append( inputLine );
		            } 
					in.close();		  
					sReturn = bankXmlBuffer.toString();
						// Measured before the text is replaced. A body of "0" therefore gives
						// nReturn 1 and, for type 1, sReturn "success".
						nReturn = sReturn.length();

                  if(res==200)
                  {
                	  // Only type 1 treats a body of "0" as success. Every other type extracts the
                	  // text between <return> tags.
                	  if(urlType == 1)
                	  {
                		  if(sReturn.equals("0"))
                		  {
                			  sReturn = "success";
                		  }
                		  else
                		  {
                			  sReturn = "failure";
                		  }
                	  }
                	  else
                	  {
                		  // 解析返回
                		  sReturn = AcpPublic.SubStr(sReturn,"<return>", "</return>");
                	  }
                	  
                	  // The local log is deleted on any HTTP 200, even when the parsed result
                	  // reads as failure.
                	  deleteFile(strSrcFileName);
                  }
              
           }  
       } catch (MalformedURLException e) { 
    	   nReturn = -1;
           sReturn = "上传失败";
           e.printStackTrace(); 
       } catch (IOException e) {  
    	   nReturn = -1;
           sReturn = "上传失败";
           e.printStackTrace(); 
       } 
        // Reply format is agentID|opAgent|urlType|host|remote name|nReturn|sReturn.
        String strReponseParam = String.format("%s|%s|%d|%s|%s|%d|%s", VccBarCenter.getInstance()._agentInfo._agentID,opAgent,urlType,strUrlIP,strDestFileName,nReturn,sReturn);
        return strReponseParam;
	}
	public  String UploadFile2() {

	   // Runs synchronously. Android throws NetworkOnMainThreadException for network access on the
	   // main thread, so call this from a worker thread.
	   return uploadFile(_ct);     
    }


	/*
	 * 在后台线程中上传日志文件
	 */
	public boolean UploadFile() {      

        // The upload's reply string is discarded, and true is returned right away whatever the
        // outcome.
        new Thread(new Runnable(){  
            @Override  
            public void run() {  
            	uploadFile(_ct);  
            }  
        }).start();  
        return true;
    }		
	
}
