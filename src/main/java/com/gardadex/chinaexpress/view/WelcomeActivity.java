/*
 * Splash screen that opens `MainActivity` after three seconds and closes itself. `onCreate` reads
 * the `isFirst` flag from the "first_pref" preferences and posts message 100 for a returning user
 * or 200 for a first run. Both messages start `MainActivity` the same way and finish this
 * activity. `onDestroy` removes any message still pending.
 */
package com.gardadex.chinaexpress.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.gardadex.chinaexpress.BaseActivity;
import com.gardadex.chinaexpress.R;
import com.gardadex.utils.ActivityNavigator;


public class WelcomeActivity extends BaseActivity {
	
	/**
	 * Set in `onCreate` from the preference, which defaults to true when the key has never been
	 * stored.
	 */
	boolean isFirst = false;

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Both cases run the same navigation; the two codes only record which branch posted
			// the message.
			switch (msg.what) {
		        case 100:
		            this.openMainReturning();
		            break;
		            
		        case 200:
		            this.openMainFirstRun();
		            break;
		    }  
		}
		
		private void openMainReturning() {
	        ActivityNavigator.startActivityWithExtras(WelcomeActivity.this, MainActivity.class);
	        WelcomeActivity.this.finish();
	    }
		
		private void openMainFirstRun() {
	        ActivityNavigator.startActivityWithExtras(WelcomeActivity.this, MainActivity.class);
	        WelcomeActivity.this.finish();
	    }
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    try {
	    	SharedPreferences preferences = getSharedPreferences(
			        		"first_pref", MODE_PRIVATE);
					isFirst = preferences.getBoolean("isFirst", true);
					
					if(!isFirst){//不是第一次启动
				         // The delayed message is removed in onDestroy, so it does not launch
				         // MainActivity after the user has left this screen.
				         handler.sendEmptyMessageDelayed(100, 3000);
				           
				    }else{//第一次启动
				        handler.sendEmptyMessageDelayed(200, 3000);
				    }
		        setContentView(R.layout.view_welcome);
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }
	}
	
	@Override
	protected void onDestroy() {
	    // Passing null removes every pending callback and message on this handler.
	    handler.removeCallbacksAndMessages(null);
	    this.finish();

	    super.onDestroy();
	}
	
}
