/*
 * Synchronises locally stored documents with a server in four phases: checkout, download, upload
 * and lazy download. startSync is the single entry point; it refuses to re-enter, runs
 * execSyncOperate, and reports the outcome to the DocumentListener. execSyncOperate turns action
 * bit flags into phases, and operateStick retries any phase the server rejects for concurrent
 * multi-device operation. Each phase pages batches out of the IDocumentRepository, sends them
 * through the DocSyncClientAdapter, turns result error codes into exceptions with handlerError,
 * commits results in repository transactions, and then notifies DocumentStatusManager.
 * setDocumentRepository, setAdapter and setUser must precede startup, and shutdown raises a flag
 * that every phase checks between batches.
 */
package com.weldalin.docsync.client;

import com.weldalin.docsync.base.AttrMark;
import com.weldalin.docsync.base.DocSync;
import com.weldalin.docsync.base.OperateContext;
import com.weldalin.docsync.base.exception.DocSyncException;
import com.weldalin.docsync.base.log.DocumentLogger;
import com.weldalin.docsync.base.model.ErrorCode;
import com.weldalin.docsync.base.model.ResultStatus;
import com.weldalin.docsync.base.model.StatusCode;
import com.weldalin.docsync.base.model.doo.Document;
import com.weldalin.docsync.base.model.doo.DocumentAttr;
import com.weldalin.docsync.base.model.doo.DocumentSpecial;
import com.weldalin.docsync.base.model.dto.CheckoutParam;
import com.weldalin.docsync.base.model.dto.CheckoutResult;
import com.weldalin.docsync.base.model.dto.DownloadParam;
import com.weldalin.docsync.base.model.dto.DownloadResult;
import com.weldalin.docsync.base.model.dto.UploadParam;
import com.weldalin.docsync.base.model.dto.UploadResult;
import com.weldalin.docsync.base.model.dto.common.DocumentBasic;
import com.weldalin.docsync.base.model.dto.common.DocumentEntity;
import com.weldalin.docsync.base.uitl.DiffKit;
import com.weldalin.docsync.base.uitl.DocSyncUtil;
import com.weldalin.docsync.base.uitl.DocumentUtil;
import com.weldalin.docsync.client.exception.ClientDocSyncException;
import com.weldalin.docsync.client.listen.DocumentListener;
import com.weldalin.docsync.client.model.DocumentClient;
import com.weldalin.docsync.client.model.FillDocumentAttr;
import com.weldalin.docsync.client.repository.IDocumentRepository;
import com.weldalin.docsync.client.util.ConflictUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 文档同步客户端
 */
public class DocSyncClient extends DocSync {

  /**
   * 动作：检出下载
   */
  private static final int ACTION_CHECKOUT_DOWNLOAD = 0x01;
  /**
   * 动作：上传
   */
  private static final int ACTION_UPLOAD = 0x02;
  /**
   * 动作：同步
   */
  private static final int ACTION_SYNC = 0x03;
  /**
   * 动作：懒惰下载
   */
  private static final int ACTION_LAZY_DOWNLOAD = 0x04;

  /**
   * 操作：检出
   */
  private static final int OPERATE_CHECKOUT = 0x01;
  /**
   * 操作：下载
   */
  private static final int OPERATE_DOWNLOAD = 0x02;
  /**
   * 操作：懒惰下载
   */
  private static final int OPERATE_LAZY_DOWNLOAD = 0x03;
  /**
   * 操作：上传
   */
  private static final int OPERATE_UPLOAD = 0x04;

  /**
   * 默认传输的数据量
   */
  private static final int DEFAULT_TRANSFER_SIZE = 100;
  /**
   * 默认多端并发重试延迟时长(毫秒)
   */
  private static final int DEFAULT_MULTI_OPERATE_DELAY = 500;

  /**
   * Built by setUser and passed to every repository, adapter and logger call; startup and
   * checkOperateContext refuse to proceed while it is null.
   */
  OperateContext operateContext;
  /**
   * Holds the stored sequence number, answers the batch queries and performs the transactional
   * writes; startup throws IllegalArgumentException while it is unset.
   */
  IDocumentRepository mRepository;
  /**
   * Transport for checkout, download and upload requests; each result's error field is passed
   * through handlerError before its data is read.
   */
  private DocSyncClientAdapter mAdapter;
  /**
   * Optional; each on* callback below checks it for null before forwarding.
   */
  private DocumentListener mListener;

  /**
   * 客户端每次传输的文档数
   */
  private int mTransferSize = DEFAULT_TRANSFER_SIZE;
  /**
   * Milliseconds operateStick sleeps before retrying after ErrorCode.SERVER_MULTI_OPERATE; the
   * value goes straight to Thread.sleep, which throws IllegalArgumentException if it is negative.
   */
  private int mMultiOperateRetryDelay = DEFAULT_MULTI_OPERATE_DELAY;

  /**
   * 自动懒惰下载
   * <p>
   *   检出下载之后自动执行懒惰下载
   *
   */
  private boolean mAutoLazyDownload = true;

  /**
   * 同步服务停止标志
   */
  private boolean mSyncShutdownFlag = true;

  /**
   * Both managers are constructed with this client during field initialisation, before any setter
   * has run, so at that moment the client's repository, adapter and user are still null.
   */
  private DocumentManager mManager = new DocumentManager(this);
  DocumentStatusManager statusManger = new DocumentStatusManager(this);

  /**
   * True for the duration of startSync and reset in its finally block; a call to startSync that
   * arrives while it is true returns at once, so that trigger is dropped rather than queued.
   */
  private boolean mSyncing;
  /**
   * 上次同步异常
   */
  private Throwable mLastSyncFail;
  /**
   * Raised when a sync ends with ErrorCode.SERVER_SYNC_LIMIT, which is then reported as a success,
   * and lowered at the start of the next sync.
   */
  private boolean mSyncLimit;

  /*
   * 上传期间文档是否发生了新的本地修改
   */
  private Map<Long,Boolean> mChangeUploading = new HashMap<>();

  /**
   * 设置文件仓库
   * <p>
   *   需要外部实现定义扩展{@link IDocumentRepository}
   *
   */
  public void setDocumentRepository(IDocumentRepository repository) {
    mRepository = repository;
  }

  /**
   * 设置文件适配器
   *
   */
  public void setAdapter(DocSyncClientAdapter adapter) {
    mAdapter = adapter;
  }

  public DocSyncClientAdapter getAdapter() {
    return mAdapter;
  }

  /**
   * 设置文件监听器
   *
   */
  public void setDocumentListener(DocumentListener listener) {
    mListener = listener;
  }

  /**
   *
   * @param size 一次传输的文档数量
   *
   * @See {@link DocSyncClient#mTransferSize}
   *
   */
  public void setTransferSize(int size) {
    // Used as the batch limit for each repository query in download, lazyDownload and upload; it
    // is passed on without any range check.
    mTransferSize = size;
  }

  /**
   * 设置多端并发操作的重试延迟时间
   *
   * @param delay 毫秒
   */
  public void setMultiOperateRetryDelay(int delay) {
    mMultiOperateRetryDelay = delay;
  }

  /**
   * 是否自动懒惰下载
   *
   * @param enable 懒惰下载
   *
   * @See {@link DocSyncClient#mAutoLazyDownload}
   */
  public void setAutoLazyDownload(boolean enable) {
    // When true, a request that includes checkout-download also runs lazy download, as the last
    // phase of the same sync.
    mAutoLazyDownload = enable;
  }

  /**
   * Each call replaces the whole context. The meta map has exactly one entry, the
   * enableSimplifyDiffPatch flag set to "true", and it is handed to obtainOperateContext together
   * with the user identifiers.
   */
  public void setUser(String uid, String userName) {
    Map<String, String> mata = new HashMap<>(1);
    mata.put("enableSimplifyDiffPatch", "true");

    operateContext = obtainOperateContext(uid, userName, mata);
  }

