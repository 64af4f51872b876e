/*
 * Fills a tree control from an XML document whose root element holds head and row children. A head
 * rebuilds the column definitions in the tree's attributes and redraws the column header, which
 * also clears the tree's nodes, so the head must come before the rows it describes. Each row adds
 * a node whose cell texts and inline styles fill its columns, and nested rows become child nodes,
 * recursively. A beforeInit element inside the head appends extra text to the labels of columns
 * created earlier in that head.
 */
package com.bralador.pqbos.toplight.StructDataMgr;

import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;

import com.bralador.pqbos.library.GraphicLib;
import com.bralador.pqbos.topatom.BrowseAtom;
import com.bralador.pqbos.topatom.Tree;
import com.bralador.pqbos.topatom.TreeAttrib;
import com.bralador.pqbos.topatom.control.TreeofAtom;
import com.bralador.pqbos.topatom.extra.TreeNode;
import com.bralador.pqcore.library.StringLib;
import com.bralador.pqcore.library.TypeX;
import com.bralador.pqcore.library.XmlLib;
import com.bralador.pqcore.topapp.carrayx.CStringArray;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlTreeService
{
	// ---------------------------------------------------------------------------------
	//		Initialize
	// ---------------------------------------------------------------------------------
	private Tree m_objAtom;
	public XmlTreeService(Tree objAtom) { m_objAtom = objAtom; }
	
	// ---------------------------------------------------------------------------------
	//		Binding Function
	// ---------------------------------------------------------------------------------
	public void bindingXmlTree(Document objDocument)
	{
		if(objDocument.getChildNodes() != null)
		{
			// Only the document's first child is read; its head and row children are handled in
			// document order, and other nodes such as whitespace text are ignored.
			NodeList objLViewNode = objDocument.getChildNodes().item(0).getChildNodes();
			for(int nCnt = 0 ; nCnt < objLViewNode.getLength() ; nCnt++)
			{
				Node objRowNode = objLViewNode.item(nCnt);
				String strRowNode = objRowNode.getNodeName();
				if(strRowNode.compareToIgnoreCase("head") == 0)
				{
					//마스터 헤더를 파싱한다. 
					// <head>
					//		<column width="40" align="center" color="#000000" type="ro" sort="server">Repository Name</column> 
					// </head>
					bindingHeaderColumn(objRowNode);
				}
				else if(strRowNode.compareToIgnoreCase("row") == 0)
				{
					//마스터 목록을 파싱한다.
					bindingItemRow(objRowNode, null);
				}
			}
		}
	}
	
	private void bindingHeaderColumn(Node objHeadNode)
	{
		//헤더오브만들기
		NodeList objColumnList =  objHeadNode.getChildNodes();
		// The head's columns replace the tree's. nCol counts the column elements only (not the
		// whitespace text between them), so the first column gets the 280 width.
		((TreeAttrib) m_objAtom.getAttrib()).getBrowseAtoms().clear();
		int nCol = 0;
		for(int nCnt = 0 ; nCnt < objColumnList.getLength() ; nCnt++)
		{
			Node objColumnNode = objColumnList.item(nCnt);
			String strColumnNode = objColumnNode.getNodeName();
			// A beforeInit element extends only the columns already added, so it takes effect on
			// the columns that precede it in the head.
			if(strColumnNode.compareToIgnoreCase("column") == 0) createHeaderColumn(objColumnNode, nCol++);
			else if(strColumnNode.compareToIgnoreCase("beforeInit") == 0) bindingAttachHeader(objColumnNode);
		}

		//헤더 오브 그리기
		TreeofAtom objWndTree =  m_objAtom.getWndTree();
		TreeAttrib objAttrib = (TreeAttrib) m_objAtom.getAttrib();
		
		// The old header views are removed and every tree node cleared before the header is
		// created from the rebuilt attributes.
		int nColumnHeight =  objWndTree.getHeaderColumnHeight();
		objWndTree.getColumnHeader().getFirstHeaderControl().removeAllViews();
		objWndTree.clearTreeNode();
		objWndTree.createColumnItem(objAttrib, nColumnHeight);
	}
	private void bindingAttachHeader(Node objAttachHeadNode)
	{
		NodeList objAttachHeadColumnList =  objAttachHeadNode.getChildNodes();
		for(int nCnt = 0 ; nCnt < objAttachHeadColumnList.getLength() ; nCnt++)
		{
			Node objAttachHeadColumnNode = objAttachHeadColumnList.item(nCnt);
			String strAttachHeadColumnNode = objAttachHeadColumnNode.getNodeName();
			if(strAttachHeadColumnNode.compareToIgnoreCase("call") == 0)
			{
				// Only call elements with command "attachHeader" are used. Line-break tags and the
				// #rspan marker are removed, the text is split on commas, and each piece is
				// appended after a space to the label of the column at the same index; for example
				// "A,B" with labels "Name" and "Size" gives "Name A" and "Size B". A piece is
				// skipped when getAt gives null for its index.
				if( XmlLib.getStringAttribute(objAttachHeadColumnNode, "command").compareTo("attachHeader") == 0 )
				{
					Node objCallText =  objAttachHeadColumnNode.getFirstChild();
					if( objCallText != null )
					{
						String strHeaderText = XmlLib.getTextValue( objCallText );
						strHeaderText = strHeaderText.replace("<BR>", "");
						strHeaderText = strHeaderText.replace("<BR/>", "");
						strHeaderText = strHeaderText.replace("<br>", "");
						strHeaderText = strHeaderText.replace("#rspan", "");
						
						String[] args = strHeaderText.split(",");
						
						TreeAttrib	objAttrib		= (TreeAttrib)m_objAtom.getAttrib();

						for (int nCol = 0; nCol < args.length; nCol++)
						{
							BrowseAtom objBrowseAtom =(BrowseAtom)objAttrib.getBrowseAtoms().getAt(nCol);
							if(objBrowseAtom != null)
							{
								objBrowseAtom.setColumnLabel( objBrowseAtom.getColumLabel() + " " + args[nCol]);
							}
						}
					}
			    }
			}
		}
	}
	
	/**
	 * Adds a node under objParent (null at the top level) with the placeholder text "NODE", then
	 * fills its columns from the cell children in order. Column indexes count cell elements only,
	 * and a nested row recurses with the new node as its parent at the point where it appears
	 * among the cells.
	 */
	private void bindingItemRow(Node objRowNode, TreeNode objParent)
	{
		TreeofAtom objWndTree =  m_objAtom.getWndTree();

		CStringArray arrData = new CStringArray();
		arrData.add("NODE");
		TreeNode objNewNode = objWndTree.addTreeListItem(objParent, arrData.toArray());
		
		int nCountColumn = 0;

		//<cell style="color:#FF0000;background-color:#FFFFFF;text-align:left:font-Weight:bold;"></cell>
		NodeList objCellList =  objRowNode.getChildNodes();
		for(int nCnt = 0 ; nCnt < objCellList.getLength() ; nCnt++)
		{
			Node objCellNode = objCellList.item(nCnt);
			String strCellNode = objCellNode.getNodeName();
			if(strCellNode.compareToIgnoreCase("cell") == 0)
			{
				// Cell text is trimmed before it is shown, and its style is applied to the text
				// view of the same column.
				String strData = XmlLib.getTextValue(objCellNode).trim();
				objWndTree.setTreeNodeText(objNewNode, nCountColumn, strData);
				setCellStyle(objCellNode, objNewNode, nCountColumn);
				nCountColumn++;
			}
			else if(strCellNode.compareToIgnoreCase("row") == 0)
			{
				bindingItemRow(objCellNode, objNewNode);
			}
		}
	}
	
	private void createHeaderColumn(Node objColumn, int nCol)
	{
		BrowseAtom objBrowseAtom = new  BrowseAtom();
		setHeaderColumnStyle(objColumn, objBrowseAtom, nCol); 
		
		TreeAttrib objAttrib =  (TreeAttrib)m_objAtom.getAttrib();
		// Columns are appended in the order they appear in the head, so a column's list index
		// matches its position there.
		objAttrib.getBrowseAtoms().add(objBrowseAtom);
	}
		
	private void setHeaderColumnStyle(Node objColumn, BrowseAtom objBrowseAtom, int nCol)
	{
		//		  align="center" color="#004492" type="ro" 
		String strText = XmlLib.getTextValue(objColumn);
		String strAlign = XmlLib.getStringAttribute(objColumn, "align");
		String strWidth =  XmlLib.getStringAttribute(objColumn, "width");
		
		// A "#cspan" placeholder column shows an empty label.
		if(strText.compareTo("#cspan") == 0)
		{
			strText = "";
		}
		
		// A missing or zero width becomes 100, and the first column gets 280. Alignment maps left
		// to 0, right to 1 and center to 2; any other value gives 0.
		int nWidth = TypeX.toInt(strWidth);
		if(nWidth == 0) nWidth = 100;
		if(nCol == 0) nWidth = 280;
		
		int nAlignType = 0;
		if(strAlign.compareTo("left") == 0) nAlignType = 0;
		else if(strAlign.compareTo("right") == 0)	nAlignType = 1;
		else if(strAlign.compareTo("center") == 0)	nAlignType = 2;
		
		objBrowseAtom.setColumnLabel(strText);
		objBrowseAtom.setColumnWidth(nWidth);
		// The one width value sets the display width, the real length and the field length alike.
		objBrowseAtom.setRealLen(nWidth);
		objBrowseAtom.setFieldLength(nWidth);
		objBrowseAtom.setAlignType(nAlignType);
	}
		
	private void setCellStyle(Node objNode, TreeNode objTreeNode, int nColumn)
	{
		//<cell style="font-weight:bold;background-color:#0000FF;text-align:center;color:#FFFF00;">샘플</cell>
		String strStyle = XmlLib.getStringAttribute(objNode, "style");
		if(StringLib.isEmpty(strStyle) == false)
		{
			TreeofAtom objWndTree =  m_objAtom.getWndTree();
			TextView objTextView = objWndTree.getTreeNodeText(objTreeNode, nColumn);
			if(objTextView != null)
			{
				//background-color:#86a7d4;text-align:left;
				String strLine[] = strStyle.split(";");
				for(int nCnt = 0 ; nCnt < strLine.length ; nCnt++)
				{
					String strItem[] = strLine[nCnt].split(":");
					if(2 == strItem.length)
					{
						String strKey = strItem[0].trim();
						String strValue = strItem[1].trim();
						if(strKey.compareTo("background-color") == 0)
							objTextView.setBackgroundColor(Color.parseColor(strValue));
						else if(strKey.compareTo("text-align") == 0)
						{
							int nAlignType = 2;
							// Every branch assigns, so an unknown value gives 0, the same as left,
							// while the header's mapping also uses 0 for unknown values.
							if(strValue.compareTo("left") == 0) nAlignType = 0;
							else if(strValue.compareTo("right") == 0)	nAlignType = 1;
							else if(strValue.compareTo("center") == 0)	nAlignType = 2;
							else nAlignType = 0;
							 
							GraphicLib.setTextAlign(objTextView, nAlignType);
						}
						else if(strKey.compareTo("font-weight") == 0)
						{
							// Only the exact value "bold" changes the view, to bold sans-serif;
							// any other weight leaves the typeface as it is.
							if(strValue.compareTo("bold") == 0) 
							{
								objTextView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
							}	
						}
					}
				}
			}
		}
	}

}
