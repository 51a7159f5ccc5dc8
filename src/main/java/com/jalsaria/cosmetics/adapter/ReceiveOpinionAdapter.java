/*
 * Lists received ratings: each row shows the rating time, a colored sentence with the course title
 * and rater's nickname, an optional written comment, and one star per grade point. getView reuses
 * rows through OpinionHolder, bindData fills the text and visibility, and drawStars rebuilds the
 * star row from scratch on each bind. Rows get no click handling here.
 */
package com.jalsaria.cosmetics.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.entity.ReceiveOpnion;
import com.jalsaria.cosmetics.util.DensityUtils;
import com.jalsaria.cosmetics.util.TimeUtil;
import com.jalsaria.cosmetics.util.TypefaceUtil;

import java.util.List;

public class ReceiveOpinionAdapter extends BaseAdapter {
	private Context context;
	private List<ReceiveOpnion> opinions;
	
	class OpinionHolder{
		LinearLayout starLayout;
		TextView timeText;
		TextView contentText;
		TextView contentDetailText;
		LinearLayout optionLayout;
		
	}
	public ReceiveOpinionAdapter(Context context, List<ReceiveOpnion> opinions) {
		this.context = context;
		this.opinions = opinions;
	}
	@Override
	public int getCount() {
		return opinions.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private void bindViews(OpinionHolder holder,View v){
		holder.timeText=(TextView) v.findViewById(R.id.opnion_time);
		holder.contentText=(TextView) v.findViewById(R.id.opnion_content);
		holder.contentDetailText=(TextView) v.findViewById(R.id.opnion_content_content);
		holder.starLayout=(LinearLayout) v.findViewById(R.id.star_layout);
		holder.optionLayout=(LinearLayout) v.findViewById(R.id.option_layout);
		LinearLayout mainLayout=(LinearLayout)v.findViewById(R.id.opnion_main);
		// The cast requires an Activity context; the typeface is applied once per inflated row.
		TypefaceUtil.applyTypeface(mainLayout, (Activity) context);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OpinionHolder holder;
		if(convertView==null){
			holder=new OpinionHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.adapter_receive_opnion, null);
			bindViews(holder, convertView);
			convertView.setTag(holder);
		}else{
			holder=(OpinionHolder) convertView.getTag();
		}
		ReceiveOpnion opnion=opinions.get(position);
		bindData(holder,opnion);
		return convertView;
	}
	
	private void bindData(OpinionHolder holder,ReceiveOpnion opnion){
		// Month and day with hour and minute, with no year.
		holder.timeText.setText(TimeUtil.formatTimestamp("MM月dd日 HH:mm", opnion.getGrade_time()));
		holder.contentText.setText(contentText(opnion));
		// The detail block shows only for non-empty comment content and is hidden otherwise, so a
		// recycled row drops the previous entry's text block.
		if(!TextUtils.isEmpty(opnion.getComment_content())){
			holder.optionLayout.setVisibility(View.VISIBLE);
			holder.contentDetailText.setText(opnion.getComment_content());
		}else{
			holder.optionLayout.setVisibility(View.GONE);
		}
		drawStars(holder, opnion);
	}
	
	private void drawStars(OpinionHolder holder,ReceiveOpnion opnion){
		int grade=opnion.getGrade();
		// Clearing first is needed because a recycled row still holds the previous entry's stars;
		// without it stars would pile up across binds.
		holder.starLayout.removeAllViews();
		// A grade of 3 adds three stars; a grade of zero or below adds none and leaves the layout
		// empty.
		for(int i=0;i<grade;i++){
			ImageView star=new ImageView(context);
			// Each star is 15dp square with a 5dp left margin, converted to pixels for the screen
			// density.
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(DensityUtils.dipToPx(context, 15.0F), DensityUtils.dipToPx(context, 15.0F));
			star.setLayoutParams(params);
			params.leftMargin=DensityUtils.dipToPx(context, 5.0F);
			star.setScaleType(ImageView.ScaleType.CENTER_CROP);
			star.setImageResource(R.drawable.icon_star_selected);
			holder.starLayout.addView(star);
		}
	}
   
	
	/**
	 * Joins a black clause around the course title, the nickname in pink and a black closing
	 * phrase, then parses them as HTML so each part keeps its color.
	 */
	private Spanned contentText(ReceiveOpnion opnion){
		String course="<font color='#000000'>你在《" + opnion.getCourse_title()
				+ "》上传的妆容，微明星</font>";
		String nickname="<font color='#ff4666'>" + opnion.getNickname() + "</font>";
		String option="<font color='#000000'>给你点评:</font>";
		return Html.fromHtml(course+nickname+option);
	}
}
