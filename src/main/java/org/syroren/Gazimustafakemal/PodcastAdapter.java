/*
 * Binds each entry of a Playlist to a RecyclerView row inflated from a layout chosen by the
 * caller. Each row can show a title, duration with description, a play, pause or stop marker for
 * the current track, a relative publish date, and a status line looked up in AudioCache by the
 * item's file. Row taps and context-menu requests are passed with the adapter position to the two
 * listeners given to the constructor. setPlaylist and setAudioCache replace their source and call
 * notifyDataSetChanged so that every row is bound again. A null playlist gives zero rows.
 */
package org.syroren.Gazimustafakemal;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

public class PodcastAdapter extends RecyclerView.Adapter<PodcastAdapter.ViewHolder> {

	private static final String TAG = PodcastAdapter.class.getSimpleName();
    private LayoutInflater inflater;
	private ItemClickListener mItemClickListener;
	private CreateContextMenuListener mCreateContextMenuListener;
	private Playlist playlist;
    private AudioCache audioCache;
	private final int layoutResourceId;
	/**
	 * Defaults to false, so descriptions are shown as raw text until
	 * setStripHtmlFromDescriptionText(true) is called.
	 */
	private boolean stripHtmlFromDescriptionText;


	// Parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        public void itemClicked(int position);
    }
	// Parent activity will implement this method to respond to context menu creation
	public interface CreateContextMenuListener {
		public void createContextMenu(ContextMenu menu, View v,
									  ContextMenu.ContextMenuInfo menuInfo, int position);
	}

	//Constructor
    public PodcastAdapter(Context context, ItemClickListener itemClickListener, CreateContextMenuListener createContextMenuListener, Playlist playlist, AudioCache audioCache, final int layoutResourceId)
    {
        this.inflater=LayoutInflater.from(context);
        this.playlist=playlist;
        this.audioCache=audioCache;
        this.layoutResourceId=layoutResourceId;
		this.mItemClickListener=itemClickListener;
		this.mCreateContextMenuListener=createContextMenuListener;
    }


	//returns the number of rows
	@Override
	public int getItemCount()
	{
		// With no playlist the list has no rows, so onBindViewHolder is never asked for a
		// position.
		if (this.playlist!=null) {
			return this.playlist.size();
		}
		return 0;
	}

    public void setAudioCache(AudioCache audioCache)
    {
        this.audioCache=audioCache;
        notifyDataSetChanged();
    }

    public void setPlaylist(Playlist playlist)
    {
        this.playlist=playlist;
        //playlist has changed, so update adapter
        notifyDataSetChanged();
    }
    /**
     * Not part of the RecyclerView.Adapter contract; it returns null when no playlist is set.
     */
    public Object getItem(int i) {
		if (this.playlist!=null) {
			return this.playlist.getItem(i);
		}
		return null;
	}

	/**
	 * Uses the position as the id, so an item's id changes when items before it are added or
	 * removed.
	 */
	@Override
	public long getItemId(int i) {
		return i;
	}

	//bind the row you want to show
	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int i) {

		// A playlist set to null after rows were created leaves those rows unchanged.
		if (this.playlist==null) return;

		if (viewHolder==null) {
			return;
		}

		//get the root item to display for this row
        AudioItem audioItem=this.playlist.getItem(i);

        if (audioItem!=null) {

			//set title text
			if (viewHolder.title!=null) {
				viewHolder.title.setText(audioItem.getTitle());
			}

            if (viewHolder.description !=null) {
				// Combines duration and description. When both are non-empty the text is duration
				// + " - " + description; when only one is non-empty, that one is shown alone; when
				// neither is, the text is empty. The extra 3 in the capacity is for the separator.
				String duration="";
				String description="";
				// A zero or negative duration is left out rather than formatted.
				if (audioItem.getDuration()>0) {
					duration = MathUtils.formatCounterString(audioItem.getDuration());
				}
				if (audioItem.getDescription()!=null) {
					if (this.stripHtmlFromDescriptionText) {
						description= Html.fromHtml(audioItem.getDescription()).toString();
					}
					else {
						description=audioItem.getDescription();
					}
				}
				StringBuilder builder = new StringBuilder(duration.length() + description.length() + 3);
				builder.append(duration);
				if (description.length()>0) {
					if (duration.length() > 0) {
						builder.append(" - ");
					}
					builder.append(description);
				}

				//set duration and description text
				viewHolder.description.setText(builder);
            }

			if (viewHolder.play_marker!=null) {
				// Only the current track gets a marker icon, chosen from the player state; any
				// state other than Stopped or Paused shows the play icon.
				if (this.playlist.isCurrentTrack(i)) {
					if (this.playlist.getPlayerState() == AudioService.State.Stopped) {
						viewHolder.play_marker.setImageResource(R.drawable.ic_stop_black_24dp);
					} else if (this.playlist.getPlayerState() == AudioService.State.Paused) {
						viewHolder.play_marker.setImageResource(R.drawable.ic_pause_circle_outline_black_24dp);
					} else {
						viewHolder.play_marker.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
					}
					viewHolder.play_marker.setVisibility(View.VISIBLE);
				}
				else {
					// INVISIBLE keeps the marker's space in the layout, so row text does not shift
					// when the current track changes.
					viewHolder.play_marker.setVisibility(View.INVISIBLE);
				}
			}

			Date contentPublishDate=null;
			// The raw date string is shown first. It is replaced by a relative span with minute
			// resolution when DateHelper can parse it, and kept when parsing fails.
			if (viewHolder.date!=null) {
				viewHolder.date.setText(audioItem.getDate());
			}
			if (viewHolder.date!=null && audioItem.getDate()!=null && audioItem.getDate().length()>0) {
				contentPublishDate= DateHelper.parseDate(audioItem.getDate());
				Date currentDate=new Date();

				if (contentPublishDate!=null) {
					viewHolder.date.setText(DateUtils.getRelativeTimeSpanString(contentPublishDate.getTime(), currentDate.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString());
				}
				else {
					viewHolder.date.setText(audioItem.getDate());
				}
			}

            //update status info
			if (viewHolder.status !=null && this.audioCache!=null) {
				// Status text depends on the cache state recorded for the item's file.
				CacheItem.Status status = this.audioCache.getStatus(audioItem.getFile());
				if (status == CacheItem.Status.PAUSED) {
					Context context=viewHolder.status.getContext();
                    int seek=this.audioCache.getSeek(audioItem.getFile());
                    if (seek>0) {
						int durationSeconds=audioItem.getDuration();
						if (durationSeconds>0) {
							// The seek position is in milliseconds and the duration in seconds, so
							// seek / 1000 truncates to whole seconds. For example, seek 90500 with
							// duration 181 gives getPercentString(90, 181).
							viewHolder.status.setText(context.getString(R.string.paused_at_x_with_percent, MathUtils.formatCounterStringFromMillisecs(seek), MathUtils.getPercentString(seek / 1000, durationSeconds)));
						}
						else {
							viewHolder.status.setText(context.getString(R.string.paused_at_x, MathUtils.formatCounterStringFromMillisecs(seek)));
						}
                    }
                    else {
						//can't show position, so just show generic status text
                        viewHolder.status.setText(status.toString(context));
                    }
				}
				else if (status == CacheItem.Status.STOPPED) {
					// STOPPED with a saved position uses the same paused-at strings as PAUSED;
					// without a position it shows nothing, not the generic status.
					Context context=viewHolder.status.getContext();
					int seek=this.audioCache.getSeek(audioItem.getFile());
					if (seek>0) {
						int durationSeconds=audioItem.getDuration();
						if (durationSeconds>0) {
							viewHolder.status.setText(context.getString(R.string.paused_at_x_with_percent, MathUtils.formatCounterStringFromMillisecs(seek), MathUtils.getPercentString(seek / 1000, durationSeconds)));
						}
						else {
							viewHolder.status.setText(context.getString(R.string.paused_at_x, MathUtils.formatCounterStringFromMillisecs(seek)));
						}
					}
					else {
						//can't show position, so just set empty string
						viewHolder.status.setText("");
					}
				}
				else if (status == CacheItem.Status.READY || status == CacheItem.Status.ERROR || status == CacheItem.Status.CANCELLED) {
					viewHolder.status.setText("");
				}
				else {
					//show generic status
					viewHolder.status.setText(status.toString(viewHolder.status.getContext()));
				}
			}
			else {
				// Without a cache the status is cleared, so a recycled row does not keep text from
				// a previous item.
				if (viewHolder.status !=null) {
					viewHolder.status.setText("");
				}
			}
        }
        else {
            // A null item shows an error title with its position and an empty description; the
            // marker, date and status views keep whatever they last held.
            if (viewHolder.title!=null) {
                viewHolder.title.setText("Error: item "+String.valueOf(i)+" is null");
            }
            if (viewHolder.description !=null) {
				viewHolder.description.setText("");
            }
        }
	}

	//inflates a new view and hold ref
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		// attachToRoot is false because RecyclerView attaches the row itself; this inflates
		// through the parent's context, not the stored inflater.
		final View view =
				LayoutInflater
						.from(viewGroup.getContext())
						.inflate(this.layoutResourceId, viewGroup, false);
		return new ViewHolder(view);
	}


	//create viewholder class with OnClickListener
	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
		TextView title = null;
		TextView description = null;
		TextView duration=null;
        TextView status=null;
		TextView date=null;
		ImageView play_marker=null;

		//constructor
		public ViewHolder(View itemView) {
			super(itemView);
			itemView.setOnClickListener(this);
			itemView.setOnCreateContextMenuListener(this);
			// Any of these views may be absent from the layout and stay null; onBindViewHolder
			// checks each one before using it.
			this.title= itemView.findViewById(R.id.title);
			this.description= itemView.findViewById(R.id.description);
			this.status= itemView.findViewById(R.id.status);
			this.date= itemView.findViewById(R.id.date);
			this.play_marker=itemView.findViewById(R.id.play_marker);
		}

		//OnClick listener for view
		@Override
		public void onClick(View v) {
			// The position can be RecyclerView.NO_POSITION (-1) while the row has no position, and
			// it is passed to the listener unchanged.
			int elementId = this.getAdapterPosition();
			mItemClickListener.itemClicked(elementId);
		}

		//context menu listener for view
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			int elementId = this.getAdapterPosition();
			mCreateContextMenuListener.createContextMenu(menu, v, menuInfo, elementId);
		}

	}

	/**
	 * Does not call notifyDataSetChanged, so only rows bound after this call reflect the new
	 * setting.
	 */
	public void setStripHtmlFromDescriptionText(boolean strip) {
		this.stripHtmlFromDescriptionText=strip;
	}
}
