/*
 * Shows the signed-in user's own published actions in a pull-to-refresh list, pages them from the
 * server, and lets the user open, resubmit or switch each one open or closed. loaddata posts
 * offset, limit and the user id, parses the "rows" array into MySendAction objects, and then
 * either replaces or extends allrows depending on whether offset is zero. The XListView listener
 * moves offset before each call, and failed calls move it back. Adapter renders allrows through
 * recycled ViewHolders, picking buttons and status text by review state and winner id. changeopen
 * posts a new open flag for one item; when the reply's "code" is true it patches the matching row
 * in place and redraws the list.
 */
package com.zenlara.aiyusan.activity.action.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.activity.action.ActionDetailActivity;
import com.zenlara.aiyusan.activity.action.RePublishActionActivity;
import com.zenlara.aiyusan.base.BaseFragment;
import com.zenlara.aiyusan.base.Constant;
import com.zenlara.aiyusan.model.MySendAction;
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

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 我发起的
 * 
 *
 */
public class Fragment_MySendAction extends BaseFragment {
	View rootview;
	Activity activity;
	XListView fra2_listview;
	private static final String TAG = "Fragment_MySendAction";
	/**
	 * Index of the first row to request; it is always a multiple of limit, because it only moves
	 * in steps of limit or is reset to 0.
	 */
	int offset = 0;
	int limit = 10;

