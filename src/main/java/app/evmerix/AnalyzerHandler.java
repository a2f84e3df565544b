/*
 * Hands work to a NumberAnalyzer on the thread whose looper runs this handler. One message code
 * analyzes a single frame; the other lets the analyzer finish its tasks and then quits that
 * looper. Any other code is ignored.
 */
package app.evmerix;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class AnalyzerHandler extends Handler
{		
	NumberAnalyzer MainAnalyzer=null;
	AnalyzerHandler(NumberAnalyzer MainObj)
	{
		MainAnalyzer=MainObj;
	}
	
	public void handleMessage(Message msg)
	{			
		if(msg.what==125425487)//New frame
		{
			 MainAnalyzer.AnalyzeSingleFrame();			
		}
		else
			if(msg.what==58745544)//Close
			{							
				 MainAnalyzer.CloseWhenFinishTasks();
				 Looper.myLooper().quit();
			}			
	}	    
}
