/*
 * Pairs a newly created document's sid and type with the attribute marks expected for it. The
 * matching document attributes arrive later through fillDocumentAttrs. isDocumentAttrValid then
 * checks that both lists have the same length.
 */
package com.weldalin.docsync.server.model;

import com.weldalin.docsync.base.AttrMark;
import com.weldalin.docsync.base.model.doo.DocumentAttr;

import java.util.List;

/**
 * Document新建时，记录对应的documentSid，mark，和属性值
 */
public class FillDocumentAttr {
	
	private String sid;
	private int type;
	private List<AttrMark> attrMarks;
	private List<DocumentAttr> documentAttrs;
	
	public FillDocumentAttr(String sid, int type, List<AttrMark> attrMarks) {
		this.sid = sid;
		this.type = type;
		this.attrMarks = attrMarks;
	}

	public String getSid() {
		return sid;
	}

	public int getType() {
		return type;
	}

	public List<AttrMark> getAttrMarks() {
		return attrMarks;
	}
	
	public void fillDocumentAttrs(List<DocumentAttr> documentAttrs) {
		this.documentAttrs = documentAttrs;
	}
	
	/**
	 * 验证documentAttrs个数和attrMarks个数一致
	 */
	public boolean isDocumentAttrValid() {
		// Returns false while no attributes have been filled in. Only the sizes are compared: 3
		// marks with 2 attributes gives false, and 3 with 3 gives true.
		return (documentAttrs != null && documentAttrs.size() == attrMarks.size());
	}

	public List<DocumentAttr> getDocumentAttrs() {
		return documentAttrs;
	}
	
	
	
}
