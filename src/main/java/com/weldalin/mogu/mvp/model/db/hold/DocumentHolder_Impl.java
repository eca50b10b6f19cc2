/*
 * Builds the open helper, invalidation tracker and ten DAOs of DocumentHolder's database from the
 * eleven table descriptions in TABLES, with RoomTables doing the creating, validating and
 * clearing. Every DAO receives this holder as its RoomDatabase, so all their queries run on the
 * same database and its transactions. Each table's first column is its primary key; in documents
 * that is cid, which is not marked NOT NULL, unlike the id columns of the other tables. A column
 * list here drives both the CREATE statement for a new file and the schema check of an existing
 * one, so an existing file whose columns differ fails that check when opened.
 */
package com.weldalin.mogu.mvp.model.db.hold;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.weldalin.mogu.mvp.model.db.dao.BookDao;
import com.weldalin.mogu.mvp.model.db.dao.BookDao_Impl;
import com.weldalin.mogu.mvp.model.db.dao.BookshelfDao;
import com.weldalin.mogu.mvp.model.db.dao.BookshelfDao_Impl;
import com.weldalin.mogu.mvp.model.db.dao.ChapterDao;
import com.weldalin.mogu.mvp.model.db.dao.ChapterDao_Impl;
import com.weldalin.mogu.mvp.model.db.dao.DocumentDao;
import com.weldalin.mogu.mvp.model.db.dao.DocumentDao_Impl;
import com.weldalin.mogu.mvp.model.db.dao.FolderDao;
import com.weldalin.mogu.mvp.model.db.dao.FolderDao_Impl;
import com.weldalin.mogu.mvp.model.db.dao.GroupDao;
import com.weldalin.mogu.mvp.model.db.dao.GroupDao_Impl;
import com.weldalin.mogu.mvp.model.db.dao.NoteDao;
import com.weldalin.mogu.mvp.model.db.dao.NoteDao_Impl;
import com.weldalin.mogu.mvp.model.db.dao.OutlineDao;
import com.weldalin.mogu.mvp.model.db.dao.OutlineDao_Impl;
import com.weldalin.mogu.mvp.model.db.dao.SettingDao;
import com.weldalin.mogu.mvp.model.db.dao.SettingDao_Impl;
import com.weldalin.mogu.mvp.model.db.dao.VolumeDao;
import com.weldalin.mogu.mvp.model.db.dao.VolumeDao_Impl;

import java.util.HashMap;
import java.util.Set;

