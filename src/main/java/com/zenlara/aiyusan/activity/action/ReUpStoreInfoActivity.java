/*
 * Reuses the store-info form to resubmit a store whose details were not approved. It fills the
 * form from the intent extras, keeps the old image URL, and switches the submit endpoint and id to
 * the store record's.
 */
package com.zenlara.aiyusan.activity.action;

import com.zenlara.aiyusan.base.Constant;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 店铺资料未通过审核：带上次的资料修改后重新提交
 */
public class ReUpStoreInfoActivity extends UpStoreInfoActivity {

	@Override
	public void initdata() {
		// super.initdata runs first so the photo picker and compression are set up. Then img is
		// set, which lets submitinfo's image check pass without a new upload, and submiturl
		// replaces the parent's default endpoint.
		super.initdata();
		img = getIntent().getStringExtra("img");
		ImageLoader.getInstance().displayImage(img, img_store);
		et_name.setText(getIntent().getStringExtra("name"));
		et_storename.setText(getIntent().getStringExtra("storename"));
		et_tel.setText(getIntent().getStringExtra("tel"));
		et_addr.setText(getIntent().getStringExtra("addr"));
		submiturl = Constant.updateStoreMsgUrl;
	}

	/** 提交的 id：店铺资料 id */
	@Override
	int submitid() {
		// Replaces the parent's user id with the store record id from the "id" extra. It is 0 when
		// the extra is missing.
		return getIntent().getIntExtra("id", 0);
	}
}
