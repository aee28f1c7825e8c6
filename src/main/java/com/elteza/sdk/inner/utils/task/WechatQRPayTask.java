/*
 * Runs a WeChat QR-code payment for PayActivity as two TaskUtils jobs that call PayService in the
 * background and handle the HttpResultData afterwards. payOnWechatQR orders a QR payment, stores
 * the pay URL and an optional QR string in the shared BaseInfo and the order id in its payParam,
 * then asks the activity to show the QR dialog. checkWechatQRResult queries the order through the
 * same check call the H5 flow uses. It reports the purchase to the app-log helper when enabled and
 * passes success to ControlCenter.onPayResult or failure as onResult(-3).
 */
package com.elteza.sdk.inner.utils.task;

import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.game.GameReportHelper;
import com.elteza.sdk.inner.base.BaseInfo;
import com.elteza.sdk.inner.net.HttpResultData;
import com.elteza.sdk.inner.platform.ControlCenter;
import com.elteza.sdk.inner.platform.ControlUI;
import com.elteza.sdk.inner.service.PayService;
import com.elteza.sdk.inner.ui.Activity.PayActivity;
import com.elteza.sdk.inner.utils.Constants;

public class WechatQRPayTask {
	
	/**
	 * The ControlCenter's shared BaseInfo; QRStr and QRUrl are written here before the QR dialog
	 * opens, and reportPrice and drShow are read from it when checking.
	 */
	public BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
	private PayActivity mPayActivity;

	public WechatQRPayTask(PayActivity mPayActivity) {
		this.mPayActivity = mPayActivity;
	}
	
	public void payOnWechatQR(final String paychannel){
		new TaskUtils(new TaskCallback() {
			
			@Override
			public void onPreTask() {
			}
			
			@Override
			public HttpResultData onBackGroudTask() {
				Log.e("payOnWechatQR", "onBackGroudTask = "+ paychannel);
				return new PayService().getQROrder(paychannel);
			}
			
			@Override
			public void OnPostTask(HttpResultData result) {
				if(result == null){
					ControlCenter.getInstance().onResult(-3, "微信订单返回为空");
					return;
				}
				
				try {
					if(result.state.getInteger("code") == 1){
						String payurl = result.data.getString("pay_url");
						String order_id = result.data.getString("order_id");
						// qrstr is optional in the reply; when it is absent, QRStr is set to the
						// empty string, replacing any earlier value.
						String payStr = "";
						if(result.data.containsKey("qrstr")){
							payStr = result.data.getString("qrstr");
						}

						Log.e("QRWXpay", "url = "+ payurl+",order_id = "+order_id+"qrstr= "+payStr);

						baseInfo.QRStr = payStr;
						baseInfo.QRUrl = payurl;
						ControlCenter.getInstance().getBaseInfo().payParam.setOrderId(order_id);
						// The dialog is shown last, after BaseInfo and the order id have been
						// updated.
						mPayActivity.showQRPayDialog();
					} else {
						// Unlike the H5 flow, an order failure here shows no end-of-pay dialog,
						// only the -3 result.
						ControlCenter.getInstance().onResult(-3, "微信扫码下单失败");
					}
				} catch (Throwable e) {
					e.printStackTrace();
					ControlCenter.getInstance().onResult(-3, "微信扫码支付出错");
				}
			}
			
			@Override
			public void OnUpdateProgress(int progress) {

			}
		}).execute();
	}
	
	public void checkWechatQRResult(final String order_id, final String mGoodsName, final String mPrice){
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
				// The configured BaseInfo.reportPrice takes priority over mPrice; mPrice is used
				// only when reportPrice is null or empty.
				String reportPrice = "";
				if(!TextUtils.isEmpty(baseInfo.reportPrice)){
					reportPrice = baseInfo.reportPrice;
				}else{
					reportPrice = mPrice;
				}
				try {
					Log.e("微信扫码支付", result.state.toString());
					if(result.state.getInteger("code") == 1){
						// Success is reported only for a price other than "0"; a parse error is
						// swallowed so onPayResult still runs.
						if(!reportPrice.equals("0") && Constants.OPEN_TT_APPLOG){
							try {
								GameReportHelper.onEventPurchase("pay_success",mGoodsName,mGoodsName,1,"weixinqrpay"
										,"RMB",true,Integer.parseInt(reportPrice));
							} catch (Exception e) {
							}
						}
						ControlCenter.getInstance().onPayResult(order_id);
						// The VIP loading runs only when drShow is non-null and not "0".
						if( null !=  baseInfo.drShow && !baseInfo.drShow.equals("0")){
							ControlUI.getInstance().doLoadingVip();
						}
					}else{
						// Failure reports depend only on Constants.OPEN_TT_APPLOG, so a price of
						// "0" is sent as amount 0.
						if(Constants.OPEN_TT_APPLOG){
							try {
								GameReportHelper.onEventPurchase("pay_fail",mGoodsName,mGoodsName,1,"weixinpay"
										,"RMB",false,Integer.parseInt(reportPrice));
							} catch (Exception e) {
							}
						}
						ControlCenter.getInstance().onResult(-3, "微信支付失败");
					}
				} catch (Throwable e) {
					e.printStackTrace();
					if(Constants.OPEN_TT_APPLOG){
						try {
							GameReportHelper.onEventPurchase("pay_fail",mGoodsName,mGoodsName,1,"weixinpay"
									,"RMB",false,Integer.parseInt(reportPrice));
						} catch (Exception e1) {
						}
					}
					ControlCenter.getInstance().onResult(-3, "查询微信支付结果出错");
				}
			}
			
			@Override
			public void OnUpdateProgress(int progress) {
				
			}
		}).execute();
		
	}

}
