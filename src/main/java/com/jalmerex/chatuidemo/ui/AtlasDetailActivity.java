/*
 * Shows a picture gallery for one news item. onCreate reads the item and a title from the intent
 * extras and decides whether images may be fetched. It then runs initView, initData and
 * initViewPager in that order: the text views must exist before initData fills them, and initData
 * must parse the item's JSON content into the pictures list before the pager adapter reads it.
 * Each page loads its image through the shared Universal Image Loader. When loading is off and the
 * image is not already on disk, a placeholder appears, and tapping it fetches the real picture
 * through reloadImg.
 */
package com.jalmerex.chatuidemo.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalmerex.chatuidemo.AppConfig;
import com.jalmerex.chatuidemo.AppContext;
import com.jalmerex.chatuidemo.R;
import com.jalmerex.chatuidemo.bean.AppListItemNews;
import com.jalmerex.chatuidemo.bean.Picture;
import com.jalmerex.chatuidemo.utils.StringUtils;
import com.jalmerex.chatuidemo.widget.ImageShowViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class AtlasDetailActivity extends BaseActivity {

	private TextView page_title, page_number,page_introduce;
	private ImageShowViewPager image_pager;
	private String title;
	/**
	 * Process-wide singleton, so its disk cache is shared across the app and may already hold
	 * pictures.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
	/**
	 * Replaced in initData by the parsed list, which Gson returns as null for empty content; the
	 * page listener and the adapter read it by position.
	 */
	private List<Picture> pictures = new ArrayList<Picture>();
	private boolean isLoadImg = true;

	private AppListItemNews news = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atlas_detail);
		Bundle bundle = getIntent().getExtras();
		news = (AppListItemNews) bundle.getSerializable("news");
		title = bundle.getString("title");
		TextView titleView = (TextView) findViewById(R.id.back_actionbar_title);
		titleView.setText(title);
		// Failed or empty URLs show the failure drawable, results are cached on disk, RGB_565 uses
		// two bytes per pixel to save memory, and images fade in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_full_image_failed)
				.showImageOnFail(R.drawable.ic_full_image_failed)
				.resetViewBeforeLoading(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		// 设置是否需要加载图片
		if (1 == ((AppContext) getApplication()).getNetworkType()) {
			isLoadImg = true;
		} else {
			// Off network type 1, only an explicit "false" disables loading; a missing setting
			// keeps the default true.
			String isLoadImgSet = AppConfig.getAppConfig(this).get("isLoadImg");
			if (isLoadImgSet != null && isLoadImgSet.equals("false")) {
				isLoadImg = false;
			}
		}
		initView();
		initData();
		initViewPager(savedInstanceState);
	}

	public void forClick(View v) {

	}

	private void initData() {
		// The content must be a JSON array of Picture objects; a malformed string makes Gson
		// throw.
		this.pictures = new Gson().fromJson(news.getContent(),
				new TypeToken<List<Picture>>() {
				}.getType());
		// 没有图片时不显示首张图片信息
		if (pictures == null || pictures.isEmpty()) {
			return;
		}
		// The first page's text is filled here, and the page listener updates it on later page
		// changes; with five pictures this reads 1/5.
		page_number.setText("1/" + pictures.size());
		page_title.setText(StringUtils.isEmpty(pictures.get(0).getTitle()) ? ""
				: pictures.get(0).getTitle());		
		page_introduce.setText(StringUtils.isEmpty(pictures.get(0).getText()) ? ""
				: pictures.get(0).getText());
		// Lets a long introduction scroll inside its TextView.
		page_introduce.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

	private void initView() {
		image_pager = (ImageShowViewPager) findViewById(R.id.image_pager);
		page_title = (TextView) findViewById(R.id.atlas_detail_title);
		page_number = (TextView) findViewById(R.id.page_number);
		page_introduce = (TextView) findViewById(R.id.atlas_detail_introduce);
		image_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Positions are zero-based, so position 2 of 5 pictures shows 3/5; missing titles
				// or texts are shown as empty strings.
				page_number.setText(new StringBuilder().append(position + 1)
						.append("/").append(pictures.size()).toString());
				page_title
						.setText(StringUtils.isEmpty(pictures.get(position)
								.getTitle()) ? "" : pictures.get(position)
								.getTitle());
				page_introduce
				.setText(StringUtils.isEmpty(pictures.get(position)
						.getText()) ? "" : pictures.get(position).getText());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	private void initViewPager(Bundle savedInstanceState) {
		// With no pictures no adapter is set, so the pager stays empty and the text views keep
		// their layout values.
		if (pictures != null && pictures.size() != 0) {
			image_pager.setAdapter(new ImagePagerAdapter());
		}
		if (savedInstanceState != null) {
			// A saved state without the key unlocks the pager; with no saved state at all,
			// setLocked is not called.
			boolean isLocked = savedInstanceState.getBoolean("isLocked", false);
			image_pager.setLocked(isLocked);
		}
	}

	/**
	 * 重新加载图片
	 */
	private void reloadImg(String path, final PhotoView imageView,
			final ProgressBar spinner) {
		// Called from a placeholder's tap. It loads the real URL into the same view; on success it
		// stretches the view to its parent and enables zoom, and on failure it leaves zoom off.
		imageLoader.displayImage(path, imageView, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						spinner.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						spinner.setVisibility(View.GONE);
						imageView.setZoomable(false);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						spinner.setVisibility(View.GONE);
						FrameLayout.LayoutParams laParams = (FrameLayout.LayoutParams) imageView
								.getLayoutParams();
						laParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
						laParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
						imageView.setLayoutParams(laParams);
						imageView.setZoomable(true);
					}
				});
	}

	private class ImagePagerAdapter extends PagerAdapter {
		private LayoutInflater inflater = getLayoutInflater();
		private Drawable mDefaultImageDrawable = getResources().getDrawable(
				R.drawable.ic_full_image_failed);

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view that instantiateItem returned as the key object.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return pictures.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.atlas_detail_item,
					view, false);
			assert imageLayout != null;
			final PhotoView imageView = (PhotoView) imageLayout
					.findViewById(R.id.full_image);
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.progress);
			// Picture URLs are joined to the site host with a slash, so pic/1.jpg is requested as
			// the site host followed by /pic/1.jpg.
			final String picUrl = String.format("%s/%s", "http://www.schoolsite.example",pictures.get(
					position).getUrl());
			// A picture already in the disk cache is shown even when loading is off, because it is
			// read from disk.
			if (isLoadImg || imageLoader.getDiskCache().get(picUrl) != null) {
				imageLoader.displayImage(picUrl, imageView, options,

						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								spinner.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								spinner.setVisibility(View.GONE);
								// Failed pictures keep zoom off, and the options show the failure
								// drawable instead.
								imageView.setZoomable(false);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								spinner.setVisibility(View.GONE);
								// Loaded pictures fill the frame and become zoomable.
								FrameLayout.LayoutParams laParams = (FrameLayout.LayoutParams) imageView
										.getLayoutParams();
								laParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
								laParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
								imageView.setLayoutParams(laParams);
								imageView.setZoomable(true);
							}
						});
			} else {
				// The placeholder comes from the app's assets; once it has loaded, a tap runs
				// reloadImg for the real URL.
				imageLoader.displayImage(
						"assets://big_reload_img.png",
						imageView,
						options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								spinner.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								spinner.setVisibility(View.GONE);
								imageView.setZoomable(false);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								spinner.setVisibility(View.GONE);
								// Zoom stays off on the placeholder; it is turned on only when
								// reloadImg finishes loading the real picture.
								imageView.setZoomable(false);
								imageView
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												reloadImg(picUrl, imageView,
														spinner);
											}
										});
							}
						});
			}
			// Inserts the page into the container and returns the same view as the page's key
			// object, which isViewFromObject compares by equals.
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

	}
}
