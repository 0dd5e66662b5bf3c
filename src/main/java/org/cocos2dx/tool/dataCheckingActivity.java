/*
 * Splash-style screen that makes sure Resource.ccp exists under
 * AndroidClientTool.getFinalDataPath(), then hands off to the class given to setStartupClass.
 * onCreate binds the static activity, progress and information fields, and startCheckingData runs
 * checkResourcePackage on a worker thread. That method tries an OBB copy, then an asset copy, then
 * a network download. The worker reports through mHandler: PROGRESS_VALUE and PROGRESS_SIZECHANGE
 * update the views, PROGRESS_ERROR shows strErrorMessage, and PROGRESS_FINISH starts m_cls and
 * closes this screen. These static fields are shared by the worker and the handler, so
 * setStartupClass must run before the check finishes.
 */
package org.cocos2dx.tool;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eu.mw.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.download.DownloadProgressListener;
import net.download.FileDownloader;

import org.cocos2dx.lib.Cocos2dxHelper;

public class dataCheckingActivity extends Activity {
    public static Activity activity=null;
	
	protected static final int PROGRESS_VALUE = 1;
	protected static final int PROGRESS_FINISH = 2;
	protected static final int PROGRESS_SIZECHANGE = 3;
	protected static final int PROGRESS_ERROR = 4;
	static final int DOWNLOAD_THREAD = 4; // 下载线程数
	private static ProgressBar progress = null;
	private static TextView information = null;
	/**
	 * Total bytes reported by the downloader; it stays 0 on the copy paths, which report percent
	 * instead.
	 */
	private static int m_nDownloadFileMaxSize = 0;
	/**
	 * Set only when the downloader throws and shown by PROGRESS_ERROR; otherwise it keeps its
	 * previous value.
	 */
	private static String strErrorMessage = "";
	private static Class<?> m_cls = null;//闪屏完之后的class对象，通过setStartupClass()设置

	static Handler mHandler = new Handler(){
		public void handleMessage(Message message) {
			switch(message.what){
			case PROGRESS_VALUE:
				int value = message.arg1;
				getProgressBar().setProgress(value);
				break;
			case PROGRESS_SIZECHANGE:
				int nSize = message.arg1;
            	String strSize = activity.getString(R.string.download_res) + "(";
            	// Bytes become megabytes rounded to one decimal: 5767168 / 1048576 = 5.5, times 10
            	// is 55, rounded 55, divided by 10 is 5.5, so the text reads the download_res
            	// string followed by (5.5/10.0)MB for a 10485760-byte file.
            	strSize = strSize + Float.toString((float)Math.round((float)nSize/(1024*1024) * 10) / 10);
            	strSize = strSize  + "/" + 
            	Float.toString((float)Math.round((float)m_nDownloadFileMaxSize/(1024*1024) * 10) / 10) + ")" + "MB";
    			getTextView().setText(strSize);
		        break;
			case PROGRESS_FINISH:
				// The next activity is started through the main looper; activity must be the
				// instance stored by onCreate, and finish() removes this screen so Back does not
				// return to it.
				final Handler mHandler = new Handler(Looper.getMainLooper());
				mHandler.post(new Runnable() {
				public void run(){
					Intent intent=new Intent(activity,m_cls);
					activity.startActivity(intent);//从子游戏获得class
					activity.finish();
				}
				});
				break;
			case PROGRESS_ERROR:
				getTextView().setText(strErrorMessage);
				break;
			}
		}
	};
	
	public static void setStartupClass(Class<?> cls){//设置闪屏完之后的class对象
		m_cls = cls;
	}
	
	public static ProgressBar getProgressBar(){
		return progress;
	}
	
	public static TextView getTextView(){
		return information;
	}
	
