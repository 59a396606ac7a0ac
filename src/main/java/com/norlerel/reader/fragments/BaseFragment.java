/*
 * Base class for the app's fragments. It inflates the layout named by getLayoutId, binds views
 * with ButterKnife, then in onViewCreated looks up the MangaApi instance and calls initViews and
 * afterViewCreated in that order. On view teardown it marks the view destroyed, then calls
 * releaseResources, then unbinds. It also tracks whether the fragment sits between onResume and
 * onPause.
 */
package com.norlerel.reader.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.norlerel.reader.utils.network.MangaApi;

public abstract class BaseFragment extends Fragment {

	private Unbinder unbinder;
	private boolean viewDestroyed = false;
	private boolean resumed = false;
	private MangaApi configManager;

	protected abstract int getLayoutId();

	protected abstract void initViews();

	public abstract void loadData();

	protected abstract void releaseResources();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId(), container, false);
		unbinder = ButterKnife.bind(this, view);
		// Reset on every new view, so a fragment whose view is rebuilt reports as live again in
		// isViewGone.
		viewDestroyed = false;
		return view;
	}
	
	public boolean isViewGone(){
		// Async callbacks check this before touching views, which are unbound after onDestroyView.
		return viewDestroyed || isDetached();
	}

	public void onFragmentShown(){

	}

	public void onFragmentHidden(){

	}

	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
	}
	
	public boolean isFragmentResumed(){
		return resumed;
	}

	@Override
	public void onDestroyView() {
		viewDestroyed = true;
		// Runs before unbind, so subclass cleanup can still use bound view fields; after unbind
		// they are null.
		releaseResources();
		unbinder.unbind();
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		configManager = MangaApi.getInstance(getContext());
		// configManager is assigned first, so getConfigManager already works inside initViews.
		initViews();
		afterViewCreated();
	}

	protected void afterViewCreated() {

	}

	protected MangaApi getConfigManager() {
		return configManager;
	}
}
