/*
 * Hands deletion to the host screen. The context must implement MultiDeleteCallback; if the cast
 * fails, the exception is caught and only printed.
 */
package com.teltano.loochadroid.ui.command;

import android.content.Context;
import android.content.Intent;

public class MultiDeleteCommand implements Command{

	@Override
	public void execute(Intent intent, Context context, Object cookie) {
		try{
			MultiDeleteCallback callback = (MultiDeleteCallback)context;
			callback.performDelete();			
		}catch(Exception e){
			e.printStackTrace();
		}		
	}
	
	public interface MultiDeleteCallback{
		void performDelete();
	}
}