  /**
   * <p>调用前准备
   * <p>
   *   设置{@link DocSyncClient#setDocumentRepository(IDocumentRepository)}<br/>
   *   设置{@link DocSyncClient#setAdapter(DocSyncClientAdapter)}
   * <p>
   *   设置{@link DocSyncClient#setUser(String, String)}
   *
   */
  public void startup(boolean asyncBuildDocumentStatus) {
    // The dependencies are checked in the order repository, adapter, user, so the exception names
    // the first missing one.
    if (mRepository == null) {
      throw new IllegalArgumentException("请设置文档存储仓库：DocSyncClient#setDocumentRepository()");
    }
    if (mAdapter == null) {
      throw new IllegalArgumentException("请设置传输数据适配器：DocSyncClient#setAdapter()");
    }
    if (operateContext == null) {
      throw new IllegalArgumentException("请设置同步关联的用户：DocSyncClient#setUser()");
    }

    if (mLogger.isPrintDebug()) mLogger.debug(operateContext, "启动同步服务");

    // Clearing the stop flag lets execSyncOperate and the phase loops run. Any failure recorded by
    // an earlier run is discarded at the same point.
    mSyncShutdownFlag = false;
    clearLastSyncException();

    // With asynchronous building, buildRoot runs on a new thread and startup returns once that
    // thread is alive or has already terminated. Otherwise buildRoot completes on the caller's
    // thread before startup returns.
    if (asyncBuildDocumentStatus) {
      Thread thread = new Thread(() -> {
        statusManger.buildRoot();
      });
      thread.start();

      // 等待线程启动
      while (true) {
        // Loops without sleeping until the started thread reports alive or terminated, logging on
        // each pass when debug output is on.
        if (thread.isAlive() || thread.getState() == Thread.State.TERMINATED) {
          break;
        }
        if (mLogger.isPrintDebug()) mLogger.debug(operateContext, "等待异步构建文档状态线程执行");
      }
    } else {
      statusManger.buildRoot();
    }
  }

  public boolean isShutdown() {
    return mSyncShutdownFlag;
  }

  /**
   * 停止同步服务
   *
   */
  public void shutdown() {
    if (mLogger.isPrintDebug()) mLogger.debug(operateContext, "停止同步服务");
    // Only sets the flag. A phase already running sees it at its next loop check and returns, so
    // the batch currently in flight still finishes and is committed.
    mSyncShutdownFlag = true;
  }

  /**
   * 获取文档管理
   *
   */
  public DocumentManager getDocumentManager() {
    return mManager;
  }

  public DocumentStatusManager getDocumentStatusManager() {
    return statusManger;
  }

  /**
   * 获取上次同步异常
   *
   */
  public Throwable getLastSyncException() {
    return mLastSyncFail;
  }

  /**
   * 清理上次同步异常
   *
   */
  private void clearLastSyncException() {
    if (mLastSyncFail != null) {
      mLastSyncFail = null;
    }
  }

  /**
   * ACTION_SYNC is 0x03, the union of checkout-download (0x01) and upload (0x02). It therefore
   * runs checkout, download and upload, followed by lazy download when mAutoLazyDownload is on.
   */
  void sync() {
    if (mLogger.isPrintDebug()) mLogger.debug(operateContext, "触发行为 -> 同步");
    startSync(ACTION_SYNC, Collections.emptyList());
  }

  /**
   * Runs only the upload phase, with no checkout before it.
   */
  void syncWithUpload() {
    if (mLogger.isPrintDebug()) mLogger.debug(operateContext, "触发行为 -> 上传");
    startSync(ACTION_UPLOAD, Collections.emptyList());
  }

  /**
   * ACTION_LAZY_DOWNLOAD (0x04) runs only lazy download. A non-empty cid list narrows which
   * documents the repository returns for it.
   */
  void syncWithDownload(List<Long> cidArray) {
    if (mLogger.isPrintDebug()) mLogger.debug(operateContext, "触发行为 -> 懒下载");
    startSync(ACTION_LAZY_DOWNLOAD, cidArray);
  }

  public boolean isSyncing() {
    return mSyncing;
  }

  public boolean isSyncLimit() {
    return mSyncLimit;
  }

  /**
   * Errors are not rethrown to the caller: they end up in onSyncFail or, for a sync limit, in
   * mSyncLimit, and onSyncFinish runs in every case.
   */
  private void startSync(int action, List<Long> downloadCidArray) {
    // 同步操作互斥
    if (mSyncing) {
      return;
    }

    try {
      // The check sits inside the try, so a missing user or a stopped service is reported through
      // onSyncFail and onSyncFinish instead of escaping to the caller.
      checkOperateContext();

      mSyncing = true;
      if (mSyncLimit) {
        mSyncLimit = false;
      }
      onSyncStart();
      execSyncOperate(action, downloadCidArray);
      onSyncSuccess();
    } catch (Throwable throwable) {
      // A server sync-limit error counts as a completed sync. mSyncLimit is raised and
      // onSyncSuccess clears the last exception, so callers learn of the limit through isSyncLimit
      // rather than through getLastSyncException.
      if (throwable instanceof DocSyncException && ((DocSyncException) throwable).getError() == ErrorCode.SERVER_SYNC_LIMIT) {
        mSyncLimit = true;
        onSyncSuccess();
      } else {
        onSyncFail(throwable);
      }
    } finally {
      // onSyncFinish runs before mSyncing drops, so a listener that asks isSyncing during that
      // callback still gets true.
      onSyncFinish();
      mSyncing = false;
    }
  }

  /**
   * <p>同步进行中...
   * <p>
   *   1. 检出、下载、上传<br/>
   *   2. 懒惰下载<br/>
   *   3. 客户端序列号失效，触发同步
   *
   * @param action 同步动作
   */
  private void execSyncOperate(int action, List<Long> downloadCidArray) throws Exception {
    // A stopped service does nothing here. This also ends the chain of restarts triggered by
    // CLIENT_SEQUENCE_INVALID once shutdown has been called.
    if (mSyncShutdownFlag) return;

    try {
      // Bit 0x01 runs checkout then download, 0x02 runs upload, and 0x04 runs lazy download. For
      // ACTION_SYNC with auto lazy download on, action becomes 0x07 after download, giving the
      // order checkout, download, upload, lazy download; for 0x04 only the last block runs.
      if ((action & ACTION_CHECKOUT_DOWNLOAD) != 0) {
        // 检出
        operateStick(OPERATE_CHECKOUT, downloadCidArray);
        // 下载
        operateStick(OPERATE_DOWNLOAD, downloadCidArray);
        if (mAutoLazyDownload) {
          // The lazy bit is added only here, so lazy download is chained automatically only when
          // checkout and download were requested.
          action |= ACTION_LAZY_DOWNLOAD;
        }
      }

      if ((action & ACTION_UPLOAD) != 0) {
        // 上传
        operateStick(OPERATE_UPLOAD, downloadCidArray);
      }

      if ((action & ACTION_LAZY_DOWNLOAD) != 0) {
        // 懒惰下载
        operateStick(OPERATE_LAZY_DOWNLOAD, downloadCidArray);
      }
    } catch (DocSyncException e) {
      // An invalid client sequence restarts the full ACTION_SYNC flow, whatever the original
      // action, by recursion with no count limit. Any other DocSyncException is logged and
      // rethrown; other exception types pass through untouched.
      if (e.getError() == ErrorCode.CLIENT_SEQUENCE_INVALID) {
        if (mLogger.isPrintDebug()) mLogger.debug(operateContext, "客户端序列号失效，触发同步行为");
        execSyncOperate(ACTION_SYNC, downloadCidArray);
      } else {
        if (mLogger.isPrintError()) mLogger.error(operateContext, "执行同步操作遇到错误@" + e.getMessage());
        throw e;
      }
    }
  }

