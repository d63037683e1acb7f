/*
 * A RecyclerView adapter that shows each playlist item as a row with a title, an optional
 * description and a play marker on the current track. Rows are inflated from a layout id given at
 * construction. Each ViewHolder finds its views by id and forwards clicks and context-menu
 * creation, with the adapter position, to the listeners passed to the constructor. setPlaylist
 * swaps the data and rebinds every row.
 */
package org.syroren.Gazimustafakemal;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.ViewHolder> {

    private static final String TAG = "AudioAdapter";

    private Playlist playlist;
    private String defaultTitle;
    private LayoutInflater inflater;
    private final int layoutResourceId;
    private ItemClickListener mItemClickListener;
    private CreateContextMenuListener mCreateContextMenuListener;
    private boolean stripHtmlFromDescriptionText;

    public AudioAdapter(Context context, ItemClickListener itemClickListener, CreateContextMenuListener createContextMenuListener, Playlist playlist, int layoutResourceId) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.layoutResourceId = layoutResourceId;
        // A format string with one integer slot, used to number untitled tracks.
        defaultTitle = context.getResources().getString(R.string.track_n);
        this.mItemClickListener = itemClickListener;
        this.mCreateContextMenuListener = createContextMenuListener;
    }

    public Object getItem(int position) {
        return (playlist != null) ? playlist.getItem(position) : null;
    }

    @Override
    public int getItemCount() {
        return (playlist != null) ? playlist.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        if ((this.playlist != null) && (viewHolder != null)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                if (viewHolder.title != null) {
                    String title = item.getTitle();
                    if (title != null && title.length() > 0) {
                        viewHolder.title.setText(title);
                    } else {
                        // Example: an untitled third item in a five-item list gets the format
                        // applied to 3, for instance "Track 3" with the fallback pattern. A lone
                        // untitled item uses the single-track string instead.
                        if (this.getItemCount() > 1) {
                            viewHolder.title.setText(String.format((defaultTitle != null) ? defaultTitle : "Track %d", position + 1));
                        } else {
                            viewHolder.title.setText(R.string.single_track_default_title);
                        }
                    }
                }
                if (viewHolder.description != null) {
                    // Html.fromHtml(...).toString() turns markup into plain text and drops
                    // styling. An empty or null description hides the view with GONE, so the row
                    // collapses.
                    if (stripHtmlFromDescriptionText) {
                        if (item.getDescription() != null && item.getDescription().length() > 0) {
                            viewHolder.description.setText(Html.fromHtml(item.getDescription()).toString());
                            viewHolder.description.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.description.setText("");
                            viewHolder.description.setVisibility(View.GONE);
                        }
                    } else {
                        if (item.getDescription() != null && item.getDescription().length() > 0) {
                            viewHolder.description.setText(item.getDescription());
                            viewHolder.description.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.description.setText("");
                            viewHolder.description.setVisibility(View.GONE);
                        }
                    }
                }
                if (viewHolder.play_marker != null) {
                    // The icon mirrors the player state stored on the playlist: stop for Stopped,
                    // pause for Paused, play for anything else.
                    if (playlist.isCurrentTrack(position)) {
                        if (playlist.getPlayerState() == AudioService.State.Stopped) {
                            viewHolder.play_marker.setImageResource(R.drawable.ic_stop_black_24dp);
                        } else if (playlist.getPlayerState() == AudioService.State.Paused) {
                            viewHolder.play_marker.setImageResource(R.drawable.ic_pause_circle_outline_black_24dp);
                        } else {
                            viewHolder.play_marker.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
                        }
                        viewHolder.play_marker.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE, unlike GONE, keeps the marker's space in the layout on rows
                        // that are not current.
                        viewHolder.play_marker.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                // A null item shows an error text in place of a title.
                if (viewHolder.title != null) {
                    viewHolder.title.setText("Error: item " + position + " is null");
                }
                if (viewHolder.description != null) {
                    viewHolder.description.setText("");
                }
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutResourceId, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * notifyDataSetChanged rebinds every visible row, so the counts and markers reflect the new
     * playlist.
     */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    public void setStripHtmlFromDescriptionText(boolean strip) {
        // The flag is read at bind time and reaches rows that are already visible only after they
        // are rebound.
        stripHtmlFromDescriptionText = strip;
    }

    public interface CreateContextMenuListener {
        void createContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, int position);
    }

    public interface ItemClickListener {
        void itemClicked(int position);
    }

    /**
     * An inner, non-static class, so it can reach the adapter's listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

        TextView title = null;
        TextView description = null;
        ImageView play_marker = null;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnCreateContextMenuListener(this);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            play_marker = itemView.findViewById(R.id.play_marker);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while a removal awaits
            // layout; the value is passed to the listener unchanged.
            int myPosition = getAdapterPosition();
            mItemClickListener.itemClicked(myPosition);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            int myPosition = getAdapterPosition();
            mCreateContextMenuListener.createContextMenu(menu, v, menuInfo, myPosition);
        }
    }
}
