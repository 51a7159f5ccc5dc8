/*
 * Shows a confirmation of a sent red packet from the extras RedSendDialogActivity passes:
 * recipient name, amount, note, avatar and whether this was the first-time send. The sender's
 * nickname comes from the app-wide user info. A first-time send also shows a colored tip in the
 * bottom layout. Any tap on the root view closes the screen. onDestroy posts an ActionEvent
 * carrying the amount.
 */
package com.jalsaria.cosmetics;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.jalsaria.cosmetics.entity.UserInfo;
import com.jalsaria.cosmetics.entity.event.ActionEvent;
import com.jalsaria.cosmetics.util.TypefaceUtil;

/**
 * 发送成功 activity
 */
public class RedSendSuccessActivity extends BaseFragmentActivity {
	private ImageView headerImage;
	private TextView ownerName;
	private TextView tipText;
	private TextView moneyText;
	private TextView firstTitle;
	private LinearLayout bottomLayout;

	private String desc;
	private String toName;
	private String money;
	private String imageUrl;
	private boolean firstSend;

	private UserInfo userInfo;

	/*
	 * (non-Javadoc)
	 * @see com.jalsaria.cosmetics.BaseFragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_success);

		RelativeLayout main = (RelativeLayout) findViewById(R.id.main);
		TypefaceUtil.applyTypeface(main, RedSendSuccessActivity.this);

		toName = getIntent().getStringExtra("intent_red_to_name");
		money = getIntent().getStringExtra("intent_red_money");
		desc = getIntent().getStringExtra("intent_red_desc");
		imageUrl = getIntent().getStringExtra("intent_red_image");
		// Defaults to false when the extra is missing, which hides the bottom tip.
		firstSend = getIntent().getBooleanExtra("intent_red_first", false);

		// May be null; the sender part of the header is then left empty.
		userInfo = UIApplication.getInstance().getUserInfo();

		initViews();
	}

	/**
	 * 初始化View
	 */
	private void initViews(){
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		firstTitle = (TextView) findViewById(R.id.first_title);
		headerImage = (ImageView) findViewById(R.id.header_image);
		ownerName = (TextView) findViewById(R.id.red_own_er);
		tipText = (TextView) findViewById(R.id.red_tip);
		moneyText = (TextView) findViewById(R.id.red_money);

		if (!TextUtils.isEmpty(toName)){
			// Builds colored HTML for "sender 给 recipient 的红包". With nickname "A" and toName "B",
			// the text reads A给B的红包, with both names in the accent color.
			String from = "<font color='#ff4666'>" + (userInfo == null ? "" : userInfo.getNickname()) + "</font><font color='#9a9a9a'>给</font>";
			String to = "<font color='#ff4666'>" + toName + "</font><font color='#9a9a9a'>的红包</font>";
			ownerName.setText(Html.fromHtml(from + to));
		}

		// Empty note, amount or image leaves the layout's default content in place.
		if (!TextUtils.isEmpty(desc)){
			tipText.setText(desc);
		}

		if (!TextUtils.isEmpty(money)){
			moneyText.setText(money);
		}

		if (!TextUtils.isEmpty(imageUrl)){
			UIApplication.imageLoader.displayImage(imageUrl, headerImage, UIApplication.circleOptions);
		}

		if (!firstSend){
			bottomLayout.setVisibility(View.GONE);
		}else{
			bottomLayout.setVisibility(View.VISIBLE);
			String tip = "<font color='#9a9a9a'>将此屏截图并以#我的第一次#为话题发微博，并</font>" +
					"<font color='#ff4666'>@示例官方账号</font>" +
					"<font color='#9a9a9a'>，即有机会获得精品礼品奖励哦，快快行动吧！</font>";

			firstTitle.setText(Html.fromHtml(tip));
		}

		// The listener is on the root view, so a tap anywhere not consumed by a child closes the
		// screen.
		findViewById(R.id.main).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * @see com.jalsaria.cosmetics.BaseFragmentActivity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Posted on every close so subscribers learn the sent amount.
		ActionEvent event = new ActionEvent(ActionEvent.ACTION_CHARGE);
		// Carries the amount string as received, which is null if the extra was missing.
		event.setMoney(money);
		EventBus.getDefault().post(event);

		System.gc();
	}
}
