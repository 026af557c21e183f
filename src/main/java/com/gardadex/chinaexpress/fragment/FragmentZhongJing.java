/*
 * Fragment that keeps one inflated view across onCreateView calls, binds its single button to
 * itself and, when clicked, shows a cancelable dialog with a fixed title and message. On every
 * resume it reloads the shared cacheText from the private file.
 */
package com.gardadex.chinaexpress.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gardadex.chinaexpress.R;
import com.gardadex.utils.AlertIsoDialog;

public class FragmentZhongJing extends BaseFragment implements View.OnClickListener{	
	private View rootView;
	private View button;
	private Context activityContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_zhong_jing, container, false);
        }
		activityContext = getActivity();
		
		//缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) rootView.getParent();
		
		if (null != parent) {
			parent.removeAllViewsInLayout();
        }
		
		bindClickListener();
		
		return rootView;
	}
	
	@Override
    public void onResume() {
       super.onResume();
       // Called on every resume, so the static cacheText is refreshed from the file each time the
       // fragment returns.
       loadCache();
	}
	
	private void bindClickListener(){
		
		// The button reference survives view recreation with the cached rootView, so this binds
		// the listener only the first time.
		if(null==button){
			button = rootView.findViewById(R.id.fragment_zhongjing);
			button.setOnClickListener(this);
		}	
		
	}	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_zhongjing:
			new AlertIsoDialog(getActivity()).builder().setTitle("温馨提示").setMsg("功能升级中，敬请期待")
			.setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			}).setCancelable(true).show();
			
			break;
		default:
			break;
		}
	}
	
}
