/*
 * Keeps an ordered table of entries, each with a string key, a function string and an integer
 * index, in three parallel lists where position i in every list belongs to the same entry. Keys
 * are unique, lookups scan the lists linearly, and a miss answers with "" or -1.
 */
package com.bravezo.cinavccbar;

import java.util.ArrayList;
import java.util.List;

public class CEnumVector {
	List<String> _arrVectorKey;
	List<String> _arrVectorFun;
	List<Integer> _arrVectorIndex;
	
	public CEnumVector() {
		_arrVectorKey = new ArrayList<String>();
		_arrVectorFun = new ArrayList<String>();
		_arrVectorIndex = new ArrayList<Integer>();
	}

	public int GetItemSize()
	{
		return _arrVectorKey.size();
	}
	
	/**
	 * A key that is already present is ignored, so the first add wins: AddItem("a","f1",3) then
	 * AddItem("a","f2",5) leaves f1 and 3.
	 */
	public void AddItem(String sKey, String sFun, int index)
	{
		if (-1 == GetIndexInArrayByValue(sKey, _arrVectorKey)){
			_arrVectorKey.add(sKey);
			_arrVectorFun.add(sFun);
			_arrVectorIndex.add(index);
		}
	}
	
	private int GetIndexInArrayByValue(String strValue, List<String> arr) {
		for (int i = 0; i < arr.size(); i++) {
			if (arr.get(i).equals(strValue))
				return i;
		}
		return -1;
	}
	
	private int GetIndexInArrayByValue(int nValue, List<Integer> arr) {
		for (int i = 0; i < arr.size(); i++) {
			if (arr.get(i) == nValue)
				return i;
		}
		return -1;
	}

	/**
	 * Updates only an existing key and returns false for an unknown one; an index of -1 keeps the
	 * stored index and changes just the function.
	 */
	public boolean SetItemValue(String strKey, String sFun, int index)
	{
		int keyIndex = GetIndexInArrayByValue(strKey, _arrVectorKey);
		if(keyIndex>= 0 && keyIndex < _arrVectorKey.size()){
			_arrVectorFun.set(keyIndex, sFun);
			if(index != -1)
				_arrVectorIndex.set(keyIndex, index);
			return true;
		}
		return false;
	}
	
	public String GetFunValueByKey(String strKey)
	{
		int registerIndex = GetIndexInArrayByValue(strKey, _arrVectorKey);
		if(registerIndex >= 0 && registerIndex < _arrVectorKey.size()){
			return _arrVectorFun.get(registerIndex);
		}
		return "";
	}
	
	/**
	 * Indexes are not kept unique, so the first entry added with a matching index wins.
	 */
	public String GetFunValueByIndex(int index)
	{
		int registerIndex = GetIndexInArrayByValue(index, _arrVectorIndex);
		if(registerIndex >= 0 && registerIndex < _arrVectorKey.size()){
			return _arrVectorFun.get(registerIndex);
		}
		return "";
	}
	
	/**
	 * -1 means the key is absent, but an entry added with index -1 also returns -1.
	 */
	public int GetIndexValueByKey(String strKey)
	{
		int registerIndex = GetIndexInArrayByValue(strKey, _arrVectorKey);
		if(registerIndex >= 0 && registerIndex < _arrVectorKey.size()){
			return _arrVectorIndex.get(registerIndex);
		}
		return -1;
	}
}
