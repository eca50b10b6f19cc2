package com.weldalin.mogu.mvp.model.db.dao;

import androidx.sqlite.db.SupportSQLiteQuery;

import com.weldalin.mogu.data.po.app.NamedWordPo;

import java.util.Collection;
import java.util.List;

/**
 * The random-name lexicon (named_words).
 */
public interface NamedDao {

    /** Whether the lexicon holds any word. */
    boolean isExist();

    void creates(Collection<NamedWordPo> words);

    /** The first column of every row of a query the caller built. */
    List<String> listRandom(SupportSQLiteQuery query);

    /** The first column of the query's first row, or null. */
    String random(SupportSQLiteQuery query);
}
