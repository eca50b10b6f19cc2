package com.weldalin.docsync.server.data;

import com.weldalin.docsync.server.model.DocumentTransform;
import com.weldalin.docsync.server.model.FillDocumentAttr;

import java.util.List;

/**
 * <p><b>Desc：</b><br>
 * document entity data center
 */
public interface IDocumentEntityDataCenter {

    /** fill attr for document */
    void fillDocumentAttr(String userId, List<FillDocumentAttr> fillDocumentAttrs) throws Exception;

    /** document operate
     * @param userId user id
     * @param forCreate create document
     * @param forModify modify document
     * @param forDelete delete document
     * */
    void operateDocumentList(String userId, List<DocumentTransform.Create> forCreate, List<DocumentTransform.Modify> forModify, List<DocumentTransform.Delete> forDelete) throws Exception;

}
