/*
 * Loads a native library, copies the OCR data asset to private storage, and on each resume builds
 * a NumberAnalyzer and an EvmeRixView camera preview. Digit results arrive through
 * DetectedNumberResult. A 14-digit read ends the activity with RESULT_OK and the number in the
 * extra "detectednumresult"; any other length resets the analyzer and goes back to searching.
 * onPause, onStop and onDestroy free both the preview and the analyzer, and the next onResume
 * creates them again.
 */
package app.evmerix;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import second.first.R;

public class CardScanActivity  extends Activity implements NumberResultListener,UserActionListener {
	EvmeRixView mPreview=null;	
	NumberAnalyzer CCR=null;
	/**
	 * Holds up to MaxNumberCount digit codes copied from each result. The first -1 marks the end
	 * of the digits.
	 */
	byte[] ResultantNums=null;	
	String OCRDataPath;
	boolean IsOCRDataFound=true;
	private final int MaxNumberCount=60;
	Handler mainHandler=null;
	Runnable RemoveHelpText=null;
	/**
	 * Set to the same caption as forcallnumber. Both are cleared on a rescan or when a read has
	 * the wrong length.
	 */
	String purenumber=null;
	String forcallnumber=null;
	/**
	 * Bitmap taken from the analyzer with each result. UserAction recycles it for every event
	 * except "Showhelp".
	 */
	Bitmap Detectednumberimage=null;
	int[] numsbound=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// Runs before any analyzer exists. If the library cannot be found, System.loadLibrary
		// throws UnsatisfiedLinkError out of onCreate.
		System.loadLibrary("a");
		/*Loading OCR Data To Card Local Storage ,for easy OCR Library Using*/	
		ResultantNums=new byte[MaxNumberCount];
		// A Throwable here clears IsOCRDataFound, which stops LoadCameraViewes from building any
		// views. GenerateOCRDataFiles throws when the OCR data cannot be copied.
		try
		{
			// On success, holds the private data folder path with a trailing "/".
			OCRDataPath=GenerateOCRDataFiles();
		}
		catch(Throwable e)
		{
			IsOCRDataFound=false;
		}
		// Bound to the main looper, so posted runnables such as RemoveHelpText run on the UI thread.
		mainHandler=new Handler(getMainLooper());
		RemoveHelpText=new HelpTextRemover();		 

	}
	
	//Other functions
	/*AdMob Functions*/
	void RequestBanner()
	{

	}
	void freeadmob()
	{
		
	}
		         
	
	
	public void displayInterstitial()
	{
		 
	}
	/*Viewer Functions Cycle*/
	void LoadCameraViewes()
	{
		// Returns early only when both objects exist. If either one is null, a new analyzer and a
		// new preview are both built.
		if((CCR!=null)&&(mPreview!=null))//Avoid Reloading Camera View When Screen on again
			return;
		// When this is false, no layout is set and no message is shown.
		if(IsOCRDataFound)//Only when the OCR data was loaded
		{
			/*Create Inflated Heirarchy*/
			setContentView(R.layout.activity_credit_reader);
			// Lets the scanner show over the lock screen, dismiss the keyguard, turn the screen on
			// and keep it on.
			getWindow().addFlags(LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_KEEP_SCREEN_ON | LayoutParams.FLAG_TURN_SCREEN_ON | LayoutParams.FLAG_DISMISS_KEYGUARD);		
			/*Create CardCameraViewHost and Assign Frames Views/Listeners*/
			CCR=new NumberAnalyzer(this,OCRDataPath,this);//Analyze Host Passed Like same Subject to Result Listener which is Our self			
			// If the analyzer fails to initialize, no preview is created and no error is shown.
			if(CCR.IsInitializedProperly())
			{							
				mPreview = new EvmeRixView(this,CCR,this);//Camera View Host
				if(mPreview.IsInitialized)
				{
					/*Attach Camera view to it's Container*/
						
					FrameLayout.LayoutParams previewParams=new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);						
					previewParams.gravity=Gravity.CENTER;
					mPreview.setLayoutParams(previewParams);
					FrameLayout maincontainer=(FrameLayout) findViewById(R.id.camera_preview);
					// Index 0 makes the preview the first child, so it draws beneath the
					// container's other children.
					maincontainer.addView(mPreview, 0);											
				}
				else
				{
					// Reached when the preview could not initialize. Pressing OK finishes the
					// activity through FinishOnClickListener.
					AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);   
					dlgAlert.setMessage("Error");		         
					dlgAlert.setPositiveButton("OK",new FinishOnClickListener());
					dlgAlert.create().show();
				}							
			}
		}
	}
	
	void LoadViewes()
	{		
		LoadCameraViewes();
	}
	
	class FinishOnClickListener implements DialogInterface.OnClickListener {			
	       public void onClick(DialogInterface dialog, int which) {
	    	   CardScanActivity.this.finish();		
	       }
	   }
	/**
	 * RelativeLayout.LayoutParams.removeRule exists only from API 17, so callers must check
	 * SDK_INT before calling this. It clears the top and right parent alignment.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1) 
	public static void RemoveRule_17_1(RelativeLayout.LayoutParams para)
	{
		para.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
		para.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	
	}
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1) 
	public static void RemoveRule_17_2(RelativeLayout.LayoutParams para)
	{
		para.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		para.removeRule(RelativeLayout.CENTER_HORIZONTAL);
	
	}
	
	/*Handlers*/	
	class HelpTextRemover implements Runnable {
		@Override
		public void run()
		{
			// The preview may already have been freed by a lifecycle callback before this runs.
			if(mPreview!=null)
				mPreview.removeHelpText();
		}
	}
	
	@Override
	public void  DoWiteBalace() 
	{
		// Only resets the preview's autofocus, and does nothing when no preview exists.
		if(mPreview!=null)
			mPreview.ResetAutoFoucus();
	}
	@Override
	public void UserAction(String Event)
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
		} 
		if(Event.equals("Showhelp"))
		{
			// Camera and analyzer are freed here. They come back only through LoadViewes on a
			// later onResume.
			FreeEveryThing();
			WatchHelpYoutubeVideo();
		}
		else
		{
			if(Event.equals("ReScan"))
			{
				// CCR and mPreview must both be non-null on this path.
				purenumber=null;
				forcallnumber=null;
				CCR.ResetOldFrames();				
				mPreview.SetSearchingMode();				
				
			}
			else
			{
				// Any other event string tears down the preview and the analyzer.
				FrameLayout maincontainer=(FrameLayout) findViewById(R.id.camera_preview);
				maincontainer.removeView(mPreview);
				if(mPreview!=null)
					mPreview.release();
				if(CCR!=null)
					CCR.FreeFramesAnalyzer();
				mPreview=null;
				CCR=null;			
			}
			if((Detectednumberimage!=null)&&(Detectednumberimage.isRecycled()==false))
			{
				Detectednumberimage.recycle();
				Detectednumberimage=null;
			}
		}
	}
	
	@SuppressLint("DefaultLocale") 
	@Override
	public void DetectedNumberResult(byte[] Nums) 
	{		
		// Nums must be no longer than MaxNumberCount, or arraycopy throws.
		System.arraycopy(Nums, 0, ResultantNums, 0, Nums.length);					
	    /// Code to display the number	    
		String Caption="";
		int counts=0;
		// Stops at the first -1 or after 60 digits. Codes 1 to 9 become that digit, and any other
		// value becomes "0". For example, codes {4,0,1,-1} give "401".
		for(int i=0;(i<MaxNumberCount)&&(ResultantNums[i]!=-1);i++)
		{
			counts++;
			if(Nums[i]==1)
			{
				Caption+="1";
			}
			else
				if(Nums[i]==2)
				{
					Caption+="2";
				}
				else 
					if(Nums[i]==3)
					{
						Caption+="3";
					}
					else 
						if(Nums[i]==4)
						{
							Caption+="4";
						}
						else 
							if(Nums[i]==5)
							{
								Caption+="5";
							}
							else 
								if(Nums[i]==6)
								{
									Caption+="6";
								}
								else 
									if(Nums[i]==7)
									{
										Caption+="7";
									}
									else 
										if(Nums[i]==8)
										{
											Caption+="8";
										}
										else 
											if(Nums[i]==9)
											{
												Caption+="9";
											}
											else
											{
												Caption+="0";
											}

		}
		purenumber=Caption;
		forcallnumber=purenumber;
		// Bitmap and bounds are stored even when the read is then rejected.
		Detectednumberimage=CCR.GetResultantBitmap();
		numsbound=CCR.GetNumsBound();
		// Only exactly 14 digits are accepted. A 13-digit read, for example, resets the frames and
		// scanning continues.
		if(purenumber.length()!=14)
		{
			purenumber=null;
			forcallnumber=null;
			CCR.ResetOldFrames();			
			mPreview.SetSearchingMode();						
			return;
		}		 
		Intent result = new Intent();
		result.putExtra("detectednumresult", purenumber);
		// The caller receives the number as the string extra "detectednumresult".
		setResult(RESULT_OK,result);
		finish();
		return;
		
	}
	
	
	/************************************************/
	/*Life cycle*/
	private void FreeEveryThing()
	{		
		// Releases the preview, then frees the analyzer. The container's children are all removed
		// only when both objects existed. Any Throwable is swallowed, and both references are
		// still nulled afterwards. Repeated calls are harmless because each step checks for null.
		try
		{
		if(mPreview!=null)
			mPreview.release();
		if(CCR!=null)
			CCR.FreeFramesAnalyzer();	
		if((mPreview!=null)&&(CCR!=null))
		{
			FrameLayout container=(FrameLayout) findViewById(R.id.camera_preview);
			container.removeAllViews();
		}
		}
		catch(Throwable a)
		{
			
		}
		mPreview=null;
		CCR=null;	
	}
	@Override
	protected void onDestroy() {
		FreeEveryThing();
		super.onDestroy();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	@Override
	protected void onPause() {
		// Freeing here means that coming back to the screen always rebuilds the camera in
		// onResume.
		FreeEveryThing();
		super.onPause();
	}
	@Override
	protected void onStop() {
		FreeEveryThing();
		super.onStop();
	}
	@Override
	protected void onStart() {
		super.onStart();
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Builds the views on the first resume and again after any pause.
		LoadViewes();
	}
	@Override
	protected void onRestart() {
		super.onRestart();		
	}
	boolean doubleBackToExitPressedOnce=false;
	boolean doesexit=false;
	class ExitResetTask implements Runnable {
		@Override
		public void run() {
			doubleBackToExitPressedOnce=false;  
		}
	}
	public void onDoubleBackPressed() 
	{
		this.displayInterstitial();
		// Finishes without setResult, so the caller gets RESULT_CANCELED.
		CardScanActivity.this.finish();		
	}
	public void onBackPressed() 
	{
		// A single back press ends the activity.
		onDoubleBackPressed();
		
	}
	public void WatchHelpYoutubeVideo()
	{
	}
    /*Copies the OCR data asset ASCIIMAPPING to internal storage and returns its folder path*/
	private String GenerateOCRDataFiles() throws Throwable
	{
		String SearchFilePath;
		try
		{
				 // getDir creates the private folder if it does not exist yet.
				 File appInternal = getDir("InternalData", Context.MODE_PRIVATE);
				 File FReader=appInternal.getAbsoluteFile();
				 // listFiles returns null if the folder cannot be read; in that case the asset is
				 // copied without clearing anything.
				 File[] internalfiles=FReader.listFiles();
				 
				 boolean IsAlreadyThere=false;
				 if(internalfiles!=null)
				 {
					int FoundedCount=0;
					for (File eachFile : internalfiles) 
					{
						if(eachFile.getName().equals("ASCIIMAPPING"))
							FoundedCount++;
				    }
					// Names in one folder are unique, so the count is 0 or 1. When it is 0, every
					// file there is deleted before the copy. Only the name is checked, not the
					// content.
					if(FoundedCount!=1)
					{				
						for (File eachFile : internalfiles) 
						{
							eachFile.delete();
					    }		
					}
					else
						IsAlreadyThere=true;
				 }				 
				 SearchFilePath=FReader.getAbsolutePath()+"/";
				 if(IsAlreadyThere==false)
				 {
					 /*Fillup Data OCR from Input Stream to Specified Path*/
					 String ASCIIMAPPING_Desti=SearchFilePath+"ASCIIMAPPING";
					 InputStream assetsinputstream=getAssets().open("ASCIIMAPPING");
					 TransferAndLoadFiles(assetsinputstream,ASCIIMAPPING_Desti);
				 }
		}
		catch(Throwable er)
		{
			// Any failure becomes one fixed message, which onCreate catches.
			throw new Throwable("Could not Load OCR Data");
		}
		return SearchFilePath;
	}
	
	private static void TransferAndLoadFiles(InputStream assetsinputstream,String Outputpath) throws Throwable
	{
		// Overwrites any existing file at the target path. Both streams are closed on every path.
		try (InputStream input = assetsinputstream;
			OutputStream myOutput = new BufferedOutputStream(new FileOutputStream(Outputpath,false)))
		{
			// Copies in chunks of 1024 bytes until read returns -1.
			byte[] buffer = new byte[1024];
			int length;
			while ((length = input.read(buffer)) != -1)
				myOutput.write(buffer, 0, length);
		}
		catch(Exception i)
		{
			// Any Exception is rethrown as a Throwable with one fixed message. A part copy is
			// removed, so that the next start does not take it for the whole file.
			new File(Outputpath).delete();
			throw new Throwable("Could not Load OCR Data");
		}
	}
}