  /**
   * <p>执行操作，多端并发时延迟后自动重试
   *
   * @param type 操作动作
   * @param downloadCidArray 懒惰下载参数指定下载的文档
   * @throws Exception
   */
  private void operateStick(int type, List<Long> downloadCidArray) throws Exception {
    try {
      // A type that matches no case returns without doing any work.
      switch (type) {
        case OPERATE_CHECKOUT: checkout();break;
        case OPERATE_DOWNLOAD: download();break;
        case OPERATE_LAZY_DOWNLOAD: lazyDownload(downloadCidArray);break;
        case OPERATE_UPLOAD: upload();break;
      }
    } catch (DocSyncException e) {
      // On SERVER_MULTI_OPERATE the same operation is retried after the delay, recursively, until
      // it succeeds or fails with another error. Each retry re-reads its starting state from the
      // repository.
      if (e.getError() == ErrorCode.SERVER_MULTI_OPERATE) {
        if (mLogger.isPrintWarn()) mLogger.warn(operateContext, "多端并发，将在" + mMultiOperateRetryDelay + "ms后重试");
        Thread.sleep(mMultiOperateRetryDelay);

        operateStick(type, downloadCidArray);
      } else {
        throw e;
      }
    }
  }

  /**
   * <p>检出：向服务端请求新建、修改、删除的文档</>
   * <p>
   *   检出的文档在{@link #download()}时下载内容<br/>
   *
   */
  private void checkout() throws Exception {
    if (mSyncShutdownFlag) return;

    // A stored sequence of 0 marks the first checkout, which is sent in full mode through
    // zeroWait; any other value asks the server only for changes after that sequence.
    long lastSequence = mRepository.getSequence(operateContext);
    boolean zeroWait = lastSequence == 0L;
    long userSequence = lastSequence;
    if (mLogger.isPrintDebug()) {
      if (zeroWait) {
        mLogger.debug(operateContext, "首次检出(全量模式) >>");
      } else {
        mLogger.debug(operateContext, "执行检出(增量模式) >>");
      }
    }

    // Round counter, used only in debug messages.
    int tarsus = 0;
    boolean captureEvent = false;
    // Results accumulate across rounds in these three lists and are written only after the server
    // returns an empty round. If a round throws or the service stops midway, nothing from the
    // earlier rounds is persisted.
    List<DocumentClient> createDocs = null;
    List<DocumentClient> modifyDocs = null;
    List<DocumentClient> deleteDocs = null;
    Map<String, Document> checkoutDocs = new HashMap<>();
    // Each round sends the sequence the previous round returned, paging forward until the server
    // reports no further documents.
    while (true) {
      if (mSyncShutdownFlag) return;

      if (mLogger.isPrintDebug()) mLogger.debug(operateContext, "检出(第" + (++tarsus) + "轮) > userSequence:" + userSequence);

      CheckoutParam param = new CheckoutParam(userSequence, operateContext.toMeta(), zeroWait);

      // 请求服务器检查
      CheckoutResult result = mAdapter.checkout(param);
      handlerError(result.error);

      userSequence = result.sequence;
      // An empty round ends checkout. A returned sequence above the stored one commits the create,
      // modify and delete lists together with that sequence; one below it means the server is
      // behind, so local documents above it are rebuilt. For example, stored 40 and returned 55
      // commits and stores 55; stored 40 and returned 30 recreates documents above 30 and stores
      // 30; equal values write nothing.
      if (result.data.length == 0) {
        if (userSequence > lastSequence) {
          // The transaction lambda needs effectively final copies, because the loop variables keep
          // being reassigned.
          List<DocumentClient> tempCreateDocs = createDocs;
          List<DocumentClient> tempModifyDocs = modifyDocs;
          List<DocumentClient> tempDeleteDocs = deleteDocs;
          long tempLastSequence = userSequence;

          mRepository.runInTransaction(operateContext, () -> {
            if (tempCreateDocs != null) {
              mRepository.createDocument(operateContext, tempCreateDocs);
            }
            if (tempModifyDocs != null) {
              mRepository.modifyDocument(operateContext, tempModifyDocs);
            }
            if (tempDeleteDocs != null) {
              mRepository.deleteDocument(operateContext, tempDeleteDocs);
              // A document deleted on the server loses both its record and its entity content in
              // the same transaction.
              mRepository.deleteDocumentEntity(operateContext, tempDeleteDocs);
            }
            // 保存最新的序列号
            mRepository.setSequence(operateContext, tempLastSequence);
          });

          if (deleteDocs != null) {
            // Status listeners hear about deletions only after the transaction has returned.
            statusManger.onDocumentDelete(deleteDocs);
          }
        } else if (userSequence < lastSequence) {
          // 云端序列号小于本地，重建大于该序列号的文档
          long tempLastSequence = userSequence;

          mRepository.runInTransaction(operateContext, () -> {
            mRepository.recreateDocumentByGreaterThanSequence(operateContext, tempLastSequence);
            mRepository.setSequence(operateContext, tempLastSequence);
          });
        }

        // onCheckoutStop fires only if onCheckoutStart did, which requires at least one round that
        // returned documents.
        if (captureEvent) onCheckoutStop();
        if (mLogger.isPrintDebug()) mLogger.debug(operateContext, "检出 <<");
        break;
      }

      if (!captureEvent) {
        captureEvent = true;
        onCheckoutStart();
      }

      // 整理待新建、修改的文档
      checkoutDocs.clear();
      // The label lets the inner searches jump straight to the next server document once it has
      // been merged into an entry from an earlier round.
      tag:
      for (DocumentBasic basic : result.data) {
        // 已在前几轮检出列表中的文档，合并本轮结果
        if (createDocs != null) {
          // A document already queued for creation in an earlier round is dropped if this round
          // reports it deleted (change -2); otherwise only its sequence moves forward.
          for (int i = 0; i < createDocs.size(); i++) {
            DocumentClient createDoc = createDocs.get(i);
            if (createDoc.sid.equals(basic.sid)) {
              // -2：删除
              if (basic.change == -2L) {
                createDocs.remove(i);
              } else {
                // 服务器此刻的序列号
                createDoc.sequence = basic.sequence;
              }
              continue tag;
            }
          }
        }
        if (modifyDocs != null) {
          for (int i = 0; i < modifyDocs.size(); i++) {
            DocumentClient mdfDoc = modifyDocs.get(i);
            if (mdfDoc.sid.equals(basic.sid)) {
              // A queued modification that the server now reports deleted is removed without being
              // added to deleteDocs. Otherwise the masks are ORed, so 0b0011 from an earlier round
              // and 0b0100 from this one give 0b0111.
              if (basic.change == -2L) {
                modifyDocs.remove(i);
              } else {
                // 服务器此刻的序列号
                mdfDoc.sequence = basic.sequence;
                // 合并所有变化
                mdfDoc.change |= basic.change;
              }
              continue tag;
            }
          }
        }
        // A repeated delete only refreshes the sequence of the entry that is already queued for
        // deletion.
        if (basic.change == -2L && deleteDocs != null) {
          for (DocumentClient doc : deleteDocs) {
            if (doc.sid.equals(basic.sid)) {
              // 服务器此刻的序列号
              doc.sequence = basic.sequence;
              continue tag;
            }
          }
        }
        // Only documents not seen in earlier rounds reach checkoutDocs, keyed by sid, so a sid
        // that repeats within one round keeps its last entry.
        Document doc = Document.fromBasic(basic);
        checkoutDocs.put(doc.sid, doc);
      }

      // One lookup splits this round's new sids in two: those the client already stores, handled
      // below as modify or delete, and those it lacks, which stay in checkoutDocs as creations.
      List<DocumentClient> assistDocs = mRepository.queryDocumentByDocumentSid(operateContext, new ArrayList<>(checkoutDocs.keySet()));
      for (DocumentClient client : assistDocs) {
        Document assistDoc = checkoutDocs.remove(client.sid);

        // 本地序列号大于云端，跳过
        if (assistDoc.sequence < client.sequence) {
          if (mLogger.isPrintWarn()) mLogger.warn(operateContext, "文档本地序列号大于云端序列号@" + assistDoc);
          continue;
        }

        client.sequence = assistDoc.sequence;
        if (assistDoc.change == -2L) {
          if (deleteDocs == null) {
            deleteDocs = new ArrayList<>();
          }
          deleteDocs.add(client);

          if (mLogger.isPrintDebug()) mLogger.debug(operateContext, "删除 sid:" + assistDoc.sid
            + " type:" + assistDoc.type
            + " sequence:" + assistDoc.sequence
            + " change:" + assistDoc.change
          );
        } else {
          // 本地未删除时才更新变化
          if (client.localChange != -2L) {
            // -1：新建，标记所有域变化
            if (assistDoc.change == -1L) {
              client.change = 0;
              for (AttrMark attr : getAllDocumentAttrMarks(client.type)) {
                client.change |= attr.getMask();
              }
            } else {
              client.change = assistDoc.change;
            }
          }

          if (modifyDocs == null) {
            modifyDocs = new ArrayList<>();
          }
          // The document is queued for modification even when a local delete left its change mask
          // as stored.
          modifyDocs.add(client);

          if (mLogger.isPrintDebug()) mLogger.debug(operateContext, "修改 sid:" + assistDoc.sid
            + " type:" + assistDoc.type
            + " sequence:" + assistDoc.sequence
            + " change:" + assistDoc.change
          );
        }
      }

      // 未消费的都是新建
      if (checkoutDocs.size() > 0) {
        // The remaining documents are queued in Document's natural order. Server deletes of
        // documents the client never had are skipped, and every other change is forced to -1 so
        // the entry is stored as a create.
        List<Document> docs = new ArrayList<>(checkoutDocs.values());
        Collections.sort(docs);
        for (Document d : docs) {
          if (d.change == -2L) continue;
          if (d.change != -1L) d.change = -1L;

          if (createDocs == null) {
            createDocs = new ArrayList<>();
          }
          // Each new client record takes the level configured for its type; download and upload
          // later process documents one level at a time.
          createDocs.add(new DocumentClient(d, 0, getDocumentLevel(d.type)));

          if (mLogger.isPrintDebug()) mLogger.debug(operateContext, "创建 sid:" + d.sid
            + " type:" + d.type
            + " sequence:" + d.sequence
            + " change:" + d.change
          );
        }
      }

      if (mLogger.isPrintDebug()) mLogger.debug(operateContext, "检出(第" + tarsus + "轮) <");
    }
  }

