/*
 * Holds one document operation for the repository to apply. The Create, Modify and Delete
 * subclasses fill the shared package-private fields in their constructors and expose them through
 * getters. The change field doubles as a marker: -1 for a create, -2 for a delete, and the real
 * final change for a modify, so code reading only this field can still tell the three operations
 * apart.
 */
package com.weldalin.docsync.server.model;

import com.weldalin.docsync.base.model.doo.Document;
import com.weldalin.docsync.base.model.doo.DocumentAttr;

import java.util.List;

/**
 * 对文档的变更操作，查询数据库
 */
public class DocumentTransform {
	
	/**
	 * Is -1 for Create and -2 for Delete; only Modify stores a real change value here.
	 */
	long change;
	long sequence;
	String sid;
	/**
	 * Only Create sets this field; Modify and Delete leave it null.
	 */
	Long cid;
	int type;
	public Integer status;
	/**
	 * Set by Create and Modify; Delete never assigns it, so it stays null there.
	 */
	List<DocumentAttr> attrs;
	
	public static class Create extends DocumentTransform {
		
		/**
		 * @param cid DocumentCid
		 * @param type Document类型
		 * @param sequence 客户端传过来当前用户的最大change的本地记录sequence
		 */
		public Create(Long cid, int type, long sequence, List<DocumentAttr> attrs) {
			this.cid = cid;
			this.type = type;
			this.change = -1L;		//新建
			this.sequence = sequence;
			this.attrs = attrs;
		}
		
		public Long getCid() {
			return cid;
		}

		public String getSid() {
			return sid;			//新建sid客户端自动填充
		}

		public int getType() {
			return type;
		}

		public long getChange() {
			return change;
		}
		
		public long getSequence() {
			return sequence;
		}

		public List<DocumentAttr> getDocumentAttrs() {
			return attrs;
		}

		/**
		 * A Create is built from a cid alone, so getSid returns null until this supplies the sid.
		 */
		public void fill(String sid) {
			this.sid = sid;
		}
	}
	
	public static class Modify extends DocumentTransform {
		
		/**
		 * @param sid DocumentSid
		 * @param type Document类型
		 * @param change 所操作的最终change
		 * @param sequence 客户端传过来当前用户的最大change的本地记录sequence
		 * @param attrs 文档中求出的所有属性值
		 */
		public Modify(Document document, String sid, int type, long change, long sequence, List<DocumentAttr> attrs) {
			this.sid = sid;
			this.type = type;
			this.change = change;
			this.sequence = sequence;
			this.attrs = attrs;
		}
		
		public String getSid() {
			return sid;
		}

		public int getType() {
			return type;
		}

		public long getChange() {
			return change;
		}

		public long getSequence() {
			return sequence;
		}

		public List<DocumentAttr> getDocumentAttrs() {
			return attrs;
		}
	}
	
	public static class Delete extends DocumentTransform {
		
		/**
		 * @param sid DocumentSid
		 * @param type Document类型
		 * @param sequence 客户端传过来当前用户的最大change的本地记录sequence
		 */
		public Delete(String sid, int type, long sequence) {
			this.sid = sid;
			this.type = type;
			this.change = -2L;		//删除
			this.sequence = sequence;;
		}
		
		public String getSid() {
			return sid;
		}

		public int getType() {
			return type;
		}

		public long getChange() {
			return change;
		}

		public long getSequence() {
			return sequence;
		}

	}

}