/** Room database of one user's writing: books, groups, volumes, chapters, outlines, settings, notes, folders and their sync documents. */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DocumentHolder_Impl extends DocumentHolder {
  // Schema version 2: MIGRATION_1_2 added books.fee.
  static final String[][] TABLES = {
      {"books", "com.weldalin.mogu.data.po.writer.BookPo", "id INTEGER!", "name TEXT", "cover TEXT", "intro TEXT", "quickInput TEXT", "lastWrite TEXT", "groupId INTEGER", "trashedAt INTEGER", "fee INTEGER", "sort INTEGER"},
      {"groups", "com.weldalin.mogu.data.po.writer.GroupPo", "id INTEGER!", "name TEXT", "sort INTEGER"},
      {"volumes", "com.weldalin.mogu.data.po.writer.VolumePo", "id INTEGER!", "bookId INTEGER", "name TEXT", "sort INTEGER", "intro TEXT", "trashedAt INTEGER"},
      {"chapters", "com.weldalin.mogu.data.po.writer.ChapterPo", "id INTEGER!", "bookId INTEGER", "volumeId INTEGER", "title TEXT", "sort INTEGER", "content TEXT", "wordCount INTEGER", "trashedAt INTEGER", "createdAt INTEGER", "updatedAt INTEGER"},
      {"documents", "com.weldalin.mogu.data.po.app.DocumentPo", "cid INTEGER", "sid TEXT", "parentId INTEGER", "type INTEGER", "level INTEGER", "sequence INTEGER", "change INTEGER", "lazyChange INTEGER", "localChange INTEGER", "diffPatchLimit INTEGER", "diffPatchData TEXT", "conflictData TEXT", "status INTEGER"},
      {"outlines", "com.weldalin.mogu.data.po.writer.OutlinePo", "id INTEGER!", "bookId INTEGER", "title TEXT", "sort INTEGER", "content TEXT", "wordCount INTEGER", "trashedAt INTEGER", "createdAt INTEGER", "updatedAt INTEGER"},
      {"setting_categories", "com.weldalin.mogu.data.po.writer.SettingCategoryPo", "id INTEGER!", "bookId INTEGER", "name TEXT", "sort INTEGER"},
      {"setting_items", "com.weldalin.mogu.data.po.writer.SettingItemPo", "id INTEGER!", "bookId INTEGER", "categoryId INTEGER", "name TEXT", "sort INTEGER", "intro TEXT"},
      {"setting_properties", "com.weldalin.mogu.data.po.writer.SettingPropertyPo", "id INTEGER!", "bookId INTEGER", "itemId INTEGER", "name TEXT", "sort INTEGER", "content TEXT"},
      {"notes", "com.weldalin.mogu.data.po.writer.NotePo", "id INTEGER!", "title TEXT", "content TEXT", "image TEXT", "imageThumb TEXT", "style TEXT", "wordCount INTEGER", "folderId INTEGER", "sort INTEGER", "createdAt INTEGER", "updatedAt INTEGER"},
      {"folders", "com.weldalin.mogu.data.po.writer.FolderPo", "id INTEGER!", "name TEXT", "sort INTEGER", "createdAt INTEGER", "updatedAt INTEGER"},
  };

  // One lazily built instance per DAO, published through volatile so that a thread reading a
  // non-null value sees a fully constructed DAO.
  private volatile BookshelfDao _bookshelfDao;
  private volatile BookDao _bookDao;
  private volatile GroupDao _groupDao;
  private volatile VolumeDao _volumeDao;
  private volatile ChapterDao _chapterDao;
  private volatile DocumentDao _documentDao;
  private volatile OutlineDao _outlineDao;
  private volatile SettingDao _settingDao;
  private volatile NoteDao _noteDao;
  private volatile FolderDao _folderDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 2 with the current and legacy identity hashes; RoomOpenHelper accepts a file whose
    // stored hash equals either. The callback assigns mDatabase and starts the invalidation
    // tracker before RoomTables runs the builder's open callbacks.
    return RoomTables.openHelper(configuration, 2, "5d0b6a1e1f3c4e2a9b7c8d6e5f4a3b21", "c3e1f0a2b4d6e8f0a1b3c5d7e9f1a2b4", TABLES, _db -> {
      mDatabase = _db;
      internalInitInvalidationTracker(_db);
    });
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables and no views; the tracker watches the eleven table names in TABLES order.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), RoomTables.names(TABLES));
  }

  @Override
  public void clearAllTables() {
    // Empties all eleven tables in one transaction, then compacts the file.
    RoomTables.clearAll(this, TABLES);
  }

  @Override
  public BookshelfDao bookshelfDao() {
    // Every DAO getter follows this pattern: check without the lock, then check again inside
    // synchronized(this), so concurrent first calls still create only one instance.
    if (_bookshelfDao == null) synchronized (this) { if (_bookshelfDao == null) _bookshelfDao = new BookshelfDao_Impl(this); }
    return _bookshelfDao;
  }

  @Override
  public BookDao bookDao() {
    if (_bookDao == null) synchronized (this) { if (_bookDao == null) _bookDao = new BookDao_Impl(this); }
    return _bookDao;
  }

  @Override
  public GroupDao groupDao() {
    if (_groupDao == null) synchronized (this) { if (_groupDao == null) _groupDao = new GroupDao_Impl(this); }
    return _groupDao;
  }

  @Override
  public VolumeDao volumeDao() {
    // VolumeDao_Impl builds its insert and update adapters on this holder once in its constructor,
    // so reusing the single instance also reuses those adapters.
    if (_volumeDao == null) synchronized (this) { if (_volumeDao == null) _volumeDao = new VolumeDao_Impl(this); }
    return _volumeDao;
  }

  @Override
  public ChapterDao chapterDao() {
    if (_chapterDao == null) synchronized (this) { if (_chapterDao == null) _chapterDao = new ChapterDao_Impl(this); }
    return _chapterDao;
  }

  @Override
  public DocumentDao documentDao() {
    if (_documentDao == null) synchronized (this) { if (_documentDao == null) _documentDao = new DocumentDao_Impl(this); }
    return _documentDao;
  }

  @Override
  public OutlineDao outlineDao() {
    if (_outlineDao == null) synchronized (this) { if (_outlineDao == null) _outlineDao = new OutlineDao_Impl(this); }
    return _outlineDao;
  }

  @Override
  public SettingDao settingDao() {
    if (_settingDao == null) synchronized (this) { if (_settingDao == null) _settingDao = new SettingDao_Impl(this); }
    return _settingDao;
  }

  @Override
  public NoteDao noteDao() {
    if (_noteDao == null) synchronized (this) { if (_noteDao == null) _noteDao = new NoteDao_Impl(this); }
    return _noteDao;
  }

  @Override
  public FolderDao folderDao() {
    if (_folderDao == null) synchronized (this) { if (_folderDao == null) _folderDao = new FolderDao_Impl(this); }
    return _folderDao;
  }
}
