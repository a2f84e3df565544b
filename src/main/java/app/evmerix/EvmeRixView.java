/*
 * Shows the back camera preview in an oversized SurfaceView, draws a searching or result overlay
 * over it, and streams preview frames to a NumberFrameSink. InitCalss opens the camera and decodes
 * overlay bitmaps. surfaceChanged configures and starts the preview, sets FocusArea and starts
 * autofocus, after which onAutoFocus and AutoFocusRunnable keep requesting focus through the
 * main-looper handler. While searching, onPreviewFrame passes frames with the focus fractions to
 * the sink; SetResultParameters switches onDraw to the result layout and stops the frames, and
 * SetSearchingMode switches back. release, called from surfaceDestroyed, stops the handler and
 * camera and makes the camera callbacks return early.
 */
package app.evmerix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

import second.first.R;

public class EvmeRixView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback, Camera.AutoFocusCallback  {
	/**
	 * Upper bound on result characters: 60 characters need 120 left/right bound entries, which fit
	 * the 121-entry Copynumsbound.
	 */
	private final int        MaxNumsCount = 60;
	private SurfaceHolder mHolder = null;       
	private CameraController cameraController = null;
	private CameraParamsManager cameraParamsManager = null;
	private CameraCapability cameraCapability  = null;
	/**
	 * Preview buffer sized in surfaceChanged from the preview size and format. It stays null if
	 * allocation fails, and onPreviewFrame only hands frames back to the controller when it is
	 * non-null.
	 */
	byte[] Prevdata1 = null;
	byte[] Prevdata2 = null; 
	/**
	 * Byte size of one preview frame, computed as width * height * bits-per-pixel / 8.
	 */
	int PrevSize = 0;
	/**
	 * Chosen once, by onMeasure or surfaceChanged, whichever runs first. Both only query
	 * cameraParamsManager while this is still null, so the first choice is kept.
	 */
	Camera.Size m_PreviewSize;
	NumberFrameSink  listener = null;
	UserActionListener useractionlisener = null;
	/**
	 * Set by the constructors from the result of InitCalss and cleared by release. Every camera
	 * callback and drawing path returns early while it is false.
	 */
	public boolean IsInitialized;

	/**
	 * Base delay in ms for posting AutoFocusRunnable. InitCalss halves it with integer division,
	 * so on multi-core devices above HONEYCOMB_MR2 it becomes 1/2 = 0 and the next focus is posted
	 * with no base delay.
	 */
	int focussingtime = 1;
	/**
	 * Uses uptime, which does not advance during deep sleep, so focus timing differences are not
	 * inflated by sleep.
	 */
	private long GetTime()
	{
		 
        return SystemClock.uptimeMillis();
	}
	    /**
	     * Counts entries of /sys/devices/system/cpu whose whole name is cpu followed by digits;
	     * for example cpu0..cpu3 gives 4, and names such as cpufreq do not match. listFiles
	     * returns null when the directory can't be listed, and the resulting exception, like any
	     * other, makes the method report 1 core.
	     */
	    private int getNumCores() {
	        class CpuFilter implements FileFilter {
	            @Override
	            public boolean accept(File pathname) {
	                if(Pattern.matches("cpu[0-9]+", pathname.getName())) {
	                    return true;
	                }
	                return false;
	            }      
	        }
	        try {
	            File dir = new File("/sys/devices/system/cpu/");
	            File[] files = dir.listFiles(new CpuFilter());     
	            return files.length;
	        } catch(Exception e) {
	            return 1;
	        }
	    }

	      /**
	       * Scale applied by onMeasure to the aspect-fitted preview size. It is 1.2 after the
	       * first successful measure, so the view is larger than its parent and the overlay code
	       * offsets for the hidden part.
	       */
	      float resizefactor = 1.0f;
	      Paint paint = new Paint();
	      /**
	       * Main-looper handler that runs ReAutoFocus; release removes all of its pending
	       * callbacks.
	       */
	      Handler mainHandler = null;
	      Runnable ReAutoFocus = null;

	      
	      /**
	       * hotline and mIsinverted are passed unchanged with every frame to the sink.
	       * removehelptext suppresses the guide text in the searching overlay once removeHelpText
	       * is called.
	       */
	      int hotline=0;
	      int mIsinverted=0;
	      boolean removehelptext=false;
	     public EvmeRixView(Context context) {
	        super(context);
	        if ( InitCalss(context, null, null)==0) 
	        	IsInitialized = false;
	        else
	        	IsInitialized = true;
	    }	    
 

	     
		 /**
		  * Same as the one-argument constructor but installs the frame sink and user action
		  * listener. InitCalss stores them only when a back camera instance was obtained.
		  */
		 public EvmeRixView(Context context, NumberFrameSink nlistener, UserActionListener inuseractionlisener) {
	        super(context);
	        if (  InitCalss(context, nlistener, inuseractionlisener)==0) 
	        	IsInitialized = false;
	        else
	        	IsInitialized = true;	        
	    }
		 
