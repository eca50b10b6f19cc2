/*
 * Callback contract for business code that wants to see sync traffic. Each of the three methods
 * matches one server operation: checkout, download or upload. Each is given the operate context,
 * the original request parameter and the result, so an implementer can pair what was asked with
 * what was returned.
 */
package com.weldalin.docsync.server.listener;

import com.weldalin.docsync.base.OperateContext;
import com.weldalin.docsync.base.model.dto.CheckoutParam;
import com.weldalin.docsync.base.model.dto.CheckoutResult;
import com.weldalin.docsync.base.model.dto.DownloadParam;
import com.weldalin.docsync.base.model.dto.DownloadResult;
import com.weldalin.docsync.base.model.dto.UploadParam;
import com.weldalin.docsync.base.model.dto.UploadResult;

public interface SyncDataListener {

	/**
	 * Checkout接口被调用后会返回更新的数据，通知业务方新数据
	 * @param result Checkout接口返回的数据
	 */
	public void checkout(OperateContext operateContext, CheckoutParam checkoutParam, CheckoutResult result);

	/**
	 * Download接口被调用后会返回更新的数据，通知业务方新数据
	 * @param result Download接口返回的数据
	 */
	public void download(OperateContext operateContext, DownloadParam downloadParam, DownloadResult result);

	/**
	 * Upload接口被调用后会返回更新的数据，通知业务方新数据
	 * @param result Upload接口返回的数据
	 */
	public void upload(OperateContext operateContext, UploadParam uploadParam, UploadResult result);

}
