/*
 * Builds one pager page: an image view sized from the screenWid and screenHeight arguments,
 * centered, showing the image at the url argument. A tap calls onImageClick on the host, which
 * must be an AiyiSpeakBigImageActivity; the arguments must be set before the view is created.
 */
package com.veltezo.aiyi_android.aiyispeak;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltezo.aiyi_android.R;

/**
 * 大图浏览的一页：按屏幕大小显示参数"url"的图片，点击显示/隐藏顶栏
 */
public class AiyiSpeakBigImageFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_aiyi_speak_big_iv, container, false);
		ImageView iv = (ImageView) v.findViewById(R.id.iv_fragment_image_big);
		Bundle args = getArguments();
		iv.setLayoutParams(new FrameLayout.LayoutParams(args.getInt("screenWid"), args.getInt("screenHeight"), Gravity.CENTER));
		ImageLoader.getInstance().displayImage(args.getString("url"), iv);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((AiyiSpeakBigImageActivity) getActivity()).onImageClick();
			}
		});
		return v;
	}
}