  /**
   * <p>下载：请求服务器下载{@link #checkout()}检出的文档</>
   * <p>
   *   每一轮下载同一层级的一批文档<br/>
   *
   */
  private void download() throws Exception {
    if (mSyncShutdownFlag) return;

    // The stored sequence is read once and sent with every download batch of this phase.
    long lastSequence = mRepository.getSequence(operateContext);

    if (mLogger.isPrintDebug()) mLogger.debug(operateContext, "下载 >>");

    int tarsus = 0;
    boolean captureEvent = false;
    for (;;) {
      if (mSyncShutdownFlag) return;

      // 查询待下载的文档
      List<DocumentClient> clients = mRepository.queryDocumentByWaitDownload(operateContext, mTransferSize);
      if (clients.isEmpty()) break;

      if (mLogger.isPrintDebug()) mLogger.debug(operateContext, "下载(第" + (++tarsus) + "轮) > userSequence:" + lastSequence);

      if (!captureEvent) {
        captureEvent = true;
        onDownloadStart();
      }

      // 移除列表末尾层级不同的文档
      int level = clients.get(0).level;
      for (int i = clients.size() - 1; i >= 0 && clients.get(i).level != level; i--) {
        clients.remove(i);
      }

      List<Document> paramDocs = new ArrayList<>();
      for (DocumentClient client : clients) {
        // 懒下载的域转移到懒下载变化中
        for (AttrMark attr : getAllDocumentAttrMarks(client.type)) {
          if (attr.isLazyDownload() && attr.has(client.change)) {
            client.change = attr.remove(client.change);
            if (!attr.has(client.lazyChange)) {
              client.lazyChange = attr.append(client.lazyChange);
            }
          }
        }
        // A document whose whole change was lazy is not requested but stays in clients, so it is
        // still written back and reported below.
        if (client.change != 0) {
          paramDocs.add(new Document(client.sid, client.type, client.change, client.sequence));
        }
      }

      Map<String, DocumentSpecial> docsMap;
      // When every document in the batch was purely lazy, no request is sent and docsMap is empty.
      // The loops below skip those documents because their change is 0.
      if (!paramDocs.isEmpty()) {
        DownloadParam param = new DownloadParam(lastSequence, operateContext.toMeta(), DocumentUtil.toDocumentBasicArray(paramDocs), false);
        DownloadResult result = mAdapter.download(param);
        handlerError(result.error);

        docsMap = new HashMap<>(result.data.length);
        for (DocumentEntity docEntity : result.data) {
          DocumentSpecial docSpecial = DocumentSpecial.fromEntity(this, docEntity);
          docsMap.put(docSpecial.sid, docSpecial);
        }
      } else {
        docsMap = Collections.emptyMap();
      }

      Map<String, List<DocumentAttr>> assistAttrs = null;
      for (DocumentClient doc : clients) {
        if (0 == doc.change) {
          continue;
        }

        DocumentSpecial docSpecial = docsMap.get(doc.sid);

        // Reference attributes arrive holding server sids. Non-empty sids are grouped so that a
        // single lookup resolves them all; an empty sid becomes cid 0.
        for (DocumentAttr attr : docSpecial.attrs) {
          if (attr.mark.isMappingCidAndSid()) {
            String sid = (String) attr.value;
            if (!sid.equals("")) {
              if (assistAttrs == null) {
                assistAttrs = new HashMap<>();
              }
              DocSyncUtil.computeIfAbsent(sid, attr, assistAttrs);
              continue;
            }
            attr.value = 0L;
          }
        }
      }

      if (assistAttrs != null) {
        // Every attribute referring to a sid found locally is rewritten to that document's cid.
        // Sids still in the map after the lookup have no local document, so their attributes are
        // set to 0 with a warning.
        List<DocumentClient> assistDocs = mRepository.queryDocumentByDocumentSid(operateContext, assistAttrs.keySet());
        for (DocumentClient doc : assistDocs) {
          List<DocumentAttr> attrs = assistAttrs.remove(doc.sid);
          for (DocumentAttr attr : attrs) {
            // sid->cid
            attr.value = doc.cid;
          }
        }

        if (!assistAttrs.isEmpty()) {
          for (Map.Entry<String, List<DocumentAttr>> e : assistAttrs.entrySet()) {
            if (mLogger.isPrintWarn()) mLogger.warn(operateContext, "下载期间SID映射CID失败，sid=" + e.getKey());

            List<DocumentAttr> attrs = e.getValue();
            for (DocumentAttr attr : attrs) {
              attr.value = 0L;
            }
          }
        }
      }

      List<DocumentSpecial> docSpecialForCreate = null;
      List<DocumentSpecial> docSpecialForModify = null;
      List<DocumentClient> documentDeleteList = null;
      List<DocumentClient> updateDocuments = null;
      // 存储上级关系
      List<Long> docTraceCidList = null;
      for (DocumentClient doc : clients) {
        if (0 == doc.change) {
          continue;
        }

        if (mLogger.isPrintDebug()) mLogger.debug(operateContext, "下载 sid:" + doc.sid
          + " type:" + doc.type
          + " sequence:" + doc.sequence
          + " change:" + doc.change
        );

        DocumentSpecial docSpecial = docsMap.get(doc.sid);
        docSpecial.cid = doc.cid;

        // 特殊状态处理
        if (docSpecial.status != null) {
          // For DOCUMENT_LOSE, local values for every attribute of the type are loaded and
          // validated. If they are complete, the document loses its sid and becomes a local create
          // (-1) with no pending download, so the next upload recreates it; if anything in the try
          // throws, it is queued for deletion.
          if (docSpecial.status == ResultStatus.DOCUMENT_LOSE) {
            // 云端文档丢失，本地数据完整则重新新建
            Collection<AttrMark> attrMarks = getAllDocumentAttrMarks(docSpecial.type);
            List<DocumentAttr> docSpecialAttrs = new ArrayList<>(attrMarks.size());
            for (AttrMark attrMark : attrMarks) {
              docSpecialAttrs.add(new DocumentAttr(attrMark));
            }
            FillDocumentAttr attr =
              new FillDocumentAttr(doc.cid, doc.type, docSpecialAttrs);
            List<FillDocumentAttr> docSpecialList = new ArrayList<>(1);docSpecialList.add(attr);
            mRepository.fillDocumentEntity(operateContext, docSpecialList);
            try {
              attr.validate();

              doc.sid = null;doc.altarChange(0);doc.altarLocalChange(-1L);
            } catch (Exception exception) {
              // 本地数据不完整，删除该文档
              if (documentDeleteList == null) {
                documentDeleteList = new ArrayList<>();
              }
              documentDeleteList.add(doc);
            }
          }

          if (updateDocuments == null) {
            updateDocuments = new ArrayList<>();
          }
          updateDocuments.add(doc);
          continue;
        }

        // 新建
        if (docSpecial.change == -1L) {
          doc.altarChange(0);

          if (docSpecialForCreate == null) {
            docSpecialForCreate = new ArrayList<>();
          }
          docSpecialForCreate.add(docSpecial);

          if (doc.level > 1) {
            for (DocumentAttr attr : docSpecial.attrs) {
              // 存在父关联域，记录上级关系
              if (attr.mark.isLinkParent()) {
                doc.parentId = (Long) attr.value;

                if (docTraceCidList == null) {
                  docTraceCidList = new ArrayList<>();
                }
                docTraceCidList.add(doc.cid);
                break;
              }
            }
          }

          continue;
        }

        // The attributes are walked from the end so that remove(i) cannot shift entries that are
        // still to be visited.
        for (int i = docSpecial.attrs.size() - 1; i >= 0; i--) {
          DocumentAttr downloadDocumentAttr = docSpecial.attrs.get(i);
          AttrMark mark = downloadDocumentAttr.mark;
          // If an attribute changed both on the server and locally and conflicts are enabled for
          // it, the document is marked CONFLICT and the server value moves into conflictData and
          // out of the entity, so the local value stays. With conflicts disabled, the server value
          // stays in the entity passed to modifyDocumentEntity.
          if (mark.hasConflict(doc.change, doc.localChange)) {
            // 冲突处理
            if (mark.isEnableConflict()) {
              doc.setStatus(StatusCode.CONFLICT);
              // 组装冲突数据
              doc.conflictData = ConflictUtil.packConflictDataAttr(doc.conflictData, downloadDocumentAttr);
              // 丢弃服务器发下来的此项变更
              docSpecial.attrs.remove(i);
              statusManger.updateDocument(doc);
            }
          } else if (doc.level > 1) {
            // 存在父关联域，记录上级关系
            if (mark.isLinkParent()) {
              doc.parentId = (Long) downloadDocumentAttr.value;

              if (docTraceCidList == null) {
                docTraceCidList = new ArrayList<>();
              }
              docTraceCidList.add(doc.cid);
            }
          }

          // Every returned attribute clears its bit from the pending change, whether it was
          // applied or set aside as a conflict.
          doc.altarChange(mark.remove(doc.change));
        }

        if (docSpecialForModify == null) {
          docSpecialForModify = new ArrayList<>();
        }
        docSpecialForModify.add(docSpecial);
      }

      List<DocumentSpecial> tempDocumentCreates = docSpecialForCreate;
      List<DocumentSpecial> tempDocumentModifies = docSpecialForModify;
      List<DocumentClient> tempDeleteDocs = documentDeleteList;
      // A single transaction writes the new entities, the modified entities and the deletions of
      // lost documents. It also writes every record of the batch, including those whose change was
      // already 0.
      mRepository.runInTransaction(operateContext, () -> {
        if (tempDocumentCreates != null) {
          mRepository.createDocumentEntity(operateContext, tempDocumentCreates);
        }
        if (tempDocumentModifies != null) {
          mRepository.modifyDocumentEntity(operateContext, tempDocumentModifies);
        }
        if (tempDeleteDocs != null) {
          mRepository.deleteDocument(operateContext, tempDeleteDocs);
          mRepository.deleteDocumentEntity(operateContext, tempDeleteDocs);
        }
        mRepository.modifyDocument(operateContext, clients);
      });
      if (mLogger.isPrintDebug()) mLogger.debug(operateContext, "下载(第" + tarsus + "轮) <");

      // 通知状态变化
      if (updateDocuments != null) {
        statusManger.updateDocuments(updateDocuments);
      }

      // 通知文档下载
      List<DocumentClient> lazyDownloadDocs = new ArrayList<>();
      // Documents that still have lazy changes move to a separate list, so onDocumentDownloaded
      // receives only fully downloaded documents. Documents with a special status are removed from
      // both lists, because updateDocuments has already reported them.
      for (Iterator<DocumentClient> I = clients.iterator(); I.hasNext(); ) {
        DocumentClient doc = I.next();
        if (doc.lazyChange != 0) {
          I.remove();
          lazyDownloadDocs.add(doc);
        }
      }
      if (!clients.isEmpty()) {
        if (updateDocuments != null) {
          clients.removeAll(updateDocuments);
        }
        Set<DocumentStatus> notify = new HashSet<>(clients.size());
        statusManger.onDocumentDownloaded(clients, docTraceCidList, notify, true);
      }
      // 待懒下载的文档
      if (!lazyDownloadDocs.isEmpty()) {
        if (updateDocuments != null) {
          lazyDownloadDocs.removeAll(updateDocuments);
        }
        statusManger.onDocumentLazyDownload(lazyDownloadDocs, docTraceCidList);
      }

      // 删除的操作，最后通知
      if (documentDeleteList != null) {
        statusManger.onDocumentDelete(documentDeleteList);
      }
    }

    // The stop event fires only if at least one round found pending documents.
    if (captureEvent) onDownloadStop();
    if (mLogger.isPrintDebug()) mLogger.debug(operateContext, "下载 <<");
  }

