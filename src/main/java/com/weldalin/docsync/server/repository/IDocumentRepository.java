/*
 * Storage contract the sync server uses, always scoped by an OperateContext. Sequence queries feed
 * the Get and Download paths. Sid lookups and change-chain queries serve Upload.
 * operateDocumentList applies batched creates, modifies and deletes under one update sequence, and
 * fillDocumentAttr then passes back the attributes and marks of new documents. Every method may
 * throw a checked Exception.
 */
package com.weldalin.docsync.server.repository;

import com.weldalin.docsync.base.OperateContext;
import com.weldalin.docsync.base.model.doo.Document;
import com.weldalin.docsync.server.model.DocumentChangeChain;
import com.weldalin.docsync.server.model.DocumentTransform;
import com.weldalin.docsync.server.model.FillDocumentAttr;

import java.util.List;

public interface IDocumentRepository {

	/**
	 * 获取当前用户的最大修改sequence
	 */
	public long getSequence(OperateContext operateContext)  throws Exception;
	
	/**
	 * Get接口中查询后续未同步到客户端Document的数据
	 * 条件为sequence>指定值
	 */
	public List<Document> queryDocumentByGreaterThanSequence(OperateContext operateContext, long sequence, long singleReqNum, boolean withDeletion, int type)  throws Exception;
	
	/**
	 * Upload接口中，根据sid查询对应的document
	 */
	public List<Document> queryDocumentByDocumentSid(OperateContext operateContext, List<String> idList)  throws Exception;
	
	/**
	 * Download接口中，查询sequence>指定开始值<=指定结束值的数据
	 */
	public List<Document> queryDocumentBySequenceRange(OperateContext operateContext, long startSequence, long endSequence, boolean isSingle)  throws Exception;
	
	/**
	 * 根据有改动的sid，回查各自的change信息
	 */
	public List<DocumentChangeChain> queryChangeChainByDocumentSid(OperateContext operateContext, long start, List<String> modifySids)  throws Exception;

	
	/**
	 * 新建完后，将attr，mark信息传递回来
	 */
	public void fillDocumentAttr(OperateContext operateContext, List<FillDocumentAttr> createList)  throws Exception;
	
	/**
	 * 执行新建、修改、删除操作
	 */
	public void operateDocumentList(OperateContext operateContext, List<DocumentTransform.Create> create, List<DocumentTransform.Modify> modify, List<DocumentTransform.Delete> delete, long updateSequence)  throws Exception;

	
}
