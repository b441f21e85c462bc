/*
 * Static helpers for the game, most of which reach system services through letpiggo.getInstance(),
 * so they need the activity's onCreate to have run; only openUrl checks for null first. The class
 * also holds a log switch and the phone flag that letpiggo.onCreate sets from the screen size.
 * Clipboard writes are posted to the main looper, while reads run on the calling thread.
 */
package crazy.kt.tools;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pelberia.letpiggo.letpiggo;

public class Tools {
	private static boolean _logEnable = true;
	/**
	 * False until letpiggo.onCreate assigns it from the screen diagonal.
	 */
	public static boolean _isPhone;
	
	public static String getSDPath(){ 
		// Stays empty when external storage is not mounted.
		String strSDCardPath = "";
		boolean hassd = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if(hassd) {
			strSDCardPath = Environment.getExternalStorageDirectory().toString(); 
		}
		
		return strSDCardPath;
	}
	
	public static boolean isPhone(){
		return _isPhone;
	}
	
	public static void Log(String tag, String msg){
		if(_logEnable){
			Log.d(tag, msg);
		}
	}
	
	//Vibrate for specified milliseconds
	public static void vibrate(long milliseconds){
		Vibrator vib = (Vibrator)letpiggo.getInstance().getSystemService(Service.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}
	
	//Vibrates with specified pattern
	public static void vibrate(long[] pattern, boolean isRepeat){
		Vibrator vib = (Vibrator)letpiggo.getInstance().getSystemService(Service.VIBRATOR_SERVICE);
		//isRepeat = true means infinite loop
		vib.vibrate(pattern, isRepeat ? 1 : -1);
	}
	
	//Vibrate off
	public static void cancelVibrate(){
		Vibrator vib = (Vibrator)letpiggo.getInstance().getSystemService(Service.VIBRATOR_SERVICE);
		vib.cancel();
	}
	
	//open a webpage
	public static void openUrl(String url){
		if(letpiggo.getInstance() != null){
			Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
			letpiggo.getInstance().startActivity(it);
		}
	}
	
	public static int getVersion() throws PackageManager.NameNotFoundException{
	    PackageManager pm = letpiggo.getInstance().getPackageManager();
	    PackageInfo pi = pm.getPackageInfo(letpiggo.getInstance().getPackageName(), 0);
	    return pi.versionCode;
	}
	
	public static void copyToBoard(final String str){
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() { // introduce mHandler to run it in main thread
			@Override
			@SuppressLint("NewApi")
			public void run() {
				// SDK versions above 11 use the content ClipboardManager with ClipData; version 11
				// and below fall back to the text ClipboardManager.
				if(Build.VERSION.SDK_INT > 11) {
					ClipboardManager mClipboard = (ClipboardManager)letpiggo.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText(null, str);
					mClipboard.setPrimaryClip(clip);
				} else {
					android.text.ClipboardManager c = (android.text.ClipboardManager)letpiggo.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
					c.setText(str);
				}
				
			} // end of run
		});
		
	}
	
	@SuppressLint("NewApi")
	public static String pasteFromBoard(){
		String resultString = "";
		ClipboardManager mClipboard = (ClipboardManager)letpiggo.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
		if (mClipboard.hasPrimaryClip()) {
			ClipData clipData = mClipboard.getPrimaryClip();
			int count = clipData.getItemCount();
			// Each item's text is appended in order, so a clip with items "ab" and "c" returns
			// "abc"; with no primary clip the result is an empty string.
			for (int i = 0; i < count; ++i) {
				ClipData.Item item = clipData.getItemAt(i);
				CharSequence str = item.coerceToText(letpiggo.getInstance());
				Tools.Log("pasteboard", "item : " + i + ": " + str);
				resultString += str;
			}
		}
		return resultString;
	}
	
	public static String getDeviceId(){
		TelephonyManager tm = (TelephonyManager) letpiggo.getInstance().getSystemService(Context.TELEPHONY_SERVICE); // 取得相关系统服务
		return tm.getDeviceId();
	}
}