  /**
   * <p>懒惰下载
   * <p>
   *  下载懒下载域的内容，可通过{@link #syncWithDownload(List)}指定文档
   *
   */
  private void lazyDownload(List<Long> lazyDocumentCids) throws Exception {
    if (mSyncShutdownFlag) return;

    long lastSequence = mRepository.getSequence(operateContext);

    if (mLogger.isPrintDebug()) mLogger.debug(operateContext, "懒下载 >>");

    int tarsus = 0;
    boolean captureEvent = false;
    Set<DocumentStatus> notify = null;
    for (;;) {
      if (mSyncShutdownFlag) return;

      // The optional cid list narrows the query, and each round is trimmed to a single level in
      // the same way as download.
      List<DocumentClient> clients = mRepository.queryDocumentByWaitLazyDownload(operateContext, lazyDocumentCids, mTransferSize);
      if (clients.isEmpty()) break;

      if (mLogger.isPrintDebug()) mLogger.debug(operateContext, "懒下载(第" + (++tarsus) + "轮) > userSequence:" + lastSequence);

      if (!captureEvent) {
        captureEvent = true;
        onLazyDownloadStart();
      }

      // 移除列表末尾层级不同的文档
      int level = clients.get(0).level;
      for (int i = clients.size() - 1; i >= 0 && clients.get(i).level != level; i--) {
        clients.remove(i);
      }

      // notify is reused across rounds. At the start of each round it is passed to the downloading
      // callback and then cleared; that round's completion callbacks fill it, and whatever it
      // holds after the last round goes to notifyDocument.
      if (notify == null) {
        notify = new HashSet<>(clients.size());
      }
      statusManger.onDocumentLazyDownloading(new ArrayList<>(clients), true, notify, true);
      notify.clear();

      // On any exception the whole batch is reported as no longer downloading, with a fresh set,
      // and the exception is rethrown to abort the phase.
      try {
        List<Document> docs = new ArrayList<>();
        for (DocumentClient client : clients) {
          // Only the lazyChange bits are requested, and the last DownloadParam argument is true,
          // unlike in download.
          docs.add(new Document(client.sid, client.type, client.lazyChange, client.sequence));
        }

        DownloadParam param = new DownloadParam(lastSequence, operateContext.toMeta(), DocumentUtil.toDocumentBasicArray(docs), true);
        DownloadResult result = mAdapter.download(param);
        handlerError(result.error);

        Map<String, DocumentSpecial> docsMap = new HashMap<>();
        for (DocumentEntity docEntity : result.data) {
          DocumentSpecial docSpecial = DocumentSpecial.fromEntity(this, docEntity);
          docsMap.put(docSpecial.sid, docSpecial);
        }

        Map<String, List<DocumentAttr>> assistAttrs = null;
        for (DocumentClient doc : clients) {
          DocumentSpecial docSpecial = docsMap.get(doc.sid);

          // Sid references are mapped to local cids exactly as in download, with unknown or empty
          // sids becoming 0.
          for (DocumentAttr attr : docSpecial.attrs) {
            if (attr.mark.isMappingCidAndSid()) {
              String sid = (String) attr.value;
              if (!sid.equals("")) {
                if (assistAttrs == null) {
                  assistAttrs = new HashMap<>();
                }
                DocSyncUtil.computeIfAbsent(sid, attr, assistAttrs);
                continue;
              }
              attr.value = 0L;
            }
          }
        }

        if (assistAttrs != null) {
          List<DocumentClient> assistDocs = mRepository.queryDocumentByDocumentSid(operateContext, assistAttrs.keySet());
          for (DocumentClient doc : assistDocs) {
            List<DocumentAttr> attrs = assistAttrs.remove(doc.sid);
            for (DocumentAttr attr : attrs) {
              // sid->cid
              attr.value = doc.cid;
            }
          }

          if (!assistAttrs.isEmpty()) {
            for (Map.Entry<String, List<DocumentAttr>> e : assistAttrs.entrySet()) {
              if (mLogger.isPrintWarn()) mLogger.warn(operateContext, "懒下载期间SID映射CID失败，sid=" + e.getKey());

              List<DocumentAttr> attrs = e.getValue();
              for (DocumentAttr attr : attrs) {
                attr.value = 0L;
              }
            }
          }
        }

        List<DocumentSpecial> docSpecialForModify = null;
        List<DocumentClient> documentDeleteList = null;
        List<DocumentClient> updateDocuments = null;
        for (Iterator<DocumentClient> I = clients.iterator(); I.hasNext(); ) {
          DocumentClient doc = I.next();
          if (mLogger.isPrintDebug()) mLogger.debug(operateContext, "懒下载 sid:" + doc.sid
            + " type:" + doc.type
            + " sequence:" + doc.sequence
            + " change:" + doc.lazyChange
          );


          DocumentSpecial docSpecial = docsMap.get(doc.sid);
          docSpecial.cid = doc.cid;

          // 特殊状态处理
          if (docSpecial.status != null) {
            // Lost documents follow the same recreate-or-delete rule as in download. Here both
            // steps sit inside catch blocks, so any failure, including one from altarLazyChange or
            // altarLocalChange, ends in deletion.
            if (docSpecial.status == ResultStatus.DOCUMENT_LOSE) {
              // 云端文档丢失，本地数据完整则重新新建
              boolean recreated = false;
              try {
                Collection<AttrMark> attrMarks = getAllDocumentAttrMarks(docSpecial.type);
                List<DocumentAttr> docSpecialAttrs = new ArrayList<>(attrMarks.size());
                for (AttrMark attrMark : attrMarks) {
                  docSpecialAttrs.add(new DocumentAttr(attrMark));
                }
                FillDocumentAttr attr =
                  new FillDocumentAttr(doc.cid, doc.type, docSpecialAttrs);
                List<FillDocumentAttr> docSpecialList = new ArrayList<>(1);docSpecialList.add(attr);
                mRepository.fillDocumentEntity(operateContext, docSpecialList);
                attr.validate();

                doc.sid = null;
                try {
                  doc.altarLazyChange(0);
                  doc.altarLocalChange(-1L);
                  recreated = true;
                } catch (Exception e) {}
              } catch (Exception exception) {}

              // 无法重新新建，删除该文档
              if (!recreated) {
                if (documentDeleteList == null) {
                  documentDeleteList = new ArrayList<>();
                }
                documentDeleteList.add(doc);
              }
            }

            if (updateDocuments == null) {
              updateDocuments = new ArrayList<>();
            }
            updateDocuments.add(doc);
            continue;
          }

          for (int i = docSpecial.attrs.size() - 1; i >= 0; i--) {
            DocumentAttr attr = docSpecial.attrs.get(i);
            AttrMark mark = attr.mark;
            // The conflict test uses lazyChange against localChange. After a conflict the loop
            // still runs the diff-patch and bit-clearing steps for that attribute.
            if (mark.hasConflict(doc.lazyChange, doc.localChange)) {
              // 冲突处理
              if (mark.isEnableConflict()) {
                doc.setStatus(StatusCode.CONFLICT);
                // 组装冲突数据
                doc.conflictData = ConflictUtil.packConflictDataAttr(doc.conflictData, attr);
                // 丢弃服务器发下来的此项变更
                docSpecial.attrs.remove(i);
                statusManger.updateDocument(doc);
              }
            }

            // The downloaded value of a diff-patch attribute becomes diffPatchData, the base that
            // upload later uses to build a patch, even when that value was just set aside as a
            // conflict.
            if (mark.isEnableDiffPatch()) {
              doc.diffPatchData = (String) attr.value;
            }
            doc.altarLazyChange(mark.remove(doc.lazyChange));
          }

          if (docSpecialForModify == null) {
            docSpecialForModify = new ArrayList<>();
          }
          docSpecialForModify.add(docSpecial);
        }

        List<DocumentSpecial> tempDocumentModifies = docSpecialForModify;
        List<DocumentClient> tempDeleteDocs = documentDeleteList;
        // One transaction writes the modified entities, the deletions of lost documents and every
        // record in the batch.
        mRepository.runInTransaction(operateContext, () -> {
          if (tempDocumentModifies != null) {
            mRepository.modifyDocumentEntity(operateContext, tempDocumentModifies);
          }
          if (tempDeleteDocs != null) {
            mRepository.deleteDocument(operateContext, tempDeleteDocs);
            mRepository.deleteDocumentEntity(operateContext, tempDeleteDocs);
          }
          mRepository.modifyDocument(operateContext, clients);
        });
        if (mLogger.isPrintDebug()) mLogger.debug(operateContext, "懒下载(第" + tarsus + "轮) <");

        // 通知状态变化
        if (updateDocuments != null) {
          // Special-status documents are reported as status updates and told their lazy download
          // has ended. They are then removed, so onDocumentDownloaded sees only documents that
          // completed normally.
          statusManger.updateDocuments(updateDocuments);
          // 通知文档懒下载进度
          clients.removeAll(updateDocuments);
          statusManger.onDocumentLazyDownloading(updateDocuments, false, notify, false);
        }

        // 回调进展
        statusManger.onDocumentDownloaded(clients, null, notify, false);

        // 删除的操作，最后通知
        if (documentDeleteList != null) {
          statusManger.onDocumentDelete(documentDeleteList);
        }
      } catch (Exception exception) {
        statusManger.onDocumentLazyDownloading(clients, false, new HashSet<>(clients.size()), true);
        throw exception;
      }
    }

    // The stop event and the final notifyDocument happen only if at least one round ran.
    if (captureEvent) {
      if (notify != null) {
        statusManger.notifyDocument(notify);
      }
      onLazyDownloadStop();
    }

    if (mLogger.isPrintDebug()) mLogger.debug(operateContext, "懒下载 <<");
  }

