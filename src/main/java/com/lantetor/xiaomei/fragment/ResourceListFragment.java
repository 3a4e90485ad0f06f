package com.lantetor.xiaomei.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.activities.DownFileActivity;
import com.lantetor.xiaomei.adapter.ResourceListAdapter;

/**
 * DownFileActivity's "resource list" page: the offline packages the server offers.
 */
public class ResourceListFragment extends Fragment {
    /**
     * Null until the view is built; DownFileActivity refreshes it on each switch to this page.
     */
    public ResourceListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_resource_list, container, false);
        DownFileActivity activity = (DownFileActivity) getActivity();
        adapter = new ResourceListAdapter(activity, activity.scenicResources);
        ((ListView) view.findViewById(R.id.lv_resource)).setAdapter(adapter);
        return view;
    }
}
