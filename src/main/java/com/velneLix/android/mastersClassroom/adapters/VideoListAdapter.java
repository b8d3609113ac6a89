/*
 * Fills a ListView with video rows (title and description) and reuses inflated rows through a
 * VideoViewHolder kept as the view's tag. A row click sends the link one of four ways. A
 * YouTube-style link plays through AppUtils when online. A link containing "swf" shows an
 * unsupported-file toast. A link containing "video_frame" opens in WebViewClass2. Any other link
 * opens in VideoPlayerExo over https when online. The last two paths first dismiss the static
 * VideoPlayer.dialog, so that dialog must exist before such a click.
 */
package com.velneLix.android.mastersClassroom.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velneLix.android.mastersClassroom.R;
import com.velneLix.android.mastersClassroom.classes.VideoPlayer;
import com.velneLix.android.mastersClassroom.classes.VideoPlayerExo;
import com.velneLix.android.mastersClassroom.classes.WebViewClass2;
import com.velneLix.android.mastersClassroom.models.VideoItem;
import com.velneLix.android.mastersClassroom.network.NetworkChecker;
import com.velneLix.android.mastersClassroom.utils.AppUtils;

import java.util.List;

public class VideoListAdapter extends BaseAdapter {
	
	Context context;
	LayoutInflater inflater;
	List<VideoItem> items;
	
	public static boolean isYoutubeLink(String url) {
		boolean isYoutube = false;
		
		// An empty URL is rejected before the regex runs.
		if(!url.isEmpty() && url.matches("^(http(s)?:\\/\\/)?((w){3}.)?youtu(be|.be)?(\\.com)?\\/.+") ) {
			isYoutube = true;
		}
		
		return isYoutube;
	}
	
	public VideoListAdapter(Context context, List<VideoItem> items) {
		
		this.context 	= context;
		this.items 		= items;
		
		inflater = LayoutInflater.from(context);
		
	}
	
	public class VideoViewHolder {
		
		RelativeLayout rowLayout;
		TextView titleView;
		TextView descriptionView;
		
		public VideoViewHolder(View view) {
			 
			 titleView = view.findViewById(R.id.video_title);			    	
			 descriptionView = view.findViewById(R.id.video_description);
			 rowLayout = view.findViewById(R.id.video_row);
			
		}
	}
	
	@Override
	public int getCount() {
		
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// Item ids are just positions, so they are not stable across list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		VideoViewHolder holder = null;
		
		// Inflates and tags a new holder only when there is no recycled row. A recycled row reuses
		// the holder from its tag.
		if (convertView == null) {
			
			convertView = inflater.inflate(R.layout.video_dialog_row, null);
			holder 		= new VideoViewHolder(convertView);

			convertView.setTag(holder);
		}
		else {
			holder = (VideoViewHolder) convertView.getTag();
		}

		// The row layout is looked up again on every call, including for recycled rows.
		holder.rowLayout = convertView
				.findViewById(R.id.video_row);

		holder.titleView.setText(this.items.get(position).getTitle());
		holder.descriptionView.setText(this.items.get(position).getDescription());

		View.OnClickListener videoItemClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {

			AppUtils.log(AppUtils.LogLevel.e, "VLA", "View VideoLink" + VideoListAdapter.this.items.get(position).getLink());String link = VideoListAdapter.this.items.get(position).getLink();
				if(isYoutubeLink(link)) {
					if(NetworkChecker.getInstance(VideoListAdapter.this.context).isConnected()) {
						AppUtils.playYoutubeVideo(VideoListAdapter.this.context, link);
					}
					else {
						AppUtils.showToast(context, context.getString(R.string.error_connectivity_details));
					}
				}
				else if(link.contains("swf")) {
					AppUtils.showToast(context, context.getString(R.string.error_file_not_supported));
				}
				else {
					// This path starts the web view without checking connectivity.
					if(link.contains("video_frame")){
						VideoPlayer.dialog.dismiss();
						context.startActivity(new Intent(context, WebViewClass2.class)
									.putExtra("link",link)
									.putExtra("header_text", VideoListAdapter.this.items.get(position).getTitle()));

					}else{

						if(NetworkChecker.getInstance(VideoListAdapter.this.context).isConnected()){
							VideoPlayer.dialog.dismiss();
							Intent intent = new Intent(context, VideoPlayerExo.class);
							if(!link.contains("https")){
								link = link.replace("http", "https");
							}
							intent.putExtra("link",link);
							intent.putExtra("video_name", VideoListAdapter.this.items.get(position).getTitle());
							intent.putExtra("for_video", true);
							context.startActivity(intent);
						}
					else {
						AppUtils.showToast(context, context.getString(R.string.error_connectivity_details));
					}

					}


				}
				
			}
		};
			
		holder.rowLayout.setOnClickListener(videoItemClickListener);
		

		return convertView;
	}
	


}
