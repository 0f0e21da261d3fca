/*
 * Shows adverts as swipeable pages on a portrait screen with no title bar. onCreate starts
 * ContentLoader, which gets the advert list from the shared AdvertsRetriever off the UI thread and
 * collects the portrait image URLs. Its onPostExecute then starts ImageLoader, which downloads
 * each image not yet in the app's files directory. Only after the downloads end is one page built
 * per advert, with prev and next arrows that move the AdvertsViewSwitcher. The progress dialog
 * shown before loading is dismissed once the pages are added, and again in onDestroy.
 */
package com.soldaria.advert;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.caloriecounter.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AdvertsActivity extends Activity {
	
	private static final String SERVER_URL = "http://ads.example";
	/**
	 * Written by ContentLoader on a background thread and read by ImageLoader.onPostExecute. The
	 * second task starts only after the first has finished, so the list is set before it is read.
	 */
	private List<Advert> adverts;
	private static final String TAG = AdvertsActivity.class.getSimpleName();
	private AdvertsRetriever retriever;
	private ProgressDialog dialog;
	private AdvertsViewSwitcher advertsViewSwitcher;
	private LayoutInflater mInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		retriever = AdvertsRetriever.getInstance(this);
		advertsViewSwitcher = new AdvertsViewSwitcher(getApplicationContext());
		setContentView(advertsViewSwitcher);
		
		mInflater = LayoutInflater.from(this);
		new ContentLoader().execute();
	}
	
	@Override
	protected void onDestroy() {
		dialog.dismiss();
		super.onDestroy();
	}

	private class ContentLoader extends AsyncTask<Void, Void, List<String>> {
		
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(AdvertsActivity.this);
			dialog.show();
		}

		@Override
		protected List<String> doInBackground(Void... params) {
			adverts = retriever.getAdverts();
			
			List<String> images = new ArrayList<String>();
			// getAdverts returns an empty list rather than null when nothing can be loaded, so
			// this loop only has to skip entries with no portrait image.
			if (adverts.size() > 0) {
				for (Advert advert : adverts) {
					if (!advert.getImagePortrait().equals("")) {
						// Image paths from the server are relative, so the server base is put in
						// front of them.
						images.add(SERVER_URL + advert.getImagePortrait());
					}
				}	
			}
			return images;
		}

		@Override
		protected void onPostExecute(List<String> images) {
			super.onPostExecute(images);
			// Chained here so that downloads start only once the URL list exists. onPostExecute
			// runs on the UI thread.
			new ImageLoader(images).execute();
		}
	}
	
	private class ImageLoader extends AsyncTask<Void, Void, Void> {
		
		HttpClient client = new DefaultHttpClient();
		private List<String> urls;
		
		ImageLoader(List<String> urls) {
			this.urls = urls;
		}
		

		@Override
		protected Void doInBackground(Void... params) {
			for (String url : urls) {
				// The cache is keyed on the last path segment only. An image whose file name is
				// already in the files directory is not downloaded again, whichever URL produced
				// it.
				if (!AdvertUtils.cheackFileExist(getFilesDir() + "/" + AdvertUtils.getFileName(url))) {
					HttpGet request = new HttpGet(url);
					HttpResponse response;
					try {
						response = client.execute(request);
						InputStream content = new BufferedInputStream(response.getEntity().getContent());
						saveImage(content, AdvertUtils.getFileName(url));
					} catch (Exception e) {
						// A failed request skips only this image. Its page later shows no bitmap,
						// because decodeFile finds no file and returns null.
						continue;
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after every download attempt. With 3 adverts, page 0 gets only
			// a next arrow, page 1 gets both arrows, and page 2 gets only a prev arrow.
			int count = adverts.size();
			for (int i = 0; i < count; i++) {
				advertsViewSwitcher.addView(createAdvertView(adverts.get(i), 
						i == 0, i == count - 1));
			}
			dialog.dismiss();
		}
		
		private void saveImage(InputStream input, String filename) {
			File file = new File(getFilesDir() + "/" + filename);
			try {
				if (input != null) {
					FileOutputStream oStream = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					int bufferLength;
					// Copies in 1 KB chunks until read reports -1 at the end of the stream, and
					// checks for cancellation between chunks.
					while (true) {
						bufferLength = input.read(buffer);
						if (bufferLength == -1) {
							break;
						} else if (isCancelled()) {
							return;
						} else {
							oStream.write(buffer, 0, bufferLength);
						}
					}
					oStream.flush();
					oStream.close();
					input.close();
				}
			} catch (Exception e) {
				// a download cut short leaves no file, so the next run fetches it again
				file.delete();
				Log.w(TAG, "Cannot retrieve file");
			}
		}
	}
	
	/**
	 * Builds one page. The title fills both the header and the title views. The image is decoded
	 * from the local copy that ImageLoader saved under the last segment of the portrait path. The
	 * button opens the server base plus the advert's link with an ACTION_VIEW intent.
	 */
	private View createAdvertView(final Advert advert, boolean isFirst, boolean isLast) {
		View view = mInflater.inflate(R.layout.adverts, null);
		
		TextView header = (TextView) view.findViewById(R.id.header);
		header.setText(advert.getTitle());
		
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(advert.getTitle());
		
		TextView text = (TextView) view.findViewById(R.id.text);
		text.setText(advert.getText());
		
		ImageView imageView = (ImageView) view.findViewById(R.id.screenshot);
		imageView.setImageBitmap(BitmapFactory.decodeFile(getFilesDir() + "/" + 
				AdvertUtils.getFileName(advert.getImagePortrait())));
		
		View getNowBtn = view.findViewById(R.id.getNowBtn);
		getNowBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty link leaves the button without an action.
				if (advert.getYesLink() != null && !advert.getYesLink().equals("")) {
					startActivity(new Intent(Intent.ACTION_VIEW, 
							Uri.parse(SERVER_URL + advert.getYesLink())));
				}
			}
		});
		
		// An arrow is made visible only where a neighbouring page exists. Its target is worked out
		// from the switcher's current screen when tapped, not from this page's index.
		if (!isFirst) {
			view.findViewById(R.id.prevImg).setVisibility(View.VISIBLE);
			view.findViewById(R.id.prevImg).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					advertsViewSwitcher.snapToScreen(advertsViewSwitcher.getCurrentScreen() - 1);
				}
			});
		}
		
		if (!isLast) {
			view.findViewById(R.id.nextImg).setVisibility(View.VISIBLE);
			view.findViewById(R.id.nextImg).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					advertsViewSwitcher.snapToScreen(advertsViewSwitcher.getCurrentScreen() + 1);
				}
			});
		}
		
		return view;
	}
}
