/*
 * Lists the user's collected red packets in pages and opens a packet's detail screen when a row is
 * tapped. loaddata posts the user id with offset and limit, maps the reply onto RedMainBean with
 * Gson, drops rows of type 1, and replaces or extends allrows, which Adapter draws. A tap calls
 * gethb. gethb posts the packet and user ids, collects the reply's amount, type, collecSum and
 * claimant rows, and passes them with the tapped RedBag to RedBagDetailActivity. offset is shared
 * by refresh, load-more and the failure paths that step it back.
 */
package com.zenlara.aiyusan.activity.redbag;

import android.content.Intent;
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
import com.zenlara.aiyusan.model.RedMainBean;
import com.zenlara.aiyusan.model.RedMainBean.RedBag;
import com.zenlara.aiyusan.model.RedMainBean.RedBag.HBIMG;
import com.zenlara.aiyusan.util.BaseUtils;
import com.zenlara.aiyusan.util.UserUtil;
import com.zenlara.aiyusan.util.XListViewUtil;
import com.zenlara.aiyusan.util.Xutils;
import com.zenlara.aiyusan.view.XListView;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectActivity extends BaseActivity {
	ImageView back;
	XListView focus_xlistview;
	String TAG="MyCollect";
	/**
	 * Rows drawn by Adapter after type-1 packets are removed; a first page replaces the list and
	 * later pages are appended.
	 */
	List<RedBag> allrows=new ArrayList<RedBag>();
	Adapter adapter=new Adapter();
	/**
	 * Start row of the requested page; it is 0 on refresh and grows by limit on each load-more.
	 */
	int offset=0;
	/**
	 * Page size sent to the server and compared with the unfiltered reply to decide on load-more.
	 */
	int limit=10;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collect);
		initview();
	}
	@Override
	public void findviewWithId() {
		back=(ImageView) findViewById(R.id.back);
		focus_xlistview=(XListView) findViewById(R.id.focus_xlistview);
	}
	@Override
	public void initListener() {
		back.setOnClickListener(this);
		focus_xlistview.setAdapter(adapter);
		focus_xlistview.setPullRefreshEnable(true);
		// Load-more stays off until a full page has arrived.
		focus_xlistview.setPullLoadEnable(false);
		focus_xlistview.setXListViewListener(new XListView.IXListViewListener() {
			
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
	}
	@Override
	public void initdata() {
		// Starts from the first page, so the initial load replaces allrows.
		offset=0;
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
	
	
	void loaddata(){
		if (!BaseUtils.isNetWork(getApplicationContext())) {
			showToast("请检查您的网络");
			XListViewUtil.endload(focus_xlistview);
			// A load-more that fails gives its page back, so the next pull asks for it again.
			if (offset>0) offset-=limit;
			return;
		}
		String url=Constant.getCollectionMsgUrl;
		RequestParams params=new RequestParams();
		// The signed-in user's id picks whose collection is returned.
		int id=UserUtil.getid(this);
		params.addBodyParameter("id", id+"");
		params.addBodyParameter("offset", offset+"");
		params.addBodyParameter("limit", limit+"");
		
		Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				XListViewUtil.endload(focus_xlistview);
				String returnstr=responseInfo.result;
				Log.v(TAG, "getCollectionMsgUrl"+"    returnstr  "+returnstr);
				JSONObject jsonobj;
				try {
					jsonobj = new JSONObject(returnstr);
					
					Gson gson=new Gson();
					// Gson maps the reply by field name; the JSONObject parse before it turns a
					// non-object reply into a JSONException, which is caught below.
					RedMainBean redbean=gson.fromJson(jsonobj.toString(), RedMainBean.class);
					
					List<RedBag> rows=redbean.getRows();
					
					// Checked on the unfiltered rows. With limit 10, a page of 10 rows of which 3
					// are type 1 shows 7 rows but still enables load-more, because the server sent
					// a full page.
					if (rows.size()==limit) {
						focus_xlistview.setPullLoadEnable(true);
					}else {
						focus_xlistview.setPullLoadEnable(false);
					}
					
					List<RedBag> mlist=new ArrayList<RedMainBean.RedBag>();
					for (int i = 0; i < rows.size(); i++) {
						// Type-1 packets are left out of the list, and the rest keep their order.
						if ((rows.get(i).getType()!=1)) {
							mlist.add(rows.get(i));
						}
					}
					
					// The first page replaces the list and later pages append to it, so a refresh
					// does not double the rows.
					if (offset==0) {
						allrows=mlist;
					}else {
						allrows.addAll(mlist);
					}
					
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					// Steps back the page that failed to parse, for example from 10 to 0, so the
					// next load-more asks for it again.
					if (offset>0) offset-=limit;
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				XListViewUtil.endload(focus_xlistview);
				if (offset>0) offset-=limit;
				showToast("加载失败");
			}
		});
		
	}
	
	/**
	 * Asks the server to claim the packet for this user, then opens RedBagDetailActivity with the
	 * result; bean is final so the callback can pass it on.
	 */
	void gethb(final RedBag bean){
		if (!BaseUtils.isNetWork(getApplicationContext())) {
			showToast("请检查您的网络");
			return;
		}
		// Both callbacks dismiss the loading dialog first, so it closes whether or not the reply
		// parses.
		showLoading2("正在加载");
		String url = Constant.receiveHbUrl;
		RequestParams params = new RequestParams();
		int id = UserUtil.getid(this);
		params.addBodyParameter("hid", bean.getId() + "");
		params.addBodyParameter("id", id + "");
		
		Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissProgressDialog();
				String returnstr = responseInfo.result;
				Log.v(TAG, "gethb" + "   returnstr  " + returnstr);
				JSONObject jsonobj;
				try {
					jsonobj = new JSONObject(returnstr);
					
					jsonobj.getBoolean("result");
					double money=jsonobj.getDouble("money");
					int type=jsonobj.getInt("type");
					
					// Claimant rows here carry no receivetime, and iconurl and username default to
					// empty; a missing uid or money throws and the detail screen is not opened.
					JSONArray rows = jsonobj.getJSONArray("rows");
					List<GetHBUser> dglist=new ArrayList<GetHBUser>();
					for (int i = 0; i < rows.length(); i++) {
						JSONObject j = rows.getJSONObject(i);
						int uid = j.getInt("uid");
						double gmoney = j.getDouble("money");
						String iconurl = j.has("iconurl") ? j.getString("iconurl") : "";
						String nickname = j.has("username") ? j.getString("username") : "";
						GetHBUser user = new GetHBUser(uid, gmoney, iconurl, nickname);
						dglist.add(user);
					}
					
					Intent intent = new Intent();
					intent.putExtra("money", money);
					intent.putExtra("type", type);
					intent.putExtra("collecSum", jsonobj.getInt("collecSum"));
					// The claimant list goes as one serialized extra, and the tapped packet itself
					// travels under bean.
					intent.putExtra("alluser", (Serializable) dglist);
					intent.putExtra("bean", bean);
					intent.setClass(MyCollectActivity.this, RedBagDetailActivity.class);
					startActivity(intent);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissProgressDialog();
				showToast("加载失败");
			}
		});
	}
	
	
	class Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			return allrows.size();
		}

		@Override
		public Object getItem(int position) {
			return allrows.get(position);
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
				v=LayoutInflater.from(MyCollectActivity.this).inflate(R.layout.item_redbag, null);
				
				holder.item_redbag_avatar=(ImageView) v.findViewById(R.id.item_redbag_avatar);
				holder.item_redbag_fans=(TextView) v.findViewById(R.id.item_redbag_fans);
				holder.item_redbag_nick=(TextView) v.findViewById(R.id.item_redbag_nick);
				holder.item_redbag_title=(TextView) v.findViewById(R.id.item_redbag_title);
				holder.item_redbag_img1=(ImageView) v.findViewById(R.id.item_redbag_img1);
				holder.item_redbag_img2=(ImageView) v.findViewById(R.id.item_redbag_img2);
				holder.item_redbag_img3=(ImageView) v.findViewById(R.id.item_redbag_img3);
				holder.item_redbag_addtime=(TextView) v.findViewById(R.id.item_redbag_addtime);
				holder.item_redbag_readnum=(TextView) v.findViewById(R.id.item_redbag_readnum);
				
				
				v.setTag(holder);
			}else {
				holder=(ViewHolder) v.getTag();
			}
			
			final RedBag bean=allrows.get(position);
			String iconurl=bean.getIconurl();
			
			ImageLoader.getInstance().displayImage(iconurl, holder.item_redbag_avatar);
			holder.item_redbag_fans.setText("粉丝:"+bean.getFollowsum());
			holder.item_redbag_nick.setText(""+bean.getNickname());
			holder.item_redbag_title.setText(""+bean.getTitle());
			
			holder.item_redbag_addtime.setText(""+bean.getAddtime());
			holder.item_redbag_readnum.setText(""+bean.getReadsum());
			
			
			// Up to three images are shown. A slot without an image is cleared (a null address),
			// so a packet with fewer than three still draws.
			List<HBIMG> hbimg=bean.getHbimg();
			ImageLoader.getInstance().displayImage(hbimg.size() > 0 ? hbimg.get(0).getImgurl() : null, holder.item_redbag_img1);
			ImageLoader.getInstance().displayImage(hbimg.size() > 1 ? hbimg.get(1).getImgurl() : null, holder.item_redbag_img2);
			ImageLoader.getInstance().displayImage(hbimg.size() > 2 ? hbimg.get(2).getImgurl() : null, holder.item_redbag_img3);
			
			// The listener is set on every bind because rows are recycled, and each bind captures
			// the packet now at that position.
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					gethb(bean);
				}
			});
			
			
			return v;
		}
	
		class ViewHolder{
			ImageView item_redbag_avatar,item_redbag_img1,item_redbag_img2,item_redbag_img3;
			TextView item_redbag_fans,item_redbag_nick,item_redbag_title,item_redbag_addtime,item_redbag_readnum;
		}
		
	}
	
}
