package com.weldalin.docsync.client.repository;

import com.weldalin.docsync.base.OperateContext;
import com.weldalin.docsync.base.model.doo.DocumentSpecial;
import com.weldalin.docsync.base.model.doo.TransactionTask;
import com.weldalin.docsync.client.model.DocumentClient;
import com.weldalin.docsync.client.model.FillDocumentAttr;

import java.util.Collection;
import java.util.List;

/**
 *
 * 客户端数据仓库
 *
 */
public interface IDocumentRepository {

    /* 基于树型结构遍历的文档访问 */

    /**
     * 创建文档
     */
    void createDocument(OperateContext oc, List<DocumentClient> clientDocuments);
    /**
     * 删除文档
     */
    void deleteDocument(OperateContext oc, List<DocumentClient> clientDocuments);
    /**
     * 更新文档
     */
    void modifyDocument(OperateContext oc, List<DocumentClient> clientDocuments);
    /**
     * 根据服务端sid映射更新本地文档数据项，补充cid关联关系
     */
    void traceDocument(OperateContext oc, List<DocumentClient> clientDocuments);
    /**
     * 根据cid批量查询文档内容
     */
    List<DocumentClient> queryDocumentByDocumentCid(OperateContext oc, Collection<Long> cidList);
    /**
     * 根据sid批量查询文档内容
     */
    List<DocumentClient> queryDocumentByDocumentSid(OperateContext oc, Collection<String> sidList);

    /* 基于文档冲突的访问 */

    /**
     * 查询待处理的文档冲突列表
     */
    List<DocumentClient> queryDocumentConflicted(OperateContext oc);

    /* 基于版本号的访问 */

    /**
     * 有变化的文档
     */
    List<DocumentClient> queryDocumentByWaitUpload(OperateContext oc, int batch);
    /**
     * 查找未下载版本项
     */
    List<DocumentClient> queryDocumentByWaitDownload(OperateContext oc, int batch);
    /**
     * 查找待延迟下载版本项
     */
    List<DocumentClient> queryDocumentByWaitLazyDownload(OperateContext oc, List<Long> nodes, int batch);

    /**
     * 查询处于构建阶段的文档列表（按层级分页）
     */
    List<DocumentClient> queryDocumentInBuildProgress(OperateContext oc, int level, int limit);

    /**
     * 获取文档上传/下载序列
     */
    long getSequence(OperateContext oc);
    /**
     * 保存文档上传/下载序列
     */
    void setSequence(OperateContext oc, long sequence);
    /**
     * 重建序列号大于给定值的文档
     */
    void recreateDocumentByGreaterThanSequence(OperateContext oc, long sequence) throws Exception;

    /* 文档实体访问 */

    /**
     * 创建文档实体
     */
    void createDocumentEntity(OperateContext oc, List<DocumentSpecial> patches);
    /**
     * 更新文档实体
     */
    void modifyDocumentEntity(OperateContext oc, List<DocumentSpecial> patches);
    /**
     * 删除文档实体
     */
    void deleteDocumentEntity(OperateContext oc, List<DocumentClient> clientDocuments);

    /* 基于实体数据补充 */

    /**
     * 补充文档实体属性
     */
    void fillDocumentEntity(OperateContext oc, List<FillDocumentAttr> fills);

    /**
     * 开启事务执行
     */
    void runInTransaction(OperateContext oc, TransactionTask task);

}
