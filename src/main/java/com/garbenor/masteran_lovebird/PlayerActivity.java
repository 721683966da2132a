package com.garbenor.masteran_lovebird;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * What the six player screens do alike: they have their playlist manager load (or, the first
 * time, expand and save) their playlist, list its tracks, and show a track's info on a tap.
 * Dialog 2 is the track info, dialog 3 the progress while it is fetched.
 */
abstract class PlayerActivity extends Activity {

    private static final String EXTRA_PREFIX = "com.garbenor.masteran_lovebird.PlaylistManager.extra.";

    /** Text of dialog 2, made from the screen's info fields. */
    String infoText = "";

    private final List<AudioItem> tracks = new ArrayList<AudioItem>();

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setPadding(24, 24, 24, 24);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final AudioItem item = tracks.get(position);
            ((TextView) holder.itemView).setText(item.title);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialog(3);
                    AudioInfoFetcher.fetch(item, infoCallback(item));
                }
            });
        }

        @Override
        public int getItemCount() {
            return tracks.size();
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((prefix() + "broadcast.PLAYLIST_NOT_LOADED").equals(intent.getAction())) {
                setPlaylist(new Playlist(PlayerActivity.this.getClass().getSimpleName(), getTitle().toString()));
                startService(new Intent(prefix() + "action.EXPAND", null, PlayerActivity.this, manager())
                        .putExtra(EXTRA_PREFIX + "FILES_RES_ID", R.array.playlist_files)
                        .putExtra(EXTRA_PREFIX + "TITLES_RES_ID", R.array.playlist_titles)
                        .putExtra(EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", R.array.playlist_descriptions)
                        .putExtra(EXTRA_PREFIX + "TRACK_TYPES_RES_ID", R.array.playlist_track_types)
                        .putExtra(EXTRA_PREFIX + "FILENAME", playlistFilename())
                        .putExtra(EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", true));
            } else {
                Playlist playlist = playlist();
                tracks.clear();
                if (playlist != null) {
                    tracks.addAll(playlist.tracks);
                }
                adapter.notifyDataSetChanged();
            }
        }
    };

    /** The playlist manager service of this screen. */
    abstract Class<?> manager();

    /** The manager's prefix of its action and broadcast names, ending in a period. */
    abstract String prefix();

    abstract Intent loadIntent(String filename);

    /** The manager's current playlist. */
    abstract Playlist playlist();

    abstract void setPlaylist(Playlist playlist);

    /** This screen's own callback for the info of the item. */
    abstract AudioInfoFetcher.Callback infoCallback(AudioItem item);

    /** The ready flag: dialog 2 is made only while it is set. */
    abstract boolean infoReady();

    private String playlistFilename() {
        return getFilesDir() + "/" + getClass().getSimpleName() + ".playlist";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new ColumnGridLayoutManager(this, 2));
        list.setAdapter(adapter);
        setContentView(list);

        IntentFilter filter = new IntentFilter();
        filter.addAction(prefix() + "broadcast.PLAYLIST_LOADED");
        filter.addAction(prefix() + "broadcast.PLAYLIST_NOT_LOADED");
        filter.addAction(prefix() + "broadcast.PLAYLIST_EXPANDED");
        // The managers send their broadcasts in the default category
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        startService(loadIntent(playlistFilename()));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 3) {
            ProgressDialog progress = new ProgressDialog(this);
            progress.setIndeterminate(true);
            progress.setMessage(getString(R.string.getting_track_info));
            return progress;
        }
        if (id == 2 && infoReady()) {
            return new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info)
                    .setMessage(infoText)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
        return super.onCreateDialog(id);
    }

    /** Runs on the fetch thread with what the fetch found. */
    void onAudioInfo(AudioInfo info, Runnable failure, Runnable fallback, TrackInfoListener listener) {
        if (info == null) {
            runOnUiThread(failure);
        } else if (info.length == -1) {
            runOnUiThread(fallback);
        } else {
            AudioInfoFetcher.fetchTrackInfo(info, listener);
        }
    }

    /** Makes the text of dialog 2, one line a field, leaving out the empty ones. */
    void makeInfoText(String... fields) {
        StringBuilder text = new StringBuilder();
        for (String field : fields) {
            if (!TextUtils.isEmpty(field)) {
                text.append(text.length() > 0 ? "\n" : "").append(field);
            }
        }
        infoText = text.toString();
    }

    /** Shows the artist as the action bar's subtitle while the ready flag is set. */
    void showArtist(boolean ready, String artist) {
        ActionBar actionBar = getActionBar();
        if (ready && actionBar != null) {
            actionBar.setSubtitle(artist);
        }
    }
}