  /**
   * <p>上传：将本地新建、修改、删除的文档提交到服务器</>
   *
   */
  private void upload() throws Exception {
    if (mSyncShutdownFlag) return;

    if (mLogger.isPrintDebug()) mLogger.debug(operateContext, "上传 >>");

    int tarsus = 0;
    boolean captureEvent = false;
    Set<DocumentStatus> notify = null;
    for (;;) {
      if (mSyncShutdownFlag) return;

      List<DocumentClient> clients;
      // 加锁查询待上传文档
      mManager.getManageLock().lock();
      try {
        mChangeUploading.clear();
        clients = mRepository.queryDocumentByWaitUpload(operateContext, mTransferSize);
        for (Iterator<DocumentClient> I = clients.iterator(); I.hasNext(); ) {
          DocumentClient doc = I.next();
          // Only local deletes and documents in NORMAL status go up. Others are dropped from the
          // batch and get no mChangeUploading entry.
          if (doc.localChange == -2L || doc.status == StatusCode.NORMAL) {
            // 添加到更新变化记录
            mChangeUploading.put(doc.cid, false);
            continue;
          }
          I.remove();
        }
      } finally {
        mManager.getManageLock().unlock();
      }
      if (clients.isEmpty()) break;

      if (mLogger.isPrintDebug()) mLogger.debug(operateContext, "上传(第" + (++tarsus) + "轮) >");

      if (!captureEvent) {
        captureEvent = true;
        onUploadStart();
      }

      // 移除列表末尾层级不同的文档
      int level = clients.get(0).level;
      // Trimmed to the level of the first entry, in the same way as download.
      for (int i = clients.size() - 1; i >= 0 && clients.get(i).level != level; i--) {
        clients.remove(i);
      }

      if (notify == null) {
        notify = new HashSet<>(clients.size());
      }
      // Same pattern for notify as in lazyDownload: it is announced, cleared, filled by this
      // round's completion callbacks, and flushed after the loop.
      statusManger.onDocumentUploading(new ArrayList<>(clients), true, notify, true);
      notify.clear();

      try {
        List<FillDocumentAttr> documentAttrs = new ArrayList<>(clients.size());
        // For each document not being deleted, one empty attribute is created per bit set in
        // localChange, and fillDocumentEntity loads the values. validate then runs on each; a
        // throw aborts the batch through the catch below.
        for (DocumentClient doc : clients) {
          if (doc.localChange != -2L) {
            Collection<AttrMark> attrMarks = getAllDocumentAttrMarks(doc.type);
            List<DocumentAttr> attrList = new ArrayList<>(attrMarks.size());
            for (AttrMark attr : attrMarks) {
              if (attr.has(doc.localChange)) {
                // 域对应的值从仓库填充
                attrList.add(new DocumentAttr(attr));
              }
            }

            FillDocumentAttr attr = new FillDocumentAttr(doc.cid, doc.type, attrList);
            documentAttrs.add(attr);
          }
        }
        mRepository.fillDocumentEntity(operateContext, documentAttrs);
        for (FillDocumentAttr attr : documentAttrs) {
          attr.validate();
        }

        Map<Long, List<DocumentAttr>> assistAttrs = null;
        for (FillDocumentAttr documentAttr : documentAttrs) {
          for (DocumentAttr attr : documentAttr.getDocumentAttrs()) {
            // This is the reverse of the download mapping: reference attributes hold local cids.
            // Positive cids are grouped for one lookup and become the referenced document's sid;
            // zero or negative cids become an empty string.
            if (attr.mark.isMappingCidAndSid()) {
              long cid = (long) attr.value;
              if (cid > 0) {
                if (assistAttrs == null) {
                  assistAttrs = new HashMap<>();
                }
                DocSyncUtil.computeIfAbsent(cid, attr, assistAttrs);
              } else {
                attr.value = "";
              }
            }
          }
        }

        if (assistAttrs != null) {
          List<DocumentClient> assistDocs = mRepository.queryDocumentByDocumentCid(operateContext, assistAttrs.keySet());
          for (DocumentClient doc : assistDocs) {
            // 已追踪，cid->sid
            if (doc.isTrace()) {
              List<DocumentAttr> attrs = assistAttrs.remove(doc.cid);
              for (DocumentAttr attr : attrs) {
                attr.value = doc.sid;
              }
              continue;
            }

            if (mLogger.isPrintError()) mLogger.warn(operateContext, "文档未建立追踪关系，cid=" + doc.cid);
            throw new ClientDocSyncException(ErrorCode.CLIENT_DOC_NOT_TRACE);
          }

          if (!assistAttrs.isEmpty()) {
            for (Map.Entry<Long, List<DocumentAttr>> e : assistAttrs.entrySet()) {
              if (mLogger.isPrintWarn()) mLogger.warn(operateContext, "上传期间CID映射SID失败，cid=" + e.getKey());

              List<DocumentAttr> attrs = e.getValue();
              for (DocumentAttr attr : attrs) {
                attr.value = "";
              }
            }
          }
        }

        List<DocumentSpecial> docSpecialList = new ArrayList<>(clients.size());
        // 删除的文档没有填充域，单独计数
        int attrIndex = 0;
        for (int i = 0, j = clients.size(); i < j; i++) {
          DocumentClient client = clients.get(i);

          DocumentSpecial docSpecial;
          List<DocumentAttr> attrList;
          if (client.localChange != -2L) {
            attrList = documentAttrs.get(attrIndex++).getDocumentAttrs();
          } else {
            attrList = Collections.emptyList();
          }

          // A local create is sent without a sid and with sequence 0. The full value of its
          // diff-patch attribute becomes diffPatchData, the base for patching its next
          // modification.
          if (client.localChange == -1L) {
            docSpecial = new DocumentSpecial(null, client.cid, client.type, -1L, 0L, attrList);

            for (DocumentAttr doc : attrList) {
              if (doc.mark.isEnableDiffPatch()) {
                client.diffPatchData = (String) doc.value;
                break;
              }
            }
          } else if (client.localChange != -2L) {
            // For a modification, after an earlier DIFF_PATCH_NO_MATCH the full value is sent once
            // and the flag is cleared. Otherwise, if a base exists, its MD5 is attached and the
            // value is replaced by a patch from the base to the new value. Either way, the new
            // full value becomes the next base.
            for (DocumentAttr doc : attrList) {
              if (doc.mark.isEnableDiffPatch()) {
                String value = (String) doc.value;

                if (client.diffPatchLimit) {
                  // 上次差量补丁不匹配，本次上传全量
                  client.diffPatchLimit = false;
                } else if (client.diffPatchData != null) {
                  // The value is replaced by a patch only when getMD5 returns non-null; otherwise
                  // the full value goes up.
                  doc.md5 = DiffKit.getMD5(client.diffPatchData);
                  if (doc.md5 != null) {
                    doc.value = DiffKit.getValuePatch(client.diffPatchData, (String) doc.value);
                  }
                }

                client.diffPatchData = value;
                break;
              }
            }

            docSpecial = new DocumentSpecial(client.sid, client.cid, client.type, client.localChange, client.sequence, attrList);
          } else {
            // Deletes are sent with change -2, the stored sequence and no attributes.
            docSpecial = new DocumentSpecial(client.sid, client.cid, client.type, -2L, client.sequence, attrList);
          }

          docSpecialList.add(docSpecial);
        }

        // The sequence is read fresh for each round, because every successful round stores the
        // sequence the server returned.
        UploadParam uploadParam = new UploadParam(mRepository.getSequence(operateContext), operateContext.toMeta(), DocumentUtil.toDocumentEntityArray(docSpecialList));
        UploadResult result = mAdapter.upload(uploadParam);
        handlerError(result.error);

        // 新建的文档返回sid
        Map<Long, Document> docMap = new HashMap<>(result.data.length);
        for (DocumentBasic basic : result.data) {
          Document doc = Document.fromBasic(basic);
          docMap.put(doc.cid, doc);
        }

        List<DocumentClient> updateDocuments = null;
        // The manager lock is taken again while results are applied and committed, so
        // onChangeDocument flags are read consistently.
        mManager.getManageLock().lock();
        try {
          List<DocumentClient> documentDeleteList = null;
          List<DocumentClient> traceDocuments = null;
          for (DocumentClient client : clients) {
            Document doc = docMap.get(client.cid);

            if (mLogger.isPrintDebug()) mLogger.debug(operateContext, "上传 sid:" + client.sid
              + " type:" + client.type
              + " sequence:" + client.sequence
              + " change:" + client.localChange
            );

            // A delete confirmed by the server removes the document record in the transaction
            // below; no deleteDocumentEntity call is made here.
            if (doc.change == -2L) {
              if (documentDeleteList == null) {
                documentDeleteList = new ArrayList<>();
              }
              documentDeleteList.add(client);
              continue;
            }

            // DOCUMENT_LOSE clears the sid and sets localChange to -1 so the document is re-sent
            // as a create. DIFF_PATCH_NO_MATCH sets diffPatchLimit so the next upload sends the
            // full value. For any non-null status the patch base is dropped and the document is
            // not cleared, so it is picked up again.
            if (doc.status != null) {
              // 特殊状态处理
              if (doc.status == ResultStatus.DOCUMENT_LOSE) {
                // 云端文档丢失，下次作为新建上传
                client.sid = null;
                client.altarLocalChange(-1L);
              } else if (doc.status == ResultStatus.DIFF_PATCH_NO_MATCH) {
                // 差量补丁不匹配
                client.diffPatchLimit = true;
              }

              if (client.diffPatchData != null) {
                client.diffPatchData = null;
              }

              if (updateDocuments == null) {
                updateDocuments = new ArrayList<>();
              }
              updateDocuments.add(client);
              continue;
            }

            // Documents accepted by the server take its new sequence.
            client.sequence = doc.sequence;

            // The first successful upload of a local create assigns the server sid. Those
            // documents go to traceDocument, which is what later lets upload map their cid to a
            // sid.
            if (!client.isTrace()) {
              client.sid = doc.sid;

              if (traceDocuments == null) {
                traceDocuments = new ArrayList<>();
              }
              traceDocuments.add(client);
            }

            // 上传期间无新的本地修改，清除本地变化
            if (!mChangeUploading.get(client.cid)) {
              client.altarLocalChange(0);
            }
          }

          List<DocumentClient> tempDocumentDeleteList = documentDeleteList;
          List<DocumentClient> tempTraceDocuments = traceDocuments;
          // One transaction writes the confirmed deletes, the new traces, every record in the
          // batch and the server's new sequence.
          mRepository.runInTransaction(operateContext, () -> {
            if (tempDocumentDeleteList != null) {
              mRepository.deleteDocument(operateContext, tempDocumentDeleteList);
            }
            if (tempTraceDocuments != null) {
              mRepository.traceDocument(operateContext, tempTraceDocuments);
            }
            mRepository.modifyDocument(operateContext, clients);
            mRepository.setSequence(operateContext, result.sequence);
          });
          if (mLogger.isPrintDebug()) mLogger.debug(operateContext, "上传(第" + tarsus + "轮) < userSequence:" + result.sequence);
        } finally {
          mManager.getManageLock().unlock();
        }

        // 通知状态变化
        if (updateDocuments != null) {
          // Special-status documents are reported as updates and as no longer uploading, then
          // removed so onDocumentUploaded sees only documents that were accepted.
          statusManger.updateDocuments(updateDocuments);
          clients.removeAll(updateDocuments);
          statusManger.onDocumentUploading(updateDocuments, false, notify, false);
        }

        // 回调进展
        statusManger.onDocumentUploaded(clients, notify, false);
      } catch (Exception exception) {
        statusManger.onDocumentUploading(clients, false, new HashSet<>(clients.size()), true);
        throw exception;
      }
    }

    // The stop event and the final notifyDocument happen only if at least one batch was uploaded.
    if (captureEvent) {
      if (notify != null) {
        statusManger.notifyDocument(notify);
      }
      onUploadStop();
    }
    if (mLogger.isPrintDebug()) mLogger.debug(operateContext, "上传 <<");
  }

