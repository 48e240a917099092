/*
 * Receives WeChat pay results through the SDK and acts on the payment type saved before paying:
 * type "1" opens CanUseUmbrellaActivity, and three other codes send success broadcasts. A cancel
 * or a failure shows a toast, and the screen closes after any response.
 */
package com.zenlara.aiyusan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenlara.aiyusan.activity.CanUseUmbrellaActivity;
import com.zenlara.aiyusan.base.Constant;
import com.zenlara.aiyusan.pay.wx.WXPay;
import com.zenlara.aiyusan.util.UserUtil;

/**
 * 微信支付结果：按保存的支付类型发送支付成功广播
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, WXPay.APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A reused instance gets the new result here; setIntent keeps getIntent() current.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// errCode 0 is success and -2 is a user cancel; any other code counts as failure. On
			// success, type values other than the four listed do nothing.
			if (resp.errCode == 0) {
				String type = UserUtil.getpaydatatype(this);
				if ("1".equals(type)) {	// 押金
					startActivity(new Intent(this, CanUseUmbrellaActivity.class));
				} else if ("666".equals(type)) {
					sendBroadcast(new Intent(Constant.LuckMallSuccess));
				} else if ("777".equals(type)) {
					sendBroadcast(new Intent(Constant.CityParterSuccess));
				} else if ("888".equals(type)) {
					sendBroadcast(new Intent(Constant.RechargeDiamondSuccess));
				}
			} else if (resp.errCode == -2) {
				Toast.makeText(this, "支付已取消", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
			}
		}
		// Runs for every response, including non-pay ones.
		finish();
	}
}