	/**
	 * The adapter reads allrows on every call, so replacing that list in loaddata shows up at the
	 * next notifyDataSetChanged.
	 */
	Adapter adapter = new Adapter();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The host activity is cached here and used later as the Context for network checks,
		// inflation, dialogs and intents.
		activity = getActivity();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls, so initview runs only on the first
		// inflate.
		if (rootview == null) {
			rootview = inflater.inflate(R.layout.fragment_xlistview, container,
					false);
			initview();
		}
		// A cached view may still be attached to the container it had before; a View can have only
		// one parent, so it is detached before it is returned again.
		ViewGroup parent = (ViewGroup) rootview.getParent();
		if (parent != null)
			parent.removeView(rootview);
		return rootview;
	}

	@Override
	public void findviewWithId() {
		fra2_listview = (XListView) rootview.findViewById(R.id.xlistview);
	}

	@Override
	public void initListener() {
		// Pull-up loading stays off until loaddata receives a full page.
		fra2_listview.setPullLoadEnable(false);
		fra2_listview.setPullRefreshEnable(true);
		fra2_listview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				offset = 0;
				loaddata();
			}

			@Override
			public void onLoadMore() {
				// Example: after the first page offset is 0, so this makes it 10 and asks for rows
				// 10 to 19.
				offset = offset + limit;
				loaddata();
			}
		});
		fra2_listview.setAdapter(adapter);
	}

	/**
	 * The rows currently shown, shared by loaddata, the adapter and changeopen.
	 */
	List<MySendAction> allrows = new ArrayList<MySendAction>();

	@Override
	public void initdata() {
		offset = 0;
		loaddata();
	}

	/**
	 * 获取我发起的
	 */
	private void loaddata() {
		if (!BaseUtils.isNetWork(activity)) {
			showToast("请检查您的网络");
			// 加载更多未发出：偏移量退回，并结束刷新/加载状态
			if (offset > 0) offset -= limit;
			XListViewUtil.endload(fra2_listview);
			return;
		}
		String url = Constant.getMyActivityUrl;
		Log.v(TAG, "url  " + url);
		// The user id goes into the request, so the server returns only this user's actions.
		long uid = UserUtil.getid(activity);
		RequestParams params = new RequestParams();

		// 偏移量
		params.addBodyParameter("offset", offset + "");
		// 数据条数
		params.addBodyParameter("limit", limit + "");
		params.addBodyParameter("id", uid + "");
		Xutils.loadData(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						// Loading indicators are ended before parsing, so they stop even if the
						// reply cannot be parsed.
						XListViewUtil.endload(fra2_listview);
						// 服务器返回的数据
						String result = info.result;
						Log.e(TAG, "返回的数据  " + result);
						// Any other missing or mistyped field throws to the outer catch. The whole
						// page is then dropped, allrows and the pull-load state stay as they
						// were, and the offset steps back so the page is asked again.
						try {
							JSONObject obj = new JSONObject(result);
							JSONArray array = obj.getJSONArray("rows");
							List<MySendAction> netalllist = new ArrayList<MySendAction>();
							// 循环生成对象
							for (int i = 0; i < array.length(); i++) {
								JSONObject o = array.getJSONObject(i);
								Log.e(TAG, "返回的数据  " + o.toString());
								// 是否已兑换  0 为暂未兑换
								int isget = o.getInt("isget");
								// 审核状态
								int state = o.getInt("state");
								// 中奖者id  0 为无中奖者
								int winid = o.getInt("winid");
								// 已参与人数
								int usernumber = o.getInt("usernumber");
								// 总人数
								int number = o.getInt("number");
								// 添加时间
								String addtime = o.getString("addtime");
								// 活动名字
								String name = o.getString("name");
								int aid = o.getInt("aid");
								// 活动id
								int id = o.getInt("id");
								// 中奖时间
								String wintime = o.getString("wintime");
								// 兑换时间
								String gettime = o.getString("gettime");
								// 活动图片
								List<String> imglist = new ArrayList<String>();
								// Each image entry is an object whose "url" string is kept; the
								// adapter shows at most the first three.
								JSONArray img = o.getJSONArray("imglist");
								for (int j = 0; j < img.length(); j++) {
									JSONObject image = img.getJSONObject(j);
									imglist.add(image.getString("url"));
								}
								// 是否开启 1 为开启 0为关闭
								int isopen = o.getInt("isopen");
								String iconurl = "";
								String luckphone = "";
								String luckusername = "";
								try {
									// A JSON null here comes back as JSONObject.NULL, whose text
									// is "null", so no winner data is read. A missing "usermsg"
									// key throws, and the inner catch leaves the three strings
									// empty instead of dropping the row.
									Object ouser = o.get("usermsg");
									if (ouser != null
											&& !ouser.toString()
													.equalsIgnoreCase("null")) {
										JSONObject userobj = o
												.getJSONObject("usermsg");
										iconurl = userobj.getString("iconurl");
										luckphone = userobj.getString("phone");
										luckusername = userobj
												.getString("username");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								// state and isopen are not constructor arguments, so they are set
								// through setters right after.
								MySendAction action = new MySendAction(isget,
										winid, usernumber, number, addtime,
										name, aid, id, wintime, gettime,
										imglist, iconurl, luckphone, luckusername);
								action.setState(state);
								action.setIsopen(isopen);
								netalllist.add(action);
							}

							// 如果返回的条数和请求的条数相同，认为后面还有数据，不相同，则不设置上拉刷新
							if (netalllist.size() == limit) {
								fra2_listview.setPullLoadEnable(true);
							} else {
								fra2_listview.setPullLoadEnable(false);
							}
							// 如果偏移量为0，为下拉刷新
							if (offset == 0) {
								// A refresh replaces the whole list, while a later page is
								// appended to the rows already loaded.
								allrows = netalllist;
							} else {
								allrows.addAll(netalllist);
							}
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
							if (offset > 0) offset -= limit;
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						XListViewUtil.endload(fra2_listview);
						// A network failure undoes the offset step just like a parse failure, so
						// the same page is requested on the next pull. The pull-load setting is
						// left as it was.
						if (offset > 0) offset -= limit;
					}
				});
	}

	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return allrows.size();
		}

		@Override
		public Object getItem(int arg0) {
			return allrows.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Every row reports id 0, so nothing can rely on item ids from this adapter.
			return 0;
		}

		@Override
		public View getView(final int position, View convertview,
				ViewGroup arg2) {
			ViewHolder holder = null;
			// Row views are recycled, so every branch below sets the visibility of both buttons
			// and the prize block itself, and no row keeps the state of the one drawn before it.
			if (convertview == null) {
				holder = new ViewHolder();
				convertview = LayoutInflater.from(activity).inflate(
						R.layout.item_action_send, null);
				holder.item_action_join_title = (TextView) convertview
						.findViewById(R.id.item_action_join_title);
				holder.item_action_join_img1 = (ImageView) convertview
						.findViewById(R.id.item_action_join_img1);
				holder.item_action_join_img2 = (ImageView) convertview
						.findViewById(R.id.item_action_join_img2);
				holder.item_action_join_img3 = (ImageView) convertview
						.findViewById(R.id.item_action_join_img3);
				holder.item_action_join_jindu = (TextView) convertview
						.findViewById(R.id.item_action_join_jindu);
				holder.item_action_join_progress = (ProgressBar) convertview
						.findViewById(R.id.item_action_join_progress);

				holder.layout_prize = (LinearLayout) convertview
						.findViewById(R.id.layout_prize);
				holder.img_prize = (CircleImageView) convertview
						.findViewById(R.id.img_prize);
				holder.prize_nick = (TextView) convertview
						.findViewById(R.id.prize_nick);
				holder.prize_phone = (TextView) convertview
						.findViewById(R.id.prize_phone);
				holder.prize_exchange = (TextView) convertview
						.findViewById(R.id.prize_exchange);
				holder.item_action_send_status = (TextView) convertview
						.findViewById(R.id.item_action_send_status);
				holder.item_action_send_tochange = (Button) convertview
						.findViewById(R.id.item_action_send_tochange);

				holder.item_action_send_close = (Button) convertview
						.findViewById(R.id.item_action_send_close);
				convertview.setTag(holder);
			} else {
				holder = (ViewHolder) convertview.getTag();
			}
			try {
				final MySendAction action = allrows.get(position);

				int winid = action.getWinid();
				Log.e(TAG, "winid   " + winid);
				Log.e(TAG, "winid   " + winid);
				Log.e(TAG, "winid   " + winid);

				// 审核状态 0 为待审核 1为已通过 其他为未通过
				Log.e(TAG, "标题   " + action.getName() + "  状态   "
						+ action.getState());
				Log.e(TAG, "标题   " + action.getName() + "  状态   "
						+ action.getState());
				Log.e(TAG, "标题   " + action.getName() + "  状态   "
						+ action.getState());
				int state = action.getState();
				if (state == 0) {
					// A row still under review shows neither button, only the status text.
					holder.item_action_send_tochange.setVisibility(View.GONE);
					holder.item_action_send_close.setVisibility(View.GONE);
					holder.item_action_send_status.setText("审核中");
					holder.item_action_send_status.setTextColor(getResources()
							.getColor(R.color.col_19_172_248));
				} else if (state == 1) {
					holder.item_action_send_tochange.setVisibility(View.GONE);
					holder.item_action_send_status.setText("已通过");
					// An approved action that has a winner is shown as ended rather than passed.
					if (winid != 0) {
						holder.item_action_send_status.setText("已结束");
					}
					holder.item_action_send_status.setTextColor(getResources()
							.getColor(R.color.col_19_172_248));
					holder.item_action_send_close.setVisibility(View.VISIBLE);

					// The value is captured as final so that both click listeners below see the
					// open flag this row had when it was drawn.
					final int isopen = action.getIsopen();
					if (isopen == 1) {
						holder.item_action_send_close.setText("关闭商品");
						holder.item_action_send_close
								.setBackgroundResource(R.drawable.corners_login_2_bg);
					} else {
						holder.item_action_send_close.setText("开启商品");
						holder.item_action_send_close
								.setBackgroundResource(R.drawable.corners_col_19_172_248_bg_round5);
					}

					holder.item_action_send_close
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									String tip = "您确定关闭商品吗？";
									if (isopen == 1) {
										tip = "您确定关闭商品吗？";
									} else {
										tip = "您确定开启商品吗？";
									}
									AlertDialog.Builder builder = new AlertDialog.Builder(
											activity);
									builder.setTitle("提示");
									builder.setMessage(tip);
									builder.setNegativeButton("取消", null);
									builder.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface arg0,
														int arg1) {
													// The confirm action sends the opposite flag: an
													// open item (1) sends 0, and any other value sends
													// 1.
													int i = 0;
													if (isopen == 1) {
														i = 0;
													} else {
														i = 1;
													}
													changeopen(action.getId(), i);
												}
											});
									builder.show();
								}
							});

				} else {
					// Only a rejected action shows the resubmit button; the close/open button is
					// hidden.
					holder.item_action_send_close.setVisibility(View.GONE);
					holder.item_action_send_tochange.setVisibility(View.VISIBLE);
					holder.item_action_send_status.setText("未通过,请修改商品说明后重新提交");
					holder.item_action_send_status.setTextColor(getResources()
							.getColor(R.color.red));
				}
				// 重新修改这一条数据
				holder.item_action_send_tochange
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent i2 = new Intent();
								i2.putExtra("aid", action.getId());
								i2.setClass(activity,
										RePublishActionActivity.class);
								startActivity(i2);
							}
						});
				holder.item_action_join_title.setText(""
						+ action.getName());
				List<String> imglist = action.getImglist();
				// Each of the three image slots either loads its URL or turns INVISIBLE, keeping
				// its space and hiding any image left from a recycled row.
				if (imglist.size() >= 1) {
					holder.item_action_join_img1.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(imglist.get(0),
							holder.item_action_join_img1);
				} else {
					holder.item_action_join_img1.setVisibility(View.INVISIBLE);
				}
				if (imglist.size() >= 2) {
					holder.item_action_join_img2.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(imglist.get(1),
							holder.item_action_join_img2);
				} else {
					holder.item_action_join_img2.setVisibility(View.INVISIBLE);
				}
				if (imglist.size() >= 3) {
					holder.item_action_join_img3.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(imglist.get(2),
							holder.item_action_join_img3);
				} else {
					holder.item_action_join_img3.setVisibility(View.INVISIBLE);
				}
				try {
					double uu = action.getUsernumber();
					// The percentage is rounded half up. Example: 3 of 8 joined gives 37.5, and
					// floor(38.0) is 38, so the row shows "38%" and the bar shows 38.
					double ss = (uu * 1.0 / (double) action.getNumber()) * 100;
					Long jindu = Long.parseLong(""
							+ (int) Math.floor(ss + 0.5));
					holder.item_action_join_jindu.setText(jindu + "%");
					holder.item_action_join_progress.setProgress(Integer
							.parseInt("" + jindu));
					holder.item_action_join_progress.setSecondaryProgress(0);

					// 有中奖者时显示中奖信息
					if (winid == 0) {
						holder.layout_prize.setVisibility(View.GONE);
					} else {
						holder.layout_prize.setVisibility(View.VISIBLE);

						ImageLoader.getInstance().displayImage(
								action.getLuckurl(), holder.img_prize);
						holder.prize_nick.setText("" + action.getLuckusername());
						holder.prize_phone.setText("" + action.getLuckphone());
						int isget = action.getIsget();
						if (isget == 0) {
							holder.prize_exchange.setText("暂未兑换");
						} else {
							holder.prize_exchange.setText("已兑换");
						}
					}
					// 点击这一条数据
					convertview.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent i2 = new Intent();
							i2.putExtra("aid", action.getId());
							i2.setClass(activity, ActionDetailActivity.class);
							startActivity(i2);
						}
					});

				} catch (Exception e) {
					// If the progress or prize steps throw, the prize block is hidden so that
					// stale winner data from a recycled row is not shown.
					e.printStackTrace();
					holder.layout_prize.setVisibility(View.GONE);
				}

			} catch (Exception e) {
				e.printStackTrace();
				holder.layout_prize.setVisibility(View.GONE);
			}
			return convertview;
		}

		/**
		 * Caches the row's child views after the first lookup, so recycled rows skip findViewById.
		 */
		class ViewHolder {
			TextView item_action_join_title;

			ImageView item_action_join_img1;
			ImageView item_action_join_img2;
			ImageView item_action_join_img3;

			TextView item_action_join_jindu;
			ProgressBar item_action_join_progress;
			CircleImageView img_prize;
			TextView prize_nick;
			TextView prize_phone;
			TextView prize_exchange;
			LinearLayout layout_prize;

			TextView item_action_send_status;
			Button item_action_send_tochange;
			Button item_action_send_close;
		}
	}

	@Override
	public void onClick(View arg0) {

	}

	/**
	 * 修改商品上下架
	 * 
	 * @param aid
	 * @param open
	 */
	void changeopen(final int aid, final int open) {
		// With no network, the method returns before the loading dialog appears, so there is
		// nothing to dismiss.
		if (!BaseUtils.isNetWork(activity)) {
			showToast("请检查您的网络");
			return;
		}
		String url = Constant.updateActivity2;
		Log.v(TAG, "url  " + url);
		showLoading2("加载中");
		RequestParams params = new RequestParams();
		// The new open flag is sent under the "state" key, while the local copy updates isopen,
		// not the review state.
		params.addBodyParameter("state", open + "");
		params.addBodyParameter("id", aid + "");
		Xutils.loadData(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						// The loading dialog is dismissed first in both callbacks, whatever the
						// reply holds.
						dismissProgressDialog();
						// 服务器返回的数据
						String result = info.result;
						Log.e(TAG, "返回的数据  " + result);
						try {
							JSONObject obj = new JSONObject(result);
							// A missing or non-boolean "code" throws into the catch below, and no
							// toast is shown.
							boolean success = obj.getBoolean("code");
							if (success) {
								showToast("操作成功");
								// Only the first row whose id matches is updated, in place, so the
								// list is redrawn without reloading it from the server.
								for (int i = 0; i < allrows.size(); i++) {
									MySendAction mySendAction = allrows.get(i);
									if (mySendAction.getId() == aid) {
										mySendAction.setIsopen(open);
										break;
									}
								}
								adapter.notifyDataSetChanged();
							} else {
								showToast("操作失败");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dismissProgressDialog();
						showToast("操作失败");
					}
				});
	}
}
