/*
 * Static helpers shared by the audio player: broadcast action names and a filter that matches all
 * of them, a store for screen size, paths and existence checks for downloaded audio,
 * download-progress percentages, playlist database calls, and loading of track images from assets.
 * The download checks build on getAudioDownloadDir, which creates the directory when it is
 * missing, and on checkExistFile; each track counts as three files, its normal, slow and very slow
 * audio. Playlist methods pass a writable database from the DBHelper singleton to DBManager.
 * setScreenSize must run before the screen-size getters return anything but 0.
 */
package com.ralvivex.skesl.apps.player.env;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import com.ralvivex.skesl.apps.player.model.PTrackItem;
import com.ralvivex.skesl.apps.player.model.PlayListIDatatem;
import com.ralvivex.skesl.env.DBHelper;
import com.ralvivex.skesl.expansion.AssetsHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class Constant
{
	public static final String	BROADCAST_ORDER_REPEATMODE		= "com.ralvivex.skesl.UI.action.REPEATMODE";
    public static final String	BROADCAST_ORDER_SHUFFLEMODE		= "com.ralvivex.skesl.UI.action.SHUFFLEMODE";	
	public static final String	BROADCAST_ORDER_PLAY		= "com.ralvivex.skesl.UI.action.PLAY";		
	public static final String	BROADCAST_ORDER_CONTINUE 	    = "com.ralvivex.skesl.UI.action.CONTINUE";	
	public static final String	BROADCAST_ORDER_PAUSE		= "com.ralvivex.skesl.UI.action.PAUSE";	
	public static final String	BROADCAST_ORDER_NEXT		= "com.ralvivex.skesl.UI.action.NEXT";
	public static final String	BROADCAST_ORDER_PREV		= "com.ralvivex.skesl.UI.action.PREV";	
	public static final String	BROADCAST_ORDER_UPDATE		= "com.ralvivex.skesl.UI.action.UPDATE";	
	public static final String	BROADCAST_ORDER_SELECT		= "com.ralvivex.skesl.UI.action.SELECT";	
	public static final String	BROADCAST_ORDER_SEEKBARCHANGE= "com.ralvivex.skesl.UI.action.SEEKBARCHANGE";
	public static final String	BROADCAST_ORDER_CLOSE		= "com.ralvivex.skesl.UI.action.CLOSE";
	
	public static final int DELAY_CLICK_LESSON_ITEM = 1000;
	
	/**
	 * Both stay 0 until setScreenSize is called.
	 */
	private static int SCREEN_WIDTH,SCREEN_HEIGHT;
	
	/**
	 * Public and not final, so callers can change the base path for remote audio at run time.
	 */
	public static String AUDIO_SERVER_PATH = "http://www.audio-host.example/apps/listenlong/audio/";
	
	public static void setScreenSize(int width,int height)
	{
		SCREEN_WIDTH=width;
		SCREEN_HEIGHT=height;
	}
	
	public static int getScreenWidth()
	{
		return SCREEN_WIDTH;
	}
	
	public static int getScreenHeight()
	{
		return SCREEN_HEIGHT;
	}
	
	
	/**
	 * Registers every BROADCAST_ORDER action, so a single receiver built with this filter gets all
	 * player commands.
	 */
	public static IntentFilter makeMessageIntentFilter()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BROADCAST_ORDER_REPEATMODE);
		intentFilter.addAction(BROADCAST_ORDER_SHUFFLEMODE);		
		intentFilter.addAction(BROADCAST_ORDER_PLAY);
		intentFilter.addAction(BROADCAST_ORDER_CONTINUE);		
		intentFilter.addAction(BROADCAST_ORDER_PAUSE);				
		intentFilter.addAction(BROADCAST_ORDER_NEXT);
		intentFilter.addAction(BROADCAST_ORDER_PREV);		
		intentFilter.addAction(BROADCAST_ORDER_UPDATE);
		intentFilter.addAction(BROADCAST_ORDER_SELECT);
		intentFilter.addAction(BROADCAST_ORDER_SEEKBARCHANGE);
		intentFilter.addAction(BROADCAST_ORDER_CLOSE);
		return intentFilter;
		
	}
	/**
	 * Splits seconds into minutes and seconds without wrapping to hours; e.g. 125 gives 02:05 and
	 * 3725 gives 62:05.
	 */
	public static String getDurationString(int second){
		int sec = second%60;
		int min = second/60;		
		return String.format("%02d:%02d" , min , sec);
	}
	
    /**
     * Returns the app's external files directory plus /.audio/, creating it if missing; the
     * trailing slash lets callers append a file name directly.
     */
    public static String getAudioDownloadDir(Context context){
        String result = context.getExternalFilesDir(null) + "/.audio/"; 
        File downloadDir = new File(result);
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        return result;
    }
    
    /**
     * Same path and behaviour as getAudioDownloadDir.
     */
    public static String pgetAudioDownloadDir(Context context){
        String result = context.getExternalFilesDir(null) + "/.audio/"; 
        File downloadDir = new File(result);
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        return result;
    }    
    
    /**
     * Like getAudioDownloadDir but for the /.tmp/ subdirectory.
     */
    public static String getAudioDownloaTmpdDir(Context context){
        String result = context.getExternalFilesDir(null) + "/.tmp/"; 
        File downloadDir = new File(result);
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        return result;
    }    
	
	public static boolean checkExistFile(String filepath){
		
		// Null or empty paths count as missing without reaching File.
		if(filepath == null || filepath.isEmpty()){      
			return false;
		}
		
		File file_path= new File(filepath);	
		if(file_path.exists()){
			return true;
		}
		return false;
		
	}
	
    public static boolean deleteFile(String filepath){  
  	  
  	  // The result of delete() is not used, so true only means the path was non-empty and no
  	  // exception was thrown.
  	  if(filepath== null || filepath.isEmpty()){      
  		  return false;
  	  }
  	  
  	  boolean result = false;
  	  
  	  try{
	  	  File file_path= new File(filepath);	    	  
	  	  if(file_path.exists()){
	  		  file_path.delete();
	  	  }  
	  	  result = true;
  	  }
  	  catch(Exception e)
  	  {
  	  }
  	  return result;
    }
	
	
	/**
	 * True only when all three audio files of the track exist in the download directory; num
	 * counts the missing ones.
	 */
	public static boolean checkTrackDownload(Context context , PTrackItem item){
	  int num = 0;
	  boolean result = false;
	  
	  String downloadDir = getAudioDownloadDir(context);
	  
	  if(!checkExistFile(downloadDir + item.strAudioNormal)){
		  num++;
	  }
      if(!checkExistFile(downloadDir + item.strAudioSlow)){
          num++;    	  
      }
      if(!checkExistFile(downloadDir + item.strAudioVerySlow)){
          num++;    	  
      }
      if(num <= 0)
      {
    	  result = true;
      }
      return result;
	}	
	
	
	/**
	 * Returns the share of the items' audio files present as a whole percent rounded down; e.g. 2
	 * tracks with 5 of 6 files give 500 / 6 = 83. An empty list gives 0f / 0f, which is NaN, and
	 * the int cast turns NaN into 0.
	 */
	public static int checkAlbumDownload(Context context , List<PTrackItem> items){
		if(items == null){			
			return 0;
		}
		int total = items.size() * 3;
		int existNum = 0;
		String downloadDir = getAudioDownloadDir(context);
		for(int i = 0 ; i< items.size(); i++){
			PTrackItem item = items.get(i);
			
			if(checkExistFile(downloadDir + item.strAudioNormal)){
		      existNum++;
		    }
		    if(checkExistFile(downloadDir + item.strAudioSlow)){
		      existNum++;    	  
		    }
		    if(checkExistFile(downloadDir + item.strAudioVerySlow)){
		      existNum++;          	        
		    }
		}
		int result = (int)((float)(100 * existNum) / (float)total);
        
		return result;
	}
	
    /**
     * Counts only items whose strAlbumName occurs within album, a substring test rather than
     * equality; e.g. 1 matching track with 2 of 3 files gives 200 / 3 = 66, and with no matching
     * track the division is 0f / 0f, which the cast turns into 0.
     */
    public static int checkAlbumDownload(Context context , List<PTrackItem> items , String album){
      if(items == null || album == null){     
        return 0;
      }
      
      int total = 0;
      int existNum = 0;
      String downloadDir = getAudioDownloadDir(context);
      
      for(int i = 0 ; i< items.size(); i++){
        PTrackItem item = items.get(i);
        if(album.contains(item.strAlbumName)){
          total++;
          if(checkExistFile(downloadDir + item.strAudioNormal)){
              existNum++;
          }
          if(checkExistFile(downloadDir + item.strAudioSlow)){
              existNum++;        
          }
          if(checkExistFile(downloadDir + item.strAudioVerySlow)){
              existNum++;
          }
        }
        
      }
      int result = (int)((float)(100 * existNum) / (float)(total * 3));
     
      return result;
    }	
    
    
    public static void createPlayList(Context context , String name)
   {    
    	// Each playlist call fetches the writable database from the DBHelper singleton and leaves
    	// the work to DBManager.
    	DBManager.createPlayList(name,DBHelper.getInstance(context).getWritableDatabase());  
    }
    
    
    public static void  deletePlayList(Context context , int id)
    {    
    	DBManager.deletePlayList(id,DBHelper.getInstance(context).getWritableDatabase());  	
    }
    
    public static void deletePlayListItems(Context context , List<PlayListIDatatem> items)
    {
    	DBManager.deletePlayListItems(items,DBHelper.getInstance(context).getWritableDatabase());
    }
        
    public static void editPlayList(Context context , int id , String name)
    {
    	DBManager.editPlayList(id,name,DBHelper.getInstance(context).getWritableDatabase());
    }
    
    /**
     * Sums mNormalTime over every item; a null list gives 0.
     */
    public static int getTotalSlowTime(List<PlayListIDatatem> items)
    {
    	int time = 0;
    	if(items != null){
    		for(int i = 0 ; i < items.size() ; i++){
    			time+= items.get(i).mNormalTime;
    		}
    	}
    	return time;
    }
  
    public static long getFreespace(){
       StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
       // Free space in whole MiB: block size times available blocks, divided by 1024 * 1024; e.g.
       // 4096-byte blocks and 262144 free blocks give 1024. The casts to long keep the product
       // from overflowing int.
       long megAvailable =  ((long)stat.getBlockSize() * (long)stat.getAvailableBlocks())/(1024*1024);
       System.out.println("Megs :" + megAvailable);       
       return megAvailable;
    }
    
    /**
     * Decodes track_images/filename from the assets at full size. An IOException leaves the result
     * null, as does a stream BitmapFactory cannot decode, while OutOfMemoryError is rethrown to
     * the caller.
     */
    public static Bitmap getAssetsTrackImage(
  	      String filename, Context context , int width, int height) {
  	    Bitmap image = null;
  	    try {
  	      InputStream is = AssetsHelper.getAssetFileStream(context,"track_images/" + filename);      	      
  	      
  	      BitmapFactory.Options options = new BitmapFactory.Options();
	      options.inJustDecodeBounds = false;
  	      image = BitmapFactory.decodeStream(is, null, options);    
  	      
  	      is.close();

  	    } catch(OutOfMemoryError e){
  	      throw e;
	    } catch (IOException e) {
  	      e.toString();
  	    }
  	    return image;
  	  }
}
