/*
 * Groups the change sequences recorded for one document sid, as returned when the repository looks
 * up changes for modified documents.
 */
package com.weldalin.docsync.server.model;

import com.weldalin.docsync.server.change.ChangeSequence;

import java.util.List;

/**
 * Document对应的change信息
 */
public class DocumentChangeChain {

	private String sid;		//新建DocumentSid为cid，直接上传过的文档sid为对应sid
	private List<ChangeSequence> changeChain;		//默认是按changeSequence进行排列
	
	/**
	 * Keeps a reference to the caller's list rather than a copy, so later edits to that list show
	 * through getChangeChain.
	 */
	public DocumentChangeChain(String sid, List<ChangeSequence> changeChain) {
		this.sid = sid;
		this.changeChain = changeChain;
	}
	
	public String getSid() {
		return sid;
	}

	public List<ChangeSequence> getChangeChain() {
		return changeChain;
	}
	
}
