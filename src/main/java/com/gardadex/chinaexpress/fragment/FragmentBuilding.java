/*
 * Fragment that inflates its layout once, reuses that view on later onCreateView calls and
 * detaches it from any earlier parent before returning it. No click listener is bound, and
 * onClick's switch has only a default branch.
 */
package com.gardadex.chinaexpress.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gardadex.chinaexpress.R;

public class FragmentBuilding extends BaseFragment implements View.OnClickListener{	
		private View rootView;
		private Context activityContext;
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Inflated only on the first call; later calls return the same view tree.
			if (null == rootView) {
	            rootView = inflater.inflate(R.layout.fragment_building, container, false);
	        }
			activityContext = getActivity();
			
			//缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
			ViewGroup parent = (ViewGroup) rootView.getParent();
			
			if (null != parent) {
				parent.removeAllViewsInLayout();
	        }
			
			setupViews();
			
			return rootView;
		}
		
		private void setupViews(){
			
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			default:
				break;
			}
		}
}
