/*
 * Sets up process-wide libraries when the app starts. It configures Universal Image Loader with
 * bounded memory and disk caches and three worker threads, starts JPush in debug mode and
 * registers the alias "a", and turns off Umeng's automatic activity duration tracking. It then
 * starts the Alibaba SDK asynchronously in the online environment with web login turned off. The
 * static isLeftInit flag can be read and set by other classes.
 */
package com.veltezo.aiyi_android;

import android.app.Application;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.Environment;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.Set;

public class MyApplication extends Application {
	
	/**
	 * Starts true and changes only through setIsLeftInit; nothing in this class reads it.
	 */
	public static boolean isLeftInit = true;

	public static void setIsLeftInit(boolean b) {
		isLeftInit = b;
	}


	@Override
	public void onCreate() {
		// Images are cached under "/aiyi/image/" in the app's own cache directory.
		File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(),"/aiyi/image/");  
		// The folder holds at most 50 MB, the least recently used images going first. Should it not
		// open, diskCache stays null and the library makes its own cache of diskCacheSize.
		DiskCache diskCache = null;
		try {
			diskCache = new LruDiscCache(cacheDir, new Md5FileNameGenerator(), 50 * 1024 * 1024);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Decoded images are limited to 480x800, and one size per image is kept in a 2 MB
		// weak-reference memory cache. Three threads run below normal priority, and LIFO order
		// loads the newest requests first. Downloads time out after 10 s to connect and 30 s to
		// read.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)  
		    .memoryCacheExtraOptions(480, 800)
		    .diskCacheExtraOptions(480, 800, null)  
		    .threadPoolSize(3)
		    .threadPriority(Thread.NORM_PRIORITY - 2)         
		    .denyCacheImageMultipleSizesInMemory()       
		    .memoryCache(new WeakMemoryCache())                 
		    .memoryCacheSize(2 * 1024 * 1024)         
		    .diskCacheSize(50 * 1024 * 1024)       
		    .diskCacheFileNameGenerator(new Md5FileNameGenerator())        
		    .tasksProcessingOrder(QueueProcessingType.LIFO) 
		    .diskCache(diskCache)
		    .defaultDisplayImageOptions(DisplayImageOptions.createSimple())        
		    .imageDownloader(new BaseImageDownloader(this, 10 * 1000, 30 * 1000))
		    .writeDebugLogs()
		    .build();
		ImageLoader.getInstance().init(config);
		
		
		JPushInterface.setDebugMode(true);
        JPushInterface.init(this); 
        // The alias result is only logged; nothing acts on its code.
        JPushInterface.setAlias(this, "a", new TagAliasCallback() {     
            @Override  
            public void gotResult(int code, String alias, Set<String> tags) {  
                Log.i("Jpush", "arg0-->" + code);  
                Log.i("Jpush", "arg1-->" + alias);  
            }  
        });  
        
		MobclickAgent.openActivityDurationTrack(false);
		
		super.onCreate();
		
		// The init callbacks are empty, so neither success nor failure of the Alibaba SDK changes
		// anything here.
		AlibabaSDK.setProperty("login", "useH5Login", "false");
		AlibabaSDK.setEnvironment(Environment.ONLINE);
		AlibabaSDK.asyncInit(this, new InitResultCallback() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure(int code, String msg) {
				
			}
		});
	}

	
}