  /**
   * 标记上传中的文档发生了本地修改
   *
   */
  void onChangeDocument(DocumentClient doc) {
    // Only cids in the current upload batch are flagged, and the map is reset at the start of each
    // upload round, so edits to other documents are ignored here.
    if (mChangeUploading.containsKey(doc.cid)) {
      mChangeUploading.put(doc.cid, true);
    }
  }

  private void checkOperateContext() throws ClientDocSyncException {
    // Both checks throw ClientDocSyncException; startSync catches it and reports it through
    // onSyncFail.
    if (operateContext == null) {
      throw new ClientDocSyncException(ErrorCode.OPERATE_ERROR, "请调用setUser()方法，设置关联的用户标识");
    }

    if (mSyncShutdownFlag) {
      throw new ClientDocSyncException(ErrorCode.OPERATE_ERROR, "当前处于停止同步状态，请重新调用startup()方法");
    }
  }

  private void onSyncStart() {
    if (mLogger.isPrintDebug()) mLogger.debug(operateContext, "状态 -> 同步开始");

    if (mListener != null) {
      mListener.onSyncStart();
    }
  }

  private void onCheckoutStart() {
    if (mListener != null) {
      mListener.onCheckoutStart();
    }
  }

  private void onCheckoutStop() {
    if (mListener != null) {
      mListener.onCheckoutStop();
    }
  }

