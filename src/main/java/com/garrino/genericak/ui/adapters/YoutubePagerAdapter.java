/*
 * Pages through a list of video entries. The state-saving pager adapter creates one
 * YoutubePageFragment per entry on demand. setYoutubePlaylist swaps the list, and because
 * getItemPosition always returns POSITION_NONE, every swap rebuilds all pages.
 */
package com.garrino.genericak.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garrino.genericak.model.YoutubeData;
import com.garrino.genericak.ui.fragments.YoutubePageFragment;

import java.util.ArrayList;
import java.util.List;

public class YoutubePagerAdapter extends FragmentStatePagerAdapter {

    private List<YoutubeData> youtubePlaylist;

    public YoutubePagerAdapter(FragmentManager fm, List<YoutubeData> youtubePlaylist) {
        super(fm);
        
        // A null list becomes an empty one, so getCount returns 0 and no page is requested.
        if(youtubePlaylist == null) {
            this.youtubePlaylist = new ArrayList<>();
        }
        else {
            this.youtubePlaylist = youtubePlaylist;
        }
    }

    @Override
    public Fragment getItem(int position) {
        // The pager only asks for positions from 0 to getCount() - 1, so the get stays in range.
        return YoutubePageFragment.newInstance(youtubePlaylist.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        // Always report items as removed so that notifyDataSetChanged rebuilds every page
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return youtubePlaylist.size();
    }

    public void setYoutubePlaylist(List<YoutubeData> youtubePlaylist) {
        this.youtubePlaylist = youtubePlaylist;
        notifyDataSetChanged();
    }
}
