/*
 * Starts a WeChat H5 payment from PayActivity and later checks its outcome, each step as a
 * TaskUtils job whose background half calls PayService and whose post half handles the
 * HttpResultData. payOnWechat requests an order, stores the returned pay URL in the shared
 * BaseInfo and the order id in its payParam, then opens H5Activity only if the WeChat package is
 * installed, setting the activity's H5 pay flag. checkWechatResult queries that order, reports the
 * purchase to the app-log helper when enabled, and forwards success or failure to ControlCenter,
 * clearing the H5 flag on every non-null reply. Each failure is sent through
 * ControlCenter.onResult with code -3.
 */
package com.elteza.sdk.inner.utils.task;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.game.GameReportHelper;
import com.elteza.sdk.inner.base.BaseInfo;
import com.elteza.sdk.inner.net.HttpResultData;
import com.elteza.sdk.inner.platform.ControlCenter;
import com.elteza.sdk.inner.platform.ControlUI;
import com.elteza.sdk.inner.service.PayService;
import com.elteza.sdk.inner.ui.Activity.H5Activity;
import com.elteza.sdk.inner.ui.Activity.PayActivity;
import com.elteza.sdk.inner.utils.Constants;

import java.util.List;

public class WechatH5PayTask {
	/**
	 * Taken from the ControlCenter singleton when the task is built; payOnWechat writes H5Url into
	 * it, and checkWechatResult reads reportPrice and drShow from it.
	 */
	public BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
	private PayActivity mPayActivity;
	/**
	 * Set only by payOnWechat, right after the server accepts the order, so it reflects what was
	 * installed at that moment.
	 */
	private boolean hasWX = false;
	public WechatH5PayTask(PayActivity mPayActivity) {
		this.mPayActivity = mPayActivity;
	}

	public void payOnWechat(final String paychannel){
		
		Log.e("payOnWechat", "paychannel = "+ paychannel);
		new TaskUtils(new TaskCallback() {

			@Override
			public void onPreTask() {
			}

			@Override
			public HttpResultData onBackGroudTask() {

				Log.e("payOnWechat", "onBackGroudTask = "+ paychannel);
				return new PayService().getWeChatH5Order(paychannel);
			}

			@Override
			public void OnPostTask(HttpResultData result) {

				// A null result sends -3 to ControlCenter but, unlike the other failure paths,
				// shows no end-of-pay dialog.
				if(result == null){
					ControlCenter.getInstance().onResult(-3, "微信订单返回为空");
					return;
				}

				try {
					if(result.state.getInteger("code") == 1){
						// Checked only after the server returns code 1, so the order already
						// exists when WeChat turns out to be missing.
						hasWX = checkWX();
						String url = result.data.getString("pay_url");
						String order_id = result.data.getString("order_id");

						Log.e("H5pay", "url = "+ url+",order_id = "+order_id);

						// URL and order id are stored before the install check, so both branches
						// leave them in shared state.
						baseInfo.H5Url = url;
						ControlCenter.getInstance().getBaseInfo().payParam.setOrderId(order_id);
						if(!hasWX){
							mPayActivity.showPayEndedDialog();
							ControlCenter.getInstance().onResult(-3, "请先安装微信客户端");
						}else{
							//启动h5
							Intent intent = new Intent(mPayActivity, H5Activity.class);
							mPayActivity.startActivity(intent);
							// checkWechatResult sets this flag back to false once the payment
							// state has been read.
							mPayActivity.setWxH5PayFlag(true);
						}
					} else {
						mPayActivity.showPayEndedDialog();
						ControlCenter.getInstance().onResult(-3, "微信下单失败");
					}
				} catch (Throwable e) {
					e.printStackTrace();
					mPayActivity.showPayEndedDialog();
					ControlCenter.getInstance().onResult(-3, "启动微信支付出错");
				}
			}

			@Override
			public void OnUpdateProgress(int progress) {

			}
		}).execute();

	}
	
	public void checkWechatResult(final String order_id, final String mGoodsName, final String mPrice){

		new TaskUtils(new TaskCallback() {
			
			@Override
			public void onPreTask() {
			}
			
			@Override
			public HttpResultData onBackGroudTask() {
				return new PayService().checkWXPayResult(order_id);
			}
			
			@Override
			public void OnPostTask(HttpResultData result) {
				if(result == null){
					ControlCenter.getInstance().onResult(-3, "微信订单返回为空");
					return;
				}
				// The configured BaseInfo.reportPrice takes priority over the caller's mPrice; for
				// example, reportPrice "6" with mPrice "12" reports 6.
				String reportPrice ="";
				if(!TextUtils.isEmpty(baseInfo.reportPrice)){
					reportPrice = baseInfo.reportPrice;
				}else{
					reportPrice = mPrice;
				}
				try {
					Log.e("微信支付", result.state.toString());
					if(result.state.getInteger("code") == 1){
						// A price of "0" suppresses the report; a non-numeric price makes parseInt
						// throw, and the inner catch swallows it so the payment result is still
						// delivered.
						if(!reportPrice.equals("0") && Constants.OPEN_TT_APPLOG){
							try {
								GameReportHelper.onEventPurchase("pay_success",mGoodsName,mGoodsName,1,"weixinpay"
										,"RMB",true,Integer.parseInt(reportPrice));
							} catch (Exception e) {
							}
						}
						ControlCenter.getInstance().onPayResult(order_id);
						// The extra VIP loading runs only when drShow is set and is not "0".
						if( null !=  baseInfo.drShow && !baseInfo.drShow.equals("0")){
							ControlUI.getInstance().doLoadingVip();
						}
					}else{
						if(!reportPrice.equals("0") && Constants.OPEN_TT_APPLOG){
							try {
								GameReportHelper.onEventPurchase("pay_fail",mGoodsName,mGoodsName,1,"weixinpay"
										,"RMB",false,Integer.parseInt(reportPrice));
							} catch (Exception e) {
							}
						}
						ControlCenter.getInstance().onResult(-3, "微信支付失败");
					}
					mPayActivity.setWxH5PayFlag(false);
				} catch (Throwable e) {
					e.printStackTrace();
					if(!reportPrice.equals("0") && Constants.OPEN_TT_APPLOG){
						try {
							GameReportHelper.onEventPurchase("pay_fail",mGoodsName,mGoodsName,1,"weixinpay"
									,"RMB",false,Integer.parseInt(reportPrice));
						} catch (Exception e1) {
						}
					}
					ControlCenter.getInstance().onResult(-3, "查询微信支付结果出错");
					mPayActivity.setWxH5PayFlag(false);
				}
			}
			
			@Override
			public void OnUpdateProgress(int progress) {
				
			}
		}).execute();
		
	}
	/**
	 * Scans every installed package for the WeChat package name; a null list counts as not
	 * installed.
	 */
	private boolean checkWX(){
		List<PackageInfo> pinfolist = mPayActivity.getPackageManager().getInstalledPackages(0);
		if(pinfolist != null){
			for(int i=0;i<pinfolist.size();i++){
				if(pinfolist.get(i).packageName.equals("com.tencent.mm")){
					return true;
				}
			}
		}
		return false;
	}

}
