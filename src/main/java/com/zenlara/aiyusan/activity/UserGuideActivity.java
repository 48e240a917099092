/*
 * Shows a fixed user guide as an accordion list. initdata fills allData with seven titled
 * sections, and the inner Adapter binds each Data to an item_userguide row whose divider and body
 * text appear only when that entry's show flag is set. allData is the one piece of state shared by
 * the activity and the adapter. A tap on a row title rewrites the show flags and calls
 * notifyDataSetChanged, so every visible row is bound again from the new flags; the back button
 * ends the activity.
 */
package com.zenlara.aiyusan.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class UserGuideActivity extends BaseActivity{
	ImageView back;
	ListView act_userguide_listview;
	
	/**
	 * Backing list for the adapter; rows are read by position, so the order of the add calls in
	 * initdata is the order on screen.
	 */
	List<Data> allData =new ArrayList<Data>();
	/**
	 * Created with the activity, so the same instance can be set on the ListView in findviewWithId
	 * and refreshed in initdata, both reading allData.
	 */
	Adapter adapter = new Adapter();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_userguide);
		initview();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back) {
			finish();
		}
	}


	@Override
	public void findviewWithId() {
		back = (ImageView) findViewById(R.id.back);
		act_userguide_listview = (ListView) findViewById(R.id.act_userguide_listview);
		act_userguide_listview.setAdapter(adapter);
	}

	@Override
	public void initListener() {
		back.setOnClickListener(this);
	}

	@Override
	public void initdata() {
		// Each entry starts with show false, the default for a boolean field, so every section
		// opens collapsed.
		Data data = new Data();
		data.title = "注册认证";
		data.content = "1，请正确填写姓名、昵称、手机号码进行实名注册认证，确保账户余额安全。\n2，一个微信或支付宝ID只能注册一个爱与伞账号，请正确保管账户信息。\n3，通过注册认证后需预充30元押金成为VIP用户方能使用雨伞，押金可原路退回。";
		
		Data data2 = new Data();
		data2.title = "使用流程";
		data2.content = "1，打开手机app根据需求找到附近的雨伞架。\n2，扫描雨伞架上的二维码，听到嘀声伞锁打开，请在5秒内推动伞柄取出雨伞，借伞成功。\n3，用完后将雨伞收卷好，找到附近任意可还雨伞架，将伞柄插入伞孔内，听到嘀声后表示还伞成功。\n4，每个ID每次只能借用一把雨伞，如需借用更多雨伞可再次扫码点击购买此伞，重新交押再扫码借伞，购买的雨伞为个人所有。";
		
		Data data3 = new Data();
		data3.title = "我的钱包";
		data3.content = "1，用户使用雨伞费用将在零钱或押金中自动结算支付。\n2，零钱提现，系统会在收到提现申请将零钱提至用户指定账户或银行卡内。\n3，押金退款，退款时用户押金余额需满足30元，不足部分先充值再退款，押金将原路退回至充值账户。\n4，我的钻石为钻石夺宝的参与凭证，先购买钻石再参与活动，所购钻石不提现、不挂失、永久有效，请妥善保管。";
		
		Data data4 = new Data();
		data4.title = "关于收费";
		data4.content = "1，爱与伞是一种共享雨伞，属于便民项目，我们将把它视为社会公益项目来经营，付费方式为先用伞后付费，非常人性和简单。\n2，每次用伞24小时内免费使用，超过24小时收费1元/天，不足一天按天计费，单次使用或遗失雨伞每次每把30元封顶。\n3，第2次充值押金用户将不再享受24小时免费用伞服务，因为退款过程中存在手续费用。";
		
		Data data5 = new Data();
		data5.title = "特色功能";
		data5.content = "分享经济和抢红包活动是平台为用户推出的奖励活动，用户可在闲暇之余参与活动赚取零钱，零钱将直接存入我的钱包零钱账户，零钱可用于支付、也可提现。\n\n特此声明:活动内容为发布者自动提交，请用户自行甄别，本平台对活动内容不负任何责任。";
		
		Data data6 = new Data();
		data6.title = "使用问题";
		data6.content = "1，请检查手机移到网络是否打开。\n2，请检查雨伞架二维码是否完好无损。\n3，请查看伞架状态是否正常，红色图标为故障伞架。\n4，请检查还伞是否成功并收到还伞成功通知。";
		
		Data data7 = new Data();
		data7.title = "关于扫码";
		data7.content = "二维码标注在伞架上方，选中雨伞相对应的二维码，扫码即可借伞，用伞结束还伞成功后系统自动结算。\n\n如有扫描二维码跳转爱与伞之外其它支付页面请立即停止操作，谨防受骗！\n";
		
		allData.add(data);
		allData.add(data2);
		allData.add(data3);
		allData.add(data4);
		allData.add(data5);
		allData.add(data6);
		allData.add(data7);
		
		// Tells the ListView that allData went from zero to seven entries, so getCount and getView
		// are asked again.
		adapter.notifyDataSetChanged();
	}
	
	class Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			return allData.size();
		}

		@Override
		public Object getItem(int position) {
			return allData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated and its views cached in a ViewHolder tag only when the ListView
			// has no old row to reuse; otherwise the cached holder is fetched. Text, visibility
			// and the listener are all overwritten below, so nothing carries over from the row's
			// previous position.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(UserGuideActivity.this).inflate(R.layout.item_userguide, null);
				holder.item_userguide_titlelayout = (LinearLayout) convertView.findViewById(R.id.item_userguide_titlelayout);
				holder.item_userguide_title = (TextView) convertView.findViewById(R.id.item_userguide_title);
				holder.item_userguide_contentline = convertView.findViewById(R.id.item_userguide_contentline);
				holder.item_userguide_content = (TextView) convertView.findViewById(R.id.item_userguide_content);
				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Data data = allData.get(position);
			holder.item_userguide_title.setText(data.title);
			holder.item_userguide_content.setText(data.content);
			// The flag is copied at bind time and the listener compares against this copy; the
			// copy stays current because every click ends in notifyDataSetChanged, which binds the
			// row again.
			final boolean show = data.show;
			if (show) {
				holder.item_userguide_contentline.setVisibility(View.VISIBLE);
				holder.item_userguide_content.setVisibility(View.VISIBLE);
			}else{
				holder.item_userguide_contentline.setVisibility(View.GONE);
				holder.item_userguide_content.setVisibility(View.GONE);
			}
			// Tapping a title collapses all items and toggles the tapped one
			holder.item_userguide_titlelayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Example: with row 2 open, tapping row 4 clears every flag and then sets row
					// 4, whose bound show was false, so only row 4 is open; tapping row 4 again
					// clears every flag and sets nothing, so all rows close.
					for (int j = 0; j < allData.size(); j++) {
						allData.get(j).show = false;
					}
					if (show) {
						data.show = false;
					}else{
						data.show = true;
					}
					Adapter.this.notifyDataSetChanged();
				}
			});
			return convertView;
		}
		
		class ViewHolder{
			LinearLayout item_userguide_titlelayout;
			TextView item_userguide_title;
			View item_userguide_contentline;
			TextView item_userguide_content;
		}
		
	}
	
	/**
	 * One guide section: its heading, its body text with \n line breaks, and whether the body is
	 * currently expanded.
	 */
	class Data{
		String title;
		String content;
		boolean show;
	}

}
