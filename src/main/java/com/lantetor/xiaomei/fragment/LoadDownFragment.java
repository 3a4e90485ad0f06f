package com.lantetor.xiaomei.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.adapter.DownloadFileListAdapter;
import com.lantetor.xiaomei.adapter.DownloadedResourceAdapter;

import org.wlf.filedownloader.FileDownloader;

/**
 * DownFileActivity's "download" page: the running downloads above, the downloaded packages below.
 */
public class LoadDownFragment extends Fragment {
    /**
     * Refreshed by DownloadFileListAdapter when an unpacked download is removed from the list.
     */
    public DownloadedResourceAdapter downloaded;
    private DownloadFileListAdapter downloading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_load_down, container, false);
        downloading = new DownloadFileListAdapter(getActivity());
        downloaded = new DownloadedResourceAdapter(getActivity());
        ((ListView) view.findViewById(R.id.lv_downloading)).setAdapter(downloading);
        ((ListView) view.findViewById(R.id.lv_downloaded)).setAdapter(downloaded);
        // The adapter follows every download's status to show its progress.
        FileDownloader.registerDownloadStatusListener(downloading);
        return view;
    }

    @Override
    public void onDestroyView() {
        FileDownloader.unregisterDownloadStatusListener(downloading);
        super.onDestroyView();
    }
}
