/*
 * Adapter that gives a list or grid one cell per mustache in a single pack. Each cell shows the
 * mustache title in upper case over a thumbnail background. The background is the mustache
 * drawable when the pack is bought or the adapter is in buying mode, and the lock drawable
 * otherwise. Inflated rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.welreto.mustachebashpremium.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welreto.mustachebashpremium.logic.MustachePack;
import com.welreto.mustachebashpremium.logic.Stache;
import com.welreto.mustachebashpremiumnewapp.R;

import java.util.ArrayList;
import java.util.List;

public class MustacheListAdapter extends BaseAdapter {

    private Context context;
    private MustachePack mustachePack;
    private List<Stache> items = new ArrayList<Stache>();
    /**
     * When true, the real mustache drawable is shown even for a pack that is not bought, so a
     * purchase screen can preview the contents.
     */
    private boolean displayForBuying;

    public MustacheListAdapter(Context ctx, MustachePack pack, boolean displayForBuying) {
        this.context = ctx;
        this.mustachePack = pack;
        // The list is fetched from the pack once, here; getItem and getView index into it.
        this.items = mustachePack.getStaches();
        this.displayForBuying = displayForBuying;
    }

    public int getCount() {
        // The count is read from the pack on every call, and positions up to this count are passed
        // to getItem and getView, so items must hold at least this many entries.
        return mustachePack.getStaches().size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever entries move in the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder vh;
        // A null convertView means there is no recycled row, so one is inflated and its child
        // lookups are cached in the tag; recycled rows skip findViewById.
        if (convertView == null) {
            vh = new ViewHolder();

            convertView = layoutInflater.inflate(R.layout.mustache_grid_item, null);

            vh.thumbnail = (FrameLayout) convertView.findViewById(R.id.thumbnail_frame);
            vh.titleText = (TextView) convertView.findViewById(R.id.title_text);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        Stache stache = items.get(position);

        // The title must be non-null, since toUpperCase is called on it directly.
        vh.titleText.setText(stache.getTitle().toUpperCase());
        try {
            // For example, bought false with displayForBuying true shows the mustache, while false
            // with false shows the lock drawable.
            if(mustachePack.isBought() || displayForBuying){
                vh.thumbnail.setBackgroundDrawable(stache.getStacheDrawable());
            }else{
                vh.thumbnail.setBackgroundDrawable(stache.getLockDrawable());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        vh.id = position;

        return convertView;
    }

    class ViewHolder {
        FrameLayout thumbnail;
        TextView titleText;
        int id;
    }

    public MustachePack getMustachePack() {
        return mustachePack;
    }
}