  private void onDownloadStart() {
    if (mListener != null) {
      mListener.onDownloadStart();
    }
  }

  private void onDownloadStop() {
    if (mListener != null) {
      mListener.onDownloadStop();
    }
  }

  private void onUploadStart() {
    if (mListener != null) {
      mListener.onUploadStart();
    }
  }

  private void onUploadStop() {
    if (mListener != null) {
      mListener.onUploadStop();
    }
  }

  private void onLazyDownloadStart() {
    if (mListener != null) {
      mListener.onLazyDownloadStart();
    }
  }

  private void onLazyDownloadStop() {
    if (mListener != null) {
      mListener.onLazyDownloadStop();
    }
  }

  private void onSyncSuccess() {
    if (mLogger.isPrintDebug()) mLogger.debug(operateContext, "状态 -> 同步成功\n\n");

    // Clearing the last exception here means a sync-limit end or a normal success both leave
    // getLastSyncException returning null.
    clearLastSyncException();

    if (mListener != null) {
      mListener.onSyncSuccess();
    }
  }

  private void onSyncFail(Throwable throwable) {
    if (mLogger.isPrintDebug()) mLogger.debug(operateContext, "状态 -> 同步失败，" + throwable.getMessage() + "\n\n");

    // The throwable is stored before the listener runs, so getLastSyncException already returns it
    // during onSyncFail.
    mLastSyncFail = throwable;

    if (mListener != null) {
      mListener.onSyncFail(throwable);
    }
  }

  private void onSyncFinish() {
    if (mLogger.isPrintDebug()) mLogger.debug(operateContext, "状态 -> 同步结束\n\n");

    if (mListener != null) {
      mListener.onSyncFinish();
    }
  }

  /**
   * 将错误码转换为异常抛出
   *
   */
  private void handlerError(int error) throws DocSyncException {
    // SUCCESS passes through. Codes of 2000 and above become ClientDocSyncException and lower
    // codes a plain DocSyncException; execSyncOperate, operateStick and startSync inspect the
    // carried code through getError.
    if (error != ErrorCode.SUCCESS) {
      if (error >= 3000) {
        throw new ClientDocSyncException(error);
      } else if (error >= 2000) {
        throw new ClientDocSyncException(error);
      } else {
        throw new DocSyncException(error);
      }
    }
  }

  /**
   * Package-private accessor for the logger inherited from DocSync.
   */
  DocumentLogger documentLogger() {
    return mLogger;
  }
}
