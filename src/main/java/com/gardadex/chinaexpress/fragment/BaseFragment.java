/*
 * Base class for the app's fragments: on creation it takes the hosting activity as its context and
 * reads one private cache file into a static string shared by every subclass. Three private files
 * each have a save method, which overwrites the file with a string, and a load method, which reads
 * the whole file into one of the static strings. onCreate must run before any of these, since each
 * opens its file through context.
 */
package com.gardadex.chinaexpress.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.gardadex.utils.LoadingDialog;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class BaseFragment extends Fragment {
	public Context context;
	/**
	 * Static, so all fragment instances share it. A failed load leaves its previous value in
	 * place.
	 */
	public static String cacheText = "";
	public static String statusFlag = "0";
	public static String cacheOneText = "";
	public static String cacheTwoText = "";
	LoadingDialog loadingDialog = new LoadingDialog(getActivity());
	public final String cacheFileName = "oo.txt";
	public String cacheFilePath = "data/data/com.gardadex.chinaexpress/oo.txt";
	public final String cacheFileNameOne = "oo1.txt";
	public final String cacheFileNameTwo = "oo2.txt";
	
	/* 地址输入设置 */
	protected Map<String, String[]> regionArrays = new HashMap<String, String[]>();
	protected Map<String, String[]> subRegionArrays = new HashMap<String, String[]>();

	protected Map<String, String> regionNames = new HashMap<String, String>();
	protected String currentCode = "";
	protected String currentProvince = "";
		
	@Override	
	public void	onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// context is set before loadCache runs. Any save or load called earlier dereferences a
		// null context, and the exception is only printed.
		context = getActivity();
		loadCache();
	}
	
	public void hideLoading() {
		loadingDialog.dismissDialog();
	}
	
	public void saveCache(String data) {

		try {
			// MODE_PRIVATE replaces the contents rather than appending, so the file holds only the
			// last string saved.
			FileOutputStream fout = context.openFileOutput(cacheFileName,
					Context.MODE_PRIVATE);

			// getBytes here and new String in the load methods both use the platform default
			// charset, so text round-trips only while that charset is unchanged.
			byte[] bytes = data.getBytes();

			fout.write(bytes);
			fout.flush();
			fout.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadCache() {
		try {
			// If the file doesn't exist yet, this throws, the catch prints it, and cacheText keeps
			// its old value.
			FileInputStream fin = context.openFileInput(cacheFileName);
			if (fin.available() == 0) {
				cacheText = "";
			} else {
				// The buffer is sized by available(). For a 5-byte file the first read fills all 5
				// bytes and the next returns -1, ending the loop.
				byte[] buffer = new byte[fin.available()];
				while (fin.read(buffer) != -1) {
				}

				cacheText = new String(buffer);
			}
			fin.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void saveCacheOne(String data) {

		try {
			FileOutputStream fout = context.openFileOutput(cacheFileNameOne,
					Context.MODE_PRIVATE);

			byte[] bytes = data.getBytes();

			fout.write(bytes);
			fout.flush();
			fout.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void saveCacheTwo(String data) {

		try {
			FileOutputStream fout = context.openFileOutput(cacheFileNameTwo,
					Context.MODE_PRIVATE);

			byte[] bytes = data.getBytes();

			fout.write(bytes);
			fout.flush();
			fout.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadCacheTwo() {
		try {
			FileInputStream fin = context.openFileInput(cacheFileNameTwo);
			if (fin.available() == 0) {
				cacheTwoText = "";
			} else {
				byte[] buffer = new byte[fin.available()];
				while (fin.read(buffer) != -1) {
				}

				cacheTwoText = new String(buffer);
			}
			fin.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadCacheOne() {
		try {
			FileInputStream fin = context.openFileInput(cacheFileNameOne);
			if (fin.available() == 0) {
				cacheOneText = "";
			} else {
				byte[] buffer = new byte[fin.available()];
				while (fin.read(buffer) != -1) {
				}

				cacheOneText = new String(buffer);
			}
			fin.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void pressBack(){
		
		try {
			Runtime runtime = Runtime.getRuntime();
			// exec starts a separate process running the shell input tool with key event 4 and
			// returns without waiting for it. A failure to start is only printed.
			runtime.exec("input keyevent 4");
		} catch (Exception e) {
			e.printStackTrace();
        }
	}
	
}
