/*
 * Switches the fragment in one container to match the checked button of a RadioGroup. The
 * constructor adds the first fragment and registers this object as the group's listener. Each
 * checked change maps the button's child position to the fragment at the same list position, adds
 * that fragment if needed, shows it and hides the rest. `currentIndex` records which fragment is
 * shown, and an optional `OnSwitchListener` is told after each switch.
 */
package com.gardadex.chinaexpress.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/**
 * 底部Tab切换时，面板跟着切换
 */
public class FragmentSwitcher implements RadioGroup.OnCheckedChangeListener {
	/**
	 * Must list fragments in the same order as the RadioGroup's child views, one per child,
	 * because a child's position is used as the list index.
	 */
	private List<Fragment> fragments;
	/**
	 * Starts at 0, matching the fragment that the constructor adds.
	 */
	private int currentIndex;// 当前面板
	private RadioGroup radioGroup;
	private int containerId;
	private FragmentActivity activity;

	public FragmentSwitcher(FragmentActivity activity,
							List<Fragment> fragments, int layoutContainerId, RadioGroup radioGroup) {
		this.fragments = fragments;
		this.radioGroup = radioGroup;
		this.activity = activity;
		this.containerId = layoutContainerId;
		FragmentTransaction transaction = activity
				.getSupportFragmentManager().beginTransaction();

		// Needs a non-empty list; `get(0)` throws on an empty one.
		transaction.add(layoutContainerId, fragments.get(0));

		transaction.commit();

		radioGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < radioGroup.getChildCount(); i++){
			if(radioGroup.getChildAt(i).getId() == checkedId){
				Fragment fragment = fragments.get(i);	
				FragmentTransaction transaction = beginTransaction(i);

				// Lifecycle callbacks are called directly on the fragments. The fragment that was
				// shown is paused before the selected one is resumed or added.
				currentFragment().onPause();
				if (fragment.isAdded()) {
					fragment.onResume();// 恢复选中的tab
				} else {
					transaction.add(containerId, fragment);
				}
				// `currentIndex` changes here, so `currentFragment()` already returns the new
				// fragment when the listener runs.
				showFragment(i);

				transaction.commit();
				
				if (listener != null) {
					listener.onSwitched(group, checkedId, i);
				}
			}
		}
	}

	private void showFragment(int index) {
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			FragmentTransaction transaction = beginTransaction(index);
			if (index == i) {
				transaction.show(fragment);
			} else {
				transaction.hide(fragment);
			}
			transaction.commit();
		}

		currentIndex = index;
	}

	private FragmentTransaction beginTransaction(int index){
		return activity
				.getSupportFragmentManager().beginTransaction();
	}
	
	public Fragment currentFragment() {
		return fragments.get(currentIndex);
	}
	
	public void setOnSwitchListener(OnSwitchListener listener) {
		this.listener = listener;
	}
	
	/**
	 * A class rather than an interface, so callers subclass it and override `onSwitched`. The
	 * default body does nothing.
	 */
	static class OnSwitchListener {
		public void onSwitched(RadioGroup group, int checkedId, int index) {
		}
	}
	
	private OnSwitchListener listener;
}