	public void startCheckingData() throws PackageManager.NameNotFoundException{
		Log.d("appTag", "检测数据");
		new Thread(){
			 public void run(){
				try {
					// The whole copy or download runs off the UI thread; an IOException is only
					// printed, so neither finish nor error is sent.
					if (checkResourcePackage("Resource.ccp",AndroidClientTool.getFinalDataPath()))//如果检测通过,转向游戏界面;否则显示错误信息
					{
						mHandler.sendEmptyMessage(PROGRESS_FINISH);
					}else {
						mHandler.sendEmptyMessage(PROGRESS_ERROR);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			 }
		}.start();
	}

	private void modifyProgress(int message,int value){
		Message  modify = new Message();
		modify.what = message;
		modify.arg1 = value;
		// Front of queue, so progress overtakes messages already waiting; when two are sent back
		// to back, the later one is handled first.
		mHandler.sendMessageAtFrontOfQueue(modify);
	}
	
	private void copyObbResource(String fileName,String descPath) throws IOException{
 		// With version code 12 and package a.b, the file is
 		// <storage>/Android/obb/a.b/main.12.a.b.obb.
 		String obbFilePath = Cocos2dxHelper.getExternStorgePath()+"/Android/obb/"+AndroidClientTool.getPackageName()+"/";
		long nApkVersion = AndroidClientTool.getVerCode();
		String obbFileName="main."+nApkVersion+"."+AndroidClientTool.getPackageName();
 		obbFilePath += obbFileName+".obb";
		
		File descFile = new File(descPath,fileName);
		// The old copy is deleted before the OBB is checked, so a missing OBB still removes it;
		// the FileNotFoundException then sends checkResourcePackage to the asset fallback.
		if(descFile.exists()){
			descFile.delete();
		}
 		File oFile = new File(obbFilePath);
 		if(!oFile.exists()){
 			throw new FileNotFoundException();
 		}
 		try {
 			FileInputStream fir = new FileInputStream(oFile);
 			OutputStream output = new FileOutputStream(descFile);
 			int nSize = fir.available();
 			Log.d("appTag", "正在拷贝数据: " + nSize);
 			
 			byte[] buffer = new byte[1024];
 			int pos = 0;
 			int length = 0;
 			try {
 				while((length = fir.read(buffer)) > 0)
 				{
 					output.write(buffer,0,length);
 					// pos grows by a full 1024 per read whatever length was, and the percent is
 					// 100*pos/nSize with nSize from available(); for a 4096-byte file, two reads
 					// give 50.
 					pos += 1024;
 					modifyProgress(PROGRESS_VALUE,(int)(100 * ((float)pos/(float)nSize)));
 				}
 			} finally {
 				output.close();
 				fir.close();
 			}
		} catch (FileNotFoundException e) {
 			e.printStackTrace();
 			throw e;
		}



	}
	private void copyResource(String fileName,String descPath) throws IOException {
		Log.d("appTag", "正在拷贝数据");

		// The asset is opened before the delete, so a missing asset throws IOException and leaves
		// any existing file in place.
		InputStream fir = getAssets().open(fileName);
		File descFile = new File(descPath,fileName);
		if(descFile.exists()){
			descFile.delete();
		}
		OutputStream output = new FileOutputStream(descFile);
		int nSize = fir.available();
		Log.d("appTag", "正在拷贝数据: " + nSize);
		byte[] buffer = new byte[1024];
		int pos = 0;
		int length = 0;
		try {
			while((length = fir.read(buffer)) > 0)
			{
				output.write(buffer,0,length);
				pos += 1024;
				modifyProgress(PROGRESS_VALUE,(int)(100 * ((float)pos/(float)nSize)));
			}
		} finally {
			output.close();
			fir.close();
		}

	}
	
	private boolean downloadResource(String sURL,File file){
		FileDownloader loader = null;
		try
		{			  
			  boolean bSuccess = true;
			  
			  try
			  {
			     // Splits the download across DOWNLOAD_THREAD threads; if construction throws,
			     // loader stays null, the message is kept and nothing is downloaded.
			     loader = new FileDownloader(getApplicationContext(), sURL,
					file, DOWNLOAD_THREAD);
			  }
			  catch(Exception e)
			  {
				  strErrorMessage = e.getMessage();
				  bSuccess = false;
			  }
			  if(loader != null)
			  {
				  m_nDownloadFileMaxSize = loader.getFileSize();
				  // On this path the bar's maximum is the file size in bytes, and onDownloadSize
				  // values are byte counts on the same scale.
				  getProgressBar().setMax(m_nDownloadFileMaxSize);
	
				  
				  
				  DownloadProgressListener listener = new DownloadProgressListener(){
					  @Override
					  public void onDownloadSize(int size) {
						  // Zero sizes are ignored; each positive size moves the bar and refreshes
						  // the MB text.
						  if(size > 0)
						  {
							  modifyProgress(PROGRESS_VALUE,size);
							  modifyProgress(PROGRESS_SIZECHANGE,size);
						  }
					  }
				  };
		          try
		          {
		        	  loader.download(listener);
		          }
		          catch(Exception e)
		          {
		        	  strErrorMessage = e.getMessage();
		        	  bSuccess = false;
		          }
			  }
			  return bSuccess;
		}
		catch(RuntimeException e){
			return false;
		}
		
	}
	
	private boolean checkResourcePackage(String resourcePackageName,String descPath) throws IOException{
		Log.d("appTag", resourcePackageName);
		Log.d("appTag", descPath);
		boolean bSuccess = true;
		try {
			// 如果在obb或者assets里有资源则直接copy，否则从网络上下载
			copyObbResource(resourcePackageName, descPath);
		} catch (IOException e) {
			try {
				copyResource(resourcePackageName,descPath);
			} catch(IOException e1) {
				
				// 下载
				File file = new File(descPath,"");
				if(!file.exists()){
					file.mkdir();
				}
				
				bSuccess = downloadResource(AndroidClientTool.getDownloadUrl(), file);
				
				if(bSuccess)
				{
					// Fills the bar to its byte maximum once the download has returned.
					modifyProgress(PROGRESS_VALUE,m_nDownloadFileMaxSize);
				}
			}
 		}
		if(bSuccess)
		{
			// Recorded for every successful source; commit writes synchronously on this worker
			// thread.
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("WriteSuccessful", true).commit();
		}
		return bSuccess;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("appTag", "data check act oncreate");
		// Must be set before checking starts, because the handler builds its texts and intents
		// from this static.
		activity = this;//保存当前activity实例
        ApplicationUtil.setContext(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,   WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		AndroidClientTool.setActivity(this); 
		
		setContentView(R.layout.cocos2dlib_datacheck_layout);
		progress = (ProgressBar)findViewById(R.id.progressResource);
		information = (TextView)findViewById(R.id.texViewResource);
		if(information==null){
			Log.d("appTag", "can not find texViewResource"+R.id.texViewResource);
		}
		
		// The check starts only when the progress bar exists; a missing text view is only logged.
		if(progress!=null){
			try {
				startCheckingData();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace(); 
			}
		}else {
			Log.d("appTag", "can not find progress bar"+R.id.progressResource);

		}
		
	
	}
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is consumed, so the user cannot leave while data is being prepared.
			return true;
		}
 	       return super.onKeyDown(keyCode, event);
	}

}
