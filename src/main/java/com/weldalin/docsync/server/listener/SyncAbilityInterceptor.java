/*
 * Hook the server asks before syncing, keyed by document sid and user id.
 */
package com.weldalin.docsync.server.listener;

public interface SyncAbilityInterceptor {
	
	//验证该sid下用户是否有同步权限
	public boolean checkSyncAbility(String sid, String uid);

}