		 public   void  removeHelpText()
		 {
			 removehelptext=true;
		 }
		 /**
		  * Registers the surface callbacks, creates the focus handler and runnable, opens the back
		  * camera, checks its capability and then decodes the overlay bitmaps. Returns 0 when no
		  * back-facing camera instance is returned or CameraValidity is false, otherwise 1. The
		  * surface callback is registered in both cases, which is why every callback checks
		  * IsInitialized. setWillNotDraw(false) is needed for a SurfaceView to receive onDraw
		  * calls.
		  */
		 int InitCalss(Context context , NumberFrameSink nlistener, UserActionListener inuseractionlisener)
			{
			 	 mcontext = context;
				 if(getNumCores() > 1  && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2){
					 focussingtime= focussingtime/2 ;																		}
			        mHolder = getHolder();
			     mHolder.addCallback(this);
			        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); 			       
				    mainHandler = new Handler(context.getMainLooper());
				    ReAutoFocus = new AutoFocusRunnable();
				    setWillNotDraw(false); 
				    cameraController = new CameraController(context);
				    if (cameraController.getBackFacingCameraInstance() != null) {
				    	
				    	listener = nlistener;
				    	useractionlisener = inuseractionlisener;
	        		   Camera.Parameters Parameters =   cameraController.GetCameraParameters();
	        		   if (Parameters != null )
	        		   {
	        			   cameraCapability =   new CameraCapability();
	        			   cameraCapability.CheckCamCapability(Parameters);
	        			   if ( cameraCapability.CameraValidity  == false)
	        			   {
	        				   return 0;
	        			   }
	        			  
	        			   cameraParamsManager =  new CameraParamsManager(cameraCapability);
		        		   
	        		   }
	        		   
		               	// RGB_565 uses 16 bits per pixel, half of ARGB_8888. inScaled false with
		               	// the default target density keeps each bitmap at its resource pixel size.
		               	BitmapFactory.Options options=new BitmapFactory.Options();  
		            	options.inPurgeable = true;  
		            	options.inPreferredConfig=Bitmap.Config.RGB_565;  
		             	options.inTargetDensity=DisplayMetrics.DENSITY_DEFAULT;
		             	options.inJustDecodeBounds=false;
		             	options.inDither=false;
		               	options.inScaled=false;
				    	
		               	
	        		   // Throwable is caught so that an OutOfMemoryError while decoding leaves the
	        		   // icon fields null instead of failing construction. The drawing code checks
	        		   // each bitmap for null before use.
	        		   try {
	       
	        			   AppIcon= BitmapFactory.decodeResource(context.getResources(),R.drawable.icon,options); 
	    		    	   CallIcon= BitmapFactory.decodeResource(context.getResources(),R.drawable.icon,options); 
	    		    	   ShareIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.icon,options);
	    		    	   CopyIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.icon,options);
	    		    	   RescanIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.icon,options);
	    		    	   InvertedTextIcon_off  =BitmapFactory.decodeResource(context.getResources(),R.drawable.icon,options); 
	    		    	   InvertedTextIcon_on  =BitmapFactory.decodeResource(context.getResources(),R.drawable.icon,options);
	    		    	   flashIcon_on  =BitmapFactory.decodeResource(context.getResources(),R.drawable.icon,options);
	    		    	   flashIcon_off  =BitmapFactory.decodeResource(context.getResources(),R.drawable.icon,options);
	    		    	   HelpIcon  =BitmapFactory.decodeResource(context.getResources(),R.drawable.icon,options);

	    		    	   
	    		    	   // Four corner brackets, which FastDrawSearchingUI places around the
	    		    	   // view center.
	    		    	   Contour1  =BitmapFactory.decodeResource(context.getResources(),R.drawable.contour1,options);
	    		    	   Contour2  =BitmapFactory.decodeResource(context.getResources(),R.drawable.contour2,options);
	    		    	   Contour3  =BitmapFactory.decodeResource(context.getResources(),R.drawable.contour3,options);
	    		    	   Contour4  =BitmapFactory.decodeResource(context.getResources(),R.drawable.contour4,options);

	    		    	   } catch (Throwable e)
	    		    	   {
	    		    		   AppIcon=null;CallIcon=null; RescanIcon=null;ShareIcon=null;CopyIcon=null;InvertedTextIcon_on=null;InvertedTextIcon_off=null;flashIcon_on=null;flashIcon_off=null;HelpIcon=null; 
	    		    	   }  
	        	  }
	        else return 0;
				    return 1;
			}		
	
		
		   Bitmap DetectedNumberImage = null; 
			/**
			 * Copy of the caller's bounds in original bitmap coordinates. DrawResultUI overwrites
			 * numsbound, which is the caller's array itself, with screen coordinates on each draw,
			 * so the mapping must start from this copy.
			 */
			int Copynumsbound[] =  new int [121];
			/**
			 * Switches to the result overlay. mRNumsBound holds a left/right pair in ImageBitmap
			 * pixels for each of the nNumscount characters, so it needs at least 2*nNumscount
			 * entries. nNumscount may be at most 60, and mRNumbers must hold at least nNumscount
			 * characters. ImageBitmap must be non-null because DrawResultUI divides by its width.
			 * If the torch was on, it is switched off and flashmodebeofreshowingresult records
			 * this so SetSearchingMode can undo it.
			 */
			public void SetResultParameters(String mRNumbers, Bitmap ImageBitmap, int [] mRNumsBound, int navrHeight, int nNumscount)
			{  
												 
				if (cameraParamsManager.GetCurrentFlashMode()==true)
				{	
					flashmodebeofreshowingresult = 1;
					// Because the current mode is true here, the argument evaluates to false.
					EnableDisableFlash(cameraParamsManager.GetCurrentFlashMode()==true ? false : true);	
				}
			 
					DetectedNumberImage = ImageBitmap;
					m_numscount = nNumscount;
					RNumbers = mRNumbers;
					numsbound = mRNumsBound;
					for (int i=0; i<nNumscount*2 ; i++)
			    		Copynumsbound[i] = numsbound[i];
					avehight = navrHeight;
					showResultUI = true;
					invalidate();					
			} 
 
			
			/**
			 * Leaves the result overlay and clears the result data. If SetResultParameters
			 * switched the torch off, it passes the opposite of the current flash mode, so the
			 * torch is switched on again.
			 */
			public void SetSearchingMode()
			{
				 
				    
				if (flashmodebeofreshowingresult == 1)
				{
					flashmodebeofreshowingresult = 0  ;
					EnableDisableFlash(cameraParamsManager.GetCurrentFlashMode()==true ? false : true);	
				}				  
					DetectedNumberImage = null;
					RNumbers = null;
					numsbound = null;
					avehight = 0;
					showResultUI = false;
					invalidate();  															
			}			
			/**
			 * showResultUI selects the overlay drawn by onDraw and stops frames from going to the
			 * sink. flashmodebeofreshowingresult is 1 only while a torch switched off for a result
			 * is waiting to be restored.
			 */
			boolean showResultUI = false;
		    int  flashmodebeofreshowingresult = 0;
		   /**
		    * Each draw schedules the next one about 80 ms later, so the overlay keeps redrawing
		    * without any outside invalidation.
		    */
		   @Override
	   protected void onDraw(Canvas canvas) {
		   
			if ( showResultUI ==  true )
			{
				DrawResultUI(canvas);
			}
			else
			{
				FastDrawSearchingUI(canvas);
			}
					 
			 postInvalidateDelayed(80);

			 
		
	   }	
		   		   
		   private Bitmap Contour1=null;
		   private Bitmap Contour2=null;
		   private Bitmap Contour3=null;
		   private Bitmap Contour4=null;
		   /**
		    * Draws the searching overlay. On the first drawable frame it runs DrawSearchingUI once
		    * to compute and cache the layout; each frame then draws the corner contours and the
		    * guide text. Nothing is drawn until surfaceChanged has created FocusArea.
		    */
		   private void FastDrawSearchingUI(Canvas canvas) {
			   
			   if ( FocusArea == null ||cameraController == null || IsInitialized == false || ! cameraController.IsCameraAllocated() ) return;

			   
		// ParentDrawer is never reset, so the cached layout keeps the geometry of the first drawn
		// frame.
		if      (ParentDrawer==false)
		{
			   DrawSearchingUI( canvas);
			   ParentDrawer =   true  ;
		}
		
		paint.setColor(Color.RED);
	    paint.setStrokeWidth(3);

	    DisplayMetrics dp = new DisplayMetrics();
	    ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dp);
	    int h = dp.heightPixels;
	    int w = dp.widthPixels;	    
	    
        	
        paint.setARGB(255, 134,164,215);
        paint.setStrokeWidth(outlineStrokeWidth);
        float f = w/2;
	    float f1= h/2;
        Rect c =new Rect(0,0,54,54);
	    
			       
	     paint.setARGB(255, 255, 255, 255);
	     paint.setStrokeWidth(labelStrokeWidth);
	     paint.setTextSize(labelTextSize);

	     if( mIsinverted == 1)
	        {
	        }
	        if (cameraCapability.IsFlashSupported && cameraParamsManager.m_FlashMode.equals(Camera.Parameters.FLASH_MODE_TORCH))
	        {
	        }
	        
	        // Counter cycling through 0..19, advancing by one on each frame.
	        showhideline++;
	        showhideline  = showhideline % 20 ;
	        
	        paint.setStrokeWidth(outlineStrokeWidth);
			       paint.setARGB(255, 255, 255, 255);
			        c =new Rect(0,0,600,600);
			        
				    if (Contour1 != null)
				    canvas.drawBitmap(Contour1,null,contourDrawRect,paint); 
				    int canvaswidth = canvas.getWidth();
				    int canvasheight = canvas.getHeight();
					  DisplayMetrics metrics = new DisplayMetrics();
					  WindowManager window = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
				        window.getDefaultDisplay().getMetrics(metrics);
				           // Example for a 1200x1600 view: the half sizes are 600x800, caw1 is
				           // 300, caw is 150 and cl is 200. The left contours start at x
				           // 600-300-50 = 250 and the right ones at 950; the upper ones start at y
				           // 800-66.7 = 733.3 and the lower ones at 866.7. Each value is the
				           // bitmap's top-left corner.
				           w = this.getWidth();
				           h = this.getHeight();
					       canvaswidth =  (w/2);
					       canvasheight  = (h/2);
					        
				            // corner contours are placed around the view center
				            float cl1= canvasheight /2.0F;
				            float caw1=  canvaswidth  /2.0F;
				            float cl =   cl1/2.0F;
				            float caw=   caw1/2.0F;
				    		      if (Contour1 != null)
				    		      canvas.drawBitmap(Contour1,
									w/2 - caw1 -caw/3.0F, 
									h/2 - cl  /3.0F   ,null);  
				    			  
				    		      if (Contour3 != null)
				    		      canvas.drawBitmap(Contour3,
											w/2 - caw1 -caw/3.0F,  
											h/2 + cl/3.0F, null); 
				    		      
				    		      
				    		      if (Contour2 != null)
				    		      canvas.drawBitmap(Contour2,
											w/2 + caw1  + caw/3.0F , 
											h/2 - cl/3.0F , null  ); 
				    		      if (Contour4 != null)
				    		      canvas.drawBitmap(Contour4,
											w/2 + caw1  + caw/3.0F , 
											h/2 + cl/3.0F  , null  ); 
				
		
				    	if (AppIcon != null )
				    	{
				    	} 
					     // Guide text uses the size, stroke and position cached by
					     // DrawSearchingUI; drawText treats guideY as the baseline.
					     String Ms1 = getResources().getString(R.string.viewingadvice) ;
					    paint.setARGB(255, 255, 255, 255);
					    paint.setStrokeWidth(guideStrokeWidth);
					    paint.setTextSize(guideTextSize);
					
					    if (removehelptext==false)
					    canvas.drawText(Ms1,guideX, guideY, paint);			   
}
	    
		   /**
		    * Computes the searching-overlay layout without drawing: the top title band, the bottom
		    * guide band, the flash, inverted-text and help squares, two centered boxes and the
		    * focus area. The results go into fields read by FastDrawSearchingUI and
		    * onPreviewFrame.
		    */
		   private void DrawSearchingUI(Canvas canvas)
		   {
			    
			if ( FocusArea == null ||cameraController == null || IsInitialized == false || ! cameraController.IsCameraAllocated() ) return;

			this.getLocationInWindow(location1);
			
	        int rr = this.getRight();
	        int ll = this.getLeft();
	        int bb = this.getBottom();
	        int tt0 = this.getTop();
	        
	        int HH = canvas.getHeight();
	        int WW = canvas.getWidth();
	         
	        int H = bb - tt0;
	        int W = rr - ll;
	         
	        
	        // Replaces the window location with the part of the view hidden past the parent's left
	        // and top edges. Example: with the parent 1000 tall and a 1200-tall view centered at
	        // top -100 and bottom 1100, location1[1] is 100 and bottom+top is 1000, the visible
	        // height. For a view that fits, top is not negative and the offset is 0.
	        location1[0] = Math.max(0,-ll);
	        location1[1] = Math.max(0,-tt0);
	        int prevHight =  Math.min(bb+tt0 , H) ;
	        int prevWidth = Math.min(rr+ll , W);
	         
	         
	        
	     
	        
	     // Bands are fractions of the visible height. For 1000 px the title band is 150 with text
	     // at most 60 px, and the guide band is 200 with text at most 80 px. Icons are inset from
	     // the right by 1/20 of the width.
	     int SeparatorFromTop=(int)(prevHight*0.15F); 
	     int UpperTextHight=(int)(SeparatorFromTop*0.4) ; 
	     int SeparatorFromBtm=(int)(prevHight*0.2F);
	     int EndTorchNameX = prevWidth/20;
	     int UpperLowerTextMargine = (SeparatorFromTop -UpperTextHight)/2;
	     int LowerTextTextHight = (int)(SeparatorFromBtm*  0.4) ; 
	    
		       
		     paint.setARGB(255, 0, 160,232);
		      
		     int SeparatorLineLoc = location1[1]+SeparatorFromTop;
			 outlineStrokeWidth = Math.max(3,(prevHight/120) );
			 lineStartX = location1[0];
			 lineStartY = SeparatorLineLoc;
			 lineEndX= location1[0]+prevWidth;
			 lineEndY = SeparatorLineLoc;


		     
		     paint.setStrokeWidth(Math.max(3,(prevHight/120) ));
		     
		     int ViewedPartOfImageW =   prevWidth;
		     int ViewedPartOfImageH =prevHight;
		    
		         
			  // The tight box is 25% of the full view width wide and 30% of that tall, centered in
			  // the visible area. Example: with W 1200 and a visible 1000x1000 area, it is 300x90
			  // with offsets 350 and 455. The loose box below uses 40%.
			  int WOnScreen = (int)(W*0.25);
			  int RestW = (ViewedPartOfImageW-WOnScreen)/2;
			  int RestH = (ViewedPartOfImageH- ((int)(WOnScreen*0.3)))/2;
			  paint.setARGB(255, 200, 200, 0);
			  paint.setStrokeWidth(Math.max(1,(outlineStrokeWidth/2) ));
			  
		
		      
			  tightBoxLeft = location1[0]+ RestW ;
			  tightBoxRight=location1[0]+RestW+ WOnScreen;
			  tightBoxTop= location1[1]+ RestH  ;
			  tightBoxBottom = location1[1]+ ViewedPartOfImageH - RestH;
		  
			  
			   WOnScreen = (int)(W*0.4);
			   RestW = (ViewedPartOfImageW-WOnScreen)/2;
			   RestH = (ViewedPartOfImageH- ((int)(WOnScreen*0.3)))/2;
			  paint.setARGB(255, 200, 200, 0);
			  paint.setStrokeWidth(Math.max(1,(outlineStrokeWidth/2) ));
			  
		
			  looseBoxLeft  = location1[0]+ RestW ;
			  looseBoxRight = location1[0]+ RestW +WOnScreen;
			  looseBoxTop   = location1[1]+ RestH ;
			  looseBoxBottom= location1[1]+ ViewedPartOfImageH  -  RestH ;
		  
		    
		     
		      
		     paint.setARGB(255, 200, 200, 200);
		     labelStrokeWidth = Math.max(3,(prevHight/100) );
		     paint.setStrokeWidth(Math.max(3,(prevHight/100) ));
		     String M="Reader Camera" ; 
		     int i;
		     // shrink the title text until it fits the upper band
		     for  ( i = SeparatorFromTop   ; i  >   SeparatorFromTop/4  ; i-- )
		     {
			 
			 labelTextSize = i;
			 paint.setTextSize(i);
			 paint.getTextBounds(M,0,M.length(), ProgNameRect);
			 if ( ( ProgNameRect.bottom -  ProgNameRect.top )   <=   UpperTextHight )
			 {
				 break ;
			 }			 
		     }
		 
		     // If no size down to SeparatorFromTop/4+1 fits, the smallest size tried stays in
		     // labelTextSize. The text is then centered vertically in the band, and its baseline
		     // is the text top minus bounds.top, which is negative above the baseline.
		     int texthight =  ProgNameRect.bottom -  ProgNameRect.top ;
		     int toptext_ApName =  location1[1] + (SeparatorFromTop-texthight  )/2;
			 int   btmtext_ApName =  toptext_ApName + texthight ; 	
			   
			float YTextCenter_ApName =  toptext_ApName  - ProgNameRect.top   ;
			labelX = location1[0]+    texthight  +4+texthight/3 ;
		    labelY = YTextCenter_ApName; 
			
			// Icon squares are half the band height, each separated by a gap of the same size.
			// Example: with a 150 band and width 1000, help spans 875..950, inverted-text 725..800
			// and flash 575..650 from the left offset, all 37 px below the band top.
			UpperTextHight = (int)(SeparatorFromTop* 0.5F);
			UpperLowerTextMargine = (SeparatorFromTop -UpperTextHight)/2;
			 helpRight = location1[0]+ prevWidth- EndTorchNameX;
			 helpLeft = helpRight - UpperTextHight;
		    	 helpTop = location1[1] + UpperLowerTextMargine;
		    	 helpBottom =  helpTop +UpperTextHight;
		    	 int space= UpperTextHight;
		    	 
		    	 invtRight = helpLeft - space;
		    	 invtLeft =  invtRight - UpperTextHight;
		    	 invtTop= helpTop;
		    	 invtBottom= helpBottom;
		    	 
		    	 flashRight = invtLeft - space;
		    	 flashLeft =  flashRight - UpperTextHight;
		    	 flashTop= helpTop;
		    	 flashBottom= helpBottom;
		    	 
		    	 
		    	 
		    	 
		    	 
 TorchNameRect.left = (int)this.flashLeft;
		     TorchNameRect.right = (int)this.flashRight;
		     TorchNameRect.top = (int)this.flashTop;
		     TorchNameRect.bottom = (int)this.flashBottom;
		    
		     HelpNameRect.left = (int)this.helpLeft;
		     HelpNameRect.right = (int)this.helpRight;
		     HelpNameRect.top = (int)this.helpTop;
		     HelpNameRect.bottom = (int)this.helpBottom;
		     
		     
		     InvtextNameRect.left = (int)this.invtLeft;
		     InvtextNameRect.right = (int)this.invtRight;
		     InvtextNameRect.top = (int)this.invtTop;
		     InvtextNameRect.bottom = (int)this.invtBottom;
		     
		 
		 
		     
		     // Square the height of the title text. appIconRect is reused below as scratch space
		     // for the guide-text bounds, so iconDrawRect keeps the icon square.
		     if (AppIcon != null )
		      {
		 	   appIconRect.top= toptext_ApName;  
		 	  appIconRect.bottom= btmtext_ApName; 
		 	  appIconRect.left= location1[0] +4+ texthight/6 ;
		 	  appIconRect.right= appIconRect.left+  (appIconRect .bottom -appIconRect.top);
		 	  
		 	  iconDrawRect.right = appIconRect.right;
		 	  iconDrawRect.left = appIconRect.left;
		 	  iconDrawRect.top = appIconRect.top;
		 	  iconDrawRect.bottom = appIconRect.bottom;
		      }
		      String Ms1 = getResources().getString(R.string.viewingadvice) ;
			      paint.setARGB(255, 250, 250, 250);
			      guideStrokeWidth = Math.max(2,(prevHight/120));
			      paint.setStrokeWidth(Math.max(2,(prevHight/120)));
		      // Same shrinking rule as the title, applied to the guide text against the bottom
		      // band's limit.
		      for  ( i = SeparatorFromBtm   ; i  >   SeparatorFromBtm/4  ; i-- )
			     {
		    	    
				 guideTextSize = i;
				 paint.setTextSize(i);
				 paint.getTextBounds(Ms1,0,Ms1.length(), appIconRect);
				 if ( ( appIconRect.bottom -  appIconRect.top )   <=   LowerTextTextHight )
				 {
					 break ;
				 }			 
			     }
		        texthight =  appIconRect.bottom -  appIconRect.top ;
	     // Centers the guide text in the bottom band. Example: with visible height 1000, band 200
	     // and text 60, the top is 1000-70-60 = 870 plus the offset; guideX centers it
	     // horizontally.
	     int toptext_GuidName =  location1[1]+ prevHight -   (SeparatorFromBtm-texthight  )/2 - texthight;
		 float YTextCenter_GuidName = toptext_GuidName  -  appIconRect.top  ;
		  guideX = location1[0]  +(prevWidth- (appIconRect.right-appIconRect.left) )/2;
		  guideY = YTextCenter_GuidName; 
		     
	    
			  // focus area is kept as fractions of the view size
			  if ( H<HH+10 && W < WW+10)
			  {
			  // Example: with 100 px hidden at each side of a 1200-wide view, left is 100/1200 ≈
			  // 0.083 and right is 0.917, which spans the visible part. Top and bottom divide
			  // pixel rows by the full view height H. This branch applies only when the view
			  // exceeds the canvas by less than 10 px in each direction.
			  FocusArea.left = Math.max(0,  (float) location1[0]/W );
			  FocusArea.right = 1.0F-FocusArea.left;
			  FocusArea.top=  SeparatorFromTop+location1[1];
			  FocusArea.top= FocusArea.top/H;
			  FocusArea.bottom=  toptext_GuidName;
			  FocusArea.bottom = FocusArea.bottom/H;
			   }
			  else 
			  {
			  // When the view exceeds the canvas by 10 px or more, the horizontal fractions are
			  // fixed and the vertical ones are measured against the canvas height.
			  FocusArea.left =  0.01f;
			  FocusArea.right = 1.0F-FocusArea.left;
			  FocusArea.top=   ((float) SeparatorFromTop /HH) ; 
			  FocusArea.bottom= ((float) (toptext_GuidName-location1[1]) /HH); 
			  }
			  focusTop = location1[1]+SeparatorFromTop;
			  focusBottom = toptext_GuidName;
			  focusLeft = location1[0];
			  focusRight = W- location1[0];
			  	    
     
		   }

		      /**
		       * resetfoucus is set by ResetAutoFoucus and cleared after the next focus request.
		       * elapsedtime is the time in ms from the last request (LastDoFocus) to its callback
		       * (LastOnFocus).
		       */
		      boolean resetfoucus = false;
		      int elapsedtime =0;
		      long LastOnFocus;
		      long LastDoFocus;
		      /**
		       * Lays out the result overlay: an image slot below a top eighth, each recognised
		       * character below the image at its mapped position, and four equal cells at the
		       * bottom. Unlike DrawSearchingUI, the offsets are not clamped and everything is
		       * recomputed on every frame.
		       */
		      private void DrawResultUI(Canvas canvas) 
		      {
		    	  
			 
		    	  if ( cameraController == null || IsInitialized == false || ! cameraController.IsCameraAllocated() ) return;
		    	  this.getLocationInWindow(location1);
				  
			        int rr = this.getRight();
			        int ll = this.getLeft();
			        int bb = this.getBottom();
			        int tt = this.getTop();

			         
			         
		             location1[0] = -ll;
		             location1[1] = -tt;
		             int prevHight =  bb + tt  ;
		             int prevWidth = rr + ll ;



		           paint.setARGB(220,50, 50, 50);
		           paint.setStrokeWidth(10);
		           paint.setStyle(Paint.Style.FILL);
		           viewRect.set(location1[0]  , location1[1]  , location1[0]+prevWidth   , location1[1] + prevHight );
				    
				    
				    
			        paint.setARGB(255, 0, 160,232);
				     paint.setStrokeWidth(Math.max(3,(prevHight/120) ));
				     float TextHight =  prevHight/20.0F;
				     paint.setTextSize(TextHight);
				     float f = location1[1] +prevHight/8/2 +(TextHight/2+TextHight)/6;
				     float f1 = location1[0] + prevHight/15;
				  
				   
				     paint.setARGB(255, 255, 255, 255);
				     paint.setStrokeWidth(labelStrokeWidth);
				     paint.setTextSize(labelTextSize);
				     if (AppIcon != null )
				     {
				     } 

				       // The slot is (visible height - 1/8) / 3 tall, with 10% margins. Example:
				       // at 1000x1600 the top band is 200, MaxHeight is 466, the margins are 46
				       // and 100, and the slot is 800x374.
				       int MaxHeight = ((prevHight-prevHight/8)/3);
				       int MarginMaxHeight = (MaxHeight)/10;
				       int MarginMaxWidth= prevWidth/10;				    	   

			       dstbitmap.set(location1[0]+MarginMaxWidth, location1[1]+prevHight/8+MarginMaxHeight  ,
			    		   location1[0]+prevWidth-MarginMaxWidth, location1[1]+prevHight/8+ MaxHeight-MarginMaxHeight);
			        int bw = DetectedNumberImage.getWidth();
			        int bh = DetectedNumberImage.getHeight();
			        float BRatio = (float)bw / (float)bh;
			        int spHeight = (dstbitmap.bottom - dstbitmap.top);
			        int spWidth =  (dstbitmap.right - dstbitmap.left);
			        int outH = spHeight;
			        int outW = spWidth;
			        
			        // fit the detected image into the slot, keeping its aspect ratio
			        if ( ( (float)spWidth /  spHeight)   < BRatio   )
			        {
			        	// Example: an 800x374 slot (ratio 2.14) and a 400x100 bitmap (ratio 4).
			        	// The slot is relatively narrower, so width governs, outH is 200 and
			        	// ExtraHeight of 87 centers the image.
			        	outH = (int)(spWidth/BRatio);
			        	
			        }
			        else
			        {
			        		outW = (int)(spHeight*BRatio);
			        }
			        
			        int ExtraHeight = (spHeight - outH)/2;
			        int ExtraWidth = (spWidth - outW)/2;
			        dstbitmap.set(location1[0]+MarginMaxWidth + ExtraWidth  , location1[1]+prevHight/8+MarginMaxHeight +ExtraHeight  ,
			        		location1[0]+prevWidth-MarginMaxWidth-ExtraWidth, location1[1]+prevHight/8+ MaxHeight-MarginMaxHeight-ExtraHeight);
			        
			        // Maps each original bound to a screen x: its offset from the first
			        // character's left edge, scaled by outW/bw, added to the image's left edge.
			        // With outW 800 and bw 400, a bound 50 px right of the first maps to left +
			        // 100, and the first character lands at the image's left edge. avrh is scaled
			        // by the same factor.
			        int zeroidx = Copynumsbound[ 0 ];
			        int avrh = avehight;
			        
			         
			        for ( int i=0; i<m_numscount*2 ; i++)
			        {
			        	numsbound[i] = dstbitmap.left+   (((Copynumsbound[i]-zeroidx)*outW)/ bw) ;
			        }
			        
			        
			        
			        avrh =  ( outW* avrh )/ bw ;

			        
			        paint.setARGB(255, 250,  0, 0 );
				    paint.setStrokeWidth(Math.max(2,(prevHight/180) ));
				    // The starting size is slightly above the scaled average height. The loop
				    // lowers it one unit at a time and restarts the check, until every character's
				    // measured width fits within its own left/right pair.
				    TextHight =  (int)( (avrh +  2) * 1.32353);
				    paint.setTextSize(TextHight);
				    boolean IsAllWithinRegion=false;
				    int boundtop = 0;
				    int boundhiegit = 0;
				    while ( IsAllWithinRegion==false)
				    {
				    	IsAllWithinRegion=true;
				    	for (int i=0; i<m_numscount ; i++)
			        {
				    	String Ms = Character.toString (RNumbers.charAt(i)); 
				    	
		        	paint.getTextBounds(Ms,0,Ms.length(), numbersTextBount);
		        	boundtop = numbersTextBount.top;
		        	boundhiegit = (numbersTextBount.bottom -numbersTextBount.top);
				    	if ( numbersTextBount.right -numbersTextBount.left > numsbound[(i*2)+1] - numsbound[(i*2)]  )
				    	{
				    		IsAllWithinRegion=false;
				    		TextHight--;
				    		paint.setTextSize(TextHight);
				    		break;
				    	}
			        }
				    }

				    // boundtop comes from the last measured character and is negative, so the
				    // glyph tops sit about one margin below the image.
				    int ycenter =  	dstbitmap.bottom+MarginMaxHeight - boundtop	;
				    dstnumbers.set(numsbound[0]-4 , ycenter - boundhiegit-4 , numsbound[(m_numscount*2)-1]+4 , ycenter+4);
				    
				     
				    paint.setARGB(200, 180, 180, 180 );
				    paint.setARGB(255, 255,  30, 30 );
				    
			        for (int i=0; i<m_numscount ; i++)
			        {
			        	String Ms1 = Character.toString (RNumbers.charAt(i));
			        	paint.getTextBounds(Ms1, 0,Ms1.length(), numbersTextBount );
			     // Each character starts at the left bound of its pair, on the shared baseline.
			     float    XTextCenter=  numsbound[i*2];

				    	canvas.drawText(Ms1, XTextCenter, ycenter, paint);
			        }


						// The button row spans from prevHight/8 + 2*MaxHeight to the bottom, with
						// 5% margins on each side. It is split into four cells: call, copy, share
						// and rescan. Rescan ends at rightlimit, so it absorbs the remainder of
						// the integer division.
						int leftlimit = location1[0];
						int rightlimit = leftlimit+prevWidth;
						int AvMargineW = ( rightlimit- leftlimit)/20;
						leftlimit+=AvMargineW;
						rightlimit-=AvMargineW;
						
						int toplimit = location1[1] + prevHight/8+ MaxHeight*2;
						int bottomlimit = location1[1] + prevHight;
						int AvMargineH = ( bottomlimit- toplimit)/20;
						toplimit+=AvMargineH; 
						bottomlimit-=AvMargineH;
						
						int CellWidth  = (rightlimit - leftlimit)/4;

						phonecall.set(leftlimit,toplimit,  leftlimit+CellWidth,  bottomlimit);
						copytext.set(leftlimit+CellWidth,toplimit,leftlimit+CellWidth*2,  bottomlimit);
						sharetext.set(leftlimit+CellWidth*2,toplimit,leftlimit+CellWidth*3,  bottomlimit);
						rescan.set(leftlimit+CellWidth*3,toplimit,rightlimit,  bottomlimit);

						Distphonecall.set(phonecall); 
						DistCopy.set(copytext);
						DistShare.set(sharetext);
						DistRescan.set(rescan);
						
						 
						 // The Dist rects are the cells inset to an outw x outh area, with the
						 // inset computed from the first cell. Because outw and outh equal that
						 // cell's size, the inset is 0 and the Dist rects equal the cells.
						 int  origoutw  = Distphonecall.right- Distphonecall.left;
						 int  origouth  = Distphonecall.bottom- Distphonecall.top;
						
						 int  outw = origoutw;
						 int  outh = origouth;
						 
					        int extrasw = (origoutw - outw)/2;
					        int extrash = (origouth - outh)/2;
					         Distphonecall.left+=extrasw;
					         Distphonecall.right-=extrasw;
					         Distphonecall.top+=extrash;
					         Distphonecall.bottom-=extrash;
					         
					         DistCopy.left+=extrasw;
					         DistCopy.right-=extrasw;
					         DistCopy.top+=extrash;
					         DistCopy.bottom-=extrash;
					        
					         DistShare.left+=extrasw;
					         DistShare.right-=extrasw;
					         DistShare.top+=extrash;
					         DistShare.bottom-=extrash;
					        
					         DistRescan.left+=extrasw;
					         DistRescan.right-=extrasw;
					         DistRescan.top+=extrash;
					         DistRescan.bottom-=extrash;
					        
						 
				    
						 
				    	paint.setARGB(255, 255, 255, 255);
				    	if  ( CallIcon  != null  )
				    	{
				    	}
				    	
				    	if  ( RescanIcon != null )
				    	{
				    	}
				    	if  ( CopyIcon != null  )
				    	{
				    	}
				    	if  (  ShareIcon != null )
				    	{
				    	}
				    	
		    	  
		      }

