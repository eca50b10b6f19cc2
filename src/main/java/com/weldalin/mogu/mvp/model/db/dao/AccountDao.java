package com.weldalin.mogu.mvp.model.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.weldalin.mogu.data.po.app.Account;

@Dao
public interface AccountDao {

    /**
     * 查询用户信息
     *
     * @param uid 用户ID
     * @return 用户信息
     */
    @Query("SELECT * FROM accounts WHERE uid = :uid")
    Account getByUid(String uid);

    /**
     * A conflicting existing row is replaced by the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Account accounts);

    /**
     * Rows are matched by the entity's primary key; if there is no match, nothing changes.
     */
    @Update(entity = Account.class)
    void update(Account accounts);

    /**
     * 更新用户信息的Token
     *
     * @param uid          用户ID
     * @param token        Token
     * @param refreshToken 刷新Token
     */
    @Query("UPDATE accounts SET token = :token, refreshToken = :refreshToken WHERE uid = :uid")
    void updateToken(String uid, String token, String refreshToken);

    /**
     * 查询用户是否存在
     *
     * @param uid 用户ID
     * @return 用户ID，不存在时返回NULL
     */
    @Query("SELECT uid FROM accounts WHERE uid = :uid")
    String exist(String uid);
}
