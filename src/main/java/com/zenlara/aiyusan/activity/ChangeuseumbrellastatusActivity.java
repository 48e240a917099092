/*
 * Lets an operator look up a user's umbrella borrowing records by mobile number, page through
 * them, and mark an unreturned umbrella as returned. A search or a pull-to-refresh sets offset to
 * 0 and calls loaddata, which posts offset, limit and tel to the record endpoint. Each element of
 * the reply's "rows" array becomes a DataBean, and the page either replaces or is appended to
 * allDataBean, which the inner Adapter reads on every call. Confirming the dialog on a row passes
 * that row's id to returnUmbrella, and a true result reloads the list from offset 0.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.base.BaseActivity;
import com.zenlara.aiyusan.base.Constant;
import com.zenlara.aiyusan.util.BaseUtils;
import com.zenlara.aiyusan.util.CheckUtil;
import com.zenlara.aiyusan.util.XListViewUtil;
import com.zenlara.aiyusan.util.Xutils;
import com.zenlara.aiyusan.view.XListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeuseumbrellastatusActivity extends BaseActivity{
	ImageView back;
	EditText et_phone;
	Button btn_search;
	XListView xlistview;
	
	String TAG="Changeuseumbrellastatus";
	
	/**
	 * Index of the first record requested. Load-more steps it forward by limit, and every failed
	 * load steps it back, so after a failure it again points at the last page that loaded.
	 */
	int offset=0;
	/**
	 * Page size sent to the server; it is also compared with the row count of each reply to decide
	 * whether load-more stays enabled.
	 */
	int limit=10;
	/**
	 * Number of the last search. loaddata reads this field rather than the EditText, so refresh
	 * and load-more keep querying the searched number even if the box has been edited since.
	 */
	String tel="";
	
	/**
	 * Backing list for the adapter: a new list replaces it on page 0, and later pages are appended
	 * to it.
	 */
	List<DataBean> allDataBean=new ArrayList<DataBean>();
	/**
	 * Created at field initialisation, so it already exists when initListener attaches it to the
	 * list.
	 */
	Adapter adapter=new Adapter();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changeuseumbrellastatus);
		initview();
	}

	@Override
	public void findviewWithId() {
		back=(ImageView)findViewById(R.id.back);
		et_phone=(EditText)findViewById(R.id.et_phone);
		btn_search=(Button)findViewById(R.id.btn_search);
		xlistview=(XListView)findViewById(R.id.xlistview);
		
	}
	@Override
	public void initdata() {
		
	}
	@Override
	public void initListener() {
		back.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		
		// Load-more starts disabled and is only turned on after a full page arrives.
		xlistview.setPullLoadEnable(false);
		xlistview.setPullRefreshEnable(true);
		xlistview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Refresh restarts at the first page so the reply replaces the whole list.
				offset=0;
				loaddata();
			}
			
			@Override
			public void onLoadMore() {
				// The step of limit makes each load-more ask for the next page.
				offset=offset+limit;
				loaddata();
			}
		});
		xlistview.setAdapter(adapter);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_search:
			// The trimmed number is stored before validation; empty input or a number rejected by
			// CheckUtil.isMobileNO only shows a toast and starts no request.
			tel=et_phone.getText().toString().trim();
			if(TextUtils.isEmpty(tel)){
				showToast("请输入用户的手机号码");
			}else if(!CheckUtil.isMobileNO(tel)){
				showToast("请输入正确的手机号码");
			}else{
				offset=0;
				loaddata();
			}
			break;
		}
	}
	
	//拿要显示的数据
	void loaddata(){
		// Covers a pull-to-refresh before any search: tel is still "", so the pull is ended with a
		// toast instead of a request.
		if(TextUtils.isEmpty(tel)){
			showToast("请输入用户的手机号码");
			XListViewUtil.endload(xlistview);
			return;
		}
		if(!BaseUtils.isNetWork(this)){
			showToast("请检查您的网络");
			XListViewUtil.endload(xlistview);
			// A failed load-more steps offset back, so the next one asks for the same page again.
			if(offset>0) offset-=limit;
			return;
		}
		
		String url=Constant.getUserRecordUrl;
		showLoading2("加载中");
		Log.v(TAG, "url  "+url);
		
		// Example: the third page with limit 10 sends offset=20, limit=10 and the searched tel as
		// POST body fields.
		RequestParams params=new RequestParams();
		params.addBodyParameter("offset", ""+offset);
		params.addBodyParameter("limit", ""+limit);
		params.addBodyParameter("tel", tel);
		
		Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Both the loading dialog and the list's pull state are closed before parsing, so
				// a parse failure still leaves the UI idle.
				dismissProgressDialog();
				XListViewUtil.endload(xlistview);
				Log.v(TAG, "返回的数据  "+responseInfo.result);
				try {
					// A reply without "rows", or a row missing starttime, startdeviceid,
					// startposition, startdevicename, isreturn, umbrellaid, id or ispay, throws
					// JSONException and drops the whole page; money, paytype, paytime and the end
					// fields are optional and default to 0 or "".
					JSONArray array=new JSONObject(responseInfo.result).getJSONArray("rows");
					List<DataBean> dataBeanList=new ArrayList<DataBean>();
					for(int i=0;i<array.length();i++){
						JSONObject object=array.getJSONObject(i);
						String starttime=object.getString("starttime");
						String startdeviceid=object.getString("startdeviceid");
						String startposition=object.getString("startposition");
						String startdevicename=object.getString("startdevicename");
						int isreturn=object.getInt("isreturn");
						String umbrellaid=object.getString("umbrellaid");
						long id=object.getLong("id");
						String paytype = "";
						int money = 0;
						if (object.has("money")) {
							money = object.getInt("money");
						}
						int ispay=object.getInt("ispay");
						
						if (object.has("paytype")) {
							paytype = object.getString("paytype");
						}
						
						String paytime="";
						String endtime="";
						String endposition="";
						String enddeviceid="";
						String enddevicename="";
						
						if(object.has("paytime")){
							paytime=object.getString("paytime");
						}
						if(object.has("endtime")){
							endtime=object.getString("endtime");
						}
						if(object.has("endposition")){
							endposition=object.getString("endposition");
						}
						if(object.has("enddeviceid")){
							enddeviceid=object.getString("enddeviceid");
						}
						if(object.has("enddevicename")){
							enddevicename=object.getString("enddevicename");
						}
						dataBeanList.add(new DataBean(endtime, starttime,startdeviceid, startposition,startdevicename, paytime, isreturn,enddeviceid, enddevicename, umbrellaid, endposition, id, paytype, money, ispay));
					}
					// Page 0 replaces the list so a new search or refresh never mixes in rows of a
					// previous number; later pages append.
					if(offset==0){
						allDataBean=dataBeanList;
					}else{
						allDataBean.addAll(dataBeanList);
					}
					// A full page means more may exist. With limit 10, a reply of 10 rows enables
					// load-more and 7 rows disables it; if the total is an exact multiple of 10,
					// the next load-more returns 0 rows and disables it.
					if(dataBeanList.size()==limit){
						xlistview.setPullLoadEnable(true);
					}else{
						xlistview.setPullLoadEnable(false);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that cannot be parsed is shown as "no data" and its offset step is
					// undone like a network failure.
					showToast("未搜索到数据，请检查手机号码是否正确");
					if(offset>0) offset-=limit;
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// An HTTP failure shows no toast and leaves the list unchanged; only the offset
				// step is undone.
				XListViewUtil.endload(xlistview);
				dismissProgressDialog();
				if(offset>0) offset-=limit;
			}
		});
	}
	
	
	//申请退回
	void returnUmbrella(long id){
		if(!BaseUtils.isNetWork(this)){
			showToast("请检查您的网络");
			XListViewUtil.endload(xlistview);
			return;
		}
		
		String url=Constant.returnUmbrellaUrl;
		showLoading2("加载中");
		Log.v(TAG, "url  "+url);
		
		RequestParams params=new RequestParams();
		// Only the record id is sent; it is the id read from the same row in loaddata.
		params.addBodyParameter("id", id+"");
		
		Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissProgressDialog();
				XListViewUtil.endload(xlistview);
				Log.v(TAG, "返回的数据  "+responseInfo.result);
				try {
					JSONObject object=new JSONObject(responseInfo.result);
					// A reply without a boolean "result" throws here and is only printed, so the
					// user sees neither toast.
					boolean result=object.getBoolean("result");
					if(result){
						showToast("操作成功");
						// Success reloads from the first page, so the row shows its new returned
						// state; pages loaded beyond the first are dropped until load-more is used
						// again.
						offset=0;
						loaddata();
					}else{
						showToast("操作失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				XListViewUtil.endload(xlistview);
				dismissProgressDialog();
			}
		});
	}
	
	
	
	
	//单行数据的Bean
	class DataBean {
		/**
		 * Fields not present in the JSON row hold "" or 0. The adapter treats isreturn 0 as not
		 * yet returned and any other value as returned.
		 */
		String endtime;
		String starttime;
		String startdeviceid;
		String startposition;
		String startdevicename;
		String paytime;
		int isreturn;
		String enddeviceid;
		String enddevicename;
		String umbrellaid;
		String endposition;
		long id;
		String paytype;
		int money;
		int ispay;
		
		public String getEndtime() {
			return endtime;
		}

		public void setEndtime(String endtime) {
			this.endtime = endtime;
		}

		public String getStarttime() {
			return starttime;
		}

		public void setStarttime(String starttime) {
			this.starttime = starttime;
		}

		public String getStartdeviceid() {
			return startdeviceid;
		}

		public void setStartdeviceid(String startdeviceid) {
			this.startdeviceid = startdeviceid;
		}

		public String getStartposition() {
			return startposition;
		}

		public void setStartposition(String startposition) {
			this.startposition = startposition;
		}

		public String getStartdevicename() {
			return startdevicename;
		}

		public void setStartdevicename(String startdevicename) {
			this.startdevicename = startdevicename;
		}

		public String getPaytime() {
			return paytime;
		}

		public void setPaytime(String paytime) {
			this.paytime = paytime;
		}

		public int getIsreturn() {
			return isreturn;
		}

		public void setIsreturn(int isreturn) {
			this.isreturn = isreturn;
		}

		public String getEnddeviceid() {
			return enddeviceid;
		}

		public void setEnddeviceid(String enddeviceid) {
			this.enddeviceid = enddeviceid;
		}

		public String getEnddevicename() {
			return enddevicename;
		}

		public void setEnddevicename(String enddevicename) {
			this.enddevicename = enddevicename;
		}

		public String getUmbrellaid() {
			return umbrellaid;
		}

		public void setUmbrellaid(String umbrellaid) {
			this.umbrellaid = umbrellaid;
		}

		public String getEndposition() {
			return endposition;
		}

		public void setEndposition(String endposition) {
			this.endposition = endposition;
		}

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public String getPaytype() {
			return paytype;
		}

		public void setPaytype(String paytype) {
			this.paytype = paytype;
		}

		public int getMoney() {
			return money;
		}

		public void setMoney(int money) {
			this.money = money;
		}

		public int getIspay() {
			return ispay;
		}

		public void setIspay(int ispay) {
			this.ispay = ispay;
		}

		/**
		 * The single call in loaddata must pass arguments in exactly this order; most are Strings,
		 * so a swapped pair would still compile.
		 */
		public DataBean(String endtime, String starttime, String startdeviceid, String startposition,
				String startdevicename, String paytime, int isreturn, String enddeviceid, String enddevicename,
				String umbrellaid, String endposition, long id, String paytype, int money, int ispay) {
			super();
			this.endtime = endtime;
			this.starttime = starttime;
			this.startdeviceid = startdeviceid;
			this.startposition = startposition;
			this.startdevicename = startdevicename;
			this.paytime = paytime;
			this.isreturn = isreturn;
			this.enddeviceid = enddeviceid;
			this.enddevicename = enddevicename;
			this.umbrellaid = umbrellaid;
			this.endposition = endposition;
			this.id = id;
			this.paytype = paytype;
			this.money = money;
			this.ispay = ispay;
		}
		
	}
	
	class Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The field is read on each call rather than held, so the list that replaces it on
			// page 0 is seen at the next notifyDataSetChanged.
			return allDataBean.size();
		}

		@Override
		public Object getItem(int position) {
			return allDataBean.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so rows are not told apart by item id.
			return 0;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder holder;
			// A new row view is inflated only when there is no recycled one; its child views are
			// cached in a ViewHolder stored as the view's tag.
			if(v==null){
				holder=new ViewHolder();
				v=LayoutInflater.from(ChangeuseumbrellastatusActivity.this).inflate(R.layout.item_changeuseumbrellastatus, null);
				holder.item_changeuseumbrellastatus_1=(TextView)v.findViewById(R.id.item_changeuseumbrellastatus_1);
				holder.item_changeuseumbrellastatus_2=(TextView)v.findViewById(R.id.item_changeuseumbrellastatus_2);
				holder.item_changeuseumbrellastatus_3=(TextView)v.findViewById(R.id.item_changeuseumbrellastatus_3);
				holder.item_changeuseumbrellastatus_4=(TextView)v.findViewById(R.id.item_changeuseumbrellastatus_4);
				holder.item_changeuseumbrellastatus_5=(TextView)v.findViewById(R.id.item_changeuseumbrellastatus_5);
				holder.item_changeuseumbrellastatus_6=(TextView)v.findViewById(R.id.item_changeuseumbrellastatus_6);
				holder.item_changeuseumbrellastatus_7=(TextView)v.findViewById(R.id.item_changeuseumbrellastatus_7);
				holder.item_changeuseumbrellastatus_8=(TextView)v.findViewById(R.id.item_changeuseumbrellastatus_8);
				
				holder.item_changeuseumbrellastatus_9=(TextView)v.findViewById(R.id.item_changeuseumbrellastatus_9);
				holder.item_changeuseumbrellastatus_10=(TextView)v.findViewById(R.id.item_changeuseumbrellastatus_10);
				
				holder.item_changeuseumbrellastatus_btn=(Button)v.findViewById(R.id.item_changeuseumbrellastatus_btn);
				
				v.setTag(holder);
			}else{
				holder=(ViewHolder)v.getTag();
			}
			
			
			final DataBean bean=allDataBean.get(position);
			holder.item_changeuseumbrellastatus_1.setText("雨伞ID:"+bean.getUmbrellaid());
			// Recycled views may come from a row in the other state, so both branches set the
			// visibility of the button and the payment view. For a returned row with money 5, the
			// amount reads "消费金额:5元" and the pay type is shown followed by "支付".
			if(bean.getIsreturn()==0){
				holder.item_changeuseumbrellastatus_2.setText("未还伞");
				holder.item_changeuseumbrellastatus_btn.setVisibility(View.VISIBLE);
				holder.item_changeuseumbrellastatus_10.setVisibility(View.GONE);
				holder.item_changeuseumbrellastatus_9.setText("消费金额:");
			}else{
				holder.item_changeuseumbrellastatus_2.setText("已还伞");
				holder.item_changeuseumbrellastatus_btn.setVisibility(View.GONE);
				
				holder.item_changeuseumbrellastatus_10.setText(bean.getPaytype()+"支付");
				holder.item_changeuseumbrellastatus_10.setVisibility(View.VISIBLE);
				
				holder.item_changeuseumbrellastatus_9.setText("消费金额:"+bean.getMoney()+"元");
			}
			holder.item_changeuseumbrellastatus_3.setText("借伞时间:"+bean.getStarttime());
			holder.item_changeuseumbrellastatus_4.setText("借伞设备:"+bean.getStartdevicename());
			holder.item_changeuseumbrellastatus_5.setText("借伞孔号:"+bean.getStartposition());
			
			// For unreturned records the end fields default to "", so these lines show only their
			// labels.
			holder.item_changeuseumbrellastatus_6.setText("还伞时间:"+bean.getEndtime());
			holder.item_changeuseumbrellastatus_7.setText("还伞设备:"+bean.getEnddevicename());
			holder.item_changeuseumbrellastatus_8.setText("还伞孔号:"+bean.getEndposition());
			
			
			// A new listener is set on every bind so that the captured bean matches the row this
			// recycled view now shows.
			holder.item_changeuseumbrellastatus_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder=new AlertDialog.Builder(ChangeuseumbrellastatusActivity.this);
					builder.setTitle("提示");
					builder.setMessage("确认操作还伞吗？");
					// The negative button has a null listener, so it only closes the dialog.
					builder.setNegativeButton("取消",null);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//发送请求   申请退回
							returnUmbrella(bean.getId());
						}
					});
					builder.show();
				}
			});
			return v;
		}
		
		/**
		 * Holds the row's child views, so findViewById runs only when a row view is first
		 * inflated.
		 */
		class ViewHolder{
			TextView item_changeuseumbrellastatus_1;
			TextView item_changeuseumbrellastatus_2;
			TextView item_changeuseumbrellastatus_3;
			TextView item_changeuseumbrellastatus_4;
			TextView item_changeuseumbrellastatus_5;
			TextView item_changeuseumbrellastatus_6;
			TextView item_changeuseumbrellastatus_7;
			TextView item_changeuseumbrellastatus_8;
			
			TextView item_changeuseumbrellastatus_9;
			TextView item_changeuseumbrellastatus_10;
			
			Button item_changeuseumbrellastatus_btn;
		}
	}
}
