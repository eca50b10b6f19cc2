/*
 * Stored form of a DocumentClient: make copies each field one to one, and the list form converts a
 * list element by element. Fields are boxed, so nulls in the client carry over unchanged.
 */
package com.weldalin.mogu.data.po.app;

import com.weldalin.docsync.client.model.DocumentClient;

import java.util.ArrayList;
import java.util.List;

public class DocumentPo {
    public static final String TABLE_NAME = "documents";

    public Long cid;

    public String sid;

    public Long parentId;

    public Integer type;

    public Long sequence;

    public Long change;

    public Long lazyChange;

    public Long localChange;

    public Boolean diffPatchLimit;

    public String diffPatchData;

    public String conflictData;

    /**
     * 加载等级
     */
    public Integer level;

    /**
     * 任务状态
     */
    public Integer status;


    /**
     * A null client throws NullPointerException on the first field read.
     */
    public static DocumentPo make(DocumentClient client) {
        DocumentPo po = new DocumentPo();
        po.cid = client.cid;
        po.sid = client.sid;
        po.parentId = client.parentId;
        po.type = client.type;
        po.sequence = client.sequence;
        po.change = client.change;
        po.lazyChange = client.lazyChange;
        po.localChange = client.localChange;
        po.diffPatchLimit = client.diffPatchLimit;
        po.diffPatchData = client.diffPatchData;
        po.conflictData = client.conflictData;
        po.level = client.level;
        po.status = client.status;
        return po;
    }

    public static List<DocumentPo> make(List<DocumentClient> clients) {
        // The result has the same size and order as clients; a null list, or a null element,
        // throws NullPointerException.
        List<DocumentPo> pos = new ArrayList<>();
        for (DocumentClient bean : clients) {
            pos.add(make(bean));
        }
        return pos;
    }
}
