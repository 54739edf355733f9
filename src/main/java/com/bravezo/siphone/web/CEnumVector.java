/*
 * Keeps rows of string key, function name and integer index in three parallel lists that share
 * positions. ASipCenter uses it to map method names to codes and event codes to registered page
 * functions. Lookups scan linearly and return the first match; a miss gives "" or -1.
 */
package com.bravezo.siphone.web;

import java.util.ArrayList;
import java.util.List;

public class CEnumVector {
	List<String> _arrVectorKey=new ArrayList<String>();
	List<String> _arrVectorFun=new ArrayList<String>();
	List<Integer> _arrVectorIndex=new ArrayList<Integer>();
	public CEnumVector(){
		
	}
	public int GetItemSize(){
		return _arrVectorKey.size();
	}
	
	/**
	 * A key already present is ignored, so the first row added for a key wins.
	 */
	public void AddItem(String sKey,String sFun,int index){
		if(GetIndexInArrayByValue(sKey, _arrVectorKey)==-1){
			_arrVectorKey.add(sKey);
			_arrVectorFun.add(sFun);
			_arrVectorIndex.add(index);
		}			
	}
	
	private int GetIndexInArrayByValue(String strValue,List<String> arr){
		for(int i=0;i<arr.size();i++){
			if(arr.get(i).equals(strValue))
				return i;
		}
		return -1;
	}

	private int GetIndexInArrayByValue(int nValue,List<Integer> arr){
		for(int i=0;i<arr.size();i++){
			if(arr.get(i).intValue()==nValue)
				return i;
		}
		return -1;
	}
	/**
	 * An index of -1 means keep the stored index, so -1 itself can never be stored here. Unknown
	 * keys are not added; the method returns false instead.
	 */
	public boolean SetItemValue(String strKey,String sFun,int index){
		int keyIndex = GetIndexInArrayByValue(strKey,_arrVectorKey);
		if(keyIndex>=0&&keyIndex<_arrVectorKey.size()){
			_arrVectorFun.set(keyIndex, sFun);
			if(index!=-1)
				_arrVectorIndex.set(keyIndex, index);
			
			return true;
		}
		else
			return false;
	}
	
	public String GetFunValueByKey(String strKey){
		int registerIndex=GetIndexInArrayByValue(strKey, _arrVectorKey);
		if(registerIndex>=0&&registerIndex<_arrVectorKey.size())
			return _arrVectorFun.get(registerIndex);
		else
			return "";
	}
	
	public String GetFunValueByIndex(int index){
		// If several rows share this index, the first row's function is returned.
		int registerIndex=GetIndexInArrayByValue(index, _arrVectorIndex);
		if(registerIndex>=0&&registerIndex<_arrVectorKey.size())
			return _arrVectorFun.get(registerIndex);
		else
			return "";
	}
	
	public int GetIndexValueByKey(String strKey){
		int registerIndex=GetIndexInArrayByValue(strKey, _arrVectorKey);
		if(registerIndex>=0&&registerIndex<_arrVectorKey.size())
			return _arrVectorIndex.get(registerIndex);
		else
			return -1;
	}
}