/**
 * onepaint counts preview frames for the one-time redraw in onPreviewFrame. ParentDrawer marks
 * that DrawSearchingUI's layout has been cached.
 */
int onepaint = 0;
boolean ParentDrawer = false;
		   /**
		    * Layout cached by DrawSearchingUI for FastDrawSearchingUI: stroke widths, title text
		    * metrics, and the flash, inverted-text and help squares.
		    */
		   int outlineStrokeWidth=0;
		   int lineStartX=0;
		   int lineStartY=0;
		   int lineEndX=0;
		   int lineEndY=0;
		   int labelStrokeWidth=0;
		   int labelTextSize=0;
		   float labelX=0.0F;
		   float labelY=0.0F;
		   float flashLeft=0.0F;
		   float flashRight=0.0F;
		   float flashTop=0.0F;
		   float flashBottom=0.0F;
		   float helpLeft=0.0F;
		   float helpRight=0.0F;
		   float helpTop=0.0F;
		   float helpBottom=0.0F;
		   float invtLeft=0.0F;
		   float invtRight=0.0F;
		   float invtTop=0.0F;
		   float invtBottom=0.0F;
		   Rect contourDrawRect = new Rect();
		   Rect iconDrawRect = new Rect();
		   int guideStrokeWidth=0;
		   int guideTextSize=0;
		   float guideX=0.0F;
		   float guideY=0.0F;







			/**
			 * Pixel focus region and the tight and loose boxes, in view coordinates shifted by the
			 * hidden part of the view.
			 */
			int focusTop=0;
			int focusBottom=0;
			int focusLeft=0;
			int focusRight=0;
			int tightBoxLeft=0;
			int tightBoxRight=0;
			int tightBoxTop=0;
			int tightBoxBottom=0;
			int looseBoxLeft=0;
			int looseBoxRight=0;
			int looseBoxTop=0;
			int looseBoxBottom=0;

		   int showhideline=0;
		   int showhideline2=0;







	     /**
	      * Result data from SetResultParameters. numsbound is the caller's own array, which
	      * DrawResultUI rewrites.
	      */
	     int m_numscount;
	     String RNumbers;
	     int [] numsbound = null;
		 int avehight;
	     /**
	      * Receives getLocationInWindow, then is reused to hold the hidden x/y offset.
	      */
	     int location1[] = new int[2];
		 Context mcontext = null;
		 /**
		  * Created in surfaceChanged with the central 0.3–0.7 region, then rewritten in place by
		  * DrawSearchingUI. onPreviewFrame passes its top and bottom clamped to 0..1, and the
		  * drawing paths return while it is null.
		  */
		 RectF FocusArea;
		 	/**
		 	 * Rects reused across frames so onDraw allocates none of them; appIconRect also serves
		 	 * as scratch space for the guide-text bounds.
		 	 */
		 	Rect appIconRect = new Rect();
			Rect topRect = new Rect();
			Rect leftRect = new Rect();
			Rect rightRect = new Rect();
			Rect bottomRect = new Rect();
			Rect ProgNameRect = new Rect();
			Rect TorchNameRect = new Rect();
			Rect HelpNameRect = new Rect();
			Rect InvtextNameRect = new Rect();
			Rect viewRect  = new Rect();
			Rect Xrcbitmap = new Rect();
			Rect dstbitmap = new Rect();
			Rect dstnumbers= new Rect();
			Rect numbersTextBount = new Rect();
			Rect phonecall = new Rect();
			Rect rescan = new Rect();
			Rect copytext= new Rect();
			Rect sharetext= new Rect();
		     
			Rect Distphonecall= new Rect();
			Rect DistRescan = new Rect();
			Rect DistCopy= new Rect();
			Rect DistShare= new Rect();
			  
		 /**
		  * Overlay bitmaps decoded in InitCalss; the icons are null if decoding threw.
		  */
		 Bitmap AppIcon = null;  
		 Bitmap CallIcon = null;
		 Bitmap ShareIcon = null; 
		 Bitmap CopyIcon = null;
		 Bitmap RescanIcon= null;
		 Bitmap InvertedTextIcon_off = null; 
		 Bitmap InvertedTextIcon_on = null;
		 Bitmap flashIcon_on = null;
		 Bitmap flashIcon_off = null;
		 Bitmap HelpIcon = null;
		  
		 
		 
		 
	 
		   /**
		    * Every branch returns the default SurfaceView handling; the checks only choose which
		    * return statement runs.
		    */
		   @Override
		   @SuppressLint("ClickableViewAccessibility")
   public boolean onTouchEvent(MotionEvent event) 
   {

		      	if ( cameraController == null)
		      	{
		            return super.onTouchEvent(event);
		      	}
		      	if (IsInitialized == false || ! cameraController.IsCameraAllocated() || cameraController.IsPreviewAvailable==false ) return super.onTouchEvent(event);
		  	          return super.onTouchEvent(event);		      
   }
			
 
			@Override 
		   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
		   {
		      int maxWidth;
		      int maxHeight;
		      boolean IsCalled = false;
		      maxWidth = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		        maxHeight = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		         
		        if (maxWidth!=0 && maxHeight!=0 && IsInitialized && cameraController.IsCameraAllocated()) {
		      if ( m_PreviewSize == null)
		      {
		    	  m_PreviewSize= cameraParamsManager.GetBestPreviewSize(maxWidth, maxHeight);
		    	  
		      }
		      if (m_PreviewSize != null) 
		      {
		         // Example: a 1280x720 preview (1.78) in a 1080x1920 request (0.56). The preview
		         // ratio is not smaller, so height governs: H is 1920 and W is 1920*1280/720 =
		         // 3413. Scaled by 1.2 the view measures 4095x2304, larger than the parent. With a
		         // zero dimension or an uninitialized camera, the default size is used instead.
		         int H,W; 	    
		         // fill the requested area with the preview's aspect ratio
		         if(  (float)m_PreviewSize.width/ m_PreviewSize.height   <( (float)maxWidth/maxHeight ) )
		         {
		            W =  maxWidth;
		            H =  (W*m_PreviewSize.height) /m_PreviewSize.width;
		         }
		         else
		         {
		            H = maxHeight;
		            W =  (H*  m_PreviewSize.width) / m_PreviewSize.height;
		         }
		         

		         
		         resizefactor = 1.2f;
		         setMeasuredDimension((int)(W*resizefactor ),(int)(H*resizefactor ));	
		         IsCalled = true;
		         
		      }
		        }
		      
		      
		      if ( IsCalled == false)
		         setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		         
		   }	 
		  

			/**
			 * Only stores the holder; camera setup waits for surfaceChanged, which supplies the
			 * size.
			 */
			@Override
			public void surfaceCreated(SurfaceHolder holder) 
			{
				mHolder = holder;
			}

	
			  
			/**
			 * Unregisters this view from the holder before release, so no further surface
			 * callbacks reach it, then releases the camera.
			 */
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {		 
				holder.removeCallback(this);
		 			release();
				 
			}	

			 /**
			  * Reconfigures the camera on every surface change, in passes that each stop the
			  * preview, fetch fresh parameters, edit them and set them: preview size, then
			  * start-up parameters with a central FocusArea, then macro focus if supported. It
			  * then allocates the frame buffer, attaches the holder and buffers, resets zoom and
			  * starts the preview. If real macro focus is unsupported, it begins the autofocus
			  * cycle. Missing parameters end the method early.
			  */
			 @Override
		public void surfaceChanged(SurfaceHolder nholder, int format, int width, int height)
		{
				mHolder = nholder;
				// Runs before the guards below; EnableDisableFlash returns on its own when the
				// camera is not allocated.
				EnableDisableFlash(true);
				if ( cameraController == null || IsInitialized == false || ! cameraController.IsCameraAllocated()) return;
				
				if ( ! cameraController.IsCameraAllocated() ) return ; 
			    if (mHolder.getSurface() == null){ 
			        return ;  
			      }
			    
				cameraController.StopPreview();
		  	    
				if ( m_PreviewSize == null)
			    {
					m_PreviewSize= cameraParamsManager.GetBestPreviewSize(width, height);
				 }
				 
				 Camera.Parameters Parameters1 =   cameraController.GetCameraParameters() ;
		   		if (Parameters1 == null  ) return ; 	
		  			cameraParamsManager.SetPreviewSize(Parameters1, m_PreviewSize);
		 			cameraController. SetCameraParameters(Parameters1);		   		
		 			cameraController.StartPreview();
		 			
		 			// Initial focus region covering the central 40% in each direction;
		 			// DrawSearchingUI later overwrites it.
		 			FocusArea = new RectF( );
		 			this.FocusArea.left =   0.30f ;
		 			this.FocusArea.right =   0.70f;
		      this.FocusArea.top =   0.3f ;
		      this.FocusArea.bottom =   0.7f;

					cameraController.StopPreview();
				 Parameters1 =   cameraController.GetCameraParameters() ;
		   		if (Parameters1 == null  ) return ; 	
		   		cameraParamsManager.SetStartUpParameters(Parameters1, FocusArea);
		   		
		 		 cameraController. SetCameraParameters(Parameters1);		   		

		 		cameraController.StartPreview();		 		

		 		cameraController.StopPreview();
		 		if (cameraCapability.IsMacroFocusSupported)
		 		{
		 			Parameters1 =   cameraController.GetCameraParameters() ;
		 			if (Parameters1 == null  ) return ; 	
		 			cameraParamsManager.SetFocusMode(Parameters1, Camera.Parameters.FOCUS_MODE_MACRO);		   		
		 			cameraController.SetCameraParameters(Parameters1);		   		
		 		}
				 Parameters1 =   cameraController.GetCameraParameters() ;
		   		if (Parameters1 == null  ) return ; 	
		 		// Example: 1280x720 in a 12-bit format such as NV21 gives 1280*720*12/8 = 1382400
		 		// bytes.
		 		PrevSize = m_PreviewSize.width * m_PreviewSize.height *  ImageFormat .getBitsPerPixel(  Parameters1.getPreviewFormat()) / 8;
		   				   	 
		             // An allocation failure is swallowed and leaves Prevdata1 null;
		             // onPreviewFrame then skips addCallbackBuffer.
		             try
		                {
			    	  Prevdata1  = new byte[PrevSize];	
			      }
			      catch(Throwable t)
			      {
			    	  
			      }		
			      	  
		  	   cameraController.InitializeCameraSurface   (mHolder, this ,  Prevdata1  , Prevdata2);	
		
		 		Camera.Parameters params = cameraController.GetCameraParameters();
		 		params.setZoom(0);
		 		cameraController.SetCameraParameters(params);

				 cameraController.StartPreview();					 
				 	// Autofocus starts here only without real macro focus. LastDoFocus anchors
				 	// elapsedtime for the first onAutoFocus.
				 	if ( cameraCapability.IsRealMacroFocusSupported == false)
				{
				cameraController.DoAutoFocus(this,cameraCapability);
				LastDoFocus = GetTime();
				}
		 
		}

	/**
	 * Cancels any running autofocus before changing the flash parameters, then starts a new
	 * autofocus. It reports the resulting flash mode to the sink through EnableDoublePass.
	 */
	void EnableDisableFlash( boolean bAction)
		{  
			if ( cameraController == null || IsInitialized == false || ! cameraController.IsCameraAllocated()) return;
			cameraController.CancelAutoFocus(cameraCapability);
		   Camera.Parameters Parameters =  cameraController.GetCameraParameters() ;
		   if (Parameters != null ) 
		   {
		   	cameraParamsManager.EnableDisableFlash(Parameters,   bAction , cameraCapability );
		   	cameraController.SetCameraParameters(Parameters);
		    cameraController.DoAutoFocus(this,cameraCapability);
		    if ( listener != null)
		    	listener.EnableDoublePass(cameraParamsManager.GetCurrentFlashMode());
		   }
		
		}
	/**
	 * Only requests a reset. The next onAutoFocus posts the runnable after half the base delay,
	 * and the runnable then calls ResetAutoFocus instead of DoAutoFocus. The request is ignored
	 * while the preview is not available.
	 */
	public  void ResetAutoFoucus( )
	{
		if ( cameraController == null || IsInitialized == false || ! cameraController.IsCameraAllocated() || cameraController.IsPreviewAvailable==false) return;
		resetfoucus=true; 

	}

	   /**
	    * Runs when a focus request completes and schedules the next one, so focusing repeats for
	    * as long as the view is ready. LastOnFocus is recorded even when the guards return.
	    */
	   @Override
		public synchronized void onAutoFocus(boolean success, Camera camera) {

		    LastOnFocus = GetTime();

		 	if (cameraController == null || IsInitialized == false || ! cameraController.IsCameraAllocated() || cameraController.IsPreviewAvailable==false ) return ;
	        boolean bres = false;

		 	elapsedtime = (int)(LastOnFocus-LastDoFocus);
		 	 
	    // schedule the next focus run; a focus time between 400 and 600 ms adds extra delay
	    if  ( resetfoucus == true)
	    {
		   	 bres = mainHandler.postDelayed(ReAutoFocus, focussingtime/2);
	    }
	    else
	    {
	    	  
		    	if ( cameraParamsManager.GetCurrentFlashMode()== false)
		    	{
				    	if (  elapsedtime  <  400  )
				    	{
					    	bres = mainHandler.postDelayed(ReAutoFocus, focussingtime);
				    	}
		    		else if (  elapsedtime >  600 )
			    	{
		    			bres = mainHandler.postDelayed(ReAutoFocus, focussingtime);
			    	}
				    	else
				    	{
				    		// Example without the torch: a focus that took 500 ms adds
				    		// (600-500)/400*1500 = 375 ms. At 400 ms it adds 750, and the extra
				    		// approaches 0 near 600.
				    		int Time = focussingtime + (int)(  (  (600.0F-elapsedtime)/400.0F)*(1500.0F)); 
					    	bres = mainHandler.postDelayed(ReAutoFocus, Time);
				    	}
		    	}
		    	else     
		    	{
			    	if (  elapsedtime  <  400  )
			    	{
			    		int Time = (int)((focussingtime)*0.7); 
				    	bres = mainHandler.postDelayed(ReAutoFocus, Time);
			    	}
		    		else if (  elapsedtime >  600 )
			    	{
		    			int Time = (int)((focussingtime)*0.7); 
		    			bres = mainHandler.postDelayed(ReAutoFocus,Time);
			    	}
				    	else
				    	{
							 // With the torch the scale is 1000: a 500 ms focus adds 250 ms to the
							 // truncated 0.7*focussingtime.
							 int Time = (int)((focussingtime)*0.7)
							    + (int)(  (  (600.0F-elapsedtime)/400.0F)*(1000.0F)); 
					    	bres = mainHandler.postDelayed(ReAutoFocus, Time);
				    	}
		    	}
		     }
       
    // postDelayed returns false when the message could not be queued, for instance because the
    // looper is exiting. Focus is then requested immediately, so the cycle does not stop.
    if  ( bres == false )
    {
 	    	   cameraController.DoAutoFocus(this,cameraCapability );
 	    	   resetfoucus = false;
 	    	  LastDoFocus = GetTime();
    }

		}
	   
	   /**
	    * Posted to the main looper by onAutoFocus. Each run issues one focus request whose
	    * callback reaches onAutoFocus again, closing the loop. It rechecks readiness because the
	    * camera state can change between posting and running.
	    */
	   class AutoFocusRunnable implements Runnable {
	        

		   
		   @Override
		   public void   run()
		   {
				 if (cameraController == null || IsInitialized == false || ! cameraController.IsCameraAllocated() || cameraController.IsPreviewAvailable==false ) return ;
	    
				    if  ( resetfoucus == true)
				    {	    
						    cameraController.ResetAutoFocus            (EvmeRixView.this,cameraCapability );
						       LastDoFocus = GetTime();
				    }
				    else
				    {
				    	 cameraController.DoAutoFocus             (EvmeRixView.this,cameraCapability );
				    	  LastDoFocus = GetTime();
				    }
				 // Cleared after either request, so a reset applies only once.
				 resetfoucus = false;
		   }
	 }
   /**
    * While the searching overlay is shown, forwards each frame to the sink with the preview size,
    * the vertical focus fractions clamped to 0..1, a fixed horizontal range of 0.2485–0.7485,
    * hotline and mIsinverted.
    */
   @Override
	public void onPreviewFrame(byte[] pdata, Camera camera) 
	{
	 	 if (cameraController == null || IsInitialized == false || ! cameraController.IsCameraAllocated() || cameraController.IsPreviewAvailable==false ) return ;

	       onepaint++;
	         // onepaint keeps counting, so it equals 10 only once; this forces a single redraw
	         // after the tenth frame.
	         if (onepaint==10) invalidate();
	         if (   listener!=null && showResultUI == false) listener.AddNewFrame( pdata,
	    		 m_PreviewSize.width,     m_PreviewSize.height, 
	    		 Math.max(0.0F,   FocusArea.top) , Math.min (  1.0F,FocusArea.bottom), 
	    		 0.2485F,0.7485F,  hotline , mIsinverted);
	         
	         // Returns the frame's array to the controller for reuse only when surfaceChanged
	         // managed to allocate the buffer.
	         if ( Prevdata1 != null && cameraController != null )
	         cameraController.addCallbackBuffer(pdata);
	}	
 
		/**
		 * Clears IsInitialized first, so callbacks still in flight return at their guards. It then
		 * drops pending focus runnables, cancels focus, stops the preview and releases the camera.
		 * Nulling cameraController makes later calls no-ops.
		 */
		public  void release()
		{ 
			if (cameraController != null) 
			{
				IsInitialized = false;
				mainHandler.removeCallbacksAndMessages(null);
				cameraController.CancelAutoFocus(cameraCapability);
				cameraController.StopPreview();
				cameraController.releaseCamera();
				cameraController = null;
			 
			}
			 
		} 
		
};
