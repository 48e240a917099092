/*
 * Shows who has claimed one red packet: a header with the sender's avatar, name and packet status,
 * taken from the launching intent, above a paged list of claimants fetched from the server.
 * onCreate reads the extras. initListener builds the list, the header and the pull handlers.
 * initdata fills the header and asks for the first page. loaddata posts hid, offset and limit,
 * turns each returned row into a GetHBUser, and either replaces or extends alluser, which Adapter
 * reads on every draw. offset is shared by refresh, load-more and the failure paths that step it
 * back.
 */
package com.zenlara.aiyusan.activity.redbag;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.base.BaseActivity;
import com.zenlara.aiyusan.base.Constant;
import com.zenlara.aiyusan.model.GetHBUser;
import com.zenlara.aiyusan.util.BaseUtils;
import com.zenlara.aiyusan.util.UserUtil;
import com.zenlara.aiyusan.util.XListViewUtil;
import com.zenlara.aiyusan.util.Xutils;
import com.zenlara.aiyusan.view.XListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBagRecordActivity extends BaseActivity {
	ImageView back;
	XListView getbag_xlistview;
	ImageView top_avatar;
	TextView top_status, receive_num, top_nick;
	/**
	 * Amount from the intent, shown in the header only when type is 1 or 4; it is 0 if the extra
	 * is absent.
	 */
	double money = 0d;
	/**
	 * Packet state passed in by the launching screen; it picks the header status text in initdata.
	 */
	int type = 0;
	int hbid = 0;
	String hb_avatar = "";
	String hb_nickname = "";
	Adapter adapter = new Adapter();
	String TAG="GetBagRecord";
	/**
	 * Start row of the page being requested; refresh sets it to 0 and each load-more adds limit,
	 * giving 0, 10, 20 and so on.
	 */
	int offset=0;
	/**
	 * Page size; a reply with exactly this many rows is taken to mean more may follow.
	 */
	int limit=10;
	/**
	 * Rows drawn by Adapter; a first page replaces the list and later pages are appended to it.
	 */
	List<GetHBUser> alluser=new ArrayList<GetHBUser>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_bag_record);
		// Missing extras fall back to 0 for the numbers; the two string extras are null when
		// absent.
		hbid = getIntent().getIntExtra("hbid", 0);
		hb_avatar = getIntent().getStringExtra("hb_avatar");
		hb_nickname = getIntent().getStringExtra("hb_nickname");
		money=getIntent().getDoubleExtra("money", 0);
		type = getIntent().getIntExtra("type", 0);
		initview();
	}

	@Override
	public void findviewWithId() {
		back = (ImageView) findViewById(R.id.back);
		getbag_xlistview = (XListView) findViewById(R.id.getbag_xlistview);
	}

	@Override
	public void initListener() {
		back.setOnClickListener(this);
		// Load-more starts off and is turned on by loaddata only after a full page arrives.
		getbag_xlistview.setPullLoadEnable(false);
		getbag_xlistview.setPullRefreshEnable(true);
		getbag_xlistview.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				offset=0;
				loaddata();
			}
			
			@Override
			public void onLoadMore() {
				offset+=limit;
				loaddata();
			}
		});
		getbag_xlistview.setAdapter(adapter);
		
		// The header is added as a list header, so it scrolls with the claimants and sits above
		// the first row.
		View topview=LayoutInflater.from(this).inflate(R.layout.activity_get_bag_record_top, null);
		top_avatar = (ImageView) topview.findViewById(R.id.top_avatar);
		top_nick = (TextView) topview.findViewById(R.id.top_nick);
		top_status = (TextView) topview.findViewById(R.id.top_status);
		receive_num = (TextView) topview.findViewById(R.id.receive_num);
		getbag_xlistview.addHeaderView(topview);
	}

	@Override
	public void initdata() {
		// Writes into the header views created in initListener, so that method must have run
		// first.
		ImageLoader.getInstance().displayImage(hb_avatar, top_avatar);
		top_nick.setText(hb_nickname+"的红包");
		// Type 1 or 4 shows the amount and types 2 and 3 show fixed messages; any other type
		// leaves the layout's own status text.
		if (type==1||type==4) {
			top_status.setText(money+"元");
		}else if (type==2) {
			top_status.setText("红包已领完");
		}else if (type==3) {
			top_status.setText("抢红包次数用完");
		}
		
		loaddata();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Fetches the page at the current offset and hands the reply to the callbacks below.
	 */
	void loaddata(){
		if (!BaseUtils.isNetWork(getApplicationContext())) {
			showToast("请检查您的网络");
			XListViewUtil.endload(getbag_xlistview);
			// A load-more that fails gives its page back, so the next pull asks for it again.
			if (offset>0) offset-=limit;
			return;
		}
		String url = Constant.getReceiveUserUrl;
		RequestParams params = new RequestParams();
		UserUtil.getid(this);
		params.addBodyParameter("hid", hbid + "");
		params.addBodyParameter("offset", offset + "");
		params.addBodyParameter("limit", limit + "");
		Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Ends the pull animation first, so the list stops spinning even if parsing then
				// fails.
				XListViewUtil.endload(getbag_xlistview);
				String returnstr = responseInfo.result;
				Log.v(TAG, "getReceiveUserUrl" + "    returnstr  " + returnstr);
				try {
					JSONObject jsonobj = new JSONObject(returnstr);
					// sum is the server's total claim count, independent of how many rows this
					// page holds.
					int sum=jsonobj.getInt("sum");
					receive_num.setText("已领取"+sum+"份");
					
					JSONArray rows = jsonobj.getJSONArray("rows");
					List<GetHBUser> dglist=new ArrayList<GetHBUser>();
					for (int i = 0; i < rows.length(); i++) {
						JSONObject j = rows.getJSONObject(i);
						int uid = j.getInt("uid");
						double money = j.getDouble("money");
						// iconurl and username are optional and default to empty, while uid, money
						// and receivetime are required; a missing one throws and drops the whole
						// page.
						String iconurl = j.has("iconurl") ? j.getString("iconurl") : "";
						String nickname = j.has("username") ? j.getString("username") : "";
						String receivetime = j.getString("receivetime");
						GetHBUser user = new GetHBUser(uid, money, iconurl, nickname);
						user.setReceivetime(receivetime);
						dglist.add(user);
					}
					
					// Offset 0 replaces the list, so a refresh drops old rows instead of doubling
					// them.
					if (offset==0) {
						alluser=dglist;
					}else {
						alluser.addAll(dglist);
					}
					
					// With limit 10, a page of 10 rows enables load-more and a page of 7 rows
					// disables it.
					if (dglist.size()==limit) {
						getbag_xlistview.setPullLoadEnable(true);
						
					}else {
						getbag_xlistview.setPullLoadEnable(false);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					// Same step-back as the no-network path: a failed load at offset 20 returns it
					// to 10.
					if (offset>0) offset-=limit;
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				XListViewUtil.endload(getbag_xlistview);
				if (offset>0) offset-=limit;
				showToast("加载失败");
			}
		});
	}
	
	
	class Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			return alluser.size();
		}

		@Override
		public Object getItem(int position) {
			return alluser.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v=convertView;
			ViewHolder holder;
			if (v==null) {
				holder=new ViewHolder();
				v=LayoutInflater.from(GetBagRecordActivity.this).inflate(R.layout.item_getbagrecord, null);
				holder.item_getbagrecord_img=(ImageView) v.findViewById(R.id.item_getbagrecord_img);
				holder.item_getbagrecord_name=(TextView) v.findViewById(R.id.item_getbagrecord_name);
				holder.item_getbagrecord_money=(TextView) v.findViewById(R.id.item_getbagrecord_money);
				holder.item_getbagrecord_time=(TextView) v.findViewById(R.id.item_getbagrecord_time);
				v.setTag(holder);
			}else {
				holder=(ViewHolder) v.getTag();
			}
			
			GetHBUser user=alluser.get(position);
			
			ImageLoader.getInstance().displayImage(user.getIconurl(), holder.item_getbagrecord_img);
			holder.item_getbagrecord_name.setText(""+user.getUsername());
			holder.item_getbagrecord_money.setText(user.getMoney()+"元");
			
			holder.item_getbagrecord_time.setText(""+user.getReceivetime());
			
			return v;
		}
		
		
		class ViewHolder{
			ImageView item_getbagrecord_img;
			TextView item_getbagrecord_time,item_getbagrecord_name,item_getbagrecord_money;
		}
		
	}
	
}
