/*
 * Shows a paged, pull-to-refresh list of fault reports fetched by POST, and lets a worker mark a
 * stand's faults as solved. The page field is shared between the list listener and the request
 * callbacks: refresh resets it to 1, load-more raises it first, and every failed path lowers it
 * again. A page-1 response replaces allTrouble and later pages append to it, and the inner Adapter
 * reads that field on each call. Solving runs a confirm dialog, then a POST, then a local update
 * of every loaded entry for that stand.
 */
package com.zenlara.aiyusan.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.zenlara.aiyusan.model.Trouble;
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

public class WorkerTroubleActivity extends BaseActivity {
	protected static final String TAG = "WorkerTroubleActivity";
	ImageView back;
	XListView act_workertrouble_list;
	
	/**
	 * page is 1-based and sent with each request; rows is both the page size asked for and the
	 * count a response must match for load-more to stay on.
	 */
	int page = 1, rows = 10;
	/**
	 * Reassigned on a page-1 response and appended to otherwise; the adapter reads this field on
	 * every call, so the new reference is picked up.
	 */
	List<Trouble> allTrouble = new ArrayList<Trouble>();
	Adapter adapter = new Adapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_workertrouble);
		initview();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	public void findviewWithId() {
		back = (ImageView) findViewById(R.id.back);
		act_workertrouble_list = (XListView) findViewById(R.id.act_workertrouble_list);
	}

	@Override
	public void initListener() {
		back.setOnClickListener(this);
		
		act_workertrouble_list.setAdapter(adapter);
		// Load-more starts off and is only turned on once a response returns a full page.
		act_workertrouble_list.setPullLoadEnable(false);
		act_workertrouble_list.setPullRefreshEnable(true);
		act_workertrouble_list.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// Restarting at page 1 makes the response replace the whole list instead of
				// appending.
				page = 1;
				loaddata();
			}
			
			@Override
			public void onLoadMore() {
				// The page is raised before the request goes out; the failure paths step it back
				// down.
				page++;
				loaddata();
			}
		});
	}

	@Override
	public void initdata() {
		page = 1;
		loaddata();
	}

	/**
	 * Posts page and rows to the fault list endpoint. Without a network it shows a toast, ends the
	 * pull state and sends nothing.
	 */
	private void loaddata() {
		if (!BaseUtils.isNetWork(getApplicationContext())) {
			showToast("请检查您的网络");
			XListViewUtil.endload(act_workertrouble_list);
			// A failed load-more steps page back, so the next one asks for the same page again.
			if (page > 1) page--;
			return;
		}
		// Both callbacks dismiss this dialog, so it does not stay up after success or HTTP
		// failure.
		showLoading2("加载中");
		String url = Constant.showalltroubleURL;
		RequestParams params = new RequestParams();
		params.addBodyParameter("page", "" + page);
		params.addBodyParameter("rows", "" + rows);
		Xutils.loadData(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						dismissProgressDialog();
						XListViewUtil.endload(act_workertrouble_list);
						String returnstr = arg0.result;
						Log.v(TAG, "returnstr  " + returnstr);
						Log.v(TAG, "returnstr  " + returnstr);
						Log.v(TAG, "returnstr  " + returnstr);
						Log.v(TAG, "returnstr  " + returnstr);
						Log.v(TAG, "returnstr  " + returnstr);
						System.out.print("returnstr  " + returnstr);
						System.out.print("returnstr  " + returnstr);
						System.out.print("returnstr  " + returnstr);
						System.out.print("returnstr  " + returnstr);
						JSONObject jsonObject;
						try {
							// Every key read with getInt or getString below must be present; one
							// missing key throws JSONException, drops the whole page and steps
							// page back.
							jsonObject = new JSONObject(returnstr);
							JSONArray jsonArray = jsonObject.getJSONArray("rows");
							List<Trouble> list = new ArrayList<Trouble>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject2 = jsonArray.getJSONObject(i);
								int id = jsonObject2.getInt("id");
								int userid = jsonObject2.getInt("userid");
								String deviceid = jsonObject2.getString("deviceid");
								String trouble = jsonObject2.getString("trouble");
								String troubledesc = jsonObject2.getString("troubledesc");
								String imgurl = jsonObject2.getString("imgurl");
								String submittime = jsonObject2.getString("submittime");
								int issolve = jsonObject2.getInt("issolve");
								// solvetime and solveuserid may be absent for unsolved reports, so
								// they default to "" and 0; a 0 solver id later shows as a blank
								// field.
								String solvetime = "";
								int solveuserid = 0;
								if (jsonObject2.has("solvetime")) {
									solvetime = jsonObject2.getString("solvetime");
								}
								if (jsonObject2.has("solveuserid")) {
									solveuserid = jsonObject2.getInt("solveuserid");
								}
								int allcount = jsonObject2.getInt("allcount");
								String addr = jsonObject2.getString("addr");
								int vacancy = jsonObject2.getInt("vacancy");
								int umbrellastandid = jsonObject2.getInt("umbrellastandid");
								String devicename = jsonObject2.getString("devicename");
								String longitude = jsonObject2.getString("longitude");
								String latitude = jsonObject2.getString("latitude");
								String phone = "";
								String username = "";
								// phone and username are read in their own try blocks, so a report
								// without them keeps "" rather than aborting the page.
								try {
									phone = jsonObject2.getString("phone");
								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
										username = jsonObject2.getString("username");
								} catch (Exception e) {
										e.printStackTrace();
								}
								Trouble trouble2 = new Trouble(id, 
										userid, deviceid, trouble, troubledesc, imgurl, 
										submittime, issolve, solvetime, 
										solveuserid, allcount, addr, vacancy, umbrellastandid, devicename, longitude, latitude);
								trouble2.setPhone(phone);
								trouble2.setUsername(username);
								list.add(trouble2);
							}
							// With rows = 10, a page of 10 items keeps load-more on and a page of
							// 7 turns it off; if the total is an exact multiple, the next load
							// returns 0 items and turns it off then.
							if (list.size() == rows) {
								act_workertrouble_list.setPullLoadEnable(true);
							} else {
								act_workertrouble_list.setPullLoadEnable(false);
							}
							// Page 1 swaps in the new list, dropping stale entries after a
							// refresh.
							if (page == 1) {
								allTrouble = list;
							} else {
								allTrouble.addAll(list);
							}
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
							// A parse failure on a later page steps page back so the next
							// load-more asks for it again.
							if (page > 1) page--;
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dismissProgressDialog();
						showToast("加载失败");
						XListViewUtil.endload(act_workertrouble_list);
						// Same step-back as the no-network path, so load-more retries the page
						// that failed.
						if (page > 1) page--;
						Log.v(TAG, "onFailure  " +arg1);
					}
				});
	}
	
	/**
	 * Asks for confirmation before submit; the negative button only closes the dialog.
	 */
	private void slove(final int umbrellastandid) {
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setTitle("提示");
		build.setMessage("是否提交已处理该故障？");
		build.setPositiveButton("提交", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				submit(umbrellastandid);
			}
		});
		
		build.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
			}
		});
		build.show();
		
	}
	
	/**
	 * Without a network this only shows a toast and sends nothing; no local entries change.
	 */
	private void submit(final int umbrellastandid) {
		if (!BaseUtils.isNetWork(getApplicationContext())) {
			showToast("请检查您的网络");
			return;
		}
		showLoading2("提交中");
		String url = Constant.WorkSloveTrubleURL;
		RequestParams params = new RequestParams();
		// Captured as final so the callback can write the same id into the entries it marks
		// solved.
		final int userid = UserUtil.getid(this);
		params.addBodyParameter("umbrellastandid", "" + umbrellastandid);
		params.addBodyParameter("issolve", "1");
		params.addBodyParameter("solveuserid", "" + userid);
		Xutils.loadData(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				dismissProgressDialog();
				String returnstr = arg0.result;
				Log.v(TAG, "returnstr  " + returnstr);
				try {
					JSONObject jsonObject = new JSONObject(returnstr);
					boolean result = jsonObject.getBoolean("result");
					// The response must carry both result and solvetimereturn; if either is
					// missing, the JSONException is caught, the list is left unchanged and no
					// toast is shown.
					String solvetimereturn = jsonObject.getString("solvetimereturn");
					if (result) {
						// mark every entry of this stand as solved locally
						for (int i = 0; i < allTrouble.size(); i++) {
							if (allTrouble.get(i).getUmbrellastandid() == umbrellastandid) {
								allTrouble.get(i).setIssolve(1);
								allTrouble.get(i).setSolveuserid(userid);
								allTrouble.get(i).setSolvetime(solvetimereturn);
							}
						}
						// Redraws rows so solved entries lose their solve button and show the
						// returned time and solver id.
						adapter.notifyDataSetChanged();
					} else {
						showToast("提交失败");
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dismissProgressDialog();
				showToast("提交失败");
			}
		});
		
	}

	/**
	 * Binds rows straight from allTrouble by position, so the list and the adapter must be changed
	 * on the same thread before notifyDataSetChanged.
	 */
	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return allTrouble.size();
		}

		@Override
		public Object getItem(int arg0) {
			return allTrouble.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in the view tag, so findViewById runs only when
			// a new row is inflated.
			if(arg1==null){
				holder = new ViewHolder();
				arg1 = LayoutInflater.from(WorkerTroubleActivity.this).inflate(R.layout.item_workertrouble, null);
				holder.item_workertrouble_deviceid = (TextView) arg1.findViewById(R.id.item_workertrouble_deviceid);
				holder.item_workertrouble_devicename = (TextView) arg1.findViewById(R.id.item_workertrouble_devicename);
				holder.item_workertrouble_addr = (TextView) arg1.findViewById(R.id.item_workertrouble_addr);
				holder.item_workertrouble_issolve = (TextView) arg1.findViewById(R.id.item_workertrouble_issolve);
				holder.item_workertrouble_solve = (TextView) arg1.findViewById(R.id.item_workertrouble_solve);
				holder.item_workertrouble_solveid = (TextView) arg1.findViewById(R.id.item_workertrouble_solveid);
				holder.item_workertrouble_solvetime = (TextView) arg1.findViewById(R.id.item_workertrouble_solvetime);
				holder.item_workertrouble_trouble = (TextView) arg1.findViewById(R.id.item_workertrouble_trouble);
				holder.item_workertrouble_troubledesc = (TextView) arg1.findViewById(R.id.item_workertrouble_troubledesc);
				holder.item_workertrouble_submittime = (TextView) arg1.findViewById(R.id.item_workertrouble_submittime);
				holder.item_workertrouble_troubleimg = (ImageView) arg1.findViewById(R.id.item_workertrouble_troubleimg);
				holder.item_workertrouble_phone = (TextView) arg1.findViewById(R.id.item_workertrouble_phone);
				holder.item_workertrouble_username = (TextView) arg1.findViewById(R.id.item_workertrouble_username);
				arg1.setTag(holder);
			}else{
				holder = (ViewHolder) arg1.getTag();
			}
			final Trouble trouble = allTrouble.get(arg0);
			holder.item_workertrouble_phone.setText(trouble.getPhone());
			holder.item_workertrouble_username.setText(trouble.getUsername());
			holder.item_workertrouble_deviceid.setText(trouble.getDeviceid());
			holder.item_workertrouble_devicename.setText(trouble.getDevicename());
			holder.item_workertrouble_addr.setText(trouble.getAddr());
			// Only issolve == 1 counts as solved and hides the solve button; any other value shows
			// it. Both branches set visibility because a recycled row may carry the other state.
			if (trouble.getIssolve() ==  1) {
				holder.item_workertrouble_issolve.setText("已经解决");
				holder.item_workertrouble_solve.setVisibility(View.GONE);
			} else {
				holder.item_workertrouble_issolve.setText("暂未解决");
				holder.item_workertrouble_solve.setVisibility(View.VISIBLE);
			}
			int solveuserid2 = trouble.getSolveuserid();
			// Positive ids are shown; the default 0 gives an empty field, also clearing text left
			// by a recycled row.
			if (solveuserid2 > 0) {
				holder.item_workertrouble_solveid.setText("" + solveuserid2);
			} else {
				holder.item_workertrouble_solveid.setText("");
			}
			holder.item_workertrouble_solvetime.setText(trouble.getSolvetime());
			holder.item_workertrouble_trouble.setText(trouble.getTrouble());
			holder.item_workertrouble_troubledesc.setText(trouble.getTroubledesc());
			holder.item_workertrouble_submittime.setText(trouble.getSubmittime());
			String imgurl = trouble.getImgurl();
			// An empty or null URL hides the image, and a set URL makes it visible again, since
			// recycled rows may hold either state.
			if (TextUtils.isEmpty(imgurl)) {
				holder.item_workertrouble_troubleimg.setVisibility(View.GONE);
			} else {
				holder.item_workertrouble_troubleimg.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(imgurl, holder.item_workertrouble_troubleimg);
			}
			// The listener is reset on every bind, so a recycled button always targets the stand
			// of the row now shown.
			holder.item_workertrouble_solve.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					slove(trouble.getUmbrellastandid());
				}
			});
			return arg1;
		}

		/**
		 * Caches the row's views so rebinding a recycled row skips the lookups.
		 */
		class ViewHolder {
			TextView item_workertrouble_deviceid, item_workertrouble_devicename,
			item_workertrouble_phone, item_workertrouble_username,
			item_workertrouble_addr, item_workertrouble_issolve,
			item_workertrouble_solve, item_workertrouble_solveid,
			item_workertrouble_solvetime, item_workertrouble_trouble,
			item_workertrouble_troubledesc, item_workertrouble_submittime;
			ImageView item_workertrouble_troubleimg;
		}

	}
}
