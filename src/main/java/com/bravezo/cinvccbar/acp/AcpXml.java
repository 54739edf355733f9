/*
 * Parses an XML string into a DOM tree with DOCTYPE declarations disallowed, and keeps its root
 * element for later queries. A query is a slash-separated path. Each segment matches either the
 * current element itself or the first element with that name found anywhere below it. queryNode
 * copies the found element's name, text and attributes into one shared result object, so each call
 * overwrites the last result. queryNodes builds a fresh node for every match but returns one
 * shared list. The string is turned into bytes with the charset given to the constructor, UTF-8 by
 * default.
 */
package com.bravezo.cinvccbar.acp;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AcpXml {
	/**
	 * A name and value pair, used both for an element's name and text and for each of its
	 * attributes.
	 */
	public class WSXmlPt
	{
		public String _name;
		public String _value;
		public WSXmlPt(String name,String value){
			_name = name;
			_value = value;
		}
	}
	public class WSXmlNode
	{
		public WSXmlPt _node;
		public List<WSXmlPt> _attributes;
		
		public WSXmlNode(){
			_node = new WSXmlPt("","");
			_attributes = new ArrayList<WSXmlPt>();
		}
		/**
		 * A missing attribute and an attribute with an empty value both give "".
		 */
		public String GetAttributeValue(String name){
			for(int i=0;i<_attributes.size();i++){
				WSXmlPt temp = _attributes.get(i);
				if(temp._name.equals(name))
					return temp._value;
			}
			return "";
		}
	}
	/**
	 * Null until a load succeeds, and while it is null every query returns null or "". A failed
	 * load leaves the previous root in place.
	 */
	private Element _rootElement;

	/**
	 * Reused by every queryNode call, so a node returned earlier shows the data of the latest
	 * query.
	 */
	private WSXmlNode _result = null;
	private List<WSXmlNode> _arrTable = null;
	private String _language="UTF-8";

	public AcpXml(){
		_rootElement = null;
		_result = new WSXmlNode();
		_arrTable = new ArrayList<WSXmlNode>();
	}
	public AcpXml(String language){
		_rootElement = null;
		_result = new WSXmlNode();
		_arrTable = new ArrayList<WSXmlNode>();
		_language = language;
	}

	/*
	 * 加载 字符串转 xml
	 */
	public boolean load(String str) {

		Document document = null;

		// 新建工厂对象

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		try {

			// 禁止 DOCTYPE 和实体展开，防止外部实体注入；解析器不支持该特性时忽略
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (Exception fe) {
			}
			factory.setExpandEntityReferences(false);

			// 建立文档生成对象
			DocumentBuilder builder = factory.newDocumentBuilder();

			// 解析string 输入流 到文档对象 doc 空间

			document = builder.parse(StringTOInputStream(str));
			// 将文档对象赋值给 根对象

			if (document != null)
			_rootElement = document.getDocumentElement();
			
			return true;

		} catch (Exception ex) {


		}
		return false;

	}

	/*
	 * 工具类，将字符串转成inputstream对象
	 */
	private InputStream StringTOInputStream(String in) throws Exception{
		ByteArrayInputStream is = new ByteArrayInputStream(
				in.getBytes(_language));
		return is;
	}
	/**
	 * The match may be a descendant at any depth, not only a direct child, and the search takes
	 * the first one in document order.
	 */
	private Element ReadToFollowing(Element item,String strTag){
        if (item == null)
            return null;
        if(item.getNodeName().equals(strTag))
        	return item;
        NodeList children = item.getElementsByTagName(strTag);
        if (children.getLength() > 0)
        {
        	return (Element)children.item(0);
        }
        return null;
	}
	/**
	 * Once a step finds nothing, every later step also returns null. With listquery the last
	 * segment is not walked: for "root/list/item" the walk stops at list, so the caller can
	 * collect every item element below it. A one-segment path then walks nothing and returns null.
	 */
	private Element QueryByPath(String path,boolean listquery){
        if (_rootElement == null)
            return null;
        String[] paths = path.split("/");
        Element target = null, current = _rootElement;
        //根据路径获取对应节点
        int len =paths.length;
        if(listquery)len--;
        for (int i = 0; i <len; i++)
        {
        	target = ReadToFollowing(current, paths[i]);
        	current = target;
        }
        return target;
    }
    
	/*
	 * 获取节点内容和属性
	 */
	private WSXmlNode getNodeInfo(Element node){
		if (node == null)
            return null;
		_result._node._name = node.getNodeName();
		// getTextContent joins the text of all descendant nodes, so a parent element's value
		// includes the text of its children.
		_result._node._value = node.getTextContent();
        if (_result._node._value == null)
        {
        	_result._node._value = "";
        }
        _result._attributes.clear();
        for (int i = 0; i < node.getAttributes().getLength(); i++)
        {
            Node attr = node.getAttributes().item(i);
            if (attr != null)
            {
            	_result._attributes.add(new WSXmlPt(attr.getNodeName(),attr.getNodeValue()));
            }
        }
        return _result;
	}

	/*
	 * 获取节点内容和属性
	 */
	private WSXmlNode getNodeInfo2(Element node){
		if (node == null)
			return null;
		// Builds a new node on each call, so the entries in the list returned by queryNodes stay
		// distinct, unlike the shared _result.
		WSXmlNode result = new WSXmlNode();
		result._node._name = node.getNodeName();
		result._node._value = node.getTextContent();
		if (result._node._value == null)
		{
			result._node._value = "";
		}
		result._attributes.clear();
		for (int i = 0; i < node.getAttributes().getLength(); i++)
		{
			Node attr = node.getAttributes().item(i);
			if (attr != null)
			{
				result._attributes.add(new WSXmlPt(attr.getNodeName(),attr.getNodeValue()));
			}
		}
		return result;
	}
	/*
	 * 根据路径查询节点
	 */
	public WSXmlNode queryNode(String path){
		if (_rootElement == null)
	        return null;
	    Element elem = QueryByPath(path,false);
	    if (elem != null)
	    {
	        //获取节点附加属性
	    	return getNodeInfo(elem);
	    }
	    return null;
	}
	/*
	 * 根据路径查询节点
	 */
	public List<WSXmlNode> queryNodes(String path){
		if (_rootElement == null)
			return null;
		// The returned list is this shared field and is cleared by the next queryNodes call.
		_arrTable.clear();
		Element elem = QueryByPath(path,true);
		if (elem != null)
		{
			String[] paths = path.split("/");
			//获取路径末级节点名称
			String strTag ="";
			if((paths.length-1)>0)
				strTag = paths[paths.length-1];

			// This finds matching elements at any depth below elem, so nested elements with the
			// same name are included as well.
			NodeList children = elem.getElementsByTagName(strTag);
			for (int j = 0; j < children.getLength(); j++)
			{

				Node child = children.item(j);
				_arrTable.add(getNodeInfo2((Element)child));
			}

		}
		return _arrTable;
	}
	/*
	 * 根据路径查询节点内容
	 */
	public String queryNodeValue(String path){
		// Gives "" both when no element matches the path and when the element has no text.
		WSXmlNode node = queryNode(path);
		if(node != null)
			return node._node._value;
		return "";
	}
	
	/*
	 * 根据路径查询节点属性内容
	 */	
	public String queryNodeAttribute(String path, String name){
		WSXmlNode node = queryNode(path);
		if(node != null){
			for(int i=0;i<node._attributes.size();i++){
				if(node._attributes.get(i)._name.equals(name))
					return node._attributes.get(i)._value;
			}
			return "";
		}
		return "";
	}
	
	/**
	 * Returns the attribute list of the shared _result, which the next queryNode call clears and
	 * refills. Returns null if no element matches.
	 */
	public List<WSXmlPt> queryNodeAttributes(String path){
		WSXmlNode node = queryNode(path);
		if(node != null)
			return node._attributes;
		return null;
	}
}
