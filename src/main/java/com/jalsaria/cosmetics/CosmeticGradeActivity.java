/*
 * Lets the user rate a makeup entry with a whole-number star grade and an optional text comment,
 * then POSTs both to the grade endpoint. onCreate reads makeup_id and photo_position from the
 * launching intent. The submit click checks the rating and calls submitGrade, which shows the
 * loading dialog and queues a Volley request. On success the grade is posted as a
 * CosmeticInfoEvent on the default EventBus and the screen closes. On failure the dialog is
 * dismissed and the screen stays open, so the user can submit again.
 */
package com.jalsaria.cosmetics;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;

import com.jalsaria.cosmetics.dialog.LoadingDialog;
import com.jalsaria.cosmetics.entity.event.CosmeticInfoEvent;
import com.jalsaria.cosmetics.util.Toaster;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 微明星给妆容点评：星级（1到5）和可选的评语。成功后发出CosmeticInfoEvent，
 * 全部作品页按photo_position更新该条的星级（从播放页进来时为-1，播放页收到后重新加载妆容）。
 */
public class CosmeticGradeActivity extends BaseFragmentActivity implements View.OnClickListener {

	private String makeupId;
	private int photoPosition;
	private RatingBar gradeBar;
	private EditText gradeContent;
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cosmetic_grade);
		TypefaceUtil.applyTypeface((ViewGroup) findViewById(R.id.main), this);
		makeupId = getIntent().getStringExtra("makeup_id");
		// Defaults to -1 when the caller passes no position; the event carries that value
		// unchanged to its receivers.
		photoPosition = getIntent().getIntExtra("photo_position", -1);
		setTitle("点评");
		gradeBar = (RatingBar) findViewById(R.id.grade_ratingbar);
		gradeContent = (EditText) findViewById(R.id.grade_content);
		dialog = new LoadingDialog(this);
		findViewById(R.id.head_back).setOnClickListener(this);
		findViewById(R.id.grade_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.grade_submit:
			// A rating below 1 means no star was chosen, so the user gets a prompt toast and
			// nothing is sent.
			if (gradeBar.getRating() < 1) {
				Toaster.showToast("请选择星级");
			} else {
				// The float rating is truncated to an int before it becomes a string, so 3.5
				// becomes "3". The same string is sent to the server and carried in the event.
				submitGrade(String.valueOf((int) gradeBar.getRating()));
			}
			break;
		}
	}

	private void submitGrade(final String grade) {
		dialog.setMessage("正在提交...");
		dialog.show();
		StringRequest request = new StringRequest(Request.Method.POST, "https://app.beautyapp.example/api/makeup/grade/",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// The dialog is dismissed first on both the success and error paths, so it
						// never stays up after the request ends.
						dialog.dismiss();
						Toaster.showToast("点评成功");
						EventBus.getDefault().post(new CosmeticInfoEvent(photoPosition, grade));
						finish();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.dismiss();
						// Uses the error's own message when there is one. If the error is null or
						// its message is empty, it falls back to a fixed network-problem text.
						Toaster.showToast(error != null && !TextUtils.isEmpty(error.getMessage()) ? error.getMessage() : "网络不给力");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("makeup_id", makeupId);
				params.put("grade", grade);
				params.put("comment_content", gradeContent.getText().toString());
				return params;
			}
		};
		addRequest("CosmeticGradeActivity_doGrade", request);
	}
}
