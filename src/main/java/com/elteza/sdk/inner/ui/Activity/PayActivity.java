package com.elteza.sdk.inner.ui.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elteza.sdk.inner.base.MYXRes;
import com.elteza.sdk.inner.base.PayParam;
import com.elteza.sdk.inner.platform.ControlCenter;
import com.elteza.sdk.inner.ui.dialog.QRPayDialog;
import com.elteza.sdk.inner.utils.task.AliH5PayTask;
import com.elteza.sdk.inner.utils.task.AliQRPayTask;
import com.elteza.sdk.inner.utils.task.WechatH5PayTask;
import com.elteza.sdk.inner.utils.task.WechatQRPayTask;

/**
 * The SDK's pay screen for BaseInfo.payParam: goods and price, four ways to pay and a close. It
 * closes once the attempt's result has been sent for reporting.
 */
public class PayActivity extends Activity implements View.OnClickListener {

    /**
     * The pay channels the server is told for each way.
     */
    private static final String CHANNEL_ALI_H5 = "alipay_h5";
    private static final String CHANNEL_WX_H5 = "wxpay_h5";
    private static final String CHANNEL_ALI_QR = "alipay_qr";
    private static final String CHANNEL_WX_QR = "wxpay_qr";

    private PayParam payParam;
    private boolean aliH5PayFlag = false;
    private boolean wxH5PayFlag = false;
    /**
     * Whether the QR dialog on screen is for WeChat rather than Alipay.
     */
    private boolean wxQR = false;
    private QRPayDialog qrPayDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MYXRes.layout.myx_pay_layout);
        setFinishOnTouchOutside(false);
        payParam = ControlCenter.getInstance().getBaseInfo().payParam;
        ((TextView) findViewById(MYXRes.id.myx_pay_goods_tv)).setText("商品：" + payParam.getGoodsName());
        ((TextView) findViewById(MYXRes.id.myx_pay_price_tv)).setText("金额：" + payParam.getPrice() + "元");
        findViewById(MYXRes.id.myx_pay_close_iv).setOnClickListener(this);
        findViewById(MYXRes.id.myx_pay_ali_tv).setOnClickListener(this);
        findViewById(MYXRes.id.myx_pay_wx_tv).setOnClickListener(this);
        findViewById(MYXRes.id.myx_pay_aliqr_tv).setOnClickListener(this);
        findViewById(MYXRes.id.myx_pay_wxqr_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == MYXRes.id.myx_pay_close_iv) {
            ControlCenter.getInstance().onResult(-3, "支付已取消");
            finish();
        } else if (id == MYXRes.id.myx_pay_ali_tv) {
            new AliH5PayTask(this).payOnAliH5(CHANNEL_ALI_H5);
        } else if (id == MYXRes.id.myx_pay_wx_tv) {
            new WechatH5PayTask(this).payOnWechat(CHANNEL_WX_H5);
        } else if (id == MYXRes.id.myx_pay_aliqr_tv) {
            wxQR = false;
            new AliQRPayTask(this).payOnAliQR(CHANNEL_ALI_QR);
        } else if (id == MYXRes.id.myx_pay_wxqr_tv) {
            wxQR = true;
            new WechatQRPayTask(this).payOnWechatQR(CHANNEL_WX_QR);
        }
    }

    /**
     * Coming back from the H5 pay page: checks the pending order and closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (aliH5PayFlag) {
            new AliH5PayTask(this).checkH5AliPayResult(payParam.getOrderId(), payParam.getGoodsName(), payParam.getPrice());
            finish();
        } else if (wxH5PayFlag) {
            new WechatH5PayTask(this).checkWechatResult(payParam.getOrderId(), payParam.getGoodsName(), payParam.getPrice());
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key closes the pay screen like its close icon.
        onClick(findViewById(MYXRes.id.myx_pay_close_iv));
    }

    /**
     * Shows the QR page for the order the QR task stored; closing it checks that order.
     */
    public void showQRPayDialog() {
        qrPayDialog = new QRPayDialog(this);
        qrPayDialog.setQRPayDialogOnclickListener(new QRPayDialog.OnQRDialogClickListener() {
            @Override
            public void onCloseClick() {
                qrPayDialog.dismiss();
                qrPayDialog.onDestroy();
                if (wxQR) {
                    new WechatQRPayTask(PayActivity.this).checkWechatQRResult(payParam.getOrderId(), payParam.getGoodsName(), payParam.getPrice());
                } else {
                    new AliQRPayTask(PayActivity.this).checkQRAliPayResult(payParam.getOrderId(), payParam.getGoodsName(), payParam.getPrice());
                }
                finish();
            }
        });
        qrPayDialog.show();
    }

    /**
     * The end of an attempt that did not reach a pay page; its button closes the pay screen.
     */
    public void showPayEndedDialog() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("本次支付已结束")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    public void setAliH5PayFlag(boolean flag) {
        aliH5PayFlag = flag;
    }

    public void setWxH5PayFlag(boolean flag) {
        wxH5PayFlag = flag;
    }
}
